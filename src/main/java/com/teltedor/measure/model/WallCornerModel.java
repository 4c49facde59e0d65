package com.teltedor.measure.model;

import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

/**
 * A wall meeting at a corner, as DrawModel works out wall corners: the wall, its direction, its
 * centre line and the two edge lines on either side of it, and its angle at the corner
 * (SortByAngle orders by it).
 */
public class WallCornerModel {
    public WallModel wallModel;
    public LineSegment leftLine;
    public LineSegment middleLine;
    public LineSegment rightLine;
    public float angle;
    public Vector2 vecotr;
}
