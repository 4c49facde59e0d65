/*
 * Drives the Bluetooth screen end to end under Robolectric. A scan result posted on the event bus
 * fills the device list, and a tap on the first entry starts a connect through BleController. A
 * distance reading then reaches the screen by way of the main looper. Finally, letting time pass
 * with no device answering ends the connect.
 */
package com.teltedor.measure.view.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.teltedor.measure.R;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.util.EventBus;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    @Test
    public void aFoundRangefinderIsListedATapConnectsItAndItsReadingShows() {
        BluetoothActivity screen = Robolectric.setupActivity(BluetoothActivity.class);
        // The controller the test drives and checks. Its connecting flag and onDistance are
        // expected to show on this screen.
        BleController controller = BleController.getInstance(screen.getApplication());
        TextView state = screen.findViewById(R.id.tv_state);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Mileseey R2B");
        HashSet<BleDevice> found = new HashSet<>();
        found.add(new BleDevice(device));
        // The set, wrapped in a devices event, is posted with code 58. The list entry that follows
        // is the device name, a newline, then its address.
        EventBus.post(58, new EventBus.BleDevicesEvent(found));

        ListView list = screen.findViewById(R.id.lv_devices);
        assertEquals("Mileseey R2B\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("正在连接 Mileseey R2B", state.getText().toString());
        assertTrue(controller.isConnecting());

        // The reading is in metres: 2.345 × 1000 gives the 2345.0mm shown. The idle runs the
        // update posted to the main thread before the label is read.
        controller.onDistance(2.345);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2345.0mm", ((TextView) screen.findViewById(R.id.tv_distance)).getText().toString());

        // no device answers here: the connect times out and the screen shows the link is down
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertFalse(controller.isConnecting());
        assertEquals("未连接", state.getText().toString());
    }
}
