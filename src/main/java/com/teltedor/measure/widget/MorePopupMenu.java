/*
 * Builds a popup of five text rows, one per entry of MODES, and the row index is the mode number
 * given to the listener. The row equal to currentMode is drawn red and the others dark grey. A tap
 * always closes the popup first. Without a licence, a tap on index 3 or 4 shows a short toast and
 * stops there. Any other tap is reported through the listener set with setListener.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;

/**
 * 更多: the sketch screen's views (0 sketch, 1 3D, 2 plan, 3 facade, 4 area list); the current one
 * is marked. Facade and area list need a valid membership, as on the house hub.
 */
public class MorePopupMenu extends PopupWindow {

    public interface MorePopupMenuListener {
        void onModeChanged(int mode);
    }

    /**
     * The array index is the mode code, so inserting a name shifts every later code and changes
     * which rows the licence check on index 3 and up covers.
     */
    private static final String[] MODES = {"草图", "3D模型", "平面图", "立面图", "面积清单"};

    private final Context context;
    private final boolean licensed;
    private MorePopupMenuListener listener;

    public MorePopupMenu(Context context, int currentMode, boolean licensed) {
        super(context);
        this.context = context;
        this.licensed = licensed;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // A currentMode outside 0 to 4 marks no row.
        for (int i = 0; i < MODES.length; i++) {
            list.addView(item(i, i == currentMode));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, outside touch and focus together let a tap outside or the back
        // key close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private TextView item(final int mode, boolean current) {
        TextView item = new TextView(context);
        item.setText(MODES[mode]);
        item.setPadding(40, 24, 40, 24);
        item.setTextColor(current ? Color.RED : Color.DKGRAY);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mode >= 3 && !licensed) {
                    Toast.makeText(context, context.getString(R.string.user_notactive_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    listener.onModeChanged(mode);
                }
            }
        });
        return item;
    }

    public void setListener(MorePopupMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The offsets arrive as y then x but go to showAsDropDown as x then y. xOffset is truncated,
     * so 12.7 becomes 12.
     */
    public void show(View anchor, int yOffset, float xOffset) {
        showAsDropDown(anchor, (int) xOffset, yOffset);
    }
}
