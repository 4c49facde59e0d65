package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drawing model holding the walls and rooms. The methods below build boxes from a tapped point and
 * return them in a map under the "flag" and "boxModel" keys.
 */
public class DrawModel implements Serializable {

    /**
     * Static, so it is fetched once at class load and is not written out when the model is
     * serialized.
     */
    private static Context mContext = FWApplication.getAppContext();
    private ArrayList<WallModel> walls;// 墙数据
    private ArrayList<RoomModel> rooms;//房间数据


    /**
     * 通过 pointF 生成隔断墙
     */
    private HashMap getPartitionWall(PointF pointF) {
        HashMap map = new HashMap();
        float wallthick = AppUtils2.twiceDimen(4f, mContext);
        float height = AppUtils2.twiceDimen(25f, mContext);
        // Shifts the caller's own point by 20 on each axis; everything below, including the room
        // tests, uses the shifted point.
        pointF.x -= 20f;
        pointF.y -= 20f;

        ArrayList<PointF> points = new ArrayList<PointF>();
        float startx = pointF.x, starty = pointF.y;
        // Free rectangle, wallthick wide and centred on the shifted x. One edge lies on the point
        // and the other lies height lower in y.
        PointF startPoint = new PointF(startx - wallthick / 2, starty);
        PointF startRight = new PointF(startx + wallthick / 2, starty);
        PointF endRight = new PointF(startRight.x, startRight.y - height);
        PointF endLeft = new PointF(startPoint.x, startPoint.y - height);
        points.add(startPoint);
        points.add(startRight);
        points.add(endRight);
        points.add(endLeft);

        BoxModel boxModel = new BoxModel(2009);
        boxModel.name = IdGenerator.generateId();
        boxModel.boxName = "隔断墙";
        boxModel.points = points;

        map.put("flag", "0");
        map.put("boxModel", boxModel);

        // Looks for a wall within 30 of either diagonal corner of the free rectangle, the start
        // corner first.
        WallModel wallModel = getSelectedWallBydistance(startPoint, 30, walls, true);
        if (wallModel == null) {
            wallModel = getSelectedWallBydistance(endRight, 30, walls, true);
        }
        // With no wall near, the map keeps flag "0" and the box keeps the free rectangle.
        if (wallModel == null) {
            boxModel.points = points;
            return map;
        }
        //判断点击的地方在哪里
        HashMap clickRoomMap = isInRoomWithPoint(pointF, rooms);
        RoomModel clickRoom = (RoomModel) clickRoomMap.get("room");

        //墙所属的房间
        ArrayList<RoomModel> housingRooms = getRoomsWithWall(wallModel);

        // A click outside any room also returns the free rectangle with flag "0".
        if (clickRoom == null) {
            return map;
        }


        PointF[] pointFS = new PointF[4];

        PointF nonDoorReferStartCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF nonDoorReferEndCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);

        PointF projectPoint = GeometryUtils.projectOntoSegment(pointF, nonDoorReferStartCorner, nonDoorReferEndCorner);
        // A projection of (0,0) is read as not on the wall and returns the free rectangle.
        if (projectPoint.equals(0, 0)) {
            return map;
        }

        double referWallLength = GeometryUtils.distance(nonDoorReferStartCorner, nonDoorReferEndCorner);
        // Capping the thickness at 80% of the wall length keeps the base inside the wall, e.g. a
        // wall 10 long limits a thickness of 12 to 8.
        double maxWallThick = referWallLength * 0.8;
        if (wallthick > maxWallThick) {
            wallthick = (float) maxWallThick;
        }
        //计算4个点中2个需要计算的墙边在墙上的点
        boolean lessThickFlag = true;
        PointF temp1PointF = new PointF(0, 0);//参照墙Start-projectPoint边上的点
        PointF temp2PointF = new PointF(0, 0);//参照墙End-projectPoint边上的点

        // With the thickness capped at 0.8 of the wall length, at most one of these two corner
        // cases can hold. The projection lies on the wall, so its distances to the two corners add
        // up to the wall length and cannot both be under 0.4 of it. Near a corner the base is
        // pinned to that corner and runs the full thickness along the wall. For example, a
        // thickness of 8 with the projection 3 from the start gives a base from the start corner
        // to 8 along.
        if (GeometryUtils.distance(nonDoorReferStartCorner, projectPoint) < wallthick / 2) {
            Vector2 vector2 = new Vector2(nonDoorReferEndCorner.x - nonDoorReferStartCorner.x, nonDoorReferEndCorner.y - nonDoorReferStartCorner.y).normalized().scaled(wallthick);
            temp2PointF = new PointF(nonDoorReferStartCorner.x + vector2.x, nonDoorReferStartCorner.y + vector2.y);
            temp1PointF = nonDoorReferStartCorner;
            lessThickFlag = false;
        }
        if (GeometryUtils.distance(nonDoorReferEndCorner, projectPoint) < wallthick / 2) {
            Vector2 vector2 = new Vector2(nonDoorReferStartCorner.x - nonDoorReferEndCorner.x, nonDoorReferStartCorner.y - nonDoorReferEndCorner.y).normalized().scaled(wallthick);
            temp1PointF = new PointF(nonDoorReferEndCorner.x + vector2.x, nonDoorReferEndCorner.y + vector2.y);
            temp2PointF = nonDoorReferEndCorner;
            lessThickFlag = false;
        }
        if (lessThickFlag) {
            Vector2 vector2 = new Vector2(nonDoorReferStartCorner.x - projectPoint.x, nonDoorReferStartCorner.y - projectPoint.y).normalized().scaled(wallthick / 2);
            temp1PointF = new PointF(projectPoint.x + vector2.x, projectPoint.y + vector2.y);
            vector2 = new Vector2(nonDoorReferEndCorner.x - projectPoint.x, nonDoorReferEndCorner.y - projectPoint.y).normalized().scaled(wallthick / 2);
            temp2PointF = new PointF(projectPoint.x + vector2.x, projectPoint.y + vector2.y);
        }

        pointFS[0] = temp1PointF;//参照墙StartCorner-projectPoint边上的点
        pointFS[1] = temp2PointF;//参照墙endCorner-projectPoint边上的点
        //temp1 temp2 中心PointF
        PointF projectCentrePointF = new PointF((temp1PointF.x + temp2PointF.x) / 2, (temp1PointF.y + temp2PointF.y) / 2);
        //根据temp1 temp2以及投影点的中心点判断在哪边
        float projectCentreDistanceStartCorner = GeometryUtils.distance(projectCentrePointF, nonDoorReferStartCorner);
        float projectCentreDistanceEndCorner = GeometryUtils.distance(projectCentrePointF, nonDoorReferEndCorner);

        /**
         * 保证第3和第4个点在墙的同一侧
         */
        Vector2 vector3 = new Vector2(temp2PointF.x - temp1PointF.x, temp2PointF.y - temp1PointF.y);
        // Reversed base direction; rotated 90 it gives the perpendicular used for the probe point.
        Vector2 ctemp2Temp1Vector = vector3.negatedOf(vector3);
        Vector2 ctemp2Temp1VectorNormalized = ctemp2Temp1Vector.rotated(90).normalized();

        PointF vectorRoomPoint = new PointF(projectCentrePointF.x + ctemp2Temp1VectorNormalized.x * height / 2, projectCentrePointF.y + ctemp2Temp1VectorNormalized.y * height / 2);
        // The probe point sits half the height off the base midpoint, on one perpendicular side. A
        // "type" other than "0" for it flips the side the box is built on.
        boolean isReverse = !"0".equals(isInRoomWithPoint(vectorRoomPoint, housingRooms).get("type"));

        String clickPosition = (String) isInRoomWithPoint(pointF, housingRooms).get("roomName");
        String middlePosition = (String) isInRoomWithPoint(vectorRoomPoint, housingRooms).get("roomName");
        boxModel.roomName = clickPosition;
        // On a wall shared by two rooms, a click in a different room from the probe flips the side
        // again, so the box grows into the clicked room. An empty click name leaves the side
        // unchanged.
        if (housingRooms.size() == 2 && !clickPosition.equals(middlePosition) && !clickPosition.equals("")) {
            isReverse = !isReverse;
            boxModel.roomName = clickPosition;
        }
        // 向墙的哪一侧偏转
        float rotateAngle = isReverse ? -90 : 90;
        Vector2 vector4 = new Vector2(temp1PointF.x - temp2PointF.x, temp1PointF.y - temp2PointF.y).normalized().rotatedBack(rotateAngle).scaled(height / 2);
        // pointFS[3] stands off temp2 and pointFS[2] off temp1, both by half the height on the
        // chosen side.
        pointFS[3] = new PointF(temp2PointF.x + vector4.x, temp2PointF.y + vector4.y);
        vector4 = new Vector2(temp2PointF.x - temp1PointF.x, temp2PointF.y - temp1PointF.y).normalized().rotated(rotateAngle).scaled(height / 2);
        pointFS[2] = new PointF(temp1PointF.x + vector4.x, temp1PointF.y + vector4.y);


        /**
         * 判断漸近線段
         */
        if (projectCentreDistanceStartCorner > projectCentreDistanceEndCorner) {
            //选择和END一侧形成漸近线, 重合时改用START一侧
            Vector2 asymptoteVector = ctemp2Temp1Vector.rotated(rotateAngle).normalized();
            // The dimension segment is offset height/5 from the wall and spans the gap between the
            // box end and the wall corner nearer the base midpoint.
            boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * height / 5 + temp2PointF.x,
                    asymptoteVector.y * -1 * height / 5 + temp2PointF.y);
            boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * height / 5 + nonDoorReferEndCorner.x,
                    asymptoteVector.y * -1 * height / 5 + nonDoorReferEndCorner.y);
            // The two points coincide when the box end sits on that corner, so the gap on the
            // other end is measured instead.
            if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                asymptoteVector = vector3.rotatedBack(rotateAngle).normalized();
                boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * height / 5 + temp1PointF.x,
                        asymptoteVector.y * -1 * height / 5 + temp1PointF.y);
                boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * height / 5 + nonDoorReferStartCorner.x,
                        asymptoteVector.y * -1 * height / 5 + nonDoorReferStartCorner.y);
            }
        } else {
            //选择和START一侧形成漸近线, 重合时改用END一侧
            Vector2 asymptoteVector = ctemp2Temp1Vector.rotated(rotateAngle).normalized();
            boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * height / 5 + temp1PointF.x,
                    asymptoteVector.y * -1 * height / 5 + temp1PointF.y);
            boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * height / 5 + nonDoorReferStartCorner.x,
                    asymptoteVector.y * -1 * height / 5 + nonDoorReferStartCorner.y);
            if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                asymptoteVector = vector3.rotatedBack(rotateAngle).normalized();
                boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * height / 5 + temp2PointF.x,
                        asymptoteVector.y * -1 * height / 5 + temp2PointF.y);
                boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * height / 5 + nonDoorReferEndCorner.x,
                        asymptoteVector.y * -1 * height / 5 + nonDoorReferEndCorner.y);
            }
        }

        /**
         * 处理校核漸近线
         */
        PointF asymptotePoint1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
        PointF asymptotePoint2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);
        PointF asymptotePointRefer;
        PointF temptPoint = new PointF(0, 0);
        Vector2 vector2 = new Vector2(asymptotePoint2.x - asymptotePoint1.x, asymptotePoint2.y - asymptotePoint1.y);
        // The search segment is 1.2 times the dimension segment from asymptotePoint1, e.g. 10 long
        // becomes 12, so a wall meeting the segment at its far end is still found.
        vector2 = vector2.scaled(1.2f);
        asymptotePointRefer = new PointF(asymptotePoint1.x + vector2.x, asymptotePoint1.y + vector2.y);
        // Never null: stays a new WallModel when neither search below finds a wall.
        WallModel wallReferModel = new WallModel();
        for (WallModel wallModel1 : walls) {
            // 查找具有交点的 wall
            temptPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel1.startCorner.x, wallModel1.startCorner.y), new PointF(wallModel1.endCorner.x, wallModel1.endCorner.y), asymptotePoint1, asymptotePointRefer);
            if (!temptPoint.equals(0, 0)) {
                wallReferModel = wallModel1;
                break;
            }
        }
        // No wall was crossed. 2 × base point − asymptotePoint1 mirrors the segment through the
        // base point nearer to asymptotePoint1, to the other side of the wall, and the search is
        // repeated there.
        if (temptPoint.equals(0, 0)) {
            if (GeometryUtils.distance(pointFS[0], asymptotePoint1) > GeometryUtils.distance(pointFS[1], asymptotePoint1)) {
                Vector2 vector1 = (new Vector2(asymptotePoint1.x - pointFS[1].x, asymptotePoint1.y - pointFS[1].y));
                vector1 = vector1.negatedOf(vector1);
                temp1PointF = new PointF(pointFS[1].x + vector1.x, pointFS[1].y + vector1.y);
                vector1 = vector1.scaled(2);
                temp2PointF = new PointF(asymptotePoint2.x + vector1.x, asymptotePoint2.y + vector1.y);

            } else {
                Vector2 vector1 = (new Vector2(asymptotePoint1.x - pointFS[0].x, asymptotePoint1.y - pointFS[0].y));
                vector1 = vector1.negatedOf(vector1);
                temp1PointF = new PointF(pointFS[0].x + vector1.x, pointFS[0].y + vector1.y);
                vector1 = vector1.scaled(2);
                temp2PointF = new PointF(asymptotePoint2.x + vector1.x, asymptotePoint2.y + vector1.y);
            }
            vector2 = new Vector2(temp2PointF.x - temp1PointF.x, temp2PointF.y - temp1PointF.y).scaled(1.2f);
            asymptotePointRefer = new PointF(temp1PointF.x + vector2.x, temp1PointF.y + vector2.y);
            for (WallModel wallModel1 : walls) {
                // 查找具有交点的 wall
                temptPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel1.startCorner.x, wallModel1.startCorner.y), new PointF(wallModel1.endCorner.x, wallModel1.endCorner.y), temp1PointF, asymptotePointRefer);
                if (!temptPoint.equals(0, 0)) {
                    wallReferModel = wallModel1;
                    break;
                }
            }
        }
        //参见漸近线自线的墙
        boxModel.scaleReferWall = wallReferModel;

        boxModel.points.clear();
        // The order 0, 1, 3, 2 walks temp1, temp2, the corner off temp2, then the corner off
        // temp1, so the outline does not cross itself.
        boxModel.points.add(pointFS[0]);
        boxModel.points.add(pointFS[1]);
        boxModel.points.add(pointFS[3]);
        boxModel.points.add(pointFS[2]);

        boxModel.referWall1 = wallModel;
        // 判断四个点的中心点和点击点选择的房间逻辑
        PointF pointCentre = new PointF((boxModel.points.get(2).x + boxModel.points.get(3).x) / 2, (boxModel.points.get(2).y + boxModel.points.get(3).y) / 2);
        boxModel.roomName = (String) isInRoomWithPoint(pointCentre, housingRooms).get("roomName");
        // Flag "1" marks a box attached to a wall, which is also returned under "wall".
        map.put("flag", "1");
        map.put("wall", wallModel);
        map.put("boxModel", boxModel);
        return map;


    }

    /**
     * 通过 pointF 生成方柱
     */
    private HashMap getWindFlueNew(PointF pointF, int boxType) {
        // The length runs along the wall; only half the width is used as depth off the wall.
        float boxLength = AppUtils2.twiceDimen(35f, mContext);
        float boxWidth = AppUtils2.twiceDimen(35f, mContext);
        HashMap map = new HashMap();
        // Same in-place shift of the caller's point by 20 as for the partition wall.
        pointF.x -= 20f;
        pointF.y -= 20f;

        BoxModel boxModel = new BoxModel(boxType);
        boxModel.name = IdGenerator.generateId();
        boxModel.boxName = "方柱";

        // 首先获取 wallModel
        WallModel wallModel = getSelectedWallBydistance(pointF, 30, walls, true);
        //判断点击的地方在哪里
        HashMap clickRoomMap = isInRoomWithPoint(pointF, rooms);
        if (wallModel != null) {
            // Wall-attached columns get (0,0) for these two points; only free-standing columns get
            // real room-edge points.
            boxModel.droopPoint = new PointF(0f, 0f);
            boxModel.contraryPoint = new PointF(0f, 0f);
            //墙所属的房间

            ArrayList<RoomModel> housingRooms = getRoomsWithWall(wallModel);

            RoomModel clickRoom = (RoomModel) clickRoomMap.get("room");
            // A click outside any room gives the free box with flag "0".
            if (clickRoom == null) {
                map.put("flag", "0");
                getWinFlueBoxPoints(boxModel, pointF, boxLength, boxWidth / 2);
                map.put("boxModel", boxModel);
                return map;
            }


            PointF[] pointFS = new PointF[4];

            PointF nonDoorReferStartCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF nonDoorReferEndCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);

            PointF projectPoint = GeometryUtils.projectOntoSegment(pointF, nonDoorReferStartCorner, nonDoorReferEndCorner);
            // A projection of (0,0) is read as not on the wall and gives the free box with flag
            // "0".
            if (projectPoint.equals(0, 0)) {
                map.put("flag", "0");
                getWinFlueBoxPoints(boxModel, pointF, boxLength, boxWidth / 2);
                map.put("boxModel", boxModel);
                return map;
            }

            double referWallLength = GeometryUtils.distance(nonDoorReferStartCorner, nonDoorReferEndCorner);
            double maxWallThick = referWallLength * 0.8;
            if (boxLength > maxWallThick) {
                boxLength = (float) maxWallThick;
            }
            //计算4个点中2个需要计算的墙边在墙上的点
            boolean lessThickFlag = true;
            PointF temp1PointF = new PointF(0, 0);//参照墙Start-projectPoint边上的点
            PointF temp2PointF = new PointF(0, 0);//参照墙End-projectPoint边上的点

            // The 80% cap above keeps these two corner cases from both holding, so the length
            // along the wall is pinned to at most one corner.
            if (GeometryUtils.distance(nonDoorReferStartCorner, projectPoint) < boxLength / 2) {
                Vector2 vector2 = new Vector2(nonDoorReferEndCorner.x - nonDoorReferStartCorner.x, nonDoorReferEndCorner.y - nonDoorReferStartCorner.y).normalized().scaled(boxLength);
                temp2PointF = new PointF(nonDoorReferStartCorner.x + vector2.x, nonDoorReferStartCorner.y + vector2.y);
                temp1PointF = nonDoorReferStartCorner;
                lessThickFlag = false;
            }
            if (GeometryUtils.distance(nonDoorReferEndCorner, projectPoint) < boxLength / 2) {
                Vector2 vector2 = new Vector2(nonDoorReferStartCorner.x - nonDoorReferEndCorner.x, nonDoorReferStartCorner.y - nonDoorReferEndCorner.y).normalized().scaled(boxLength);
                temp1PointF = new PointF(nonDoorReferEndCorner.x + vector2.x, nonDoorReferEndCorner.y + vector2.y);
                temp2PointF = nonDoorReferEndCorner;
                lessThickFlag = false;
            }
            if (lessThickFlag) {
                Vector2 vector2 = new Vector2(nonDoorReferStartCorner.x - projectPoint.x, nonDoorReferStartCorner.y - projectPoint.y).normalized().scaled(boxLength / 2);
                temp1PointF = new PointF(projectPoint.x + vector2.x, projectPoint.y + vector2.y);
                vector2 = new Vector2(nonDoorReferEndCorner.x - projectPoint.x, nonDoorReferEndCorner.y - projectPoint.y).normalized().scaled(boxLength / 2);
                temp2PointF = new PointF(projectPoint.x + vector2.x, projectPoint.y + vector2.y);
            }

            pointFS[0] = temp1PointF;//参照墙StartCorner-projectPoint边上的点
            pointFS[1] = temp2PointF;//参照墙endCorner-projectPoint边上的点


                    /*2个点新的参照物*/
            PointF projectCentrePointF = new PointF((temp1PointF.x + temp2PointF.x) / 2, (temp1PointF.y + temp2PointF.y) / 2);
            //根据temp1 temp2以及投影点的中心点判断在哪边
            float projectCentreDistanceStartCorner = GeometryUtils.distance(projectCentrePointF, nonDoorReferStartCorner);
            float projectCentreDistanceEndCorner = GeometryUtils.distance(projectCentrePointF, nonDoorReferEndCorner);


                    /*保证第3和第4个点在墙的同一侧*/
            Vector2 vector3 = new Vector2(temp2PointF.x - temp1PointF.x, temp2PointF.y - temp1PointF.y);
            Vector2 ctemp2Temp1Vector = vector3.negatedOf(vector3);
            Vector2 ctemp2Temp1VectorNormalized = ctemp2Temp1Vector.rotated(90).normalized();

            PointF vectorRoomPoint = new PointF(projectCentrePointF.x + ctemp2Temp1VectorNormalized.x * boxWidth / 2, projectCentrePointF.y + ctemp2Temp1VectorNormalized.y * boxWidth / 2);
            // Same side rule as for the partition wall: a probe "type" other than "0" flips the
            // side, and so does a click in the other of two rooms sharing the wall.
            boolean isReverse = !"0".equals(isInRoomWithPoint(vectorRoomPoint, housingRooms).get("type"));

            String clickPosition = (String) isInRoomWithPoint(pointF, housingRooms).get("roomName");
            String middlePosition = (String) isInRoomWithPoint(vectorRoomPoint, housingRooms).get("roomName");
            boxModel.roomName = clickPosition;
            if (housingRooms.size() == 2 && !clickPosition.equals(middlePosition) && !clickPosition.equals("")) {
                isReverse = !isReverse;
                boxModel.roomName = clickPosition;

            }
            // 向墙的哪一侧偏转
            float rotateAngle = isReverse ? -90 : 90;
            Vector2 vector4 = new Vector2(temp1PointF.x - temp2PointF.x, temp1PointF.y - temp2PointF.y).normalized().rotatedBack(rotateAngle).scaled(boxWidth / 2);
            pointFS[3] = new PointF(temp2PointF.x + vector4.x, temp2PointF.y + vector4.y);
            vector4 = new Vector2(temp2PointF.x - temp1PointF.x, temp2PointF.y - temp1PointF.y).normalized().rotated(rotateAngle).scaled(boxWidth / 2);
            pointFS[2] = new PointF(temp1PointF.x + vector4.x, temp1PointF.y + vector4.y);

                    /*判断漸近線段*/
            if (projectCentreDistanceStartCorner > projectCentreDistanceEndCorner) {
                //选择和END一侧形成漸近线, 重合时改用START一侧
                Vector2 asymptoteVector = ctemp2Temp1Vector.rotated(rotateAngle).normalized();
                boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + temp2PointF.x, asymptoteVector.y * -1 * boxWidth / 5 + temp2PointF.y);
                boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + nonDoorReferEndCorner.x, asymptoteVector.y * -1 * boxWidth / 5 + nonDoorReferEndCorner.y);
                if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                    asymptoteVector = vector3.rotatedBack(rotateAngle).normalized();
                    boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + temp1PointF.x, asymptoteVector.y * -1 * boxWidth / 5 + temp1PointF.y);
                    boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + nonDoorReferStartCorner.x, asymptoteVector.y * -1 * boxWidth / 5 + nonDoorReferStartCorner.y);
                }
            } else {
                //选择和START一侧形成漸近线, 重合时改用END一侧
                Vector2 asymptoteVector = ctemp2Temp1Vector.rotated(rotateAngle).normalized();
                boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + temp1PointF.x, asymptoteVector.y * -1 * boxWidth / 5 + temp1PointF.y);
                boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + nonDoorReferStartCorner.x, asymptoteVector.y * -1 * boxWidth / 5 + nonDoorReferStartCorner.y);
                if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                    asymptoteVector = vector3.rotatedBack(rotateAngle).normalized();
                    boxModel.asymptotePoint1 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + temp2PointF.x, asymptoteVector.y * -1 * boxWidth / 5 + temp2PointF.y);
                    boxModel.asymptotePoint2 = new PointF(asymptoteVector.x * -1 * boxWidth / 5 + nonDoorReferEndCorner.x, asymptoteVector.y * -1 * boxWidth / 5 + nonDoorReferEndCorner.y);
                }
            }

                    /*校核漸近线*/
            {
                PointF asymptotePoint1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
                PointF asymptotePoint2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);
                PointF asymptotePointRefer;
                PointF temptPoint = new PointF(0, 0);
                Vector2 vector2 = new Vector2(asymptotePoint2.x - asymptotePoint1.x, asymptotePoint2.y - asymptotePoint1.y);
                vector2 = vector2.scaled(1.2f);
                asymptotePointRefer = new PointF(asymptotePoint1.x + vector2.x, asymptotePoint1.y + vector2.y);
                // Never null: stays a new WallModel when neither search below finds a wall.
                WallModel wallReferModel = new WallModel();
                for (WallModel wallModel1 : walls) {
                    // 查找具有交点的 wall
                    temptPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel1.startCorner.x, wallModel1.startCorner.y), new PointF(wallModel1.endCorner.x, wallModel1.endCorner.y), asymptotePoint1, asymptotePointRefer);
                    if (!temptPoint.equals(0, 0)) {
                        wallReferModel = wallModel1;
                        break;
                    }
                }
                // No wall crossed, so the dimension segment is mirrored to the other side of the
                // wall and searched again.
                if (temptPoint.equals(0, 0)) {
                    if (GeometryUtils.distance(pointFS[0], asymptotePoint1) > GeometryUtils.distance(pointFS[1], asymptotePoint1)) {
                        Vector2 vector1 = (new Vector2(asymptotePoint1.x - pointFS[1].x, asymptotePoint1.y - pointFS[1].y));
                        vector1 = vector1.negatedOf(vector1);
                        temp1PointF = new PointF(pointFS[1].x + vector1.x, pointFS[1].y + vector1.y);
                        vector1 = vector1.scaled(2);
                        temp2PointF = new PointF(asymptotePoint2.x + vector1.x, asymptotePoint2.y + vector1.y);

                    } else {
                        Vector2 vector1 = (new Vector2(asymptotePoint1.x - pointFS[0].x, asymptotePoint1.y - pointFS[0].y));
                        vector1 = vector1.negatedOf(vector1);
                        temp1PointF = new PointF(pointFS[0].x + vector1.x, pointFS[0].y + vector1.y);
                        vector1 = vector1.scaled(2);
                        temp2PointF = new PointF(asymptotePoint2.x + vector1.x, asymptotePoint2.y + vector1.y);
                    }
                    vector2 = new Vector2(temp2PointF.x - temp1PointF.x, temp2PointF.y - temp1PointF.y).scaled(1.2f);
                    asymptotePointRefer = new PointF(temp1PointF.x + vector2.x, temp1PointF.y + vector2.y);
                    for (WallModel wallModel1 : walls) {
                        // 查找具有交点的 wall
                        temptPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel1.startCorner.x, wallModel1.startCorner.y), new PointF(wallModel1.endCorner.x, wallModel1.endCorner.y), temp1PointF, asymptotePointRefer);
                        if (!temptPoint.equals(0, 0)) {
                            wallReferModel = wallModel1;
                            break;
                        }
                    }
                }
                //参见漸近線自線的墙
                boxModel.scaleReferWall = wallReferModel;
            }

            // The order 0, 1, 3, 2 keeps the outline from crossing itself.
            boxModel.points.clear();
            boxModel.points.add(pointFS[0]);
            boxModel.points.add(pointFS[1]);
            boxModel.points.add(pointFS[3]);
            boxModel.points.add(pointFS[2]);
            boxModel.referWall1 = wallModel;


            // 判断四个点的中心点和点击点选择的房间逻辑
            PointF pointCentre = new PointF((boxModel.points.get(2).x + boxModel.points.get(3).x) / 2, (boxModel.points.get(2).y + boxModel.points.get(3).y) / 2);
            HashMap boxRoomMap = isInRoomWithPoint(pointCentre, housingRooms);
            boxModel.roomName = (String) boxRoomMap.get("roomName");


        } else {
            // No wall near: a click "type" of "0" gives the free box with flag "0".
            if (clickRoomMap.get("type").equals("0")) {
                map.put("flag", "0");
                getWinFlueBoxPoints(boxModel, pointF, boxLength, boxWidth / 2);
                map.put("boxModel", boxModel);
                return map;
            }
            boxModel.roomName = (String) clickRoomMap.get("roomName");
            RoomModel roomModel = getRoomByName(boxModel.roomName);
            // Here and below, a missing room or edge point returns an empty map with neither
            // "flag" nor "boxModel".
            if (roomModel == null) {
                return map;
            }
            // Nearest room-edge crossings along the horizontal and vertical lines through the
            // click; both are required.
            PointF xContraryPointF1 = getBoxMinDistanceInRoom(pointF, roomModel, 1);
            PointF yContraryPointF1 = getBoxMinDistanceInRoom(pointF, roomModel, 2);
            if (xContraryPointF1 == null || yContraryPointF1 == null) {
                return map;
            }
            boxModel.circleCentre = new PointF(pointF);
            boxModel.droopPoint = xContraryPointF1;
            boxModel.contraryPoint = yContraryPointF1;

            getWinFlueBoxPoints(boxModel, boxModel.circleCentre, boxLength, boxWidth / 2);
            map.put("flag", "1");
            map.put("boxModel", boxModel);
            return map;
        }

        // Reached only on the wall-attached path; the free-standing path returns above.
        map.put("flag", "1");
        map.put("wall", wallModel);
        map.put("boxModel", boxModel);

        return map;
    }

    /**
     * 获取点沿水平(type 1)或竖直(type 2)方向与房间各边的最近交点
     */
    private PointF getBoxMinDistanceInRoom(PointF selectBoxPoint, RoomModel room, int type) {
        // Null input, missing points or a type other than 1 or 2 give null. An empty room also
        // gives null, since the loop never runs.
        if (selectBoxPoint == null || room == null || room.points == null || (type != 1 && type != 2)) {
            return null;
        }
        int pointNum = room.points.size();
        PointF referPointF = new PointF(selectBoxPoint);
        if (type == 1) {
            // The second point, 10 units off, only sets the direction of the line through the
            // click. The crossing is with the whole line, so edges on either side count.
            referPointF.x -= 10;
        } else if (type == 2) {
            referPointF.y -= 10;
        }

        // The start value is larger than any distance, so the first valid crossing is always kept;
        // null is returned if none is found.
        float minDistance = 1e21f;
        PointF minInterPoint = null;
        for (int i = 0; i < pointNum; i++) {
            // The modulo wraps the last vertex back to the first, so the closing edge is tested.
            PointF tempStartPointF = room.points.get((i + pointNum) % pointNum);
            PointF tempEndPointF = room.points.get((1 + i + pointNum) % pointNum);
            PointF tempPointF;
            tempPointF = GeometryUtils.lineIntersection(tempStartPointF, tempEndPointF, selectBoxPoint, referPointF);

            // Results of (0,0) and (-1,-1) are taken as no crossing, and crossings off the edge
            // segment are skipped.
            if (GeometryUtils.isNearlyEqualPoint(tempPointF, new PointF(0, 0))
                    || GeometryUtils.isNearlyEqualPoint(tempPointF, new PointF(-1, -1))
                    || !GeometryUtils.isOnSegment(tempStartPointF, tempEndPointF, tempPointF)) {

            } else {
                float distance = GeometryUtils.distance(tempPointF, selectBoxPoint);
                if (distance < minDistance) {
                    minDistance = distance;
                    minInterPoint = tempPointF;
                }
            }
        }
        return minInterPoint;
    }
}
