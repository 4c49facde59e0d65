package com.teltedor.measure.model;

/**
 * One row of a house's area list (DrawModel.calcuRoomlAreas writes them as JSON into the house's
 * detail_area): floor area, wall area, perimeter and ceiling perimeter of a room, or the totals.
 */
public class RoomAreaModel {
    public String name;
    public String funcName;
    public float area;
    public float wallArea;
    public float length;
    public float topLength;

    public RoomAreaModel(String name, String funcName, float area, float wallArea, float length, float topLength) {
        this.name = name;
        this.funcName = funcName;
        this.area = area;
        this.wallArea = wallArea;
        this.length = length;
        this.topLength = topLength;
    }
}
