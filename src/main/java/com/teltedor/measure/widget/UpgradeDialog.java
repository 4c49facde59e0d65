/*
 * Builds a version prompt whose url, notes, version and update flag travel in the fragment
 * arguments, so they survive recreation. The listener and activity are plain fields and do not.
 * onCreateDialog reads the arguments, makes the dialog non-cancelable when the flag is 1, and
 * wires the two buttons to onUpdate and onCancel.
 */
package com.teltedor.measure.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Offers a new app version with its notes. A forced update (if_update 1) cannot be dismissed
 * by tapping outside; the listener decides what a cancel means.
 */
public class UpgradeDialog extends DialogFragment {
    private UpgradeListener upgradeListener;
    private Activity activity;

    public interface UpgradeListener {
        void onUpdate();

        void onCancel();
    }

    public static UpgradeDialog newInstance(String url, String instruction, String version, int ifUpdate) {
        UpgradeDialog dialog = new UpgradeDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("instruction", instruction);
        args.putString("version", version);
        args.putInt("if_update", ifUpdate);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This is optional: when it is null, the dialog is built with getActivity().
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Only the value 1 forces the update. 0 or any other number gives the optional dialog with
        // the later button.
        boolean forced = args.getInt("if_update") == 1;
        // setCancelable(false) also ignores the back key. The forced dialog still closes through
        // either button, which leaves the next step to onUpdate or onCancel.
        setCancelable(!forced);
        return new AlertDialog.Builder(activity != null ? activity : getActivity())
                .setTitle("发现新版本 " + args.getString("version"))
                .setMessage(args.getString("instruction"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (upgradeListener != null) {
                            upgradeListener.onUpdate();
                        }
                    }
                })
                .setNegativeButton(forced ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (upgradeListener != null) {
                            upgradeListener.onCancel();
                        }
                    }
                })
                .create();
    }
}
