/*
 * A dialog fragment that shows an inflated layout with a text field, a close image and a confirm
 * button, and passes the entered text to a registered listener. onCreateDialog inflates the layout
 * and then calls bindViews, which routes clicks on both controls to onClick; confirming with at
 * least 4 characters calls the listener and then dismisses.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;

public class InvitationCodeDialog extends DialogFragment implements View.OnClickListener {
    private View dialogView;
    private EditText codeEditText;
    private ImageView closeButton;
    private Button ensureButton;

    /**
     * Receives the entered code; while it is null, confirming valid text neither reports the code
     * nor dismisses the dialog.
     */
    private CodeListener listener;

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ensure:
                String code = codeEditText.getText().toString();
                if (code != null) {
                    // Only a lower bound is checked: "123" shows the toast and keeps the dialog
                    // open, while "1234" or any longer text goes to the listener.
                    if (code.length() < 4) {
                        Toast.makeText(FWApplication.getInstance(), "请输入4-10位会员码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            listener.onCodeEntered(code);
                            // Dismissing comes after the callback, so the listener runs while the
                            // dialog is still showing.
                            dismiss();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.layout_yaoqingma, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // bindViews looks up all three children on dialogView, so it must run after the inflate
        // above has assigned it.
        bindViews();

        return dialog;
    }

    /**
     * Precondition: dialogView must already be inflated; a layout without one of these ids yields
     * null and fails on setOnClickListener.
     */
    public void bindViews() {
        codeEditText = (EditText) dialogView.findViewById(R.id.et_num);
        closeButton = (ImageView) dialogView.findViewById(R.id.close);
        ensureButton = (Button) dialogView.findViewById(R.id.ensure);
        closeButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
    }

    public interface CodeListener {
        void onCodeEntered(String code);
    }


}
