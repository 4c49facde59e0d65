package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawModel implements Serializable {

    private ArrayList<WallModel> walls;
    private ArrayList<RoomModel> rooms;

    /**
     * Static, so it is shared by all instances and never written out when a DrawModel is
     * serialized.
     */
    private static Context mContext = FWApplication.getAppContext();

    /**
     * 绘制飘窗
     */
    private HashMap drawFlutterWindow(WallModel referWall, OpeningModel openingModel, boolean isRefresh) {
        // The "flag" value returned is "0" when the window cannot be placed. It is "1" when it was
        // placed but the wall corners, an existing opening or a box block it. It is "2" when every
        // check passes.
        HashMap flutterWindowDic = new HashMap();
        // 飘窗的 8 个顶点
        PointF[] points = new PointF[8];

        // 窗户的阴影边长
        float shadowEdgeLen = AppUtils2.twiceDimen(openingModel.stretchLength * 0.05f, mContext);
        // 两侧斜边的长度
        float dragEdgeLen = AppUtils2.twiceDimen(15.0f / 2, mContext);
        // 阴影内缩的距离
        float spaceEdgeLen = AppUtils2.twiceDimen(4.0f, mContext);
        // 窗户宽度
        float windowWidth = AppUtils2.twiceDimen(openingModel.width * 0.05f, mContext);
        // 窗户到墙端点的距离
        float windowStepLen = AppUtils2.twiceDimen(openingModel.step * 0.05f, mContext);
        // 窗户的宽度区间
        float windowWidthLen = windowStepLen + windowWidth;
        // 参考墙的起点和终点
        PointF referWallStartPoint = new PointF(referWall.startCorner.x, referWall.startCorner.y);
        PointF referWallEndPoint = new PointF(referWall.endCorner.x, referWall.endCorner.y);
        // 参考墙的长度
        float referWallLen = GeometryUtils.distance(referWallStartPoint, referWallEndPoint);

        //判断窗户大小是否合法
        if (windowWidth < 2 * dragEdgeLen) {
            flutterWindowDic.put("flag", "0");
            return flutterWindowDic;
        }

        // The far end of the window sits windowStepLen + windowWidth from the chosen wall end. For
        // example, step 400 and width 1200 go in as 20 and 60 before twiceDimen, and their sum
        // must not pass the wall length.
        if (windowWidthLen > referWallLen) {
            flutterWindowDic.put("flag", "0");
            return flutterWindowDic;
        }

        // 判断窗户是否高过墙
        if (openingModel.height + openingModel.offGroundHeight > referWall.height) {
            flutterWindowDic.put("flag", "0");
            return flutterWindowDic;
        }

        PointF referWallViceVertical = new PointF(0, 0);
        PointF referWallYViceVertical = new PointF(0, 0);

        // The step is measured from whichever wall end is nearer asymptotePoint2, and the window
        // extends away from that end.
        if (GeometryUtils.distance(openingModel.asymptotePoint2, referWallStartPoint) < GeometryUtils.distance(openingModel.asymptotePoint2, referWallEndPoint)) {
            // 从墙起点沿墙推进
            Vector2 projectPoint = new Vector2(referWallEndPoint.x - referWallStartPoint.x, referWallEndPoint.y - referWallStartPoint.y).normalized().scaled(windowStepLen);

            referWallViceVertical = new PointF(referWallStartPoint.x + projectPoint.x, referWallStartPoint.y + projectPoint.y);

            projectPoint = new Vector2(referWallEndPoint.x - referWallStartPoint.x, referWallEndPoint.y - referWallStartPoint.y).normalized().scaled(windowWidthLen);

            referWallYViceVertical = new PointF(referWallStartPoint.x + projectPoint.x, referWallStartPoint.y + projectPoint.y);
        } else {
            // 从墙终点沿墙推进
            Vector2 projectPoint = new Vector2(referWallStartPoint.x - referWallEndPoint.x, referWallStartPoint.y - referWallEndPoint.y).normalized().scaled(windowStepLen);

            referWallViceVertical = new PointF(referWallEndPoint.x + projectPoint.x, referWallEndPoint.y + projectPoint.y);

            projectPoint = new Vector2(referWallStartPoint.x - referWallEndPoint.x, referWallStartPoint.y - referWallEndPoint.y).normalized().scaled(windowWidthLen);

            referWallYViceVertical = new PointF(referWallEndPoint.x + projectPoint.x, referWallEndPoint.y + projectPoint.y);
        }
        // 窗户在墙上的两个端点
        points[0] = referWallViceVertical;
        points[1] = referWallYViceVertical;
        // 两个端点的中点
        PointF midPoint = new PointF((referWallViceVertical.x + referWallYViceVertical.x) / 2, (referWallViceVertical.y + referWallYViceVertical.y) / 2);
        // 垂直于墙的向量
        Vector2 vectorVertical = new Vector2(referWallViceVertical.x - midPoint.x, referWallViceVertical.y - midPoint.y).rotated(90).normalized().scaled(2);
        // 垂直向量的相反向量
        Vector2 vectorVerticalReverse = vectorVertical.negatedOf(vectorVertical);
        // 判断加垂直向量后的点是否在房间里面
        PointF temp = new PointF(vectorVertical.x + midPoint.x, vectorVertical.y + midPoint.y);

        // This probes a point 2 units off the middle of the window. If it lands inside a room, the
        // bay is pushed the other way, so it always extends away from the room side.
        HashMap dic = isInRoomWithPoint(temp, rooms);

        Vector2 vectorVerticalUnitVector = vectorVerticalReverse.normalized();
        // 在房间里面则朝相反方向伸出
        if ("1".equals(dic.get("type"))) {
            vectorVerticalUnitVector = vectorVerticalReverse.normalized();
        } else {
            vectorVerticalUnitVector = vectorVertical.normalized();
        }
        // 向外伸出的阴影向量
        Vector2 referPointVector1 = vectorVerticalUnitVector.scaled(shadowEdgeLen);
        // Points 4 and 5 are the outer corners, shadowEdgeLen out from the two wall endpoints.
        points[4] = new PointF(referPointVector1.x + points[0].x, referPointVector1.y + points[0].y);
        points[5] = new PointF(referPointVector1.x + points[1].x, referPointVector1.y + points[1].y);
        // 两个端点指向中点的向量
        Vector2 vectorVertical2points1 = new Vector2(midPoint.x - referWallViceVertical.x, midPoint.y - referWallViceVertical.y);
        Vector2 vectorVerticalReverse2points1 = vectorVertical2points1.negatedOf(vectorVertical2points1);
        // These are unit vectors along the wall toward the middle, so points 2 and 3 move
        // dragEdgeLen inward from each end.
        Vector2 referPointVectorVertical1 = vectorVertical2points1.normalized().scaled(dragEdgeLen);
        Vector2 referPointVectorVertical2 = vectorVerticalReverse2points1.normalized().scaled(dragEdgeLen);
        // 沿墙向内收的两个点
        points[2] = new PointF(referPointVectorVertical1.x + points[0].x, referPointVectorVertical1.y + points[0].y);
        points[3] = new PointF(referPointVectorVertical2.x + points[1].x, referPointVectorVertical2.y + points[1].y);
        // 内缩后的阴影向量
        Vector2 referVector = referPointVector1.normalized().scaled(shadowEdgeLen - spaceEdgeLen);
        // Points 6 and 7 lie spaceEdgeLen short of the outer edge, which gives the slanted sides
        // between the wall and the shadow.
        points[6] = new PointF(referVector.x + points[2].x, referVector.y + points[2].y);
        points[7] = new PointF(referVector.x + points[3].x, referVector.y + points[3].y);
        // 判断4、5两个点所在的房间
        HashMap dic1 = isInRoomWithPoint(points[4], rooms);
        // If either outer corner falls inside any room, the bay would overlap it, so placement is
        // refused with "0".
        HashMap dic2 = isInRoomWithPoint(points[5], rooms);
        // 判断是否伸进了房间
        if (("1".equals(dic1.get("type"))) || ("1".equals(dic2.get("type")))) {
            flutterWindowDic.put("flag", "0");
            return flutterWindowDic;
        }

        // The first room in this list becomes roomName below, so the wall must belong to at least
        // one room.
        ArrayList<RoomModel> temp1 = getRoomsWithWall(referWall);

        // 渐近点向量
        Vector2 tempVector = new Vector2(openingModel.asymptotePoint1.x - openingModel.asymptotePoint2.x, openingModel.asymptotePoint1.y - openingModel.asymptotePoint2.y);
        // 渐近点向量长度
        float len = GeometryUtils.distance(points[0], openingModel.asymptotePoint2);

        // This keeps the original direction from asymptotePoint2 toward asymptotePoint1, but
        // resets the length to the distance from asymptotePoint2 to the first window endpoint.
        Vector2 endPoint = tempVector.normalized().scaled(len);

        temp = new PointF(endPoint.x + openingModel.asymptotePoint2.x, endPoint.y + openingModel.asymptotePoint2.y);
        openingModel.asymptotePoint1 = temp;

        // Every rejection above returns before openingModel is touched. From here on the model is
        // rewritten even when a later check downgrades the flag to "1".
        openingModel.points.clear();
        for (int i = 0; i < 8; i++) {
            openingModel.points.add(points[i]);
        }
        // 窗户所在房间
        openingModel.roomName = temp1.get(0).name;
        // 窗户所在墙
        openingModel.wallName = referWall.name;
        // 窗户id
        openingModel.name = IdGenerator.nextId();
        // 窗户中心点
        PointF centerPoint = new PointF((points[0].x + points[3].x) / 2, (points[0].y + points[3].y) / 2);
        openingModel.centerPoint = centerPoint;
        // 窗户的端点
        openingModel.startCorner.x = referWallViceVertical.x;
        openingModel.startCorner.y = referWallViceVertical.y;
        openingModel.endCorner.x = referWallYViceVertical.x;
        openingModel.endCorner.y = referWallYViceVertical.y;

        openingModel.x = (openingModel.startCorner.x + openingModel.endCorner.x) / 2;
        openingModel.y = (openingModel.startCorner.y + openingModel.endCorner.y) / 2;

        // "2" is the default success value. The overlap and box checks below may replace it with
        // "1", and the map still carries the wall and the model in that case.
        flutterWindowDic.put("flag", "2");
        // 参考墙
        flutterWindowDic.put("wall", referWall);
        // 飘窗模型
        flutterWindowDic.put("openModel", openingModel);

        // When both wall corners have type 3, the overlap and box checks are skipped and
        // openingName is left unset.
        if (referWall.startCorner.type == 3 && referWall.endCorner.type == 3) {
            flutterWindowDic.put("flag", "1");
            return flutterWindowDic;
        }

        // 判断是否与墙上已有的门窗重叠
        ArrayList<OpeningModel> openingModelArray = getOpeningsWithWallName(referWall.name);
        if (openingModelArray != null && openingModelArray.size() != 0) {
            for (int i = 0; i < openingModelArray.size(); i++) {
                if (!(openingModelArray.get(i).openingType == 1003 || openingModel.openingType == 1002 || openingModelArray.get(i).openingType == 1001 || openingModel.openingType == 1005)) {
                    continue;
                }

                if (openingModelArray.get(i).openingType == 1003 || openingModelArray.get(i).openingType == 1001 || openingModelArray.get(i).openingType == 1005) {
                    ArrayList<PointF> points1 = openingModelArray.get(i).points;
                    // If the existing opening's point 0 lies on this wall, its wall edge is points
                    // 0–1; otherwise its edge 5–4 is compared. The two spans overlap when either
                    // one holds an endpoint of the other.
                    boolean flag = GeometryUtils.isOnSegment(referWallStartPoint, referWallEndPoint, points1.get(0));
                    if (flag) {
                        PointF pointA = points1.get(0);
                        PointF pointB = points1.get(1);
                        if (GeometryUtils.isOnSegment(referWallViceVertical, referWallYViceVertical, pointA) || GeometryUtils.isOnSegment(referWallViceVertical, referWallYViceVertical, pointB) || GeometryUtils.isOnSegment(pointA, pointB, referWallViceVertical) || GeometryUtils.isOnSegment(pointA, pointB, referWallYViceVertical)) {
                            flutterWindowDic.put("flag", "1");
                            return flutterWindowDic;
                        }
                    } else {
                        PointF pointA = points1.get(5);
                        PointF pointB = points1.get(4);
                        if (GeometryUtils.isOnSegment(referWallViceVertical, referWallYViceVertical, pointA) || GeometryUtils.isOnSegment(referWallViceVertical, referWallYViceVertical, pointB) || GeometryUtils.isOnSegment(pointA, pointB, referWallViceVertical) || GeometryUtils.isOnSegment(pointA, pointB, referWallYViceVertical)) {
                            flutterWindowDic.put("flag", "1");
                            return flutterWindowDic;
                        }
                    }
                }

                // Every opening that gets past the filter is also checked for whether its 0–1 edge
                // contains either new endpoint.
                PointF pointA = openingModelArray.get(i).points.get(0);
                PointF pointB = openingModelArray.get(i).points.get(1);
                if (GeometryUtils.isOnSegment(pointA, pointB, referWallViceVertical) || GeometryUtils.isOnSegment(pointA, pointB, referWallYViceVertical)) {
                    flutterWindowDic.put("flag", "1");
                    return flutterWindowDic;
                }
            }
        }

        //判断是否与箱体冲突
        if (openingIsConflictWithBox(openingModel)) {
            flutterWindowDic.put("flag", "1");
            return flutterWindowDic;
        }
        // 窗户名
        openingModel.openingName = "飘窗";

        // The name is set only on this path, where the flag stays "2".
        return flutterWindowDic;
    }

    /**
     * The map returned has flag "0" for a free-standing stair, which has corners from
     * getStairPoints and no room. It has flag "1" when the stair is tied to a room or wall. It
     * comes back with no flag at all when the room or its nearest points cannot be found.
     */
    public HashMap getStair(PointF point, int boxType) {
        // 标准直梯的矩形长宽
        float mWidth = AppUtils2.twiceDimen(60, mContext);
        float mLength = AppUtils2.twiceDimen(100, mContext);

        HashMap stairModel = new HashMap<String, Object>();

        // This moves the caller's own point object by 10 on each axis, and every lookup below uses
        // the moved position.
        point.x -= 10.0f;
        point.y -= 10.0f;
        BoxModel boxModel = new BoxModel(boxType);
        boxModel.name = IdGenerator.nextId();
        boxModel.boxName = "直梯";
        // 直梯高度为默认高度减 500
        boxModel.height = AppConfig.defaultHeight - 500;
        // For example, a default height of 2800 gives 2300. Any default height of 500 or less
        // clamps to 0.
        if (boxModel.height <= 0) {
            boxModel.height = 0;
        }

        // 通过所选的点来确定有没有参考墙
        WallModel selectedWall = getSelectedWallBydistance(point, 150f, walls, true);
        // 检查点在不在房间里面
        HashMap roomIsDic = isInRoomWithPoint(point, rooms);

        // These are starting sizes. In the wall branch they are replaced by values measured from
        // the drawn corners.
        boxModel.width = 1200.0f;
        boxModel.length = 2000.0f;

        if (selectedWall == null) {
            // 说明所选的点附近没有墙
            if (roomIsDic.get("type").equals("0")) {
                // 说明所选点附近没有墙，也不在房间内部
                stairModel.put("flag", "0");
                getStairPoints(boxModel, point, mWidth, mLength);
                PointF centerPoint = new PointF((boxModel.points.get(0).x + boxModel.points.get(1).x + boxModel.points.get(2).x + boxModel.points.get(3).x) / 4, (boxModel.points.get(0).y + boxModel.points.get(1).y + boxModel.points.get(2).y + boxModel.points.get(3).y) / 4);
                boxModel.circleCentre = centerPoint;
                stairModel.put("boxModel", boxModel);
                return stairModel;

            } else {

                // 说明所选点附近没有墙，但是在房间里面
                boxModel.roomName = (String) roomIsDic.get("roomName");

                RoomModel selectedRoom = getRoomByName(boxModel.roomName);

                // This returns an empty map without a "flag" entry, so callers must handle that
                // key being absent.
                if (selectedRoom == null) {
                    return stairModel;
                }

                // 获取选择点到房间墙面距离最小的点
                PointF droopPoint = getBoxMinDistanceInRoom(point, selectedRoom, 1);
                PointF contraryPoint = getBoxMinDistanceInRoom(point, selectedRoom, 2);
                if (droopPoint == null || contraryPoint == null) {
                    return stairModel;
                }

                boxModel.droopPoint = droopPoint;
                boxModel.contraryPoint = contraryPoint;
                getStairPoints(boxModel, point, mWidth, mLength);

                PointF centerPoint = new PointF((boxModel.points.get(0).x + boxModel.points.get(1).x + boxModel.points.get(2).x + boxModel.points.get(3).x) / 4, (boxModel.points.get(0).y + boxModel.points.get(1).y + boxModel.points.get(2).y + boxModel.points.get(3).y) / 4);
                boxModel.circleCentre = centerPoint;

                stairModel.put("flag", "1");
                stairModel.put("boxModel", boxModel);
            }

        } else if (selectedWall != null) {
            // 所选点附近有墙
            // 先给垂足点以及对称点默认值
            boxModel.droopPoint = new PointF(0, 0);
            // Defaults so these fields are never null on the wall path.
            boxModel.contraryPoint = new PointF(0, 0);
            //得到这面墙上所有相关联的房间
            ArrayList<RoomModel> roomsWithWallArray = getRoomsWithWall(selectedWall);

            // Here the result is tested by its "room" entry, whereas the branch without a wall
            // tests "type".
            if ((RoomModel) roomIsDic.get("room") == null) {
                //该点不在房间中
                stairModel.put("flag", "0");
                getStairPoints(boxModel, point, mWidth, mLength);
                PointF centerPoint = new PointF((boxModel.points.get(0).x + boxModel.points.get(1).x + boxModel.points.get(2).x + boxModel.points.get(3).x) / 4, (boxModel.points.get(0).y + boxModel.points.get(1).y + boxModel.points.get(2).y + boxModel.points.get(3).y) / 4);
                boxModel.circleCentre = centerPoint;
                stairModel.put("boxModel", boxModel);
                return stairModel;
            }

            PointF[] finalPoints = new PointF[4];

            PointF wallStartPoint = new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y);
            PointF wallEndPoint = new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y);

            // 所选点在墙上的垂足
            PointF myPoint = GeometryUtils.projectOntoSegment(point, wallStartPoint, wallEndPoint);
            // A result of (0,0) is treated as "no foot on the wall". A real foot at the origin
            // would also take this path.
            if (myPoint.equals(0, 0)) {
                stairModel.put("flag", "0");
                getStairPoints(boxModel, point, mWidth, mLength);

                PointF centerPoint = new PointF((boxModel.points.get(0).x + boxModel.points.get(1).x + boxModel.points.get(2).x + boxModel.points.get(3).x) / 4, (boxModel.points.get(0).y + boxModel.points.get(1).y + boxModel.points.get(2).y + boxModel.points.get(3).y) / 4);
                boxModel.circleCentre = centerPoint;

                stairModel.put("boxModel", boxModel);
                return stairModel;
            }

            // 直梯宽度不超过墙体长度的 0.8 倍
            double maxWidth = GeometryUtils.distance(wallStartPoint, wallEndPoint) * 0.8;
            // For example, on a wall 50 long the width is capped at 40.
            if (mWidth > maxWidth) {
                mWidth = (float) maxWidth;
            }

            // 两个垂足点
            PointF myPoint1 = new PointF(0, 0);
            PointF myPoint2 = new PointF(0, 0);

            boolean isBothVertical = true;

            // 起点那边
            float distanceMytoStart = GeometryUtils.distance(wallStartPoint, myPoint);
            // mWidth is at most 0.8 of the wall length here, and the foot's distances to the two
            // wall ends add up to at least the wall length. So the foot can never be within
            // mWidth/2 of both ends (0.4L + 0.4L < L), and at most one of these two branches runs.
            if (distanceMytoStart < (float) mWidth / 2) {
                isBothVertical = false;

                Vector2 projectVector = new Vector2(wallEndPoint.x - wallStartPoint.x, wallEndPoint.y - wallStartPoint.y).normalized().scaled(mWidth);
                myPoint1 = wallStartPoint;
                myPoint2 = new PointF(wallStartPoint.x + projectVector.x, wallStartPoint.y + projectVector.y);

            }
            // 终点那边
            if (GeometryUtils.distance(wallEndPoint, myPoint) < (float) mWidth / 2) {
                isBothVertical = false;

                Vector2 projectVector = new Vector2(wallStartPoint.x - wallEndPoint.x, wallStartPoint.y - wallEndPoint.y).normalized().scaled(mWidth);
                myPoint1 = new PointF(wallEndPoint.x + projectVector.x, wallEndPoint.y + projectVector.y);
                myPoint2 = wallEndPoint;
            }

            // For example, with a width of 60 and the foot 100 from the start on a wall 300 long,
            // the edge runs from 70 to 130 along the wall.
            if (isBothVertical) {
                // 以垂足为中心向两边各取一半宽度
                Vector2 startVector = new Vector2(wallStartPoint.x - myPoint.x, wallStartPoint.y - myPoint.y);
                startVector = startVector.normalized().scaled((float) mWidth / 2);
                PointF projectMyPoint1 = new PointF(myPoint.x + startVector.x, myPoint.y + startVector.y);

                startVector = new Vector2(wallEndPoint.x - myPoint.x, wallEndPoint.y - myPoint.y);
                startVector = startVector.normalized().scaled((float) mWidth / 2);
                PointF projectMyPoint2 = new PointF(myPoint.x + startVector.x, myPoint.y + startVector.y);

                myPoint1 = projectMyPoint1;
                myPoint2 = projectMyPoint2;
            }

            finalPoints[0] = myPoint1;
            finalPoints[1] = myPoint2;

            PointF myCenterPoint = new PointF((myPoint1.x + myPoint2.x) / 2, (myPoint1.y + myPoint2.y) / 2);

            float distanceToStart = GeometryUtils.distance(myCenterPoint, wallStartPoint);
            float distanceToEnd = GeometryUtils.distance(myCenterPoint, wallEndPoint);

            //得到箱子贴墙那条边的向量
            Vector2 lastLineVector = new Vector2(myPoint2.x - myPoint1.x, myPoint2.y - myPoint1.y);

            Vector2 opposideVector = lastLineVector.negatedOf(lastLineVector);
            Vector2 vuppendicularVector = opposideVector.rotated(90).normalized();

            // 取中点移动一定距离，通过这个点判断这个向量方向是在房间里面还是房间外面
            PointF centerPoint = new PointF(myCenterPoint.x + vuppendicularVector.x * mLength / 10, myCenterPoint.y + vuppendicularVector.y * mLength / 10);

            // The probe sits mLength/10 off the middle of the wall edge and is tested only against
            // rooms that share this wall.
            HashMap insideDic = isInRoomWithPoint(centerPoint, roomsWithWallArray);
            // The sign is +1 when the probe is outside those rooms and -1 when it is inside. It
            // flips the 90° turns below so the far edge lands on the room side.
            float ddd = 1.0f;

            // 判断向量方向是否翻转
            if ("0".equals(insideDic.get("type"))) {

                ddd = 1.0f;

            } else {

                ddd = -1.0f;
            }

            // 判断点所在房间和移动后的点所在房间是不是同一个房间
            String roomName = (String) isInRoomWithPoint(point, roomsWithWallArray).get("roomName");

            String myroomName = (String) isInRoomWithPoint(centerPoint, roomsWithWallArray).get("roomName");

            boxModel.roomName = roomName;

            if (roomsWithWallArray.size() == 2) {

                // On a wall shared by two rooms, the probe can land in the neighbour. The sign is
                // flipped so the stair grows into the room that holds the chosen point.
                if (!roomName.equals(myroomName) && !roomName.equals("")) {
                    // 点不在移动后的点所在的房间里面
                    ddd = -ddd;

                    boxModel.roomName = roomName;
                }
            }

            // 箱子贴墙边的单位向量
            Vector2 lastVector2 = new Vector2(myPoint1.x - myPoint2.x, myPoint1.y - myPoint2.y).normalized();

            // 得到另外两个点
            Vector2 lastVuppendicularVector = lastVector2.rotatedBack(ddd * 90).scaled(mLength);

            // One offset is built with rotatedBack and the other with rotated on opposite edge
            // vectors, so that both far corners land on the same side.
            PointF myPoint4 = new PointF(myPoint2.x + lastVuppendicularVector.x, myPoint2.y + lastVuppendicularVector.y);

            Vector2 anotherVector = new Vector2(myPoint2.x - myPoint1.x, myPoint2.y - myPoint1.y).normalized().rotated(ddd * 90).scaled(mLength);

            PointF myPoint3 = new PointF(myPoint1.x + anotherVector.x, myPoint1.y + anotherVector.y);

            finalPoints[3] = myPoint4;
            finalPoints[2] = myPoint3;

            // 比较中点到墙体起点和到墙体终点的距离
            if (distanceToStart > distanceToEnd) {
                // 靠近终点
                Vector2 reflectVector = opposideVector.rotated(ddd * 90).normalized();
                // The asymptote runs parallel to the wall, offset by mLength/10, from the box edge
                // nearer the wall end to that wall end.
                PointF tempPoint1 = new PointF(-reflectVector.x * mLength / 10 + myPoint2.x, -reflectVector.y * mLength / 10 + myPoint2.y);
                PointF lastPoint = new PointF(-reflectVector.x * mLength / 10 + wallEndPoint.x, -reflectVector.y * mLength / 10 + wallEndPoint.y);
                boxModel.asymptotePoint1 = tempPoint1;
                boxModel.asymptotePoint2 = lastPoint;

                // When the two points coincide, the box is flush with that wall end. The other box
                // edge and the opposite wall end are used instead.
                if (tempPoint1.equals(lastPoint)) {
                    // 两点重合时改用另一侧
                    Vector2 vector1 = lastLineVector.rotatedBack(ddd * 90).normalized();

                    PointF wallPoint1 = new PointF(-vector1.x * mLength / 10 + myPoint1.x, -vector1.y * mLength / 10 + myPoint1.y);
                    PointF wallPoint2 = new PointF(-vector1.x * mLength / 10 + wallStartPoint.x, -vector1.y * mLength / 10 + wallStartPoint.y);
                    boxModel.asymptotePoint1 = wallPoint1;
                    boxModel.asymptotePoint2 = wallPoint2;
                }
            } else {
                // 靠近起点
                Vector2 reflectVector = opposideVector.rotated(ddd * 90).normalized();
                PointF tempPoint1 = new PointF(-reflectVector.x * mLength / 10 + myPoint1.x, -reflectVector.y * mLength / 10 + myPoint1.y);
                PointF lastPoint = new PointF(-reflectVector.x * mLength / 10 + wallStartPoint.x, -reflectVector.y * mLength / 10 + wallStartPoint.y);

                boxModel.asymptotePoint1 = tempPoint1;
                boxModel.asymptotePoint2 = lastPoint;

                if (tempPoint1.equals(lastPoint)) {
                    // 两点重合时改用另一侧
                    Vector2 vector1 = lastLineVector.rotatedBack(ddd * 90).normalized();

                    PointF wallPoint1 = new PointF(-vector1.x * mLength / 10 + myPoint2.x, -vector1.y * mLength / 10 + myPoint2.y);
                    PointF wallPoint2 = new PointF(-vector1.x * mLength / 10 + wallEndPoint.x, -vector1.y * mLength / 10 + wallEndPoint.y);
                    boxModel.asymptotePoint1 = wallPoint1;
                    boxModel.asymptotePoint2 = wallPoint2;
                }
            }

            PointF wallPoint1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
            PointF wallPoint2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);

            // The asymptote is extended to 1.2 times its length, and the first wall it crosses
            // becomes the scale reference.
            Vector2 xielvVector = new Vector2(wallPoint2.x - wallPoint1.x, wallPoint2.y - wallPoint1.y).scaled(1.2f);
            PointF extendPoint = new PointF(xielvVector.x + wallPoint1.x, xielvVector.y + wallPoint1.y);
            PointF insectPoint = new PointF(0, 0);
            // 参考墙
            WallModel referWall = new WallModel();
            for (int i = 0; i < walls.size(); i++) {
                WallModel tempWall = walls.get(i);
                PointF startPoint = new PointF(tempWall.startCorner.x, tempWall.startCorner.y);
                PointF endPoint = new PointF(tempWall.endCorner.x, tempWall.endCorner.y);

                insectPoint = GeometryUtils.segmentIntersectionPoint(startPoint, endPoint, wallPoint1, extendPoint);

                // segmentIntersectionPoint is read as giving (0,0) for no crossing. Walls are
                // tried in list order, and the first hit wins.
                if (!insectPoint.equals(0, 0)) {
                    referWall = tempWall;
                    break;
                }
            }
            // Retry: the segment is shifted so its start is mirrored through the box corner nearer
            // to it, with the end moved by the same amount.
            if (insectPoint.equals(0, 0)) {

                // 没有找到相交的墙时，把对称线段平移后再找一次
                if (GeometryUtils.distance(finalPoints[0], wallPoint1) > GeometryUtils.distance(finalPoints[1], wallPoint1)) {
                    Vector2 lastEdgeVector = new Vector2(wallPoint1.x - finalPoints[1].x, wallPoint1.y - finalPoints[1].y);
                    Vector2 reflectLastEdgeVector = lastEdgeVector.negatedOf(lastEdgeVector);
                    wallPoint1 = new PointF(finalPoints[1].x + reflectLastEdgeVector.x, finalPoints[1].y + reflectLastEdgeVector.y);

                    reflectLastEdgeVector = reflectLastEdgeVector.scaled(2);
                    wallPoint2 = new PointF(wallPoint2.x + reflectLastEdgeVector.x, wallPoint2.y + reflectLastEdgeVector.y);

                } else {
                    Vector2 lastEdgeVector = new Vector2(wallPoint1.x - finalPoints[0].x, wallPoint1.y - finalPoints[0].y);
                    Vector2 reflectLastEdgeVector = lastEdgeVector.negatedOf(lastEdgeVector);
                    wallPoint1 = new PointF(finalPoints[0].x + reflectLastEdgeVector.x, finalPoints[0].y + reflectLastEdgeVector.y);

                    reflectLastEdgeVector = reflectLastEdgeVector.scaled(2);
                    wallPoint2 = new PointF(wallPoint2.x + reflectLastEdgeVector.x, wallPoint2.y + reflectLastEdgeVector.y);
                }

                xielvVector = new Vector2(wallPoint2.x - wallPoint1.x, wallPoint2.y - wallPoint1.y).scaled(1.2f);
                extendPoint = new PointF(xielvVector.x + wallPoint1.x, xielvVector.y + wallPoint1.y);
                for (int i = 0; i < walls.size(); i++) {
                    WallModel tempWall = walls.get(i);
                    PointF startPoint = new PointF(tempWall.startCorner.x, tempWall.startCorner.y);
                    PointF endPoint = new PointF(tempWall.endCorner.x, tempWall.endCorner.y);

                    insectPoint = GeometryUtils.segmentIntersectionPoint(startPoint, endPoint, wallPoint1, extendPoint);

                    if (!insectPoint.equals(0, 0)) {
                        referWall = tempWall;
                        break;
                    }
                }
            }

            // If neither pass finds a crossing, this is the empty WallModel created above.
            boxModel.scaleReferWall = referWall;
            boxModel.points.clear();
            // The corners are stored as 0, 1, 3, 2 so the list walks round the rectangle instead
            // of across its diagonal.
            boxModel.points.add(finalPoints[0]);
            boxModel.points.add(finalPoints[1]);
            boxModel.points.add(finalPoints[3]);
            boxModel.points.add(finalPoints[2]);

            PointF centerPoint11 = new PointF((finalPoints[0].x + finalPoints[1].x + finalPoints[2].x + finalPoints[3].x) / 4, (finalPoints[0].y + finalPoints[1].y + finalPoints[2].y + finalPoints[3].y) / 4);

            // 箱子的中心点
            boxModel.circleCentre = centerPoint11;

            // The stored width and length come from the drawn corners through scaleUp, replacing
            // the 1200 and 2000 set earlier.
            boxModel.width = GeometryUtils.scaleUp(GeometryUtils.distance(boxModel.points.get(0), boxModel.points.get(1)));
            boxModel.length = GeometryUtils.scaleUp(GeometryUtils.distance(boxModel.points.get(1), boxModel.points.get(2)));

            // 绑定参考墙
            boxModel.referWall1 = selectedWall;

            // This probes 5 units from corner 0 toward the opposite corner, so the probe lies
            // inside the box and picks its room.
            xielvVector.setXYFromPair(boxModel.points.get(2).x - boxModel.points.get(0).x, boxModel.points.get(2).y - boxModel.points.get(0).y);
            xielvVector.normalize().scale(5);

            roomIsDic = isInRoomWithPoint(new PointF(boxModel.points.get(0).x + xielvVector.getX(), boxModel.points.get(0).y + xielvVector.getY()), roomsWithWallArray);

            boxModel.roomName = (String) roomIsDic.get("roomName");

            float angle = getAngleOffBeamWithOpening(boxModel);
            // For example, an angle of 30 gives 300 and an angle of 120 gives 30.
            boxModel.rotationZ = (angle - 90 + 360.0f) % 360.0f;

            stairModel.put("flag", "1");
            stairModel.put("wall", selectedWall);
            stairModel.put("boxModel", boxModel);
            return stairModel;
        }

        return stairModel;
    }

}
