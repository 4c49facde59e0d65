/*
 * Drives the tile calculator from a house's room list into one room's calculation and back. The
 * first test saves a drawn house, starts the room list through HouseTilesActivity.launch, and
 * opens RoomTileCalActivity for result by clicking a row. It fills the form through the input and
 * pick helpers, then returns the counts with the back button. It feeds that result to the list
 * with receiveResult, and the row then gains a second line. The second test builds a Tile by hand
 * and checks the toasts for a missing format, an incomplete custom format and a missing package
 * count.
 */
package com.teltedor.measure.view.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.Tile;
import com.teltedor.measure.testing.DrawnHouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TileCalTest {

    @Test
    public void aDrawnRoomsTilesAreCountedAndShownInTheHouseList() {
        DrawnHouse.save("HLT1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric launch only records the intent, so the list activity is built from
        // getNextStartedActivity.
        HouseTilesActivity.launch(host, "HLT1");
        HouseTilesActivity list = Robolectric.buildActivity(HouseTilesActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView rooms = (ListView) list.findViewById(R.id.lv_house_tiles);
        assertEquals("客厅  周长 14.0m  面积 12.0m²", rooms.getAdapter().getItem(0));

        // performItemClick takes a null view here; the list's click handling starts the calculator
        // for result.
        rooms.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        RoomTileCalActivity calc = Robolectric.buildActivity(RoomTileCalActivity.class, opened.intent).setup().get();
        pick(calc, R.id.ll_wall_tile_format, "300*600");
        input(calc, R.id.ll_wall_tile_package_count).setText("10");
        input(calc, R.id.ll_wall_tile_pave_height).setText("2800");
        input(calc, R.id.ll_wall_tile_loss).setText("5");
        pick(calc, R.id.ll_floor_tile_format, "600*600");
        input(calc, R.id.ll_floor_tile_package_count).setText("4");
        input(calc, R.id.ll_floor_tile_loss).setText("10");
        calc.findViewById(R.id.btn_tile_cal).performClick();
        // walls 14 m × 2.8 m × 1.05 / 0.18 m²; floor 12 m² × 1.1 / 0.36 m²
        assertEquals("228片", text(calc, R.id.tv_tile_wall_count));
        assertEquals("36片", text(calc, R.id.tv_tile_floor_count));

        calc.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
        // receiveResult hands the calculator's result intent to the list, which appends the wall
        // and floor counts to the row.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(calc).getResultIntent());
        assertEquals("客厅  周长 14.0m  面积 12.0m²\n墙砖 300*600 228片  地砖 600*600 36片", rooms.getAdapter().getItem(0));
    }

    @Test
    public void aMissingFormatOrPackageIsRefusedAndNoResultReturned() {
        // A Tile passed as the "roomTile" extra opens the calculator directly, with no house or
        // list behind it.
        Tile tile = new Tile();
        tile.setRoomName("卧室");
        tile.setRoomPerimeter(12);
        tile.setRoomArea(9);
        tile.setRoomDoorWindowAreas(3);
        RoomTileCalActivity calc = Robolectric.buildActivity(RoomTileCalActivity.class,
                new Intent().putExtra("roomTile", tile)).setup().get();
        input(calc, R.id.ll_wall_tile_package_count).setText("10");
        // No wall format has been picked, so the calculation stops with a toast and the wall count
        // stays empty.
        calc.findViewById(R.id.btn_tile_cal).performClick();
        assertEquals("请先选择墙砖产品规格", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(calc, R.id.tv_tile_wall_count));

        // a custom format needs both sides
        pick(calc, R.id.ll_wall_tile_format, "自定义");
        // Idling the main looper lets the custom-format dialog show before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both sides are empty, so the dialog refuses with a toast and the row's format stays
        // empty.
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请输入规格的宽和高", ShadowToast.getTextOfLatestToast());
        assertEquals("", input(calc, R.id.ll_wall_tile_format).getText().toString());
        ((EditText) custom.findViewById(R.id.et_tile_format_width)).setText("400");
        ((EditText) custom.findViewById(R.id.et_tile_format_height)).setText("800");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("400*800", input(calc, R.id.ll_wall_tile_format).getText().toString());

        pick(calc, R.id.ll_floor_tile_format, "600*600");
        calc.findViewById(R.id.btn_tile_cal).performClick();
        assertEquals("请输入地砖包装数量", ShadowToast.getTextOfLatestToast());
        // the wall count is shown (no paving height: none, not less than none), but nothing is returned
        assertEquals("0片", text(calc, R.id.tv_tile_wall_count));
        // Because the floor's package count was refused, back finishes with RESULT_CANCELED
        // instead of returning counts.
        calc.findViewById(R.id.iv_back).performClick();
        assertTrue(calc.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calc).getResultCode());
    }

    /** The row's input: child 1 of the row holds the input and its unit. */
    private static EditText input(Activity screen, int row) {
        // The cast chain depends on the row's layout: child 1 is a group whose child 0 is the
        // EditText, so moving them breaks every lookup.
        return (EditText) ((ViewGroup) ((ViewGroup) screen.findViewById(row)).getChildAt(1)).getChildAt(0);
    }

    /** Opens the row's format picker and taps a choice. */
    private static void pick(Activity screen, int row, String format) {
        // Clicking the input opens the picker, added as the last child of ll_house_tile_cal.
        input(screen, row).performClick();
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.ll_house_tile_cal);
        // The choices are the children of that last child's first child, each a TextView holding
        // one format.
        ViewGroup choices = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (format.equals(((TextView) choices.getChildAt(i)).getText().toString())) {
                choices.getChildAt(i).performClick();
                return;
            }
        }
        // No choice matched the format's text exactly, so the test fails here instead of going on
        // with an empty field.
        throw new AssertionError("no choice " + format);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
