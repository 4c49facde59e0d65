package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltedor.measure.R;

/**
 * 会员激活提示: shown where a feature needs an active membership; it tells the user to set a
 * member code first.
 */
public class UserActiveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("会员激活")
                .setMessage(R.string.user_notactive_toast)
                .setPositiveButton("知道了", null);
        return builder.create();
    }
}
