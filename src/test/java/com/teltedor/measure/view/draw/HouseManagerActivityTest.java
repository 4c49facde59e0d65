/*
 * Checks where each tile of HouseManagerActivity leads, for a house saved by DrawnHouse and a user
 * with no activated membership. The first test waits until the hub has loaded and rewritten the
 * house record. It then taps the open tiles and reads the intents they start, and taps the gated
 * tiles expecting the activation dialog or a toast. The second test opens a house number that is
 * absent from the database.
 */
package com.teltedor.measure.view.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.support.v4.app.DialogFragment;

import com.teltedor.measure.R;
import com.teltedor.measure.testing.DrawnHouse;
import com.teltedor.measure.testing.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The house hub's tiles, for a house with a drawn room and a user no member code has activated. */
@RunWith(RobolectricTestRunner.class)
public class HouseManagerActivityTest {
    @Test
    public void theOpenTilesOpenTheirScreensAndTheGatedOnesAskForAMemberCode() throws Exception {
        DrawnHouse.save("HUB1");
        // The device's GL configuration and supported ABIs are set on the shadows before any tile
        // is tapped.
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        HouseManagerActivity hub = Robolectric.buildActivity(HouseManagerActivity.class,
                new Intent().putExtra("houseNo", "HUB1")).setup().get();
        shadowOf((ActivityManager) hub.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        ShadowBuild.setSupportedAbis(new String[]{"x86"});
        // the hub rewrites the record (origin "1") once it has loaded and converted the drawing
        Login.until(() -> "1".equals(DrawnHouse.load("HUB1").getOrigin()));

        int[] sketchTiles = {R.id.ll_sketch_house, R.id.ll_3d_house, R.id.ll_flat_house};
        // The array order is the type extra: the sketch, 3D and flat tiles must send 0, 1 and 2.
        // Reordering sketchTiles therefore changes the expected types.
        for (int type = 0; type < sketchTiles.length; type++) {
            hub.findViewById(sketchTiles[type]).performClick();
            // getNextStartedActivity takes the intent it returns off the queue, so each tap is
            // checked against its own launch.
            Intent sketch = shadowOf(hub).getNextStartedActivity();
            assertEquals(SketchActivity.class.getName(), sketch.getComponent().getClassName());
            assertEquals("HUB1", sketch.getStringExtra("no"));
            assertEquals(type, sketch.getIntExtra("type", -1));
        }
        hub.findViewById(R.id.ll_info_house).performClick();
        Intent info = shadowOf(hub).getNextStartedActivity();
        assertEquals(SaveDrawActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("HUB1", info.getStringExtra("no"));

        int[] gatedTiles = {R.id.ll_facade_house, R.id.ll_area_house, R.id.ll_flat_layout, R.id.ll_quotation_house,
                R.id.ll_record_house, R.id.ll_material_cal, R.id.ll_tile_calcu};
        for (int tile : gatedTiles) {
            hub.findViewById(tile).performClick();
            hub.getSupportFragmentManager().executePendingTransactions();
            // Each gated tile must show the dialog tagged UserActiveFragment. The tile's resource
            // name is the failure message, so a failing assert names the tile.
            DialogFragment refusal = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("UserActiveFragment");
            assertNotNull(hub.getResources().getResourceEntryName(tile), refusal);
            // Dismissed and flushed so that the next tile's lookup by tag cannot find this dialog.
            refusal.dismissAllowingStateLoss();
            hub.getSupportFragmentManager().executePendingTransactions();
        }
        hub.findViewById(R.id.ll_cad_download).performClick();
        // CAD download is refused with a toast instead of the dialog and launches nothing. The
        // queue is empty here because every earlier intent was already taken.
        assertEquals(hub.getString(R.string.user_notactive_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void theSketchTileOfAHouseNotInTheDatabaseStillOpensTheSketch() throws Exception {
        HouseManagerActivity hub = Robolectric.buildActivity(HouseManagerActivity.class,
                new Intent().putExtra("houseNo", "NOPE")).setup().get();
        // The hub reports the missing house with a toast, which appears asynchronously.
        Login.until(() -> "当前户型不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前户型不存在", ShadowToast.getTextOfLatestToast());

        hub.findViewById(R.id.ll_sketch_house).performClick();
        Intent sketch = shadowOf(hub).getNextStartedActivity();
        assertEquals(SketchActivity.class.getName(), sketch.getComponent().getClassName());
        assertEquals("NOPE", sketch.getStringExtra("no"));
        // The sketch still opens with the house number, but without a community extra.
        assertNull(sketch.getStringExtra("community"));
    }
}
