package com.teltedor.measure.service.quotation;

import static org.junit.Assert.assertEquals;

import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.model.quotation.ServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Item quantities for a drawn 4 m × 3 m room (walls 2.8 m high) with a 0.9 m × 2 m door. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class QuoCalculatePresenterTest {

    @Test
    public void eachFormulaTakesItsQuantityFromTheRoomsGeometry() {
        DrawModel drawing = roomWithADoor();
        RoomModel room = drawing.getRooms().get(0);
        ArrayList<ServiceModel> items = new ArrayList<>();
        String[][] kinds = {
                {"D", "平米"},        // floor 12 m²
                {"Q", "平米"},        // walls 14 m × 2.8 m
                {"Q1", "平米"},       // walls less half the door
                {"D1", "平米"},       // floor and a 1.8 m band, less the door below 1.8 m
                {"DZ5", "米"},        // perimeter
                {"T4", "米"},         // door widths
                {"T7", "米"},         // the default wall height
                {"顶面", "平米"},      // no formula of that name: a ceiling priced by area
                {"其它", "项"},
        };
        for (String[] kind : kinds) {
            ServiceModel item = new ServiceModel();
            item.type = kind[0];
            item.unit = kind[1];
            items.add(item);
        }
        new QuoCalculatePresenter().calculateServiceCount("客厅", items, room, drawing);

        float[] expected = {12f, 39.2f, 38.3f, 14 * 1.8f - 0.9f * 1.8f + 12, 14f, 0.9f, 2.8f, 12f, 0f};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(kinds[i][0], expected[i], items.get(i).count, 0.001f);
        }

        // The same plan saved with its room unnamed (funcName "") and opened again: the room is
        // neither a kitchen (TN3) nor a bathroom (TN4).
        DrawModel unnamed = new DrawModel(drawing.modelToJson(false).toString().replace("\"房间\"", "\"\""));
        ArrayList<ServiceModel> counts = new ArrayList<>();
        for (String type : new String[] {"TN3", "TN4"}) {
            ServiceModel item = new ServiceModel();
            item.type = type;
            item.unit = "个";
            counts.add(item);
        }
        new QuoCalculatePresenter().calculateServiceCount("客厅", counts, unnamed.getRooms().get(0), unnamed);
        assertEquals("TN3", 0f, counts.get(0).count, 0f);
        assertEquals("TN4", 0f, counts.get(1).count, 0f);
    }

    private static DrawModel roomWithADoor() {
        DrawModel drawing = new DrawModel(RuntimeEnvironment.application);
        RoomModel room = (RoomModel) drawing.drawRoomPre(new PointF(500, 500), null).get("model");
        room.distance1 = 4000;
        room.distance2 = 3000;
        drawing.drawRoom(room);
        drawing.crateWallsByQuickRoom(room, false, false);
        drawing.rebuildRoom();
        HashMap pre = drawing.drawOpeningPre(new PointF(500, 498), 1003, 1);
        OpeningModel door = (OpeningModel) pre.get("openModel");
        door.width = 900;
        door.step = 500;
        door.height = 2000;
        door.thick = 240;
        Map placed = drawing.drawOpening((WallModel) pre.get("wall"), door, false);
        drawing.addOpeningModel((OpeningModel) placed.get("openModel"));
        return drawing;
    }
}
