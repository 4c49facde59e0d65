package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DrawModel implements Serializable{
    /**
     * Static, so it is not written when a DrawModel is serialized. It is read once, when the class
     * first loads.
     */
    private static Context mContext = FWApplication.getAppContext();

    /**
     * 墙
     */
    private ArrayList<WallModel> walls;

    /**
     * 绘制门窗
     *
     * @param wallModel 基准墙model(此model是preferModel)
     * @param openModel 画窗所用
     *                  未凸窗前   无论flag是何值  均返回flag:1--代表有冲突   flag:0--代表画窗不成功
     *                  已经凸窗后  无论flag是何值 均返回flag:1--代表有冲突   flag:2--代表正常情况
     */
    private HashMap drawStraightWindow(WallModel wallModel, OpeningModel openModel) {
        HashMap retMap = new HashMap();
        //Note:窗的基本属性
        float windowWidth = openModel.width;
        // The model stores width and step in raw units. They are scaled by 0.05 before twiceDimen,
        // so a width of 1000 becomes 50 before conversion.
        windowWidth = windowWidth * 0.05f;
        windowWidth = AppUtils2.twiceDimen(windowWidth, FWApplication.getAppContext());
        float windowStep = openModel.step;
        windowStep = windowStep * 0.05f;
        windowStep = AppUtils2.twiceDimen(windowStep, FWApplication.getAppContext());
        float windowHeight = openModel.height;
        float windOffGroundHeight = openModel.offGroundHeight;
        float windWallThickness = 8f;//直窗墙体厚度
        windWallThickness = AppUtils2.twiceDimen(windWallThickness, FWApplication.getAppContext());

        //窗的六个点
        PointF tmpPoint[] = new PointF[6];

        //基准墙属性
        PointF wallStartPoint = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF wallEndPoint = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);

        //首先判断，如果当前窗宽度小于10，不允许生成
        if (windowWidth < 10) {
            retMap.put("flag","0");
            return retMap;
        }
        //如果这个情况，说明门窗将与墙顶端发生交叉
        if (windowHeight + windOffGroundHeight > wallModel.height) {
            retMap.put("flag","0");
            return retMap;
        }
        //如果距前一个窗的距离加上本身的窗宽大于墙的长度不允许生成窗户
        if ((windowWidth + windowStep) > GeometryUtils.distance(wallStartPoint, wallEndPoint)) {
            retMap.put("flag","0");
            return retMap;
        }

        //选取的点在startCorner那头
        if (GeometryUtils.distance(openModel.asymptotePoint2, wallStartPoint) < GeometryUtils.distance(openModel.asymptotePoint2, wallEndPoint)) {

            // Point 1 lies windowStep along the wall from the start corner and point 2 lies
            // windowStep + windowWidth along it. Example: step 20 and width 50 put the ends at 20
            // and 70.
            Vector2 startDirection = new Vector2(wallEndPoint.x - wallStartPoint.x, wallEndPoint.y - wallStartPoint.y);
            Vector2 normalstartDirection = startDirection.unitOf(startDirection);
            Vector2 tmpNewVector2 = normalstartDirection.scaled(windowStep);
            PointF PointWindow1 = new PointF(wallStartPoint.x + tmpNewVector2.x, tmpNewVector2.y + wallStartPoint.y);
            Vector2 tmpNewVector3 = startDirection.unitOf(startDirection).scaled(windowStep + windowWidth);
            PointF PointWindow2 = new PointF(wallStartPoint.x + tmpNewVector3.x, tmpNewVector3.y + wallStartPoint.y);
            //判断算出来的点是否在两个被点在墙上的点之间  在 才是合理的
            if (GeometryUtils.isOnSegment(wallStartPoint, wallEndPoint, PointWindow1) && GeometryUtils.isOnSegment(wallStartPoint, wallEndPoint, PointWindow2)) {
                // The unit normal of the window edge, rotated 90 degrees, is scaled to half the
                // wall thickness. Each end then gets one point on either side of the wall line.
                Vector2 rectify = new Vector2(PointWindow2.x - PointWindow1.x, PointWindow2.y - PointWindow1.y).rotated(90).normalized();
                Vector2 rectifyToCenterVec;
                rectifyToCenterVec = rectify.scaled(windWallThickness / 2);
                PointF windowCenterPoint2 = new PointF(PointWindow1.x + rectifyToCenterVec.x, PointWindow1.y + rectifyToCenterVec.y);
                Vector2 rectifyToCenterVecReversed = rectifyToCenterVec.negatedOf(rectifyToCenterVec);
                PointF windowCenterPoint1 = new PointF(PointWindow1.x + rectifyToCenterVecReversed.x, PointWindow1.y + rectifyToCenterVecReversed.y);
                Vector2 rectifyToCenterVecEnd = new Vector2(PointWindow1.x - PointWindow2.x, PointWindow1.y - PointWindow2.y).rotated(90).normalized().scaled(windWallThickness / 2);
                PointF windowCenterPoint3 = new PointF(PointWindow2.x + rectifyToCenterVecEnd.x, PointWindow2.y + rectifyToCenterVecEnd.y);
                Vector2 rectifyToCenterVecEndReversed = rectifyToCenterVecEnd.negatedOf(rectifyToCenterVecEnd);
                PointF windowCenterPoint4 = new PointF(PointWindow2.x + rectifyToCenterVecEndReversed.x, PointWindow2.y + rectifyToCenterVecEndReversed.y);
                // Keep this order. Points 0 and 1 lie on the wall line. Points 2 and 4 flank point
                // 1, and points 3 and 5 flank point 0, each half the thickness off the wall.
                // Conflict checks on existing openings read indices 0, 1, 5 and 4.
                tmpPoint[0] = PointWindow1;
                tmpPoint[1] = PointWindow2;
                tmpPoint[2] = windowCenterPoint3;
                tmpPoint[3] = windowCenterPoint1;
                tmpPoint[4] = windowCenterPoint4;
                tmpPoint[5] = windowCenterPoint2;
            } else {
                retMap.put("flag","0");
                return retMap;
            }
        }
        //点标号在endCorner那头
        else {
            // This mirrors the start branch. Distances are measured from the end corner, so point
            // 0 is the end nearer the end corner.
            Vector2 startDirection = new Vector2(wallStartPoint.x - wallEndPoint.x, wallStartPoint.y - wallEndPoint.y);
            Vector2 normalstartDirection = startDirection.unitOf(startDirection);
            Vector2 tmpNewVector2 = normalstartDirection.scaled(windowStep);

            PointF PointWindow1 = new PointF(wallEndPoint.x + tmpNewVector2.x, tmpNewVector2.y + wallEndPoint.y);
            Vector2 tmpNewVector3 = startDirection.unitOf(startDirection).scaled(windowStep + windowWidth);
            PointF PointWindow2 = new PointF(wallEndPoint.x + tmpNewVector3.x, tmpNewVector3.y + wallEndPoint.y);
            //判断算出来的点是否在两个被点在墙上的点之间  在 才是合理的
            if (GeometryUtils.isOnSegment(wallStartPoint, wallEndPoint, PointWindow1) && GeometryUtils.isOnSegment(wallStartPoint, wallEndPoint, PointWindow2)) {
                Vector2 rectify = new Vector2(PointWindow2.x - PointWindow1.x, PointWindow2.y - PointWindow1.y).rotated(90).normalized();
                Vector2 rectifyToCenterVec;
                rectifyToCenterVec = rectify.scaled(windWallThickness / 2);
                PointF windowCenterPoint2 = new PointF(PointWindow1.x + rectifyToCenterVec.x, PointWindow1.y + rectifyToCenterVec.y);
                Vector2 rectifyToCenterVecReversed = rectifyToCenterVec.negatedOf(rectifyToCenterVec);
                PointF windowCenterPoint1 = new PointF(PointWindow1.x + rectifyToCenterVecReversed.x, PointWindow1.y + rectifyToCenterVecReversed.y);
                Vector2 rectifyToCenterVecEnd = new Vector2(PointWindow1.x - PointWindow2.x, PointWindow1.y - PointWindow2.y).rotated(90).normalized().scaled(windWallThickness / 2);
                PointF windowCenterPoint3 = new PointF(PointWindow2.x + rectifyToCenterVecEnd.x, PointWindow2.y + rectifyToCenterVecEnd.y);
                Vector2 rectifyToCenterVecEndReversed = rectifyToCenterVecEnd.negatedOf(rectifyToCenterVecEnd);
                PointF windowCenterPoint4 = new PointF(PointWindow2.x + rectifyToCenterVecEndReversed.x, PointWindow2.y + rectifyToCenterVecEndReversed.y);
                tmpPoint[0] = PointWindow1;
                tmpPoint[1] = PointWindow2;
                tmpPoint[2] = windowCenterPoint3;
                tmpPoint[3] = windowCenterPoint1;
                tmpPoint[4] = windowCenterPoint4;
                tmpPoint[5] = windowCenterPoint2;
            } else {
                retMap.put("flag","0");
                return retMap;
            }
        }

        //计算窗户的渐近线与和窗户两侧墙体的交点（此处为绘制门窗前的偏移）
        Vector2 asymp = new Vector2(openModel.asymptotePoint1.x - openModel.asymptotePoint2.x, openModel.asymptotePoint1.y - openModel.asymptotePoint2.y);
        float mBackWindowInitilaToReferWallDis = GeometryUtils.distance(tmpPoint[0], openModel.asymptotePoint2);
        Vector2 asympNormalize = asymp.normalized();
        Vector2 asympScaled = asympNormalize.scaled(mBackWindowInitilaToReferWallDis);
        openModel.asymptotePoint1 = new PointF(openModel.asymptotePoint2.x + asympScaled.x, openModel.asymptotePoint2.y + asympScaled.y);

        openModel.points.clear();
        for (int i = 0; i < 6; i++) {
            openModel.points.add(tmpPoint[i]);
        }

        //假设当下情况正常，flag == 2
        retMap.put("flag","2");
        //设置模型相关元素
        retMap.put("openModel",openModel);


        //如果当前的墙两侧的角都是独立角的时候 无任何条件 发生flag==1
        if (wallModel.startCorner.type == 3 && wallModel.endCorner.type == 3)
        {
            retMap.put("flag","1");
        }


        //目前所选择的点是第一个点和第二个点
        PointF currentStartPoint = tmpPoint[0];
        PointF currentEndPoint = tmpPoint[1];
        //基准墙的属性
        PointF referStartPoint = wallStartPoint;
        PointF referEndPoint = wallEndPoint;
        // A null or empty list skips the overlap checks.
        ArrayList<OpeningModel> existedWindow = getOpeningsWithWallName(wallModel.name);
        if (existedWindow != null && existedWindow.size() != 0) {
            for (int i = 0; i < existedWindow.size(); i++) {
                OpeningModel mFlutterWin = existedWindow.get(i);
                // For openings of type 1003 or 1005, pick the edge that lies on this wall. If
                // their point 0 is on the wall, compare edge 0-1; otherwise compare edge 5-4. The
                // four isOnSegment tests catch either segment containing an end of the other,
                // which covers both partial overlap and full containment.
                if (mFlutterWin.openingType == 1003 || mFlutterWin.openingType == 1005) {
                    //如果基准墙在起点那侧
                    if (GeometryUtils.isOnSegment(referStartPoint, referEndPoint, mFlutterWin.points.get(0))) {
                        PointF windowEdgePoint1 = mFlutterWin.points.get(0);
                        PointF windowEdgePoint2 = mFlutterWin.points.get(1);
                        if (GeometryUtils.isOnSegment(currentStartPoint, currentEndPoint, windowEdgePoint1) ||
                                GeometryUtils.isOnSegment(currentStartPoint, currentEndPoint, windowEdgePoint2) ||
                                GeometryUtils.isOnSegment(windowEdgePoint1, windowEdgePoint2, currentStartPoint) ||
                                GeometryUtils.isOnSegment(windowEdgePoint1, windowEdgePoint2, currentEndPoint)) {
                            retMap.put("flag", "1");
                        }

                    }//基准墙在终点那侧
                    else {
                        PointF windowEdgePoint1 = mFlutterWin.points.get(5);
                        PointF windowEdgePoint2 = mFlutterWin.points.get(4);

                        if (GeometryUtils.isOnSegment(currentStartPoint, currentEndPoint, windowEdgePoint1) ||
                                GeometryUtils.isOnSegment(currentStartPoint, currentEndPoint, windowEdgePoint2) ||
                                GeometryUtils.isOnSegment(windowEdgePoint1, windowEdgePoint2, currentStartPoint) ||
                                GeometryUtils.isOnSegment(windowEdgePoint1, windowEdgePoint2, currentEndPoint)) {
                            retMap.put("flag", "1");
                        }
                    }
                }
                // Every existing opening, including 1003/1005, is also checked for either new end
                // falling inside its 0-1 edge. Each opening on the wall must therefore hold at
                // least two points, and 1003/1005 openings on the else path at least six.
                PointF windowEdgePoint1 = mFlutterWin.points.get(0);
                PointF windowEdgePoint2 = mFlutterWin.points.get(1);
                if (GeometryUtils.isOnSegment(windowEdgePoint1, windowEdgePoint2, currentStartPoint) ||
                        GeometryUtils.isOnSegment(windowEdgePoint1, windowEdgePoint2, currentEndPoint)) {
                    retMap.put("flag", "1");
                }
            }
        }

        // A fresh id is assigned on every call, even when the flag is "1".
        openModel.wallName = wallModel.name;
        openModel.name = IdGenerator.newId();
        openModel.startCorner.x = tmpPoint[0].x;
        openModel.startCorner.y = tmpPoint[0].y;
        openModel.endCorner.x = tmpPoint[1].x;
        openModel.endCorner.y = tmpPoint[1].y;
        openModel.x = (openModel.startCorner.x + openModel.endCorner.x) / 2;
        openModel.y = (openModel.startCorner.y + openModel.endCorner.y) / 2;
        // Must run after startCorner, endCorner, x and y are set, because the box check may read
        // the final placement.
        if (openingIsConflictWithBox(openModel)) {
            retMap.put("flag","1");
        }

        openModel.openingName = "直窗";

        return retMap;
    }

    /**
     * 获取飘窗模型---点数为8个
     *
     * @param centerPoint 中心点(鼠标点击点)
     * @param openingType 类型
     * @param zoomPoint   缩放比例
     * @return 包含flag、openModel(以及找到墙时的wall)的结果
     */
    public HashMap getFlutterWindow(PointF centerPoint, int openingType, float zoomPoint) {
        // Base sizes are converted and then divided by zoomPoint. A zoom of 2 halves them, and a
        // zoom of 0 makes them infinite.
        float windowLength = 140.0f;
        float windowHeight = 42.5f;
        float windowWallThickness = 7.5f;
        float windowEdgeWidth = 5.0f;
        windowLength = AppUtils2.twiceDimen(windowLength, mContext);
        windowHeight = AppUtils2.twiceDimen(windowHeight, mContext);
        windowWallThickness = AppUtils2.twiceDimen(windowWallThickness, mContext);
        windowEdgeWidth = AppUtils2.twiceDimen(windowEdgeWidth, mContext);


        windowLength = windowLength / zoomPoint;
        windowHeight = windowHeight / zoomPoint;
        windowWallThickness = windowWallThickness / zoomPoint;
        windowEdgeWidth = windowEdgeWidth / zoomPoint;

        HashMap retMap = new HashMap();

        OpeningModel openModel = new OpeningModel(openingType);

        //中心点应当在墙上
        //找到最近的墙
        WallModel tempWall = getSelectedWallBydistance(centerPoint, 30.0f, walls, false);

        ArrayList<RoomModel> tmpRooms = new ArrayList<>();
        //传过来的那面墙不为空
        if (tempWall != null) {
            //如果这面墙是弧线
            if (tempWall.isArcwall == 1) {
            }//如果这面墙为直线
            else {
                tmpRooms = getRoomsWithWall(tempWall);
            }
        }

        //如果这面墙不为空 并且这面墙属于房间
        if (tempWall != null && tmpRooms != null && tmpRooms.size() > 0) {

            PointF tmpPoint[] = new PointF[8];

            //找到最近的一面墙
            PointF startWallPoint = new PointF(tempWall.startCorner.x, tempWall.startCorner.y);
            PointF endWallPoint = new PointF(tempWall.endCorner.x, tempWall.endCorner.y);
            Logger.e("tempWall","startWallPoint = " + startWallPoint.toString() + "endWallPoint = " + endWallPoint.toString());

            //中心点在其垂线与墙的交点
            PointF pointOnWall = GeometryUtils.projectOntoSegment(centerPoint, startWallPoint, endWallPoint);

            //如果交点在墙外，说明之前画的墙与当前点到墙距离大于某值而导致拾取的墙错误了
            if (pointOnWall.equals(0f, 0f)) {
                openModel.points.clear();
                openModel.centerPoint = centerPoint;

                // Horizontal fallback layout: points 1 and 2 are the ends, and points 3 and 4 are
                // inset by the wall thickness. Points 5 and 6 sit windowHeight lower in y, and
                // points 7 and 8 sit inset at windowHeight minus windowEdgeWidth.
                PointF point1 = new PointF(centerPoint.x - windowLength / 2, centerPoint.y);
                openModel.points.add(point1);
                PointF point2 = new PointF(centerPoint.x + windowLength / 2, centerPoint.y);
                openModel.points.add(point2);
                PointF point3 = new PointF(centerPoint.x + windowWallThickness - windowLength / 2, centerPoint.y);
                openModel.points.add(point3);
                PointF point4 = new PointF(centerPoint.x - windowWallThickness + windowLength / 2, centerPoint.y);
                openModel.points.add(point4);

                PointF point5 = new PointF(centerPoint.x - windowLength / 2, centerPoint.y - windowHeight);
                openModel.points.add(point5);
                PointF point6 = new PointF(centerPoint.x + windowLength / 2, centerPoint.y - windowHeight);
                openModel.points.add(point6);
                PointF point7 = new PointF(centerPoint.x + windowWallThickness - windowLength / 2, centerPoint.y - (windowHeight - windowEdgeWidth));
                openModel.points.add(point7);
                PointF point8 = new PointF(centerPoint.x - windowWallThickness + windowLength / 2, centerPoint.y - (windowHeight - windowEdgeWidth));
                openModel.points.add(point8);

                retMap.put("flag","0");
                retMap.put("openModel",openModel);
                return retMap;
            }

            // Caps the window at 80% of the wall: a wall of 100 allows at most 80.
            double windowWidthTmp = GeometryUtils.distance(startWallPoint, endWallPoint);
            windowWidthTmp = windowWidthTmp * 0.8;
            if (windowLength > windowWidthTmp) {
                windowLength = (float) windowWidthTmp;
            }

            //首尾碰撞
            boolean isCollided = false;
            PointF tailPoint = new PointF(0, 0);
            PointF headPoint = new PointF(0, 0);
            float disTem = GeometryUtils.distance(startWallPoint, pointOnWall);
            //开始点碰撞
            if (disTem < windowLength / 2) {

                Vector2 startWallPoint2EndWallPoint = new Vector2(endWallPoint.x - startWallPoint.x, endWallPoint.y - startWallPoint.y);
                Vector2 startWallPoint2EndWallPointNormal = startWallPoint2EndWallPoint.normalized();
                Vector2 pointOnWall2HeadPointVector = startWallPoint2EndWallPointNormal.scaled(windowLength);
                headPoint = new PointF(startWallPoint.x + pointOnWall2HeadPointVector.x, startWallPoint.y + pointOnWall2HeadPointVector.y);
                tailPoint = startWallPoint;
                isCollided = true;
            }
            //结束点碰撞
            if (GeometryUtils.distance(endWallPoint, pointOnWall) < windowLength / 2) {

                Vector2 startWallPoint2EndWallPoint = new Vector2(startWallPoint.x - endWallPoint.x, startWallPoint.y - endWallPoint.y);
                Vector2 startWallPoint2EndWallPointNormal = startWallPoint2EndWallPoint.normalized();
                Vector2 pointOnWall2TailPointVector = startWallPoint2EndWallPointNormal.scaled(windowLength);
                tailPoint = new PointF(endWallPoint.x + pointOnWall2TailPointVector.x, endWallPoint.y + pointOnWall2TailPointVector.y);
                headPoint = endWallPoint;
                isCollided = true;
            }
            //没有碰撞时以墙上的交点为中心
            if (isCollided == false) {
                // With no collision, the window is centred on the projected point, half its length
                // toward each corner.
                Vector2 startWallPoint2pointOnWall = new Vector2(startWallPoint.x - pointOnWall.x, startWallPoint.y - pointOnWall.y);
                Vector2 startWallPoint2PointOnWallNormal = startWallPoint2pointOnWall.normalized();
                Vector2 pointOnWall2TailPointVector = startWallPoint2PointOnWallNormal.scaled(windowLength / 2);
                tailPoint = new PointF(pointOnWall.x + pointOnWall2TailPointVector.x, pointOnWall.y + pointOnWall2TailPointVector.y);

                Vector2 endWallPoint2PointOnWall = new Vector2(endWallPoint.x - pointOnWall.x, endWallPoint.y - pointOnWall.y);
                Vector2 endWallPoint2PointOnWallNormal = endWallPoint2PointOnWall.normalized();
                Vector2 pointOnWall2headtPointVector = endWallPoint2PointOnWallNormal.scaled(windowLength / 2);
                headPoint = new PointF(pointOnWall.x + pointOnWall2headtPointVector.x, pointOnWall.y + pointOnWall2headtPointVector.y);
            }

            tmpPoint[0] = tailPoint;
            tmpPoint[1] = headPoint;

            PointF centrePointTmp = new PointF((tailPoint.x + headPoint.x) / 2, (tailPoint.y + headPoint.y) / 2);
            float centrePointTmpDis2StartWallPoint = GeometryUtils.distance(centrePointTmp, startWallPoint);
            float centrePointTmpDis2EndWallPoint = GeometryUtils.distance(centrePointTmp, endWallPoint);

            //用于判断窗朝向的基准点
            Vector2 headPoint2TailPointVector = new Vector2(headPoint.x - tailPoint.x, headPoint.y - tailPoint.y);
            Vector2 headPoint2TailPointVectorReversed = headPoint2TailPointVector.negatedOf(headPoint2TailPointVector);
            Vector2 headPoint2TailPointVectorReversedRotated = headPoint2TailPointVectorReversed.rotatedBack(90).normalized();
            PointF point3 = new PointF(centrePointTmp.x + headPoint2TailPointVectorReversedRotated.x * windowHeight, centrePointTmp.y + headPoint2TailPointVectorReversedRotated.y * windowHeight);
            Logger.e("basePoint", point3.toString());
            Logger.e("basePoint", point3.toString());

            int flutterFlag = 0;
            // A wall shared by two rooms returns flag "2" with no "openModel" or "wall" entry, so
            // callers must not read those keys in this case.
            if (tmpRooms.size() == 2) {
                retMap.put("flag","2");
                return retMap;
            } else {
                // The probe point is windowHeight off the window centre. A "type" of "0" means the
                // probe is outside the room and sets the sign to -1; otherwise it is 1. The sign
                // flips every rotation below, which chooses the side of the wall that points 4 to
                // 7 go to.
                if ("0".equals(isInRoomWithPoint(point3, tmpRooms).get("type"))) {
                    flutterFlag = -1;
                }
                else {
                    flutterFlag = 1;
                }
            }


            Vector2 headPoint2TailPointVectorTem = new Vector2(headPoint.x - tailPoint.x, headPoint.y - tailPoint.y);
            //第三个点
            Vector2 headPoint2TailPointVectorNormal = headPoint2TailPointVector.normalized();
            // Points 2 and 3 are inset windowWallThickness from the tail and head along the wall.
            PointF point2WithParallel = new PointF(headPoint2TailPointVectorNormal.x * windowWallThickness + tailPoint.x, headPoint2TailPointVectorNormal.y * windowWallThickness + tailPoint.y);
            tmpPoint[2] = point2WithParallel;

            //第四个点
            Vector2 headPoint2TailPointVectorReversedNormal = headPoint2TailPointVectorReversed.normalized();
            PointF point3WithParallel = new PointF(headPoint2TailPointVectorReversedNormal.x * windowWallThickness + headPoint.x, headPoint2TailPointVectorReversedNormal.y * windowWallThickness + headPoint.y);
            tmpPoint[3] = point3WithParallel;

            Vector2 headPoint2TailPointVectorRotated = headPoint2TailPointVector.rotatedBack(flutterFlag * 90).normalized();
            //第5个点
            PointF edgePoint1 = new PointF(tailPoint.x + headPoint2TailPointVectorRotated.x * windowHeight, tailPoint.y + headPoint2TailPointVectorRotated.y * windowHeight);
            tmpPoint[4] = edgePoint1;


            Vector2 headPoint2TailPointVectorReversedRotated2 = headPoint2TailPointVectorReversedNormal.rotated(flutterFlag * 90).normalized();
            //第6个点
            PointF edgePoint2 = new PointF(headPoint.x + headPoint2TailPointVectorReversedRotated2.x * windowHeight, headPoint.y + headPoint2TailPointVectorReversedRotated2.y * windowHeight);
            tmpPoint[5] = edgePoint2;
            headPoint2TailPointVectorReversedNormal.rotated(flutterFlag * 90).normalized();

            //第7、8个点
            PointF pointC = tmpPoint[2];
            PointF pointD = tmpPoint[3];
            Vector2 pointCD = new Vector2(pointD.x - pointC.x, pointD.y - pointC.y);
            Vector2 pointDC = pointCD.negatedOf(pointCD);
            Vector2 pointCDrotate = pointCD.rotatedBack(flutterFlag * 90).normalized();
            Vector2 pointDCrotate = pointDC.rotated(flutterFlag * 90).normalized();
            // Points 6 and 7 stand windowHeight minus windowEdgeWidth off the inset points. Before
            // conversion that is 42.5 - 5 = 37.5, so the inner outline stays short of the outer
            // one.
            PointF pointE = new PointF(pointC.x + pointCDrotate.x * (windowHeight - windowEdgeWidth), pointC.y + pointCDrotate.y * (windowHeight - windowEdgeWidth));
            PointF pointF = new PointF(pointD.x + pointDCrotate.x * (windowHeight - windowEdgeWidth), pointD.y + pointDCrotate.y * (windowHeight - windowEdgeWidth));
            tmpPoint[6] = pointE;
            tmpPoint[7] = pointF;

            //计算窗户的渐近线与和窗户两侧墙体的交点（此处为绘制门窗前的偏移）
            if (centrePointTmpDis2StartWallPoint > centrePointTmpDis2EndWallPoint) {
                Vector2 asymptotePointVector1 = headPoint2TailPointVectorReversedNormal.rotated(flutterFlag * 90).normalized();
                openModel.asymptotePoint1 = new PointF(-asymptotePointVector1.x * windowHeight / 5 + headPoint.x, -asymptotePointVector1.y * windowHeight / 5 + headPoint.y);
                openModel.asymptotePoint2 = new PointF(-asymptotePointVector1.x * windowHeight / 5 + endWallPoint.x, -asymptotePointVector1.y * windowHeight / 5 + endWallPoint.y);
                if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                    Vector2 asymptotePointVector3 = headPoint2TailPointVector.rotatedBack(flutterFlag * 90).normalized();
                    openModel.asymptotePoint1 = new PointF(-asymptotePointVector3.x * windowHeight / 5 + tailPoint.x, -asymptotePointVector3.y * windowHeight / 5 + tailPoint.y);
                    openModel.asymptotePoint2 = new PointF(-asymptotePointVector3.x * windowHeight / 5 + startWallPoint.x, -asymptotePointVector3.y * windowHeight / 5 + startWallPoint.y);
                }
            } else {
                Vector2 asymptotePointVector2 = headPoint2TailPointVectorReversedNormal.rotated(flutterFlag * 90).normalized();
                openModel.asymptotePoint1 = new PointF(-asymptotePointVector2.x * windowHeight / 5 + tailPoint.x, -asymptotePointVector2.y * windowHeight / 5 + tailPoint.y);
                openModel.asymptotePoint2 = new PointF(-asymptotePointVector2.x * windowHeight / 5 + startWallPoint.x, -asymptotePointVector2.y * windowHeight / 5 + startWallPoint.y);
                if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                    Vector2 asymptotePointVector3 = headPoint2TailPointVector.rotatedBack(flutterFlag * 90).normalized();
                    openModel.asymptotePoint1 = new PointF(-asymptotePointVector3.x * windowHeight / 5 + headPoint.x, -asymptotePointVector3.y * windowHeight / 5 + headPoint.y);
                    openModel.asymptotePoint2 = new PointF(-asymptotePointVector3.x * windowHeight / 5 + endWallPoint.x, -asymptotePointVector3.y * windowHeight / 5 + endWallPoint.y);
                }
            }

            PointF openModelAsymptotePoint1 = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
            PointF openModelAsymptotePoint2 = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);
            Vector2 scaleVector = new Vector2(openModelAsymptotePoint2.x - openModelAsymptotePoint1.x, openModelAsymptotePoint2.y - openModelAsymptotePoint1.y);
            // Extends the asymptote 20% past asymptotePoint2 so that it reaches a wall meeting at
            // that corner. The first wall in list order that it crosses becomes the scale
            // reference.
            scaleVector = scaleVector.scaled(1.2f);
            PointF scaledAsymptotePoint2 = new PointF(scaleVector.x + openModelAsymptotePoint1.x, scaleVector.y + openModelAsymptotePoint1.y);

            PointF intersectTmpPoint = new PointF(0f, 0f);
            //与渐近线相交的墙作为缩放参考墙
            WallModel scaleReferWallTmp = new WallModel();
            for (WallModel wallModel2 : walls) {
                intersectTmpPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel2.startCorner.x, wallModel2.startCorner.y),
                        new PointF(wallModel2.endCorner.x, wallModel2.endCorner.y), openModelAsymptotePoint1, scaledAsymptotePoint2);
                if (intersectTmpPoint.equals(0f, 0f) == false) {
                    scaleReferWallTmp = wallModel2;
                    break;
                }
            }

            //没有相交的墙时，把渐近线向窗外侧平移后再找一次
            if (intersectTmpPoint.equals(0f, 0f)) {
                PointF firstHeadPoint;
                PointF firstTailPoint;
                if (GeometryUtils.distance(tmpPoint[0], openModelAsymptotePoint1) > GeometryUtils.distance(tmpPoint[1], openModelAsymptotePoint1)) {
                    Vector2 asympVec2 = new Vector2(openModelAsymptotePoint1.x - tmpPoint[1].x, openModelAsymptotePoint1.y - tmpPoint[1].y);
                    asympVec2 = asympVec2.negatedOf(asympVec2);
                    firstTailPoint = new PointF(tmpPoint[1].x + asympVec2.x, tmpPoint[1].y + asympVec2.y);
                    asympVec2 = asympVec2.scaled(2f);
                    firstHeadPoint = new PointF(openModelAsymptotePoint2.x + asympVec2.x, openModelAsymptotePoint2.y + asympVec2.y);
                } else {
                    Vector2 asympVec2 = new Vector2(openModelAsymptotePoint1.x - tmpPoint[0].x, openModelAsymptotePoint1.y - tmpPoint[0].y);
                    asympVec2 = asympVec2.negatedOf(asympVec2);
                    firstTailPoint = new PointF(tmpPoint[0].x + asympVec2.x, tmpPoint[0].y + asympVec2.y);
                    asympVec2 = asympVec2.scaled(2f);
                    firstHeadPoint = new PointF(openModelAsymptotePoint2.x + asympVec2.x, openModelAsymptotePoint2.y + asympVec2.y);
                }

                Vector2 asymp2 = new Vector2(firstHeadPoint.x - firstTailPoint.x, firstHeadPoint.y - firstTailPoint.y);
                asymp2 = asymp2.scaled(1.2f);
                PointF scaledFirstHeadPoint = new PointF(asymp2.x + firstTailPoint.x, asymp2.y + firstTailPoint.y);

                for (WallModel wallModel2 : walls) {
                    intersectTmpPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel2.startCorner.x, wallModel2.startCorner.y),
                            new PointF(wallModel2.endCorner.x, wallModel2.endCorner.y), firstTailPoint, scaledFirstHeadPoint);
                    if (intersectTmpPoint.equals(0f, 0f) == false) {
                        scaleReferWallTmp = wallModel2;
                        break;
                    }
                }
            }

            openModel.scaleReferWall = scaleReferWallTmp;

            // Points are appended in index order. Points 0 and 1 are the wall ends, 2 and 3 the
            // insets, 4 and 5 the outer corners, and 6 and 7 the inner corners.
            for (int i = 0; i < 8; i++) {
                openModel.points.add(tmpPoint[i]);
            }

            openModel.wallName = tempWall.name;
            openModel.name = IdGenerator.newId();
            // The centre is the midpoint of point 0 and point 3. It sits half a wall thickness
            // toward the tail from the midpoint of points 0 and 1.
            openModel.centerPoint = new PointF((tmpPoint[0].x + tmpPoint[3].x) / 2, (tmpPoint[0].y + tmpPoint[3].y) / 2);
            // Flag "1" means placed on a wall, and only this path adds the "wall" entry.
            retMap.put("flag","1");
            retMap.put("wall",tempWall);
            retMap.put("openModel",openModel);
            return retMap;

        } else {//没找到墙体   画在点击点

            openModel.points.clear();
            openModel.centerPoint = centerPoint;

            PointF point1 = new PointF(centerPoint.x - windowLength / 2, centerPoint.y);
            openModel.points.add(point1);
            PointF point2 = new PointF(centerPoint.x + windowLength / 2, centerPoint.y);
            openModel.points.add(point2);
            PointF point3 = new PointF(centerPoint.x + windowWallThickness - windowLength / 2, centerPoint.y);
            openModel.points.add(point3);
            PointF point4 = new PointF(centerPoint.x - windowWallThickness + windowLength / 2, centerPoint.y);
            openModel.points.add(point4);

            PointF point5 = new PointF(centerPoint.x - windowLength / 2, centerPoint.y - windowHeight);
            openModel.points.add(point5);
            PointF point6 = new PointF(centerPoint.x + windowLength / 2, centerPoint.y - windowHeight);
            openModel.points.add(point6);
            PointF point7 = new PointF(centerPoint.x + windowWallThickness - windowLength / 2, centerPoint.y - (windowHeight - windowEdgeWidth));
            openModel.points.add(point7);
            PointF point8 = new PointF(centerPoint.x - windowWallThickness + windowLength / 2, centerPoint.y - (windowHeight - windowEdgeWidth));
            openModel.points.add(point8);

            retMap.put("flag","0");
            retMap.put("openModel",openModel);
            return retMap;
        }

    }

}
