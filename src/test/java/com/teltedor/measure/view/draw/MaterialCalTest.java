/*
 * Checks HouseMaterialCalActivity for a drawn house. Materials entered for a room are counted from
 * its areas, priced and totalled, then stored as JSON in the house row. On reopening they are
 * reloaded and can be removed. The screen is opened with the intent that launch starts from a
 * plain host activity.
 */
package com.teltedor.measure.view.draw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltedor.measure.R;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.RoomMaterialModel;
import com.teltedor.measure.testing.DrawnHouse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaterialCalTest {

    @Test
    public void aRoomsMaterialsAreCountedFromItsAreasAndKeptInTheHouseRow() {
        DrawnHouse.save("HLM1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // no detail_area saved yet: the areas come from the drawing
        HouseMaterialCalActivity.launch(host, "HLM1", new DrawModel(DrawnHouse.DATA), null);
        // The captured intent is reused below to reopen the same screen.
        Intent opened = shadowOf(host).getNextStartedActivity();
        HouseMaterialCalActivity screen = Robolectric.buildActivity(HouseMaterialCalActivity.class, opened).setup().get();

        // An empty project name is refused with a toast and adds nothing.
        add(screen, "", "300*600", "12.5", "5");
        assertEquals("请输入材料项目", ShadowToast.getTextOfLatestToast());
        // wall tiles on 39.2 m² of wall, floor tiles on 12 m² of floor, each one piece over
        add(screen, "墙砖", "300*600", "12.5", "5");
        add(screen, "地砖", "600*600", "50", "0");
        ViewGroup rooms = (ViewGroup) screen.findViewById(R.id.ll_material_rooms);
        // Child 0 is not a material line; the two items follow at 1 and 2.
        assertEquals(3, rooms.getChildCount());
        // The expected counts agree with area ÷ tile area, raised by the loss and rounded up: 39.2
        // ÷ 0.18 ≈ 217.8, × 1.05 ≈ 228.7, giving 229; and 12 ÷ 0.36 ≈ 33.3, giving 34. Line totals
        // are count × price, and 2862.5 + 1700 = 4562.5.
        assertEquals("墙砖  300*600  229.0片 × 12.5 = 2862.5", ((TextView) rooms.getChildAt(1)).getText().toString());
        assertEquals("地砖  600*600  34.0片 × 50.0 = 1700.0", ((TextView) rooms.getChildAt(2)).getText().toString());
        assertEquals("合计: 4562.5元", ((TextView) screen.findViewById(R.id.tv_material_total)).getText().toString());

        RoomMaterialModel[] kept = new Gson().fromJson(DrawnHouse.load("HLM1").getMaterials(), RoomMaterialModel[].class);
        assertEquals("R1", kept[0].roomNo);
        assertEquals(229f, kept[0].itemModels.get(0).count, 0);
        // The loss typed as 5 is stored as the fraction 0.05.
        assertEquals(0.05f, kept[0].itemModels.get(0).loss, 0.0001f);

        // reopened, the kept materials come back; a long press removes one
        HouseMaterialCalActivity again = Robolectric.buildActivity(HouseMaterialCalActivity.class, opened).setup().get();
        rooms = (ViewGroup) again.findViewById(R.id.ll_material_rooms);
        assertEquals(3, rooms.getChildCount());
        // Long-pressing the wall-tile line removes it. Only the floor tiles' 1700.0 remains in the
        // total, and the stored room keeps one item.
        rooms.getChildAt(1).performLongClick();
        assertEquals("合计: 1700.0元", ((TextView) again.findViewById(R.id.tv_material_total)).getText().toString());
        assertEquals(1, new Gson().fromJson(DrawnHouse.load("HLM1").getMaterials(), RoomMaterialModel[].class)[0].itemModels.size());
    }

    /**
     * Fills all five fields and taps add. The unit is always 片 in these entries.
     */
    private static void add(Activity screen, String project, String format, String price, String loss) {
        ((EditText) screen.findViewById(R.id.et_material_project)).setText(project);
        ((EditText) screen.findViewById(R.id.et_material_format)).setText(format);
        ((EditText) screen.findViewById(R.id.et_material_price)).setText(price);
        ((EditText) screen.findViewById(R.id.et_material_unit)).setText("片");
        ((EditText) screen.findViewById(R.id.et_material_loss)).setText(loss);
        screen.findViewById(R.id.btn_material_add).performClick();
    }
}
