package com.teltedor.measure.model;

import android.graphics.PointF;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class DrawModel implements Serializable{
    private ArrayList<WallModel> walls; //所有墙体
    private ArrayList<OpeningModel> openings; //所有门窗
    private ArrayList<RoomModel> rooms; //所有房间
    private ArrayList<CornerModel> corners; //所有顶点

    /**
     * 尝试能不能闭合房间入口
     * @param startPonit
     * @return  1 -> {x,y} 起点与终点都有闭合的机会
     */
    public HashMap<String,Objects> getCloseCornerPoints1(PointF startPonit) {
        HashMap returnMap = new HashMap<String, Objects>();
        returnMap.put("type","0"); //0:代表不可以连接点  1: 代表可以连接

        if(corners.size() < 3){
            return returnMap;
        }

        ArrayList pointLists = new ArrayList();

        // With no rooms every corner is tried; otherwise only corners of type 3. Every successful
        // path is collected, so pointLists can hold several lists of 2 or 3 points.
        for (int i =0 ;i< corners.size();i++){
            if(rooms.size() <= 0 || corners.get(i).type == 3) {
                PointF endPonit = new PointF(corners.get(i).x, corners.get(i).y);
                if (!startPonit.equals(endPonit)) {

                    // The corner is passed as the start, so each returned path runs from that
                    // corner through its elbow to startPonit.
                    HashMap result = canCloseCornerPoints(endPonit, startPonit);
                    String mustCloseType = result.get("type").toString();

                    if ("1".equals(mustCloseType)) {
                        returnMap.put("type","1");
                        ArrayList values = (ArrayList)result.get("refPoints");
                        ArrayList values1 = (ArrayList)result.get("refPoints1");

                        if(values != null && values.size() > 0){
                            pointLists.add(result.get("refPoints"));
                        }
                        if(values1 != null && values1.size() > 0){
                            pointLists.add(result.get("refPoints1"));
                        }
                    }
                }
            }
        }

        returnMap.put("pointLists",pointLists);

        return returnMap;
    }

    /**
     * 提供一个特殊的点进行闭合
     * @return
     */
    public HashMap<String,Objects> getSpecialClosePoint(){
        HashMap returnMap = new HashMap<String, Objects>();
        returnMap.put("type","0"); //0:代表不可以连接点  1: 代表可以连接

        if(walls == null || walls.size() == 0){
            return returnMap;
        }

        WallModel lastWall = this.walls.get(this.walls.size() -1);

        if(corners.size() < 3){
            return returnMap;
        }

        ArrayList pointLists = new ArrayList();

        PointF refStartPonit = new PointF(0,0);
        if(rooms.size() >= 1){
            for (int i =0 ;i< corners.size();i++){
                CornerModel cornerModel = corners.get(i);
                // Takes the first type-3 corner joined to exactly one wall. If there are no rooms,
                // or no such corner exists, refStartPonit stays (0,0) and the result stays type 0.
                if(corners.get(i).type == 3 && getWallSizeByCorner(cornerModel) == 1) {
                    refStartPonit = new PointF(corners.get(i).x, corners.get(i).y);
                    break;
                }
            }
        }
        PointF refEndPonit = new PointF(0,0);
        if(!refStartPonit.equals(0,0)) {
            refEndPonit = GeometryUtils.projectOntoSegment(refStartPonit,new PointF(lastWall.startCorner.x,lastWall.startCorner.y),
                    new PointF(lastWall.endCorner.x,lastWall.endCorner.y)); //某个点在线段上的投影点

            if(!refEndPonit.equals(0,0)){
                // The last wall is skipped because the projection lies on it. Walls touching
                // refStartPonit are skipped because they always meet it there.
                for (int j = 0;j < walls.size() - 1;j++){ //保证线段没有被遮挡
                    WallModel wallModel = walls.get(j);
                    PointF startPonit = new PointF(wallModel.startCorner.x,wallModel.startCorner.y);
                    PointF endPonit = new PointF(wallModel.endCorner.x,wallModel.endCorner.y);
                    if(refStartPonit.equals(startPonit) || refStartPonit.equals(endPonit)){
                        continue;
                    }

                    PointF point = GeometryUtils.findIntersection(refStartPonit,refEndPonit,
                            startPonit, endPonit);
                    // Any overlap or real crossing with another wall blocks the projected line.
                    if(point.equals(-1, -1) || !point.equals(0,0)){
                        return returnMap;
                    }
                }
            }

        }

        CornerModel lastCorner = corners.get(corners.size() -1);
        PointF lastPonit = new PointF(lastCorner.x,lastCorner.y);
        float specialClosePonitMinDistance = 36.0f; //特殊点闭合距离

        // The most recent corner must be within 36 of the projected point for this closure to be
        // offered.
        if(GeometryUtils.distance(lastPonit, refEndPonit) > specialClosePonitMinDistance){
            return returnMap;
        }


        if(!refStartPonit.equals(0,0) && !refEndPonit.equals(0,0)) {

            returnMap.put("type", "1"); //0:代表不可以连接点  1: 代表可以连接

            ArrayList values = new ArrayList();
            values.add(refStartPonit);
            values.add(refEndPonit);

            pointLists.add(values);
            returnMap.put("pointLists", pointLists);
        }

        return returnMap;
    }

    /**
     * 尝试能不能闭合房间入口
     * @param startPonit
     * @return  1 -> {x,y} 起点与终点都有闭合的机会
     */
    public HashMap<String,Objects> getCloseCornerPoints(PointF startPonit) {
        HashMap returnMap = new HashMap<String, Objects>();
        returnMap.put("type","0"); //0:代表不可以连接点  1: 代表可以连接

        if(corners.size() < 3){
            return returnMap;
        }

        try {
            ArrayList pointLists = new ArrayList();

            PointF endPonit = new PointF(0,0);

            if (rooms.size() < 1) {
                //没有房间，闭合第一个门窗的起点或终点
                OpeningModel openingModel = this.openings.get(0);
                ArrayList<WallModel> openingWalls = this.getWallModelsWithPoint(openingModel.endCorner);
                // The opening's endCorner is used unless more than one wall meets it; in that case
                // startCorner is used.
                if (openingWalls.size() > 1) {
                    endPonit = new PointF(openingModel.startCorner.x, openingModel.startCorner.y);
                } else {
                    endPonit = new PointF(openingModel.endCorner.x, openingModel.endCorner.y);
                }

                if (startPonit.equals(endPonit)) {
                    return returnMap;
                }

            } else {
                //墙体非闭合的房间出口
                for (int i = 0; i < corners.size(); i++) {
                    CornerModel cornerModel = corners.get(i);
                    if (corners.get(i).type == 3 && getWallSizeByCorner(cornerModel) == 1) {
                        endPonit = new PointF(corners.get(i).x, corners.get(i).y);
                    }
                }
            }

            if(!endPonit.equals(0,0)) {
                HashMap result = canCloseCornerPoints(endPonit, startPonit);
                String mustCloseType = result.get("type").toString();

                if (!"1".equals(mustCloseType)) {
                    return returnMap;
                }

                returnMap.put("type", "1");

                ArrayList values = (ArrayList) result.get("refPoints");
                ArrayList values1 = (ArrayList) result.get("refPoints1");

                if (values != null && values.size() > 0) {
                    pointLists.add(result.get("refPoints"));
                }
                if (values1 != null && values1.size() > 0) {
                    pointLists.add(result.get("refPoints1"));
                }
            }

            returnMap.put("pointLists", pointLists);

        }catch (Exception e){
            returnMap.put("type",0);
        }
        return returnMap;
    }


    /**
     * 尝试直动闭合可以闭合模式：①以startPonit 为基点，endPonit 与endPonit 同X轴，Y轴，画线
     * @param startPonit
     * @param endPonit
     * @return
     */
    private HashMap<String,Objects> canCloseCornerPoints(PointF startPonit, PointF endPonit) {
        HashMap returnMap = new HashMap<String, Objects>();
        // Here type is stored as an Integer. Callers compare it through toString().
        returnMap.put("type",0);
        ArrayList reValues = new ArrayList();
        ArrayList reValues1 = new ArrayList();

        // The two possible elbows of an L-shaped path: point takes start's x and end's y, point1
        // takes end's x and start's y. Example: start (0,0) and end (100,50) give point (0,50) and
        // point1 (100,0).
        PointF point = new PointF(startPonit.x,endPonit.y);
        PointF point1 = new PointF(endPonit.x,startPonit.y);

        // When start and end are within 1 unit on one axis, the elbows collapse onto the ends.
        // Example: start (0,0) and end (0,100) give point (0,100) and point1 (0,0). A single
        // straight line is then tried, and both of its ends must exactly equal existing corners.
        if(Math.abs(point.x - point1.x) <= 1 || Math.abs(point.y - point1.y) <= 1){
            //point为基点，同x轴，同y轴时的第二点

            if(this.isCornerPoints(point) && this.isCornerPoints(point1)) {

                if (isDrawCloseLine(point, point1)) {

                    returnMap.put("type", 1);

                    reValues.add(point);
                    reValues.add(point1);

                    returnMap.put("refPoints", reValues);
                }
            }
            return returnMap;
        }

        // Each elbow is used only if it lies outside every room and both legs, elbow to start and
        // elbow to end, pass isDrawCloseNextLine. Paths from point go under refPoints and paths
        // from point1 under refPoints1, each ordered start, elbow, end.
        HashMap resultHashMap = this.isInRoomWithPoint(point,rooms);
        if("1".equals(resultHashMap.get("type"))){
            //point在房间里面

        }else{

            HashMap result = this.isDrawCloseNextLine(point,startPonit);
            HashMap result1 = this.isDrawCloseNextLine(point,endPonit);

            String mustCloseType = result.get("type").toString();
            String mustCloseType1 = result1.get("type").toString();

            if(mustCloseType.equals("1") && mustCloseType1.equals("1")){

                returnMap.put("type",1);

                reValues.add(startPonit);
                reValues.add(point);
                reValues.add(endPonit);

                returnMap.put("refPoints",reValues);
            }
        }

        resultHashMap = this.isInRoomWithPoint(point1,rooms);
        if("1".equals(resultHashMap.get("type"))){
            //point在房间里面

        }else{

            HashMap result = this.isDrawCloseNextLine(point1,startPonit);
            HashMap result1 = this.isDrawCloseNextLine(point1,endPonit);

            String mustCloseType = result.get("type").toString();
            String mustCloseType1 = result1.get("type").toString();

            if(mustCloseType.equals("1") && mustCloseType1.equals("1")){

                returnMap.put("type",1);

                reValues1.add(startPonit);
                reValues1.add(point1);
                reValues1.add(endPonit);

                returnMap.put("refPoints1",reValues1);
            }
        }

        return returnMap;
    }


    /**
     * 判断startPonit与endPonit 连线是否堵住所有路径
     * @param startPonit
     * @param endPonit
     * @return
     */
    private boolean isDrawCloseLine(PointF startPonit,PointF endPonit){
        ArrayList values = new ArrayList();

        for (int i = 0;i<this.walls.size();i++){
            WallModel wallModel = this.walls.get(i);
            PointF point = GeometryUtils.findIntersection(startPonit,endPonit,
                    new PointF(wallModel.startCorner.x,wallModel.startCorner.y),new PointF(wallModel.endCorner.x,wallModel.endCorner.y));

            // findIntersection signals overlap with (-1,-1) and no crossing with (0,0); any other
            // result is a real crossing point.
            if(point.equals(new PointF(-1,-1))){
                //如果连线与物件重叠
                return false;
            }else if(GeometryUtils.isNearlyEqualPoint(point,new PointF(0,0))){
                // 如果连线不与墙体相交
            }else {
                values.add(point);
            }
        }

        // A closing line must meet walls at least twice, e.g. once at each end.
        if(values.size() < 2){
            return false;
        }

        int startRefCount = 0;
        int endRefCount = 0;

        for (int j = 0; j < values.size() ;j++){
            PointF refPointF = (PointF)values.get(j);
            if(refPointF.equals(startPonit)){
                startRefCount ++;
            }

            if(refPointF.equals(endPonit)){
                endRefCount ++;
            }
        }

        if(startRefCount == 0 && endRefCount == 0){
            return false;
        }else if(startRefCount > 0 && endRefCount >= 0){
            if(startRefCount + endRefCount == values.size()){
                return true;
            }else{
                return false;
            }
        }else if(startRefCount > 0){
            if(values.size() - startRefCount == 1){
                //只剩一个点连接完毕，闭合环路完成
                return true;
            }else{
                return false;
            }
        }else if(endRefCount > 0){
            if(values.size() - endRefCount == 1){
                //只剩一个点连接完毕，闭合环路完成
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }




    /**
     * 判断startPonit与endPonit 连线与周边墙体与物件相交的关系
     * @param startPonit
     * @param endPonit
     * @return
     */
    private HashMap isDrawCloseNextLine(PointF startPonit,PointF endPonit){
        HashMap returnMap = new HashMap();
        returnMap.put("type","0"); //0:代表不可以连接点  1: 代表可以连接

        ArrayList values = new ArrayList();

        for (int i = 0;i<this.walls.size();i++){
            WallModel wallModel = this.walls.get(i);
            PointF point = GeometryUtils.findIntersection(startPonit,endPonit,
                    new PointF(wallModel.startCorner.x,wallModel.startCorner.y),new PointF(wallModel.endCorner.x,wallModel.endCorner.y));

            if(point.equals(new PointF(-1,-1))){
                //如果连线与物件重叠
                return returnMap;
            }else if(GeometryUtils.isNearlyEqualPoint(point,new PointF(0,0))){
                // 如果连线不与墙体相交
            }else {
                values.add(point);
            }
        }

        // Segments shorter than 40 are also rejected if they cut the outline of an opening of type
        // 1003 or 1005. Openings are scanned from last to first, and the first contact rejects.
        if(GeometryUtils.distance(startPonit,endPonit) < 40){
            for (int l = this.openings.size() - 1;l >= 0;l--) {

                OpeningModel openingModel = this.openings.get(l);
                if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                    boolean flag = isContactWithDoor(openingModel, startPonit, endPonit);
                    if (flag) {
                        return returnMap;
                    }
                }
            }
        }

        if(values.size() < 1){
            return returnMap;
        }

        int startRefCount = 0;
        int endRefCount = 0;

        for (int j = 0; j < values.size() ;j++){
            PointF refPointF = (PointF)values.get(j);
            boolean flag = Math.abs(refPointF.x - startPonit.x) < 1 && Math.abs(refPointF.y - startPonit.y) < 1;
            if(flag){
                //重合的点
                startRefCount ++;
            }

            boolean flag1 = Math.abs(refPointF.x - endPonit.x) < 1 && Math.abs(refPointF.y - endPonit.y) < 1;
            if(flag1){
                endRefCount ++;
            }
        }

        // Only one end may touch walls. Touching at both ends, or at neither, cannot close.
        if(startRefCount == 0 && endRefCount == 0){
            return returnMap;
        }else if(startRefCount > 0 && endRefCount > 0){
            return returnMap;
        }else if(startRefCount > 0){
            // Passes only when every crossing is at this one end, within 1 unit on each axis, so
            // the segment reaches open space without cutting through any other wall.
            if(values.size() - startRefCount == 0){
                //只剩一个点连接完毕，闭合环路完成

                returnMap.put("type", "1");

                ArrayList reValues = new ArrayList();
                reValues.add(startPonit);
                reValues.add(endPonit);
                returnMap.put("wallPoints",reValues);

                return returnMap;
            }else{
                return returnMap;
            }
        }else if(endRefCount > 0){
            if(values.size() - endRefCount == 0){
                //只剩一个点连接完毕，闭合环路完成
                returnMap.put("type", "1");

                ArrayList reValues = new ArrayList();
                reValues.add(startPonit);
                reValues.add(endPonit);
                returnMap.put("wallPoints",reValues);

                return returnMap;
            }else{
                return returnMap;
            }
        }else{
            return returnMap;
        }
    }

    /**
     * Tests the segment against four edges of the opening outline: 3-2, 4-2, 4-5 and 3-5. The list
     * must hold at least six points, laid out as in getStraightWindow. Overlapping an edge, or
     * crossing it anywhere except exactly at one of those four vertices, counts as contact.
     */
    private boolean isContactWithDoor(OpeningModel openingModel,PointF startPonit,PointF endPonit){
        ArrayList<PointF>  points = openingModel.points;
        ArrayList<PointF> crossPoints = new ArrayList<>();

        PointF point = GeometryUtils.findIntersection(startPonit,endPonit,points.get(3),points.get(2));
        crossPoints.add(point);
        point = GeometryUtils.findIntersection(startPonit,endPonit,points.get(4),points.get(2));
        crossPoints.add(point);
        point = GeometryUtils.findIntersection(startPonit,endPonit,points.get(4),points.get(5));
        crossPoints.add(point);
        point = GeometryUtils.findIntersection(startPonit,endPonit,points.get(3),points.get(5));
        crossPoints.add(point);

        for(PointF refPoint : crossPoints){
            if(refPoint.equals(new PointF(-1,-1))){
                //如果连线与物件重叠
                return true;
            }else if(refPoint.equals(0,0)){
                // 如果连线不与门窗相交
            }else if(refPoint.equals(points.get(3)) || refPoint.equals(points.get(2)) || refPoint.equals(points.get(4)) || refPoint.equals(points.get(5))){
                // 交点为门窗的顶点
            }else {
                return true;
            }
        }

        return false;
    }


    private boolean isCornerPoints(PointF point){
        boolean flag = false;
        for (int i =0;i < this.corners.size() ;i++){
            CornerModel cornerModel = this.corners.get(i);
            PointF point1 = new PointF(cornerModel.x,cornerModel.y);
            if(point1.equals(point)){
                return true;
            }
        }
        return flag;
    }

    /**
     * 创建直窗
     * @param centerPonit
     * @param toolType
     * @param scale
     * @return
     */
    private HashMap getStraightWindow(PointF centerPonit , int toolType,float scale){
        float defWindowWidth =  AppUtils2.twiceDimen(140,FWApplication.getContext());
        float defWindowHeight =  AppUtils2.twiceDimen(17.5f,FWApplication.getContext());

        // Converts the default on-screen size into model units. Example: at scale 2, the width is
        // half of twiceDimen(140).
        float wallWidth = defWindowWidth  / scale;
        float wallHeight =  defWindowHeight  / scale;

        HashMap reHashMap = new HashMap();
        OpeningModel model = new OpeningModel(toolType);
        //布置到相应墙体上形成的点
        ArrayList<PointF> reValues = model.points;
        PointF point1,point2,point3,point4,point5,point6;

        WallModel selectedWallModel = this.getSelectedWallBydistance(centerPonit,30,this.walls,false);
        ArrayList<RoomModel> pointRoomModels = new ArrayList<>();
        // The horizontal fallback below runs only when no wall lies within 30. A picked wall that
        // belongs to no room continues with an empty room list.
        if(selectedWallModel != null){
            pointRoomModels = this.getRoomsWithWall(selectedWallModel);
        }else if(selectedWallModel == null || pointRoomModels.size() == 0){
            //没有选中墙体，以中心点水平布置
            model.centerPoint = centerPonit;

            // Fallback layout keeps the same index order as the wall case: 0 and 1 are the axis
            // ends, 2 and 3 lie on one side, 4 and 5 on the other.
            point1 = new PointF(centerPonit.x - wallWidth/2,centerPonit.y);
            reValues.add(point1);
            point2 = new PointF(centerPonit.x + wallWidth/2,centerPonit.y);
            reValues.add(point2);
            point3 = new PointF(centerPonit.x + wallWidth/2,centerPonit.y-(wallHeight/2));
            reValues.add(point3);
            point4 = new PointF(centerPonit.x - wallWidth/2,centerPonit.y - wallHeight/2);
            reValues.add(point4);
            point5 = new PointF(centerPonit.x + wallWidth/2,centerPonit.y + wallHeight/2);
            reValues.add(point5);
            point6 = new PointF(centerPonit.x - wallWidth/2,centerPonit.y + wallHeight/2);
            reValues.add(point6);

            reHashMap.put("flag","0");
            reHashMap.put("openModel",model);
            return reHashMap;
        }

        PointF refEndPonit,refStartPonit;

        PointF[] p = new PointF[6];//p[0] -> p[1] 墙中间位置

        PointF point = new PointF(selectedWallModel.startCorner.x,selectedWallModel.startCorner.y);
        PointF point0 = new PointF(selectedWallModel.endCorner.x,selectedWallModel.endCorner.y);

        PointF minPonit = GeometryUtils.projectOntoSegment(centerPonit,point,point0);

        // (0,0) from projectOntoSegment is treated as no projection, so the window is laid out
        // horizontally at the touch point.
        if(minPonit.equals(0,0)){ //则取中值
            model.centerPoint = centerPonit;

            point1 = new PointF(centerPonit.x - wallWidth/2,centerPonit.y);
            reValues.add(point1);
            point2 = new PointF(centerPonit.x + wallWidth/2,centerPonit.y);
            reValues.add(point2);
            point3 = new PointF(centerPonit.x + wallWidth/2,centerPonit.y-(wallHeight/2));
            reValues.add(point3);
            point4 = new PointF(centerPonit.x - wallWidth/2,centerPonit.y - wallHeight/2);
            reValues.add(point4);
            point5 = new PointF(centerPonit.x + wallWidth/2,centerPonit.y + wallHeight/2);
            reValues.add(point5);
            point6 = new PointF(centerPonit.x - wallWidth/2,centerPonit.y + wallHeight/2);
            reValues.add(point6);

            reHashMap.put("flag","0");
            reHashMap.put("openModel",model);
            return reHashMap;
        }

        // This holds the wall's length, not an angle. Example: a wall 100 long caps the width at
        // 80.
        float wallDegrees = GeometryUtils.distance(point,point0); //2D计算距离

        if(wallWidth > wallDegrees * 0.8){ // 如果所调节的墙体比目标墙体的80% 还要大，则最大宽度只能设置最大
            wallWidth = (float)(wallDegrees * 0.8);
        }

        float wallHeightTemp = 0;
        refStartPonit = new PointF(0,0);
        refEndPonit = new PointF(0,0);

        // If the projection is within half a width of an end, the window sits flush against that
        // end; otherwise it is centred on the projection. Because of the 80% cap, both ends can't
        // qualify at once for a projection on the wall. Example: wall (0,0)-(200,0), width 80. A
        // projection at x=30 gives 0..80, and one at x=100 gives 60..140.
        if(GeometryUtils.distance(point,minPonit) < wallWidth/2){ // start point is less than half wall

            Vector2 toAdd = new Vector2(point0.x - point.x , point0.y - point.y);
            toAdd =  toAdd.normalize().scale(wallWidth); // direction of this wall, scaled to the window width
            refEndPonit = new PointF(point.x + toAdd.x,point.y + toAdd.y); // 按照原点 计算得到，最长基点
            refStartPonit = point;
        } else {
            // Acts as a flag meaning the window is centred. The end-flush branch clears it.
            wallHeightTemp = 1;
        }

        if(GeometryUtils.distance(point0,minPonit) < wallWidth/2){ // end point is less than half wall
            Vector2 toAdd = new Vector2(point.x - point0.x , point.y - point0.y);
            toAdd =  toAdd.normalize().scale(wallWidth); // direction of this wall, scaled to the window width
            refStartPonit = new PointF(point0.x + toAdd.x,point0.y + toAdd.y);
            refEndPonit = point0;
            wallHeightTemp = 0;
        }

        if(wallHeightTemp == 1){
            Vector2 toAdd = new Vector2(point.x - minPonit.x , point.y - minPonit.y);
            toAdd =  toAdd.normalize().scale(wallWidth/2); // half window width towards the start
            refStartPonit = new PointF(minPonit.x + toAdd.x,minPonit.y + toAdd.y);

            Vector2 toAdd1 = new Vector2(point0.x - minPonit.x , point0.y - minPonit.y);
            toAdd1 =  toAdd1.normalize().scale(wallWidth/2); // half window width towards the end
            refEndPonit = new PointF(minPonit.x + toAdd1.x,minPonit.y + toAdd1.y);
        }

        p[0] = refStartPonit;
        p[1] = refEndPonit;

        Vector2 v1 = new Vector2(refEndPonit.x - refStartPonit.x, refEndPonit.y - refStartPonit.y);
        Vector2 v2 = new Vector2(refStartPonit.x - refEndPonit.x, refStartPonit.y - refEndPonit.y);

        //终点两侧的角点
        Vector2 v0 = v2.rotate(90).normalize().scale(wallHeight/2);
        p[4] = new PointF(refEndPonit.x + v0.x, refEndPonit.y + v0.y);

        v0 = v2.rotate(-90).normalize().scale(wallHeight/2);
        p[2] = new PointF(refEndPonit.x + v0.x, refEndPonit.y + v0.y);

        //起点两侧的角点
        v0 = v1.rotate(90).normalize().scale(wallHeight/2);
        p[3] = new PointF(refStartPonit.x + v0.x, refStartPonit.y + v0.y);

        v0 = v1.rotate(-90).normalize().scale(wallHeight/2);
        p[5] = new PointF(refStartPonit.x + v0.x, refStartPonit.y + v0.y);

        PointF centerPoint = new PointF((p[0].x + p[1].x)/2,(p[0].y + p[1].y)/2);

        float ponit1Diff = GeometryUtils.distance(point, centerPoint);
        float point2Diff = GeometryUtils.distance(point0, centerPoint);

        // The asymptote runs from the window toward the farther wall end, offset half the window
        // height to one side. If that start point is outside the wall's rooms, the offset is
        // doubled.
        if(ponit1Diff > point2Diff){ //渐近线选择，根据墙体起点与终点离中点的距离决定
            point1 = p[1];
            point2 = point0;

            Vector2 vt0 = v2.rotate(90).normalize().scale(wallHeight/2);
            model.asymptotePoint1 = new PointF(point1.x + vt0.x,point1.y + vt0.y);
            model.asymptotePoint2 = new PointF(point2.x + vt0.x,point2.y + vt0.y);
            HashMap result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
            if("0".equals(result.get("type"))){
                vt0 = vt0.add(vt0);
                model.asymptotePoint1 = new PointF(point1.x + vt0.x,point1.y + vt0.y);
                model.asymptotePoint2 = new PointF(point2.x + vt0.x,point2.y + vt0.y);
            }

            // Equal points mean the window is flush with that wall end, leaving a zero-length run,
            // so the opposite side of the wall is used instead.
            if(!model.asymptotePoint1.equals(model.asymptotePoint2)){

            } else
            {
                vt0 = v1.rotateOpposite(90).normalize().scale(wallHeight/2);
                model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
                model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
                result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
                if("0".equals(result.get("type"))){
                    vt0 = vt0.add(vt0);
                    model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
                    model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
                }
            }

        } else
        {

            Vector2 vt0 = v1.rotateOpposite(90).normalize().scale(wallHeight/2);
            model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
            model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
            HashMap result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
            if("0".equals(result.get("type"))){
                vt0 = vt0.add(vt0);
                model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
                model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
            }

            if(model.asymptotePoint1.equals(model.asymptotePoint2)){
                vt0 = v2.rotate(90).normalize().scale(wallHeight/2);
                model.asymptotePoint1 = new PointF(refEndPonit.x + vt0.x,refEndPonit.y + vt0.y);
                model.asymptotePoint2 = new PointF(point0.x + vt0.x,point0.y + vt0.y);
                result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
                if("0".equals(result.get("type"))){
                    vt0 = vt0.add(vt0);
                    model.asymptotePoint1 = new PointF(refEndPonit.x + vt0.x,refEndPonit.y + vt0.y);
                    model.asymptotePoint2 = new PointF(point0.x + vt0.x,point0.y + vt0.y);
                }
            }
        }

        //沿渐近线方向查找参考墙体
        PointF ponit1 = new PointF(model.asymptotePoint1.x,model.asymptotePoint1.y);
        PointF ponit2 = new PointF(model.asymptotePoint2.x,model.asymptotePoint2.y);
        Vector2 refVector = new Vector2(ponit2.x - ponit1.x,ponit2.y - ponit1.y);
        // Looks 20% past asymptotePoint2. The first wall this ray crosses becomes scaleReferWall.
        refVector = refVector.scale(1.2f);

        PointF endPointF = new PointF(refVector.x + ponit1.x , refVector.y + ponit1.y);
        PointF refCrossPonit = new PointF(0,0);

        WallModel model1 = new WallModel();

        for (WallModel model2 : this.walls) {

            PointF p1 = new PointF(model2.startCorner.x,model2.startCorner.y);
            PointF p2 = new PointF(model2.endCorner.x,model2.endCorner.y);
            refCrossPonit = GeometryUtils.segmentIntersectionPoint(p1,p2,ponit1,endPointF);

            if(!refCrossPonit.equals(0,0)){
                model1 = model2;
                break;
            }
        }

        // Nothing was hit, so ponit1 is moved out to twice its offset from the nearer window end,
        // ponit2 is shifted by four times that offset, and the search repeats. If it still finds
        // nothing, scaleReferWall stays a new empty WallModel.
        if(refCrossPonit.equals(0,0)){
            if(GeometryUtils.distance(p[0], ponit1) > GeometryUtils.distance(p[1], ponit1)){
                Vector2 refVector2 = new Vector2(ponit1.x - p[1].x,ponit1.y - p[1].y);
                refVector2 = refVector2.add(refVector2);
                ponit1 = new PointF(p[1].x + refVector2.x ,p[1].y + refVector2.y);
                refVector2 = refVector2.scale(2);
                ponit2 = new PointF(ponit2.x + refVector2.x,ponit2.y + refVector2.y);
            }else{
                Vector2 refVector2 = new Vector2(ponit1.x - p[0].x,ponit1.y - p[0].y);
                refVector2 = refVector2.add(refVector2);
                ponit1 = new PointF(p[0].x + refVector2.x ,p[0].y + refVector2.y);
                refVector2 = refVector2.scale(2);
                ponit2 = new PointF(ponit2.x + refVector2.x,ponit2.y + refVector2.y);
            }

            refVector = new Vector2(ponit2.x - ponit1.x,ponit2.y - ponit1.y);
            refVector = refVector.scale(1.2f);

            endPointF = new PointF(refVector.x + ponit1.x , refVector.y + ponit1.y);
            for (WallModel model2 : this.walls) {

                PointF p1 = new PointF(model2.startCorner.x,model2.startCorner.y);
                PointF p2 = new PointF(model2.endCorner.x,model2.endCorner.y);
                refCrossPonit = GeometryUtils.segmentIntersectionPoint(p1,p2,ponit1,endPointF);

                if(!refCrossPonit.equals(0,0)){
                    model1 = model2;
                    break;
                }
            }

        }

        model.scaleReferWall = model1;

        model.points.clear();
        for (int i = 0;i < 6;i++){
            model.points.add(p[i]);
        }
        model.centerPoint = centerPoint;

        // flag "1" means the window was placed on the returned wall; flag "0" means it was laid
        // out horizontally with no wall.
        reHashMap.put("flag","1");
        reHashMap.put("wall",selectedWallModel);
        reHashMap.put("openModel",model);

        return reHashMap;
    }
}
