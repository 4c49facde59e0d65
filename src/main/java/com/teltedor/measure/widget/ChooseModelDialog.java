/*
 * Lets the user pick one of several models: newInstance turns BoxModel and OpeningModel items into
 * names, the dialog lists them, and the listener gets either onChoose with the tapped row index or
 * onCancel. The chosen flag makes the two callbacks exclusive and lets onCancel fire at most once.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.OpeningModel;

import java.util.ArrayList;

/**
 * 选择模型: several boxes or openings lie under the finger; the list shows their names and
 * reports the position of the chosen one in the given list.
 */
public class ChooseModelDialog extends DialogFragment {

    public interface OnChooseListener {
        void onChoose(int position);

        void onCancel();
    }

    private final ArrayList<String> names = new ArrayList<>();
    private OnChooseListener listener;
    private boolean chosen = false;

    /** models: BoxModel or OpeningModel items. */
    public static ChooseModelDialog newInstance(ArrayList<?> models) {
        ChooseModelDialog dialog = new ChooseModelDialog();
        // Items of any other type add no row, so a row index equals the list position only when
        // every item is one of these two types.
        for (Object model : models) {
            if (model instanceof BoxModel) {
                dialog.names.add(((BoxModel) model).boxName);
            } else if (model instanceof OpeningModel) {
                dialog.names.add(((OpeningModel) model).openingName);
            }
        }
        return dialog;
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择要删除的对象")
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the dialog closes, so the onDismiss that follows a tap does
                        // not also report onCancel.
                        chosen = true;
                        if (listener != null) {
                            listener.onChoose(which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, back or a touch outside reach here with chosen false and report onCancel.
        if (!chosen && listener != null) {
            chosen = true;
            listener.onCancel();
        }
    }
}
