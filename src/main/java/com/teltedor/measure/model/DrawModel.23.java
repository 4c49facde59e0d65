package com.teltedor.measure.model;

import android.graphics.PointF;

import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawModel implements Serializable {
    private ArrayList<CornerModel> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<BoxModel> boxes;
    private ArrayList<OpeningModel> openings;
    private ArrayList<RoomModel> rooms;
    /**
     * Builds a triangle on a with sides blen and clen and returns the point at distance blen from
     * a, turned away from the direction a→b toward the side c lies on. alen is the side opposite
     * the angle at a. Returns null unless the three lengths strictly satisfy the triangle
     * inequality.
     */
    public PointF calcuHypotensePoint(PointF a,PointF b,PointF c,float alen,float blen,float clen)
    {
        // Degenerate or impossible triangles are rejected here, so the acos argument below stays
        // within [-1, 1].
        if(alen>=blen+clen ||alen+blen<=clen ||alen+clen<=blen)
            return null;
        // Law of cosines gives the angle at a in degrees. With all three lengths 600, this is
        // acos((360000+360000-360000)/720000) = acos(0.5) = 60.
        float clos=(float) (Math.acos((blen*blen+clen*clen-alen*alen)/(2*blen*clen))*180.0/Math.PI);
        Vector2 currentVector=new Vector2(b.x-a.x,b.y-a.y);
        Vector2 targetVector=new Vector2(c.x-a.x,c.y-a.y);
        // The sign of the cross product picks the rotation direction. At zero (b, c and a
        // collinear) there is no rotation, and the result lies on a→b.
        float cosx=currentVector.cross(targetVector);
        if(cosx>0)
            currentVector=currentVector.rotated(clos);
        else if(cosx<0)
            currentVector=currentVector.rotatedBack(clos);
        currentVector=currentVector.normalized();
        currentVector=currentVector.scaled(blen);
        return new PointF(a.x+currentVector.x,a.y+currentVector.y);
    }

    private void test()
    {
        PointF cPoint=new DrawModel().calcuHypotensePoint(new PointF(200,1200),new PointF(800,1200),new PointF(500,700),600f,600f,600f);
        Logger.e("test1111","x:"+cPoint.x+";y:"+cPoint.y);
    }

    public PointF getPointFromDoorPoints(PointF basePoint)
    {
        for (OpeningModel opening:openings)
        {
            // Only openings with this exact name are checked. Points 4 and 5 are treated as the
            // two ends, and the end other than basePoint is returned.
            if(opening.openingName.equals("\u95e8\u6d1e"))
            {
                ArrayList<PointF> points=opening.points;
                // PointF.equals is exact float comparison, so nearly equal points do not match.
                if(points.get(4).equals(basePoint))
                    return points.get(5);
                if(points.get(5).equals(basePoint))
                    return points.get(4);
            }
        }
        return null;
    }
    /**
     * 根据标识命名返回CornerModel对象
     */
    public CornerModel getCornerByName(String sname) {
        // Scanning from the end means the most recently added corner wins when names repeat.
        for (int i = corners.size() - 1; i >= 0; i--)
            if (corners.get(i).name.equals(sname))
                return corners.get(i);
        return null;
    }

    /**
     * 根据指定的墙标识判断该墙体是否是当前实体数据的墙体
     */
    public boolean isRoomWall(String wallName) {
        for (RoomModel rm : rooms) {
            if (rm.realityWalls == null) {
                continue;
            }
            for (WallModel wm : rm.realityWalls) {
                if (wm.name.equals(wallName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 墙体方向与所在房间顶点顺序一致返回1，否则返回0
     */
    public int getDirectionByWall(WallModel wallModel) {
        int direction=0;
        List<RoomModel> temps=getRoomsWithWall(wallModel);
        // A wall shared by two rooms, or in no room, yields 0.
        if(temps.size()!=1)
            return direction;
        RoomModel room=temps.get(0);
        PointF start=new PointF(wallModel.startCorner.x,wallModel.startCorner.y);
        PointF end=new PointF(wallModel.endCorner.x,wallModel.endCorner.y);
        int startIndex=room.getIndexByPoint(start);
        if(startIndex==-1)
            return direction;
        // Wraps to index 0 after the last vertex. The result is 1 only when the end corner is the
        // next vertex in the room's order.
        startIndex=(startIndex+1)%room.points.size();
        if(GeometryUtils.isNearlyEqualPoint(end,room.points.get(startIndex)))
            direction=1;
        return direction;
    }

    /**
     * Works on a deep copy, so the argument is left unchanged. Rooms whose bulge merge failed get
     * one more pass, and the failures from that second pass are ignored.
     */
    public DrawModel getReconstructionDrawModleWithDrawModel(DrawModel ndrawModel) {
        DrawModel cdrawModel = ndrawModel.deepCopy();
        ArrayList<RoomModel> ers = changeRoom(cdrawModel.getRooms(), cdrawModel);
        if (ers.size() > 0) { //代表有非正常状态数据
            changeRoom(ers, cdrawModel);
        }
        return cdrawModel;
    }

    private ArrayList<RoomModel> changeRoom(ArrayList<RoomModel> rooms, DrawModel dmodel) {
        ArrayList<RoomModel> exceptionRooms = new ArrayList<>();
        for (RoomModel room : rooms) {
            room.tempRealityWalls = dmodel.getRealityWallsByRoomPoints(room);
            ArrayList<ArrayList<String>> roomBulgeWalls = room.getRoomBulgeWalls();
            for (ArrayList<String> wallsName : roomBulgeWalls) {
                boolean isNormal = changeRoomWalls(room, wallsName);
                // The contains check keeps a room listed once even when several of its bulges
                // fail.
                if (!isNormal && !exceptionRooms.contains(room)) {
                    exceptionRooms.add(room);
                }
            }
        }
        // Walls and corners are rebuilt from every room's tempRealityWalls, including rooms
        // outside the list passed in. Each room must already have tempRealityWalls set. Corners
        // are added once per wall start, per room.
        dmodel.walls.clear();
        dmodel.corners.clear();
        for (RoomModel room : dmodel.rooms) {
            room.points.clear();
            for (WallModel wall : room.tempRealityWalls) {
                wall.startCornerName = wall.startCorner.name;
                wall.stopCornerName = wall.endCorner.name;
                dmodel.walls.add(wall);
                dmodel.corners.add(wall.startCorner);
                room.points.add(wall.startCorner.convertToPoint());
            }
        }
        return exceptionRooms;
    }

    /**
     * 异常合并正常化
     */
    private boolean changeRoomWalls(RoomModel room, ArrayList<String> wallsName) {
        // An empty list means there is nothing to merge. Otherwise three names are read: first
        // wall, middle wall, last wall.
        if (wallsName.size() <= 0) {
            return true;
        }
        WallModel wallModel2 = room.getRealityWallByName(wallsName.get(1));
        WallModel wallModel1 = room.getRealityWallByName(wallsName.get(0));
        WallModel wallModel3 = room.getRealityWallByName(wallsName.get(2));
        //理论上不能为空，产空代表数据不对
        if (wallModel2 == null || wallModel1 == null || wallModel3 == null) {
            return false;
        }
        float length1 = GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint());
        float length2 = GeometryUtils.distance(wallModel3.startCorner.convertToPoint(), wallModel3.endCorner.convertToPoint());
        // Equal side walls. If the walls before and after the bulge cross, the start wall is
        // extended to the far end of the following wall, and all four walls are dropped except the
        // start wall.
        if (GeometryUtils.isNearlyEqualPrecise(length1, length2)) { //相等
            WallModel endWallWywallModel = room.getEndWallWithWallModel(wallModel3);
            WallModel startwallModel = room.getStartWallWithWallModel(wallModel1);
            boolean isIntersection = GeometryUtils.segmentsIntersect(endWallWywallModel.startCorner.convertToPoint(), endWallWywallModel.endCorner.convertToPoint(), startwallModel.startCorner.convertToPoint(), startwallModel.endCorner.convertToPoint());
            if (isIntersection) {
                startwallModel.endCorner = endWallWywallModel.endCorner;
                startwallModel.stopCornerName = endWallWywallModel.endCorner.name;
                // The merged wall keeps the average of the two stored lengths.
                startwallModel.length = (startwallModel.length + endWallWywallModel.length) / 2f;
                room.tempRealityWalls.remove(wallModel2);
                room.tempRealityWalls.remove(wallModel1);
                room.tempRealityWalls.remove(wallModel3);
                room.tempRealityWalls.remove(endWallWywallModel);
            } else { //合并的是极点另外两点连成直线的交点
                LineSegment startLineSegment = new LineSegment();
                startLineSegment.start = startwallModel.startCorner.convertToPoint();
                startLineSegment.end = startwallModel.endCorner.convertToPoint();
                LineSegment endLineSegment = new LineSegment();
                endLineSegment.start = endWallWywallModel.startCorner.convertToPoint();
                endLineSegment.end = endWallWywallModel.endCorner.convertToPoint();
                PointF intersectionPoint = GeometryUtils.lineIntersection(startLineSegment, endLineSegment);
                startwallModel.endCorner.x = intersectionPoint.x;
                startwallModel.endCorner.y = intersectionPoint.y;
                endWallWywallModel.startCorner=startwallModel.endCorner;
                endWallWywallModel.startCornerName=startwallModel.endCorner.name;
                room.tempRealityWalls.remove(wallModel2);
                room.tempRealityWalls.remove(wallModel1);
                room.tempRealityWalls.remove(wallModel3);
            }
        } else if (length1 > length2) { //两边的短的那条边与中间的墙体就交点
            WallModel endWallWywallModel = room.getEndWallWithWallModel(wallModel3);
            LineSegment startLineSegment = new LineSegment();
            startLineSegment.start = wallModel1.startCorner.convertToPoint();
            startLineSegment.end = wallModel1.endCorner.convertToPoint();
            LineSegment endLineSegment = new LineSegment();
            endLineSegment.start = endWallWywallModel.startCorner.convertToPoint();
            endLineSegment.end = endWallWywallModel.endCorner.convertToPoint();
            PointF intersectionPoint = GeometryUtils.lineIntersection(endLineSegment, startLineSegment);
            endWallWywallModel.startCorner.x = intersectionPoint.x;
            endWallWywallModel.startCorner.y = intersectionPoint.y;
            wallModel1.endCorner=endWallWywallModel.startCorner;
            wallModel1.stopCornerName=endWallWywallModel.startCorner.name;
            //合并
            room.tempRealityWalls.remove(wallModel3);
        } else {
            WallModel startwallModel = room.getStartWallWithWallModel(wallModel1);
            LineSegment startLineSegment = new LineSegment();
            startLineSegment.start = startwallModel.startCorner.convertToPoint();
            startLineSegment.end = startwallModel.endCorner.convertToPoint();
            LineSegment endLineSegment = new LineSegment();
            endLineSegment.start = wallModel3.startCorner.convertToPoint();
            endLineSegment.end = wallModel3.endCorner.convertToPoint();
            PointF intersectionPoint = GeometryUtils.lineIntersection(startLineSegment, endLineSegment);
            startwallModel.endCorner.x = intersectionPoint.x;
            startwallModel.endCorner.y = intersectionPoint.y;
            wallModel3.startCorner=startwallModel.endCorner;
            wallModel1.startCornerName=startwallModel.startCorner.name;
            room.tempRealityWalls.remove(wallModel1);
        }
        // The middle wall is dropped in every branch. Removing a wall that is already gone leaves
        // the list unchanged.
        room.tempRealityWalls.remove(wallModel2);
        return true;
    }

    /**
     * 验证闭合区域是否可删除 true 可删除 false 不可删除
     *
     * @param room 房间模型
     */
    public boolean isDelateableRoom(RoomModel room) {
        ArrayList<OpeningModel> roomOpenings = new ArrayList<>();
        ArrayList<OpeningModel> items = new ArrayList<>();
        if ((room == null) || room.realityWalls == null) {
            return false;
        }
        for (WallModel wm : room.realityWalls) {
            ArrayList<OpeningModel> openings = getOpeningsWithWallName(wm.name);
            if (openings != null && openings.size() > 0) {
                roomOpenings.addAll(openings);
            }
        }
        for (OpeningModel opening : roomOpenings) {
            // items collects every type other than 1003 and 1005. Removing it leaves only those
            // two types, and removeAll also drops duplicates that came from two walls.
            if (opening.openingType != 1003 && opening.openingType != 1005 && !items.contains(opening)) {
                items.add(opening);
            }
        }
        roomOpenings.removeAll(items);
        if(roomOpenings.size()<=0){
            return true;
        }
        for (OpeningModel openingModel : roomOpenings) {
            PointF openingPoint10 = openingModel.points.get(4);
            PointF openingPoint11 = openingModel.points.get(5);
            PointF openingPoint2 = openingModel.points.get(2);
            PointF openingPoint3 = openingModel.points.get(3);
            float openingPoint10x11middleX = (openingPoint10.x + openingPoint11.x) / 2;
            float openingPoint10x11middleY = (openingPoint10.y + openingPoint11.y) / 2;
            float openingPoint2x3middleX = (openingPoint2.x + openingPoint3.x) / 2;
            float openingPoint2x3middleY = (openingPoint2.y + openingPoint3.y) / 2;
            // Unit vector from the midpoint of points 2 and 3 toward the midpoint of points 4 and
            // 5.
            Vector2 orientationVector = new Vector2(openingPoint10x11middleX - openingPoint2x3middleX, openingPoint10x11middleY - openingPoint2x3middleY).normalize();
            //沿开孔朝向偏移(厚度/10+2)得到检测点，落在其它房间内则不可删除
            float maxScale = openingModel.thick / 10.0F + 2f;
            Vector2 needSize = orientationVector.scale(maxScale);
            // Example: thick 240 gives a probe 240/10+2 = 26 units out from the 2–3 midpoint.
            PointF centerPoint = new PointF(needSize.x + openingPoint2x3middleX, needSize.y + openingPoint2x3middleY);
            for (RoomModel rm : getRooms()) {
                // Rooms are matched by name, so the room itself is skipped.
                if (!room.name.equals(rm.name)) {
                    if (GeometryUtils.isPointInPolygon(rm.points, centerPoint)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 删除房间
     *
     * @param room 房间模型
     */
    public boolean deleteRoom(RoomModel room) {
        try {
            ArrayList<OpeningModel> roomOpenings = new ArrayList<>();
            ArrayList<OpeningModel> dooes = new ArrayList<>();
            if (room != null && room.realityWalls != null) {
                for (WallModel wm : room.realityWalls) {
                    ArrayList<OpeningModel> openings =getOpeningsWithWallName(wm.name);
                    ArrayList<OpeningModel> doors = getDoorByWall(wm);
                    if (openings != null && openings.size() > 0) {
                        roomOpenings.addAll(openings);
                    }
                    if (doors != null && doors.size() > 0) {
                        dooes.addAll(doors);
                    }
                }
            }
            // Type 1007 openings are tied to the room by roomName rather than by wall.
            for (OpeningModel opening : openings) {
                if (opening.openingType == 1007 && room.name.equals(opening.roomName)) {
                    roomOpenings.add(opening);
                }
            }
            for (OpeningModel opening : roomOpenings) {
                removeOpening(opening);
            }
            ArrayList<BoxModel> boxes=new ArrayList<>();
            for (BoxModel box : this.boxes) {
                if(room.name.equals(box.roomName))
                    boxes.add(box);
            }
            this.boxes.removeAll(boxes);
            if (room.realityWalls != null) {
                for (WallModel wall : room.realityWalls) {
                    removeCorner(wall.startCorner, this.corners);
                    removeCorner(wall.endCorner, this.corners);
                }
            }
            this.walls.removeAll(room.realityWalls);
            rooms.remove(room);
            // Once no walls remain, every corner is dropped.
            if(walls.size()==0)
                corners.clear();
            // Doors gathered before the walls were removed get fresh type 3 corners at points 4
            // and 5 and are reattached to them.
            for (OpeningModel opening : dooes) {
                if (opening.openingType == 1003 || opening.openingType == 1005) {
                    PointF sPoint=opening.points.get(4);
                    PointF ePoint=opening.points.get(5);
                    CornerModel lc=getCornerModel(sPoint);
                    lc.type=3;
                    CornerModel rc=getCornerModel(ePoint);
                    rc.type=3;
                    addCorner(lc);
                    addCorner(rc);
                    opening.startCorner = lc;
                    opening.endCorner = rc;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断当前点是否是房间体的顶点
     */
    public boolean isRoomPoint(PointF currentPoint)
    {
        if(currentPoint==null)
            return false;
        // Exact float equality against every room vertex.
        for (int i=rooms.size()-1;i>=0;i--)
        {
            ArrayList<PointF> points=rooms.get(i).points;
            for (int j=points.size()-1;j>=0;j--)
            {
                if(currentPoint.equals(points.get(j)))
                    return true ;
            }
        }
        return false;
    }

    public RoomModel hasRoomWithDoor(OpeningModel opening) {
        ArrayList<PointF> points = opening.points;

        float step = 3f;

        // The opening width is taken as the distance between points 0 and 4.
        float openingWidth = GeometryUtils.distance(points.get(0), points.get(4));

        float openingCX = (points.get(2).x + points.get(3).x) / 2.0f;
        float openingCY = (points.get(2).y + points.get(3).y) / 2.0f;
        float gap = openingWidth + step;

        // The vector from the 2–3 midpoint to point 2, turned 90 degrees and then 180 more, gives
        // one probe point on each side of the opening, width+3 units away.
        Vector2 vector = new Vector2((points.get(2).x - openingCX),
                (points.get(2).y - openingCY));

        vector = vector.normalized();
        vector = vector.scaled(gap);

        vector = vector.rotated(90);

        PointF p1 = new PointF(openingCX + vector.x, openingCY + vector.y);
        vector = vector.rotated(180);
        PointF p2 = new PointF(openingCX + vector.x, openingCY + vector.y);
        // The count is not reset between rooms. The room at which the running total reaches 2 is
        // returned.
        int intersectionCount = 0;
        for (int i = 0; i < getRooms().size(); i++) {
            if (GeometryUtils.isPointInPolygon(getRooms().get(i).points, p1))
                intersectionCount++;
            if (GeometryUtils.isPointInPolygon(getRooms().get(i).points, p2))
                intersectionCount++;
            if (intersectionCount == 2) {
                return getRooms().get(i);
            }
        }
        return null;
    }

    /**
     * 根据房门的起始点获取墙体
     */
    public ArrayList<WallModel>       getDoorBeginWallByCorner(PointF pointF)
    {
        if(pointF==null)
            return new ArrayList<>();
        // A null point yields an empty list. Otherwise the CornerModel overload is used.
        return getDoorBeginWallByCorner(new CornerModel(pointF.x,pointF.y));
    }
}
