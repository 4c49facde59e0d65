/*
 * Holds one room's tiling figures as a plain serializable bean: house and room identifiers,
 * perimeter, area and door and window area as floats, wall and floor tile formats as free text,
 * and whole-number tile counts, package counts, laying height and loss ratios. Nothing here
 * computes or checks a value, because each setter stores its argument unchanged. Whatever code
 * fills the bean must therefore keep the counts, areas and ratios consistent with one another.
 * Implementing Serializable lets a filled instance be passed or stored as one object.
 */
package com.teltedor.measure.model;

import java.io.Serializable;

/**
 * 贴砖计算实体
 */
public class Tile implements Serializable {

    private String houseNo; // 房屋编号

    private String roomNo;  // 房间编号

    private String roomName;    // 房间名称

    /**
     * Perimeter and area are floats, so fractional measures survive, unlike the int counts and
     * height further down.
     */
    private float roomPerimeter;    // 房间周长

    private float roomArea; // 房间面积

    private String wallTileFormat;  // 墙面砖规格

    /**
     * The count is an int, so a fractional tile figure has to be rounded by the caller before it
     * is stored here.
     */
    private int wallTileCount;  // 墙面砖数量

    private int floorTileCount; // 地面砖数量

    private String floorTileFormat; // 地面砖规格

    private float roomDoorWindowAreas;  // 门窗面积

    /**
     * Package counts are stored independently of the tile counts, and setting a tile count never
     * updates them.
     */
    private int wallTilePackageNum;  // 墙面砖件数

    private int floorTilePackageNum; // 地面砖件数

    private int wallTileHeight; // 墙砖铺贴高度

    /**
     * Both loss ratios are ints, so only whole-number ratios fit; a ratio of 7.5 cast to int
     * before storing would become 7.
     */
    private int wallTileLoss;   // 墙砖损耗比例

    private int floorTileLoss;  // 地砖损耗比例

    public String getHouseNo() {
        return houseNo;
    }

    /**
     * Each setter takes null, empty or negative input without complaint, and no field is derived
     * from another.
     */
    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public float getRoomPerimeter() {
        return roomPerimeter;
    }

    public void setRoomPerimeter(float roomPerimeter) {
        this.roomPerimeter = roomPerimeter;
    }

    public float getRoomArea() {
        return roomArea;
    }

    public void setRoomArea(float roomArea) {
        this.roomArea = roomArea;
    }

    public String getWallTileFormat() {
        return wallTileFormat;
    }

    public void setWallTileFormat(String wallTileFormat) {
        this.wallTileFormat = wallTileFormat;
    }

    public int getWallTileCount() {
        return wallTileCount;
    }

    public void setWallTileCount(int wallTileCount) {
        this.wallTileCount = wallTileCount;
    }

    public int getFloorTileCount() {
        return floorTileCount;
    }

    public void setFloorTileCount(int floorTileCount) {
        this.floorTileCount = floorTileCount;
    }

    public String getFloorTileFormat() {
        return floorTileFormat;
    }

    public void setFloorTileFormat(String floorTileFormat) {
        this.floorTileFormat = floorTileFormat;
    }

    public float getRoomDoorWindowAreas() {
        return roomDoorWindowAreas;
    }

    public void setRoomDoorWindowAreas(float roomDoorWindowAreas) {
        this.roomDoorWindowAreas = roomDoorWindowAreas;
    }

    public int getWallTilePackageNum() {
        return wallTilePackageNum;
    }

    public void setWallTilePackageNum(int wallTilePackageNum) {
        this.wallTilePackageNum = wallTilePackageNum;
    }

    public int getFloorTilePackageNum() {
        return floorTilePackageNum;
    }

    public void setFloorTilePackageNum(int floorTilePackageNum) {
        this.floorTilePackageNum = floorTilePackageNum;
    }

    public int getWallTileHeight() {
        return wallTileHeight;
    }

    public void setWallTileHeight(int wallTileHeight) {
        this.wallTileHeight = wallTileHeight;
    }

    public int getWallTileLoss() {
        return wallTileLoss;
    }

    public void setWallTileLoss(int wallTileLoss) {
        this.wallTileLoss = wallTileLoss;
    }

    public int getFloorTileLoss() {
        return floorTileLoss;
    }

    public void setFloorTileLoss(int floorTileLoss) {
        this.floorTileLoss = floorTileLoss;
    }

    /**
     * Prints every field, with null strings shown as "null", so a whole record can be logged in
     * one call.
     */
    @Override
    public String toString() {
        return "Tile{" +
                "houseNo='" + houseNo + '\'' +
                ", roomNo='" + roomNo + '\'' +
                ", roomName='" + roomName + '\'' +
                ", roomPerimeter=" + roomPerimeter +
                ", roomArea=" + roomArea +
                ", wallTileFormat='" + wallTileFormat + '\'' +
                ", wallTileCount=" + wallTileCount +
                ", floorTileCount=" + floorTileCount +
                ", floorTileFormat='" + floorTileFormat + '\'' +
                ", roomDoorWindowAreas=" + roomDoorWindowAreas +
                ", wallTilePackageNum=" + wallTilePackageNum +
                ", floorTilePackageNum=" + floorTilePackageNum +
                ", wallTileHeight=" + wallTileHeight +
                ", wallTileLoss=" + wallTileLoss +
                ", floorTileLoss=" + floorTileLoss +
                '}';
    }
}
