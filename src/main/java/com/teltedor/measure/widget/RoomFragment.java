/*
 * Shows a titled list dialog of room names read from AppConfig.ROOM_NAMES, with a cancel button.
 * Tapping a name reports it through the listener. Every dismissal, whether after a pick or a
 * cancel, then calls onDismissed.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltedor.measure.config.AppConfig;

import java.util.ArrayList;

/**
 * 房间功能选择: lists the room names of AppConfig.ROOM_NAMES (keys "0", "1", … in order) and
 * reports the picked one.
 */
public class RoomFragment extends DialogFragment {

    public interface RoomListener {
        void onRoomSelected(String name);

        void onDismissed();
    }

    /**
     * The listener is held only in this instance and not in the arguments, so a fragment recreated
     * by the system has none until it is set again.
     */
    private RoomListener listener;

    public void setRoomListener(RoomListener listener) {
        this.listener = listener;
    }

    private static String[] roomNames() {
        ArrayList<String> names = new ArrayList<>();
        // Lookup stops at the first missing key. Keys "0", "1" and "3" yield only two names, and a
        // map with no "0" gives an empty list.
        for (int i = 0; AppConfig.ROOM_NAMES.containsKey(String.valueOf(i)); i++) {
            names.add(AppConfig.ROOM_NAMES.get(String.valueOf(i)));
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array is final so the click callback can map the tapped index back to its name.
        final String[] names = roomNames();
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择房间")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRoomSelected(names[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
