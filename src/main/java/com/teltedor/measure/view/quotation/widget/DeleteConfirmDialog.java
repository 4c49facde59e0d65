/*
 * Shows a no-title, rounded dialog with a confirm and a cancel button. Both buttons dismiss it and
 * hide the soft keyboard. Only confirm notifies the ConfirmListener, and it does so before
 * dismissing. Touching outside or pressing back cancels without any callback.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.teltedor.measure.R;
import com.teltedor.measure.util.KeyboardUtils;

public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private ConfirmListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built but discarded. A custom Dialog with the RoundDialog style is
        // returned instead and kept in the field so onClick can dismiss it.
        super.onCreateDialog(savedInstanceState);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_quo_delete, null);
        dialog = new Dialog(getActivity(), R.style.RoundDialog);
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
                // The listener is called without a null check, so setListener must be called
                // before the confirm button can be pressed.
                listener.onConfirm();
                dialog.dismiss();
                KeyboardUtils.hideKeyboard(getActivity());
                break;

            case R.id.tv_cancel:
                dialog.dismiss();
                KeyboardUtils.hideKeyboard(getActivity());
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
