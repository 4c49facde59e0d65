/*
 * Shows a notice built from the not-active message string, with cancel and settings buttons. The
 * settings button starts UserActiveCodeSetActivity from the hosting activity.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teltedor.measure.R;
import com.teltedor.measure.view.setting.UserActiveCodeSetActivity;

/**
 * 会员未激活提示: tells an inactive user that the feature needs a member code and opens the
 * member code screen on confirm.
 */
public class UserActiveDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This extends the support-library DialogFragment, unlike UpgradeDialog and RoomFragment,
        // so it must be shown with a support FragmentManager. Cancel has no listener and only
        // closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage(R.string.user_notactive_toast)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getActivity(), UserActiveCodeSetActivity.class));
                    }
                })
                .create();
    }
}
