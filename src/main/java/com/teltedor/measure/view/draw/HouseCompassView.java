/*
 * Compass whose needle the user turns by touch. setAngle loads a stored angle as both the current
 * and the saved value, and touches change only the current one. rotate() posts event 53 when the
 * two differ, then makes them equal. onDraw paints a circle and a needle turned by the current
 * angle.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltedor.measure.util.EventBus;

/**
 * 指北针: shows the house's north angle. A drag on it turns the needle; rotate() (a tap on the
 * sketch, event 48) ends the turn and reports a changed angle as event 53, which the activity
 * stores in the model.
 */
public class HouseCompassView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    private int angle;
    /**
     * The last angle loaded or reported. rotate compares against it, so a turn that ends where it
     * began posts nothing.
     */
    private int savedAngle;

    public HouseCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        this.savedAngle = angle;
        invalidate();
    }

    public int getAngle() {
        return angle;
    }

    public void rotate() {
        if (angle != savedAngle) {
            savedAngle = angle;
            EventBus.CompassEvent event = new EventBus.CompassEvent();
            event.angle = angle;
            EventBus.post(53, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            double dx = event.getX() - getWidth() / 2f;
            double dy = event.getY() - getHeight() / 2f;
            // 0 points up (north), clockwise in degrees
            angle = ((int) Math.round(Math.toDegrees(Math.atan2(dx, -dy))) + 360) % 360;
            invalidate();
        }
        // Returning true keeps move events coming after the down event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 90% of the smaller half-size, so the stroke fits inside the view.
        float r = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // save and restore limit the rotation to the needle; the circle stays unrotated.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        needle.reset();
        // At angle 0 the tip points straight up, with a base half the radius wide across the
        // centre.
        needle.moveTo(cx, cy - r);
        needle.lineTo(cx - r / 4, cy);
        needle.lineTo(cx + r / 4, cy);
        needle.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        canvas.restore();
    }
}
