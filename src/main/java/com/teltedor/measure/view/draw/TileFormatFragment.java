/*
 * Shows a dialog with width and height fields and passes the pair to the listener's
 * onFormatChanged as "width*height", for example "600" and "300" become "600*300". The positive
 * button's click handler is replaced once the dialog is shown. As a result, an empty field shows a
 * toast and keeps the dialog open instead of closing it.
 */
package com.teltedor.measure.view.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.widget.FormatPicker;

/**
 * 自定义瓷砖规格：输入宽、高(mm)，确定后以 "宽*高" 交给 onFormatChanged
 */
public class TileFormatFragment extends DialogFragment {

    /**
     * 与 FormatPicker.PickerListener 是同一组回调
     */
    public interface TileFormatListener extends FormatPicker.PickerListener {
    }

    private TileFormatListener listener;

    public void setListener(TileFormatListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_tile_format, null);
        final EditText widthInput = (EditText) view.findViewById(R.id.et_tile_format_width);
        final EditText heightInput = (EditText) view.findViewById(R.id.et_tile_format_height);
        // A null listener on the positive button would still let the default click close the
        // dialog, so the real handler is attached in onShow below.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("自定义规格")
                .setView(view)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        // AlertDialog.getButton only returns the button after the dialog has been shown, which is
        // why the handler is installed from the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // 宽、高都填写后才关闭
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String width = widthInput.getText().toString().trim();
                        String height = heightInput.getText().toString().trim();
                        // Both texts are trimmed first, so input of only spaces counts as empty;
                        // the values are otherwise passed exactly as typed.
                        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                            Toast.makeText(getActivity(), "请输入规格的宽和高", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // With no listener set, the dialog still closes and the value is dropped.
                        if (listener != null) {
                            listener.onFormatChanged(width + "*" + height);
                        }
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
