package com.teltedor.measure.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.WallModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Wall offset groups: three walls whose middle one is measured against another group's. */
public class WallGroupTest {
    private static WallModel wall(float x1, float y1, float x2, float y2, float distance) {
        WallModel wall = new WallModel(new CornerModel(x1, y1), new CornerModel(x2, y2));
        wall.distance = distance;
        return wall;
    }

    /** A vertical middle wall at x from y1 to y2, between two short horizontal ones. */
    private static WallGroup group(float x, float y1, float y2, float distance) {
        return new WallGroup(new ArrayList<>(Arrays.asList(
                wall(x - 100, y1, x, y1, 0), wall(x, y1, x, y2, distance), wall(x, y2, x - 100, y2, 0))), 0);
    }

    @Test
    public void offsetAndOverlapOfTheMiddleWalls() {
        WallGroup wide = group(0, 0, 1000, 500);
        WallGroup inside = group(300, 0, 800, 100);
        WallGroup across = group(300, 500, 1200, 100);

        assertEquals(2, wide.direction);
        assertEquals(300f, wide.computeOffset(inside), 0.01f);
        assertTrue(wide.isOverlapping(inside));
        assertTrue(inside.isOverlapping(wide));
        assertFalse(wide.isOverlapping(across));
    }
}
