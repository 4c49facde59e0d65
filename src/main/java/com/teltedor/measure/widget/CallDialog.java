package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 拨打客服电话：显示参数 "phoneNumber" 的号码，点"呼叫"打开拨号盘
 */
public class CallDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String phoneNumber = getArguments() == null ? "" : getArguments().getString("phoneNumber", "");
        return new AlertDialog.Builder(getActivity())
                .setTitle("联系客服")
                .setMessage(phoneNumber)
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                    }
                })
                .create();
    }
}
