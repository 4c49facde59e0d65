/*
 * Screen for linking a Bluetooth rangefinder. onCreate builds the device list, turns on scanning
 * in the shared BleController and subscribes to every id in EVENTS. onResume asks for the BLE
 * permission, and connectBle starts the controller only while no device is linked. Controller
 * events then rewrite the state line, the device list and the distance, and onDestroy removes the
 * same subscriptions.
 */
package com.teltedor.measure.view.bluetooth;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.util.EventBus;

import java.util.ArrayList;

/**
 * 蓝牙测距仪: scans through BleController, lists the rangefinders found (event 58), connects the
 * tapped one, and shows the link state (11 searching, 57 none found, 15 connected, 14
 * disconnected) and the last reading (17, in millimetres).
 */
public class BluetoothActivity extends BaseActivity implements View.OnClickListener, EventBus.EventListener {

    /**
     * One array drives both register and unregister, so the two sets always match.
     */
    private static final int[] EVENTS = {11, 14, 15, 17, 57, 58};

    private BleController bleController;
    private TextView stateView;
    private TextView distanceView;
    /**
     * devices and the adapter's labels are filled in the same order and cleared together, so a
     * list position also indexes devices.
     */
    private final ArrayList<BleDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        setStatusBarColor(Color.parseColor("#40000000"));
        ((TextView) findViewById(R.id.tv_title)).setText("蓝牙测距仪");
        findViewById(R.id.iv_back).setOnClickListener(this);
        stateView = (TextView) findViewById(R.id.tv_state);
        distanceView = (TextView) findViewById(R.id.tv_distance);

        ListView listView = (ListView) findViewById(R.id.lv_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid here because devices and the adapter rows line up one to
                // one.
                BleDevice device = devices.get(position);
                stateView.setText("正在连接 " + device.getName());
                bleController.connectDevice(device);
            }
        });

        // Subscriptions start only after every view is found, so onEvent never touches a null
        // view.
        bleController = BleController.getInstance(getApplication());
        bleController.setScanEnabled(true);
        for (int event : EVENTS) {
            EventBus.register(event, this);
        }
        // The first state comes from the controller itself, so a device linked earlier shows as
        // connected at once.
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestBlePermission();
    }

    @Override
    protected boolean needsRuntimePermission() {
        // Runtime permissions exist from API 23.
        return Build.VERSION.SDK_INT >= 23;
    }

    @Override
    protected void connectBle() {
        // An existing link is left alone rather than restarted on every resume.
        if (!bleController.isConnected()) {
            bleController.onResume(this);
        }
    }

    private void showState() {
        if (bleController.isConnected()) {
            stateView.setText("已连接 " + bleController.getDeviceName());
        } else {
            stateView.setText("未连接");
        }
    }

    @Override
    public void onEvent(int event, EventBus.Event data) {
        switch (event) {
            case 11:
                stateView.setText("正在搜索设备...");
                break;
            case 57:
                stateView.setText("未发现设备，请打开测距仪的蓝牙");
                break;
            case 58:
                devices.clear();
                adapter.clear();
                // Null data leaves both lists empty, and the state line then reports that no
                // device was found.
                if (data != null) {
                    for (BleDevice device : ((EventBus.BleDevicesEvent) data).devices) {
                        devices.add(device);
                        adapter.add(device.getName() + "\n" + device.getMac());
                    }
                }
                adapter.notifyDataSetChanged();
                stateView.setText(devices.isEmpty() ? "未发现设备，请打开测距仪的蓝牙" : "请选择要连接的设备");
                break;
            case 14:
            case 15:
                showState();
                break;
            case 17:
                // Event 17 must carry StringData. Its value is shown with a unit suffix, so "1523"
                // becomes "1523mm".
                distanceView.setText(((EventBus.StringData) data).value + "mm");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops events from reaching views that are being
        // torn down.
        for (int event : EVENTS) {
            EventBus.unregister(event, this);
        }
        super.onDestroy();
    }
}
