/*
 * Dialog for editing the floor height in millimetres. newInstance carries the current height in
 * the arguments; OK parses the field and passes the number to the listener, and onDismiss forwards
 * every close. The listener is not kept in the arguments, so a re-created dialog has none until
 * setListener is called again.
 */
package com.teltedor.measure.view.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * 层高: the floor height in mm. OK reports the typed value through onHeightChanged; the dialog
 * reports onDismiss whenever it closes.
 */
public class FloorHeightFragment extends DialogFragment {

    public interface FloorHeightListener {
        void onHeightChanged(float value);

        void onDismiss();
    }

    private FloorHeightListener listener;

    public static FloorHeightFragment newInstance(float floorHeight) {
        FloorHeightFragment fragment = new FloorHeightFragment();
        Bundle args = new Bundle();
        args.putFloat("floorHeight", floorHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(FloorHeightListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The initial value is cut to whole millimetres, so 2800.7 shows as "2800".
        input.setText(String.valueOf((int) getArguments().getFloat("floorHeight")));
        // The caret starts after the existing digits, ready for editing.
        input.setSelection(input.getText().length());
        return new AlertDialog.Builder(getActivity())
                .setTitle("层高(mm)")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        // Empty input or a missing listener reports nothing, but the dialog still
                        // closes.
                        if (!TextUtils.isEmpty(text) && listener != null) {
                            try {
                                // Decimals are accepted, so "2750.5" reports 2750.5.
                                listener.onHeightChanged(Float.parseFloat(text));
                            } catch (NumberFormatException ignored) {
                                // not a number, e.g. only "."; treat like empty input
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on OK, cancel and outside taps alike; after OK it follows onHeightChanged.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
