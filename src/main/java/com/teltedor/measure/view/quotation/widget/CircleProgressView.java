/*
 * Draws nothing until startProgress sets running. Then each draw paints the full grey ring and a
 * green arc clockwise from the top, whose sweep is percent of 360 degrees, with the percentage
 * centred inside. setPercent clamps the value and redraws, and stopProgress hides everything
 * again.
 */
package com.teltedor.measure.view.quotation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：灰色圆环上按百分比画出绿色弧，中间显示百分数
 */
public class CircleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;
    private boolean running;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke width and text size are scaled by the screen density, so 4 and 18 act as dp.
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.parseColor("#03c77b"));
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        // Clamped to 0..100; for example, 130 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /** 开始显示进度（从 0 开始） */
    public void startProgress() {
        running = true;
        setPercent(0);
    }

    public void stopProgress() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float stroke = ringPaint.getStrokeWidth();
        // The oval is inset by a stroke width on each side, so the ring stays inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#03c77b"));
        // The arc starts at -90 degrees, the top of the ring; for example, 25 percent sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, ringPaint);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on the
        // view's middle.
        canvas.drawText(percent + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
