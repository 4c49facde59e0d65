/*
 * Turns touches on the measurement image into edits. While a line is drawn it shows a magnified
 * crop; a tap selects a line or text sign; a scroll drags a line's endpoint, the whole line, or a
 * sign. onTouch handles down, cancel and up itself, then passes every event to a GestureDetector
 * whose MeasureGestureListener reads and changes the shared mode field. dragHandle is set as a
 * side effect of hit testing and tells onScroll whether the start (1), the end (2) or the whole
 * line (-1) moves. lastX and lastY hold the anchor of the preview line that updateCrop draws.
 */
package com.teltedor.measure.widget.imgview;

import com.teltedor.measure.util.AppUtils2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.ImgMeasureModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;

public class MeasureTouchAttacher extends ImageTouchAttacher {

    private static final String TAG = "MeasureTouchAttacher";

    private float lastX;
    private float lastY;

    /**
     * Side of the square cut from the source bitmap. The constructor replaces the default of 100
     * with 80 dp, the same size ImgDrawHelper uses for the preview.
     */
    private int cropSize = 100;

    private Bitmap sourceBitmap;
    private GestureDetector gestureDetector;
    /**
     * The last crop handed to the image view; replaced on each successful updateCrop.
     */
    Bitmap cropBitmap = null;

    /**
     * 空闲状态
     */
    public final static int MODE_IDLE = 1;

    /**
     * 正在画线，预览图中显示预览线
     */
    public final static int MODE_DRAW_LINE = 2;

    /**
     * 正在放置文字标注
     */
    public final static int MODE_DRAW_TEXT = 3;

    /**
     * 正在拖动测量线
     */
    public final static int MODE_DRAG_LINE = 4;

    /**
     * 正在拖动文字标注
     */
    public final static int MODE_DRAG_TEXT = 5;
    /**
     * Only setMode puts the attacher in MODE_DRAW_LINE or MODE_DRAW_TEXT. The gesture listener
     * moves it between idle, drag-line and drag-text, and resetMode sets it back to idle.
     */
    private int mode = MODE_IDLE;

    //拖动测量线的标记
    private int dragHandle = -1;
    /**
     * Display width and label box size match ImgDrawHelper's values, so text-sign hit tests flip
     * the same way as the drawn label.
     */
    private final int screenWidth;
    private int textBoxWidth;
    private int textBoxHeight;

    public MeasureTouchAttacher(ImageView iv) {
        super(iv);
        cropSize = AppUtils2.dpToPx(80, iv.getContext());
        this.gestureDetector = new GestureDetector(iv.getContext(), new MeasureGestureListener());
        WindowManager wm = (WindowManager) iv.getContext().getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.textBoxWidth = AppUtils2.dpToPx(100, iv.getContext());
        this.textBoxHeight = AppUtils2.dpToPx(28, iv.getContext());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down, cancel and up are handled here before the gesture detector sees them, so on up the
        // preview is cleared before onSingleTapUp runs. onTouch returns the detector's result.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 第一个点被按下
            case MotionEvent.ACTION_DOWN: {
                resetSelection();
                //对最后一个点进行记录
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                resetSelection();
                break;
            case MotionEvent.ACTION_UP:
                finishTouch();
                break;
            default:
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    public void finishTouch() {
        // Only a line being drawn is completed on release; every release clears the crop preview
        // and the focus point.
        if (mode == MODE_DRAW_LINE) {
            getImgView().finishCrop();
        }
        resetSelection();
    }

    public void resetSelection() {
        getImgView().setCropBitmap((Bitmap) null);
        getImgView().setFocusPoint(null);
        getImgView().postInvalidate();
    }

    /**
     * 画线展示预览图
     */
    public void updateCrop(MotionEvent event, boolean isShowPreLine) {
        // Cuts a cropSize square of the source bitmap around the touch, kept inside the displayed
        // image rectangle, and hands it to the image view. With isShowPreLine it also sets a
        // preview line from the anchor (lastX, lastY) to the touch. A touch outside the rectangle
        // changes nothing.
        int ux;
        int uy;

        ux = (int) event.getX();
        uy = (int) event.getY();

        try {
            sourceBitmap = getSourceBitmap();
            RectF rectF = getImageRect();
            boolean isInside = isInside(rectF, event);
            if (!isInside) {
                return;
            }

            int imgRectWidth = (int) Math.abs(rectF.left - rectF.right);
            int imgRectHeight = (int) Math.abs(rectF.top - rectF.bottom);

            // An anchor outside the image is replaced by the current point. The second check still
            // stops when truncating to int has put that point on or past an edge.
            if (lastX <= rectF.left || lastY <= rectF.top || lastX >= rectF.right || lastY >= rectF.bottom) {
                lastX = ux;
                lastY = uy;
            }

            if (lastX <= rectF.left || lastY <= rectF.top || lastX >= rectF.right || lastY >= rectF.bottom) {
                return;
            }

            Logger.d("showBitmap", "x:" + ux + "; y:" + uy);

            if (ux <= rectF.left) {
                ux = (int) rectF.left;
            }
            if (ux >= rectF.right) {
                ux = (int) rectF.right;
            }
            if (uy <= rectF.top) {
                uy = (int) rectF.top;
            }
            if (uy >= rectF.bottom) {
                uy = (int) rectF.bottom;
            }

            // The crop's left edge starts half a crop before the touch and is kept no less than
            // the rectangle's left or 0. Unless pinned there, it is kept at most cropSize before
            // the right edge. Example: cropSize 160, rectangle 0 to 1080, touch x 1050: max(970,
            // 0) = 970, then min(970, 920) = 920. The top edge is found the same way.
            int corx = Math.max((int) (ux - cropSize / 2), Math.max((int) rectF.left, 0));
            if (corx != Math.max((int) rectF.left, 0)) {
                corx =
                        Math.min(corx, (int) rectF.right - cropSize);
            }

            int cory = Math.max((int) (uy - cropSize / 2), Math.max((int) rectF.top, 0));

            if (cory != Math.max((int) rectF.top, 0)) {
                cory = Math.min(cory, (int) rectF.bottom - cropSize);
            }

            // createBitmap throws if the square runs past the source bitmap. The catch below
            // swallows that, and the previous crop stays in place.
            cropBitmap = Bitmap.createBitmap(
                    sourceBitmap,
                    corx,
                    cory,
                    cropSize, cropSize);

            getImgView().setCropBitmap(cropBitmap);

            // 需要时在预览图中绘制预览线
            if (isShowPreLine) {
                getImgView().setPreviewLine(new PointF(lastX, lastY), new PointF(ux, uy));
            }
            getImgView().postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInside(RectF rectF, MotionEvent event) {
        if (event.getX() <= rectF.left || event.getY() <= rectF.top || event.getX() >= rectF.right || event.getY() >= rectF.bottom) {
            return false;
        }
        return true;
    }

    public RectF getImageRect() {
        return getDisplayRect();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Posts event 43 with the sender (2 for a line, 3 for a text sign) and whether the touch is
     * above a band 84 dp high at the bottom of the image view. Bottom minus top is the view's
     * height, and the event's y is relative to the view.
     */
    private void reportDrag(MotionEvent fromEvent, MotionEvent currentEvent, int sender) {
        float iv_bottom = getImgView().getBottom();
        float iv_top = getImgView().getTop();

        //用于判断高度的距离
        int optPlaceHeight = 84;
        int offset = AppUtils2.dpToPx(optPlaceHeight, FWApplication.getInstance());

        boolean topDownTag = currentEvent.getY() <= iv_bottom - offset - iv_top;

        if (topDownTag) {
            EventBus.post(43, new EventBus.DragEvent(sender, true));
        } else {
            EventBus.post(43, new EventBus.DragEvent(sender, false));
        }
    }

    /**
     * Ends any selection: clears the dragged line and text, redraws at once and posts 36.
     */
    private void resetMode() {
        mode = MODE_IDLE;
        getImgView().clearDragLine();
        getImgView().clearDragText();
        getImgView().invalidate();
        // 通知编辑结束
        EventBus.post(36);
    }

    public boolean isTouchingTextSign(MotionEvent event) {
        ImgMeasureModel.TextSignModel dragText = getImgView().getDragTextModel();
        if (isHitting(dragText, new PointF(event.getX(), event.getY()))) {
            return true;
        }
        return false;
    }

    /**
     * A touch near either end of the selected line sets dragHandle to 1 or 2 through isHitting.
     * Otherwise dragHandle is reset to -1 and the data model decides whether the touch lies on the
     * line, in which case onScroll moves the whole line.
     */
    private boolean isTouchingDragLine(MotionEvent event) {
        ImgMeasureModel model = getImgView().getDataModel();
        ImgMeasureModel.LineModel dragLine = getImgView().getDragLineModel();

        if (isHitting(dragLine, new PointF(event.getX(), event.getY()))) {
            return true;
        }
        dragHandle = -1;
        if (model.isLineContansPoint(dragLine, new PointF(event.getX(), event.getY()))) {
            return true;
        }
        return false;
    }

    //是否单击在某个对象上
    private boolean isHitting(Object model, PointF point) {
        // A hit means within 40 px of a text sign's center or of a line's endpoint. For lines it
        // also records which endpoint was hit in dragHandle, checking the start first, and leaves
        // dragHandle unchanged on a miss.
        if (model == null || point == null) {
            return false;
        }

        //点击文字
        if (model instanceof ImgMeasureModel.TextSignModel) {
            ImgMeasureModel.TextSignModel text = (ImgMeasureModel.TextSignModel) model;
            double dis = GeometryUtils.distance(text.centerPoint, point);
            if (dis < 40) {
                return true;
            }

            // The label rectangle flips left by the same screen-edge rule as
            // ImgDrawHelper.drawSignLabel, so a tap on the drawn box counts on either side.
            int textMode = 1;
            if (screenWidth < (text.centerPoint.x + textBoxWidth + 25)) {
                textMode = -1;
            }
            RectF reft = textMode == 1 ? new RectF(text.centerPoint.x,
                    text.centerPoint.y - textBoxHeight / 2,
                    text.centerPoint.x + textBoxWidth,
                    text.centerPoint.y + textBoxHeight / 2) :
                    new RectF(text.centerPoint.x - textBoxWidth,
                            text.centerPoint.y - textBoxHeight / 2,
                            text.centerPoint.x,
                            text.centerPoint.y + textBoxHeight / 2);

            if (reft.contains(point.x, point.y)) {
                return true;
            }
        } else if (model instanceof ImgMeasureModel.LineModel) {
            ImgMeasureModel.LineModel line = (ImgMeasureModel.LineModel) model;
            double starDis = GeometryUtils.distance(line.startPoint, point);
            if (starDis < 40) {
                dragHandle = 1;
                return true;
            }
            double stopDis = GeometryUtils.distance(line.endPoint, point);
            if (stopDis < 40) {
                dragHandle = 2;
                return true;
            }
        }
        return false;
    }

    private Object findSelectedModel(PointF point) {
        // Selection is left to the data model; with no model, nothing is selected.
        ImgMeasureModel model = getImgView().getDataModel();
        if (model != null) {
            return model.getSelectorModel(point);
        }
        return null;
    }

    /**
     * 手势识别
     */
    private class MeasureGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * While a line or text sign is selected, a down that misses it ends the selection and
         * returns false. In every other case the down is accepted.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            //如果处于拖动测量线状态
            if (mode == MODE_DRAG_LINE) {
                //不是点击到拖动的那条线，重置拖动条件
                if (!isTouchingDragLine(e)) {
                    resetMode();
                    return false;
                }
            } else if (mode == MODE_DRAG_TEXT) {
                if (!isTouchingTextSign(e)) {
                    resetMode();
                    return false;
                }
            }
            return true;
        }

        /**
         * 单击抬起时选中测量线或文字标注
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps select only from idle or while a line is selected, so a tap can switch from one
            // line to another or to a text sign. A tap on empty space clears the selection. In
            // drag-text mode a tap selects nothing new here.
            if (mode == MODE_IDLE || mode == MODE_DRAG_LINE) {
                Object model = findSelectedModel(new PointF(e.getX(), e.getY()));

                if (model != null) {
                    if (model instanceof ImgMeasureModel.LineModel) {
                        ImgMeasureModel.LineModel text = (ImgMeasureModel.LineModel) model;
                        mode = MODE_DRAG_LINE;
                        getImgView().setDragLineModel(text);
                        getImgView().invalidate();

                        // Posts 34 with the selected line's length value, then reports the touch
                        // position as a line drag.
                        EventBus.LengthData data = new EventBus.LengthData();
                        data.value = text.lineContent;
                        EventBus.post(34, data);

                        //上报事件
                        reportDrag(null, e, 2);
                    } else if (model instanceof ImgMeasureModel.TextSignModel) {
                        ImgMeasureModel.TextSignModel dragTextModel = (ImgMeasureModel.TextSignModel) model;
                        //拖动文字
                        mode = MODE_DRAG_TEXT;
                        getImgView().setDragTextModel(dragTextModel);
                    }
                }
                //点击空白区域的时候
                else {
                    resetMode();
                }
            }
            return true;
        }

        /**
         * 手指按住的情况下移动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only one-finger scrolls are handled; returning false for multi-finger ones leaves
            // them unconsumed.
            if (e1.getPointerCount() < 2 && e2.getPointerCount() < 2) {
                if (mode == MODE_DRAW_LINE) {
                    updateCrop(e2, true);
                } else if (mode == MODE_DRAG_LINE) {
                    // Dragging the start handle moves the start point to the finger and anchors at
                    // the end point, and the magnifier shows the finger's area without a preview
                    // line. Handle 2 is the mirror case.
                    if (dragHandle == 1) {
                        PointF ptCurrent = new PointF(e2.getX(), e2.getY());
                        getImgView().setFocusPoint(ptCurrent);
                        //设置最后一个点的坐标，以便后续的生成预览图
                        lastX = getImgView().getDragLineModel().endPoint.x;
                        lastY = getImgView().getDragLineModel().endPoint.y;
                        getImgView().setDragEndpoint(1, ptCurrent);
                        updateCrop(e2, false);
                    } else if (dragHandle == 2) {
                        PointF ptCurrent = new PointF(e2.getX(), e2.getY());
                        getImgView().setFocusPoint(ptCurrent);
                        //设置最后一个点的坐标，以便后续的生成预览图
                        lastX = getImgView().getDragLineModel().startPoint.x;
                        lastY = getImgView().getDragLineModel().startPoint.y;
                        getImgView().setDragEndpoint(2, ptCurrent);
                        updateCrop(e2, false);
                    } else {
                        //移动测量线
                        getImgView().moveDragLine(-distanceX, -distanceY);
                    }
                    reportDrag(e1, e2, 2);
                } else if (mode == MODE_DRAG_TEXT) {
                        boolean isInside = isInside(getImageRect(), e2);
                        if (!isInside) {
                            return true;
                        }

                        PointF pt = new PointF(e2.getX(), e2.getY());
                        getImgView().setFocusPoint(pt);
                        //设置最后一个点的坐标，以便后续的生成预览图
                        lastX = pt.x;
                        lastY = pt.y;
                        //移动文字标志
                        getImgView().moveDragText(-distanceX, -distanceY);
                        updateCrop(e2, false);
                        reportDrag(e1, e2, 3);
                } else if (mode == MODE_DRAW_TEXT) {
                    //判断是否在有效的区域内
                    boolean isInside = isInside(getImageRect(), e2);
                    if (!isInside) {
                        return true;
                    }

                    // The first scroll in text-placing mode creates the sign 10 px right of and
                    // above the finger and switches to drag-text, so later scrolls move it rather
                    // than create more.
                    getImgView().setDragTextModel(new PointF(e2.getX() + 10, e2.getY() - 10));
                    mode = MODE_DRAG_TEXT;
                }
                return true;
            }
            return false;
        }
    }

}
