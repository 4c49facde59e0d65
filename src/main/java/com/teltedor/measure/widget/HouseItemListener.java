package com.teltedor.measure.widget;

import android.view.View;

/**
 * Callbacks of a house list row: a tap opens the house, the edit button opens its sketch.
 */
public interface HouseItemListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
