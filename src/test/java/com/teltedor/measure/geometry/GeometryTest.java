/*
 * Checks Polygon area and centroid, point-in-polygon for both point lists and flat coordinate
 * arrays, GeometryUtils' intersection helpers including their parallel and out-of-segment results,
 * and projection onto lines and segments.
 */
package com.teltedor.measure.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teltedor.measure.model.PointF;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    /**
     * assertEquals on points compares them through PointF.equals.
     */
    private static PointF p(float x, float y) {
        return new PointF(x, y);
    }

    @Test
    public void polygonAreaCentroidAndContainment() {
        Polygon room = new Polygon();
        room.points.addAll(Arrays.asList(p(0, 0), p(4, 0), p(4, 2), p(0, 2)));
        // A 4 × 2 rectangle listed counter-clockwise in y-up axes has area +8; reversing the order
        // flips the sign to −8.
        assertEquals(8f, room.signedArea(), 1e-4);
        PointF centre = room.centroid();
        // The rectangle's centroid is its centre, (4/2, 2/2) = (2, 1).
        assertEquals(2f, centre.x, 1e-4);
        assertEquals(1f, centre.y, 1e-4);
        java.util.Collections.reverse(room.points);
        assertEquals(-8f, room.signedArea(), 1e-4);

        ArrayList<PointF> square = room.points;
        // Containment does not depend on winding: the reversed list still contains (1,1).
        assertTrue(GeometryUtils.isPointInPolygon(square, p(1, 1)));
        assertFalse(GeometryUtils.isPointInPolygon(square, p(5, 1)));
        // The flat array holds x,y pairs of the same rectangle; (1,3) lies above its top edge at y
        // = 2.
        assertFalse(GeometryUtils.isPointInPolygon(new float[] {0, 0, 4, 0, 4, 2, 0, 2}, p(1, 3)));
        assertTrue(GeometryUtils.isPointInPolygon(new float[] {0, 0, 4, 0, 4, 2, 0, 2}, p(3, 1)));
    }

    @Test
    public void segmentIntersection() {
        assertEquals(p(1, 1), GeometryUtils.segmentIntersectionPoint(p(0, 0), p(2, 2), p(0, 2), p(2, 0)));
        // the lines cross at (3,3), outside both segments
        assertEquals(p(3, 3), GeometryUtils.lineIntersection(p(0, 0), p(1, 1), p(0, 6), p(1, 5)));
        // When the lines cross beyond both segments, segmentIntersectionPoint gives (0,0) and not
        // the crossing point.
        assertEquals(p(0, 0), GeometryUtils.segmentIntersectionPoint(p(0, 0), p(1, 1), p(0, 6), p(1, 5)));
        // parallel, and collinear overlapping
        assertEquals(p(0, 0), GeometryUtils.lineIntersection(p(0, 0), p(4, 0), p(0, 1), p(4, 1)));
        // sloped parallel lines y=x and y=x-4 are parallel, not coinciding
        assertEquals(p(0, 0), GeometryUtils.lineIntersection(p(0, 0), p(1, 1), p(1, -3), p(-2, -6)));
        // Collinear overlapping segments give (−1,−1), while findIntersection below returns the
        // one end the segments share.
        assertEquals(p(-1, -1), GeometryUtils.segmentIntersectionPoint(p(0, 0), p(4, 0), p(2, 0), p(6, 0)));
        // collinear segments that only touch give the shared end
        assertEquals(p(4, 0), GeometryUtils.findIntersection(p(0, 0), p(4, 0), p(4, 0), p(8, 0)));
    }

    @Test
    public void projectionOntoLineAndSegment() {
        // The foot (3,0) lies inside the segment; for (12,5) the foot (12,0) lies past the end,
        // where projectOntoSegment gives (0,0) and projectOntoLine keeps (12,0).
        assertEquals(p(3, 0), GeometryUtils.projectOntoSegment(p(3, 5), p(0, 0), p(10, 0)));
        assertEquals(p(0, 0), GeometryUtils.projectOntoSegment(p(12, 5), p(0, 0), p(10, 0)));
        assertEquals(p(12, 0), GeometryUtils.projectOntoLine(p(12, 5), p(0, 0), p(10, 0)));
        PointF end = p(10, 0);
        // closestPointOnSegment clamps to the end and returns that same end object.
        assertSame(end, GeometryUtils.closestPointOnSegment(p(12, 5), p(0, 0), end));
        assertEquals(5f, GeometryUtils.distanceToLine(p(12, 5), p(0, 0), p(10, 0)), 1e-4);
    }
}
