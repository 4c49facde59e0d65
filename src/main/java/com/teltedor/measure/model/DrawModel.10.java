package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the plan's rooms and walls and places strong-electricity boxes on them. The context is
 * static, so Java serialization never writes it; it is read once from FWApplication when the class
 * loads.
 */
public class DrawModel implements Serializable {

    private static Context mContext;

    private ArrayList<RoomModel> rooms;

    private ArrayList<WallModel> walls;

    static {
        mContext = FWApplication.getContext();
    }

    /**
     * Returns a map with "flag" "1" plus "wall" and "openModel" when the box snaps to a wall. It
     * returns "flag" "0" with a free box drawn at p when there is no wall within 30 of p, the wall
     * is an arc, p lies in no room, or the projection gives (0,0).
     */
    private HashMap getStrongElectricityBox(PointF p, int type,float scaleValue) {

        // 强电箱变量
        float boxWidth = AppUtils2.twiceDimen(55, mContext);
        float boxHeight = AppUtils2.twiceDimen(55, mContext);

        HashMap map = new HashMap();
        float dp = boxWidth / scaleValue;
        float dp2 = boxHeight / scaleValue;
        OpeningModel openingModel = new OpeningModel(type);
        openingModel.openingName = "墙标";

        // Snapping is skipped for arc walls because the box is laid along the straight
        // start-to-end segment.
        WallModel selectedWall = getSelectedWallBydistance(p, 30.0f, this.walls, false);
        if (selectedWall == null || selectedWall.isArcwall == 1) {
            map.put("flag", "0");
            getEleBoxPoints(openingModel, p, dp, dp2);
            map.put("openModel", openingModel);
            return map;
        }
        ArrayList<RoomModel> roomsWithWall = getRoomsWithWall(selectedWall);
        RoomModel roomModel = (RoomModel) isInRoomWithPoint(p, this.rooms).get("room");
        if (roomModel == null) {
            map.put("flag", "0");
            getEleBoxPoints(openingModel, p, dp, dp2);
            map.put("openModel", openingModel);
            return map;
        }
        WallModel wallModel = (WallModel) rebuildWall(roomModel, selectedWall).get("tempWall");
        PointF[] pointFArr = new PointF[6];
        PointF pointF = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF pointF2 = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        PointF verticalPointOnLine = GeometryUtils.projectOntoSegment(p, pointF, pointF2);
        // A projection of (0,0) is read as "no projection", the same sentinel
        // segmentIntersectionPoint uses below.
        if (verticalPointOnLine.equals(0.0f, 0.0f)) {
            map.put("flag", "0");
            getEleBoxPoints(openingModel, p, dp, dp2);
            map.put("openModel", openingModel);
            return map;
        }
        double distance = GeometryUtils.distance(pointF, pointF2);
        // The box width is capped at 80% of the wall length, e.g. a wall of 100 allows at most 80.
        // For a point on the wall the two end distances add up to the length, so at most one of
        // the two end cases below can fire.
        distance *= 0.8d;
        if (dp > distance) {
            dp = (float) distance;
        }
        //投影点到起点距离小于水电箱宽度的一半，点大右移以水电箱宽度的一半的距离,到中点的点
        boolean flag = true;
        PointF pointF3 = new PointF(0.0f, 0.0f);
        PointF pointF4 = new PointF(0.0f, 0.0f);
        if (GeometryUtils.distance(pointF, verticalPointOnLine) < dp / 2.0f) {
            pointF3 = pointF;
            Vector2 toEnd = new Vector2(pointF2.x - pointF.x, pointF2.y - pointF.y).normalized().scaled(dp);
            pointF4 = new PointF(pointF.x + toEnd.x, pointF.y + toEnd.y);
            flag = false;
        }
        //投影点到终点距离小于水电箱宽度的一半，从终点向起点移动水电箱宽度的距离
        if (GeometryUtils.distance(pointF2, verticalPointOnLine) < dp / 2.0f) {
            Vector2 toStart = new Vector2(pointF.x - pointF2.x, pointF.y - pointF2.y).normalized().scaled(dp);
            pointF3 = new PointF(pointF2.x + toStart.x, pointF2.y + toStart.y);
            pointF4 = pointF2;
            flag = false;
        }
        //左右移动一半以水电箱宽度的一半的距离
        if (flag) {
            //左移动水电箱一半,到中点的点
            Vector2 toStartHalf = new Vector2(pointF.x - verticalPointOnLine.x, pointF.y - verticalPointOnLine.y).normalized().scaled(dp / 2.0f);
            pointF3 = new PointF(verticalPointOnLine.x + toStartHalf.x, verticalPointOnLine.y + toStartHalf.y);
            //右移动水电箱一半,到中点的点
            Vector2 toEndHalf = new Vector2(pointF2.x - verticalPointOnLine.x, pointF2.y - verticalPointOnLine.y).normalized().scaled(dp / 2.0f);
            pointF4 = new PointF(verticalPointOnLine.x + toEndHalf.x, verticalPointOnLine.y + toEndHalf.y);
        }
        pointFArr[0] = pointF3;
        pointFArr[1] = pointF4;
        PointF p4 = new PointF((pointF3.x + pointF4.x) / 2.0f, (pointF3.y + pointF4.y) / 2.0f);
        float distance2 = GeometryUtils.distance(p4, pointF);
        float distance3 = GeometryUtils.distance(p4, pointF2);
        double d = distance2;
        Vector2 vector2 = new Vector2(pointF4.x - pointF3.x, pointF4.y - pointF3.y);
        Vector2 negated = vector2.negatedOf(vector2);
        Vector2 normalized = negated.rotated(90.0f).normalized();
        // Probe point half the box depth off the wall's midpoint. The room it falls in decides
        // which side of the wall the box grows toward (i = 1 or -1).
        PointF pointF5 = new PointF((normalized.x * dp2) / 2.0f + p4.x, (normalized.y * dp2) / 2.0f + p4.y);
        int i = ("0".equals(isInRoomWithPoint(pointF5, roomsWithWall).get("type")) ? 1 : -1);
        String obj = (String) isInRoomWithPoint(p, roomsWithWall).get("roomName");
        String obj2 = (String) isInRoomWithPoint(pointF5, roomsWithWall).get("roomName");
        openingModel.roomName = obj;
        // When two rooms share the wall and the probe lands in a different room from p, the side
        // flips so the box stays in the room the user touched.
        if (roomsWithWall.size() == 2 && !obj.equals(obj2)) {
            i = -i;
            openingModel.roomName = obj;
        }
        // Points 0 and 1 lie on the wall. Points 2 and 4 are offset from point 1, and 3 and 5 from
        // point 0, by half and full depth. This is the same order getEleBoxPoints uses.
        Vector2 normalized2 = new Vector2(pointF3.x - pointF4.x, pointF3.y - pointF4.y).normalized();
        normalized = normalized2.rotatedBack(i * 90);
        float f5 = dp2 / 2.0f;
        Vector2 scaled = normalized.scaled(f5);
        pointFArr[2] = new PointF(pointF4.x + scaled.x, pointF4.y + scaled.y);
        Vector2 scaled2 = scaled.normalized().scaled(dp2);
        pointFArr[4] = new PointF(pointF4.x + scaled2.x, pointF4.y + scaled2.y);
        normalized = new Vector2(pointF4.x - pointF3.x, pointF4.y - pointF3.y).normalized().rotated(i * 90).scaled(f5);
        pointFArr[3] = new PointF(pointF3.x + normalized.x, pointF3.y + normalized.y);
        Vector2 scaled3 = normalized.normalized().scaled(dp2);
        pointFArr[5] = new PointF(pointF3.x + scaled3.x, pointF3.y + scaled3.y);
        //水电箱中点离墙终点更近时，渐近线画在终点一侧
        if (d > distance3) {
            Vector2 normalized3 = negated.rotated(i * 90).normalized();
            openingModel.asymptotePoint1 = new PointF(pointF4.x + ((-normalized3.x) * dp2) / 5.0f, pointF4.y + ((-normalized3.y) * dp2) / 5.0f);
            openingModel.asymptotePoint2 = new PointF(pointF2.x + ((-normalized3.x) * dp2) / 5.0f, pointF2.y + ((-normalized3.y) * dp2) / 5.0f);
            // If the box is flush with that wall end the line has zero length, so it is drawn to
            // the other end instead.
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) {
                Vector2 normalized4 = vector2.rotatedBack(i * 90).normalized();
                openingModel.asymptotePoint1 = new PointF(pointF3.x + ((-normalized4.x) * dp2) / 5.0f, pointF3.y + ((-normalized4.y) * dp2) / 5.0f);
                openingModel.asymptotePoint2 = new PointF(pointF.x + ((-normalized4.x) * dp2) / 5.0f, pointF.y + ((-normalized4.y) * dp2) / 5.0f);
            }
        } else {
            Vector2 normalized5 = negated.rotated(i * 90).normalized();
            openingModel.asymptotePoint1 = new PointF(pointF3.x + ((-normalized5.x) * dp2) / 5.0f, pointF3.y + ((-normalized5.y) * dp2) / 5.0f);
            openingModel.asymptotePoint2 = new PointF(pointF.x + ((-normalized5.x) * dp2) / 5.0f, pointF.y + ((-normalized5.y) * dp2) / 5.0f);
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) {
                Vector2 normalized6 = vector2.rotatedBack(i * 90).normalized();
                openingModel.asymptotePoint1 = new PointF(pointF4.x + ((-normalized6.x) * dp2) / 5.0f, pointF4.y + ((-normalized6.y) * dp2) / 5.0f);
                openingModel.asymptotePoint2 = new PointF(pointF2.x + ((-normalized6.x) * dp2) / 5.0f, pointF2.y + ((-normalized6.y) * dp2) / 5.0f);
            }
        }
        PointF pointF6 = new PointF(openingModel.asymptotePoint1.x, openingModel.asymptotePoint1.y);
        PointF pointF7 = new PointF(openingModel.asymptotePoint2.x, openingModel.asymptotePoint2.y);
        // The line is stretched 20% past its far end so it can cross the neighbouring wall. For
        // example, a 50-long line probes 60.
        Vector2 scaled4 = new Vector2(pointF7.x - pointF6.x, pointF7.y - pointF6.y).scaled(1.2f);
        PointF pointF8 = new PointF(scaled4.x + pointF6.x, scaled4.y + pointF6.y);
        WallModel wallModel2 = new WallModel();
        PointF pointF9 = new PointF(0.0f, 0.0f);

        // The first wall the probe crosses becomes the scale reference wall; walls are tried in
        // list order.
        Iterator it = this.walls.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            WallModel wallModel3 = (WallModel) it.next();
            PointF segmentIntersectionPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel3.startCorner.x, wallModel3.startCorner.y), new PointF(wallModel3.endCorner.x, wallModel3.endCorner.y), pointF6, pointF8);
            if (!segmentIntersectionPoint.equals(0.0f, 0.0f)) {
                wallModel2 = wallModel3;
                pointF9 = segmentIntersectionPoint;
                break;
            }
            pointF9 = segmentIntersectionPoint;
        }
        //渐近线未与墙相交时，换一条线再找参照墙
        if (pointF9.equals(0.0f, 0.0f)) {
            // Mirrors the dimension line onto the other face of the wall by subtracting its offset
            // twice. The box corner nearer the line start is the pivot.
            if (GeometryUtils.distance(pointFArr[0], pointF6) > GeometryUtils.distance(pointFArr[1], pointF6)) {
                Vector2 vector22 = new Vector2(pointF6.x - pointFArr[1].x, pointF6.y - pointFArr[1].y);
                Vector2 negatedOf = vector22.negatedOf(vector22);
                pointF3 = new PointF(pointFArr[1].x + negatedOf.x, pointFArr[1].y + negatedOf.y);
                Vector2 scaled5 = negatedOf.scaled(2.0f);
                pointF4 = new PointF(pointF7.x + scaled5.x, pointF7.y + scaled5.y);
            } else {
                Vector2 vector23 = new Vector2(pointF6.x - pointFArr[0].x, pointF6.y - pointFArr[0].y);
                Vector2 negatedOf2 = vector23.negatedOf(vector23);
                pointF3 = new PointF(pointFArr[0].x + negatedOf2.x, pointFArr[0].y + negatedOf2.y);
                Vector2 scaled6 = negatedOf2.scaled(2.0f);
                pointF4 = new PointF(pointF7.x + scaled6.x, pointF7.y + scaled6.y);
            }
            Vector2 scaled7 = new Vector2(pointF4.x - pointF3.x, pointF4.y - pointF3.y).scaled(1.2f);
            PointF pointF10 = new PointF(scaled7.x + pointF3.x, scaled7.y + pointF3.y);
            Iterator it2 = this.walls.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                WallModel wallModel4 = (WallModel) it2.next();
                PointF segmentIntersectionPoint2 = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel4.startCorner.x, wallModel4.startCorner.y), new PointF(wallModel4.endCorner.x, wallModel4.endCorner.y), pointF3, pointF10);
                if (!segmentIntersectionPoint2.equals(0.0f, 0.0f)) {
                    wallModel2 = wallModel4;
                    break;
                }
            }
        }
        // If neither probe crosses a wall, this stays a new, empty WallModel.
        openingModel.scaleReferWall = wallModel2;
        openingModel.points.clear();
        for (i = 0; i < 6; i++) {
            openingModel.points.add(pointFArr[i]);
        }
        openingModel.wallName = selectedWall.name;
        openingModel.name = IdGenerator.generateId();

        // The final room name comes from the midpoint of the outer edge (points 4 and 5),
        // replacing the names set earlier.
        String str = (String) isInRoomWithPoint(new PointF((openingModel.points.get(4).x + openingModel.points.get(5).x) / 2.0f, (openingModel.points.get(4).y + openingModel.points.get(5).y) / 2.0f), roomsWithWall).get("roomName");
        openingModel.roomName = str;
        openingModel.openingName = "墙标";
        map.put("flag", "1");
        map.put("wall", selectedWall);
        map.put("openModel", openingModel);
        return map;
    }

    /**
     * Free box used when no wall fits. It is axis-aligned, its base is centred on p, and it grows
     * toward -y: width f, depth f2, points ordered as in the wall case.
     */
    private void getEleBoxPoints(OpeningModel oParam, PointF p, float f, float f2) {
        oParam.centerPoint = p;
        ArrayList arrayList = new ArrayList();
        PointF pointF = new PointF(p.x - (f / 2.0f), p.y);
        arrayList.add(pointF);
        PointF pointF2 = new PointF(p.x + (f / 2.0f), p.y);
        arrayList.add(pointF2);
        PointF pointF3 = new PointF(pointF2.x, pointF2.y - (f2 / 2.0f));
        arrayList.add(pointF3);
        PointF pointF4 = new PointF(pointF.x, pointF.y - (f2 / 2.0f));
        arrayList.add(pointF4);
        PointF pointF5 = new PointF(pointF2.x, pointF2.y - f2);
        arrayList.add(pointF5);
        PointF pointF6 = new PointF(pointF.x, pointF.y - f2);
        arrayList.add(pointF6);
        oParam.points = arrayList;
    }

    /**
     * Re-lays a box on a wall from its stored size. Sizes are scaled by 0.05 before twiceDimen.
     * Flag "0" means rejected, "2" means placed, and "1" means placed with both wall corners of
     * type 3.
     */
    private Map drawStrongElectricityBox(WallModel wallModel, OpeningModel openingModel) {
        WallModel targetWall = wallModel;
        HashMap hashMap = new HashMap();
        float dp = AppUtils2.twiceDimen(openingModel.height * 0.05f, mContext);
        float dp2 = AppUtils2.twiceDimen(openingModel.width * 0.05f, mContext);
        float dp3 = AppUtils2.twiceDimen(openingModel.step * 0.05f, mContext);
        float dp4 = AppUtils2.twiceDimen(openingModel.offGroundHeight * 0.05f, mContext);
        // Zero or negative width or height is rejected before any geometry is built.
        if (dp2 <= 0.0f || dp <= 0.0f) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        // The box top (off-ground height plus box height) must not exceed the wall height.
        if (AppUtils2.twiceDimen(wallModel.height * 0.05f, mContext) < dp4 + dp) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        ArrayList<RoomModel> roomsWithWall = getRoomsWithWall(wallModel);
        RoomModel roomByName = getRoomByName(openingModel.roomName);
        if (roomByName != null) {
            targetWall = (WallModel) rebuildWall(roomByName, wallModel).get("tempWall");
        }
        PointF[] pointFArr = new PointF[6];
        PointF pointF = new PointF(targetWall.startCorner.x, targetWall.startCorner.y);
        PointF pointF2 = new PointF(targetWall.endCorner.x, targetWall.endCorner.y);
        float distance = GeometryUtils.distance(pointF, pointF2);
        float f = dp2;
        // The step offset plus the width must fit on the wall, measured on the room-rebuilt wall
        // when the room name resolves.
        if (dp3 + f > distance) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        //渐近点2离墙起点比离墙终点近时，从墙起点开始排布，否则从墙终点开始
        PointF pointF3;
        if (GeometryUtils.distance(openingModel.asymptotePoint2, pointF) < GeometryUtils.distance(openingModel.asymptotePoint2, pointF2)) {
            // The box spans from step to step + width, measured from the chosen end. For example,
            // step 10 and width 40 covers 10 to 50.
            Vector2 scaled = new Vector2(pointF2.x - pointF.x, pointF2.y - pointF.y).normalized().scaled(dp3);
            pointF3 = new PointF(pointF.x + scaled.x, pointF.y + scaled.y);
            Vector2 scaled2 = new Vector2(pointF2.x - pointF.x, pointF2.y - pointF.y).normalized().scaled(f + dp3);
            pointF2 = new PointF(pointF.x + scaled2.x, pointF.y + scaled2.y);
        } else {
            Vector2 scaled3 = new Vector2(pointF.x - pointF2.x, pointF.y - pointF2.y).normalized().scaled(dp3);
            pointF3 = new PointF(pointF2.x + scaled3.x, pointF2.y + scaled3.y);
            Vector2 scaled4 = new Vector2(pointF.x - pointF2.x, pointF.y - pointF2.y).normalized().scaled(f + dp3);
            pointF2 = new PointF(pointF2.x + scaled4.x, pointF2.y + scaled4.y);
        }
        pointFArr[0] = pointF3;
        pointFArr[1] = pointF2;
        PointF p = new PointF((pointF3.x + pointF2.x) / 2.0f, (pointF3.y + pointF2.y) / 2.0f);
        Vector2 vector2 = new Vector2(pointF2.x - pointF3.x, pointF2.y - pointF3.y);
        Vector2 normal = vector2.negatedOf(vector2).rotated(90.0f).normalized();
        PointF pointF4 = new PointF(p.x + (normal.x * dp) / 2.0f, p.y + (normal.y * dp) / 2.0f);
        int i;
        if ("0".equals(isInRoomWithPoint(pointF4, roomsWithWall).get("type"))) {
            i = 1;
        } else {
            i = -1;
        }
        if (roomsWithWall.size() == 2) {
            String str = openingModel.roomName;
            // An empty stored room name never flips the side, unlike in getStrongElectricityBox.
            if (!str.equals((String) isInRoomWithPoint(pointF4, roomsWithWall).get("roomName")) && !str.equals("")) {
                i = -i;
            }
        }
        Vector2 rotatedBack = new Vector2(pointF3.x - pointF2.x, pointF3.y - pointF2.y).normalized().rotatedBack(i * 90);
        float f3 = dp / 2.0f;
        Vector2 halfOffset = rotatedBack.scaled(f3);
        pointFArr[2] = new PointF(pointF2.x + halfOffset.x, pointF2.y + halfOffset.y);
        Vector2 fullOffset = halfOffset.normalized().scaled(dp);
        pointFArr[4] = new PointF(pointF2.x + fullOffset.x, pointF2.y + fullOffset.y);
        Vector2 scaled5 = new Vector2(pointF2.x - pointF3.x, pointF2.y - pointF3.y).normalized().rotated(i * 90).scaled(f3);
        pointFArr[3] = new PointF(pointF3.x + scaled5.x, pointF3.y + scaled5.y);
        Vector2 scaled6 = scaled5.normalized().scaled(dp);
        pointFArr[5] = new PointF(pointF3.x + scaled6.x, pointF3.y + scaled6.y);
        // Keeps the old line direction from point 2 toward point 1, but its length now reaches
        // from asymptotePoint2 exactly to the new box corner 0.
        Vector2 vector22 = new Vector2(openingModel.asymptotePoint1.x - openingModel.asymptotePoint2.x, openingModel.asymptotePoint1.y - openingModel.asymptotePoint2.y);
        float asymptoteLength = GeometryUtils.distance(pointFArr[0], openingModel.asymptotePoint2);
        Vector2 asymptoteVector = vector22.normalized().scaled(asymptoteLength);
        PointF pointF5 = new PointF(asymptoteVector.x + openingModel.asymptotePoint2.x, asymptoteVector.y + openingModel.asymptotePoint2.y);
        openingModel.asymptotePoint1 = pointF5;
        openingModel.points.clear();
        for (i = 0; i < 6; i++) {
            openingModel.points.add(pointFArr[i]);
        }
        openingModel.wallName = wallModel.name;
        openingModel.name = IdGenerator.generateId();
        openingModel.startCorner.x = pointFArr[0].x;
        openingModel.startCorner.y = pointFArr[0].y;

        openingModel.endCorner.x = pointFArr[1].x;
        openingModel.endCorner.y = pointFArr[1].y;

        openingModel.x = (openingModel.startCorner.x + openingModel.endCorner.x) / 2.0f;
        openingModel.y = (openingModel.startCorner.y + openingModel.endCorner.y) / 2.0f;
        hashMap.put("flag", "2");
        hashMap.put("openModel", openingModel);
        if (wallModel.startCorner.type == 3 && wallModel.endCorner.type == 3) {
            hashMap.put("flag", "1");
        }
        return hashMap;
    }

}
