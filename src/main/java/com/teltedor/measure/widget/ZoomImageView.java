/*
 * An ImageView that draws its drawable through a single Matrix, drawMatrix, and supports pinch
 * zoom, double-tap zoom and dragging. On the first global layout that has a drawable it centers
 * and fits the image, and that fit scale becomes the lower zoom bound, with MAX_SCALE as the upper
 * one. onTouch passes each event to a tap detector, then a scale detector, then runs its own drag
 * on the average position of all pointers; after each change centerImage or correctTranslation
 * snaps the image to the view edges or centers it. Double tap posts ZoomAnimator, which rescales
 * in steps every 16 ms, and a separate press tracker schedules a delayed runnable that fires the
 * long click.
 */
package com.teltedor.measure.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ZoomImageView extends ImageView implements
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = ZoomImageView.class.getSimpleName();
    /**
     * Double tap zooms to this absolute matrix scale when the current scale is below it, otherwise
     * back to initialScale.
     */
    private static final float DOUBLE_TAP_SCALE = 2.0f;
    private static final int TOUCH_SLOP = 20;
    public static final float MAX_SCALE = 3.0f;
    /**
     * Lower bound for pinch zoom and target of the zoom-out double tap; stays 1 until
     * onGlobalLayout computes a fit.
     */
    private float initialScale = 1f;

    /**
     * Set when a ZoomAnimator is posted and cleared on its final step; double taps in between are
     * consumed without starting another animation.
     */
    private boolean isAnimating;
    /**
     * Stays true while there is no drawable, so fitting happens on the first layout pass that has
     * one; nothing in this class sets it back to true.
     */
    private boolean initialLayoutPending = true;

    /**
     * Centroid of all pointers at the last applied drag step; onTouch measures each move from
     * here.
     */
    private float lastX;
    private float lastY;
    private boolean dragStarted;
    private int moveThreshold;
    /**
     * A change in pointer count resets the drag baseline, so adding or lifting a finger does not
     * make the image jump.
     */
    private int lastPointerCount;
    private final float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Every transform is post-concatenated onto this one matrix, so the order of scale and
     * translate calls decides the result.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Recomputed on each drag step and read by correctTranslation, which skips snapping on an axis
     * where the image is smaller than the view.
     */
    private boolean canScrollVertical = true;
    private boolean canScrollHorizontal = true;
    int touchState = 0;
    private int downX;
    private int downY;
    /**
     * Counts posted long-press runs that have not yet executed; trackPress increments it and
     * longPressRunnable decrements it.
     */
    private int pressCount;
    private boolean longPressDone;
    private boolean movedSinceDown;

    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        //ImageView默认ScaleType为FIT_CENTER，这里改为MATRIX，自行控制图片
        super.setScaleType(ScaleType.MATRIX);

        // Single taps call performClick only after the detector rules out a double tap; double
        // taps start the zoom animation.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                if (isAnimating) {
                    return true;
                }
                if (getDrawable() == null) {
                    return true;
                }

                float downX = e.getX();
                float downY = e.getY();
                Log.e("DoubleTap", getScale() + " , " + initialScale);
                // With initialScale 0.5, a double tap at scale 0.5 animates up to 2.0, and a
                // second one at 2.0 animates back down to 0.5, both around the tap point.
                if (getScale() < DOUBLE_TAP_SCALE) {
                    // The first step runs after 16 ms; the animator reposts itself at the same
                    // interval until it finishes.
                    ZoomImageView.this.postDelayed(new ZoomAnimator(DOUBLE_TAP_SCALE, downX, downY), 16);
                    isAnimating = true;
                } else {
                    ZoomImageView.this.postDelayed(new ZoomAnimator(initialScale, downX, downY), 16);
                    isAnimating = true;
                }
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, this);
        moveThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float currentScale = getScale();
        float scaleFactor = detector.getScaleFactor();
        if (getDrawable() == null) {
            return true;
        }

        // Zooming in is allowed only below MAX_SCALE and zooming out only above initialScale; a
        // gesture that pushes past a bound it already sits on is ignored.
        boolean continueScale = (currentScale < MAX_SCALE && scaleFactor > 1.0f) ||
                (currentScale > initialScale && scaleFactor < 1.0f);

        if (continueScale) {
            // Clamps the factor so the result lands on the bound: at scale 2.8 a factor of 1.2
            // would give 3.36, so the factor becomes 3.0 / 2.8 ≈ 1.071 and the scale ends at 3.0.
            if (scaleFactor * currentScale < initialScale)
                scaleFactor = initialScale / currentScale;
            if (scaleFactor * currentScale > MAX_SCALE)
                scaleFactor = MAX_SCALE / currentScale;
            drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Scaling about the focus point can open a gap at an edge, so the image is snapped
            // back before the matrix is applied.
            centerImage();
            setImageMatrix(drawMatrix);
        }
        return true;
    }

    /**
     * Computes a single translation: on an axis where the image is at least as large as the view,
     * it closes any gap between an image edge and the matching view edge; on an axis where the
     * image is smaller, it centers the image.
     */
    private void centerImage() {// 在缩放时进行边界控制
        float deltaX = 0f;
        float deltaY = 0f;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        RectF matrixRectF = getMatrixRectF();

        if (matrixRectF.width() >= viewWidth) {
            if (matrixRectF.left > 0) {
                deltaX = -matrixRectF.left;
            }
            // 在图片右边缘与控件右边缘不重和时
            if (matrixRectF.right < viewWidth) {
                deltaX = viewWidth - matrixRectF.right;
            }
        }
        // 当控件高度小于MatrixRect的高度时
        if (matrixRectF.height() >= viewHeight) {
            if (matrixRectF.top > 0) {
                deltaY = -matrixRectF.top;
            }
            // 当Rect的底部在CanvasRect的底部上方时
            if (matrixRectF.bottom < viewHeight) {
                deltaY = viewHeight - matrixRectF.bottom;
            }
        }

        // 当MatrixRect的宽度小于控件宽度时
        if (matrixRectF.width() < viewWidth) {
            // View width 1000, image 600 wide spanning 100..700: deltaX = 500 - 700 + 300 = 100,
            // which moves the image to 200..800, centered.
            deltaX = viewWidth * 0.5f - matrixRectF.right + 0.5f
                    * matrixRectF.width();
        }
        // 当MatrixRect的高度小于控件高度时
        if (matrixRectF.height() < viewHeight) {
            deltaY = viewHeight * 0.5f - matrixRectF.bottom + 0.5f
                    * matrixRectF.height();
        }
        Log.e(TAG, "deltaX = " + deltaX + " , " + "deltaY = " + deltaY);
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Maps the drawable's intrinsic bounds through drawMatrix into view coordinates; without a
     * drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = drawMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Runs before the detectors on every event, including those they consume, so long-press
        // tracking sees each down and up.
        trackPress(event);

        // When the tap detector reports an event as handled, such as the second tap of a double
        // tap, that event skips scaling and dragging.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        scaleDetector.onTouchEvent(event);

        // Dragging follows the centroid of all pointers, so a two-finger pinch also pans; pointers
        // at (100, 200) and (300, 400) give (200, 300).
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        // Without this reset, the jump in centroid when a finger lands or lifts would be applied
        // as a drag.
        if (pointerCount != lastPointerCount) {
            dragStarted = false;
            lastX = x;
            lastY = y;
        }

        lastPointerCount = pointerCount;

        float dx;
        float dy;

        RectF rect = getMatrixRectF();
        // getAction is compared unmasked, so secondary-pointer down and up events match no case
        // and only update the centroid state above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the image overflows the view, the parent is asked not to intercept, so the
                // drag stays with this view.
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                Log.e(TAG, "ACTION_DOWM");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e(TAG, "ACTION_UP");
                // Zeroing the count forces the first event of the next gesture to reset the drag
                // baseline.
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:

                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                Log.e(TAG, "ACTION_MOVE");

                dx = x - lastX;
                dy = y - lastY;

                if (!dragStarted) {
                    // The baseline is not updated until movement passes the slop, so small moves
                    // add up; once started, dragging stays on until the pointer count changes.
                    dragStarted = isMoveBeyondSlop(dx, dy);
                }
                //判断当拖动到极限时移交父类处理
                if (dragStarted && getDrawable() != null) {
                    // After correctTranslation has snapped an edge exactly onto the view border, a
                    // drag away from that edge lets the parent take over the swipe.
                    if (getMatrixRectF().left == 0 && dx > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (getMatrixRectF().right == getWidth() && dx < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    canScrollVertical = true;
                    canScrollHorizontal = true;
                    // On an axis where the image is smaller than the view there is no movement and
                    // no snapping, so the centered position from centerImage is kept.
                    if (rect.width() < getWidth()) {
                        canScrollHorizontal = false;
                        dx = 0;
                    }
                    if (rect.height() < getHeight()) {
                        canScrollVertical = false;
                        dy = 0;
                    }
                    drawMatrix.postTranslate(dx, dy);
                    correctTranslation();
                    setImageMatrix(drawMatrix);
                }
                if (dragStarted) {
                    lastX = x;
                    lastY = y;
                }
                break;
        }
        return true;
    }

    /**
     * Reads only the X scale; every postScale here uses the same factor on both axes, so it stands
     * for both.
     */
    public final float getScale() {
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the listener lives only while the view is
        // in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (initialLayoutPending) {
            Drawable d = getDrawable();
            if (d == null)
                return;

            Log.e(TAG, d.getIntrinsicWidth() + " , " + d.getIntrinsicHeight());
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();

            float scale = 1f;

            // View 1080x1920 with drawable 2160x1000: only the width overflows, so scale = 0.5; if
            // both overflow, the smaller ratio wins; if both fit, the scale stays 1 and the image
            // is not enlarged.
            if (drawableWidth > viewWidth && drawableHeight <= viewHeight) {
                scale = viewWidth * 1.0f / drawableWidth;
            }

            if (drawableHeight > viewHeight && drawableWidth <= viewWidth) {
                scale = viewHeight * 1.0f / drawableHeight;
            }

            //如果图片的宽和高都大于控件的宽高，按较小的比例缩小，使图片完整显示
            if (drawableWidth > viewWidth && drawableHeight > viewHeight) {
                scale = Math.min(viewWidth * 1.0f / drawableWidth, viewHeight * 1.0f / drawableHeight);
            }

            initialScale = scale;
            Log.e(TAG, "initScale = " + initialScale);
            // The translate first puts the drawable's center on the view's center, and the scale
            // about the view's center keeps it there; the integer division drops half a pixel when
            // a difference is odd.
            drawMatrix.postTranslate(
                    (viewWidth - drawableWidth) / 2,
                    (viewHeight - drawableHeight) / 2
            );

            drawMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(drawMatrix);
            initialLayoutPending = false;
        }
    }

    private void correctTranslation() {
        RectF rect = getMatrixRectF();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float dx = 0;
        float dy = 0;

        // Like the edge branch of centerImage but limited to axes flagged scrollable; on each axis
        // a later check overrides an earlier one.
        if (rect.top > 0 && canScrollVertical) {
            dy = -rect.top;
        }

        if (rect.bottom < viewHeight && canScrollVertical) {
            dy = viewHeight - rect.bottom;
        }

        if (rect.left > 0 && canScrollHorizontal) {
            dx = -rect.left;
        }

        if (rect.right < viewWidth && canScrollHorizontal) {
            dx = viewWidth - rect.right;
        }

        drawMatrix.postTranslate(dx, dy);
    }

    private boolean isMoveBeyondSlop(float dx, float dy) {
        // Straight-line distance from the baseline; dx 6 and dy 8 give 10, which starts a drag if
        // moveThreshold is 10 or less.
        double s = Math.sqrt(dx * dx + dy * dy);
        return s >= moveThreshold;
    }

    private class ZoomAnimator implements Runnable {
        static final float SCALE_UP = 1.07f;
        static final float SCALE_DOWN = 0.93f;
        private float targetScale;
        private float pivotX;
        private float pivotY;
        private float stepScale;


        /**
         * The step direction is fixed here from the scale at construction and does not change
         * during the animation.
         */
        public ZoomAnimator(float targetScale, float pivotX, float pivotY) {
            this.targetScale = targetScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;

            if (getScale() < this.targetScale) {
                this.stepScale = SCALE_UP;
            } else {
                this.stepScale = SCALE_DOWN;
            }
        }

        @Override
        public void run() {
            // Each frame multiplies the scale by 1.07 or 0.93 around the tap point and then snaps
            // the edges.
            drawMatrix.postScale(stepScale, stepScale, pivotX, pivotY);
            centerImage();
            setImageMatrix(drawMatrix);

            final float scale = getScale();

            // Going from 1.0 toward 2.0, ten steps reach about 1.967 and the eleventh overshoots
            // to about 2.105; the else branch then applies 2.0 / 2.105 to land exactly on 2.0.
            if ((stepScale > 1f && scale < targetScale) || (stepScale < 1f && targetScale < scale)) {
                ZoomImageView.this.postDelayed(this, 16);
            } else {
                final float deltaScale = targetScale / scale;
                drawMatrix.postScale(deltaScale, deltaScale, pivotX, pivotY);
                centerImage();
                setImageMatrix(drawMatrix);
                isAnimating = false;
            }
        }
    }

    private void trackPress(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!movedSinceDown &&
                        (Math.abs(downX - x) > 20 || Math.abs(downY - y) > 20)) {
                    movedSinceDown = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Each down posts one run, and each run decrements the count, so only the last
                // pending run sees zero and may long click.
                pressCount = pressCount + 1;
                longPressDone = false;
                movedSinceDown = false;
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger marks the press finished, so a pending run that executes
                // later will not long click.
                longPressDone = true;
                break;
            default:
                break;
        }
    }

    /**
     * Every ACTION_DOWN in trackPress increments pressCount and schedules one run. The long click
     * fires only from the last pending run, and only if longPressDone is false and the finger
     * stayed within 20 px.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            pressCount = pressCount - 1;
            if (pressCount <= 0 && !longPressDone && !movedSinceDown) {
                performLongClick();
            }
        }
    };

}
