/*
 * Starts hidden. showCover stores a rectangle in this layout's coordinates and shows the layout.
 * Each draw then fills the view dark, clears that rectangle to transparent, and draws the children
 * above both.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 引导遮罩: a dark layer over the sketch with a clear window around one view (showCover), used to
 * point at a tool; hideCover removes it.
 */
public class SketchCoverRL extends RelativeLayout {

    private final RectF hole = new RectF();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SketchCoverRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The CLEAR paint turns pixels transparent only inside the view's own layer, and the
        // software layer provides that offscreen buffer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setVisibility(GONE);
    }

    public void showCover(int left, int top, int width, int height) {
        // Width and height become right and bottom: left 100, top 50, width 80 and height 40 give
        // the rectangle 100,50 to 180,90.
        hole.set(left, top, left + width, top + height);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideCover() {
        setVisibility(GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(hole, clearPaint);
        // Children are drawn after the hole, so they are not cut by it.
        super.dispatchDraw(canvas);
    }
}
