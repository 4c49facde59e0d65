/*
 * A dialog built in code with a spinner and an optional message beside it. setMessage hides the
 * message when it is null or empty, and back cannot close the dialog, so callers end it with
 * dismissLoading.
 */
package com.teltedor.measure.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行提示，不可取消
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void show(String message) {
        setMessage(message);
        show();
    }

    public void dismissLoading() {
        // Checking isShowing lets callers call this whether or not the dialog is open.
        if (isShowing()) {
            dismiss();
        }
    }
}
