package com.teltedor.measure.model;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sketch's quick rooms and doors, driven through DrawModel as SketchTouchListener drives it
 * (drawRoomPre, drawRoom, crateWallsByQuickRoom, rebuildRoom; drawOpeningPre, drawOpening,
 * addOpeningModel). Lengths are in mm; the plan is 1 unit to 10 mm at the density it is drawn for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DrawModelTest {
    private DrawModel model;

    @Before
    public void firstRoom() {
        model = new DrawModel(RuntimeEnvironment.application);
        assertEquals("1", quickRoom(500, 500, 4000, 3000, 0).get("flag"));
    }

    /** A touch, then the keyboard's width, depth and margin, then the walls if the room was taken. */
    static HashMap<String, Object> quickRoom(DrawModel model, float x, float y, int width, int depth, int margin) {
        RoomModel room = (RoomModel) model.drawRoomPre(new PointF(x, y), null).get("model");
        room.distance1 = width;
        room.distance2 = depth;
        room.step = margin;
        HashMap<String, Object> result = model.drawRoom(room);
        if ("1".equals(result.get("flag"))) {
            model.crateWallsByQuickRoom(room, false, false);
            model.rebuildRoom();
        }
        return result;
    }

    private HashMap<String, Object> quickRoom(float x, float y, int width, int depth, int margin) {
        return quickRoom(model, x, y, width, depth, margin);
    }

    /** A door touched on a wall, then its width and margin from the keyboard (height 2000, thick 240). */
    static Map door(DrawModel model, float x, float y, int width, int margin) {
        HashMap pre = model.drawOpeningPre(new PointF(x, y), 1003, 1);
        OpeningModel door = (OpeningModel) pre.get("openModel");
        door.width = width;
        door.step = margin;
        door.height = 2000;
        door.thick = 240;
        Map result = model.drawOpening((WallModel) pre.get("wall"), door, false);
        if ("2".equals(result.get("flag"))) {
            model.addOpeningModel((OpeningModel) result.get("openModel"));
        }
        return result;
    }

    @Test
    public void firstQuickRoomIsFourWallsAndOneRoom() {
        assertEquals(4, model.getWalls().size());
        assertEquals(1, model.getRooms().size());
        RoomModel room = model.getRooms().get(0);
        assertEquals(12.0f, model.getRoomArea(room), 0.001f);
        assertEquals(4, room.realityWalls.size());
        float sum = 0;
        for (WallModel wall : model.getWalls()) {
            sum += wall.distance;
            assertEquals(2800f, wall.height, 0f);
        }
        assertEquals(14000f, sum, 0f);
    }

    @Test
    public void roomMeasuresLessTheDoor() {
        RoomModel room = model.getRooms().get(0);
        assertEquals(39.2f, model.getRoomWallArea(room), 0.001f);
        assertEquals(14.0f, model.getRoomLength(room), 0.001f);

        assertEquals("2", door(model, 500, 498, 900, 500).get("flag"));
        assertEquals(12.0f, model.getRoomArea(room), 0.001f);
        // 39.2 m² less 0.9 m × 2.0 m; the perimeter loses the door's width.
        assertEquals(37.4f, model.getRoomWallArea(room), 0.001f);
        assertEquals(13.1f, model.getRoomLength(room), 0.001f);
        assertEquals(14.0f, model.getRoomTopLength(room), 0.001f);
    }

    @Test
    public void doorMustFitItsWall() {
        Map placed = door(model, 500, 498, 900, 500);
        assertEquals("2", placed.get("flag"));
        OpeningModel door = (OpeningModel) placed.get("openModel");
        // The bottom wall runs from (300,500) to (700,500): the door starts 50 units in, 90 wide.
        assertEquals(new PointF(350, 500), door.points.get(0));
        assertEquals(new PointF(440, 500), door.points.get(1));
        assertEquals(model.getWallByName(door.wallName).distance, 4000f, 0f);

        // 3500 + 900 passes the 4000 wall's end by 400: refused, nothing added.
        assertEquals("0", door(model, 500, 498, 900, 3500).get("flag"));
        assertEquals(1, model.getOpenings().size());
        // 50 over is within the 100 allowed: the door is narrowed to fit.
        Map narrowed = door(model, 500, 498, 900, 3150);
        assertEquals("2", narrowed.get("flag"));
        assertEquals(850f, ((OpeningModel) narrowed.get("openModel")).width, 0.01f);
        assertEquals(2, model.getOpenings().size());
    }

    @Test
    public void quickRoomFromADoorAndAConflictingOne() {
        door(model, 500, 498, 900, 500);
        door(model, 500, 498, 900, 3000);
        // Touching beyond the first door gives a 2000 × 2000 room outside it.
        assertEquals("1", quickRoom(395, 662, 2000, 2000, 200).get("flag"));
        assertEquals(2, model.getRooms().size());
        assertEquals(8, model.getWalls().size());
        RoomModel second = model.getRooms().get(1);
        assertEquals(4.0f, model.getRoomArea(second), 0.001f);
        second.funcName = "厨房";

        // From the second door, 6000 wide, it would cross the kitchen: refused, naming it.
        HashMap<String, Object> conflict = quickRoom(645, 662, 6000, 2000, 200);
        assertEquals("2", conflict.get("flag"));
        assertEquals("厨房", conflict.get("conflitRooms"));
        assertEquals(2, model.getRooms().size());
        assertEquals(8, model.getWalls().size());
    }
}
