package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrawModel implements Serializable {

    /**
     * Being static, the context is excluded from serialization of the model.
     */
    private static Context mContext = FWApplication.getAppContext();

    private ArrayList<WallModel> walls;

    /**
     * 选中房间集合
     */
    private ArrayList<RoomModel> rooms;

    /**
     * Returns a map whose "flag" is "0" when the pillar does not fit, "1" when the room is not
     * found, and "2" on success. On success the updated box is under "boxModel".
     */
    private Map drawRoundPillar(WallModel currentWall, BoxModel curBoxModel) {
        HashMap map = new HashMap();
        // Stored sizes are scaled by 0.05 before conversion, so a diameter of 300 becomes 15.
        float diameter = AppUtils2.twiceDimen(curBoxModel.diameter * 0.05F, mContext);
        RoomModel room = getRoomByName(curBoxModel.roomName);
        if (room == null) {
            map.put("flag", "1");
            return map;
        }
        float contraryDistance = AppUtils2.twiceDimen(curBoxModel.contraryDistance * 0.05F, mContext);
        float droopDistance = AppUtils2.twiceDimen(curBoxModel.droopDistance * 0.05F, mContext);
        RoomModel curRoomModel = getRoomByName(curBoxModel.roomName);
        // A null or (0,0) droop point means the box is not yet tied to a wall. It is then placed
        // from the nearer corner of currentWall.
        if (curBoxModel.droopPoint == null || curBoxModel.droopPoint.equals(0, 0)) {
            //box不依附于墙体
            PointF startCorner = new PointF(currentWall.startCorner.x, currentWall.startCorner.y);
            PointF endCorner = new PointF(currentWall.endCorner.x, currentWall.endCorner.y);
            // 墙的长度
            if (diameter > GeometryUtils.distance(startCorner, endCorner)) {//墙太短，直径比墙的长度大，放不下
                map.put("flag", "0");
                return map;
            }
            Vector2 tempVector = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y).normalized();
            float distanceAsymptotePointToStartCorner = GeometryUtils.distance(curBoxModel.asymptotePoint2, startCorner);
            float distanceAsymptotePointToEndCorner = GeometryUtils.distance(curBoxModel.asymptotePoint2, endCorner);
            tempVector = tempVector.scale(droopDistance + diameter / 2);

            PointF centreTempPoint2 = null;
            // The centre is laid droopDistance plus the radius along the wall, measured from
            // whichever corner is nearer asymptotePoint2. It is then offset by the radius at right
            // angles into the room.
            if (distanceAsymptotePointToStartCorner < distanceAsymptotePointToEndCorner) {
                centreTempPoint2 = new PointF(startCorner.x + tempVector.x, startCorner.y + tempVector.y);
                tempVector = tempVector.rotated(90);
                tempVector = tempVector.normalized();
                tempVector = tempVector.scale(diameter / 2);
            } else {
                tempVector = tempVector.negatedOf(tempVector);
                centreTempPoint2 = new PointF(endCorner.x + tempVector.x, endCorner.y + tempVector.y);
                tempVector = tempVector.rotated(90);
                tempVector = tempVector.normalized();
                tempVector = tempVector.scale(diameter / 2);
            }
            PointF centerPoint = new PointF(centreTempPoint2.x + tempVector.x, centreTempPoint2.y + tempVector.y);

            // If the centre falls outside the room, the perpendicular offset is flipped twice
            // over. This mirrors the centre to the other side of the wall line: offset +r plus -2r
            // gives -r.
            if (!isInRoomWithPoint(centerPoint, curRoomModel)) {
                tempVector = tempVector.negatedOf(tempVector);
                tempVector = tempVector.scale(2);
                centerPoint = new PointF(centerPoint.x + tempVector.x, centerPoint.y + tempVector.y);
            }
            //判断改点需要判断点在房间内
            if (!isInRoomWithPoint(centerPoint, curRoomModel)) {
                map.put("flag", "0");
                return map;
            }
            curBoxModel.circleCentre = centerPoint;
            // The anchors are reset so that asymptotePoint1 is the centre and asymptotePoint2 is
            // its foot on the wall that held the old asymptotePoint2. If no wall holds it, both
            // stay unchanged.
            WallModel adherWall = getWallByPoint(curBoxModel.asymptotePoint2, curRoomModel.realityWalls);
            if (adherWall != null) {
                PointF centrePoint = GeometryUtils.projectOntoSegment(centerPoint, adherWall.startCorner.convertToPoint(), adherWall.endCorner.convertToPoint());
                curBoxModel.asymptotePoint1 = curBoxModel.circleCentre;
                curBoxModel.asymptotePoint2 = centrePoint;
            }
        } else {
            //box依附于墙体
            if (!isInRoomWithPoint(curBoxModel.circleCentre, room)) {
                map.put("flag", "0");
                return map;
            }
            PointF curRefrWallP1 = curBoxModel.droopPoint;

            Vector2 conPointToCentorV2 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP1.x,
                    curBoxModel.circleCentre.y - curRefrWallP1.y).normalized();
            float tempContraryDistance = droopDistance + diameter / 2;
            PointF curTempPoint = new PointF(curRefrWallP1.x + conPointToCentorV2.x * tempContraryDistance,
                    curRefrWallP1.y + conPointToCentorV2.y * tempContraryDistance);

            if (!isInRoomWithPoint(curTempPoint, curRoomModel)) {
                map.put("flag", "0");
                return map;
            }
            Vector2 v1v2 = new Vector2((curRefrWallP1.x - curTempPoint.x), (curRefrWallP1.y - curTempPoint.y)).normalized().rotated(90);
            // The 3000-unit ray runs at right angles to the droop direction. Its nearest hit on
            // the room walls becomes the contrary point.
            PointF v1v2Point = new PointF(curTempPoint.x + v1v2.x * 3000, curTempPoint.y + v1v2.y * 3000);
            HashMap intersectPointMap = getIntersectPointWithPoint(v1v2Point, curTempPoint, getRoomByName(curBoxModel.roomName).realityWalls);
            PointF intersectPoint = (PointF) intersectPointMap.get("returnPoint");
            Vector2 conPointToCentorV3 = new Vector2(curTempPoint.x - intersectPoint.x,
                    curTempPoint.y - intersectPoint.y).normalized();
            float tempContrDis = contraryDistance + diameter / 2;
            PointF circleCentre = new PointF(intersectPoint.x + conPointToCentorV3.x * tempContrDis,
                    intersectPoint.y + conPointToCentorV3.y * tempContrDis);

            if (!isInRoomWithPoint(circleCentre, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }

            //根据垂点求第一边的点
            PointF referWall1 = GeometryUtils.projectOntoSegment(
                    circleCentre, new PointF(curBoxModel.referWall1.startCorner.x, curBoxModel.referWall1.startCorner.y),
                    new PointF(curBoxModel.referWall1.endCorner.x, curBoxModel.referWall1.endCorner.y));
            //判断圆中心点到各墙是否相距半径
            float diameterHalf = diameter / 2;
            for (WallModel wall : curRoomModel.realityWalls) {
                float distance = GeometryUtils.distanceToSegment(circleCentre,
                        new PointF(wall.startCorner.x, wall.startCorner.y),
                        new PointF(wall.endCorner.x, wall.endCorner.y));
                // Touching a wall exactly at the radius is allowed. Only a strictly smaller
                // distance rejects the placement.
                if (distance < diameterHalf) {
                    map.put("flag", "0");
                    return map;
                }
            }
            curBoxModel.circleCentre = circleCentre;
            curBoxModel.contraryPoint = intersectPoint;
            curBoxModel.droopPoint = referWall1;
        }
        map.put("flag", "2");
        map.put("boxModel", curBoxModel);
        return map;
    }

    /**
     * Returns the first non-null wall whose segment contains the point, or null if none does.
     */
    private WallModel getWallByPoint(PointF centrePoint, ArrayList<WallModel> realityWalls) {
        for (WallModel wallModel : realityWalls) {
            if (wallModel != null &&
                    GeometryUtils.isOnSegment(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), centrePoint)) {
                return wallModel;
            }
        }
        return null;
    }

    /**
     * Returns flag "0" when the room or either anchor point is missing, or when the centre leaves
     * the room. Otherwise it returns "2" with the box.
     */
    private Map drawPillar(WallModel currentWall, BoxModel curBoxModel) {
        HashMap map = new HashMap();
        float boxWidth = AppUtils2.twiceDimen(curBoxModel.length * 0.05F, mContext);
        float boxLength = AppUtils2.twiceDimen(curBoxModel.width * 0.05F, mContext);
        // For type 2008 the two sides swap roles before any offsets are applied.
        if (curBoxModel.boxesType == 2008) {
            float tempWidth = boxWidth;
            boxWidth = boxLength;
            boxLength = tempWidth;
        }

        // This matches whenever the box name is contained in that text. The footprint then becomes
        // a square with the diameter as its side.
        if ("圆柱裸管道".contains(curBoxModel.boxName)) {
            boxWidth = AppUtils2.twiceDimen(curBoxModel.diameter * 0.05F, mContext);
            boxLength = boxWidth;
        }
        float droopDistance = AppUtils2.twiceDimen(curBoxModel.droopDistance * 0.05F, mContext);
        float contraryDistance = AppUtils2.twiceDimen(curBoxModel.contraryDistance * 0.05F, mContext);
        RoomModel curRoomModel = getRoomByName(curBoxModel.roomName);
        //box依附于墙体
        PointF curRefrWallP1 = curBoxModel.droopPoint;
        PointF curRefrWallP2 = curBoxModel.contraryPoint;
        if (curRoomModel == null || curRefrWallP1 == null || curRefrWallP2 == null) {
            map.put("flag", "0");
            return map;
        }

        // The centre takes its x from the droop side and its y from the contrary side. The result
        // stays an axis-aligned rectangle that matches the corners built by getWinFlueBoxPoints.
        Vector2 conPointToCentorV2 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP1.x, curBoxModel.circleCentre.y - curRefrWallP1.y);
        float tempContraryDistance = droopDistance + boxWidth / 2;
        conPointToCentorV2.normalize().multiply(tempContraryDistance);
        //计算下沉距离
        float droopPointX = curRefrWallP1.x + conPointToCentorV2.x;

        Vector2 conPointToCentorV3 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP2.x, curBoxModel.circleCentre.y - curRefrWallP2.y);
        float tempContraryDistance2 = contraryDistance + boxLength / 2;
        conPointToCentorV3.normalize().multiply(tempContraryDistance2);
        float contraryPointY = curRefrWallP2.y + conPointToCentorV3.y;

        PointF circleCentre = new PointF(droopPointX, contraryPointY);

        if (!isInRoomWithPoint(circleCentre, curRoomModel)) {
            map.put("flag", "0");
            return map;
        }

        // These write into the PointF objects already held by the model, so each anchor keeps
        // sharing one coordinate with the new centre.
        curBoxModel.droopPoint.y = circleCentre.y;
        curBoxModel.contraryPoint.x = circleCentre.x;
        curBoxModel.circleCentre = circleCentre;

        getWinFlueBoxPoints(curBoxModel, circleCentre, boxWidth, boxLength);
        // Each successful placement assigns a fresh id, so repeated calls rename the same box.
        curBoxModel.name = IdGenerator.generateId();
        map.put("flag", "2");
        map.put("boxModel", curBoxModel);
        return map;
    }

    /**
     * The same rectangle as getWinFlueBoxPoints, but it starts on the +l/2 side, so the winding is
     * reversed.
     */
    private void getStairPoints(BoxModel curBoxModel, PointF centerPoint, float boxWidth, float boxLength) {
        ArrayList<PointF> points = new ArrayList<>();

        //左点（地插第一点）
        PointF p1 = new PointF(centerPoint.x - boxWidth / 2, centerPoint.y);
        //右点（地插第二点）
        PointF p2 = new PointF(centerPoint.x + boxWidth / 2, centerPoint.y);
        points.add(new PointF(p1.x, p1.y + boxLength / 2));
        points.add(new PointF(p2.x, p2.y + boxLength / 2));
        points.add(new PointF(p2.x, p2.y - boxLength / 2));
        points.add(new PointF(p1.x, p1.y - boxLength / 2));
        curBoxModel.points = points;
    }

    /**
     * Corners run from (cx - w/2, cy - l/2) along +x, then +y, then back. Centre (10,10), w 4 and
     * l 2 give (8,9), (12,9), (12,11), (8,11).
     */
    private void getWinFlueBoxPoints(BoxModel curBoxModel, PointF centerPoint, float boxWidth, float boxLength) {
        ArrayList<PointF> points = new ArrayList<>();

        //左点（地插第一点）
        PointF p1 = new PointF(centerPoint.x - boxWidth / 2, centerPoint.y);
        //右点（地插第二点）
        PointF p2 = new PointF(centerPoint.x + boxWidth / 2, centerPoint.y);
        points.add(new PointF(p1.x, p1.y - boxLength / 2));
        points.add(new PointF(p2.x, p2.y - boxLength / 2));
        points.add(new PointF(p2.x, p2.y + boxLength / 2));
        points.add(new PointF(p1.x, p1.y + boxLength / 2));
        curBoxModel.points = points;
    }

    private HashMap getSTool(PointF tempPoint, int curBoxModelId) {
        HashMap map = new HashMap();
        float boxWidth = AppUtils2.twiceDimen(15.0F, mContext);
        // This shifts the caller's PointF in place, so the caller sees the moved point as well.
        tempPoint.x -= 20;
        tempPoint.y -= 20;

        BoxModel curBoxModel = new BoxModel(curBoxModelId);
        HashMap tempFinishMap = isInRoomWithPoint(tempPoint, rooms);
        // A point outside every room still returns the box with its centre set, so the caller can
        // show where it fell.
        if (tempFinishMap.get("type").equals("0")) {
            curBoxModel.circleCentre = tempPoint;
            map.put("flag", "0");
            map.put("boxModel", curBoxModel);
            return map;
        }
        curBoxModel.roomName = (String) tempFinishMap.get("roomName");
        ArrayList<WallModel> currentRoomWalls = ((RoomModel) isInRoomWithPoint(tempPoint, rooms).get("room")).realityWalls;

        //记录确定点所在的墙
        WallModel currentWall = getMinWallModelWithPoint(tempPoint, currentRoomWalls);
        curBoxModel.referWall1 = currentWall;

        PointF droopPoint = GeometryUtils.projectOntoSegment(tempPoint,
                new PointF(currentWall.startCorner.x, currentWall.startCorner.y),
                new PointF(currentWall.endCorner.x, currentWall.endCorner.y));

        float distination = (float) GeometryUtils.distance(droopPoint, tempPoint);
        if (distination < boxWidth / 2) {
            Vector2 tempVector = new Vector2(tempPoint.x - droopPoint.x, tempPoint.y - droopPoint.y).normalized();
            Logger.e("distance", "distance = " + distination);
            Logger.e("distance", "tempVector = " + tempVector);
            // The point is pushed out by boxWidth minus its distance, so it ends a full boxWidth
            // from the wall foot. For example, boxWidth 30 at distance 5 moves 25 further out, to
            // 30.
            float personalDistination = boxWidth - distination;
            tempPoint = new PointF(tempPoint.x + tempVector.x * personalDistination, tempPoint.y + tempVector.y * personalDistination);

            curBoxModel.circleCentre = tempPoint;
        } else {
            curBoxModel.circleCentre = tempPoint;
        }

        Vector2 v1v2 = new Vector2(droopPoint.x - curBoxModel.circleCentre.x,
                droopPoint.y - curBoxModel.circleCentre.y).rotated(90).normalized();
        PointF v1v2Point = new PointF(curBoxModel.circleCentre.x + v1v2.x * 3000, curBoxModel.circleCentre.y + v1v2.y * 3000);
        HashMap intersectPointMap = getIntersectPointWithPoint(curBoxModel.circleCentre, v1v2Point, currentRoomWalls);
        PointF contraryPoint = (PointF) intersectPointMap.get("returnPoint");

        if (contraryPoint == null || contraryPoint.equals(0, 0)) {
            map.put("flag", "0");
            return map;
        }
        if (droopPoint == null || droopPoint.equals(0, 0)) {
            map.put("flag", "0");
            return map;
        }
        //在墙上的点记录起来
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);
            PointF point = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF point1 = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            if (GeometryUtils.isOnSegment(point, point1, contraryPoint)) {
                curBoxModel.referWall2 = wallModel;
            }
        }

        curBoxModel.droopPoint = droopPoint;
        curBoxModel.contraryPoint = contraryPoint;

        // Here "1" means success. It is returned with the nearest wall and a box whose droop and
        // contrary points are set.
        map.put("flag", "1");
        map.put("wall", currentWall);
        map.put("boxModel", curBoxModel);
        return map;
    }

    /**
     * Same flag meanings as drawRoundPillar. The box is only modified once every check has passed.
     */
    private Map drawSTool(WallModel currentWall, BoxModel curBoxModel) {
        HashMap map = new HashMap();
        float boxWidth = AppUtils2.twiceDimen(curBoxModel.diameter * 0.05F, mContext);
        float contraryDistance = AppUtils2.twiceDimen(curBoxModel.contraryDistance * 0.05F, mContext);
        float droopDistance = AppUtils2.twiceDimen(curBoxModel.droopDistance * 0.05F, mContext);

        if ("上水位".contains(curBoxModel.boxName)) {
            // Every name branch applies the same rule: the radius must not exceed either offset.
            // For example, a converted width of 20 needs both distances to be at least 10.
            if (boxWidth / 2 > contraryDistance || boxWidth / 2 > droopDistance) {
                map.put("flag", "0");
                return map;
            }
        } else if ("地插 插座".contains(curBoxModel.boxName)) {
            if (boxWidth / 2 > contraryDistance || boxWidth / 2 > droopDistance) {
                map.put("flag", "0");
                return map;
            }
        } else {
            if (boxWidth / 2 > contraryDistance || boxWidth / 2 > droopDistance) {
                map.put("flag", "0");
                return map;
            }
        }


        RoomModel curRoomModel = getRoomByName(curBoxModel.roomName);
        if (curRoomModel == null) {
            map.put("flag", "1");
            return map;
        }
        //box依附于墙体
        PointF curRefrWallP1 = curBoxModel.droopPoint;
        Vector2 conPointToCentorV2 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP1.x,
                curBoxModel.circleCentre.y - curRefrWallP1.y);
        conPointToCentorV2 = conPointToCentorV2.normalized();
        //计算下沉距离
        if ("柱子".equals(curBoxModel.boxName)) {
            // This changes only the stored diameter. boxWidth above was already derived from the
            // previous value.
            curBoxModel.diameter = 300.0F;
        }
        PointF droopPoint = new PointF(curRefrWallP1.x + conPointToCentorV2.x * droopDistance,
                curRefrWallP1.y + conPointToCentorV2.y * droopDistance);
        PointF droopPointWithTempPoint = droopPoint;
        float tempContraryDistance = droopDistance + boxWidth / 2;
        droopPoint = new PointF(curRefrWallP1.x + conPointToCentorV2.x * tempContraryDistance,
                curRefrWallP1.y + conPointToCentorV2.y * tempContraryDistance);

        if ("柱子".equals(curBoxModel.boxName)) {
            isInRoomWithPoint(droopPoint, getRoomByName(curBoxModel.roomName));
            isOnRoomWall(droopPoint, getRoomByName(curBoxModel.roomName));
            // A 柱子 may end up on a wall line. Other boxes must have the droop-side point strictly
            // inside the room.
            if (!isInRoomWithPoint(droopPoint, getRoomByName(curBoxModel.roomName))
                    && !isOnRoomWall(droopPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        } else {
            if (!isInRoomWithPoint(droopPointWithTempPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        }


        Vector2 v1v2 = new Vector2(curRefrWallP1.x - droopPointWithTempPoint.x, (curRefrWallP1.y - droopPointWithTempPoint.y)).normalized().rotated(90);
        PointF v1v2Point = new PointF(droopPointWithTempPoint.x + v1v2.x * 3000, droopPointWithTempPoint.y + v1v2.y * 3000);
        HashMap intersectPointMap = getIntersectPointWithPoint(v1v2Point, droopPointWithTempPoint, getRoomByName(curBoxModel.roomName).realityWalls);
        PointF intersectPoint = (PointF) intersectPointMap.get("returnPoint");

        Vector2 conPointToCentorV3 = new Vector2(droopPointWithTempPoint.x - intersectPoint.x,
                droopPointWithTempPoint.y - intersectPoint.y).normalized();

        "柱子".equals(curBoxModel.boxName);

        // rectPoint sits only contraryDistance from the contrary wall, and it becomes the stored
        // centre. curTempPoint adds the radius and is checked only for 柱子.
        PointF curTempPoint = new PointF(intersectPoint.x + conPointToCentorV3.x * contraryDistance,
                intersectPoint.y + conPointToCentorV3.y * contraryDistance);
        PointF rectPoint = curTempPoint;
        float contrDis = contraryDistance + boxWidth / 2;
        curTempPoint = new PointF(intersectPoint.x + conPointToCentorV3.x * contrDis,
                intersectPoint.y + conPointToCentorV3.y * contrDis);

        if ("柱子".equals(curBoxModel.boxName)) {
            if (!isInRoomWithPoint(curTempPoint, getRoomByName(curBoxModel.roomName))
                    && !isOnRoomWall(curTempPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        } else {
            if (!isInRoomWithPoint(rectPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        }

        //根据垂点求第一边的点
        PointF referWall1 = GeometryUtils.projectOntoSegment(rectPoint,
                new PointF(curBoxModel.referWall1.startCorner.x, curBoxModel.referWall1.startCorner.y),
                new PointF(curBoxModel.referWall1.endCorner.x, curBoxModel.referWall1.endCorner.y));

        //判断圆中心点到各墙是否相距diameter半径
        float diameterHalf = boxWidth / 2;
        for (WallModel wall : getRoomByName(curBoxModel.roomName).realityWalls) {
            float distance = GeometryUtils.distanceToSegment(rectPoint,
                    new PointF(wall.startCorner.x, wall.startCorner.y),
                    new PointF(wall.endCorner.x, wall.endCorner.y));
            // rectPoint must be at least the radius from every wall of the room, not just the two
            // reference walls.
            if (distance < diameterHalf) {
                map.put("flag", "0");
                return map;
            }
        }

        // droopPoint is re-projected from the final centre, so it stays the perpendicular foot on
        // referWall1.
        curBoxModel.circleCentre = rectPoint;
        curBoxModel.contraryPoint = intersectPoint;
        curBoxModel.droopPoint = referWall1;

        map.put("flag", "2");
        map.put("boxModel", curBoxModel);
        return map;
    }
}
