package com.teltedor.measure.model;

import android.text.TextUtils;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Polygon;
import com.teltedor.measure.geometry.RoomGraph;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DrawModel implements Serializable {
    private ArrayList<CornerModel> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<RoomModel> rooms;
    private ArrayList<OpeningModel> openings;
    private ArrayList<BoxModel> boxes;


    /**
     * Finds the wall hit first along the segment from startpoint to endPoint. Returns an empty map
     * when nothing is hit, otherwise "returnWall" and "returnPoint".
     */
    public HashMap getIntersectPointWithPoint(PointF startpoint, PointF endPoint, ArrayList<WallModel> walls) {
        HashMap map = new HashMap();
        LineSegment lineSegment = new LineSegment();
        LineSegment lineSegment2 = new LineSegment();
        PointF returnPoint = new PointF();
        // k indexes both lists, which are filled together and stay parallel.
        int k = 0;
        lineSegment.start = new PointF(startpoint.x, startpoint.y);
        lineSegment.end = new PointF(endPoint.x, endPoint.y);
        ArrayList<PointF> arrayList = new ArrayList<>();
        ArrayList<WallModel> arrayList2 = new ArrayList<>();
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);
            lineSegment2.start = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            lineSegment2.end = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            PointF pointF = GeometryUtils.segmentIntersectionPoint(lineSegment, lineSegment2);
            // An intersection result of (0,0) or (-1,-1) is treated as no hit. A hit at the start
            // point itself is ignored, so a segment leaving a wall does not hit that wall.
            if (!pointF.equals(0.0f, 0.0f) && !pointF.equals(-1.0f, -1.0f) && !GeometryUtils.isNearlyEqualPoint(pointF, startpoint)) {
                arrayList.add(pointF);
                arrayList2.add(wallModel);
            }
        }
        float judge;
        if (arrayList.size() > 0) {
            returnPoint = arrayList.get(0);
            float judge2 = GeometryUtils.distance(startpoint, returnPoint);
            for (int i = 1; i < arrayList.size(); i++) {
                PointF pointF2 = arrayList.get(i);
                judge = GeometryUtils.distance(startpoint, pointF2);
                // Strict comparison: on equal distances the earlier wall in the list wins.
                if (judge < judge2) {
                    returnPoint = pointF2;
                    judge2 = judge;
                    k = i;
                }
            }
        }
        if (arrayList2.size() > 0) {
            map.put("returnWall", arrayList2.get(k));
            map.put("returnPoint", returnPoint);
        }
        return map;
    }


    /**
     * Returns the closest wall. Returns null when walls is empty or every wall is 10000 or farther
     * away. Ties go to the earliest wall.
     */
    public WallModel getMinWallModelWithPoint(PointF point, ArrayList<WallModel> walls) {
        WallModel wallModel = null;
        final float defaultMinDistance = 10000;
        float minDistance = defaultMinDistance;
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallM = walls.get(i);
            PointF wallStart = new PointF(wallM.startCorner.x, wallM.startCorner.y);
            PointF wallEnd = new PointF(wallM.endCorner.x, wallM.endCorner.y);
            float distanceToSegment = GeometryUtils.distanceToSegment(point, wallStart, wallEnd);
            if (distanceToSegment < minDistance) {
                minDistance = distanceToSegment;
                wallModel = wallM;
            }
        }
        return wallModel;
    }


    public ArrayList<WallModel> getWallModelsWithPoints(ArrayList<PointF> points) {
        ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
        // Consecutive points form edges, and i % size closes the ring with the edge from the last
        // point back to the first. Edges match walls by exact coordinate equality. An edge with no
        // matching wall is skipped, so the result can be shorter than points. This searches the
        // walls field, not a list passed in.
        for (int i = 0; i < points.size(); ) {
            PointF pregPoint = (PointF) points.get(i);
            i++;
            PointF larPoint = (PointF) points.get(i % points.size());
            for (int j = 0; j < walls.size(); j++) {
                WallModel wall = (WallModel) walls.get(j);
                PointF startPoint = new PointF(wall.startCorner.x, wall.startCorner.y);
                PointF endPoint = new PointF(wall.endCorner.x, wall.endCorner.y);
                if ((pregPoint.equals(startPoint) && larPoint.equals(endPoint))
                        || (larPoint.equals(startPoint) && pregPoint.equals(endPoint))) {
                    arrayList.add(wall);
                    // orient the wall so that it runs in the polygon's point order
                    if (!GeometryUtils.isNearlyEqualPoint(pregPoint, startPoint)) {
                        CornerModel t = wall.startCorner;
                        wall.startCorner = wall.endCorner;
                        wall.endCorner = t;
                        wall.startCornerName = wall.startCorner.name;
                        wall.stopCornerName = wall.endCorner.name;
                    }
                    break;
                }
            }
        }
        return arrayList;
    }


    /**
     * distance is the starting threshold and shrinks as closer walls are found. Arc walls are only
     * tested when isArcWall is set. Then an arc whose start, control and end triangle contains the
     * point is returned at once, even if a nearer straight wall came earlier. When isArcWall is
     * false, arc walls are measured as straight chords.
     */
    public WallModel getSelectedWallBydistance(PointF pointF, float distance, ArrayList<WallModel> arrayList, boolean isArcWall) {
        WallModel record = null;
        for (int i = 0; i < arrayList.size(); i++) {
            WallModel wallO = arrayList.get(i);
            PointF startPoint = new PointF(wallO.startCorner.x, wallO.startCorner.y);
            PointF endPoint = new PointF(wallO.endCorner.x, wallO.endCorner.y);
            if (wallO.isArcwall == 1 && isArcWall) {
                if (isArcWall) {
                    ArrayList<PointF> arrayListP = new ArrayList<PointF>();
                    arrayListP.add(startPoint);
                    arrayListP.add(wallO.arcControlPoint);
                    arrayListP.add(endPoint);
                    if (GeometryUtils.isPointInPolygon(arrayListP, pointF)) {
                        return wallO;
                    }
                }
            } else {
                float judge = GeometryUtils.distanceToSegment(pointF, startPoint, endPoint);
                if (judge < distance) {
                    distance = judge;
                    record = wallO;
                }
            }
        }
        return record;
    }


    /**
     * Places a point at distance following from previousPoint, heading toward uPoint. For example,
     * previous (0,0), uPoint (3,4) and following 10 give (6,8). The direction is rotated by
     * preIndex only once more than two corners exist and preIndex is positive.
     */
    public PointF drawNextPoint(PointF uPoint, PointF previousPoint, float following, int preIndex) {
        Vector2 vector = new Vector2(uPoint.x - previousPoint.x, uPoint.y - previousPoint.y);
        Vector2 newVector = vector.unitOf(vector);
        int n = corners.size();
        if (n > 2 && preIndex > 0) {
            newVector = newVector.rotated(preIndex);
        }
        newVector = newVector.scaled(following);
        return new PointF(newVector.x + previousPoint.x, newVector.y + previousPoint.y);
    }


    /**
     * Only boxes of type 2003 are tested. The first four box points are checked against every
     * opening, so points needs at least four entries.
     */
    public boolean isExistOpeningPointWithBeamModel(BoxModel boxM) {
        if (boxM.boxesType == 2003) {
            for (int i = 0; i < openings.size(); i++) {
                OpeningModel openingModel = openings.get(i);
                PointF startPoint = new PointF(openingModel.startCorner.x, openingModel.startCorner.y);
                PointF endPoint = new PointF(openingModel.endCorner.x, openingModel.endCorner.y);
                if (GeometryUtils.isOnSegment(startPoint, endPoint, boxM.points.get(0))) {
                    return true;
                }
                if (GeometryUtils.isOnSegment(startPoint, endPoint, boxM.points.get(1))) {
                    return true;
                }
                if (GeometryUtils.isOnSegment(startPoint, endPoint, boxM.points.get(2))) {
                    return true;
                }
                if (GeometryUtils.isOnSegment(startPoint, endPoint, boxM.points.get(3))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same test from the other side: one opening against every type 2003 box.
     */
    public boolean isExistBeamPointWithOpeningModel(OpeningModel openingM) {
        PointF wallStart = new PointF(openingM.startCorner.x, openingM.startCorner.y);
        PointF wallEnd = new PointF(openingM.endCorner.x, openingM.endCorner.y);
        for (int i = 0; i < boxes.size(); i++) {
            BoxModel boxM = boxes.get(i);
            if (boxM.boxesType == 2003) {
                if (GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(0))) {
                    return true;
                }
                if (GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(1))) {
                    return true;
                }
                if (GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(2))) {
                    return true;
                }
                if (GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(3))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * A type 2003 box conflicts when one of its points lies on the opening, its bottom is below
     * the opening top, and the opening sits on one of its three refer walls. A type 2002 box
     * conflicts only when the opening is on its referWall1, with no height test.
     */
    public boolean openingIsConflictWithBox(OpeningModel openingModel) {
        PointF wallStart = new PointF(openingModel.startCorner.x, openingModel.startCorner.y);
        PointF wallEnd = new PointF(openingModel.endCorner.x, openingModel.endCorner.y);
        for (int i = 0; i < boxes.size(); i++) {
            BoxModel boxM = boxes.get(i);
            if (boxM.boxesType == 2003) {
                if ((GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(0)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(1)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(2)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(3))) &&
                        boxM.offGroundHeight < openingModel.height + openingModel.offGroundHeight) {
                    if (openingModel.wallName.equals(boxM.referWall1.name) || openingModel.wallName.equals(boxM.referWall2.name) || openingModel.wallName.equals(boxM.referWall3.name)) {
                        return true;
                    }
                }
            } else if (boxM.boxesType == 2002) {
                if (boxM.referWall1.name.equals(openingModel.wallName)) {
                    if (GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(0)) ||
                            GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(1)) ||
                            GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(2)) ||
                            GeometryUtils.isOnSegment(wallStart, wallEnd, boxM.points.get(3))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the door edge lying on nearWall: points 0 to 1 when point 0 is on it, otherwise points
     * 5 to 4, so points needs at least six entries. Unlike openingIsConflictWithBox, type 2003
     * boxes are not filtered by refer wall here.
     */
    public boolean doorIsConflictWithBox(OpeningModel openingModel, WallModel nearWall) {
        ArrayList<PointF> openingPoints = openingModel.points;
        PointF wallStart, wallEnd;
        if (GeometryUtils.isOnSegment(new PointF(nearWall.startCorner.x, nearWall.startCorner.y), new PointF(nearWall.endCorner.x, nearWall.endCorner.y), openingPoints.get(0))) {
            wallStart = openingPoints.get(0);
            wallEnd = openingPoints.get(1);
        } else {
            wallStart = openingPoints.get(5);
            wallEnd = openingPoints.get(4);
        }
        for (int i = 0; i < boxes.size(); i++) {
            BoxModel b = boxes.get(i);
            if (b.boxesType == 2003) {
                if ((GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(0)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(1)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(2)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(3))) &&
                        b.offGroundHeight < openingModel.height + openingModel.offGroundHeight) {
                    return true;
                }
            } else if (b.boxesType == 2002) {
                if (!b.referWall1.name.equals(openingModel.wallName)) continue;
                if (GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(0)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(1)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(2)) ||
                        GeometryUtils.isOnSegment(wallStart, wallEnd, b.points.get(3))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rooms match by exact point equality on both wall ends. Any exception is swallowed, and the
     * rooms found so far are returned.
     */
    public ArrayList getRoomsWithWall(WallModel wallModel) {
        ArrayList list = new ArrayList();
        try {
            PointF startPoint = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF endPoint = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            for (int i = 0; i < rooms.size(); i++) {
                ArrayList<PointF> points = rooms.get(i).points;
                if (points.contains(startPoint) && points.contains(endPoint)) {
                    list.add(rooms.get(i));
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Returns only the first matching room, or null.
     */
    public RoomModel getRoomWithWall(WallModel wallModel) {
        if (wallModel == null) return null;
        PointF startPoint = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF endPoint = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        for (int i = 0; i < rooms.size(); i++) {
            ArrayList<PointF> points = rooms.get(i).points;
            if (points.contains(startPoint) && points.contains(endPoint)) {
                return rooms.get(i);
            }
        }
        return null;
    }


    /**
     * On a hit the map holds "room", "type" "1" and the room name. On a miss it holds only "type"
     * "0" and an empty name, with no "room" key. The first containing room wins.
     */
    public HashMap isInRoomWithPoint(PointF pointF, ArrayList<RoomModel> arrayList) {
        HashMap v = new HashMap();
        RoomModel returnRoom;
        for (int i = 0; i < arrayList.size(); i++) {
            returnRoom = arrayList.get(i);
            ArrayList<PointF> roomPoints = getRoomPointsInArcWall(returnRoom);
            if (GeometryUtils.isPointInPolygon(roomPoints, pointF)) {
                v.put("room", returnRoom);
                v.put("type", "1");
                v.put("roomName", returnRoom.name);
                return v;
            }
        }
        v.put("type", "0");
        v.put("roomName", "");
        return v;
    }


    public HashMap isInRoomWithPoint(ArrayList<RoomModel> areaRooms, PointF pointF) {
        HashMap v = new HashMap();
        RoomModel areaR;
        for (int j = 0; j < areaRooms.size(); j++) {
            areaR = areaRooms.get(j);
            // A point on the room's plain outline counts as inside before the arc-adjusted polygon
            // test is tried.
            if (GeometryUtils.isPointOnPolygonEdge(pointF, areaR.points)) {
                v.put("room", areaR);
                v.put("type", "1");
                v.put("roomName", areaR.name);
                return v;
            }
            ArrayList<PointF> roomPoints = getRoomPointsInArcWall(areaR);
            if (GeometryUtils.isPointInPolygon(roomPoints, pointF)) {
                v.put("room", areaR);
                v.put("type", "1");
                v.put("roomName", areaR.name);
                return v;
            }
        }
        v.put("type", "0");
        v.put("roomName", "");
        return v;
    }

    public boolean isInRoomWithPoint(PointF pointF, RoomModel room) {
        ArrayList<PointF> roomPoints = getRoomPointsInArcWall(room);

        if ((room.points != null && GeometryUtils.isPointInPolygon(roomPoints, pointF))) {
            return true;
        }
        return false;
    }

    /**
     * Returns room.points itself whenever there are no reality walls, any reality wall is null, or
     * none of them is an arc. Wall i is taken to start at room.points[i], so realityWalls must not
     * be longer than room.points.
     */
    public ArrayList<PointF> getRoomPointsInArcWall(RoomModel room) {
        if (room.realityWalls == null || room.realityWalls.size() == 0) {
            return room.points;
        }
        ArrayList<PointF> arcPoints = new ArrayList<PointF>();
        WallModel wall;
        boolean isArc = false;
        for (int i = 0; i < room.realityWalls.size(); i++) {
            wall = room.realityWalls.get(i);
            if (wall == null) {
                return room.points;
            }
            if (wall.isArcwall == 1 && wall.arcControlPoint != null) {
                // The start point goes first, then the extra point; for an arc from (0,0) to (4,0)
                // with control point (2,4), the chord midpoint is (2,0) and the extra point is
                // (2,2).
                arcPoints.add(room.points.get(i));
                // extra point halfway between the chord's midpoint and the arc's control point
                arcPoints.add(new PointF(((wall.startCorner.x + wall.endCorner.x) / 2 + wall.arcControlPoint.x) / 2, ((wall.startCorner.y + wall.endCorner.y) / 2 + wall.arcControlPoint.y) / 2));
                isArc = true;
            } else {
                arcPoints.add(room.points.get(i));
            }

        }
        if (isArc) {
            Logger.error("arcWall_points", arcPoints.toString());
            return arcPoints;
        } else {
            return room.points;
        }
    }


    public boolean isOnRoomWall(PointF pointF, RoomModel room) {
        for (WallModel wallModel : room.realityWalls) {
            PointF startPoint = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF endPoint = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            if (GeometryUtils.isOnSegmentPrecise(startPoint, endPoint, pointF)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each point joins the next, and the last joins back to the first. An empty list gives false.
     */
    public boolean isOnRoomPoints(PointF pointF, ArrayList<PointF> roomPoints) {
        if (roomPoints == null) return false;
        int lens = roomPoints.size();
        for (int i = 0; i < roomPoints.size(); i++) {
            PointF startPoint = roomPoints.get((i + lens) % lens);
            PointF endPoint = roomPoints.get((i + 1 + lens) % lens);
            if (GeometryUtils.isOnSegmentPrecise(startPoint, endPoint, pointF)) {
                return true;
            }
        }
        return false;
    }







    public RoomModel getRoomByName(String roomName) {
        int i, len = rooms.size();
        for (i = 0; i < len; i++) {
            if (rooms.get(i).name.equals(roomName)) return rooms.get(i);
        }
        return null;
    }


    /**
     * A null or empty name always returns null.
     */
    public WallModel getWallByName(String wallName) {
        int i, len = walls.size();
        for (i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(wallName)) {
                if (walls.get(i).name.equals(wallName)) {
                    return walls.get(i);
                }
            }
        }
        return null;
    }


    public ArrayList getOpeningsWithWallName(String wallName) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < openings.size(); i++) {
            if (openings.get(i).wallName.equals(wallName)) {
                list.add(openings.get(i));
            }
        }
        return list;
    }


    /**
     * A room counts as present when some existing room has the same point count and isSurroundRoom
     * accepts it.
     */
    public boolean isInRoom(RoomModel room) {
        int i;
        for (i = 0; i < rooms.size(); i++) {
            RoomModel r2 = rooms.get(i);
            if (room.points.size() == r2.points.size() && r2.isSurroundRoom(room)) {
                return true;
            }
        }
        return false;
    }


    public void rebuildRoom() {
        int j;
        int i;
        RoomGraph roomGraph = new RoomGraph();
        for (i = 0; i < corners.size(); i++) {
            CornerModel corner = corners.get(i);
            roomGraph.addPoint(new PointF(corner.x, corner.y));
        }
        for (i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);
            roomGraph.addEdge(new PointF(wall.startCorner.x, wall.startCorner.y), new PointF(wall.endCorner.x, wall.endCorner.y));
        }
        roomGraph.buildPolygons();
        ArrayList<RoomModel> removeRoomArray = new ArrayList<>();
        boolean isRemoveRoom;
        RoomModel oldRoom;
        // Stale rooms are removed before any new room is added, so isInRoom below only matches
        // rooms whose polygon still exists in the graph.
        for (i = 0; i < rooms.size(); i++) {
            oldRoom = rooms.get(i);
            isRemoveRoom = true;
            for (j = 0; j < roomGraph.polygons.size(); j++) {
                if (oldRoom.isEqualPolygon((Polygon) roomGraph.polygons.get(j))) {
                    isRemoveRoom = false;
                    break;
                }
            }
            if (isRemoveRoom) {
                removeRoomArray.add(oldRoom);
            }
        }
        for (i = 0; i < removeRoomArray.size(); i++) {
            rooms.remove(removeRoomArray.get(i));
        }
        RoomModel r2;
        Polygon polygon;
        // Every polygon yields a candidate room with a fresh id and the default function name; a
        // room that survived is kept as it is, and its duplicate candidate is dropped.
        for (i = 0; i < roomGraph.polygons.size(); i++) {
            polygon = (Polygon) roomGraph.polygons.get(i);
            PointF labelPoint = polygon.centroid();
            r2 = new RoomModel();
            r2.name = IdGenerator.nextId();
            r2.funcName = "房间";
            r2.labelX = labelPoint.x;
            r2.labelY = labelPoint.y;
            for (int k = 0; k < polygon.points.size(); k++) {
                r2.points.add(polygon.points.get(k));
            }


            // This call flips shared WallModel objects in place, so a wall bordering two rooms
            // ends up oriented for whichever room is built last.
            r2.realityWalls = getWallModelsWithPoints(r2.points);


            if (!isInRoom(r2)) {
                // The room is added before the checks below, so checkEntranceDoor already counts
                // it in rooms.size().
                rooms.add(r2);
                // a rebuilt room equal to a removed one keeps its name and function
                for (j = 0; j < removeRoomArray.size(); j++) {
                    oldRoom = removeRoomArray.get(j);
                    if (oldRoom.isEqualRoom(r2)) {
                        r2.name = oldRoom.name;
                        r2.funcName = oldRoom.funcName;
                        break;
                    }
                }
                checkTWallAndRectify(r2);
                mergeRoomOpeningWall(r2);
                checkEntranceDoor(r2);
            }
        }
    }

    /**
     * Runs only while the plan holds exactly one room. The door's outer edge is points 4 and 5, so
     * points needs at least six entries. The first reality wall strictly containing that edge's
     * midpoint becomes the door's wall.
     */
    private void checkEntranceDoor(RoomModel r) {
        if (r == null || r.realityWalls == null) return;
        if (rooms.size() == 1) {
            OpeningModel oM = getEntranceDoor();
            if (oM != null) {
                PointF pointAsymptote2;
                float entranceDoorCenterX, entranceDoorCenterY;
                entranceDoorCenterX = (oM.points.get(4).x + oM.points.get(5).x) / 2;
                entranceDoorCenterY = (oM.points.get(4).y + oM.points.get(5).y) / 2;
                PointF entranceDoorCenter = new PointF(entranceDoorCenterX, entranceDoorCenterY);
                for (WallModel w : r.realityWalls) {
                    PointF wallstart = w.startCorner.convertToPoint();
                    PointF wallendp = w.endCorner.convertToPoint();
                    if (GeometryUtils.isStrictlyOnSegment(wallstart, wallendp, entranceDoorCenter)) {
                        oM.wallName = w.name;
                        // Exact float comparison: the step 0 branch is taken only when width and
                        // wall distance are exactly equal.
                        if (oM.width == w.distance) {
                            oM.asymptotePoint1 = new PointF(oM.points.get(4).x, oM.points.get(4).y - 5f);
                            oM.asymptotePoint2 = new PointF(oM.points.get(4).x - 5f, oM.points.get(4).y - 5f);
                            oM.step = 0;


                        } else {
                            oM.asymptotePoint1 = new PointF(oM.points.get(4).x, oM.points.get(4).y - 5f);
                            if (wallstart.x <= oM.asymptotePoint1.x) {
                                pointAsymptote2 = new PointF(wallstart.x, wallstart.y - 5f);
                                oM.asymptotePoint2 = pointAsymptote2;
                                // The cast truncates the distance before scaling, so a horizontal
                                // gap of 3.7 gives step 30, not 37.
                                oM.step = (int) (Math.abs(wallstart.x - oM.asymptotePoint1.x)) * 10;
                            } else if (wallendp.x <= oM.asymptotePoint1.x) {
                                pointAsymptote2 = new PointF(wallendp.x, wallendp.y - 5f);
                                oM.asymptotePoint2 = pointAsymptote2;
                                oM.step = (int) (Math.abs(wallendp.x - oM.asymptotePoint1.x)) * 10;
                            } else {
                                pointAsymptote2 = new PointF(oM.points.get(4).x - 5f, oM.points.get(4).y - 5f);
                                oM.asymptotePoint2 = pointAsymptote2;
                                oM.step = (int) 0;
                            }
                        }
                        // With step 0, the second asymptote point ends up 2 further left and level
                        // with the first, whichever branch set it.
                        if (oM.step == 0) {
                            oM.asymptotePoint2.x -= 2;

                            oM.asymptotePoint2.y = oM.asymptotePoint1.y;
                        }
                        w.length = oM.thick;

                        // swap the door's outer edge (points 4, 5) with its inner edge (points 0, 1)
                        float[] t = new float[]{oM.points.get(4).x, oM.points.get(4).y,
                                oM.points.get(5).x, oM.points.get(5).y};
                        // Points 4 and 5 are overwritten in place, which is why their old
                        // coordinates were copied into t first.
                        oM.points.get(4).set(oM.points.get(0).x, oM.points.get(0).y);
                        oM.points.get(5).set(oM.points.get(1).x, oM.points.get(1).y);
                        oM.points.get(0).set(t[0], t[1]);
                        oM.points.get(1).set(t[2], t[3]);
                        // Only the first matching wall is used.
                        break;
                    }
                }
            }
        }
    }

}
