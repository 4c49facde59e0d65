/*
 * Finds, connects to and reads Bluetooth LE measuring devices through the fastble BleManager, and
 * reports each distance as an EventBus event. Scans keep only devices whose advertised name
 * matches a TYPE_ filter; with autoConnect on, a device whose address is in the saved list
 * (persisted through PreferenceStore) is connected during the scan or when the 2 s timer runs
 * searchDevice. On connect, discoverServices binds notify and write characteristics by the type's
 * UUIDs, notifications go to a per-type parser, and onDistance formats the value and posts it on
 * the main thread. All these paths share currentDevice, deviceType, scannedDevices and the two
 * characteristics, and closeGatt, which runs at the start of every scan, clears them. Callers use
 * getInstance, then init, then onResume.
 */
package com.teltedor.measure.ble;

import android.annotation.TargetApi;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.service.user.UserManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BleController implements EventBus.EventListener {

    private static final String TAG = "BleController";

    /**
     * Preference key for connectedMacList, which holds MAC addresses joined with '+' and is only
     * ever appended to; membership is tested with String.contains.
     */
    private static final String KEY_CONNECTED_LIST = "ble_mac_connected_list";

    private static final String TYPE_WEICHUANG = "weichuang";
    private static final String TYPE_MAICE = "maice";
    private static final String TYPE_TAIRUI = "tairui";
    private static final String TYPE_IFUWO = "ifuwo";
    private static final String TYPE_XINGRUIDA = "xingruida";
    // BT12
    private static final String TYPE_HOLE = "hole";
    private static final String TYPE_MONOLITH = "monolith";
    private static final String TYPE_ANTENNA = "antenna";

    /**
     * Maps each TYPE_ key to a semicolon-separated list of advertised names and is filled by the
     * constructor. matchDeviceType searches the whole list with String.contains, so the separators
     * are never parsed, and a name that is any substring of the list, such as the leading part of
     * one entry, also matches.
     */
    public static final HashMap<String, String> deviceNameFilters = new HashMap<>();

    /**
     * Several constants below share a value (UUID_FFE1, UUID_FFE1_WRITE and UUID_FFE1_HOLE;
     * UUID_FFB2 and UUID_FFB2_ALT; UUID_CBB1 and UUID_CBB1_ALT), so for those types
     * bindCharacteristic assigns one characteristic as both notify and write.
     */
    public static final UUID UUID_FFE1 = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_FFE1_WRITE = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_FFF4 = UUID
            .fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_FFB2 = UUID
            .fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_FFB2_ALT = UUID
            .fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_CBB1 = UUID
            .fromString("0000cbb1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CBB1_ALT = UUID
            .fromString("0000cbb1-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_FFE1_HOLE = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_FFE2 = UUID
            .fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_FFF7 = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_FFF6 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");

    private Application application;
    private BleManager bleManager;
    /**
     * Type key that matchDeviceType gives for currentDevice. discoverServices, parseData and
     * writeMeasureCommand all branch on it, and with null none of them binds, parses or writes.
     */
    private String deviceType;

    /**
     * Saved addresses joined with '+'. They are loaded in init and extended by saveConnected, and
     * the field stays null until one of those sets it.
     */
    private String connectedMacList;
    private String connectedMac;
    /**
     * Set from UserManager.isVipType in onResume. When false, scans never connect on their own and
     * found devices are only posted as event 58.
     */
    private boolean autoConnect;
    private UUID uuidFfb2 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    /**
     * Main-looper handler shared by all instances; the scan timer, reconnect, the repeated writes
     * and the distance posts all run on the UI thread through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null once a characteristic matching the type's notify UUID has been bound. isConnected
     * and the disconnect callback depend on it, and closeGatt clears it.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Recognised devices from the current scan. The set is cleared when a scan starts, by
     * closeGatt, and after an auto-connect pick.
     */
    private HashSet<BleDevice> scannedDevices = new HashSet<>();
    private BleDevice currentDevice;
    /**
     * Master switch set by setScanEnabled; when false, startScan and reconnect return at once.
     */
    private boolean enabled = true;
    private boolean connecting;

    /**
     * Limits the 'nothing found' event 57 in onScanFinished to one post, until a connect succeeds
     * or setScanEnabled resets the count.
     */
    private int connectRetryCount = 0;
    private int toastCount = 0;
    /**
     * Allows one Bluetooth-enable request per onResume or setScanEnabled call.
     */
    private int enableRequestCount = 0;

    /**
     * Posted 2000 ms after each startScan. If by then nothing is connecting or connected,
     * searchDevice picks a device from the results. Each startScan posts another copy without
     * removing earlier ones.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!connecting && !isConnected()) {
                searchDevice();
            }
        }
    };

    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
            log("start scan...");
            // A new scan forgets the previous type and results, so only devices seen in this scan
            // are offered later.
            deviceType = null;
            scannedDevices.clear();
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            // Only devices whose name resolves to a type are kept; unknown names are ignored.
            String type = matchDeviceType(bleDevice);
            if (type != null) {
                scannedDevices.add(bleDevice);
                // With auto-connect on, a device whose address is in the saved list is connected
                // as soon as it is seen, before the 2 s timer fires; connectDevice sets
                // currentDevice and deviceType again itself.
                if (connectedMacList != null && connectedMacList.contains(bleDevice.getMac())
                        && autoConnect) {
                    deviceType = matchDeviceType(bleDevice);
                    currentDevice = bleDevice;
                    connectDevice(bleDevice);
                }
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> results) {
            // If the scan ended without a live link, scanning restarts quietly without loading
            // event 11. This repeats after every finished scan until a device connects or scanning
            // is disabled.
            if (!bleManager.isConnected(currentDevice)) {
                startScan(false);

                // 没扫描到设备时只通知一次
                if (scannedDevices != null && scannedDevices.size() <= 0
                        && connectRetryCount <= 0) {
                    // connectRetryCount is now 1, so later empty scans stay silent until
                    // onConnectSuccess or setScanEnabled sets it back to 0.
                    connectRetryCount++;
                    EventBus.post(57);
                }
            }
        }
    };

    private BleGattCallback connectCallback = new BleGattCallback() {

        @Override
        public void onStartConnect() {
            log("start connect");
            // scanTimeoutTask reads this flag so that the timer does not start a second connect
            // while this one is in flight.
            connecting = true;
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            log("connect fail");
            // Closes the link, posts events 56 and 14 and queues a fresh scan.
            disconnectAndReset();
            connecting = false;
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            log("connect success");
            // Characteristics are bound before connecting is cleared. discoverServices uses the
            // gatt given here and falls back to the manager's copy when it is null.
            discoverServices(bleDevice, gatt);
            connecting = false;
            connectRetryCount = 0;
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                BluetoothGatt gatt, int status) {

            log("device disconnected");
            // A reset and rescan happen only when the link had reached the bound-notify stage; a
            // drop before binding is left alone.
            if (currentDevice != null && notifyCharacteristic != null) {
                disconnectAndReset();
            }

        }
    };

    private BleWriteCallback writeCallback = new BleWriteCallback() {

        @Override
        @TargetApi(18)
        public void onWriteSuccess(int current, int total, byte[] data) {
            if (data != null) {
                HexUtil.formatHexString(data);
                log("write success");
            }
        }

        @Override
        public void onWriteFailure(BleException exception) {
            log("write failure , exception is " + exception.toString());
            // A failed write resets and rescans only when a device is fully bound with both
            // characteristics.
            if (currentDevice != null && notifyCharacteristic != null
                    && writeCharacteristic != null) {
                disconnectAndReset();
            }

        }
    };

    private static BleController instance;

    /**
     * Fills the static name filters that matchDeviceType reads, and keeps the application for
     * BleManager.init and hasLocationPermission.
     */
    private BleController(Application application) {
        deviceNameFilters.put(TYPE_IFUWO, "bde spp dev" + ";" + "Myhome3D");
        deviceNameFilters.put(TYPE_TAIRUI, "[Dobiy]" + ";" + "Hid Remote");
        deviceNameFilters.put(TYPE_XINGRUIDA,
                "PD-54" + ";" + "T40+" + ";" + "T60+" + ";" + "MX-50" + ";" + "PD14 MINI+"+ ";"
                        +"T100+"+ ";"+"R40+"+ ";"+"R100C"+ ";" +"Thinrad DistanceMeter"+ ";"+"T40G+"+ ";");
        deviceNameFilters.put(TYPE_WEICHUANG, "JC_Blue2" + ";" + "HC-08");
        deviceNameFilters.put(TYPE_MAICE, "mileseey" + ";"
                + "Mileseey R2B" + ";"
                + "Mileseey T7" + ";"
                + "Laser Meter" + ";"
                + "Laser Distance Meter");
        deviceNameFilters.put(TYPE_HOLE, "BT12");
        deviceNameFilters.put(TYPE_MONOLITH, "Monolith-MIT" + ";"
                + "Monolith-UBD" + ";"
                + "Monolith-MTS" + ";"
                + "EG1000" + ";");
        deviceNameFilters.put(TYPE_ANTENNA, "myantennaM1;myantennaP1;myantennaP1s");
        this.application = application;
    }

    /**
     * Lazy singleton. The application passed on the first call is kept, and the argument is
     * ignored on later calls.
     */
    public static BleController getInstance(Application application) {
        if (instance == null) {
            instance = new BleController(application);
        }
        return instance;
    }

    /**
     * Must run after getInstance and before onResume, scans or connects. It sets up bleManager,
     * which most methods dereference, subscribes to events 47 and 55 and loads the saved address
     * list. Options are set on the library singleton before it is initialised.
     */
    public void init() {
        configBle();
        initBle();
        registerEvents();
        connectedMacList = PreferenceStore.getInstance().getString(KEY_CONNECTED_LIST);
    }

    private void registerEvents() {
        EventBus.register(47, this);
        EventBus.register(55, this);
    }

    private void initBle() {
        bleManager = BleManager.getInstance();
        bleManager.init(application);
    }

    private void configBle() {
        // Library logging is off; a connect attempt times out after 3000 ms and each GATT
        // operation after 3000 ms.
        BleManager.getInstance().enableLog(false)
                .setConnectOverTime(3000L)
                .setOperateTimeout(3000);
    }

    /**
     * Resets the enable-request limit so each resume may ask once more, and reads the auto-connect
     * flag before the check can start a scan.
     */
    public void onResume(Context context) {
        enableRequestCount = 0;

        autoConnect = new UserManager(context).isVipType();
        checkBluetoothEnabled(context);
    }

    /**
     * Does nothing while connected. With BLE support and the adapter on, it starts a scan with
     * loading event 11. With the adapter off, it opens the system enable dialog at most once per
     * reset of enableRequestCount. Without BLE support, it shows a toast.
     */
    public void checkBluetoothEnabled(Context context) {
        if (isConnected()) {
            return;
        }
        if (bleManager.isSupportBle()) {
            if (bleManager.isBlueEnable()) {
                startScan(true);
            } else if (enableRequestCount == 0) {
                enableRequestCount++;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(enableBtIntent);
            }
        } else {
            if (toastCount > 1) { // 弹过两次，就不再弹了
                return;
            }
            toastCount++;
            Toast.makeText(context, "当前手机暂不支持蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEvent(int event, EventBus.Event data) {
        switch (event) {
            case 47:
                startScan(true);
                break;
        }
    }

    /**
     * Every scan begins with closeGatt, so calling this drops the current link and its bound
     * characteristics. An ongoing scan is cancelled first so that the library starts a fresh one.
     */
    private void startScan(boolean showLoading) {
        if (!enabled) {
            return;
        }

        if (showLoading) {
            EventBus.post(11);
        }

        closeGatt();

        BleScanState state = bleManager.getScanSate();
        if (state != null && state == BleScanState.STATE_SCANNING) {
            bleManager.cancelScan();
        }

        bleManager.scan(scanCallback);

        mainHandler.postDelayed(scanTimeoutTask, 2000);
    }

    private void connect(String address) {
        if (address != null) {
            bleManager.connect(address, connectCallback);
        }
    }

    /**
     * Fallback chain run by scanTimeoutTask: scanned devices come first, then a bonded device
     * whose address is in the saved list, and otherwise a quiet rescan if the library is not
     * already scanning.
     */
    private void searchDevice() {

        if (scannedDevices.size() > 0) {
            connectScannedDevice();
        } else {
            BluetoothDevice bluetoothDevice = findBondedDevice();
            if (bluetoothDevice != null) {
                // The bonded device is wrapped and treated as if it had been scanned, so
                // connectScannedDevice applies the same auto-connect rules to it.
                BleDevice bleDevice = new BleDevice(bluetoothDevice);
                scannedDevices.add(bleDevice);
                connectScannedDevice();
            } else {
                if (bleManager.getScanSate() != BleScanState.STATE_SCANNING) {
                    reconnect();
                }

            }
        }
    }

    /**
     * Without saved addresses, or with auto-connect off, the whole result set goes out as event
     * 58. Otherwise the first scanned device whose address is saved is connected. HashSet order is
     * unspecified, so with several saved devices in range, which one wins is not fixed. Event 58
     * is also posted when none match.
     */
    private void connectScannedDevice() {
        if (TextUtils.isEmpty(connectedMacList) || !autoConnect) {
            EventBus.post(58,
                    new EventBus.BleDevicesEvent(scannedDevices));
            return;
        }

        for (BleDevice bleDevice : scannedDevices) {
            if (connectedMacList.contains(bleDevice.getMac())) {
                deviceType = matchDeviceType(bleDevice);
                currentDevice = bleDevice;
                connectDevice(bleDevice);
                // Cleared after the choice so a later timer run does not reconnect from stale
                // results.
                scannedDevices.clear();
                return;
            }
        }
        EventBus.post(58,
                new EventBus.BleDevicesEvent(scannedDevices));
    }

    /**
     * Returns the first bonded device whose address appears in the saved list. It returns null
     * when there is no adapter or no match, or when the lookup throws; exceptions are printed and
     * swallowed.
     */
    private BluetoothDevice findBondedDevice() {
        try {
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            if (bta != null) {
                Set<BluetoothDevice> set = bta
                        .getBondedDevices();
                for (BluetoothDevice bd : set) {
                    String macAddress = bd.getAddress();
                    if (connectedMacList != null && connectedMacList.contains(macAddress)) {
                        return bd;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a TYPE_ key, or null for a null device, a null or blank name, or a name found in no
     * list. The trimmed name is searched for inside each filter string in a fixed order:
     * TYPE_IFUWO, TYPE_HOLE, TYPE_XINGRUIDA, TYPE_WEICHUANG, TYPE_MAICE, TYPE_TAIRUI,
     * TYPE_MONOLITH, TYPE_ANTENNA. A name contained in two lists therefore takes the earlier type.
     */
    private String matchDeviceType(BleDevice device) {
        if (device == null) {
            return null;
        }

        String name = device.getName();
        if (name == null) {
            return null;
        }

        name = name.trim();
        if (name.isEmpty()) {
            return null;
        }
        Logger.e(TAG, "onScanning ---" + device.toString());
        if (deviceNameFilters.get(TYPE_IFUWO).contains(name)) {
            return TYPE_IFUWO;
        }
        if (deviceNameFilters.get(TYPE_HOLE).contains(name)) {
            return TYPE_HOLE;
        }
        if (deviceNameFilters.get(TYPE_XINGRUIDA).contains(name)) {
            return TYPE_XINGRUIDA;
        }
        if (deviceNameFilters.get(TYPE_WEICHUANG).contains(name)) {
            return TYPE_WEICHUANG;
        }
        if (deviceNameFilters.get(TYPE_MAICE).contains(name)) {
            return TYPE_MAICE;
        }
        if (deviceNameFilters.get(TYPE_TAIRUI).contains(name)) {
            return TYPE_TAIRUI;
        }
        if (deviceNameFilters.get(TYPE_MONOLITH).contains(name)) {
            return TYPE_MONOLITH;
        }
        if (deviceNameFilters.get(TYPE_ANTENNA).contains(name)) {
            return TYPE_ANTENNA;
        }

        return null;
    }

    /**
     * Appends the address plus '+' to the in-memory list and stores the whole string. There is no
     * duplicate check, so each bind of the same device appends it again; lookups use contains, so
     * the repeats do not change matching.
     */
    public void saveConnected(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }

        String mac = bleDevice.getMac();
        if (mac == null) {
            return;
        }
        if (connectedMacList == null) {
            connectedMacList = "";
        }
        connectedMacList += mac + "+";
        PreferenceStore.getInstance().edit().putString(KEY_CONNECTED_LIST, connectedMacList).apply();
    }

    /**
     * 连接特定设备
     */
    public void connectDevice(BleDevice bleDevice) {
        // Records the device and its type before connecting, so both are known while the connect
        // is pending; results arrive in connectCallback.
        if (bleDevice == null) {
            return;
        }
        currentDevice = bleDevice;
        deviceType = matchDeviceType(bleDevice);
        bleManager.connect(bleDevice, connectCallback);
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Called from onConnectSuccess. Walks every characteristic of every service and offers each
     * one to bindCharacteristic with the type's notify and write UUIDs; for each role the last
     * matching characteristic wins. If the service list exists but nothing matched the notify
     * UUID, event 57 is posted; a null or unknown type binds nothing and so also ends in event 57.
     */
    @TargetApi(18)
    protected void discoverServices(BleDevice bleDevice, BluetoothGatt gatt) {
        if (bleDevice == null) {
            return;
        }

        currentDevice = bleDevice;
        deviceType = matchDeviceType(currentDevice);
        if (gatt == null) {
            gatt = bleManager.getBluetoothGatt(bleDevice);
        }

        List<BluetoothGattService> serviceList = gatt.getServices();
        if (serviceList != null) {
            for (BluetoothGattService service : serviceList) {
                List<BluetoothGattCharacteristic> characteristicList = service
                        .getCharacteristics();
                if (characteristicList != null) {
                    for (BluetoothGattCharacteristic characteristic : characteristicList) {
                        if (TYPE_HOLE.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_FFE1_HOLE,
                                    UUID_FFE2);
                        } else if (TYPE_XINGRUIDA.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_CBB1, UUID_CBB1_ALT);
                        } else if (TYPE_TAIRUI.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_FFE1,
                                    UUID_FFE1_WRITE);
                            if (notifyCharacteristic == null) {//未找到 FFE1 时改用 FFF4
                                bindCharacteristic(bleDevice, characteristic, UUID_FFF4, UUID_FFF4);
                            }
                        } else if (TYPE_IFUWO.equals(deviceType)) {
                            // TYPE_IFUWO binds no write characteristic, in line with
                            // writeMeasureCommand having no command for it; its values arrive by
                            // notification only.
                            bindCharacteristic(bleDevice, characteristic, uuidFfb2, null);
                        } else if (TYPE_MAICE.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_FFB2,
                                    UUID_FFB2_ALT);
                        } else if (TYPE_WEICHUANG.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_FFE1,
                                    UUID_FFE1_WRITE);
                        } else if (TYPE_MONOLITH.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_FFF1, null);
                        } else if (TYPE_ANTENNA.equals(deviceType)) {
                            bindCharacteristic(bleDevice, characteristic, UUID_FFF7, UUID_FFF6);
                        }
                    }
                }
            }

            if (notifyCharacteristic == null) {
                EventBus.post(57);
            }
        }
    }

    /**
     * Compares UUIDs as strings. When notifyUuid and writeUuid are equal, one characteristic fills
     * both roles. A notify match subscribes, saves currentDevice's address, stops scanning and
     * records connectedMac, so currentDevice must already be set, as discoverServices does before
     * calling.
     */
    @TargetApi(18)
    protected void bindCharacteristic(BleDevice bleDevice,
            BluetoothGattCharacteristic characteristic,
            UUID notifyUuid, UUID writeUuid) {
        if (notifyUuid != null && notifyUuid.toString()
                .equals(characteristic.getUuid().toString())) {
            notifyCharacteristic = characteristic;
            enableNotify(bleDevice, characteristic);
            saveConnected(currentDevice);

            bleManager.cancelScan();
            connectedMac = currentDevice.getMac();
        }
        if (writeUuid != null && writeUuid.toString()
                .equals(characteristic.getUuid().toString())) {
            writeCharacteristic = characteristic;
        }
    }

    /**
     * Subscribes through the library using the characteristic's own service UUID. Success posts
     * event 15, failure queues a rescan through reconnect, and every notification payload goes to
     * parseData.
     */
    @TargetApi(18)
    private void enableNotify(BleDevice bleDevice,
            BluetoothGattCharacteristic characteristic) {
        bleManager.notify(bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        log("notify success");
                        EventBus.post(15);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        log("notify failure");
                        reconnect();
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        log("onCharacteristicChanged");
                        parseData(data);
                    }
                });
    }

    /**
     * Routes a payload to the parser for deviceType; each parser catches its own exceptions. For
     * TYPE_TAIRUI the hex-framed form is tried first, and plain text only when that returns false.
     */
    private void parseData(byte[] value) {

        if (TYPE_HOLE.equals(deviceType)) {
            // 800081/800781 + 整数部分 + 2e + 小数部分 + 校验码

            parseHole(value);
        } else if (TYPE_XINGRUIDA.equals(deviceType)) {
            parseXingruida(value);
        } else if (TYPE_TAIRUI.equals(deviceType)) {
            if (!parseTairui(value)) {
                parseTextDistance(value);
            }
        } else if (TYPE_WEICHUANG.equals(deviceType)) {
            parseWeichuang(value);
        } else if (TYPE_IFUWO.equals(deviceType)) {
            parseIfuwo(value);
        } else if (TYPE_MAICE.equals(deviceType)) {
            parseMaice(value);
        } else if (TYPE_MONOLITH.equals(deviceType)) {
            parseMonolith(value);
        } else if (TYPE_ANTENNA.equals(deviceType)) {
            parseAntenna(value);
        }
    }

    /**
     * Hex-encodes the payload. When it starts with either prefix, both prefixes are removed, the
     * last 8 hex digits (4 bytes) are dropped, and the rest is read as a base-16 int scaled by
     * 0.001. Example: a remainder of 000004d2 followed by 8 more digits gives 1234, so 1.234
     * reaches onDistance. A remainder above 7fffffff throws inside Integer.valueOf and is caught.
     */
    private boolean parseAntenna(byte[] value) {
        if (value == null) {
            return false;
        }

        try {
            String antenna = HexUtil.formatHexString(value, false);

            String startPreA = "0209a50159";
            String startPreB = "0209c60159";

            if (antenna.startsWith(startPreA) || antenna.startsWith(startPreB)) {

                antenna = antenna.replace(startPreA, "");
                antenna = antenna.replace(startPreB, "");

                String dataHex = antenna.substring(0, antenna.length() - 8);
                int retVal = Integer.valueOf(dataHex, 16);
                if (retVal < 0) {
                    return false;
                }

                onDistance(((float) retVal) * 0.001f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts a hex string with the fixed start and end markers, strips them, and keeps the second
     * hex digit of every byte. Example: a remainder of 31323334 gives "1234", which is divided by
     * 1000 to 1.234. An empty or odd-length remainder, or a value not above 0, returns false.
     */
    private boolean parseMonolith(byte[] value) {

        if (value == null) {
            return false;
        }

        try {
            String antenna = HexUtil.formatHexString(value, false);

            String startPre = "4c20";
            String endPre = "206d6d0d0a";

            if (antenna.startsWith(startPre) && antenna.endsWith(endPre)) {

                antenna = antenna.replace(startPre, "");
                antenna = antenna.replace(endPre, "");

                char[] valueChars = antenna.toCharArray();
                if (valueChars.length <= 0 || valueChars.length % 2 != 0) {
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < valueChars.length; i += 2) {
                    sb.append(valueChars[i + 1]);
                }
                float retVal = Float.valueOf(sb.toString());

                if (retVal > 0) {
                    onDistance(retVal / 1000);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same scheme as parseMonolith, with three accepted prefixes and one suffix; the
     * digits are divided by 1000. A false result makes parseData try parseTextDistance instead.
     */
    private boolean parseTairui(byte[] value) {

        if (value == null) {
            return false;
        }

        try {
            String distance = HexUtil.formatHexString(value, false);
            String startPreA = "3c67333067";
            String startPreB = "3c67343067";
            String startPreC = "3c67353067";

            if ((distance.startsWith(startPreA) || distance.startsWith(startPreB) || distance
                    .startsWith(startPreC)) && distance.endsWith("3e0a")) {
                distance = distance.replace(startPreA, "");
                distance = distance.replace(startPreB, "");
                distance = distance.replace(startPreC, "");
                distance = distance.replace("3e0a", "");

                char[] valueChars = distance.toCharArray();
                if (valueChars.length <= 0 || valueChars.length % 2 != 0) {
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < valueChars.length; i += 2) {
                    sb.append(valueChars[i + 1]);
                }
                float retVal = Float.valueOf(sb.toString());

                if (retVal > 0) {
                    onDistance(retVal / 1000);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After the prefix is removed, every 2e byte becomes '.', the last 4 hex digits are dropped,
     * and each half around the dot keeps the second digit of each byte. Example: 3132 2e 3435 plus
     * 4 digits becomes "3132.3435", then "12.45". Unlike the other hex parsers, the value reaches
     * onDistance undivided. A payload without 2e makes datas[1] throw, which is caught.
     */
    private boolean parseHole(byte[] value) {
        if (value == null) {
            return false;
        }

        try {
            String distance = HexUtil.formatHexString(value, false);
            String startPreA = "800081";
            String startPreB = "800781";

            if (distance.startsWith(startPreA) || distance
                    .startsWith(startPreB)) {
                distance = distance.replace(startPreA, "");
                distance = distance.replace(startPreB, "");

                distance = distance.replace(
                        "2e", ".");

                String dataHex = distance.substring(0, distance.length() - 4);
                String[] datas = dataHex.split("\\.");

                StringBuilder sbData = new StringBuilder();
                int start;
                start = 0;
                for (int i = start; i < datas[0].length(); i += 2) {
                    sbData.append(datas[0].charAt(i + 1));
                }
                sbData.append(".");
                start = 0;
                for (int i = start; i < datas[1].length(); i += 2) {
                    sbData.append(datas[1].charAt(i + 1));
                }

                float retVal = Float.valueOf(sbData.toString());
                if (retVal > 0) {
                    onDistance(retVal);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads UTF-8 text that needs 'g' at index 4 and a '>' after index 0, and parses index 5 up to
     * two characters before the last '>'. Example: "abcdg1.234XY>" gives "1.234", passed on
     * unscaled. Text shorter than five characters throws in charAt and is caught.
     */
    private boolean parseTextDistance(byte[] value) {
        try {
            if (value == null) {
                return false;
            }
            String retVal = new String(value, "utf-8");
            char pre1 = retVal.charAt(4);
            int post = retVal.lastIndexOf(">");

            if (pre1 == 'g' && post > 0) {
                retVal = retVal.substring(5, retVal.lastIndexOf(">") - 2);
                float distance = Float.valueOf(retVal);
                if (distance > 0) {
                    onDistance(distance);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hex-encodes the payload, skips the first 12 digits (6 bytes), drops the last 2 and parses
     * the middle in base 10. Example: a middle of 001234 gives 1234, then 1.234. Any a-f digit in
     * that slice throws and is caught.
     */
    private boolean parseWeichuang(byte[] value) {
        try {
            String disString = HexUtil.formatHexString(value, false);
            int distance = Integer
                    .valueOf(disString.substring(12, disString.length() - 2));
            if (distance > 0) {
                onDistance((float) distance / 1000);
                return true;
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        return false;
    }

    /**
     * Reads the payload as UTF-8 text, removes every 'D' and 'm' and parses the rest as a double.
     * Example: "D1.234m" gives 1.234, passed on unscaled. Negative values return false, and text
     * that is not a number throws and is caught.
     */
    private boolean parseXingruida(byte[] value) {
        try {
            String retVal = HexUtil.formatHexString(value);
            retVal = new String(value, "utf-8");
            retVal = retVal.replace("D", "");
            retVal = retVal.replace("m", "");

            double distance = Double.valueOf(retVal);
            if (distance < 0) {
                return false;
            }
            onDistance(distance);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the UTF-8 text up to the first 'm'; for example, "1.234m" gives 1.234. A missing 'm',
     * or one at index 0, leaves the payload ignored.
     */
    private boolean parseMaice(byte[] value) {
        try {
            String retVal = new String(value, "utf-8");
            int pos = retVal.indexOf("m");
            if (pos > 0) {
                double distance = Double.valueOf(
                        retVal.substring(0, pos));
                if (distance < 0) {
                    return false;
                }
                onDistance(distance);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads bytes 3 to 6 as a big-endian 32-bit int scaled by 0.0001; bytes 00 00 30 39 give 12345
     * and so 1.2345. A set top bit in byte 3 makes the int negative and the value is dropped.
     * Payloads shorter than 7 bytes throw and are caught.
     */
    private boolean parseIfuwo(byte[] value) {
        try {
            int byte0 = value[3] & 0xff;
            int byte1 = value[4] & 0xff;
            int byte2 = value[5] & 0xff;
            int byte3 = value[6] & 0xff;
            double distance = 0.0001 * (byte3 | (byte2 << 8) | (byte1 << 16) | (byte0 << 24));
            if (distance < 0) {
                return false;
            }
            onDistance(distance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops values at or below 0.002. It rounds to three decimals with US symbols so that '.' is
     * always the separator, multiplies by 1000 and posts the float's text as event 17 on the main
     * thread. Example: 1.23456 formats as "1.235", becomes 1235.0 and is posted as "1235.0".
     */
    public void onDistance(final double distance) {
        if (distance <= 0.002) {
            return;
        }

        DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
        float mmValue = Float.valueOf(
                df.format(distance)) * 1000;

        final String text = String.valueOf(mmValue);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.StringData data = new EventBus.StringData();
                data.value = text;
                EventBus.post(17, data);
            }
        });

    }

    /**
     * Requires a current device, a bound write characteristic and a live link, and otherwise does
     * nothing. The hex command is chosen by deviceType; TYPE_IFUWO has none, so nothing is sent
     * for it. For TYPE_WEICHUANG and TYPE_TAIRUI the same command is written a second time 1200 ms
     * later on the main thread.
     */
    @TargetApi(18)
    public void writeMeasureCommand() {
        if (currentDevice != null && writeCharacteristic != null && bleManager
                .isConnected(currentDevice)) {

            String command = null;
            if (TYPE_HOLE.equals(deviceType)) {
                command = "8007020000000077";
            } else if (TYPE_TAIRUI.equals(deviceType)) {
                command = "3C7341673E";
            } else if (TYPE_XINGRUIDA.equals(deviceType)) {
                command = "6b88";
            } else if (TYPE_MAICE.equals(deviceType)) {
                command = "6474";
            } else if (TYPE_WEICHUANG.equals(deviceType)) {
                command = "AA4601CA0001000113";
            } else if (TYPE_MONOLITH.equals(deviceType)) {
                command = "4356";
            } else if (TYPE_ANTENNA.equals(deviceType)) {
                command = "0202c60103c4";
            }

            if (command != null) {
                bleManager.write(
                        currentDevice,
                        writeCharacteristic.getService().getUuid().toString(),
                        writeCharacteristic.getUuid().toString()
                        , HexUtil.hexStringToBytes(command), writeCallback);
            }

            if (TYPE_WEICHUANG.equals(deviceType) || TYPE_TAIRUI.equals(deviceType)) {
                final String pendingCommand = command;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By then closeGatt may have cleared writeCharacteristic; the resulting
                        // exception is swallowed, so the delayed write then just does nothing.
                        try {
                            bleManager.write(
                                    currentDevice,
                                    writeCharacteristic.getService().getUuid().toString(),
                                    writeCharacteristic.getUuid().toString(),
                                    HexUtil.hexStringToBytes(pendingCommand), writeCallback);
                        } catch (Exception e) {

                        }
                    }
                }, 1200);
            }
        }
    }

    /**
     * True only when a notify characteristic is bound and the library still reports the link; a
     * connected device with no matched characteristic counts as not connected.
     */
    public boolean isConnected() {
        return notifyCharacteristic != null && bleManager.isConnected(currentDevice);
    }

    /**
     * Checks bound state only, not whether the link is still up. TYPE_IFUWO never gets a write
     * characteristic, so it never reports ready.
     */
    public boolean isReady() {
        return currentDevice != null
                && notifyCharacteristic != null && writeCharacteristic != null;
    }

    /**
     * Posted rather than run inline, so it executes on the main thread after the current callback
     * returns.
     */
    public void reconnect() {
        if (!enabled) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                closeGatt();
                startScan(false);
            }
        });
    }

    /**
     * Clears local state first, posts events 56 and 14, queues the rescan, then disconnects every
     * device and destroys the library state. Because the rescan is posted to mainHandler, it runs
     * after this method, and so after destroy. Errors from the library teardown are swallowed.
     */
    @TargetApi(18)
    private void disconnectAndReset() {
        closeGatt();
        EventBus.post(56);
        EventBus.post(14);

        reconnect();
        connecting = false;

        try {
            bleManager.disconnectAllDevice();
            bleManager.destroy();
        } catch (Exception e) {

        }
    }

    /**
     * Disconnects and closes the GATT of currentDevice if the library has one, ignoring errors. It
     * then clears the device, the scan results and both characteristics in every case, so
     * isConnected and isReady become false.
     */
    @TargetApi(18)
    private void closeGatt() {
        try {
            if (currentDevice != null) {
                BluetoothGatt gatt = bleManager
                        .getBluetoothGatt(currentDevice);
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }
            }
        } catch (Exception e) {

        }

        currentDevice = null;
        scannedDevices.clear();
        notifyCharacteristic = null;
        writeCharacteristic = null;
    }

    /**
     * Also resets both counters, so the next empty scan posts event 57 again and the next check
     * may ask to enable Bluetooth again.
     */
    public void setScanEnabled(boolean enabled) {
        this.enabled = enabled;
        connectRetryCount = 0;
        enableRequestCount = 0;
    }

    /**
     * Delegates to IdGenerator.isGpsEnabled with the stored application.
     */
    public boolean hasLocationPermission() {
        return IdGenerator.isGpsEnabled(application);
    }

    /**
     * Null when no device is current, which includes any time after closeGatt.
     */
    public String getDeviceName() {
        if (currentDevice != null) {
            return currentDevice.getName();
        }
        return null;
    }

    private void log(String text) {
        // 日志输出已关闭
    }
}
