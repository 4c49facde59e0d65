package com.teltedor.measure.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模型管理类
 * 实现模型数据ADT
 */
public class DrawModel implements Serializable {

    private ArrayList<RoomModel> rooms;
    private ArrayList<OpeningModel> openings;
    private ArrayList<BoxModel> boxes;

    /**
     * 墙体变化后更新房间内柜体的参考点和距离
     */
    private void changeBoxesOfRoom(RoomModel room, WallModel wall1, WallModel wall2, WallModel wall3) {
        // Only room is checked here. wall1, wall2 and wall3 are read only for type 2002 boxes
        // without a droop point, and they must be non-null there.
        if (room == null) {
            return;
        }
        for (BoxModel box : boxes) {
            if (box.boxesType == 2002) {
                // A droop point that is null or equal to (0, 0) counts as unset. Such boxes are
                // repositioned through their reference wall instead.
                if (box.droopPoint != null && !box.droopPoint.equals(new PointF(0, 0))) {
                    PointF pointA = getBoxMinDistanceInRoom(box.circleCentre, room, 1);
                    PointF pointB = getBoxMinDistanceInRoom(box.circleCentre, room, 2);
                    if (pointA != null && pointB != null) {
                        box.droopPoint = pointA;
                        box.contraryPoint = pointB;
                        // The centre distance is multiplied by 10, half the box length is
                        // subtracted, and the result is truncated toward zero. Example: a distance
                        // of 50 and a length of 120 give 500 - 60 = 440.
                        box.droopDistance = (int) (GeometryUtils.distance(pointA, box.circleCentre) * 10 - box.length / 2.0F);
                        box.contraryDistance = (int) (GeometryUtils.distance(pointB, box.circleCentre) * 10 - box.width / 2.0F);
                    }
                } else {
                    WallModel changeWall;
                    // A negative step marks a box with no wall offset to keep up to date.
                    if (box.referWall1 != null && box.asymptotePoint1 != null && !(box.step < 0)) {
                        // When the reference wall is wall1 or wall2, the offset is measured from
                        // its start corner and re-anchored at the end corner. For wall3 it is the
                        // other way round.
                        if (wall1.name.equals(box.referWall1.name) || wall2.name.equals(
                            box.referWall1.name)) {
                            changeWall = box.referWall1;
                            // Whichever of the box's first two points is the foot of
                            // asymptotePoint1 on the wall is the edge that the step is measured
                            // to.
                            if (GeometryUtils.isSamePoint(GeometryUtils
                                .getFootPoint(box.asymptotePoint1, changeWall.startCorner.convertToPoint(),
                                    changeWall.endCorner.convertToPoint()), box.points.get(0))) {
                                // A distance within 1 of the stored step means this side of the
                                // wall did not move, so the box keeps its references.
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(0), changeWall.startCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                // The new asymptotePoint2 is the end corner projected onto the
                                // asymptote line. The step becomes that corner's distance to the
                                // box edge, times 10. A null projection leaves both values
                                // unchanged.
                                PointF point = GeometryUtils
                                    .getFootPoint(changeWall.endCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.endCorner.convertToPoint(), box.points.get(0))
                                        * 10;
                                }
                            } else {
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(1), changeWall.startCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                PointF point = GeometryUtils
                                    .getFootPoint(changeWall.endCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.endCorner.convertToPoint(), box.points.get(1))
                                        * 10;
                                }
                            }
                        } else if (wall3.name.equals(box.referWall1.name)) {
                            changeWall = box.referWall1;
                            if (GeometryUtils
                                .isSamePoint(GeometryUtils.getFootPoint(box.asymptotePoint1,
                                    changeWall.startCorner.convertToPoint(),
                                    changeWall.endCorner.convertToPoint()),
                                    box.points.get(0))) {
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(0), changeWall.endCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                PointF point = GeometryUtils
                                    .getFootPoint(changeWall.startCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.startCorner.convertToPoint(),
                                            box.points.get(0))
                                        * 10;
                                }
                            } else {
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(1), changeWall.endCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                PointF point = GeometryUtils
                                    .getFootPoint(changeWall.startCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.startCorner.convertToPoint(),
                                            box.points.get(1))
                                        * 10;
                                }
                            }
                        }
                    }
                }
            } else {
                if (box.boxesType == 2001) {
                    if (box.droopPoint != null && !box.droopPoint.equals(new PointF(0, 0))
                        && box.contraryPoint != null && !box.contraryPoint
                        .equals(new PointF(0, 0))) {
                        // Type 2001 updates only when both reference points are set. Its distances
                        // are plain centre distances times 10, with no half size subtracted: 30.5
                        // gives 305.
                        PointF pointA = getBoxMinDistanceInRoom(box.circleCentre, room, 1);
                        PointF pointB = getBoxMinDistanceInRoom(box.circleCentre, room, 2);
                        if (pointA != null && pointB != null) {
                            box.droopPoint = pointA;
                            box.contraryPoint = pointB;
                            box.droopDistance = (int) (GeometryUtils
                                .distance(pointA, box.circleCentre) * 10);
                            box.contraryDistance = (int) (GeometryUtils
                                .distance(pointB, box.circleCentre) * 10);
                        }
                    }
                }
            }
        }
    }

    /**
     *修改连通房间的函数
     */
    private void changeLinkRooms(RoomModel room, WallModel wall, ArrayList<OpeningModel> openings,
        Vector2 vector) {
        if (openings == null) {
            return;
        }

        // These are rooms reached through a connecting opening on this wall, in either direction.
        ArrayList<RoomModel> changedRooms = new ArrayList<>();
        PointF point1;
        for (OpeningModel openingModel : openings) {
            if (openingModel.openingType == 1003 || openingModel.openingType
                == 1005) {

                if (openingModel.wallName.equals(wall.name)) {
                    WallModel tempWall = getWallByName(openingModel.connectWallName);
                    if (tempWall != null) {
                        RoomModel tempRoom = getRoomByName(tempWall.roomName);
                        if (tempRoom != null && !changedRooms.contains(tempRoom)) {
                            changedRooms.add(tempRoom);
                        }
                    }
                } else if (wall.name.equals(openingModel.connectWallName)) {
                    WallModel tempWall = getWallByName(openingModel.wallName);
                    if (tempWall != null) {
                        RoomModel tempRoom = getRoomByName(tempWall.roomName);
                        if (tempRoom != null && !changedRooms.contains(tempRoom)) {
                            changedRooms.add(tempRoom);
                        }
                    }

                    // The shift is derived once, from the first opening whose connecting wall is
                    // this wall. It is the vector from that opening's fifth point to the point's
                    // foot on the wall. A vector passed in is kept as it is.
                    if (vector == null) {
                        point1 = GeometryUtils
                            .getFootPoint(openingModel.points.get(4), wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint());
                        vector = new Vector2(point1.x - openingModel.points.get(4).x,
                            point1.y - openingModel.points.get(4).y);
                    }
                }
            }
        }

        // Nothing moves when no linked room was found or no shift could be derived.
        if (changedRooms.size() <= 0) {
            return;
        }

        if (vector == null) {
            return;
        }

        // changedRooms is both the list to search and the result. findChangedRoom appends only
        // after its loop over the input, so the list is not changed while it is being iterated.
        findChangedRoom(room, changedRooms, changedRooms);

        if (changedRooms.size() > 0) {
            for (RoomModel tempRoom : changedRooms) {
                // The room being edited is never shifted here; only rooms linked to it are.
                if (!tempRoom.name.equals(room.name) && vector != null) {
                    changeRoomPosition(tempRoom, vector.x, vector.y);
                }
            }
        }
    }

    /**
     * 递归查找通过门洞连通的房间
     */
    private void findChangedRoom(RoomModel room, ArrayList<RoomModel> rooms,
        ArrayList<RoomModel> changedRooms) {

        // Rooms found in this pass are kept apart and appended after the loop, then searched in
        // turn. The recursion ends when a pass finds no room outside changedRooms other than room.
        ArrayList<RoomModel> tempChangeRooms = new ArrayList<>();
        for (RoomModel tempRoom : rooms) {
            if (tempRoom.name.equals(room.name)) {
                continue;
            }

            for (WallModel wallModel : tempRoom.realityWalls) {
                ArrayList<OpeningModel> openings = getOpeningsWithWallName(wallModel.name);

                if (openings != null) {
                    for (OpeningModel openingModel : openings) {
                        if (openingModel.openingType == 1003
                            || openingModel.openingType == 1005) {

                            WallModel tempWall = getWallByName(openingModel.connectWallName);
                            if (tempWall != null) {
                                RoomModel tempRoom1 = getRoomByName(tempWall.roomName);
                                if (tempRoom1 != null && !room.name.equals(tempRoom1.name) && !changedRooms
                                    .contains(tempRoom1)) {
                                    tempChangeRooms.add(tempRoom1);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (tempChangeRooms.size() > 0) {
            changedRooms.addAll(tempChangeRooms);
            findChangedRoom(room, tempChangeRooms, changedRooms);
        }
    }

    /**
     * 改变房间的位置
     */
    private void changeRoomPosition(RoomModel room, float x, float y) {
        if (room == null) {
            return;
        }
        for (PointF point : room.points) {
            // The corner is looked up before the point is shifted, so the lookup sees the old
            // coordinates. Both are then moved by the same amount so they stay in step.
            CornerModel cm = getCornerModel(point);
            cm.x += x;
            cm.y += y;
            point.x += x;
            point.y += y;
        }
        // Boxes belong to a room by name, so every box carrying this room's name moves with it.
        for (BoxModel boxModel : boxes) {
            if (boxModel.roomName.equals(room.name)) {
                boxModel.changeBoxPosition(x, y);
            }
        }

        ArrayList<OpeningModel> tempOpenings = getRoomOpenings(room);
        if (tempOpenings != null) {
            for (OpeningModel openingModel : tempOpenings) {
                openingModel.changeOpenPosition(x, y);
            }
        }

        // Corner windows are tied to the room by name rather than through a wall, so they are
        // moved separately from the wall openings above.
        ArrayList<OpeningModel> cornerWindows = getRoomCornerWindows(room.name);
        for (OpeningModel openingModel : cornerWindows) {
            openingModel.changeOpenPosition(x, y);
        }

        room.changeRoomLabelPosition();
    }

    /**
     * 改变墙壁上的开口
     */
    public Vector2 changeOpengsOnWall(WallModel wall, float distance, int flag, PointF point) {
        // Returns the shift applied to openings that were off the wall, or the recentring shift of
        // the last type 1006 opening on an arc wall. Returns null when neither happened.
        Vector2 vector = null;
        ArrayList<OpeningModel> openings = getOpeningsWithWallName(wall.name);
        if (openings != null && openings.size() > 0) {
            for (OpeningModel openingModel : openings) {
                // Openings whose first point lies 0.1 or more off the wall line are pulled back
                // onto it. Every such opening gets the same shift, taken from the first one found.
                if (GeometryUtils
                    .distanceToLine(openingModel.points.get(0), wall.startCorner.convertToPoint(),
                        wall.endCorner.convertToPoint()) >= 0.1) {
                    PointF temp;
                    if (vector == null) {
                        temp = GeometryUtils
                            .getFootPoint(openingModel.points.get(0), wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint());
                        vector = new Vector2(temp.x - openingModel.points.get(0).x,
                            temp.y - openingModel.points.get(0).y);
                    }
                    openingModel.changeOpenPosition(vector.x, vector.y);
                }

                // On an arc wall, a type 1006 opening is recentred on the wall midpoint and the
                // arc control point follows by the same vector. The opening is then stretched to
                // the wall's length. Example: a wall distance of 300 and a width of 200 give a
                // scale of 1.5.
                if (openingModel.openingType == 1006 && wall.isArcwall == 1) {
                    if (openingModel.openingType == 1006
                        && openingModel.width != wall.distance) {
                        vector = new Vector2(
                            (wall.startCorner.x + wall.endCorner.x) / 2 - (
                                openingModel.points.get(0).x + openingModel.points.get(1).x) / 2,
                            (wall.startCorner.y + wall.endCorner.y) / 2 - (
                                openingModel.points.get(0).y + openingModel.points.get(1).y) / 2);

                        wall.arcControlPoint.x = wall.arcControlPoint.x + vector.x;
                        wall.arcControlPoint.y = wall.arcControlPoint.y + vector.y;
                        Matrix matrix = new Matrix();
                        matrix.setTranslate(vector.x, vector.y);
                        GeometryUtils.transformPoints(matrix, openingModel.points);
                        float scale = wall.distance / openingModel.width;
                        matrix.reset();
                        // Scaling is about the wall midpoint and along the x axis only; y keeps a
                        // factor of 1.
                        matrix.setScale(scale, 1, (wall.startCorner.x + wall.endCorner.x) / 2,
                            (wall.startCorner.y + wall.endCorner.y) / 2);
                        GeometryUtils.transformPoints(matrix, openingModel.points);
                        openingModel.width = wall.distance;
                    }
                } else if (openingModel.openingType != 1007 && openingModel.asymptotePoint1 != null && openingModel.asymptotePoint2 != null) {
                    // An unchanged wall length leaves the opening offsets as they are.
                    if (wall.distance == distance) {
                        continue;
                    }
                    // Flags 0 and 1 keep the offset measured from the start corner and re-anchor
                    // at the end corner. Flag 2 does the reverse. Any other flag changes nothing
                    // here.
                    if (flag == 0 || flag == 1) {
                        if (GeometryUtils
                            .isSamePoint(GeometryUtils.getFootPoint(openingModel.asymptotePoint1,
                                wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint()), openingModel.points.get(0))) {
                            // A distance within 1 of the stored step means the start side did not
                            // move, so the opening keeps its references.
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(0), wall.startCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .getFootPoint(wall.endCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.endCorner.convertToPoint(), openingModel.points.get(0))
                                    * 10;
                            }
                        } else {
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(1), wall.startCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .getFootPoint(wall.endCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.endCorner.convertToPoint(), openingModel.points.get(1))
                                    * 10;
                            }
                        }
                    } else if (flag == 2) {
                        if (GeometryUtils
                            .isSamePoint(GeometryUtils.getFootPoint(openingModel.asymptotePoint1,
                                wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint()), openingModel.points.get(0))) {
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(0), wall.endCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .getFootPoint(wall.startCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.startCorner.convertToPoint(), openingModel.points.get(0))
                                    * 10;
                            }
                        } else {
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(1), wall.endCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .getFootPoint(wall.startCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.startCorner.convertToPoint(), openingModel.points.get(1))
                                    * 10;
                            }
                        }
                    }
                }
            }
        }

        return vector;
    }

    /**
     * 改变转角的位置
     */
    public void changeCornerPosition(String name, float x, float y) {
        // An unknown corner name is ignored.
        CornerModel corner = getCornerByName(name);
        if (corner != null) {
            corner.set(x, y);
        }
    }

    /**
     * 获取房间墙壁上的所有门窗
     */
    public ArrayList<OpeningModel> getRoomOpenings(RoomModel room) {
        // The result is null only for a null room. A room without walls gives an empty list.
        if (room != null) {
            ArrayList<OpeningModel> openingModelArrayList = new ArrayList<>();
            if (room.realityWalls != null) {
                for (WallModel wall : room.realityWalls) {
                    ArrayList<OpeningModel> list = getOpeningsWithWallName(wall.name);
                    openingModelArrayList.addAll(list);
                }
            }
            return openingModelArrayList;
        }

        return null;
    }

    /**
     * 获取房间的所有角窗
     */
    public ArrayList<OpeningModel> getRoomCornerWindows(String roomName) {
        // The result is never null. Openings without a room name are skipped.
        ArrayList<OpeningModel> openings = new ArrayList<>();
        for (OpeningModel openingModel : this.openings) {
            if (openingModel.roomName != null
                && openingModel.openingType == 1007
                && openingModel.roomName.equals(roomName)) {

                openings.add(openingModel);
            }
        }
        return openings;
    }

    /**
     * 获取户型的外边线的点
     */
    public ArrayList<LineSegment> getHouseOutPoints() {

        if (rooms == null || rooms.isEmpty()) {
            return null;
        }

        // Outlines are built from the model returned here, not from this model's rooms directly.
        DrawModel drawModel = getReconstructionDrawModleWithDrawModel(this);

        ArrayList<HashMap<String, Object>> lines = new ArrayList<>();
        for (RoomModel roomModel : drawModel.rooms) {
            HashMap<String, Object> map = getRoomOutPoints(roomModel);
            if (map != null) {
                lines.add(map);
            }
        }

        // A single outline is returned as it is. Several outlines are merged into the first map in
        // order, with tail set only on the last merge. The result is null when no room yields an
        // outline.
        if (lines.size() == 1) {
            return (ArrayList<LineSegment>) lines.get(0).get("lines");
        } else if (lines.size() > 1) {
            HashMap<String, Object> map = lines.get(0);
            for (int i = 1; i < lines.size(); i++) {
                boolean tail = false;
                if (i == lines.size() - 1) {
                    tail = true;
                }
                mergeRoomOutLines(map, lines.get(i), tail);
            }
            return (ArrayList<LineSegment>) map.get("lines");
        }
        return null;
    }

    /**
     * The line is added only if both ends exist, isPointsClose does not find them within 0.08 of
     * each other, and no equal line is already present. Returns whether it was added.
     */
    private boolean addLineInRoom(ArrayList<LineSegment> linesList, LineSegment line) {
        if (linesList == null || line == null || line.start == null || line.end == null
            || GeometryUtils.isPointsClose(line.start, line.end, 0.08f)) {
            return false;
        } else {

            if (!linesList.contains(line)) {
                linesList.add(line);
                return true;
            }
            return false;
        }
    }

    /**
     * 将点的x坐标吸附到相差不超过1的已有x值上
     */
    private void hasSampleX(ArrayList<Float> sX, PointF point) {
        // The x value snaps to the first entry within 1 in list order, not the nearest one. The
        // new x is not added to sX.
        for (Float aFloat : sX) {
            // Every comparison is logged, including those that do not match.
            Logger.e("DrawModel", "hasSampleX : " + Math.abs(aFloat - point.x));
            if (Math.abs(aFloat - point.x) <= 1f) {
                point.x = aFloat;
                break;
            }
        }
    }

    /**
     * 将点的y坐标吸附到相差不超过1的已有y值上
     */
    private void hasSampleY(ArrayList<Float> sY, PointF point) {
        // This follows the same rule as hasSampleX, applied to y and without logging.
        for (Float aFloat : sY) {
            if (Math.abs(aFloat - point.y) <= 1f) {
                point.y = aFloat;
                break;
            }
        }
    }

}
