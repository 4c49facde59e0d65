package com.teltedor.measure.view.quotation.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.ad;
import android.support.v4.app.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.teltedor.measure.R;
import com.teltedor.measure.util.KeyboardUtils;

/**
 * Back or an outside touch dismisses this dialog without calling the listener.
 */
public class DeleteConfirmDialog extends m implements View.OnClickListener {

    private Dialog dialog;
    private ConfirmListener listener;

    @ad
    @Override
    public Dialog a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        View view = LayoutInflater.from(t()).inflate(R.layout.layout_dialog_quo_delete, null);
        dialog = new Dialog(t(), R.style.RoundDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        bindButtons(view);

        return dialog;
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // setListener must be called before the sure button is tapped. The listener runs
                // before the dialog closes.
                listener.onConfirm();
                dialog.dismiss();
                // Both buttons hide the soft keyboard after dismissing.
                KeyboardUtils.hideKeyboard(t());
                break;

            case R.id.tv_cancel:
                dialog.dismiss();
                KeyboardUtils.hideKeyboard(t());
                break;
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
