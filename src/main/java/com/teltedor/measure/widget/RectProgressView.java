/*
 * Draws a shading rectangle over the unfinished share of its own area, measured from the top, and
 * the percentage as centred white text. setProgress clamps the value and asks for a redraw.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 方形进度：未完成的部分（从上往下）盖一层半透明黑色，并在中间写出百分比
 */
public class RectProgressView extends View {
    private final Paint coverPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverPaint.setColor(Color.argb(128, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled pixels, so the label follows the user's font size setting.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 0 到 100
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 draws as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The cover runs from the top to height·(100−progress)/100. With height 200 and progress
        // 30 it spans 0 to 140, leaving the lower 60 clear.
        canvas.drawRect(0, 0, width, height * (100 - progress) / 100f, coverPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyphs vertically.
        canvas.drawText(progress + "%", width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
