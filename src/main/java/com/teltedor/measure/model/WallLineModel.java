package com.teltedor.measure.model;

import com.teltedor.measure.geometry.LineSegment;

/**
 * One edge line of a wall, as DrawModel.correctWall pairs collinear edges: the line, which side of
 * the wall it is (0 left, 1 right) and the wall's name.
 */
public class WallLineModel {
    public LineSegment line;
    public int type;
    public String wallName;
}
