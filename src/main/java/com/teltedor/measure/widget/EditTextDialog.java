/*
 * Asks for one line of text, optionally prefilled from the "message" argument, and reports it with
 * onConfirm, or reports onCancel. The answered flag, set when OK is tapped, stops the dismissal
 * that follows from also calling onCancel.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * 文字输入框: one line of text for a text mark. The argument "message" fills the field when an
 * existing mark is edited; OK reports the typed text, cancel or back reports onCancel.
 */
public class EditTextDialog extends DialogFragment {

    public interface EditTextListener {
        void onConfirm(String text);

        void onCancel();
    }

    private EditTextListener listener;
    /**
     * Makes sure the listener hears only one outcome per dialog.
     */
    private boolean answered = false;

    public void setListener(EditTextListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        Bundle args = getArguments();
        if (args != null && args.getString("message") != null) {
            editText.setText(args.getString("message"));
            // The cursor goes to the end of the prefilled text, so typing adds to it.
            editText.setSelection(editText.getText().length());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("输入文字")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        if (listener != null) {
                            // The text is trimmed and may be empty; onConfirm still receives it,
                            // so "  " arrives as "".
                            listener.onConfirm(editText.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, back and touches outside dismiss the dialog without setting answered, so they
        // end here and report onCancel once.
        if (!answered && listener != null) {
            answered = true;
            listener.onCancel();
        }
    }
}
