/*
 * Provides the JSON of one rectangular room and saves or loads it as a HouseLayout, by its number,
 * in the local database.
 */
package com.teltedor.measure.testing;

import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;

/** A house saved on this device with one drawn room, 客厅 (R1): 4000 × 3000 mm, walls 2800 high. */
public class DrawnHouse {
    /**
     * Corners A, B, C and D at 400 × 300 sketch units match walls W1 to W4 of 4000 and 3000 mm,
     * closed A to B to C to D to A. All walls belong to room R1, whose points repeat the corners.
     */
    public static final String DATA = "{\"corners\":[" + corner("A", 0, 0) + "," + corner("B", 400, 0) + ","
            + corner("C", 400, 300) + "," + corner("D", 0, 300) + "],\"walls\":[" + wall("W1", "A", "B", 4000) + ","
            + wall("W2", "B", "C", 3000) + "," + wall("W3", "C", "D", 4000) + "," + wall("W4", "D", "A", 3000) + "],"
            + "\"openings\":[],\"boxes\":[],\"texts\":[],\"rooms\":[{\"name\":\"R1\",\"funcName\":\"客厅\",\"labelX\":200,"
            + "\"labelY\":150,\"points\":[{\"x\":0,\"y\":0},{\"x\":400,\"y\":0},{\"x\":400,\"y\":300},{\"x\":0,\"y\":300}]}]}";

    public static HouseLayout save(String no) {
        HouseLayout house = new HouseLayout();
        house.setNo(no);
        house.setName("测试户型");
        house.setData(DATA);
        // No user id is set on the row.
        new BaseDao<HouseLayout>().insert(house);
        return house;
    }

    public static HouseLayout load(String no) {
        // Takes the first match, so an unknown number throws IndexOutOfBoundsException.
        return new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", no).get(0);
    }

    // corners in the sketch's units (1 = 10 mm), wall lengths ("distance") in mm
    private static String corner(String name, int x, int y) {
        return "{\"name\":\"" + name + "\",\"x\":" + x + ",\"y\":" + y + "}";
    }

    /**
     * Every wall gets length 240 and height 2800, and the mm argument becomes its distance.
     */
    private static String wall(String name, String from, String to, int mm) {
        return "{\"name\":\"" + name + "\",\"startCornerName\":\"" + from + "\",\"stopCornerName\":\"" + to
                + "\",\"length\":240,\"distance\":" + mm + ",\"height\":2800,\"isArcwall\":0,\"roomName\":\"R1\",\"vector\":{\"dx\":0,\"dy\":0}}";
    }
}
