/*
 * Exercises the settings screen, reached the way a user reaches it. openSettings logs in, builds
 * Home, drains the intents Home started on creation, taps the settings entry and builds
 * SettingActivity from the resulting intent. One test flips the sync and wall-correct toggles and
 * reads both values back through AppUtils2 and AppConfig. It then seeds Glide's cache folder,
 * confirms the clear-cache dialog, and expects an empty folder and a 0M label. The other test
 * checks that an up-to-date version gives only a toast, while a newer server version shows an
 * upgrade dialog.
 */
package com.teltedor.measure.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.teltedor.measure.R;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.config.GlideCache;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.main.HomeActivityN;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

/** Settings reached from Home's drawer: the toggles, the image cache and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static SettingActivity openSettings(String mobile) throws Exception {
        Login.as(mobile);
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        // Drains the queue of started intents, so the intent read after the settings click is the
        // settings one.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the membership reminder may have opened the member code screen
        }
        home.findViewById(R.id.setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void togglesAreStoredWhereTheSketchReadsThemAndClearCacheEmptiesTheImageFolder() throws Exception {
        // Glide and its disk cache are one per process, made for an earlier test's app folders: start anew
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Glide.tearDown is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        // Nulls the static wrapper so the next Glide use builds a disk cache over this test's
        // cache path.
        diskCache.set(null, null);
        File cache = new File(GlideCache.getCachePath());
        cache.mkdirs();
        // 4096 bytes in the cache folder make the size label non-zero before clearing, which the
        // check on tv_memeory_cache relies on.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "house.0"))) {
            out.write(new byte[4096]);
        }
        SettingActivity setting = openSettings("13900000422");
        Context app = RuntimeEnvironment.getApplication();
        setting.findViewById(R.id.wifi_toggle).performClick();
        setting.findViewById(R.id.wall_correct_toggle).performClick();
        // Read with a default of true, so false proves the click stored false rather than leaving
        // the key absent.
        assertFalse(AppUtils2.getBoolean(app, SettingActivity.autoSyncKey, true));
        assertFalse(AppConfig.isWallCorrectEnabled(app));

        TextView size = (TextView) setting.findViewById(R.id.tv_memeory_cache);
        assertNotEquals("0M", size.getText().toString());
        setting.findViewById(R.id.rl_clear_cache).performClick();
        // The confirmation is looked up by its fragment tag once it has been added; its positive
        // button does the clearing.
        Login.until(() -> setting.getFragmentManager().findFragmentByTag("confirmFragment") != null);
        DialogFragment confirm = (DialogFragment) setting.getFragmentManager().findFragmentByTag("confirmFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // listFiles gives null when the folder no longer exists, so both a missing folder and an
        // empty one count as cleared.
        Login.until(() -> cache.listFiles() == null || cache.listFiles().length == 0);
        assertEquals(0, cache.listFiles() == null ? 0 : cache.listFiles().length);
        assertEquals("0M", size.getText().toString());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndTheSameVersionIsNot() throws Exception {
        SettingActivity setting = openSettings("13900000423");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(setting, SettingActivity.class);
        // Reports SettingActivity as the top activity of the only running task during the version
        // checks.
        shadowOf((ActivityManager) setting.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        setting.findViewById(R.id.rl_update).performClick();
        // With no version property set, the check must end in the up-to-date toast and add no
        // fragment tagged upgrade.
        Login.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(setting.getFragmentManager().findFragmentByTag("upgrade"));

        // The property is set only around this click and its wait, and is cleared in finally so
        // later tests see the default version.
        System.setProperty("stub.version", "1.1");
        try {
            setting.findViewById(R.id.rl_update).performClick();
            Login.until(() -> setting.getFragmentManager().findFragmentByTag("upgrade") != null);
        } finally {
            System.clearProperty("stub.version");
        }
        DialogFragment upgrade = (DialogFragment) setting.getFragmentManager().findFragmentByTag("upgrade");
        assertNotNull(upgrade);
        // The dialog title carries the version number the server reported.
        assertEquals("发现新版本 1.1", shadowOf(upgrade.getDialog()).getTitle().toString());
    }
}
