package com.teltedor.measure.model;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 绘制的户型所有模型
 *
 */
public class DrawModel implements Serializable {

    private ArrayList<WallModel> walls;
    private ArrayList<OpeningModel> openings;
    private ArrayList<RoomModel> rooms;
    private ArrayList<CornerModel> corners;
    /**
     * 层高
     */
    public float floorHeight;

    /**
     * 改变层高
     *
     * @param floorHeight 墙的高度
     */
    public void changeFloorHeight(float floorHeight) {
        // Walls held by rooms are updated as well as the plan's wall list, so a wall reached
        // through a room also reports the new height.
        this.floorHeight = floorHeight;
        if (walls != null && walls.size() > 0) {
            for (WallModel wallModel : walls) {
                wallModel.height = floorHeight;
            }
        }
        if (rooms != null && rooms.size() > 0) {
            for (RoomModel room : rooms) {
                if (room.realityWalls != null && room.realityWalls.size() > 0) {
                    for (WallModel w : room.realityWalls) {
                        w.height = floorHeight;
                    }
                }
            }
        }
    }

    /**
     * Only openings whose name starts with "00000" are handled. selectOpening's points are scaled
     * by its own width and thick over oldOpening's: widths of 1000 over 900 give about 1.11 along
     * x, and equal thick gives 1. A zero width or thick on oldOpening gives an infinite or NaN
     * factor.
     */
    public boolean changeSingleEntranceDoor(OpeningModel selectOpening, OpeningModel oldOpening, int selecePoint) {
        if (selectOpening == null || oldOpening == null) {
            return false;
        }
        if (!selectOpening.name.startsWith("00000")) {
            return false;
        }
        float mWidth = oldOpening.width;
        float bottomHeight = oldOpening.thick;
        float eqHeight = selectOpening.width;
        float eqWidth = selectOpening.thick;
        float wW = eqHeight / mWidth;
        float wH = eqWidth / bottomHeight;

        CornerModel corner1 = getCornerModel(selectOpening.points.get(4));
        CornerModel corner2 = getCornerModel(selectOpening.points.get(5));
        WallModel wall1 = null;
        if (selecePoint == 4) {
            ArrayList<WallModel> wallsWithPoint = (ArrayList<WallModel>) getWallsByCornerName(corner1.name);
        } else if (selecePoint == 5) {
            ArrayList<WallModel> wallsWithPoint = (ArrayList<WallModel>) getWallsByCornerName(corner1.name);
        }
        // An existing wall is reattached only when the plan has exactly two walls, and the first
        // one with type 0 is used.
        if (walls != null && walls.size() == 2) {
            for (WallModel wall : walls) {
                if (wall.type == 0) {
                    wall1 = wall;
                    break;
                }
            }
        }
        if (wall1 != null) {
            if (selecePoint == 4) {
                // The match uses the corner's old name, so it must run before the rename. The wall
                // then takes the freshly generated name so it still refers to the same corner.
                if (wall1.startCornerName.equals(corner1.name)) {
                    wall1.startCorner = corner1;
                    corner1.name = IdGenerator.generate();
                    wall1.startCornerName = (corner1.name);
                    corner2.name = IdGenerator.generate();
                } else if (wall1.stopCornerName.equals(corner1.name)) {
                    wall1.endCorner = corner1;
                    corner1.name = IdGenerator.generate();
                    wall1.stopCornerName = (corner1.name);
                    corner2.name = IdGenerator.generate();
                }
            } else if (selecePoint == 5) {
                // Both corners are renamed before the wall copies corner2's name, so the wall ends
                // up with the new name.
                if (wall1.startCornerName.equals(corner2.name)) {
                    wall1.startCorner = corner2;
                    corner1.name = IdGenerator.generate();
                    corner2.name = IdGenerator.generate();
                    wall1.startCornerName = (corner2.name);
                } else if (wall1.stopCornerName.equals(corner2.name)) {
                    wall1.endCorner = corner2;
                    corner1.name = IdGenerator.generate();
                    corner2.name = IdGenerator.generate();
                    wall1.stopCornerName = (corner2.name);
                }
            }
        }
        corner1.type = 3;
        corner2.type = 3;
        // The corners leave the list before they move and are added back afterwards with their new
        // names and positions.
        removeCorner(corner1, getCorners());
        removeCorner(corner2, getCorners());
        Matrix matrix = new Matrix();

        // The scale is anchored at the selected end so that end stays in place, and -1 anchors at
        // point 4. Any other value skips scaling but still moves both corners to points 4 and 5.
        if (selecePoint == 4) {
            matrix.setScale(wW, wH, selectOpening.points.get(4).x, selectOpening.points.get(4).y);
            GeometryUtils.transformPointsInPlace(matrix, selectOpening.points);
            corner1.type = 1;
        } else if (selecePoint == 5) {
            matrix.setScale(wW, wH, selectOpening.points.get(5).x, selectOpening.points.get(5).y);
            GeometryUtils.transformPointsInPlace(matrix, selectOpening.points);
            corner2.type = 1;
        } else if (selecePoint == -1) {
            matrix.setScale(wW, wH, selectOpening.points.get(4).x, selectOpening.points.get(4).y);
            GeometryUtils.transformPointsInPlace(matrix, selectOpening.points);
        }
        corner1.x = (selectOpening.points.get(4).x);
        corner1.y = (selectOpening.points.get(4).y);
        corner2.x = (selectOpening.points.get(5).x);
        corner2.y = (selectOpening.points.get(5).y);
        addCorner(corner1);
        addCorner(corner2);

        // The new wall stores width as distance and thick as length, and it uses the default wall
        // height rather than floorHeight.
        WallModel wallModel = new WallModel();
        wallModel.name = (IdGenerator.generate());
        wallModel.distance = (selectOpening.width);
        wallModel.length = (selectOpening.thick);
        wallModel.height = (AppConfig.DEFAULT_WALL_HEIGHT);
        wallModel.startCornerName = (corner1.name);
        wallModel.stopCornerName = (corner2.name);
        wallModel.startCorner = (corner1);
        wallModel.endCorner = (corner2);
        wallModel.type = 1;
        selectOpening.wallName = (wallModel.name);
        selectOpening.startCorner = (corner1);
        selectOpening.endCorner = (corner2);
        // With -1 the opening is still bound to the new wall's name and corners, but that wall is
        // never added to the plan.
        if (selecePoint != -1) {
            addWall(wallModel);
        }
        return true;
    }

    public OpeningModel getOpeningByName(String name) {
        // Null or empty names match nothing; otherwise the first opening with that name is
        // returned.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (OpeningModel opening1 : getOpenings()) {
            if (name.equals(opening1.name)) return opening1;
        }
        return null;
    }

    public WallModel findConnectWallOfDoor(OpeningModel doorModel) {
        for (WallModel wallModel : walls) {
            PointF start = wallModel.startCorner.convertToPoint();
            PointF end = wallModel.endCorner.convertToPoint();
            // The first wall whose segment contains point 4 or 5 wins; null comes back when none
            // does.
            if (GeometryUtils.isOnSegment(start, end, doorModel.points.get(4)) || GeometryUtils.isOnSegment(start, end, doorModel.points.get(5))) {
                return wallModel;
            }
        }
        return null;
    }

    /**
     * 获取最后同种开门方式
     */
    public OpeningModel getLastSameTypeOpening(int openingType) {
        // Scans from the end, so the most recently added match is returned.
        int size = openings.size();
        if (size >= 1) {
            for (int i = size - 1; i >= 0; i--) {
                if (openings.get(i).openingType == openingType) {
                    return openings.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the thick of the type 1003 or 1005 opening nearest to thickValue within 30, or
     * thickValue when none is. The gap is truncated to int first, so a gap of 30.9 still
     * qualifies. For 240 with openings at 220 and 250 the gaps are 20 and 10, giving 250. On a tie
     * the earlier opening wins.
     */
    public float getSimilarThick(int thickValue) {
        float floatThick = thickValue;
        float similarDatas = 1E12F;
        float lastData = thickValue;
        for (OpeningModel openingModel :
                openings) {
            if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                int thickInt = (int) Math.abs(floatThick - openingModel.thick);
                if (thickInt <= 30) {
                    int difValue = thickInt;
                    if (difValue < similarDatas) {
                        similarDatas = difValue;
                        lastData = openingModel.thick;
                    }
                }
            }
        }
        return lastData;
    }

    /**
     * Results come only when some room holds a wall with the same two corners, in either
     * direction. Type 1007 openings are then picked by an exact match of their centre point with
     * either end of the wall.
     */
    public ArrayList<OpeningModel> getCornerWindowsOnWall(WallModel wallModel) {
        ArrayList<OpeningModel> cornerWindows = new ArrayList<>();
        if (wallModel == null) {
            return cornerWindows;
        }
        RoomModel linkRoom = null;
        for (RoomModel room : rooms) {
            if (room.realityWalls != null) {
                for (WallModel wall : room.realityWalls) {
                    if ((wallModel.startCorner.isSampleWith(wall.startCorner)
                            && wallModel.endCorner.isSampleWith(wall.endCorner)
                            || wallModel.startCorner.isSampleWith(wall.endCorner)
                            && wallModel.endCorner.isSampleWith(wall.startCorner))) {
                        linkRoom = room;
                        break;
                    }
                }
            }
            if (linkRoom != null) {
                break;
            }
        }
        if (linkRoom != null) {
            for (OpeningModel openingModel : openings) {
                if (openingModel.openingType == 1007 && openingModel.centerPoint != null &&
                        (openingModel.centerPoint.equals(wallModel.startCorner.convertToPoint())
                                || openingModel.centerPoint.equals(wallModel.endCorner.convertToPoint()))) {
                    cornerWindows.add(openingModel);
                }
            }
        }
        return cornerWindows;
    }

    /**
     * Searches newest first and matches only type 1003 or 1005 openings whose point 4 or 5 equals
     * sP exactly.
     */
    public OpeningModel isOpeningPoint(PointF sP) {
        if (sP == null) {
            return null;
        }
        int size = openings.size();
        for (int i = size - 1; i >= 0; i--) {
            OpeningModel mOpeningModel = openings.get(i);
            if ((mOpeningModel.openingType == 1003 || mOpeningModel.openingType == 1005) && mOpeningModel.points != null &&
                    (sP.equals(mOpeningModel.points.get(4)) || sP.equals(mOpeningModel.points.get(5)))) {
                return mOpeningModel;
            }
        }
        return null;
    }

    /**
     * Bounding box as {left, top, right, bottom}. Corners with an x or y of 1 or less are ignored,
     * and null comes back when none remain.
     */
    private float[] getHouseBorder() {
        boolean hasBorder = false;
        float dis = 99999;
        float leftX = dis;
        float topY = dis;
        float rightX = -dis;
        float bottomY = -dis;
        for (int i = 0; i < corners.size(); i++) {
            CornerModel mCornerModel = corners.get(i);
            if (mCornerModel.x <= 1 || mCornerModel.y <= 1) {
                continue;
            }
            if (mCornerModel.x < leftX) {
                leftX = mCornerModel.x;
            }
            if (mCornerModel.x > rightX) {
                rightX = mCornerModel.x;
            }
            if (mCornerModel.y < topY) {
                topY = mCornerModel.y;
            }
            if (mCornerModel.y > bottomY) {
                bottomY = mCornerModel.y;
            }
            hasBorder = true;
        }
        if (hasBorder) {
            return new float[]{leftX, topY, rightX, bottomY};
        }
        return null;
    }

    /**
     * Left and right lists take the point's y, and top and bottom lists take its x. A point with x
     * equal to pointF goes to rightData, and one with equal y goes to bottomData.
     */
    private void getMarkByCenterPoint(PointF pointF, ArrayList<Float> leftData, ArrayList<Float> topData, ArrayList<Float> rightData, ArrayList<Float> bottomData, ArrayList<PointF> drawPortPoints) {
        if (!IdGenerator.isNullOrEmpty(drawPortPoints)) {
            for (PointF dP : drawPortPoints) {
                if (pointF.x > dP.x) {
                    leftData.add(dP.y);
                } else {
                    rightData.add(dP.y);
                }
                if (pointF.y > dP.y) {
                    topData.add(dP.x);
                } else {
                    bottomData.add(dP.x);
                }
            }
        }
    }

    /**
     * This needs at least two walls. Only the first type 1 corner that ends exactly one wall and
     * is not at endPoint is tried. Its point is returned when the line from endPoint to it crosses
     * that wall nowhere else; otherwise the result is null.
     */
    public PointF getSingleCloseLine(PointF endPoint, int touchRadius) {
        PointF singlePoint = null;
        if (endPoint == null || corners == null) {
            return singlePoint;
        }
        if (walls.size() < 2) {
            return singlePoint;
        }
        boolean hasIntersection = true;
        for (CornerModel cornerModel :
                corners) {
            if (cornerModel.type == 1) {
                List<WallModel> wallsWithPoint = getWallModelsWithPoint(cornerModel);
                if (wallsWithPoint.size() == 1 && !GeometryUtils.isNearlyEqualPoint(endPoint, cornerModel.convertToPoint())) {
                    PointF singlePoint1 = cornerModel.convertToPoint();
                    for (WallModel wallModel : wallsWithPoint) {
                        PointF intersectionPoint = GeometryUtils.segmentIntersectionPoint(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), endPoint, singlePoint1);
                        // Intersections at (0,0) or (-1,-1), or at either end of the candidate
                        // line, are not counted as crossings.
                        if (intersectionPoint != null && !intersectionPoint.equals(0, 0) && !intersectionPoint.equals(-1, -1)
                                && !GeometryUtils.isNearlyEqualPoint(singlePoint1, intersectionPoint) && !GeometryUtils.isNearlyEqualPoint(endPoint, intersectionPoint)) {
                            hasIntersection = false;
                            break;
                        }
                    }
                    if (hasIntersection) {
                        singlePoint = singlePoint1;
                    }
                    break;
                }
            }
        }
        return singlePoint;
    }

    /**
     * 创建异性窗
     *
     * @param openingModel 当前选中开洞
     * @param wallModel    选中墙
     * @return 状态，选择墙 不对，待测参数不对
     */
    public boolean createArcWindow(OpeningModel openingModel, WallModel wallModel) {
        if (openingModel == null || wallModel == null) {
            return false;
        }
        // Only a wall with isArcwall of 0 is handed to dealArcWall, and the opening is rebound
        // only when that call returns a wall.
        if (wallModel.isArcwall == 0) {
            WallModel addWallModel = dealArcWall(wallModel, openingModel.wallModel);
            if (addWallModel != null) {
                openingModel.wallModel = addWallModel;
                openingModel.wallName = addWallModel.name;
                return true;
            }
            return false;
        } else {
            openingModel.wallModel = wallModel;
            openingModel.wallName = wallModel.name;
            return true;
        }
    }

    /**
     * 检查当前门是否有红点
     */
    public boolean checkIfDrawRedPoint(OpeningModel selectOpening) {
        // Once any room exists, openings named with the "00000" prefix never get a red point.
        if (getRooms().size() > 0) {
            if (selectOpening.name.startsWith("00000")) {
                return false;
            }
        }
        // The probe point is the middle of points 4 and 5, shifted by the vector from point 0 to
        // point 4. With 4=(0,0), 5=(100,0) and 0=(0,-24) it lands at (50,24). A probe inside any
        // room means no red point.
        PointF middlePoint = new PointF((selectOpening.points.get(4).x + selectOpening.points.get(5).x) / 2f,
                (selectOpening.points.get(4).y + selectOpening.points.get(5).y) / 2f);
        Vector2 leftVector = new Vector2(selectOpening.points.get(4).x - selectOpening.points.get(0).x,
                selectOpening.points.get(4).y - selectOpening.points.get(0).y);
        PointF leftMiddle = new PointF(middlePoint.x + leftVector.x, middlePoint.y + leftVector.y);
        ArrayList<RoomModel> rooms = getRooms();
        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                RoomModel mRoomModel = rooms.get(i);
                if (GeometryUtils.isPointInPolygon(mRoomModel.points, leftMiddle)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 计算门牌号
     */
    public ArrayList<CornerModel> calcHouseNumberMark() {
        // Returns null when there are no walls. Corners are swept left to right from the leftmost
        // one. A corner whose y lies inside the y span of a finished wall is skipped, and so is
        // any corner at the origin.
        if (walls.size() == 0) {
            return null;
        }
        ArrayList<CornerModel> copyCorners = CornerModel.collectCopy(corners);
        Collections.sort(copyCorners, new Comparator<CornerModel>() {
            @Override
            public int compare(CornerModel o1, CornerModel o2) {
                return o1.x > o2.x ? 1 : -1;
            }
        });
        ArrayList<CornerModel> activeMarks = new ArrayList<>();
        ArrayList<CornerModel> pastMarks = new ArrayList<>();
        ArrayList<WallModel> finishWalls = new ArrayList<>();
        activeMarks.add(copyCorners.get(0));
        pastMarks.add(copyCorners.get(0));
        float xValue = copyCorners.get(0).x;

        for (CornerModel cornerModel : copyCorners) {
            if (pastMarks.contains(cornerModel))
                continue;
            if (GeometryUtils.isNearlyEqualPoint(cornerModel.convertToPoint(), new PointF(0, 0)))
                continue;
            if (!isLeftWall(finishWalls, cornerModel))
                continue;
            List<WallModel> wallsWithPoint = getWallsByCornerName(cornerModel.name);
            if (wallsWithPoint != null && wallsWithPoint.size() > 0) {
                // A wall becomes finished once both of its ends have been reached, which hides
                // later corners in its y range.
                for (WallModel w : wallsWithPoint) {
                    if (cornerModel.name.equals(w.startCornerName)) {
                        if (activeMarks.contains(w.endCorner) && !finishWalls.contains(w))
                            finishWalls.add(w);
                    } else {
                        if (activeMarks.contains(w.startCorner) && !finishWalls.contains(w))
                            finishWalls.add(w);
                    }
                }
                if (!activeMarks.contains(cornerModel)) {
                    activeMarks.add(cornerModel);
                    pastMarks.add(cornerModel);
                }
            } else {
                pastMarks.add(cornerModel);
            }
        }
        Collections.sort(activeMarks, new Comparator<CornerModel>() {
            @Override
            public int compare(CornerModel o1, CornerModel o2) {
                return o1.y > o2.y ? 1 : -1;
            }
        });
        pastMarks.clear();
        // Among marks that share a y, the one with the smaller x is kept; on equal x the later one
        // is dropped.
        for (int i = 0; i < activeMarks.size(); i++) {
            CornerModel activeMark = activeMarks.get(i);
            if (pastMarks.contains(activeMark))
                continue;
            for (int j = i + 1; j < activeMarks.size(); j++) {
                CornerModel mCornerModel = activeMarks.get(j);
                if (pastMarks.contains(mCornerModel))
                    continue;
                if (activeMark.y == mCornerModel.y) {
                    if (activeMark.x > mCornerModel.x) {
                        pastMarks.add(activeMark);
                        break;
                    } else if (mCornerModel.x >= activeMark.x) {
                        pastMarks.add(mCornerModel);
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
        activeMarks.removeAll(pastMarks);
        Collections.sort(activeMarks, new Comparator<CornerModel>() {
            @Override
            public int compare(CornerModel o1, CornerModel o2) {
                return o1.y > o2.y ? 1 : -1;
            }
        });
        // All remaining marks are lined up on the x of the leftmost corner.
        for (CornerModel mark :
                activeMarks) {
            mark.x = xValue;
        }
        Logger.e("NumberMark", IdGenerator.gson().toJson(activeMarks));
        return activeMarks;
    }

    /**
     * An empty finishWalls means every corner qualifies.
     */
    public boolean isLeftWall(ArrayList<WallModel> finishWalls, CornerModel cornerModel) {
        float dataY = cornerModel.y;
        for (WallModel wall : finishWalls) {
            float startY = wall.startCorner.y;
            float endY = wall.endCorner.y;
            float topY = Math.min(startY, endY);
            float bottomY = Math.max(startY, endY);
            if (isInRange(topY, bottomY, dataY)) return false;
        }
        return true;
    }


    /**
     * When the wall is in several rooms, the last matching room in the list is returned, because
     * only the inner loop breaks.
     */
    public RoomModel isWallCanEdit(WallModel wall) {
        if (wall == null) {
            return null;
        }
        RoomModel room1 = null;
        for (RoomModel room : rooms) {
            if (room.realityWalls != null) {
                for (WallModel roomWall : room.realityWalls) {
                    if (wall.name.equals(roomWall.name)) {
                        room1 = room;
                        break;
                    }
                }
            }
        }
        if (room1 != null) {
            return room1;
        }
        return null;
    }

    public boolean changeWallDistance(WallModel wall, float dis, RoomModel room) {
        // With no room there is nothing to edit, and the call counts as success. A null wall or a
        // distance of zero or less is rejected.
        if (room == null) return true;
        if (wall == null || dis <= 0) {
            return false;
        }
        if (room.realityWalls == null) {
            return false;
        }
        int roomSize = room.realityWalls.size();
        int dataIndex = -1;
        for (int i = 0; i < roomSize; i++) {
            WallModel roomWall = room.realityWalls.get(i);
            if (roomWall.name.equals(wall.name)) {
                dataIndex = i;
                break;
            }
        }
        if (dataIndex == -1) {
            return false;
        }
        // Neighbours wrap round the room: with four walls and the edited wall at index 3, the next
        // wall is index 0 and the one after it is index 1.
        WallModel nextWall = room.realityWalls.get((dataIndex + 1 + roomSize) % roomSize);
        WallModel nextTwoWall = room.realityWalls.get((dataIndex + 2 + roomSize) % roomSize);
        if (nextWall == null || nextTwoWall == null) {
            return false;
        }
        // The old lengths and the old end points p1 and p2 are kept because each wall's openings
        // are repositioned from where that wall used to be.
        float wall1Dis = wall.distance;
        float wall2Dis = nextWall.distance;
        float wall3Dis = nextTwoWall.distance;
        // 拿取一边的点
        PointF p1 = wall.endCorner.convertToPoint();
        PointF p2 = nextWall.endCorner.convertToPoint();
        // 记录下相邻墙上的门
        ArrayList<OpeningModel> nextOpeningModels = getDoorByWall(nextWall);
        // 求下一个点的位置，以第一堵墙的起点为中心，距离为d, b - a单位向量：f
        Vector2 f = new Vector2(wall.endCorner.x - wall.startCorner.x, wall.endCorner.y - wall.startCorner.y).normalize().scale(dis / 10f);
        // 得到新端点
        PointF mPoint = new PointF(wall.startCorner.x + f.x, wall.startCorner.y + f.y);
        // The next wall's direction is stretched to a million units so that the segment from
        // mPoint acts like an unbounded line when it is intersected with the third wall's line.
        Vector2 f1 = new Vector2(nextWall.endCorner.x - nextWall.startCorner.x, nextWall.endCorner.y - nextWall.startCorner.y).normalize().scale(1000000);
        PointF fakePoint = new PointF(mPoint.x + f1.x, mPoint.y + f1.y);
        // 求第二堵墙的偏移量，与第三堵墙的交点
        PointF mPoint2 = GeometryUtils.lineIntersection(nextTwoWall.startCorner.convertToPoint(), nextTwoWall.endCorner.convertToPoint(), mPoint, fakePoint);
        // A result of (0,0) or (-1,-1) from the intersection counts as failure. Returning here
        // leaves every wall, corner and point unchanged.
        if (GeometryUtils.isNearlyEqualPoint(mPoint2, new PointF(0, 0))) {
            return false;
        }
        if (GeometryUtils.isNearlyEqualPoint(mPoint2, new PointF(-1, -1))) {
            return false;
        }
        // 新端点已经计算完成
        wall.endCorner.set(mPoint.x, mPoint.y);
        nextWall.startCorner.set(mPoint.x, mPoint.y);
        nextWall.endCorner.set(mPoint2.x, mPoint2.y);
        nextTwoWall.startCorner.set(mPoint2.x, mPoint2.y);
        // 对内存中的角设置值
        changeCornerPosition(wall.endCorner.name, mPoint.x, mPoint.y);
        changeCornerPosition(nextWall.endCorner.name, mPoint2.x, mPoint2.y);
        // Lengths are stored as ten times the plan distance, truncated, so 300.57 becomes 3005.
        // dis uses the same scale, so a dis of 3000 puts the new end 300 plan units from the
        // wall's start.
        wall.distance = (int) (GeometryUtils.distance(wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint()) * 10f);
        nextWall.distance = (int) (GeometryUtils.distance(nextWall.startCorner.convertToPoint(), nextWall.endCorner.convertToPoint()) * 10f);
        nextTwoWall.distance = (int) (GeometryUtils.distance(nextTwoWall.startCorner.convertToPoint(), nextTwoWall.endCorner.convertToPoint()) * 10f);
        // room内多边形同步更改
        room.points.get((dataIndex + 1 + roomSize) % roomSize).set(mPoint.x, mPoint.y);
        room.points.get((dataIndex + 2 + roomSize) % roomSize).set(mPoint2.x, mPoint2.y);
        // Room 门和窗更改
        changeOpengsOnWall(wall, wall1Dis, 0, p1);
        Vector2 vPoint = changeOpengsOnWall(nextWall, wall2Dis, 1, p2);
        // p2 was both the old end of the next wall and the old start of the third, so it anchors
        // the openings on both.
        changeOpengsOnWall(nextTwoWall, wall3Dis, 2, p2);
        room.changeRoomLabelPosition();
        changeCornerWindowOfRoom(room);
        changeBoxesOfRoom(room, wall, nextWall, nextTwoWall);
        // Linked rooms are adjusted last. This uses the doors captured on the next wall before it
        // moved and the shift returned for that wall.
        changeLinkRooms(room, nextWall, nextOpeningModels, vPoint);
        return true;
    }

    private void changeCornerWindowOfRoom(RoomModel room) {
        if (room == null) return;
        for (OpeningModel opening : openings) {
            // Type 1007 openings of this room are redrawn after its walls move.
            if (opening.openingType == 1007 &&
                    room.name.equals(opening.roomName)) {
                drawCornerWindow(opening, false);
            }
        }
    }

}
