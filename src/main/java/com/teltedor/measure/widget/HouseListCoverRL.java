package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Cover over the house list. defaultLayoutAdded is set once the sample houses were added to the
 * list, so the cover knows the list holds only samples.
 */
public class HouseListCoverRL extends RelativeLayout {
    public static boolean defaultLayoutAdded = false;

    public HouseListCoverRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
