/*
 * Robolectric tests of BleController covering frame parsing for each device family and the
 * scan-timeout notice. Each test resets the singleton by reflection. The private deviceType field
 * and parseData method are also reached by reflection. Results are read from a listener on the
 * static EventBus, after idling the main looper. Code 17 carries a reading as a string, and code
 * 57 is the notice checked after a fruitless scan.
 */
package com.teltedor.measure.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.clj.fastble.utils.HexUtil;
import com.teltedor.measure.util.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Records the value for 17 events and the code as a string for any other event, so one list
     * can hold both kinds.
     */
    private final EventBus.EventListener recorder = (code, event) ->
            events.add(code == 17 ? ((EventBus.StringData) event).value : String.valueOf(code));
    private BleController controller;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes getInstance build a fresh controller, so no state
        // carries over from earlier tests.
        Field instance = BleController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        controller = BleController.getInstance(RuntimeEnvironment.getApplication());
        controller.init();
        EventBus.register(17, recorder);
        EventBus.register(57, recorder);
    }

    @After
    public void tearDown() {
        EventBus.unregister(17, recorder);
        EventBus.unregister(57, recorder);
    }

    /** Feeds one notification frame as if it came from a device of the given family. */
    private String reading(String type, byte[] frame) throws Exception {
        Field deviceType = BleController.class.getDeclaredField("deviceType");
        deviceType.setAccessible(true);
        deviceType.set(controller, type);
        Method parse = BleController.class.getDeclaredMethod("parseData", byte[].class);
        parse.setAccessible(true);
        // Events are cleared first, so only this frame counts. Idling the main looper runs pending
        // tasks before the check. The method returns the first recorded value, or null when
        // nothing was posted.
        events.clear();
        parse.invoke(controller, (Object) frame);
        shadowOf(Looper.getMainLooper()).idle();
        return events.isEmpty() ? null : events.get(0);
    }

    private static byte[] hex(String s) {
        return HexUtil.hexStringToBytes(s);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void eachDeviceFamilyFrameBecomesAMillimetreReading() throws Exception {
        assertEquals("12345.0", reading("antenna", hex("0209a5015900003039aabbccdd")));
        assertEquals("123.0", reading("monolith", hex("4c20313233206d6d0d0a")));
        assertEquals("1234.0", reading("tairui", hex("3c67333067313233343e0a")));
        assertEquals("2468.0", reading("tairui", text("<g30g2.468mm>")));
        assertEquals("12500.0", reading("hole", hex("80008131322e35abcd")));
        assertEquals("1234.0", reading("weichuang", hex("aa4601ca000100123413")));
        assertEquals("1234.0", reading("xingruida", text("D1.234m")));
        assertEquals("2345.0", reading("maice", text("2.345m")));
        assertEquals("10000.0", reading("ifuwo", hex("000000000186a0")));
    }

    @Test
    public void aReadingIsPostedInACommaDecimalLocale() throws Exception {
        Locale old = Locale.getDefault();
        // The German locale uses a comma as decimal separator, so expecting "2345.0" shows the
        // posted value does not follow the default locale. The finally block restores the old
        // locale for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("2345.0", reading("maice", text("2.345m")));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void framesThatDoNotParseOrAreTooShortPostNothing() throws Exception {
        // Each of these frames must post no event at all, so reading returns null.
        assertEquals(null, reading("monolith", hex("4c2031206d6d")));
        assertEquals(null, reading("maice", text("m")));
        assertEquals(null, reading("xingruida", text("D0.001m")));
    }

    @Test
    public void aScanThatFindsNothingPostsTheNoticeOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Shadowing both the BLE feature and an enabled adapter lets onResume start a scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller.setScanEnabled(true);
        controller.onResume(app);

        // Advancing the looper clock by 25 seconds lets the scan run out. The test expects exactly
        // one 57 event and no connection.
        shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.SECONDS);

        assertEquals(1, events.size());
        assertEquals("57", events.get(0));
        assertEquals(false, controller.isConnected());
    }
}
