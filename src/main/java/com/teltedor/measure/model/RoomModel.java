/*
 * Models one room of a floor plan: ordered vertices, a label position, names, two wall lists and
 * measured values that deepCopy copies together. The string constructors read back the label,
 * names and points that roomModelToJson writes. Walls are written from a list the caller passes in
 * and are never read back. Every wall lookup, including getRoomBulgeWalls, scans tempRealityWalls,
 * so that list must be assigned before any lookup runs. getIndexByPoint matches vertices with
 * PointF.equals, while wall adjacency uses GeometryUtils.isNearlyEqualPoint.
 */
package com.teltedor.measure.model;

import android.graphics.RectF;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Polygon;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomModel implements Serializable {
    /**
     * Label anchor: changeRoomLabelPosition sets it to the centroid of points, and the JSON
     * constructors store NaN when the key is missing, as optDouble does.
     */
    public float labelX;
    public float labelY;
    public String name;
    public String funcName;
    public ArrayList<PointF> points;
    public ArrayList<PointF> outPoints;
    public ArrayList<WallModel> realityWalls;

    /**
     * No constructor fills this list, so it stays null until a caller assigns it.
     */
    public ArrayList<WallModel> tempRealityWalls;

    public float distance1;
    public float distance2;
    public float height;
    public float step;
    public float length;
    public PointF asymptotePoint1;
    public PointF asymptotePoint2;
    public OpeningModel door;
    public RectF outRect;
    public RectF nameStrRect;
    public ArrayList<PointF> originPoints;


    /**
     * Starts with empty points and realityWalls lists and empty strings; every other reference
     * field, tempRealityWalls included, stays null.
     */
    public RoomModel() {
        labelX = 0;
        labelY = 0;
        name = "";
        funcName = "";
        points = new ArrayList<>();
        realityWalls = new ArrayList<WallModel>();
    }


    /**
     * name and funcName are assigned before the points array is read, so they survive a missing
     * points key. A string that is not JSON at all leaves them null and points empty. In every
     * path realityWalls ends null.
     */
    public RoomModel(String str) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            labelX = (float) jsonObject.optDouble("labelX");
            labelY = (float) jsonObject.optDouble("labelY");
            name = jsonObject.optString("name");
            funcName = jsonObject.optString("funcName");

            // getJSONArray throws when "points" is missing or not an array, which includes the ""
            // written for null points; the catch then leaves points empty.
            JSONArray pointsArrayObject = jsonObject.getJSONArray("points");
            points = new ArrayList<>();
            if (pointsArrayObject != null)
                for (int i = 0; i < pointsArrayObject.length(); i++) {
                    // Each element is turned back into a string before IdGenerator.jsonToPoint
                    // parses it into a PointF.
                    points.add(IdGenerator.jsonToPoint(pointsArrayObject.get(i).toString()));
                }

            realityWalls = null;

        } catch (JSONException e) {
            e.printStackTrace();
            points = new ArrayList<>();
        }
    }

    /**
     * Reads the same keys in the same way as the one-argument form, and realityWalls likewise ends
     * null.
     */
    public RoomModel(String str, ArrayList<WallModel> realityWallsArg) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            labelX = (float) jsonObject.optDouble("labelX");
            labelY = (float) jsonObject.optDouble("labelY");
            name = jsonObject.optString("name");
            funcName = jsonObject.optString("funcName");

            JSONArray pointsArrayObject = jsonObject.getJSONArray("points");
            points = new ArrayList<>();
            if (pointsArrayObject != null)
                for (int i = 0; i < pointsArrayObject.length(); i++) {
                    points.add(IdGenerator.jsonToPoint(pointsArrayObject.get(i).toString()));
                }

            realityWalls = null;

        } catch (JSONException e) {
            e.printStackTrace();
            points = new ArrayList<>();
        }
    }


    /**
     * Writes walls from walsModelsTemp rather than from either wall field of this room, and passes
     * type unchanged to each WallModel.wallModelToJson. Any failed put makes the method return
     * null instead of a partial object.
     */
    public JSONObject roomModelToJson(ArrayList<WallModel> walsModelsTemp, int type) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("labelX", labelX);
            jsonObject.put("labelY", labelY);
            jsonObject.put("name", name);
            jsonObject.put("funcName", funcName);


            JSONArray pointArray = new JSONArray();
            if (points != null) {
                for (PointF pointF : points) {
                    JSONObject pointObject = IdGenerator.pointToJson(pointF);
                    pointArray.put(pointObject);
                }
                jsonObject.put("points", pointArray);
            } else {
                jsonObject.put("points", "");
            }

            JSONArray wallsArray = new JSONArray();
            if (walsModelsTemp != null) {

                for (WallModel wallModel : walsModelsTemp) {
                    // Null entries are skipped, so the written array can be shorter than the list
                    // passed in.
                    if (wallModel != null) {
                        JSONObject wallModelObject = wallModel.wallModelToJson(type);
                        wallsArray.put(wallModelObject);
                    }
                }

                jsonObject.put("realityWalls", wallsArray);

            } else {
                // With a null list the key holds an empty string, not an empty array.
                jsonObject.put("realityWalls", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }


    // 是否与多边形的顶点相同
    public boolean isEqualPolygon(Polygon polygon) {
        // True when both have the same vertex count and polygon.indexOfPoint finds each room
        // vertex. Order is ignored, so room [A, B, C] matches polygon [C, A, B].
        if (points.size() != polygon.points.size()) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            int index = polygon.indexOfPoint(points.get(i));
            if (index == -1) {
                return false;
            }
        }
        return true;
    }

    // 获取点在房间顶点中的索引，没有则返回 -1
    public int getIndexByPoint(PointF pointF) {
        // Returns the first match, so a repeated vertex reports its earlier index; -1 when nothing
        // matches, an empty list included.
        int results = -1;
        for (int i = 0; i < points.size(); i++) {
            if (pointF.equals(points.get(i))) {
                results = i;
                break;
            }
        }
        return results;
    }

    // 判断此room是否包含另一个room的所有顶点
    public boolean isSurroundRoom(RoomModel roomModel) {
        // True when every vertex of roomModel is among this room's points. Extra vertices here are
        // allowed, and a room with no points always counts as surrounded.
        boolean result = true;
        for (int i = 0; i < roomModel.points.size(); i++) {
            PointF pointF = roomModel.points.get(i);
            int index = getIndexByPoint(pointF);
            if (index == -1) {
                result = false;
                break;
            }
        }
        return result;
    }

    // 判断是否是包含关系
    public boolean isEqualRoom(RoomModel roomModel) {

        // This is the subset test in the other direction from isSurroundRoom: true when this room
        // has no more vertices than roomModel and each of them appears there. For example, a
        // 4-vertex room whose corners all appear in a 6-vertex room gives true, while the reverse
        // call fails the size check at once.
        if (points.size() > roomModel.points.size()) {
            return false;
        }

        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            int index = roomModel.getIndexByPoint(pointF);
            if (index == -1) {
                return false;
            }
        }

        return true;
    }


    /**
     * Copies fields one by one and rebuilds the rectangles, asymptote points and door. Because it
     * starts from the default constructor, a null points or realityWalls in the source becomes an
     * empty list in the copy.
     */
    public RoomModel deepCopy() {
        RoomModel roomModelNew = new RoomModel();

        roomModelNew.labelX = labelX;
        roomModelNew.labelY = labelY;
        roomModelNew.name = name;
        roomModelNew.funcName = funcName;

        if (nameStrRect != null) {
            roomModelNew.nameStrRect = new RectF(nameStrRect);
        }

        if (points != null) {
            roomModelNew.points = PointF.copyPoints(points);
        }

        if (realityWalls != null) {
            roomModelNew.realityWalls = WallModel.copyWalls(realityWalls);
        }

        if (tempRealityWalls != null) {
            roomModelNew.tempRealityWalls = WallModel.copyWalls(tempRealityWalls);
        }

        roomModelNew.distance1 = distance1;
        roomModelNew.distance2 = distance2;
        roomModelNew.height = height;
        roomModelNew.step = step;
        roomModelNew.length = length;

        if (asymptotePoint1 != null) {
            roomModelNew.asymptotePoint1 = new PointF(asymptotePoint1);
        }

        if (asymptotePoint2 != null) {
            roomModelNew.asymptotePoint2 = new PointF(asymptotePoint2);
        }

        if (door != null) {
            roomModelNew.door = door.deepCopy();
        }

        if (outRect != null) {
            roomModelNew.outRect = new RectF(outRect);
        }

        if (originPoints != null) {
            roomModelNew.originPoints = PointF.copyPoints(originPoints);
        }

        return roomModelNew;
    }

    /**
     * Collects each wall in tempRealityWalls whose start or end corner is within the tolerance of
     * GeometryUtils.isNearlyEqualPoint of pointF. The result is never null and is empty when no
     * wall touches the point.
     */
    public ArrayList<WallModel> getRealityWallsByPoint(PointF pointF) {
        ArrayList<WallModel> wallModelList = new ArrayList<>();
        for (WallModel wallModel : tempRealityWalls) {
            PointF sPointF = wallModel.startCorner.convertToPoint();
            PointF ePointF = wallModel.endCorner.convertToPoint();
            if (GeometryUtils.isNearlyEqualPoint(sPointF, pointF) ||
                    GeometryUtils.isNearlyEqualPoint(ePointF, pointF)) {
                wallModelList.add(wallModel);
            }
        }

        return wallModelList;
    }

    // 获取在此墙起点相连的另一面墙
    public WallModel getStartWallWithWallModel(WallModel wallModelArg) {
        // Returns the first other wall touching this wall's start corner, treating walls with the
        // same name as the same wall, or null if there is none. When several walls meet there, the
        // earliest in tempRealityWalls wins.
        ArrayList<WallModel> wallModelList = getRealityWallsByPoint(wallModelArg.startCorner.convertToPoint());
        if (wallModelList != null) {
            for (WallModel wallModel : wallModelList) {
                if (!wallModel.name.equals(wallModelArg.name)) {
                    return wallModel;
                }
            }
        }
        return null;
    }

    // 获取在此墙终点相连的另一面墙
    public WallModel getEndWallWithWallModel(WallModel wallModelArg) {
        ArrayList<WallModel> wallModelList = getRealityWallsByPoint(wallModelArg.endCorner.convertToPoint());
        if (wallModelList != null) {
            for (WallModel wallModel : wallModelList) {
                if (!wallModel.name.equals(wallModelArg.name)) {
                    return wallModel;
                }
            }
        }
        return null;
    }

    // 获取所有的构造突出部分
    public ArrayList<ArrayList<String>> getRoomBulgeWalls() {
        // Returns one [start neighbour, wall, end neighbour] name triple for each wall where both
        // turns bend against the reference direction and the neighbours' ends are close. A wall
        // may appear in several triples.
        ArrayList<ArrayList<String>> stringsList = new ArrayList<>();

        // 参考向量
        Vector2 vector1 = new Vector2(50, 0); // 0
        // With vector1 = (50, 0) and this vector, tempDir = 50 * -50 - 0 * 0 = -2500. It is always
        // negative, so a turn passes the test below only when its cross product is positive.
        Vector2 vector2 = new Vector2(0, -50);// 90

        // 判断顺时针还是 逆时针
        float tempDir = vector1.x * vector2.y - vector2.x * vector1.y;

        for (WallModel wallModely : tempRealityWalls) {

            WallModel wallModelStart = getStartWallWithWallModel(wallModely);

            WallModel wallModelEnd = getEndWallWithWallModel(wallModely);

            if (wallModelStart != null && wallModelEnd != null) {

                // 前一面墙终点到后一面墙的距离
                PointF pointF = wallModelStart.endCorner.convertToPoint();

                PointF sPointF = wallModelEnd.startCorner.convertToPoint();

                PointF ePointF = wallModelEnd.endCorner.convertToPoint();

                // distancePathResult is the distance from the previous wall's end corner to the
                // point that projectOntoSegment returns for it on the next wall's start-to-end
                // segment.
                PointF pointFResult = GeometryUtils.projectOntoSegment(pointF, sPointF, ePointF);

                float distancePathResult = GeometryUtils.distance(pointFResult, wallModelStart.endCorner.convertToPoint());

                // 前一面的方向
                Vector2 vector3 = new Vector2(wallModelStart.endCorner.x - wallModelStart.startCorner.x,
                        wallModelStart.endCorner.y - wallModelStart.startCorner.y);

                // 当前面的方向
                Vector2 vector4 = new Vector2(wallModely.endCorner.x - wallModely.startCorner.x,
                        wallModely.endCorner.y - wallModely.startCorner.y);

                // 后面一面的方向
                Vector2 vector5 = new Vector2(wallModelEnd.endCorner.x - wallModelEnd.startCorner.x,
                        wallModelEnd.endCorner.y - wallModelEnd.startCorner.y);

                // (下面是判断法方向，顺时针还是逆时针)
                // 前一面与当前面的向量的叉积
                float direction1 = vector3.x * vector4.y - vector4.x * vector3.y;

                // 当前面与后边一面的向量的叉积
                float direction2 = vector4.x * vector5.y - vector5.x * vector4.y;

                // Example: a previous wall (0,0)->(100,0), this wall (100,0)->(100,30) and a next
                // wall (100,30)->(0,30) give direction1 = 100*30 - 0*0 = 3000 and direction2 = 0*0
                // - (-100)*30 = 3000. Both are positive against tempDir = -2500, so the three
                // names are grouped if the gap is at most 50.
                float distanceThreshold = 50;

                Logger.e("RoomModel", "distance" + " : --" + distancePathResult);

                // 两个转向都与参考方向相反 且 点到线的距离不大于 50
                if (direction1 * tempDir < 0 && direction2 * tempDir < 0 && distancePathResult <= distanceThreshold) {

                    ArrayList<String> stringsName = new ArrayList<>();
                    stringsName.add(wallModelStart.name);
                    stringsName.add(wallModely.name);
                    stringsName.add(wallModelEnd.name);

                    stringsList.add(stringsName);
                }
            }
        }
        return stringsList;
    }

    public WallModel getRealityWallByName(String name) {
        for (WallModel wallModel : tempRealityWalls) {
            if (wallModel.name.equals(name)) {
                return wallModel;
            }
        }
        return null;
    }

    /**
     * Rooms are equal when their names are equal, whatever their points are. A null name never
     * equals anything except the same instance.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof RoomModel)) {
            return false;
        }

        String nameC = ((RoomModel) o).name;

        if (nameC != null && nameC.equals(name)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }


    // 根据房间顶点更新房间标签位置
    public void changeRoomLabelPosition() {

        // The Polygon receives this room's own points list, not a copy, and the label takes its
        // centroid.
        Polygon polygon = new Polygon();
        polygon.points = points;
        PointF center = polygon.centroid();

        this.labelX = center.x;
        this.labelY = center.y;
    }

    /**
     * A null input gives an empty list. Each room goes through deepCopy, so no RoomModel in the
     * result is shared with the input.
     */
    public static ArrayList<RoomModel> copyRooms(ArrayList<RoomModel> modelArrayList) {
        ArrayList<RoomModel> modelNew = new ArrayList<>();

        if (modelArrayList == null) {
            return modelNew;
        }

        for (RoomModel roomModel : modelArrayList) {
            modelNew.add(roomModel.deepCopy());
        }

        return modelNew;
    }
}
