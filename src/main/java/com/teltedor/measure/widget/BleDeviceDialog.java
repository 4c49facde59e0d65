/*
 * Shows the devices from a BLE scan and connects the tapped one. newInstance and updateDevices
 * fill the devices list, names turns it into the rows the adapter shows, and a tap passes
 * devices.get(which) to BleController.connectDevice. Both lists share one order, so row i is
 * device i. A dismissal for any reason is passed on to the optional listener.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.clj.fastble.data.BleDevice;
import com.teltedor.measure.ble.BleController;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选择测距仪: lists the devices a scan found; a tap connects the chosen one through BleController.
 */
public class BleDeviceDialog extends DialogFragment {

    public interface BleDeviceDialogListener {
        void onDismiss();
    }

    /**
     * Copied from a HashSet, so the order is whatever order the set iterates in, and it may change
     * between scans.
     */
    private final ArrayList<BleDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BleDeviceDialogListener listener;

    public static BleDeviceDialog newInstance(HashSet<BleDevice> devices) {
        BleDeviceDialog dialog = new BleDeviceDialog();
        dialog.devices.addAll(devices);
        return dialog;
    }

    public void setListener(BleDeviceDialogListener listener) {
        this.listener = listener;
    }

    /**
     * False before the dialog is created and after it has closed.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /** Replaces the list with the latest scan result. */
    public void updateDevices(HashSet<BleDevice> found) {
        devices.clear();
        devices.addAll(found);
        // adapter is null until onCreateDialog runs; updates before that only change devices, and
        // onCreateDialog builds its rows from them.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(names());
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (BleDevice device : devices) {
            // Each row has two lines, the name and then the MAC address; a device without a name
            // shows "null" on the first line.
            names.add(device.getName() + "\n" + device.getMac());
        }
        return names;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names());
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择要连接的设备")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BleController.getInstance(getActivity().getApplication())
                                .connectDevice(devices.get(which));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
