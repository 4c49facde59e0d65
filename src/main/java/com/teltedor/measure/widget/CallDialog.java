/*
 * Reads a phone number from the fragment arguments in onCreate, shows it as the dialog message
 * and, on 呼叫, opens the system dialer with it through ACTION_DIAL.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * 拨打客服电话: shows the number from the "phoneNumber" argument and opens the dialer with it.
 */
public class CallDialog extends DialogFragment {

    private String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, or without that key, phoneNumber stays null and the message is
            // shown empty.
            phoneNumber = args.getString("phoneNumber");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("拨打客服电话")
                .setMessage(phoneNumber == null ? "" : phoneNumber)
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null or empty number does nothing, but the button still closes the
                        // dialog. ACTION_DIAL only fills in the number; the user places the call.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                            // NEW_TASK lets the dialer start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
        return builder.create();
    }
}
