package com.teltedor.measure.model;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrawModel implements Serializable {
    private static Context mContext = FWApplication.getContext();
    private ArrayList<WallModel> walls;

    /**
     * Places a door or window opening on referWall and rebuilds its six outline points. The
     * returned map's "flag" is "0" when placement is rejected, "2" when placed, "1" when placed
     * and both wall corners are type 3, "-1" when the connected wall's room is not found, and "3"
     * when the far edge does not lie on a single wall of the room. On success it also mutates
     * openModel: width, thick, asymptotePoint1, points, wallName, name and openingName.
     */
    public HashMap drawDoor(WallModel referWall, OpeningModel openModel, RoomModel room) {
        HashMap flagMap = new HashMap();
        if(referWall == null || openModel == null){
            flagMap.put("flag","0");//参数错误
            return flagMap;
        }
        // Model lengths are multiplied by 0.05 and passed through twiceDimen, so that all lengths
        // compared below are in the same space. For example, a width of 900 becomes 45 before
        // twiceDimen.
        float openWidth =  AppUtils2.twiceDimen((float) openModel.width * 0.05f, FWApplication.getContext());
        float openStep = AppUtils2.twiceDimen((float) openModel.step * 0.05f, FWApplication.getContext());
        float high = openModel.height;
        float offGroundHeight = openModel.offGroundHeight;//离地高度
        // By default the opening's depth is the wall's length field. Types 1003 and 1005 use their
        // own thick instead, when it is positive.
        float partitionWidth = AppUtils2.twiceDimen((float) referWall.length * 0.05f, FWApplication.getContext());
        if(openModel.openingType == 1003){
            partitionWidth = AppUtils2.twiceDimen((float) openModel.thick * 0.05f, FWApplication.getContext());
        }
        if(openModel.openingType == 1003 || openModel.openingType == 1005){
            if(openModel.thick > 0){
                partitionWidth = AppUtils2.twiceDimen((float) openModel.thick * 0.05f, FWApplication.getContext());
            }else{
                // Records the wall value into thick, so that the later comparison against oldThick
                // sees a real value.
                openModel.thick = referWall.length;
            }
        }
        PointF[] points = new PointF[6];
        PointF startCorner = new PointF(referWall.startCorner.x, referWall.startCorner.y);
        PointF endCorner = new PointF(referWall.endCorner.x, referWall.endCorner.y);
        boolean isStart = false;
        // The end nearer to asymptotePoint2 is where step is measured from. On a tie, the end
        // corner is used.
        if(GeometryUtils.distance(openModel.asymptotePoint2,startCorner) < GeometryUtils.distance(openModel.asymptotePoint2,endCorner)){
            isStart = true;
        }else{
            isStart = false;
        }
        if(openWidth < 10){
            flagMap.put("flag","0");//门窗过窄
            return flagMap;
        }
        // Height plus off-ground height may equal the wall height, but may not exceed it.
        if(high + offGroundHeight > referWall.height){
            flagMap.put("flag","0");//开洞太高,墙体无空位
            return flagMap;
        }
        float maxOverlap =  AppUtils2.twiceDimen(AppConfig.SYNC_BATCH_COUNT * 0.05f, FWApplication.getContext());//允许超出的长度,范围之内适当调整
        float lengthWall = GeometryUtils.distance(startCorner, endCorner);
        // Overflow up to maxOverlap is absorbed by shortening the opening. For example, a wall of
        // 200 with step 30 and width 180 overflows by 10, so the width becomes 170. The shortened
        // width is written back to openModel.width in model units through halfDimen and / 0.05.
        float addOverLength = openWidth + openStep - lengthWall;
        if(addOverLength > maxOverlap){
            flagMap.put("flag","0");//门窗过宽,墙体无空位
            return flagMap;
        }else if(addOverLength > 0){
            openWidth = lengthWall - openStep;
            openModel.width =  (float) AppUtils2.halfDimen((float)openWidth, FWApplication.getContext()) / 0.05f;
        }
        if(isStart){
            Vector2 openStartVector = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
            Vector2 openStartVector2 = openStartVector.unitOf(openStartVector).scaled(openStep);
            PointF openStartVector3 = new PointF(openStartVector2.x + startCorner.x, openStartVector2.y + startCorner.y);
            Vector2 openEndVector = openStartVector.unitOf(openStartVector).scaled(openStep + openWidth);
            PointF openEndVector2 = new PointF(openEndVector.x + startCorner.x, openEndVector.y + startCorner.y);
            // Even after shortening, both ends must lie on the segment between the wall's corners.
            // Otherwise the opening is rejected.
            if(!GeometryUtils.isOnSegment(startCorner,endCorner,openStartVector3) || !GeometryUtils.isOnSegment(startCorner, endCorner, openEndVector2)){
                flagMap.put("flag","0");//门窗过宽,墙体无空位
                return flagMap;
            }
            // For a straight window (1001), the depth comes from another wall sharing this wall's
            // line, when one is found. A result of 0 keeps the default depth.
            if(openModel.openingType == 1001){
                float realHeight = getStraightWindowRealHeight(openStartVector3,openEndVector2,referWall);
                if(realHeight > 0){
                    partitionWidth = realHeight;
                }
            }
            Vector2 jianVector = new Vector2(openEndVector2.x - openStartVector3.x,openEndVector2.y - openStartVector3.y);
            // Turning the along-wall vector by 90 degrees gives the wall normal n, scaled to half
            // the depth. Points 5 and 4 sit at start and end plus n. Points 3 and 2 sit at start
            // and end minus n. Points 0 and 1 stay on the wall line.
            Vector2 jianVectorZSmallVector = jianVector.rotated(90).normalized().scaled(partitionWidth / 2);
            PointF openStartVectorZSmallVector3 = new PointF(jianVectorZSmallVector.x + openStartVector3.x, jianVectorZSmallVector.y + openStartVector3.y);
            Vector2 openStartZSmallVector = jianVectorZSmallVector.negatedOf(jianVectorZSmallVector);
            PointF openStartZSmallVector3 = new PointF(openStartZSmallVector.x + openStartVector3.x, openStartZSmallVector.y + openStartVector3.y);

            Vector2 jianVector1 = new Vector2(openStartVector3.x - openEndVector2.x,openStartVector3.y - openEndVector2.y);
            Vector2 jianVectorZSmallVector1 = jianVector1.rotated(90).normalized().scaled(partitionWidth / 2);
            PointF openEndVectorZSmallVector3 = new PointF(jianVectorZSmallVector1.x + openEndVector2.x, jianVectorZSmallVector1.y + openEndVector2.y);
            Vector2 openEndZSmallVector = jianVectorZSmallVector1.negatedOf(jianVectorZSmallVector1);
            PointF openEndZSmallVector3 = new PointF(openEndZSmallVector.x + openEndVector2.x, openEndZSmallVector.y + openEndVector2.y);
            points[0] = openStartVector3;
            points[1] = openEndVector2;
            points[2] = openEndVectorZSmallVector3;
            points[3] = openStartZSmallVector3;
            points[4] = openEndZSmallVector3;
            points[5] = openStartVectorZSmallVector3;
        } else {
            // This branch mirrors the one above, measuring step from the end corner instead.
            Vector2 openStartVector = new Vector2(startCorner.x - endCorner.x, startCorner.y - endCorner.y);
            Vector2 openStartVector2 = openStartVector.unitOf(openStartVector).scaled(openStep);
            PointF openStartVector3 = new PointF(openStartVector2.x + endCorner.x, openStartVector2.y + endCorner.y);
            Vector2 openEndVector = openStartVector.unitOf(openStartVector).scaled(openStep + openWidth);
            PointF openEndVector2 = new PointF(openEndVector.x + endCorner.x, openEndVector.y + endCorner.y);
            if(!GeometryUtils.isOnSegment(startCorner,endCorner,openStartVector3) || !GeometryUtils.isOnSegment(startCorner, endCorner, openEndVector2)){
                flagMap.put("flag","0");//门窗过宽,墙体无空位
                return flagMap;
            }
            if(openModel.openingType == 1001){
                float realHeight = getStraightWindowRealHeight(openStartVector3,openEndVector2,referWall);
                if(realHeight > 0){
                    partitionWidth = realHeight;
                }
            }
            Vector2 jianVector = new Vector2(openEndVector2.x - openStartVector3.x,openEndVector2.y - openStartVector3.y);
            Vector2 jianVectorZSmallVector = jianVector.rotated(90).normalized().scaled(partitionWidth / 2);
            PointF openStartVectorZSmallVector3 = new PointF(jianVectorZSmallVector.x + openStartVector3.x, jianVectorZSmallVector.y + openStartVector3.y);
            Vector2 openStartZSmallVector = jianVectorZSmallVector.negatedOf(jianVectorZSmallVector);
            PointF openStartZSmallVector3 = new PointF(openStartZSmallVector.x + openStartVector3.x, openStartZSmallVector.y + openStartVector3.y);

            Vector2 jianVector1 = new Vector2(openStartVector3.x - openEndVector2.x,openStartVector3.y - openEndVector2.y);
            Vector2 jianVectorZSmallVector1 = jianVector1.rotated(90).normalized().scaled(partitionWidth / 2);
            PointF openEndVectorZSmallVector3 = new PointF(jianVectorZSmallVector1.x + openEndVector2.x, jianVectorZSmallVector1.y + openEndVector2.y);
            Vector2 openEndZSmallVector = jianVectorZSmallVector1.negatedOf(jianVectorZSmallVector1);
            PointF openEndZSmallVector3 = new PointF(openEndZSmallVector.x + openEndVector2.x, openEndZSmallVector.y + openEndVector2.y);

            points[0] = openStartVector3;
            points[1] = openEndVector2;
            points[2] = openEndVectorZSmallVector3;
            points[3] = openStartZSmallVector3;
            points[4] = openEndZSmallVector3;
            points[5] = openStartVectorZSmallVector3;
        }
        // Moves asymptotePoint1 along its own direction from asymptotePoint2, so that its distance
        // equals the distance from asymptotePoint2 to points[0].
        Vector2 asymptotePoint1VectorVector = new Vector2(openModel.asymptotePoint1.x - openModel.asymptotePoint2.x,openModel.asymptotePoint1.y - openModel.asymptotePoint2.y);
        float asymptote = GeometryUtils.distance(points[0],openModel.asymptotePoint2);
        Vector2 asymptoteVectorVector = asymptotePoint1VectorVector.normalized().scaled(asymptote);
        openModel.asymptotePoint1 = new PointF(asymptoteVectorVector.x + openModel.asymptotePoint2.x, asymptoteVectorVector.y + openModel.asymptotePoint2.y);
        ArrayList<RoomModel> rooms = new ArrayList<>();
        if(referWall != null){
            rooms = getRoomsWithWall(referWall);
        }
        // The isInRoomWithPoint result for the +n side points decides which side the opening is
        // pushed to.
        HashMap allHashMap = isInRoomWithPoint(rooms,points[5]);
        HashMap allHashMap2 = isInRoomWithPoint(rooms,points[4]);
        Vector2 error = null;
        //是否属于同一房间,保证点末端的点在所属房间
        if("0".equals(allHashMap.get("type")) && "0".equals(allHashMap2.get("type"))){
            // Shifting by +n half depth moves points 3 and 2 onto the wall line, so the whole
            // outline lies on one side of it.
            error = new Vector2(points[5].x - points[0].x,points[5].y - points[0].y);
        }else{
            // Shifting by -n half depth moves points 5 and 4 onto the wall line instead.
            error = new Vector2(points[3].x - points[0].x,points[3].y - points[0].y);
        }
        openModel.points.clear();
        for(int i = 0;i < points.length; i++){
            points[i] = new PointF(points[i].x + error.x,points[i].y + error.y);
        }
        // Either order yields the same layout in openModel.points. Indices 0 and 1 are on the wall
        // line, 2 and 3 on the middle line, and 4 and 5 on the far edge. Indices 0, 2 and 4 are on
        // the start side; 1, 3 and 5 are on the end side. Later code relies on this layout.
        if("0".equals(allHashMap.get("type")) && "0".equals(allHashMap2.get("type"))){
            openModel.points.add(points[3]);
            openModel.points.add(points[2]);
            openModel.points.add(points[0]);
            openModel.points.add(points[1]);
            openModel.points.add(points[5]);
            openModel.points.add(points[4]);
        }else{
            openModel.points.add(points[5]);
            openModel.points.add(points[4]);
            openModel.points.add(points[0]);
            openModel.points.add(points[1]);
            openModel.points.add(points[3]);
            openModel.points.add(points[2]);
        }
        flagMap.put("flag","2");//可以开洞
        flagMap.put("openModel", openModel);
        if(referWall.startCorner.type == 3 && referWall.endCorner.type == 3){//两端墙角类型均为3时,不需要重新比对
            flagMap.put("flag","1");//可以开洞,不需要验证比对
        }
        PointF minPoint = points[2];
        PointF maxPoint = points[3];
        openModel.wallName = referWall.name;
        // A name is generated only when empty, so an existing opening keeps its identity.
        if(TextUtils.isEmpty(openModel.name)){
            openModel.name = IdGenerator.generateId();
        }
        if(TextUtils.isEmpty(openModel.openingName)){
            openModel.openingName = "门洞";
        }
        // Types 1001 and 1005 always get these fixed names, overriding any given name. Other types
        // keep their name or fall back to "门洞".
        if(openModel.openingType == 1001){
            openModel.openingName = "直窗";
        }else if(openModel.openingType == 1005){
            openModel.openingName = "垭口";
        }
        // This branch always returns, so the cross-room check below is skipped whenever thickness
        // changed.
        if(openModel.thick != openModel.oldThick && openModel.oldThick > 0 && !openModel.name.startsWith("00000")) {//墙体厚度被修改
            if(openModel.connectWallName != null){
                WallModel referWallModel = getWallByName(openModel.connectWallName);
                if(referWallModel != null){
                    RoomModel roomModel = getRoomByName(referWallModel.roomName);
                    if(roomModel == null){
                        flagMap.put("flag", "-1");//提示参数不全
                        return flagMap;
                    }
                    // The direction runs from the far edge (index 4) to the wall line (index 0).
                    // Its size is clampSpan of the thickness difference.
                    Vector2 openVector = new Vector2(openModel.points.get(0).x - openModel.points.get(4).x,openModel.points.get(0).y - openModel.points.get(4).y);
                    Vector2 normalizedVector = openVector.normalize();
                    normalizedVector = normalizedVector.scale(IdGenerator.clampSpan(Math.abs(openModel.thick - openModel.oldThick)));
                    // Thickening moves the connected wall the opposite way to thinning.
                    if(openModel.thick > openModel.oldThick){
                        normalizedVector.negate();
                    }
                    // Both corners move by the same vector, so the connected wall is translated,
                    // not turned.
                    referWallModel.startCorner.x += normalizedVector.x;
                    referWallModel.startCorner.y += normalizedVector.y;
                    referWallModel.endCorner.x += normalizedVector.x;
                    referWallModel.endCorner.y += normalizedVector.y;
                    referWallModel.length = openModel.thick;
                    if(referWall != null){
                        referWall.length =  openModel.thick;
                    }
                    // The room outline must be rebuilt after the corners move.
                    roomModel.points = getRoomPointsByRealityWalls(roomModel.realityWalls);

                    ArrayList<OpeningModel> openingModels = getOpeningsWithWallName(referWallModel.name);
                    if(openingModels != null && openingModels.size() > 0){
                        for(OpeningModel openingModel : openingModels){
                            // This opening is skipped because its points were just rebuilt above.
                            if(openingModel.name.equals(openModel.name)){
                                continue;
                            }
                            openingModel.translationOpenPoints(normalizedVector);
                        }
                    }
                    ArrayList<BoxModel> boxModels = getBoxsWithWallName(referWallModel.name);
                    if(boxModels != null && boxModels.size() > 0){
                        for(BoxModel boxModel : boxModels){
                            boxModel.translationBoxPoints(normalizedVector);
                        }
                    }
                }else{
                    // The return below still ends the method with this flag.
                    flagMap.put("flag", "-1");//提示参数不全
                }
            }else{
                if(!openModel.name.startsWith("00000")) {
                    // With no connected wall, two type-3 corners are added at the far-edge points
                    // (indices 4 and 5).
                    CornerModel cornerModel41 = new CornerModel(openModel.points.get(4).x, openModel.points.get(4).y);
                    cornerModel41.name = IdGenerator.generateId();
                    cornerModel41.type = 3;
                    CornerModel cornerModel42 = new CornerModel(openModel.points.get(5).x, openModel.points.get(5).y);
                    cornerModel42.name = IdGenerator.generateId();
                    cornerModel42.type = 3;
                    addCorner(cornerModel41);
                    addCorner(cornerModel42);
                }
            }
            return flagMap;
        }
        // Only the first wall that strictly contains the far edge's midpoint is examined, because
        // of the break. Both far corners must lie on that same wall. When room is null, no check
        // is made and the earlier flag stands.
        if(room != null && room.realityWalls != null){
            PointF point1 = openModel.points.get(4);
            PointF point2 = openModel.points.get(5);
            PointF point3 = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
            boolean isOneLine = false;
            for(WallModel wallModel : room.realityWalls){
                if(GeometryUtils.isStrictlyOnSegment(wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint(),point3)){
                    if(GeometryUtils.isOnSegment(wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint(),point1)
                            && GeometryUtils.isOnSegment(wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint(),point2)){
                        isOneLine = true;
                    }
                    break;
                }
            }
            if(isOneLine == false){
                // This flag replaces "1" or "2".
                flagMap.put("flag","3");//开门跨房间
            }
        }
        return flagMap;
    }

    /**
     * 获取直窗在墙体的折算厚度，即必须是平墙的厚度
     */
    private float getStraightWindowRealHeight(PointF startPoint, PointF endPoint, WallModel referWall){
        // Returns the depth measured to the first other wall that shares the reference wall's line
        // and onto which either end projects. Returns 0 when there is no such wall. This method
        // requires walls to be non-null.
        if(referWall == null || startPoint == null || endPoint == null){
            return 0;
        }
        PointF startPoint1 = referWall.startCorner.convertToPoint();
        PointF endPoint1 = referWall.endCorner.convertToPoint();
        float shareWallLengths = 0f;
        for(WallModel wallModel : walls){
            if(wallModel.name.equals(referWall.name)){
                continue;
            }
            if((shareWallLengths = isShareWall(wallModel, startPoint1, endPoint1)) > 0){
                PointF point1 = wallModel.startCorner.convertToPoint();
                PointF point2 = wallModel.endCorner.convertToPoint();
                PointF lightStart = GeometryUtils.projectOntoLine(startPoint, point1, point2);
                PointF lightEnd = GeometryUtils.projectOntoLine(endPoint, point1, point2);
                if(GeometryUtils.isOnSegmentPrecise(point1,point2,lightStart) || GeometryUtils.isOnSegmentPrecise(point1,point2,lightEnd)){
                    return GeometryUtils.distance(lightStart, startPoint);
                }else{
                    continue;
                }
            }
        }
        return 0;
    }

    /**
     * Moves a placed opening along its own direction, away from a crossing wall that is too close.
     * Only the first wall that triggers a move is used, after which the method returns. The method
     * does nothing unless the opening has exactly the six points built by drawDoor.
     */
    public void correctDoorCloseToWall(OpeningModel openingModel, WallModel referWall){
        RoomModel room = getRoomWithWall(referWall);
        if(openingModel.points == null || openingModel.points.size() != 6){
            return;
        }
        for(WallModel wallModel : walls){
            if(wallModel == referWall){
                continue;
            }
            // Walls that start on a corner of this room are skipped.
            if(isOnRoomWall(wallModel.startCorner.convertToPoint(),room)){//判断墙角是否重合
                continue;
            }
            PointF wallPro1 = GeometryUtils.projectOntoSegment(openingModel.points.get(0),wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint());
            PointF wallPro2 = GeometryUtils.projectOntoSegment(openingModel.points.get(4),wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint());
            boolean isIntersect = GeometryUtils.segmentsIntersect(wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint(),openingModel.points.get(0),openingModel.points.get(4));//必须相交,才能移动
            // A projection equal to (0,0) is taken as no projection onto that segment. In that
            // case the far-edge pair (indices 4 and 5) is tried instead.
            if(!wallPro1.equals(0,0)){
                float distance1 = GeometryUtils.distanceToSegment(openingModel.points.get(0),wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint());
                float distance2 = GeometryUtils.distanceToSegment(openingModel.points.get(1),wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint());
                float minDistance = distance1 < distance2 ? distance1 : distance2;
                if(minDistance < wallModel.length && isIntersect){//距离太小
                    Vector2 unitPtVector = null;
                    // The shift heads toward the end that is farther from the wall.
                    if(distance1 > distance2){
                        unitPtVector = new Vector2(openingModel.points.get(0).x - openingModel.points.get(1).x,openingModel.points.get(0).y - openingModel.points.get(1).y).normalized();//单位向量
                    }else{
                        unitPtVector = new Vector2(openingModel.points.get(1).x - openingModel.points.get(0).x,openingModel.points.get(1).y - openingModel.points.get(0).y);
                    }
                    float halfLength = AppUtils2.twiceDimen((float)wallModel.length * 0.05f, FWApplication.getContext());
                    // The shift distance is the wall's converted length plus the current nearest
                    // distance.
                    float totalLength = halfLength + minDistance;//将要移动距离
                    unitPtVector = unitPtVector.scaled(totalLength);
                    PointF[] points = new PointF[6];
                    for(int j=0;j<6;j++){
                        PointF pt = new PointF(openingModel.points.get(j).x + unitPtVector.x, openingModel.points.get(j).y + unitPtVector.y);
                        points[j] = pt;
                        openingModel.points.set(j,pt);
                    }
                    return;
                }
            }else if(!wallPro2.equals(0,0)){
                float distance1 = GeometryUtils.distanceToSegment(openingModel.points.get(4),wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint());
                float distance2 = GeometryUtils.distanceToSegment(openingModel.points.get(5),wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint());
                float minDistance = distance1 < distance2 ? distance1 : distance2;
                if(minDistance < wallModel.length && isIntersect){//距离太小
                    Vector2 unitPtVector = null;
                    if(distance1 > distance2){
                        unitPtVector = new Vector2(openingModel.points.get(4).x - openingModel.points.get(5).x,openingModel.points.get(4).y - openingModel.points.get(5).y).normalized();//单位向量
                    }else{
                        unitPtVector = new Vector2(openingModel.points.get(5).x - openingModel.points.get(4).x,openingModel.points.get(5).y - openingModel.points.get(4).y);
                    }
                    float halfLength = AppUtils2.twiceDimen((float)wallModel.length * 0.05f, FWApplication.getContext());
                    float totalLength = halfLength + minDistance;//将要移动距离
                    unitPtVector = unitPtVector.scaled(totalLength);
                    PointF[] points = new PointF[6];
                    for(int j=0;j<6;j++){
                        PointF pt = new PointF(openingModel.points.get(j).x + unitPtVector.x, openingModel.points.get(j).y + unitPtVector.y);
                        points[j] = pt;
                        openingModel.points.set(j,pt);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Decides whether a door next to a T junction can be placed, and if so adds the junction
     * wall's length to step. This mutates openModel.step and is meant to be called once per
     * placement.
     */
    public boolean canDrawDoorByWallTypeAndStep(OpeningModel openModel, boolean isStart){
        WallModel wallModel = getWallByName(openModel.wallName);
        if(wallModel == null){
            return false;
        }
        WallModel referWallModel;
        if(isStart){
            referWallModel = getWallWithPoint(wallModel.startCorner,wallModel);
        }else{
            referWallModel = getWallWithPoint(wallModel.endCorner,wallModel);
        }
        // Index 2 is the middle-line point at the start side. A projection landing strictly
        // between the corners means a T junction.
        PointF pointF = GeometryUtils.projectOntoSegment(openModel.points.get(2),referWallModel.startCorner.convertToPoint(),referWallModel.endCorner.convertToPoint());
        if(pointF.equals(0,0)){
            return false;
        }else if(!pointF.equals(referWallModel.startCorner.convertToPoint()) && !pointF.equals(referWallModel.endCorner.convertToPoint())) {//丁字墙
            if(openModel.step >= referWallModel.length){//门距离T墙左侧大于T墙厚度
                return false;
            }else{
                openModel.step += referWallModel.length;
                return true;
            }
        }else{
            return false;//直墙
        }
    }

    /**
     * Types 2001 and 2004 share one routine. Unknown types return null.
     */
    public Map drawBoxPre(PointF point,int type){
        switch (type){
            case 2001:{
                return getSTool(point, type);
            }
            case 2003:{
                return getBeam(point, type);
            }
            case 2008:{
                return getStair(point, type);
            }
            case 2002:{
                return getWindFlueNew(point,type);
            }
            case 2009:{
                return getPartitionWall(point);
            }
            case 2004:{
                return getSTool(point, type);
            }
            default:{
                return null;
            }
        }
    }

    /**
     * Same type mapping as drawBoxPre. Beams do not use referWall.
     */
    public Map drawBox(WallModel referWall,BoxModel boxModel){
        switch (boxModel.boxesType){
            case 2001:{
                return drawSTool(referWall, boxModel);
            }
            case 2003:{//梁展示
                return drawBeam(boxModel);
            }
            case 2008:{//楼梯展示
                return drawStair(referWall,boxModel);
            }
            case 2002:{//烟井
                return drawWindFlue(referWall, boxModel);
            }
            case 2009:{//隔墙展示
                return drawPartitionWall(referWall,boxModel);
            }
            case 2004:{
                return drawSTool(referWall, boxModel);
            }
            default:{
                return null;
            }
        }
    }

    /**
     * Places a stair box against referWall. Width runs along the wall and length runs away from
     * it. The returned flags match those of drawDoor: "0" rejected, "2" placed, "1" placed with
     * both corners type 3.
     */
    private Map drawStair(WallModel referWall,BoxModel boxModel){
        HashMap flagMap = new HashMap();
        float heightStair =  AppUtils2.twiceDimen((float) boxModel.width * 0.05f, mContext);
        float lengthStair =  AppUtils2.twiceDimen((float) boxModel.length * 0.05f, mContext);
        float stepStair = AppUtils2.twiceDimen((float) boxModel.step * 0.05f, mContext);
        // A non-zero droopPoint sends the box to drawPillar before any fit check.
        if(boxModel.droopPoint != null && !boxModel.droopPoint.equals(0,0)){//存在中间一根支柱
            return drawPillar(referWall, boxModel);
        }
        RoomModel roomModel = getRoomByName(boxModel.roomName);
        PointF[] points = new PointF[4];
        PointF startCorner = new PointF(referWall.startCorner.x, referWall.startCorner.y);
        PointF endCorner = new PointF(referWall.endCorner.x, referWall.endCorner.y);
        float wallLength = GeometryUtils.distance(startCorner, endCorner);
        // Rejected when step plus width exceeds the wall; equality still fits.
        if(heightStair + stepStair > wallLength){
            flagMap.put("flag","0");//楼梯过宽,墙体无空位
            return flagMap;
        }
        if(GeometryUtils.distance(boxModel.asymptotePoint2,startCorner) < GeometryUtils.distance(boxModel.asymptotePoint2,endCorner)){
            Vector2 openStartVector = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
            Vector2 openStartVector2 = openStartVector.normalized().scaled(stepStair);
            PointF openStartVector3 = new PointF(startCorner.x + openStartVector2.x, startCorner.y + openStartVector2.y);
            Vector2 openEndVector = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
            Vector2 openEndVector2 = openEndVector.normalized().scaled(stepStair + heightStair);
            PointF openEndVector3 = new PointF(startCorner.x + openEndVector2.x, startCorner.y + openEndVector2.y);
            points[0] = openStartVector3;
            points[1] = openEndVector3;
        }else{
            Vector2 openStartVector = new Vector2(startCorner.x - endCorner.x, startCorner.y - endCorner.y);
            Vector2 openStartVector2 = openStartVector.normalized().scaled(stepStair);
            PointF openStartVector3 = new PointF(endCorner.x + openStartVector2.x, endCorner.y + openStartVector2.y);
            Vector2 openEndVector = new Vector2(startCorner.x - endCorner.x, startCorner.y - endCorner.y);
            Vector2 openEndVector2 = openEndVector.normalized().scaled(stepStair + heightStair);
            PointF openEndVector3 = new PointF(endCorner.x + openEndVector2.x, endCorner.y + openEndVector2.y);
            points[0] = openStartVector3;
            points[1] = openEndVector3;
        }
        PointF midPoint = new PointF((points[0].x + points[1].x)/2,(points[0].y + points[1].y)/2);
        Vector2 edgeVector = new Vector2(points[1].x - points[0].x,points[1].y - points[0].y);
        Vector2 partitionVector = edgeVector.negatedOf(edgeVector);
        //获得其法向量
        partitionVector = partitionVector.rotated(90).normalized();
        float partitionWidth = partitionVector.x * lengthStair / 2;
        float  partitionHeight = partitionVector.y * lengthStair / 2;
        // A test point half a length along the normal decides the side. The box extends away from
        // it when that point is inside the room, and toward it otherwise.
        boolean isInRoom = isInRoomWithPoint(new PointF(partitionWidth + midPoint.x,partitionHeight + midPoint.y),roomModel);
        int parameState = !isInRoom ? 1 : -1;//要延伸的方向
        Vector2 extendVector = new Vector2(points[0].x - points[1].x, points[0].y - points[1].y).normalized().rotatedBack(parameState * 90).scaled(lengthStair);
        points[2] = new PointF(points[1].x + extendVector.x, points[1].y + extendVector.y);
        extendVector = new Vector2(points[1].x - points[0].x, points[1].y - points[0].y).normalized().rotated(parameState * 90).scaled(lengthStair);
        points[3] = new PointF(points[0].x + extendVector.x, points[0].y + extendVector.y);
        Vector2 asymptotePoint1Vector = new Vector2(boxModel.asymptotePoint1.x - boxModel.asymptotePoint2.x,boxModel.asymptotePoint1.y - boxModel.asymptotePoint2.y);
        float asymptote = GeometryUtils.distance(points[0],boxModel.asymptotePoint2);
        Vector2 asymptoteVector = asymptotePoint1Vector.normalized().scaled(asymptote);
        boxModel.asymptotePoint1 = new PointF(asymptoteVector.x + boxModel.asymptotePoint2.x, asymptoteVector.y + boxModel.asymptotePoint2.y);
        boxModel.points.clear();
        boxModel.points.add(points[0]);
        boxModel.points.add(points[1]);
        boxModel.points.add(points[2]);
        boxModel.points.add(points[3]);
        PointF startPoint = new PointF((points[1].x + points[0].x) / 2, (points[1].y + points[0].y) / 2);
        PointF endPoint = new PointF((points[2].x + points[3].x) / 2, (points[2].y + points[3].y) / 2);
        PointF realPoint = new PointF((startPoint.x + endPoint.x) / 2 , (startPoint.y + endPoint.y) / 2);
        // circleCentre is the centre of the rectangle, found as the midpoint of the two edge
        // midpoints.
        boxModel.circleCentre = realPoint;
        // Unlike drawDoor, a new name is always generated here.
        boxModel.name = IdGenerator.generateId();
        boxModel.referWall1 = referWall;
        // Adding 360 before % 360 keeps the result in 0 to 359 for angles down to -270. For
        // example, an angle of 30 gives 300.
        boxModel.rotationZ = (getAngleOffBeamWithOpening(boxModel) - 90 + 360) % 360;
        flagMap.put("flag","2");
        flagMap.put("boxModel", boxModel);
        if(referWall.startCorner.type == 3 && referWall.endCorner.type == 3){//两端墙角类型均为3时,不需要重新比对
            flagMap.put("flag","1");
        }
        if(boxModel.boxesType != 2008){
            boxModel.height = referWall.height;
        }
        return flagMap;
    }

}
