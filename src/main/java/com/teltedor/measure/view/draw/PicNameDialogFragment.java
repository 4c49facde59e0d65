/*
 * Shows a rounded, title-less dialog for editing a picture name and hands the confirmed name to a
 * listener. onCreateDialog builds the dialog and reads the "picName" argument, and initViews
 * pre-fills the field with it and wires the two buttons. Tapping confirm passes the trimmed text
 * to the listener set through setCallback. Either button then dismisses the dialog and hides the
 * keyboard.
 */
package com.teltedor.measure.view.draw;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.codec.EditNameWatcher;

public class PicNameDialogFragment extends DialogFragment implements OnClickListener {
    private EditText nameEdit;
    private Dialog dialog;
    /**
     * Receives the confirmed name. It must be set through setCallback before the confirm view is
     * tapped, because onClick calls it without a null check.
     */
    private NameConfirmListener callback;

    private String picName;

    interface NameConfirmListener {
        void onNameConfirmed(String name);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_pic_edit, null);
        dialog = new Dialog(getActivity(), R.style.RoundDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The arguments must carry a non-null "picName" string, because initViews calls length()
        // on it to put the cursor after the last character.
        picName = getArguments().getString("picName");
        initViews(view);
        return dialog;
    }

    private void initViews(View rootView) {
        nameEdit = (EditText) rootView.findViewById(R.id.et_pic_name);
        nameEdit.setText(picName);
        nameEdit.setSelection(picName.length());
        nameEdit.addTextChangedListener(new EditNameWatcher(nameEdit));
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Window window = null;
                // Only gaining focus fetches the window. On focus loss window stays null, so the
                // soft-input mode is left as it was.
                if (b) {
                    window = dialog.getWindow();
                }
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_cancel:
                dialog.dismiss();
                KeyboardUtils.hideKeyboard(getActivity());
                break;
            case R.id.tv_sure:
                // The text is trimmed before it is passed on, so "  Kitchen " reaches the listener
                // as "Kitchen".
                callback.onNameConfirmed(nameEdit.getText().toString().trim());
                dialog.dismiss();
                KeyboardUtils.hideKeyboard(getActivity());
                break;
        }
    }

    public void setCallback(NameConfirmListener callback) {
        this.callback = callback;
    }
}
