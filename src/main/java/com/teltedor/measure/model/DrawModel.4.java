package com.teltedor.measure.model;

import android.graphics.PointF;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the walls, rooms and openings of a drawing and builds or checks openings against them.
 */
public class DrawModel implements Serializable {

    /**
     * 绘图相关变量
     */
    private ArrayList<WallModel> walls; //所有墙
    private ArrayList<RoomModel> rooms; //所有房间
    private ArrayList<OpeningModel> openings; //所有门窗

    /**
     * Builds a door of openType at startPoint. "flag" "0" comes with only "openModel" for a
     * free-standing door. "flag" "1" adds "wall" when the door is snapped to a wall that belongs
     * to a room.
     */
    private HashMap getDoor(PointF startPoint, int openType, float scale) {
        HashMap<String, Object> result = new HashMap<>();
        // For types 1003 and 1005 an empty map with no "flag" is returned in one case. That
        // happens if any non-zero-length wall outside every room has no opening of those types
        // whose points 4 and 5 equal its corners, in either order. Callers must handle the missing
        // key.
        if (1003 == openType || 1005 == openType) { // 存在不属于任何房间且未放置此类门的墙时不添加
            for (int i = walls.size() - 1; i >= 0; i--) {
                WallModel wallModel = walls.get(i);
                if ((wallModel == null || !isErrorWall(wallModel))
                        && wallModel.distance != 0
                        && getRoomsWithWall(wallModel).size() == 0) {
                    boolean isHasDoor = false;
                    PointF startCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                    PointF endCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                    for (OpeningModel openingModel : openings) {
                        if (1003 == openingModel.openingType || 1005 == openingModel.openingType) {
                            if (startCorner.equals(openingModel.points.get(4))
                                    && endCorner.equals(openingModel.points.get(5))
                                    || startCorner.equals(openingModel.points.get(5))
                                    && endCorner.equals(openingModel.points.get(4))) {
                                isHasDoor = true;
                            }
                        }
                    }
                    if (!isHasDoor) {
                        return result;
                    }
                }
            }
        }

        // Sizes are divided by scale so the door keeps the same screen size at any zoom. A scale
        // of 2 halves both disp and heightDisp.
        float width = AppUtils2.twiceDimen(140.0F, FWApplication.getContext());
        float height = AppUtils2.twiceDimen(17.5F, FWApplication.getContext());
        float disp = width / scale;
        float heightDisp = height / scale;
        OpeningModel openingModel = new OpeningModel(openType);

        // Snaps to a wall within 30 of the touch point. Arc walls are not snapped to.
        WallModel wallModel = getSelectedWallBydistance(startPoint, 30.0F, walls, false);
        ArrayList relevantRooms = new ArrayList();
        // Free-standing layout: rows at y − h/2, y and y + h/2, each with left then right x at ±
        // disp/2. This gives indices 0–1, 2–3 and 4–5.
        if (wallModel == null || wallModel.isArcwall == 1) {
            openingModel.centerPoint = startPoint;
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y + heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y + heightDisp / 2));
            result.put("flag", "0");
            result.put("openModel", openingModel);
            return result;
        } else {
            relevantRooms = getRoomsWithWall(wallModel);
        }
        if (relevantRooms == null || relevantRooms.size() == 0) {
            openingModel.centerPoint = startPoint;
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y + heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y + heightDisp / 2));
            result.put("flag", "0");
            result.put("openModel", openingModel);
            return result;
        }
        PointF[] points = new PointF[6];
        // 墙两角点
        PointF startCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF endCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        // 鼠标位置点在墙上投影点
        PointF pointB = GeometryUtils.projectOntoSegment(startPoint, startCorner, endCorner);
        // A projection of exactly (0,0) is treated as no projection and gives the same
        // free-standing door as above.
        if (pointB.equals(0, 0)) {
            openingModel.centerPoint = startPoint;
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y + heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y + heightDisp / 2));
            result.put("flag", "0");
            result.put("openModel", openingModel);
            return result;
        }
        // 门长不超过墙长的0.8倍
        if (disp > 0.8 * GeometryUtils.distance(startCorner, endCorner)) {
            disp = (float) (0.8 * GeometryUtils.distance(startCorner, endCorner));
        }
        PointF pointC = new PointF(0, 0); // 门头点
        PointF pointD = new PointF(0, 0); // 门尾点
        boolean isInMiddle = true;
        float leftCornerDis = GeometryUtils.distance(startCorner, pointB);
        // Each end check pins the door to a wall corner. The projection lies on the wall, so
        // leftCornerDis + rightCornerDis equals the wall length. Because disp is at most 0.8 of
        // that length, both checks cannot pass together. Example: wall 100, disp 80, projection 10
        // from the start gives C at the start corner and D 80 along the wall.
        if (leftCornerDis < disp / 2) { // 计算门头点，门尾点
            Vector2 vector2 = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
            vector2 = vector2.getUnitVector();
            vector2 = vector2.scale(disp);
            pointD = new PointF(startCorner.x + vector2.x, startCorner.y + vector2.y);
            pointC = startCorner;
            isInMiddle = false;
        }
        float rightCornerDis = GeometryUtils.distance(endCorner, pointB);
        if (rightCornerDis < disp / 2) {
            Vector2 vector2 = new Vector2(startCorner.x - endCorner.x, startCorner.y - endCorner.y);
            vector2 = vector2.getUnitVector();
            vector2 = vector2.scale(disp);
            pointC = new PointF(endCorner.x + vector2.x, endCorner.y + vector2.y);
            pointD = endCorner;
            isInMiddle = false;
        }
        // In the middle case, C and D sit disp/2 from the projection, toward the start and end
        // corners.
        if (isInMiddle) {
            Vector2 vector2 = new Vector2(startCorner.x - pointB.x, startCorner.y - pointB.y);
            vector2 = vector2.getUnitVector();
            vector2 = vector2.scale(disp / 2);
            pointC = new PointF(pointB.x + vector2.x, pointB.y + vector2.y);
            vector2 = new Vector2(endCorner.x - pointB.x, endCorner.y - pointB.y);
            vector2 = vector2.getUnitVector();
            vector2 = vector2.scale(disp / 2);
            pointD = new PointF(pointB.x + vector2.x, pointB.y + vector2.y);
        }
        // points[0] is the head C and points[1] the tail D. Points 2 and 4 are built from D and
        // points 3 and 5 from C, each heightDisp/2 off the door line.
        points[0] = pointC;
        points[1] = pointD;
        // 沿门方向的向量
        Vector2 vector2Y = new Vector2(pointD.x - pointC.x, pointD.y - pointC.y);
        Vector2 vector2YOri = new Vector2(pointC.x - pointD.x, pointC.y - pointD.y);

        Vector2 vector2Y1 = vector2YOri.rotate(90).getUnitVector().scale(heightDisp / 2);
        points[4] = new PointF(pointD.x + vector2Y1.x, pointD.y + vector2Y1.y);

        Vector2 vector2Y4 = vector2YOri.rotate(-90).getUnitVector().scale(heightDisp / 2);
        points[2] = new PointF(pointD.x + vector2Y4.x, pointD.y + vector2Y4.y);

        vector2Y1 = vector2Y.rotate(90).getUnitVector().scale(heightDisp / 2);
        points[3] = new PointF(pointC.x + vector2Y1.x, pointC.y + vector2Y1.y);

        vector2Y4 = vector2Y.rotate(-90).getUnitVector().scale(heightDisp / 2);
        points[5] = new PointF(pointC.x + vector2Y4.x, pointC.y + vector2Y4.y);

        PointF centerPoint = new PointF((points[0].x + points[1].x) / 2, (points[0].y + points[1].y) / 2);
        // The asymptote line runs from the door end nearer a corner to that corner, offset
        // heightDisp/2 to one side. The side is flipped when asymptotePoint1 gets type "0". When
        // the door touches that corner the two points coincide, so the other end and corner are
        // used instead.
        if (GeometryUtils.distance(startCorner, centerPoint) > GeometryUtils.distance(endCorner, centerPoint)) {
            Vector2 vector2Yt = vector2YOri.rotate(90).getUnitVector().scale(heightDisp / 2);
            openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt.x, pointD.y + vector2Yt.y);
            openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt.x, endCorner.y + vector2Yt.y);
            if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) { // 按asymptotePoint1所在位置取反方向
                Vector2 vector2Yt1 = vector2Yt.negatedOf(vector2Yt);
                openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt1.x, pointD.y + vector2Yt1.y);
                openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt1.x, endCorner.y + vector2Yt1.y);
            }
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) { // 两点重合时改用门头一侧
                Vector2 vectorS = vector2Y.rotatedBack(90).getUnitVector().scale(heightDisp / 2);
                openingModel.asymptotePoint1 = new PointF(pointC.x + vectorS.x, pointC.y + vectorS.y);
                openingModel.asymptotePoint2 = new PointF(startCorner.x + vectorS.x, startCorner.y + vectorS.y);
                if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) {
                    Vector2 vector2Yt1 = vectorS.negatedOf(vectorS);
                    openingModel.asymptotePoint1 = new PointF(pointC.x + vector2Yt1.x, pointC.y + vector2Yt1.y);
                    openingModel.asymptotePoint2 = new PointF(startCorner.x + vector2Yt1.x, startCorner.y + vector2Yt1.y);
                }
            }
        } else {
            Vector2 vectorT = vector2Y.rotatedBack(90).getUnitVector().scale(heightDisp / 2);
            openingModel.asymptotePoint1 = new PointF(pointC.x + vectorT.x, pointC.y + vectorT.y);
            openingModel.asymptotePoint2 = new PointF(startCorner.x + vectorT.x, startCorner.y + vectorT.y);
            if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) {
                Vector2 vectort1 = vectorT.negatedOf(vectorT);
                openingModel.asymptotePoint1 = new PointF(pointC.x + vectort1.x, pointC.y + vectort1.y);
                openingModel.asymptotePoint2 = new PointF(startCorner.x + vectort1.x, startCorner.y + vectort1.y);
            }
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) {
                Vector2 vector2Yt = vector2YOri.rotate(90).getUnitVector().scale(heightDisp / 2);
                openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt.x, pointD.y + vector2Yt.y);
                openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt.x, endCorner.y + vector2Yt.y);
                if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) { // 按asymptotePoint1所在位置取反方向
                    Vector2 vector2Yt1 = vector2Yt.negatedOf(vector2Yt);
                    openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt1.x, pointD.y + vector2Yt1.y);
                    openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt1.x, endCorner.y + vector2Yt1.y);
                }
            }
        }
        // 门比例尺参考墙
        PointF pointX3 = new PointF(openingModel.asymptotePoint1.x, openingModel.asymptotePoint1.y);
        PointF pointX4 = new PointF(openingModel.asymptotePoint2.x, openingModel.asymptotePoint2.y);
        Vector2 vectorAB = new Vector2(pointX4.x - pointX3.x, pointX4.y - pointX3.y);
        vectorAB = vectorAB.scale(1.2F / 1); // 门尾漂移大时,保证漂移点可以在墙上找到交点
        PointF pointX5 = new PointF(pointX3.x + vectorAB.x, pointX3.y + vectorAB.y);
        PointF pointX6 = new PointF(0, 0);
        WallModel wallX = new WallModel();
        // The first wall in list order that the extended segment crosses is taken. A (0,0) result
        // from segmentIntersectionPoint counts as no crossing.
        for (WallModel wall : walls) {
            PointF pointX1 = new PointF(wall.startCorner.x, wall.startCorner.y);
            PointF pointX2 = new PointF(wall.endCorner.x, wall.endCorner.y);
            pointX6 = GeometryUtils.segmentIntersectionPoint(pointX1, pointX2, pointX3, pointX5);
            if (!pointX6.equals(0, 0)) {
                wallX = wall;
                break;
            }
        }
        // No wall was crossed, so the search is retried on the other side. pointY3 is pointX3
        // mirrored through the door end nearer to it (2·P − X3), and pointY4 is pointX4 moved by
        // the same offset, −2·(X3 − P). If this also crosses nothing, scaleReferWall stays the
        // blank WallModel made above.
        if (pointX6.equals(0, 0)) {
            PointF pointY3, pointY4;
            if (GeometryUtils.distance(points[0], pointX3) > GeometryUtils.distance(points[1], pointX3)) {
                Vector2 vector2Y5 = new Vector2(pointX3.x - points[1].x, pointX3.y - points[1].y);
                Vector2 vector2Y5O = vector2Y5.negatedOf(vector2Y5);
                pointY3 = new PointF(points[1].x + vector2Y5O.x, points[1].y + vector2Y5O.y);
                Vector2 vector2Y5Ori = vector2Y5O.scale(2);
                pointY4 = new PointF(pointX4.x + vector2Y5Ori.x, pointX4.y + vector2Y5Ori.y);
            } else {
                Vector2 vector2Y5 = new Vector2(pointX3.x - points[0].x, pointX3.y - points[0].y);
                Vector2 vector2Y5O = vector2Y5.negatedOf(vector2Y5);
                pointY3 = new PointF(points[0].x + vector2Y5O.x, points[0].y + vector2Y5O.y);
                Vector2 vector2Y5Ori = vector2Y5O.scale(2);
                pointY4 = new PointF(pointX4.x + vector2Y5Ori.x, pointX4.y + vector2Y5Ori.y);
            }
            vectorAB = new Vector2(pointY4.x - pointY3.x, pointY4.y - pointY3.y);
            vectorAB = vectorAB.scale(1.2F / 1);
            PointF pointX7 = new PointF(pointY3.x + vectorAB.x, pointY3.y + vectorAB.y);
            for (WallModel wall : walls) {
                PointF pointZ2 = new PointF(wall.startCorner.x, wall.startCorner.y);
                PointF pointZ3 = new PointF(wall.endCorner.x, wall.endCorner.y);
                pointX6 = GeometryUtils.segmentIntersectionPoint(pointZ2, pointZ3, pointY3, pointX7);
                if (!pointX6.equals(0, 0)) {
                    wallX = wall;
                    break;
                }
            }
        }
        openingModel.scaleReferWall = wallX;

        // 计算门的平移向量
        HashMap flag = isInRoomWithPoint(relevantRooms, points[5]);
        HashMap flag2 = isInRoomWithPoint(relevantRooms, points[4]);
        Vector2 vector2X;
        if (!"0".equals(flag.get("type")) && !"0".equals(flag2.get("type"))) {
            vector2X = new Vector2(points[3].x - points[0].x, points[3].y - points[0].y);
        } else {
            vector2X = new Vector2(points[5].x - points[0].x, points[5].y - points[0].y);
        }
        openingModel.points.clear();
        for (int i = 0; i < 6; i++) {
            points[i] = new PointF(points[i].x + vector2X.x, points[i].y + vector2X.y);
        }
        // Points are stored in the order 3, 2, 0, 1, 5, 4. Model indices 2 and 3 are therefore the
        // shifted head and tail, and the width below is measured between indices 0 and 1.
        openingModel.points.add(points[3]);
        openingModel.points.add(points[2]);
        openingModel.points.add(points[0]);
        openingModel.points.add(points[1]);
        openingModel.points.add(points[5]);
        openingModel.points.add(points[4]);
        // The asymptote points move back by half the shift, opposite to the door points.
        vector2X = vector2X.scale(0.5F);
        openingModel.asymptotePoint1 = new PointF(openingModel.asymptotePoint1.x - vector2X.x, openingModel.asymptotePoint1.y - vector2X.y);
        openingModel.asymptotePoint2 = new PointF(openingModel.asymptotePoint2.x - vector2X.x, openingModel.asymptotePoint2.y - vector2X.y);
        // The cast applies to scaleUp's result before the integer division, so the value is
        // truncated down to a multiple of 10. For example, 1237.6 becomes 1230.
        openingModel.step = (int) GeometryUtils.scaleUp(GeometryUtils.distance(openingModel.asymptotePoint1, openingModel.asymptotePoint2)) / 10 * 10;
        openingModel.width = (int) GeometryUtils.scaleUp(GeometryUtils.distance(openingModel.points.get(0), openingModel.points.get(1))) / 10 * 10;
        // centerPoint is the midpoint of C and D before the shift above, not of the stored points.
        openingModel.centerPoint = centerPoint;
        openingModel.wallName = wallModel.name;
        result.put("flag", "1");
        result.put("wall", wallModel);
        result.put("openModel", openingModel);
        return result;
    }

    /**
     * 画门窗
     *
     * @param wall      所属墙
     * @param isChecked 是否是改变飘窗和弧形窗属性
     * @return 是否能画成功和绘制门或窗成功的模型
     */
    public Map drawOpening(WallModel wall, OpeningModel opening, boolean isChecked) {
        Map map = null;
        // Types 1001, 1003 and 1005 share drawDoor. Any type not listed, including unknown codes,
        // is drawn as a straight window. isChecked only matters for 1002 and 1006.
        switch (opening.openingType) {
            case 1001:
                map = drawDoor(wall, opening);
                break;
            case 1002: // 飘窗
                map = drawFlutterWindow(wall, opening, isChecked);
                break;
            case 1003:
                map = drawDoor(wall, opening);
                break;
            case 1004: // 强电箱
                map = drawStrongElectricityBox(wall, opening);
                break;
            case 1005:
                map = drawDoor(wall, opening);
                break;
            case 1006: // 弧形窗
                if (isChecked) {
                    map = changeArcWindowValues(wall, opening);
                } else {
                    map = drawArcWindow(wall, opening);
                }
                break;
            case 1007: // 拐角窗
                map = drawCornerWindow(opening);
                break;
            default: // 直窗
                map = drawStraightWindow(wall, opening);
                break;
        }
        return map;
    }

    /**
     * 画拐角窗
     */
    private HashMap<String, Object> drawCornerWindow(OpeningModel opening) {

        return drawCornerWindow(opening, true);
    }

    /**
     * 画拐角窗
     *
     * @param opening
     * @param isVerify 是否校验门窗属性值及与其他门窗、房间的冲突
     */
    private HashMap<String, Object> drawCornerWindow(OpeningModel opening, boolean isVerify) {
        // Result flags are as follows. An empty map means the room, its realityWalls or a corner
        // was not found. "0" means a size exceeds its wall. "1" means the window is too close to a
        // door or window, or shares a corner with another corner window. "5" means it overlaps
        // another corner window or another room. "2" means success. centerPoint and points are
        // rewritten before the checks, so they stay changed on failure too.
        HashMap<String, Object> result = new HashMap<>();
        RoomModel roomModel = getRoomByName(opening.roomName);
        if (roomModel == null) {
            return result;
        }
        ArrayList<WallModel> realityWalls = roomModel.realityWalls;
        if (null == realityWalls) {
            return result;
        }
        int len = realityWalls.size();
        float minDist = Float.MAX_VALUE;
        int index = -1;
        int i;
        // An exact corner match stops the loop with i < len. Otherwise i ends at len and the
        // nearest corner's index is used. An empty wall list leaves index at -1.
        for (i = 0; i < len; i++) {
            WallModel wallModel = realityWalls.get(i);
            if (opening.centerPoint.equals(wallModel.startCorner.convertToPoint())) {
                break;
            } else {
                float dist = GeometryUtils.distance(opening.centerPoint, wallModel.startCorner.convertToPoint());
                if (dist < minDist) {
                    minDist = dist;
                    index = i;
                }
            }
        }
        // 未找到重合的墙角点时取最近的墙角点
        if (i >= len) {
            i = index;
        }
        if (i < 0) {
            return result;
        }

        WallModel wallModelI = realityWalls.get(i);
        // The corner joins wall i and the previous wall; for i = 0 that wraps to the last wall.
        WallModel wallModelI_1 = realityWalls.get((i - 1 + len) % len);
        if (null == wallModelI || null == wallModelI_1) {
            return result;
        }

        float distanceLong;
        float distanceShort;
        WallModel wallLong;
        WallModel wallShort;

        opening.centerPoint.set(wallModelI.startCorner.x, wallModelI.startCorner.y);
        // 判断拐角窗长边与短边
        int lineTypeA = getWallLineType(wallModelI); // 第一根边类型
        getWallLineType(wallModelI_1);
        // A line type of 0 makes wall i the long side; otherwise the previous wall is the long
        // side.
        if (lineTypeA == 0) {
            distanceLong = wallModelI.distance;
            distanceShort = wallModelI_1.distance;
            wallLong = wallModelI;
            wallShort = wallModelI_1;
        } else {
            distanceLong = wallModelI_1.distance;
            distanceShort = wallModelI.distance;
            wallLong = wallModelI_1;
            wallShort = wallModelI;
        }
        // width is checked against the long wall and anotherWidth against the short one. height
        // plus offGroundHeight is checked against the taller of the two walls.
        if (isVerify && (opening.width > distanceLong
                || opening.anotherWidth > distanceShort
                || opening.height + opening.offGroundHeight > Math.max(wallModelI.height, wallModelI_1.height))) {
            result.put("flag", "0");
            return result;
        }
        opening.points.clear();
        getCornerWindowPoints(opening.centerPoint, opening, opening.points, wallLong, wallShort);
        //判断拐角窗与门窗的关系，是否重叠，占位冲突
        if (isVerify) {
            for (OpeningModel item : openings) {
                if (item.openingType == 1003
                        || item.openingType == 1005
                        || item.openingType == 1001
                        || item.openingType == 1002) { // 拐角窗与门窗比较
                    float dis1 = GeometryUtils.distance(item.points.get(0), opening.centerPoint);
                    float dis2 = GeometryUtils.distance(item.points.get(1), opening.centerPoint);
                    if (wallLong.name.equals(item.wallName)) {
                        // An opening on the long wall conflicts when either of its first two
                        // points is closer to the corner than width / 10; for example, width 1200
                        // gives 120. The short wall uses anotherWidth the same way.
                        if (Math.min(dis1, dis2) < opening.width / 10.0F) {
                            result.put("flag", "1");
                            return result;
                        }
                    } else if (wallShort.name.equals(item.wallName)) {
                        if (Math.min(dis1, dis2) < opening.anotherWidth / 10.0F) {
                            result.put("flag", "1");
                            return result;
                        }
                    }
                } else if (item.openingType == 1007) { // 拐角窗与拐角窗比较
                    if (item.centerPoint != null && item.centerPoint.equals(opening.centerPoint)) {
                        result.put("flag", "1");
                        return result;
                    }
                    if (this.crossPolygon(item.points, opening.points)) {
                        result.put("flag", "5");
                        return result;
                    }
                }
            }

            for (RoomModel room : rooms) {
                // Overlap is only checked against other rooms; the corner window's own room is
                // skipped by name.
                if (room.name.equals(roomModel.name)) {
                    continue;
                }
                if (this.crossPolygon(room.points, opening.points)) {
                    result.put("flag", "5");
                    return result;
                }
            }
        }
        result.put("flag", "2");
        return result;
    }

    private HashMap changeArcWindowValues(WallModel wall, OpeningModel opening) {
        HashMap<String, Object> result = new HashMap<>();
        // Flag "4" rejects a stretch too large for the width: width 900 with stretchLength 1000
        // gives 0.9, which is below 0.94.
        if (opening.width / opening.stretchLength < 0.94f) {
            result.put("flag", "4");
            return result;
        }
        WallModel wallModel = getWallByName(opening.wallName);
        // Only an arc wall is updated; otherwise the opening comes back unchanged with flag "2".
        if (wallModel != null && wallModel.isArcwall == 1) {
            wallModel.stretchLength = opening.stretchLength;
            // The control point is the midpoint of points 0 and 1, moved toward the midpoint of
            // points 2 and 3 by stretchLength / 10. For example, a stretchLength of 600 moves it
            // by 60.
            Vector2 vector2 = new Vector2((opening.points.get(2).x + opening.points.get(3).x) / 2 - (opening.points.get(0).x + opening.points.get(1).x) / 2,
                    (opening.points.get(2).y + opening.points.get(3).y) / 2 - (opening.points.get(0).y + opening.points.get(1).y) / 2).normalize()
                    .multiply(opening.stretchLength / 10);
            wallModel.arcControlPoint = new PointF(vector2.x + (opening.points.get(0).x + opening.points.get(1).x) / 2, vector2.y + (opening.points.get(0).y + opening.points.get(1).y) / 2);
            wallModel.arcwallAnchorPoint = new PointF(0, opening.stretchLength / 10);

            opening.wallModel = wallModel;
        }
        result.put("flag", "2");
        result.put("openModel", opening);
        return result;
    }
}
