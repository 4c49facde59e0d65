package com.teltedor.measure.util;

import android.view.View;
import android.view.ViewGroup;

/** Scales layouts built for a density of 1 to the device. */
public class LayoutUtil {

    /** Scales the view's fixed height by ratio and adds extra pixels; wrap/match heights stay. */
    public static void applyScale(View view, float ratio, int extra) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height = Math.round(params.height * ratio) + extra;
            view.setLayoutParams(params);
        }
    }

    /** Scales the view's four paddings by scale and adds extra pixels to each. */
    public static void setScaledPadding(View view, float scale, int extra) {
        if (view == null) {
            return;
        }
        view.setPadding(Math.round(view.getPaddingLeft() * scale) + extra, Math.round(view.getPaddingTop() * scale) + extra,
                Math.round(view.getPaddingRight() * scale) + extra, Math.round(view.getPaddingBottom() * scale) + extra);
    }
}
