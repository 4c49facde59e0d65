package com.teltedor.measure.model;

import android.content.Context;
import android.graphics.PointF;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.utils.common.DisplayUtil;
import com.teltedor.measure.utils.common.LogUtil;
import com.teltedor.measure.utils.geometry.GeometryUtil;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawModel implements Serializable {
    /**
     * Held statically for the lifetime of the class and used only to convert model lengths to
     * pixels.
     */
    private static Context mContext = FWApplication.getAppContext();
    // 所有的房间模型
    private ArrayList<RoomModel> rooms;

    // 所有的包框模型
    private ArrayList<BoxModel> boxes;

    /**
     * 重新计算包框线
     */
    private void calculateBox() {

        for (int i = 0; i < boxes.size(); i++) {

            BoxModel box = boxes.get(i);
            // Derived points are cleared before each recalculation so results do not pile up
            // across calls. A box whose first reference wall is no longer found keeps an empty
            // list and is skipped.
            if (box.tempPoints != null) box.tempPoints.clear();

            WallModel referWall = getWallByName(box.referWall1.name);
            if (referWall == null) continue;

            switch (box.boxesType) {
                // box around a circle centre, shifted off two reference walls
                case 2001: {

                    PointF p1 = box.droopPoint;
                    box.tempCircleCentre = new PointF(box.circleCentre.x, box.circleCentre.y);

                    // The shift is 5% of the wall length, converted to pixels, and the centre
                    // moves half of it toward each reference wall. Example: length 200 gives 10
                    // before conversion, then a move of 5 per wall.
                    float distance = DisplayUtil.toPixels(referWall.length * 0.05f, mContext);

                    // The box's room is compared with the room holding the midpoint of the wall's
                    // left face. If they match, the left face faces this room; otherwise the right
                    // face is used.
                    PointF midyPointRefer = new PointF((referWall.bottomLeftPoint.x + referWall.topLeftPoint.x) / 2,
                            (referWall.bottomLeftPoint.y + referWall.topLeftPoint.y) / 2);
                    HashMap midPointRoom = isInRoomWithPoint(midyPointRefer, rooms);
                    String roomName = (String) midPointRoom.get("roomName");
                    if (box.roomName.equals(roomName)) {
                        PointF p2 = GeometryUtil.getProjectionOnSegment(p1, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        Vector2 v = new Vector2(p2.x - p1.x, p2.y - p1.y);
                        v = v.normalize();
                        v.x = v.x * distance / 2;
                        v.y = v.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v.x, box.tempCircleCentre.y + v.y);
                    } else {
                        PointF p2 = GeometryUtil.getProjectionOnSegment(p1, referWall.bottomRightPoint, referWall.topRightPoint);
                        Vector2 v = new Vector2(p2.x - p1.x, p2.y - p1.y);
                        v = v.normalize();
                        v.x = v.x * distance / 2;
                        v.y = v.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v.x, box.tempCircleCentre.y + v.y);
                    }
                    WallModel referWall2 = getWallByName(box.referWall2.name);
                    PointF p_2 = box.contraryPoint;
                    PointF midPoint2Refer2 = new PointF((referWall2.bottomLeftPoint.x + referWall2.topLeftPoint.x) / 2,
                            (referWall2.bottomLeftPoint.y + referWall2.topLeftPoint.y) / 2);
                    HashMap midPoint2Room = isInRoomWithPoint(midPoint2Refer2, rooms);
                    String room2Name = (String) midPoint2Room.get("roomName");
                    if (box.roomName.equals(room2Name)) {
                        PointF p2 = GeometryUtil.getProjectionOnSegment(p_2, referWall2.bottomLeftPoint, referWall2.topLeftPoint);
                        Vector2 v_2 = new Vector2(p2.x - p_2.x, p2.y - p_2.y);
                        v_2 = v_2.normalize();
                        v_2.x = v_2.x * distance / 2;
                        v_2.y = v_2.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v_2.x, box.tempCircleCentre.y + v_2.y);
                    } else {
                        PointF p2 = GeometryUtil.getProjectionOnSegment(p_2, referWall2.bottomRightPoint, referWall2.topRightPoint);
                        Vector2 v = new Vector2(p2.x - p_2.x, p2.y - p_2.y);
                        v = v.normalize();
                        v.x = v.x * distance / 2;
                        v.y = v.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v.x, box.tempCircleCentre.y + v.y);
                    }
                    break;
                }
                // box placed along a single reference wall
                case 2002: {
                    PointF p3 = box.points.get(0);
                    PointF p4 = box.points.get(1);

                    RoomModel room = getRoomByName(box.roomName);
                    if (room != null) {
                        // For 2002 the reference wall is swapped for a rebuilt temporary wall
                        // within the box's room. Its corners are recomputed only when rebuildWall
                        // returned a "p1" entry.
                        HashMap rebuildWallMap = rebuildWall(room, referWall);
                        referWall = (WallModel) rebuildWallMap.get("tempWall");

                        PointF p1_temp = (PointF) rebuildWallMap.get("p1");
                        PointF p2_temp = (PointF) rebuildWallMap.get("p2");
                        ArrayList tempWalls = (ArrayList) rebuildWallMap.get("walls");
                        if (p1_temp != null) {
                            referWall = calcTempWallCorners(p1_temp, p2_temp, tempWalls, referWall);
                        }
                    }

                    float boxesWidth = DisplayUtil.toPixels(box.width * 0.05f, mContext);

                    PointF midyPointRefer = new PointF((referWall.bottomLeftPoint.x + referWall.topLeftPoint.x) / 2,
                            (referWall.bottomLeftPoint.y + referWall.topLeftPoint.y) / 2);
                    HashMap midPointRoom = isInRoomWithPoint(midyPointRefer, rooms);
                    String roomName = (String) midPointRoom.get("roomName");
                    float drick = DisplayUtil.toPixels(box.step * 0.05f, mContext);

                    if (box.tempPoints != null)
                        box.tempPoints.clear();

                    if (box.roomName.equals(roomName)) {


                        PointF p_1 = GeometryUtil.getProjectionOnSegment(p3, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        PointF p_2 = GeometryUtil.getProjectionOnSegment(p4, referWall.bottomLeftPoint, referWall.topLeftPoint);

                        // A projection of (0,0) is treated as "does not fall on the wall face".
                        // When either end misses, the box is not projected. Instead it is moved as
                        // a whole, and break at the end of this block leaves the switch without
                        // running the projection path below.
                        if (p_1.equals(0, 0) || p_2.equals(0, 0)) {

                            // The box is anchored at the wall end nearer asymptotePoint2. Its
                            // first corner is placed drick along the wall from that end, and the
                            // other three original points get the same translation, so the box
                            // keeps its shape and size.
                            if (GeometryUtil.distance(box.asymptotePoint2, referWall.bottomLeftPoint) < GeometryUtil.distance(box.asymptotePoint2,
                                    referWall.topLeftPoint)) {
                                Vector2 vTemp = new Vector2(referWall.topLeftPoint.x - referWall.bottomLeftPoint.x,
                                        referWall.topLeftPoint.y - referWall.bottomLeftPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.bottomLeftPoint.x,
                                        vTemp.y + referWall.bottomLeftPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            } else {
                                Vector2 vTemp = new Vector2(referWall.bottomLeftPoint.x - referWall.topLeftPoint.x,
                                        referWall.bottomLeftPoint.y - referWall.topLeftPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.topLeftPoint.x,
                                        vTemp.y + referWall.topLeftPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            }
                            break;
                        }

                        // The offset direction runs from the midpoint of the p3–p4 edge to its
                        // projection on the wall. The two far corners are the two projected points
                        // moved by boxesWidth along it. Example: width 40 gives 40 * 0.05 = 2
                        // before pixel conversion.
                        PointF midPointTemp = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);
                        PointF midPointTempVR = GeometryUtil.getProjectionOnSegment(midPointTemp, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        Vector2 v0Temp = new Vector2(midPointTempVR.x - midPointTemp.x, midPointTempVR.y - midPointTemp.y);
                        v0Temp = v0Temp.normalize();

                        PointF p1Temp = GeometryUtil.getProjectionOnSegment(p3, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        if (p1Temp.equals(0, 0)) {
                            p1Temp = GeometryUtil.getProjectionOnLine(p3, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        }
                        // tempPoints is built in ring order: projection of p3, projection of p4,
                        // far corner of p4, far corner of p3. A projection that misses the segment
                        // falls back to the projection on the infinite wall line.
                        box.tempPoints.add(p1Temp);
                        PointF p2Temp = new PointF(p1Temp.x, p1Temp.y);
                        PointF p3Temp = GeometryUtil.getProjectionOnSegment(p4, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        if (p3Temp.equals(0, 0)) {
                            p3Temp = GeometryUtil.getProjectionOnLine(p4, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        }
                        PointF p4Temp = new PointF(p3Temp.x, p3Temp.y);
                        box.tempPoints.add(p3Temp);
                        p3Temp = new PointF(p4Temp.x + v0Temp.x * boxesWidth, p4Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p3Temp);
                        p4Temp = new PointF(p2Temp.x + v0Temp.x * boxesWidth, p2Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p4Temp);

                    } else {

                        PointF p_1 = GeometryUtil.getProjectionOnSegment(p3, referWall.bottomRightPoint, referWall.topRightPoint);
                        PointF p_2 = GeometryUtil.getProjectionOnSegment(p4, referWall.bottomRightPoint, referWall.topRightPoint);

                        if (p_1.equals(0, 0) || p_2.equals(0, 0)) {

                            if (GeometryUtil.distance(box.asymptotePoint2, referWall.bottomRightPoint) < GeometryUtil.distance(box
                                    .asymptotePoint2, referWall.topRightPoint)) {
                                Vector2 vTemp = new Vector2(referWall.topRightPoint.x - referWall.bottomRightPoint.x,
                                        referWall.topRightPoint.y - referWall.bottomRightPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.bottomRightPoint.x,
                                        vTemp.y + referWall.bottomRightPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            } else {
                                Vector2 vTemp = new Vector2(referWall.bottomRightPoint.x - referWall.topRightPoint.x,
                                        referWall.bottomRightPoint.y - referWall.topRightPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.topRightPoint.x,
                                        vTemp.y + referWall.topRightPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            }
                            break;
                        }

                        PointF midPointTemp = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);
                        PointF midPointTempVR = GeometryUtil.getProjectionOnSegment(midPointTemp, referWall.bottomRightPoint, referWall
                                .topRightPoint);
                        Vector2 v0Temp = new Vector2(midPointTempVR.x - midPointTemp.x, midPointTempVR.y - midPointTemp
                                .y);
                        v0Temp = v0Temp.normalize();

                        PointF p1Temp = GeometryUtil.getProjectionOnSegment(p3, referWall.bottomRightPoint, referWall.topRightPoint);
                        if (p1Temp.equals(0, 0)) {
                            p1Temp = GeometryUtil.getProjectionOnLine(p3, referWall.bottomRightPoint, referWall.topRightPoint);
                        }
                        box.tempPoints.add(p1Temp);
                        PointF p2Temp = new PointF(p1Temp.x, p1Temp.y);
                        PointF p3Temp = GeometryUtil.getProjectionOnSegment(p4, referWall.bottomRightPoint, referWall.topRightPoint);
                        if (p3Temp.equals(0, 0)) {
                            p3Temp = GeometryUtil.getProjectionOnLine(p4, referWall.bottomRightPoint, referWall.topRightPoint);
                        }
                        PointF p4Temp = new PointF(p3Temp.x, p3Temp.y);
                        box.tempPoints.add(p3Temp);
                        p3Temp = new PointF(p4Temp.x + v0Temp.x * boxesWidth, p4Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p3Temp);
                        p4Temp = new PointF(p2Temp.x + v0Temp.x * boxesWidth, p2Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p4Temp);

                    }

                    break;
                }
                // box spanning three reference walls
                default: {
                    ArrayList<PointF> points = box.points;
                    // This returns from calculateBox, not just this case, so boxes later in the
                    // list are not recalculated on this pass. points needs at least four entries.
                    if (points.size() == 0) return;
                    if (box.tempPoints != null) box.tempPoints.clear();
                    calculBoxDetail(box, referWall, points.get(0), points.get(1));
                    WallModel wallModel = getWallByName(box.referWall2.name);
                    // An endP of (0,0) makes calculBoxDetail add only the begin projection.
                    // tempPoints therefore ends with four entries: two from the first wall and one
                    // each from the second and third.
                    calculBoxDetail(box, wallModel, points.get(2), new PointF(0, 0));
                    WallModel referWall3 = getWallByName(box.referWall3.name);
                    calculBoxDetail(box, referWall3, points.get(3), new PointF(0, 0));

                    // The step shift applies only while step is under half the third wall's
                    // length. All four corners move together along the tempPoints 0–1 edge, away
                    // from whichever of those two points is nearer asymptotePoint2.
                    if (box.step < (referWall3.length / 2)) {
                        Vector2 vc_h;
                        if (GeometryUtil.distance(box.asymptotePoint2, box.tempPoints.get(1)) > GeometryUtil.distance(box.asymptotePoint2,
                                box.tempPoints.get(0))) {
                            vc_h = new Vector2(box.tempPoints.get(1).x - box.tempPoints.get(0).x, box
                                    .tempPoints.get(1).y - box.tempPoints.get(0).y);
                        } else {
                            vc_h = new Vector2(box.tempPoints.get(0).x - box.tempPoints.get(1).x, box
                                    .tempPoints.get(0).y - box.tempPoints.get(1).y);
                        }
                        vc_h = vc_h.normalize();

                        vc_h = vc_h.scale(DisplayUtil.toPixels(box.step * 0.05f, mContext));
                        for (int i2 = 0; i2 < 4; i2++) {
                            PointF pointTemp2 = (PointF) box.tempPoints.get(i2);
                            pointTemp2 = new PointF(vc_h.x + pointTemp2.x, vc_h.y +
                                    pointTemp2.y);
                            box.tempPoints.set(i2, pointTemp2);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 计算包框的详细信息
     */
    public void calculBoxDetail(BoxModel box, WallModel refer, PointF beginP, PointF endP) {
        // As in calculateBox, the room holding the left face's midpoint decides whether the left
        // or right face of refer is projected onto.
        PointF midPointRefer = new PointF((refer.bottomLeftPoint.x + refer.topLeftPoint.x) / 2,
                (refer.bottomLeftPoint.y + refer.topLeftPoint.y) / 2);
        HashMap midPointRoom = isInRoomWithPoint(midPointRefer, rooms);
        String roomName = (String) midPointRoom.get("roomName");
        PointF pTemp;

        if (box.roomName.equals(roomName)) {
            pTemp = GeometryUtil.getProjectionOnSegment(beginP, refer.bottomLeftPoint, refer.topLeftPoint);
            if (pTemp.x == 0 && pTemp.y == 0) {
                pTemp = GeometryUtil.getProjectionOnLine(beginP, refer.bottomLeftPoint, refer.topLeftPoint);
            }
            box.tempPoints.add(pTemp);
            // endP counts as absent when either coordinate is zero, not only at the origin.
            // Callers pass (0,0) to request a single point. box.tempPoints must be non-null, since
            // both branches add to it.
            if (endP.x != 0 && endP.y != 0) {
                pTemp = GeometryUtil.getProjectionOnSegment(endP, refer.bottomLeftPoint, refer.topLeftPoint);
                if (pTemp.x == 0 && pTemp.y == 0) {
                    pTemp = GeometryUtil.getProjectionOnLine(endP, refer.bottomLeftPoint, refer.topLeftPoint);
                }
                box.tempPoints.add(pTemp);
            }
        } else {
            pTemp = GeometryUtil.getProjectionOnSegment(beginP, refer.bottomRightPoint, refer.topRightPoint);
            if (pTemp.x == 0 && pTemp.y == 0) {
                pTemp = GeometryUtil.getProjectionOnLine(beginP, refer.bottomRightPoint, refer.topRightPoint);
            }
            box.tempPoints.add(pTemp);
            if (endP.x != 0 && endP.y != 0) {
                pTemp = GeometryUtil.getProjectionOnSegment(endP, refer.bottomRightPoint, refer.topRightPoint);
                if (pTemp.x == 0 && pTemp.y == 0) {
                    pTemp = GeometryUtil.getProjectionOnLine(endP, refer.bottomRightPoint, refer.topRightPoint);
                }
                box.tempPoints.add(pTemp);
            }
        }
    }

    /**
     * 计算外墙面
     */
    public ArrayList calcOutsideWalls() {

        ArrayList ret = new ArrayList();
        for (int k = 0; k < rooms.size(); k++) {
            ArrayList<WallModel> wallsTemp = getWallModelsWithPoints(rooms.get(k).points);
            ArrayList<LineSegment> cutLines = new ArrayList<LineSegment>();
            ArrayList<PointF> cutPoints = new ArrayList<PointF>();

            ArrayList<PointF> points = new ArrayList<PointF>();
            ArrayList<LineSegment> walls = new ArrayList<LineSegment>();
            int wallSize = wallsTemp.size();
            for (int i = 0; i < wallSize; i++) {
                LineSegment wLine1 = calcuWalls(wallsTemp.get(i), cutLines, cutPoints);
                // Each wall is paired with the next, wrapping the last back to the first, so every
                // corner of the room is visited once.
                LineSegment wLine2 = calcuWalls(wallsTemp.get(((i + 1) % wallSize)), cutLines, cutPoints);

                PointF l1_p_1, l1_p_2, l2_p_1, l2_p_2;
                l1_p_1 = new PointF(wLine1.start.x, wLine1.start.y);
                l1_p_2 = new PointF(wLine1.end.x, wLine1.end.y);
                l2_p_1 = new PointF(wLine2.start.x, wLine2.start.y);
                l2_p_2 = new PointF(wLine2.end.x, wLine2.end.y);

                PointF midPoint = GeometryUtil.getIntersection(l1_p_1, l1_p_2,
                        l2_p_1, l2_p_2);

                LineSegment newWallLine1, newWallLine2;
                // Segments are oriented so the first ends at the shared corner and the second
                // starts there. Points are then collected in walking order, and duplicates are
                // skipped by exact coordinate equality.
                if (GeometryUtil.isSamePoint(l1_p_1, midPoint)) {
                    newWallLine1 = new LineSegment(l1_p_2, l1_p_1);

                    if (!points.contains(l1_p_2))
                        points.add(l1_p_2);
                    if (!points.contains(l1_p_1))
                        points.add(l1_p_1);
                } else {
                    newWallLine1 = new LineSegment(l1_p_1, l1_p_2);

                    if (!points.contains(l1_p_1))
                        points.add(l1_p_1);
                    if (!points.contains(l1_p_2))
                        points.add(l1_p_2);
                }

                if (GeometryUtil.isSamePoint(l2_p_1, midPoint)) {
                    newWallLine2 = new LineSegment(l2_p_1, l2_p_2);

                    if (!points.contains(l2_p_2))
                        points.add(l2_p_2);
                } else {
                    newWallLine2 = new LineSegment(l2_p_2, l2_p_1);

                    if (!points.contains(l2_p_1))
                        points.add(l2_p_1);
                }

                if (!walls.contains(newWallLine1))
                    walls.add(newWallLine1);
                if (!walls.contains(newWallLine2))
                    walls.add(newWallLine2);

            }

            // One map per room, keyed "points", "lines", "insideWalls" and "insidePoints". A room
            // with no walls yields a map of empty lists.
            HashMap roomMap = new HashMap();
            roomMap.put("points", points);
            roomMap.put("lines", walls);
            roomMap.put("insideWalls", cutLines);
            roomMap.put("insidePoints", cutPoints);

            ret.add(roomMap);
        }

        return ret;
    }


    /**
     * Both segments are changed in place: the first is made to end and the second to start at
     * their intersection. If the second's start is not at the intersection, it is reversed.
     */
    private void sortLinesAndPoints(LineSegment ret_line1, LineSegment ret_line2) {

        PointF l1_p_1, l1_p_2, l2_p_2, l2_p_1;
        l1_p_1 = new PointF(ret_line1.start.x, ret_line1.start.y);
        l1_p_2 = new PointF(ret_line1.end.x, ret_line1.end.y);
        l2_p_2 = new PointF(ret_line2.end.x, ret_line2.end.y);
        l2_p_1 = new PointF(ret_line2.start.x, ret_line2.start.y);

        PointF midPoint = GeometryUtil.getIntersection(l1_p_1, l1_p_2, l2_p_1,
                l2_p_2);

        LineSegment wallLine1, wallLine2;
        if (GeometryUtil.isSamePoint(l1_p_1, midPoint)) {
            wallLine1 = new LineSegment(l1_p_2, l1_p_1);
        } else {
            wallLine1 = new LineSegment(l1_p_1, l1_p_2);
        }

        if (GeometryUtil.isSamePoint(l2_p_1, midPoint)) {
            wallLine2 = new LineSegment(l2_p_1, l2_p_2);
        } else {
            wallLine2 = new LineSegment(l2_p_2, l2_p_1);
        }

        ret_line1.start = wallLine1.start;
        ret_line1.end = wallLine1.end;
        ret_line2.start = wallLine2.start;
        ret_line2.end = wallLine2.end;
    }


    /**
     * 获取墙面线条的边界点
     */
    private ArrayList<PointF> getOutLinesPoints(ArrayList<LineSegment> insideLine) {
        ArrayList<PointF> wallSize;
        // Returns null rather than an empty list for null or empty input.
        if (insideLine == null || insideLine.size() == 0) return null;
        wallSize = new ArrayList<PointF>();

        for (int i = 0; i < insideLine.size(); i++) {

            LineSegment ret_line1 = (LineSegment) insideLine
                    .get(i);

            LineSegment ret_line2 = (LineSegment) insideLine
                    .get(((i + 1) % insideLine
                            .size()));

            // This reorients the caller's segments in place. Each segment is adjusted twice: once
            // as the next line of its predecessor, then as the current line, and the second
            // adjustment decides its final direction.
            sortLinesAndPoints(ret_line1, ret_line2);

            if (!wallSize.contains((insideLine.get(i)).start)) {
                wallSize.add((insideLine.get(i)).start);
            }
            if (!wallSize.contains((insideLine.get(i)).end)) {
                wallSize.add((insideLine.get(i)).end);
            }
        }
        return wallSize;
    }

    /**
     * 删除内墙
     */
    private boolean deleteInsideWalls(ArrayList<LineSegment> insideLine, RoomModel deleteAllWall) {
        boolean isFind = false;
        ArrayList<LineSegment> deleteLines = null;
        // At least two lines are needed, since each line is checked against its neighbours in list
        // order, wrapping at both ends.
        if (insideLine == null || insideLine.size() <= 1) return false;

        int size00;

        ArrayList<LineSegment> insideLineTemp = new ArrayList<LineSegment>();
        deleteLines = new ArrayList<LineSegment>();
        for (int i = 0; i < insideLine.size(); i++) {

            size00 = insideLine.size();
            LineSegment lineCurrent = (LineSegment) insideLine.get(i);

            LineSegment lineNext = (LineSegment) insideLine.get(((i + 1) % size00));
            LineSegment linePrev = (LineSegment) insideLine.get(
                    ((i - 1 + insideLine.size()) % size00));

            // Links are judged by exact endpoint equality with the previous and next lines in the
            // list. A line linked on both sides is kept as is. One linked on just one side becomes
            // a candidate for trimming. One linked on neither is removed.
            boolean isLinkNext = lineNext.start.equals(lineCurrent.end) || lineNext.end.equals(lineCurrent.end) || lineNext.start
                    .equals(lineCurrent.start) || lineNext.end.equals(lineCurrent.start);

            boolean isLinkPrev = linePrev.start.equals(lineCurrent.end) || linePrev.end.equals(lineCurrent.end) || linePrev.start
                    .equals
                            (lineCurrent
                                    .start) || linePrev.end.equals(lineCurrent.start);

            if (!isLinkNext || !isLinkPrev) {
                if (isLinkNext || isLinkPrev) {
                    if (!insideLineTemp.contains(lineCurrent))
                        insideLineTemp.add(lineCurrent);
                } else {
                    if (!deleteLines.contains(lineCurrent))
                        deleteLines.add(lineCurrent);
                }
            }

        }

        LogUtil.e("problemLines", insideLineTemp.toString());

        for (int i = 0; i < insideLineTemp.size(); i++) {

            LineSegment lineTemp1 = (LineSegment) insideLineTemp.get(i);
            boolean isKillLine = true;

            for (int j = 0; j < insideLine.size(); j++) {
                LineSegment lineTemp2 = (LineSegment) insideLine.get(j);

                PointF midPoint = GeometryUtil.getIntersection(lineTemp1.start, lineTemp1.end,
                        lineTemp2.start, lineTemp2.end);

                // An intersection of (0,0) or (-1,-1) is treated as "no crossing", and crossings
                // at an endpoint of either line are ignored. Only a line crossing another away
                // from the ends is trimmed.
                if (!midPoint.equals(0, 0) && !midPoint.equals(-1, -1)) {
                    if (GeometryUtil.isSamePoint(midPoint, lineTemp1.start)
                            || GeometryUtil.isSamePoint(midPoint, lineTemp1.end) || GeometryUtil.isSamePoint(midPoint, lineTemp2.start) ||
                            GeometryUtil.isSamePoint(midPoint,
                                    lineTemp2.end)) {
                        continue;
                    }

                    Vector2 v1, v2;
                    v1 = new Vector2(lineTemp1.start.x - midPoint.x,
                            lineTemp1.start.y - midPoint.y);
                    v2 = new Vector2(lineTemp2.start.x - midPoint.x,
                            lineTemp2.start.y - midPoint.y);
                    float step1, step2;
                    // The probe lies 30 units beyond the line's start, on the start side of the
                    // crossing. Example: a start 50 away from the crossing gives a probe 80 away.
                    // If the probe is inside the room, the start end is cut back to the crossing;
                    // otherwise the end is.
                    step1 = v1.length() + 30;
                    step2 = v2.length() + 30;
                    v1 = v1.normalize();
                    v2 = v2.normalize();
                    v1 = v1.scale(step1);
                    v2 = v2.scale(step2);
                    PointF p1_0, p2_0;
                    p1_0 = new PointF(midPoint.x + v1.x, midPoint.y
                            + v1.y);
                    p2_0 = new PointF(midPoint.x + v2.x, midPoint.y
                            + v2.y);

                    if (GeometryUtil.isPointInPolygon(deleteAllWall.points, p1_0)) {
                        lineTemp1.start = midPoint;
                    } else {
                        lineTemp1.end = midPoint;
                    }

                    if (GeometryUtil.isPointInPolygon(deleteAllWall.points, p2_0)) {
                        lineTemp2.start = midPoint;
                    } else {
                        lineTemp2.end = midPoint;
                    }

                    isKillLine = false;
                }

            }

            // A candidate line that crosses nothing is removed along with the unlinked lines.
            if (isKillLine) {
                deleteLines.add(lineTemp1);
            }
        }

        // insideLine is edited in place. The result reports only whether any line was removed, not
        // whether any was trimmed.
        if (deleteLines.size() > 0) {
            insideLine.removeAll(deleteLines);
            isFind = true;
        }
        return isFind;
    }
}
