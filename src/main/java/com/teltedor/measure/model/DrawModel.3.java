package com.teltedor.measure.model;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the walls. The preview builders return string-keyed maps in which "flag" "1" means the
 * result was fitted to a nearby wall.
 */
public class DrawModel implements Serializable{

    private ArrayList<WallModel> walls;

    /**
     * Builds a window preview near startPoint. The map holds "flag" "1" with "wall" and
     * "openModel" when fitted to a wall. It holds "flag" "0" with only "openModel" for a free
     * rectangle when there is no wall, no room for it, or no usable foot. In every layout points
     * 0-1 are one long edge, 2-3 the middle line and 4-5 the other long edge.
     */
    private HashMap getArcWindowPre(PointF startPoint, int type){
        HashMap result = new HashMap();
        float OPEN_WIDTH = AppUtils2.twiceDimen(50, FWApplication.getContext());
        // 15f/2 keeps the argument at 7.5; the integer 15/2 would give 7.
        float OPEN_HEIGHT = AppUtils2.twiceDimen(15f/2, FWApplication.getContext());
        // The caller's point is shifted in place by (-20, -20), so the caller sees the moved point
        // and a second call on the same object shifts it again.
        startPoint.x -= 20;
        startPoint.y -= 20;
        OpeningModel openModel = new OpeningModel(type);
        WallModel colseWall = getSelectedWallBydistance(startPoint, 30, walls, true);
        // Arc walls skip straight-wall placement. The six points come from the wall's own ends,
        // and the centre is the midpoint of points 2 and 3.
        if(colseWall != null && colseWall.isArcwall == 1){
           ArrayList<PointF> points = getArcWindowPointsOnArcWall(colseWall);
           openModel.points = points;
            PointF ptMid = new PointF((openModel.points.get(2).x + openModel.points.get(3).x)/2, (openModel.points.get(2).y + openModel.points.get(3).y)/2);
            openModel.centerPoint = ptMid;
           openModel.wallModel = colseWall;
            openModel.wallName = colseWall.name;
            result.put("flag", "1");
            result.put("wall", colseWall);
            result.put("openModel", openModel);
           return result;
        }
        ArrayList rooms = new ArrayList();
        if(colseWall != null && colseWall.isArcwall != 1){
            rooms = getRoomsWithWall(colseWall);
        }
        // No wall, or a wall with no rooms, falls through to the free rectangle.
        if(colseWall != null && rooms != null && rooms.size() !=  0){

            PointF[] windowPoints = new PointF[6];

            PointF ptA = new PointF(colseWall.startCorner.x, colseWall.startCorner.y);
            PointF ptB = new PointF(colseWall.endCorner.x, colseWall.endCorner.y);

            PointF ptC = GeometryUtils.footOfPerpendicular(startPoint, ptA, ptB);
            // A foot of (0, 0) is read as no usable foot, so the free rectangle is returned with
            // flag "0".
            if(ptC.equals(0f, 0f)){
                openModel.centerPoint = startPoint;
                float x1 = startPoint.x - OPEN_WIDTH/2;
                float y1 = startPoint.y - OPEN_HEIGHT/2;
                PointF pt1 = new PointF(x1, y1);
                openModel.points.add(pt1);

                float x2 = startPoint.x + OPEN_WIDTH/2;
                float y2 = startPoint.y - OPEN_HEIGHT /2;
                PointF pt2 = new PointF(x2, y2);
                openModel.points.add(pt2);

                float x3 = startPoint.x - OPEN_WIDTH/2;
                float y3 = startPoint.y;
                PointF pt3 = new PointF(x3, y3);
                openModel.points.add(pt3);

                float x4 = startPoint.x + OPEN_WIDTH/2;
                float y4 = startPoint.y;
                PointF pt4 = new PointF(x4, y4);
                openModel.points.add(pt4);

                float x5 = startPoint.x - OPEN_WIDTH/2;
                float y5 = startPoint.y + OPEN_HEIGHT/2;
                PointF pt5 = new PointF(x5, y5);
                openModel.points.add(pt5);

                float x6 = startPoint.x + OPEN_WIDTH/2;
                float y6 = startPoint.y + OPEN_HEIGHT/2;
                PointF pt6 = new PointF(x6, y6);
                openModel.points.add(pt6);
                result.put("flag", "0");
                result.put("openModel", openModel);
                return result;
            }
            // The width is capped at 80% of the wall; for example, a 40-long wall allows at most
            // 32. With that cap a foot on the wall cannot be within half a width of both ends.
            float WMAX = (float)(0.80 * GeometryUtils.distance(ptA, ptB));
            if(WMAX < OPEN_WIDTH){
                OPEN_WIDTH = WMAX;
            }
            //窗贴最终坐标.
            PointF ptD = new PointF(0, 0), ptE = new PointF(0, 0);
            boolean flag = true;
            //1、判断端点
            float dis = GeometryUtils.distance(ptA, ptC);
            // Near end A the window starts exactly at A and runs a full width toward B instead of
            // being centred on the foot.
            if(dis < OPEN_WIDTH/2){
                flag = false;
                Vector2 vector1 = new Vector2(ptB.x - ptA.x, ptB.y - ptA.y);
                vector1 = vector1.normalized().multiplied(OPEN_WIDTH);
                ptD = ptA;
                ptE = new PointF((ptD.x+vector1.x), (ptD.y+vector1.y));
            }
            // Same snap for end B. This check runs second, so it wins if both ends apply.
            dis = GeometryUtils.distance(ptB, ptC);
            if(dis < OPEN_WIDTH/2){
                flag = false;
                Vector2 vector1 = new Vector2(ptA.x - ptB.x, ptA.y - ptB.y);
                vector1 = vector1.normalized().multiplied(OPEN_WIDTH);
                ptD = new PointF((ptB.x+vector1.x), (ptB.y+vector1.y));
                ptE = ptB;
            }
            //可以放窗贴
            if(flag){
                Vector2 vector1 = new Vector2(ptA.x - ptC.x, ptA.y - ptC.y);
                vector1 = vector1.normalized().multiplied(OPEN_WIDTH/2);
                ptD = new PointF((ptC.x+vector1.x), (ptC.y+vector1.y));

                Vector2 vector2 = new Vector2(ptB.x - ptC.x, ptB.y - ptC.y);
                vector2 = vector2.normalized().multiplied(OPEN_WIDTH/2);
                ptE = new PointF((ptC.x + vector2.x), (ptC.y + vector2.y));
            }
            // 窗贴最终位置.
            windowPoints[0] = ptD;
            windowPoints[1] = ptE;
            // Points 0 and 1 are the ends on the wall line. Points 2 and 3 sit half the height to
            // one side of E and D, and 4 and 5 the same distance to the other side.
            Vector2 vector_ptDTOptE = new Vector2(ptE.x - ptD.x, ptE.y - ptD.y);
            Vector2 vector_ptETOptD = new Vector2(ptD.x - ptE.x, ptD.y - ptE.y);
            Vector2 vector = vector_ptETOptD.rotated(90).normalized();
            vector = vector.multiplied(OPEN_HEIGHT/2);
            windowPoints[4] = new PointF(ptE.x + vector.x, ptE.y + vector.y);
            vector = vector_ptETOptD.rotated(-90).normalized();
            vector = vector.multiplied(OPEN_HEIGHT/2);
            windowPoints[2] = new PointF(ptE.x + vector.x, ptE.y + vector.y);
            vector = vector_ptDTOptE.rotated(90).normalized();
            vector = vector.multiplied(OPEN_HEIGHT/2);
            windowPoints[3] = new PointF(ptD.x + vector.x, ptD.y + vector.y);
            vector = vector_ptDTOptE.rotated(-90).normalized();
            vector = vector.multiplied(OPEN_HEIGHT/2);
            windowPoints[5] = new PointF(ptD.x + vector.x, ptD.y + vector.y);
            //ptD窗贴中点.
            PointF ptD0 = new PointF((windowPoints[0].x + windowPoints[1].x)/2, (windowPoints[0].y + windowPoints[1].y)/2);
            //比较窗贴中点到墙两端的距离.
            float dis4 = GeometryUtils.distance(ptA, ptD0);
            float dis5 = GeometryUtils.distance(ptB, ptD0);

            // The asymptote runs along the shorter remaining stretch of wall: E to B when the
            // window centre is nearer B, else D to A. It is offset OPEN_HEIGHT/0.5, twice the
            // window height, from the wall.
            if(dis4 > dis5){
                Vector2 vector3 = vector_ptETOptD.rotated(-90).normalized();
                vector3 = vector3.multiplied(OPEN_HEIGHT/0.5f);
                openModel.asymptotePoint1 = new PointF(ptE.x + vector3.x, ptE.y + vector3.y);
                openModel.asymptotePoint2 = new PointF(ptB.x + vector3.x, ptB.y + vector3.y);
                // A type of "0" for the first asymptote point flips the offset to the wall's other
                // side.
                HashMap resultMap = isInRoomWithPoint(openModel.asymptotePoint1, rooms);
                if("0".equals(resultMap.get("type"))){
                    vector3 = vector3.negatedOf(vector3);
                    openModel.asymptotePoint1 = new PointF(ptE.x + vector3.x, ptE.y + vector3.y);
                    openModel.asymptotePoint2 = new PointF(ptB.x + vector3.x, ptB.y + vector3.y);
                }
                // Both asymptote points share one offset, so they coincide only when E equals B,
                // which happens when the window was snapped to end B. The line then falls back to
                // the D-to-A stretch.
                if(openModel.asymptotePoint1.equals(openModel.asymptotePoint2)){
                    Vector2 vector4 = vector_ptDTOptE.rotatedClockwise(-90).normalized();
                    vector4 = vector4.multiplied(OPEN_HEIGHT/0.5f);
                    openModel.asymptotePoint1 = new PointF(ptD.x + vector4.x, ptD.y + vector4.y);
                    openModel.asymptotePoint2 = new PointF(ptA.x + vector4.x, ptA.y + vector4.y);
                    resultMap = isInRoomWithPoint(openModel.asymptotePoint1, rooms);
                    if("0".equals(resultMap.get("type"))){
                        vector4 = vector4.negatedOf(vector4);
                        openModel.asymptotePoint1 = new PointF(ptD.x + vector4.x, ptD.y + vector4.y);
                        openModel.asymptotePoint2 = new PointF(ptA.x + vector4.x, ptA.y + vector4.y);
                    }

                }
            }else{
                Vector2 vector3 = vector_ptDTOptE.rotatedClockwise(-90).normalized();
                vector3 = vector3.multiplied(OPEN_HEIGHT/0.5f);
                openModel.asymptotePoint1 = new PointF(ptD.x + vector3.x, ptD.y + vector3.y);
                openModel.asymptotePoint2 = new PointF(ptA.x + vector3.x, ptA.y + vector3.y);
                HashMap resultMap = isInRoomWithPoint(openModel.asymptotePoint1, rooms);
                if("0".equals(resultMap.get("type"))){
                    vector3 = vector3.negatedOf(vector3);
                    openModel.asymptotePoint1 = new PointF(ptD.x + vector3.x, ptD.y + vector3.y);
                    openModel.asymptotePoint2 = new PointF(ptA.x + vector3.x, ptA.y + vector3.y);
                }
                // This mirrors the fallback above: D equals A after snapping to end A, so the
                // E-to-B stretch is used instead.
                if(openModel.asymptotePoint1.equals(openModel.asymptotePoint2)){
                    Vector2 vector4 = vector_ptETOptD.rotated(-90).normalized();
                    vector4 = vector4.multiplied(OPEN_HEIGHT/0.5f);
                    openModel.asymptotePoint1 = new PointF(ptE.x + vector4.x, ptE.y + vector4.y);
                    openModel.asymptotePoint2 = new PointF(ptB.x + vector4.x, ptB.y + vector4.y);
                    resultMap = isInRoomWithPoint(openModel.asymptotePoint1, rooms);
                    if("0".equals(resultMap.get("type"))){
                        vector4 = vector4.negatedOf(vector4);
                        openModel.asymptotePoint1 = new PointF(ptE.x + vector4.x, ptE.y + vector4.y);
                        openModel.asymptotePoint2 = new PointF(ptB.x + vector4.x, ptB.y + vector4.y);
                    }
                }
            }
            PointF pt4 = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
            PointF pt5 = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);

            Vector2 vector41 =new Vector2(pt5.x - pt4.x, pt5.y - pt4.y);
            vector41 = vector41.multiplied(1.2f);
            PointF pt6 = new PointF(vector41.x + pt4.x, vector41.y + pt4.y);
            PointF pt7 = new PointF(0, 0);
            WallModel wallModel = new WallModel();

            for (WallModel item: walls) {
                PointF itempt1 = new PointF(item.startCorner.x, item.startCorner.y);
                PointF itempt2 = new PointF(item.endCorner.x, item.endCorner.y);
                pt7 = GeometryUtils.segmentIntersection(itempt1, itempt2, pt4, pt6);
                // An intersection of (0, 0) is read as no crossing.
                if(!pt7.equals(0, 0)){
                    wallModel = item;
                    break;
                }
            }
            // If no wall was crossed, pt4 is reflected through the nearer window end and pt5 is
            // moved by the same amount. This puts the line on the other side of the wall, and the
            // crossing search is repeated.
            if(pt7.equals(0, 0)){

                if(GeometryUtils.distance(windowPoints[0], pt4) > GeometryUtils.distance(windowPoints[1], pt4)){
                    Vector2 vector5 = new Vector2(pt4.x - windowPoints[1].x, pt4.y - windowPoints[1].y);
                    vector5 = vector5.negatedOf(vector5);
                    pt4 = new PointF(windowPoints[1].x + vector5.x, windowPoints[1].y + vector5.y);
                    vector5 = vector5.multiplied(2);
                    pt5 = new PointF(pt5.x + vector5.x, pt5.y + vector5.y);
                }else{
                    Vector2 vector5 = new Vector2(pt4.x - windowPoints[0].x, pt4.y - windowPoints[0].y);
                    vector5 = vector5.negatedOf(vector5);
                    pt4 = new PointF(windowPoints[0].x + vector5.x, windowPoints[0].y + vector5.y);
                    vector5 = vector5.multiplied(2);
                    pt5 = new PointF(pt5.x + vector5.x, pt5.y + vector5.y);
                }
                Vector2 vector5 =new Vector2(pt5.x - pt4.x, pt5.y - pt4.y);
                vector5 = vector5.multiplied(1.2f);
                PointF newpt6 = new PointF(vector5.x + pt4.x, vector5.y + pt4.y);
                for (WallModel iten: walls) {
                    PointF itempt1 = new PointF(iten.startCorner.x, iten.startCorner.y);
                    PointF itempt2 = new PointF(iten.endCorner.x, iten.endCorner.y);
                    pt7 = GeometryUtils.segmentIntersection(itempt1, itempt2, pt4, newpt6);
                    if(!pt7.equals(0, 0)){
                        wallModel = iten;
                        break;
                    }
                }
            }
            // This stays a fresh, empty WallModel when neither search crosses a wall.
            openModel.scaleReferWall = wallModel;

            // The window is moved off the wall line by half its height. It goes toward the 2-3
            // side when neither point 5 nor point 4 reports type "0", else toward the 4-5 side, so
            // the opposite long edge lands on the wall line.
            HashMap typeMap = isInRoomWithPoint(rooms, windowPoints[5]);
            HashMap typeMap2 = isInRoomWithPoint(rooms, windowPoints[4]);
            Vector2 tmepPt;
            if(!"0".equals(typeMap.get("type")) && !"0".equals(typeMap2.get("type"))){
                tmepPt = new Vector2(windowPoints[3].x - windowPoints[0].x, windowPoints[3].y - windowPoints[0].y);
            }else{
                tmepPt = new Vector2(windowPoints[5].x - windowPoints[0].x, windowPoints[5].y - windowPoints[0].y);
            }
            openModel.points.clear();
            //平移最终角点
            for (int i = 0; i < 6; i++) {
                windowPoints[i] = new PointF(windowPoints[i].x + tmepPt.x, windowPoints[i].y + tmepPt.y);
            }
            //按参考点是否在房间内决定角点顺序.
            //法向量.
            Vector2 normalVector = new Vector2((windowPoints[4].x + windowPoints[5].x)/2  - (windowPoints[2].x + windowPoints[3].x)/2, (windowPoints[4].y + windowPoints[5].y)/2 - (windowPoints[2].y + windowPoints[3].y)/2);
            normalVector = normalVector.unit().times(OPEN_HEIGHT+2);
            PointF ptRef = new PointF((windowPoints[2].x + windowPoints[3].x)/2 + normalVector.getX(), (windowPoints[2].y + windowPoints[3].y)/2 + normalVector.getY());
            // If the probe is outside room 0, the 2-3 edge goes first, otherwise the 4-5 edge
            // does; the middle line stays at 2-3 and each pair keeps the D-side point first.
            if(!GeometryUtils.isPointInPolygon(((RoomModel) rooms.get(0)).points, ptRef)){
                openModel.points.add(windowPoints[3]);
                openModel.points.add(windowPoints[2]);
                openModel.points.add(windowPoints[0]);
                openModel.points.add(windowPoints[1]);
                openModel.points.add(windowPoints[5]);
                openModel.points.add(windowPoints[4]);
            }else{
                openModel.points.add(windowPoints[5]);
                openModel.points.add(windowPoints[4]);
                openModel.points.add(windowPoints[0]);
                openModel.points.add(windowPoints[1]);
                openModel.points.add(windowPoints[3]);
                openModel.points.add(windowPoints[2]);
            }


            //平移渐进线
            Vector2 asymptoteOffset = tmepPt.multiplied(2);
            openModel.asymptotePoint1 = new PointF(openModel.asymptotePoint1.x + asymptoteOffset.x, openModel.asymptotePoint1.y + asymptoteOffset.y);
            openModel.asymptotePoint2 = new PointF(openModel.asymptotePoint2.x + asymptoteOffset.x, openModel.asymptotePoint2.y + asymptoteOffset.y);
            // This is the pre-shift midpoint of D and E, so it stays on the wall line rather than
            // in the middle of the moved window.
            openModel.centerPoint = ptD0;
            openModel.wallName = colseWall.name;
            result.put("flag", "1");
            result.put("wall", colseWall);
            result.put("openModel", openModel);
            return result;
        }
        // The free rectangle is axis-aligned and centred on the shifted start point. Its rows are
        // top edge, middle line and bottom edge, each listed left to right.
        openModel.centerPoint = startPoint;
        float x1 = startPoint.x - OPEN_WIDTH/2;
        float y1 = startPoint.y - OPEN_HEIGHT/2;
        PointF pt1 = new PointF(x1, y1);
        openModel.points.add(pt1);

        float x2 = startPoint.x + OPEN_WIDTH/2;
        float y2 = startPoint.y - OPEN_HEIGHT /2;
        PointF pt2 = new PointF(x2, y2);
        openModel.points.add(pt2);

        float x3 = startPoint.x - OPEN_WIDTH/2;
        float y3 = startPoint.y;
        PointF pt3 = new PointF(x3, y3);
        openModel.points.add(pt3);

        float x4 = startPoint.x + OPEN_WIDTH/2;
        float y4 = startPoint.y;
        PointF pt4 = new PointF(x4, y4);
        openModel.points.add(pt4);

        float x5 = startPoint.x - OPEN_WIDTH/2;
        float y5 = startPoint.y + OPEN_HEIGHT/2;
        PointF pt5 = new PointF(x5, y5);
        openModel.points.add(pt5);

        float x6 = startPoint.x + OPEN_WIDTH/2;
        float y6 = startPoint.y + OPEN_HEIGHT/2;
        PointF pt6 = new PointF(x6, y6);
        openModel.points.add(pt6);
        result.put("flag", "0");
        result.put("openModel", openModel);
        return result;
    }

    /**
     * 在已知弧墙上设置窗贴.
     *
     * @param wallModel 弧形墙.
     * @return 窗贴的六个角点
     */
    private ArrayList<PointF> getArcWindowPointsOnArcWall(WallModel wallModel) {
        ArrayList<PointF> points = new ArrayList<>();
        //弦中点指向控制点的方向.
        PointF ptA = wallModel.startCorner.convertToPoint();
        PointF ptC = wallModel.endCorner.convertToPoint();
        PointF ptB = wallModel.arcControlPoint;
        PointF ptO = new PointF((ptA.x + ptC.x)/2, (ptA.y + ptC.y)/2);
        // The offset points from the chord midpoint toward the control point by a fixed 15 units,
        // regardless of any opening height.
        Vector2 ptBO = new Vector2(ptB.x - ptO.x, ptB.y - ptO.y);
        ptBO = ptBO.unit();
        ptBO = ptBO.times(15);
        PointF ptD = new PointF(ptBO.getX() + ptA.x, ptBO.getY() + ptA.y);
        PointF ptE = new PointF(ptBO.getX() + ptC.x, ptBO.getY() + ptC.y);

        // The middle points sit halfway, 7.5 units from the wall ends.
        PointF pt1 = new PointF((ptA.x + ptD.x)/2, (ptA.y + ptD.y)/2);
        PointF pt2 = new PointF((ptC.x + ptE.x)/2, (ptC.y + ptE.y)/2);

        // The order is C, A, then the A-side and C-side midpoints, then E (C side) and D (A side).
        // The first pair runs C to A while the middle pair runs A to C.
        points.add(ptC);
        points.add(ptA);
        points.add(pt1);
        points.add(pt2);
        points.add(ptE);
        points.add(ptD);
        return points;
    }


   /**
    * Builds an arc-wall preview. It returns "arcWall" with "flag" "0" for a free arc when no wall
    * is near, the nearest wall is an arc, or there is no usable foot. Otherwise it returns "flag"
    * "1" plus "wall".
    */
   public HashMap drawArcWallPre(PointF startPoint, int openType){
       HashMap result = new HashMap();

       float OPEN_WIDTH = AppUtils2.twiceDimen(50, FWApplication.getContext());
       float OPEN_HEIGHT = AppUtils2.twiceDimen(20, FWApplication.getContext());

       // The caller's point is shifted in place, as in the window preview.
       startPoint.x -= 20;
       startPoint.y -= 20;
       WallModel colseWall = getSelectedWallBydistance(startPoint, 30, walls, false);
       WallModel arcWall = new WallModel();
       // The free arc spans OPEN_WIDTH with its control point OPEN_HEIGHT toward smaller y.
       if(colseWall == null || colseWall.isArcwall == 1){
           Logger.e("DrawMode",colseWall != null ? ("colseWall name" + colseWall.name) : "");
           float x1 = startPoint.x - OPEN_WIDTH/2;
           float y1 = startPoint.y;
           PointF pt1 = new PointF(x1, y1);

           float x2 = startPoint.x + OPEN_WIDTH/2;
           float y2 = startPoint.y;
           PointF pt2 = new PointF(x2, y2);

           float x3 = startPoint.x;
           float y3 = startPoint.y - OPEN_HEIGHT;
           PointF pt3 = new PointF(x3, y3);
           arcWall.startCorner = new CornerModel(pt1.x, pt1.y);
           arcWall.endCorner = new CornerModel(pt2.x, pt2.y);
           arcWall.arcControlPoint = pt3;
           arcWall.isArcwall = 1;

           result.put("arcWall", arcWall);
           result.put("flag", "0");
           return result;
       }
       PointF ptA = new PointF(colseWall.startCorner.x, colseWall.startCorner.y);
       PointF ptB = new PointF(colseWall.endCorner.x, colseWall.endCorner.y);

       PointF ptC = GeometryUtils.footOfPerpendicular(startPoint, ptA, ptB);
       Logger.e("arcWall", "vertical = " + ptC.toString());
       // A foot of (0, 0) is read as no usable foot and gives the free arc.
       if(ptC.equals(0f, 0f)){
           float x1 = startPoint.x - OPEN_WIDTH/2;
           float y1 = startPoint.y;
           PointF pt1 = new PointF(x1, y1);

           float x2 = startPoint.x + OPEN_WIDTH/2;
           float y2 = startPoint.y;
           PointF pt2 = new PointF(x2, y2);

           float x3 = startPoint.x;
           float y3 = startPoint.y - OPEN_HEIGHT;
           PointF pt3 = new PointF(x3, y3);
           arcWall.startCorner = new CornerModel(pt1.x, pt1.y);
           arcWall.endCorner = new CornerModel(pt2.x, pt2.y);
           arcWall.arcControlPoint = pt3;
           arcWall.isArcwall = 1;

           result.put("arcWall", arcWall);
           result.put("flag", "0");
           return result;
       }
       // This uses the same 80% cap and end snapping as window placement.
       float WMAX = (float)(0.80 * GeometryUtils.distance(ptA, ptB));
       if(WMAX < OPEN_WIDTH){
           OPEN_WIDTH = WMAX;
       }
       //弧墙最终端点.
       PointF ptD = new PointF(0, 0), ptE = new PointF(0, 0);
       boolean flag = true;
       //1、判断端点
       float dis = GeometryUtils.distance(ptA, ptC);
       if(dis < OPEN_WIDTH/2){
           flag = false;
           Vector2 vector1 = new Vector2(ptB.x - ptA.x, ptB.y - ptA.y);
           vector1 = vector1.normalized().multiplied(OPEN_WIDTH);
           ptD = ptA;
           ptE = new PointF((ptD.x+vector1.x), (ptD.y+vector1.y));
       }
       dis = GeometryUtils.distance(ptB, ptC);
       if(dis < OPEN_WIDTH/2){
           flag = false;
           Vector2 vector1 = new Vector2(ptA.x - ptB.x, ptA.y - ptB.y);
           vector1 = vector1.normalized().multiplied(OPEN_WIDTH);
           ptD = new PointF((ptB.x+vector1.x), (ptB.y+vector1.y));
           ptE = ptB;
       }
       //端点放在垂足两侧
       if(flag){
           Vector2 vector1 = new Vector2(ptA.x - ptC.x, ptA.y - ptC.y);
           vector1 = vector1.normalized().multiplied(OPEN_WIDTH/2);
           ptD = new PointF((ptC.x+vector1.x), (ptC.y+vector1.y));

           Vector2 vector2 = new Vector2(ptB.x - ptC.x, ptB.y - ptC.y);
           vector2 = vector2.normalized().multiplied(OPEN_WIDTH/2);
           ptE = new PointF((ptC.x + vector2.x), (ptC.y + vector2.y));

       }
       ArrayList rooms = getRoomsWithWall(colseWall);
       //弧墙弦中点.
       PointF ptD0 = new PointF((ptD.x + ptE.x)/2, (ptD.y + ptE.y)/2);
       float dis1 = GeometryUtils.distance(ptA, ptD0);
       float dis2 = GeometryUtils.distance(ptB, ptD0);

       Vector2 vector_ptDTOptE = new Vector2(ptE.x - ptD.x, ptE.y - ptD.y);
       Vector2 vector_ptETOptD = new Vector2(ptD.x - ptE.x, ptD.y - ptE.y);
       // The asymptote offset here is a fixed 5 units, not tied to the height.
       if(dis1 > dis2){
           Vector2 vector3 = vector_ptETOptD.rotated(90).normalized();
           vector3 = vector3.multiplied(5);
           arcWall.asymptotePoint1 = new PointF(ptE.x + vector3.x, ptE.y + vector3.y);
           arcWall.asymptotePoint2 = new PointF(ptB.x + vector3.x, ptB.y + vector3.y);
           HashMap resultMap = isInRoomWithPoint(arcWall.asymptotePoint1,rooms);
           if("0".equals(resultMap.get("type"))){
               vector3 = vector3.negatedOf(vector3);
               arcWall.asymptotePoint1 = new PointF(ptE.x + vector3.x, ptE.y + vector3.y);
               arcWall.asymptotePoint2 = new PointF(ptB.x + vector3.x, ptB.y + vector3.y);
           }
           if(arcWall.asymptotePoint1.equals(arcWall.asymptotePoint2)){
               Vector2 vector4 = vector_ptDTOptE.rotatedClockwise(90).normalized();
               vector4 = vector4.multiplied(5);
               arcWall.asymptotePoint1 = new PointF(ptD.x + vector4.x, ptD.y + vector4.y);
               arcWall.asymptotePoint2 = new PointF(ptA.x + vector4.x, ptA.y + vector4.y);
               resultMap = isInRoomWithPoint(arcWall.asymptotePoint1,rooms);
               if("0".equals(resultMap.get("type"))){
                   vector4 = vector4.negatedOf(vector4);
                   arcWall.asymptotePoint1 = new PointF(ptD.x + vector4.x, ptD.y + vector4.y);
                   arcWall.asymptotePoint2 = new PointF(ptA.x + vector4.x, ptA.y + vector4.y);
               }
           }
       }else{
           Vector2 vector3 = vector_ptDTOptE.rotatedClockwise(90).normalized();
           vector3 = vector3.multiplied(5);
           arcWall.asymptotePoint1 = new PointF(ptD.x + vector3.x, ptD.y + vector3.y);
           arcWall.asymptotePoint2 = new PointF(ptA.x + vector3.x, ptA.y + vector3.y);
            HashMap resultMap = isInRoomWithPoint(arcWall.asymptotePoint1, rooms);
           if("0".equals(resultMap.get("type"))){
               vector3 = vector3.negatedOf(vector3);
               arcWall.asymptotePoint1 = new PointF(ptD.x + vector3.x, ptD.y + vector3.y);
               arcWall.asymptotePoint2 = new PointF(ptA.x + vector3.x, ptA.y + vector3.y);
           }
           if(arcWall.asymptotePoint1.equals(arcWall.asymptotePoint2)){
               Vector2 vector4 = vector_ptETOptD.rotated(90).normalized();
               vector4 = vector4.multiplied(5);
               arcWall.asymptotePoint1 = new PointF(ptE.x + vector4.x, ptE.y + vector4.y);
               arcWall.asymptotePoint2 = new PointF(ptB.x + vector4.x, ptB.y + vector4.y);
               resultMap = isInRoomWithPoint(arcWall.asymptotePoint1, rooms);
               if("0".equals(resultMap.get("type"))){
                   vector4 = vector4.negatedOf(vector4);
                   arcWall.asymptotePoint1 = new PointF(ptE.x + vector4.x, ptE.y + vector4.y);
                   arcWall.asymptotePoint2 = new PointF(ptB.x + vector4.x, ptB.y + vector4.y);
               }
           }
       }
       // The control point is OPEN_HEIGHT from the chord midpoint along this normal. The 5-unit
       // probe on the same normal decides the side.
       Vector2 vectorC = vector_ptDTOptE.rotated(90).normalized();

       PointF ptRef = new PointF(ptD0.x +vectorC.multiplied(5).x, ptD0.y + vectorC.multiplied(5).y);

       Vector2 controlOffset = vectorC.multiplied(OPEN_HEIGHT);
       PointF testPoint = new PointF(ptD0.x + controlOffset.x, ptD0.y + controlOffset.y);

       //参考点在房间内时控制点翻到另一侧.
       if(!"0".equals(isInRoomWithPoint(ptRef,rooms).get("type"))){
           Vector2 flippedOffset = controlOffset.negatedOf(controlOffset);
           testPoint = new PointF(ptD0.x + flippedOffset.x, ptD0.y + flippedOffset.y);
       }

       arcWall.startCorner = new CornerModel(ptD.x, ptD.y);
       arcWall.endCorner = new CornerModel(ptE.x, ptE.y);
       arcWall.isArcwall = 1;
       arcWall.arcControlPoint = testPoint;
       result.put("arcWall", arcWall);
       result.put("flag", "1");
       result.put("wall", colseWall);
       Logger.e("arcWall", result.toString());
       return result;
    }


}
