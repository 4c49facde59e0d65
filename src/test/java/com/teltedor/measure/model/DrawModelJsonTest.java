/*
 * Checks DrawModel's JSON form and DataConvert's upgrade of old-format plans and furniture
 * layouts. A plan built with DrawModelTest's helpers is written by modelToJson and read back, and
 * its walls are compared by name along with the room, the opening and the derived areas.
 * Old-format JSON, assembled from small string helpers, is converted and checked against worked
 * numbers: coordinates are doubled about the plan's centre and shifted so that centre lands at
 * (6500,7400), and lengths are multiplied by 20. The xhdpi qualifier fixes the density the plan
 * units are drawn for.
 */
package com.teltedor.measure.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plan saved as JSON and read back, and a plan of the old format brought to the current one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DrawModelJsonTest {

    @Test
    public void jsonKeepsWallsRoomsAndOpenings() {
        DrawModel model = new DrawModel(RuntimeEnvironment.application);
        // A 4000 × 3000 mm room touched at (500,500) with no margin.
        DrawModelTest.quickRoom(model, 500, 500, 4000, 3000, 0);
        // A 900 mm door touched just above the bottom wall at y 500, starting 500 mm along it.
        DrawModelTest.door(model, 500, 498, 900, 500);
        model.getRooms().get(0).funcName = "客厅";

        // The copy is built from the JSON string alone, without a Context.
        DrawModel back = new DrawModel(model.modelToJson(false).toString());
        assertEquals(4, back.getCorners().size());
        assertEquals(4, back.getWalls().size());
        for (WallModel wall : model.getWalls()) {
            // Walls are matched by name, not by position in the list.
            WallModel read = back.getWallByName(wall.name);
            assertEquals(wall.distance, read.distance, 0f);
            assertEquals(wall.startCorner.convertToPoint(), read.startCorner.convertToPoint());
        }
        assertEquals(1, back.getRooms().size());
        RoomModel room = back.getRooms().get(0);
        assertEquals("客厅", room.funcName);
        assertEquals(4, room.realityWalls.size());
        assertEquals(1, back.getOpenings().size());
        OpeningModel door = back.getOpenings().get(0);
        assertEquals(model.getOpenings().get(0).wallName, door.wallName);
        assertEquals(900f, door.width, 0f);
        assertEquals(12.0f, back.getRoomArea(room), 0.001f);
        // The 14 m perimeter times the 2.8 m height gives 39.2 m²; the 0.9 m × 2.0 m door takes
        // away 1.8, leaving 37.4.
        assertEquals(37.4f, back.getRoomWallArea(room), 0.001f);
    }

    /**
     * The old format (settings type 0) kept the plan at half scale and lengths in twentieths; c5
     * is a corner no wall uses, and the walls do not name their room.
     */
    private static final String OLD = "{\"settings\":{\"type\":0,\"wallHeight\":140,\"wallLength\":12,\"scale\":2,\"unitScale\":1},"
            + "\"corners\":[" + corner("c1", 100, 100) + "," + corner("c2", 300, 100) + "," + corner("c3", 300, 250) + ","
            + corner("c4", 100, 250) + "," + corner("c5", 200, 175) + "],"
            + "\"walls\":[" + wall("w1", "c1", "c2", 200) + "," + wall("w2", "c2", "c3", 150) + ","
            + wall("w3", "c3", "c4", 200) + "," + wall("w4", "c4", "c1", 150) + "],"
            + "\"openings\":[],\"boxes\":[],\"texts\":[],"
            + "\"rooms\":[{\"name\":\"r1\",\"funcName\":\"卧室\",\"labelX\":200,\"labelY\":175,\"points\":["
            + "{\"x\":100,\"y\":100},{\"x\":300,\"y\":100},{\"x\":300,\"y\":250},{\"x\":100,\"y\":250}]}]}";

    /**
     * Each corner is written with type 0; the conversion changes it to 1, as w1.startCorner shows
     * below.
     */
    private static String corner(String name, int x, int y) {
        return "{\"name\":\"" + name + "\",\"x\":" + x + ",\"y\":" + y + ",\"type\":0}";
    }

    /**
     * Every wall gets length 12, height 140 and the same direction vector; only its corners and
     * distance differ.
     */
    private static String wall(String name, String from, String to, int distance) {
        return "{\"name\":\"" + name + "\",\"startCornerName\":\"" + from + "\",\"stopCornerName\":\"" + to
                + "\",\"distance\":" + distance + ",\"length\":12,\"height\":140,\"type\":0,\"isArcwall\":0,"
                + "\"vector\":{\"dx\":1,\"dy\":0}}";
    }

    @Test
    public void oldFormatIsConverted() {
        DrawModel model = new DataConvert(new DrawModel(OLD)).convert();

        assertEquals(1, model.getSettingModel().type);
        // 140 twentieths × 20 = 2800 mm.
        assertEquals(2800f, model.getSettingModel().wallHeight, 0f);
        // Doubled about the plan's centre (200,175), which moves to (6500,7400); c5 is dropped.
        assertEquals(4, model.getCorners().size());
        // c1 (100,100) is (−100,−75) from the centre; doubled that is (−200,−150), and shifted it
        // is (6300,7250). c3 (300,250) gives (6700,7550) the same way.
        assertEquals(new PointF(6300, 7250), model.getCorners().get(0).convertToPoint());
        assertEquals(new PointF(6700, 7550), model.getCorners().get(2).convertToPoint());
        WallModel w1 = model.getWallByName("w1");
        // The distance is 200 × 20 = 4000 and the length is 12 × 20 = 240.
        assertEquals(4000f, w1.distance, 0f);
        assertEquals(240f, w1.length, 0f);
        assertEquals(2800f, w1.height, 0f);
        assertEquals(1, w1.startCorner.type);
        RoomModel room = model.getRooms().get(0);
        // After conversion the wall carries the room's name r1, which the old JSON did not record.
        assertEquals("r1", w1.roomName);
        // The label sat at the old centre (200,175), so it moves with the centre to (6500,7400).
        assertEquals(new PointF(6500, 7400), new PointF(room.labelX, room.labelY));
        assertEquals(12.0f, model.getRoomArea(room), 0.001f);
        // The 4000 and 3000 mm walls give a 14 m perimeter, and 14 m × 2.8 m is 39.2 m² of wall.
        assertEquals(39.2f, model.getRoomWallArea(room), 0.001f);
    }

    @Test
    public void oldFormatWithItsRoomLabelAtTheOriginIsConverted() {
        // Only the label is moved to (0,0); the rest of the plan is unchanged.
        String labelAtOrigin = OLD.replace("\"labelX\":200,\"labelY\":175", "\"labelX\":0,\"labelY\":0");
        DrawModel model = new DataConvert(new DrawModel(labelAtOrigin)).convert();

        assertEquals(1, model.getSettingModel().type);
        assertEquals(4000f, model.getWallByName("w1").distance, 0f);
        // (0,0) stands for an unset point, so the label is left where it is.
        RoomModel room = model.getRooms().get(0);
        assertEquals(new PointF(0, 0), new PointF(room.labelX, room.labelY));
    }

    @Test
    public void anOldFurnitureLayoutOnACurrentPlanIsConverted() {
        DrawModel model = new DrawModel(RuntimeEnvironment.application);
        DrawModelTest.quickRoom(model, 500, 500, 4000, 3000, 0);
        // The centre is read before conversion, because the expected furniture position is
        // computed from it.
        PointF centre = model.getCenterPoint();
        // a layout saved without its type field is of the old format
        FLDrawModel layout = FLDrawModel.parseFromJson("h1", "{\"models\":[{\"centerPoint\":{\"x\":600,\"y\":700}}]}");
        DataConvert convert = new DataConvert(model);
        // The layout is attached before convert(); convertFlModelData() then gives the converted
        // layout once the plan itself is converted.
        convert.setFLDrawModel(layout);
        convert.convert();

        FLDrawModel converted = convert.convertFlModelData();
        assertEquals(1, converted.getType());
        // doubled about the plan's centre, which moves to (6500,7400)
        PointF furniture = converted.getModels().get(0).centerPoint;
        // x' = 2·(600 − cx) + 6500, the same doubling about the old centre as the plan's corners;
        // y follows the same rule with 7400.
        assertEquals(2 * 600 - 2 * centre.x + 6500, furniture.x, 0.01f);
        assertEquals(2 * 700 - 2 * centre.y + 7400, furniture.y, 0.01f);
    }
}
