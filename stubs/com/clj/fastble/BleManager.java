// Stand-in for FastBle's com.clj.fastble.BleManager (library not on Maven Central). No Bluetooth LE
// device can be reached here: a scan runs for SCAN_TIME_MS and finds nothing, a connect attempt
// gives up after the connect timeout, and notify/write fail because nothing is connected.
// Callbacks arrive on the main looper, as the library's do.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;

public class BleManager {
    static final long SCAN_TIME_MS = 10000;
    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private boolean log = true;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private Runnable scanEnd;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** Time allowed for a notify or write; none runs here, as nothing gets connected. */
    public BleManager setOperateTimeout(int time) {
        operateTimeout = time;
        return this;
    }

    public boolean isSupportBle() {
        return context != null && BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(final BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING || !isBlueEnable()) {
            log("scan not started");
            callback.onScanStarted(false);
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        scanEnd = new Runnable() {
            @Override
            public void run() {
                scanState = BleScanState.STATE_IDLE;
                scanEnd = null;
                callback.onScanFinished(new ArrayList<BleDevice>());
            }
        };
        handler.postDelayed(scanEnd, SCAN_TIME_MS);
    }

    public void cancelScan() {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
            scanEnd = null;
        }
        scanState = BleScanState.STATE_IDLE;
    }

    public void connect(String mac, BleGattCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        connect(new BleDevice(adapter != null ? adapter.getRemoteDevice(mac) : null), callback);
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        callback.onStartConnect();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onConnectFail(device, new BleException("connect timeout: no device reachable"));
            }
        }, connectOverTime);
    }

    public boolean isConnected(BleDevice device) {
        return false;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        return null;
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid,
            final BleNotifyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(new BleException("device not connected"));
            }
        });
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data,
            final BleWriteCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(new BleException("device not connected"));
            }
        });
    }

    /** Nothing is ever connected here, so there is no link to close. */
    public void disconnectAllDevice() {
        log("disconnect all: none connected");
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    private void log(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }
}
