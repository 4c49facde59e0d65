package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole floor plan: corners, walls, rooms, openings, boxes and texts. Walls, openings,
 * rooms and boxes resolve their references against the corner and wall lists, so those lists must
 * be filled first.
 */
public class DrawModel implements Serializable {

    private static Context mContext = FWApplication.getAppContext();

    private ArrayList<CornerModel> corners;

    /**
     * Only the soft export reads this list; it is written out in place of corners there.
     */
    public ArrayList<CornerModel> middleCorners = new ArrayList<CornerModel>();

    private ArrayList<WallModel> walls;
    private ArrayList<RoomModel> rooms;
    private SettingModel settings;
    private ArrayList<OpeningModel> openings;
    private ArrayList<BoxModel> boxes;
    private ArrayList<TextModel> texts;


    public ArrayList<String> mDeleteIds = new ArrayList<>();

    public int compassAngle = 0;
    public float floorHeight = AppConfig.defaultFloorHeight;

    /**
     * 户型外部框
     */
    public ArrayList<LineSegment> outLines;

    public ArrayList<LineSegment> delLines;

    public DrawModel() {
        corners = new ArrayList<CornerModel>();
        walls = new ArrayList<WallModel>();
        rooms = new ArrayList<RoomModel>();
        this.settings = new SettingModel();
        openings = new ArrayList<OpeningModel>();
        boxes = new ArrayList<BoxModel>();
        texts = new ArrayList<TextModel>();
        delLines = new ArrayList<>();
        outLines = new ArrayList<>();
    }

    /**
     * The context is static, so this constructor replaces it for every instance, not just this
     * one.
     */
    public DrawModel(Context context) {
        mContext = context;
        corners = new ArrayList<CornerModel>();
        walls = new ArrayList<WallModel>();
        rooms = new ArrayList<RoomModel>();
        this.settings = new SettingModel();
        openings = new ArrayList<OpeningModel>();
        boxes = new ArrayList<BoxModel>();
        texts = new ArrayList<TextModel>();
        delLines = new ArrayList<>();
        outLines = new ArrayList<>();
    }

    /**
     * Parses in a fixed order, corners, walls, openings, rooms, boxes, then texts, because each
     * later part looks up items from the earlier lists. outLines stays null until the out_walls
     * step runs.
     */
    public DrawModel(String json) {
        Logger.e("json", json);
        corners = new ArrayList<CornerModel>();
        walls = new ArrayList<WallModel>();
        rooms = new ArrayList<RoomModel>();
        this.settings = new SettingModel();
        openings = new ArrayList<OpeningModel>();
        boxes = new ArrayList<BoxModel>();
        texts = new ArrayList<TextModel>();
        delLines = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(json);
            if (dataJson.has("settings")) {
                Object settingObject = dataJson.opt("settings");
                settings = new SettingModel(settingObject.toString());
            } else {
                settings = new SettingModel();
            }
            // getJSONArray throws when the key is absent, which jumps to the catch and leaves
            // every later section empty.
            JSONArray cornerArray = dataJson.getJSONArray("corners");
            if (cornerArray != null) {
                for (int j = 0; j < cornerArray.length(); j++) {
                    CornerModel cm = new CornerModel(cornerArray.get(j).toString());
                    corners.add(cm);
                }
            }

            JSONArray wallArray = dataJson.getJSONArray("walls");
            if (wallArray != null) {
                for (int j = 0; j < wallArray.length(); j++) {
                    WallModel wm = new WallModel(wallArray.get(j).toString(), corners);
                    walls.add(wm);
                }
            }
            JSONArray openingArray = dataJson.getJSONArray("openings");
            if (openingArray != null) {
                for (int j = 0; j < openingArray.length(); j++) {
                    OpeningModel om = new OpeningModel(openingArray.get(j).toString(), corners, walls);
                    openings.add(om);
                }
            }
            JSONArray roomArray = dataJson.getJSONArray("rooms");
            if (roomArray != null) {
                for (int j = 0; j < roomArray.length(); j++) {
                    RoomModel roomModel = new RoomModel(roomArray.get(j).toString(), walls);
                    rooms.add(roomModel);
                    // A room's real walls are matched from its points. When the count differs from
                    // the point count, the points are rebuilt and matched again.
                    roomModel.realityWalls = getWallModelsWithPoints(roomModel.points);

                    if (roomModel.realityWalls.size() != roomModel.points.size()) {
                        roomModel.points = rebuildRoomWall(roomModel);
                        roomModel.realityWalls = getWallModelsWithPoints(roomModel.points);
                    }
                }
            }
            JSONArray boxArray = dataJson.getJSONArray("boxes");
            if (boxArray != null) {
                for (int j = 0; j < boxArray.length(); j++) {
                    BoxModel boxModel = new BoxModel(boxArray.get(j).toString(), corners, walls);
                    boxes.add(boxModel);
                }
            }
            JSONArray textArray = dataJson.getJSONArray("texts");
            if (textArray != null) {
                for (int j = 0; j < textArray.length(); j++) {
                    TextModel textModel = new TextModel(textArray.get(j).toString());
                    texts.add(textModel);
                }
            }
            compassAngle = dataJson.optInt("compassAngle");
            if (dataJson.has("floorHeight")) {
                // A missing or non-positive height falls back to the global default.
                floorHeight = (float) dataJson.optDouble("floorHeight");
                if (floorHeight <= 0) {
                    floorHeight = AppConfig.defaultFloorHeight;
                }
                // Writes the loaded height back to the global default, truncated to int, so later
                // models start from it; 275.6 becomes 275.
                AppConfig.defaultFloorHeight = (int) floorHeight;
            } else {
                floorHeight = AppConfig.defaultFloorHeight;
            }
            if (dataJson.has("out_walls")) {
                JSONArray jsonArray = dataJson.optJSONArray("out_walls");
                if (outLines == null) {
                    outLines = new ArrayList<>();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries that fromJson cannot parse come back null and are dropped.
                    LineSegment segment = LineSegment.fromJson((JSONObject) jsonArray.get(i));
                    if (segment != null) {
                        outLines.add(segment);
                    }
                }
            } else {
                outLines = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将数据model转换成json
     */
    public JSONObject modelToJson(boolean outWall) {
        JSONObject json = new JSONObject();
        try {
            json.put("settings", settings.settingModelToJson(0));
            JSONArray cornerList = new JSONArray();
            for (CornerModel corner : corners) {
                cornerList.put(corner.cornerModelToJson(0));
            }
            json.put("corners", cornerList);
            JSONArray wallList = new JSONArray();
            for (WallModel wall : walls) {
                wallList.put(wall.wallModelToJson(0));
            }
            json.put("walls", wallList);
            JSONArray openingList = new JSONArray();
            for (OpeningModel opening : openings) {
                openingList.put(opening.openingModelToJson(0));
            }
            json.put("openings", openingList);
            JSONArray boxList = new JSONArray();
            for (BoxModel box : boxes) {
                boxList.put(box.boxModelToJson(0));
            }
            json.put("boxes", boxList);
            JSONArray textList = new JSONArray();
            for (TextModel text : texts) {
                textList.put(text.textModelToJson());
            }
            json.put("texts", textList);
            JSONArray roomList = new JSONArray();
            for (RoomModel room : rooms) {
                ArrayList<WallModel> roomWalls = room.realityWalls;
                // Serialising recomputes and stores the inward vector on each real wall of the
                // room.
                checkWallVector(roomWalls, room);
                roomList.put(room.roomModelToJson(roomWalls, 0));
            }
            json.put("rooms", roomList);

            if (outWall) {
                JSONArray outWalls = new JSONArray();
                ArrayList<LineSegment> lineSegments = getRoomOutLines();
                for (LineSegment segment : lineSegments) {
                    outWalls.put(segment.toJson());
                }
                json.put("out_walls", outWalls);
            }

            json.put("compassAngle", compassAngle);
            json.put("floorHeight", floorHeight);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    private void checkWallVector(ArrayList<WallModel> roomWalls, RoomModel room) {
        for (WallModel model : room.realityWalls) {
            model.vector = getWallVector(model, room);
        }
    }

    /**
     * Cached: the outline is only rebuilt while the list is empty, so clear it after editing walls
     * to force a rebuild.
     */
    public ArrayList<LineSegment> getRoomOutLines() {
        if (outLines == null) {
            outLines = new ArrayList<>();
        }
        if (outLines.size() <= 0) {
            DrawModel copy = getReconstructionDrawModleWithDrawModel(this);
            ArrayList<WallModel> walls = copy.getWalls();
            for (WallModel wallModel : walls) {
                // Walls shorter than 240 are raised to 240 on the reconstructed copy before the
                // outline is computed from it.
                if (wallModel.length < 240) {
                    wallModel.length = 240;
                }
            }
            copy.calculatePlane();
            copy.reCalculRoomWalls();
            HashMap map = copy.caluFlatView();
            outLines = (ArrayList<LineSegment>) map.get("outsideWalls");
            if (outLines == null) {
                outLines = new ArrayList<>();
            }
            outLines = dealArcOutLines(outLines);
        }
        return outLines;
    }

    /**
     * 将数据model转换成json
     */
    public JSONObject modelToSoftJson() {
        DrawModel copyModle = new SoftDataConvert(deepCopy()).convert();
        if (copyModle == null) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("settings", copyModle.settings.settingModelToJson(1));
            JSONArray cornerList = new JSONArray();
            for (CornerModel corner : copyModle.middleCorners) {
                if (corner != null) {
                    cornerList.put(corner.cornerModelToJson(1));
                }
            }
            json.put("corners", cornerList);

            JSONArray wallList = new JSONArray();
            for (WallModel wall : copyModle.walls) {
                WallModel copyModel = wall.deepCopy();
                wallList.put(copyModel.wallModelToJson(1));
            }
            json.put("walls", wallList);

            JSONArray openingList = new JSONArray();
            for (OpeningModel opening : copyModle.openings) {
                openingList.put(opening.openingModelToJson(1));
            }
            json.put("openings", openingList);

            JSONArray roomList = new JSONArray();
            for (RoomModel room : copyModle.rooms) {
                roomList.put(room.roomModelToJson(room.realityWalls, 1));
            }
            json.put("rooms", roomList);
            JSONArray boxList = new JSONArray();
            for (BoxModel box : copyModle.boxes) {
                BoxModel boxModel = box.deepCopy();
                boxList.put(boxModel.boxModelToJson(1));
            }
            json.put("boxes", boxList);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Returns null for a null room or null points, and an empty list when no wall matches.
     * Otherwise it returns one wall per edge of the rebuilt room outline, in point order, closing
     * back to the first point.
     */
    public ArrayList<WallModel> getRealityWallsByRoomPoints(RoomModel mRoom) {
        if (mRoom == null || mRoom.points == null) {
            return null;
        } else {
            // Fills real walls from the points only when the list is empty.
            if (mRoom.realityWalls.size() <= 0) {
                mRoom.realityWalls.clear();
                mRoom.realityWalls.addAll(getWallModelsWithPoints(mRoom.points));
            }
            if (mRoom.realityWalls.size() <= 0) {
                return new ArrayList<WallModel>();
            }
            ArrayList<WallModel> realityWallList = new ArrayList<WallModel>();

            ArrayList<PointF> roomPoints = rebuildRoomWall(mRoom);
            int pointCount = roomPoints.size();
            for (int p = 0; p < pointCount; p++) {
                PointF p1 = roomPoints.get(p);
                PointF p2 = roomPoints.get((p + 1) % pointCount);
                int a = 0;
                WallModel mWall;
                int count = mRoom.realityWalls.size();
                // Takes the first wall whose two corners both lie on the edge. If none matches,
                // index 0 is used.
                for (int n = 0; n < count; n++) {
                    mWall = mRoom.realityWalls.get(n);
                    if (GeometryUtils.areBothOnSegment(p1, p2, mWall.startCorner.convertToPoint(), mWall.endCorner.convertToPoint())) {
                        a = n;
                        break;
                    }
                }
                WallModel tmpWall = mRoom.realityWalls.get(a);

                float p1p2Distance = GeometryUtils.distance(p1, p2);
                float sc_ec_distance = GeometryUtils.distance(tmpWall.startCorner.convertToPoint(), tmpWall.endCorner.convertToPoint());
                // Edges within 2 units of the matched wall's length reuse a copy of that wall. The
                // copy is flipped when needed so it runs from p1 to p2.
                if (Math.abs(p1p2Distance - sc_ec_distance) < 2) {
                    WallModel realityWall = tmpWall.deepCopy();
                    if (realityWall.startCorner.convertToPoint().equals(p2.x, p2.y)) {
                        CornerModel tmpCorner = realityWall.startCorner;
                        realityWall.startCorner = realityWall.endCorner;
                        realityWall.startCornerName = realityWall.stopCornerName;
                        realityWall.endCorner = tmpCorner;
                        realityWall.stopCornerName = tmpCorner.name;
                    }
                    realityWallList.add(realityWall);
                    realityWall.vector = getWallVector(realityWall, mRoom);
                } else {
                    // Otherwise a new wall spans exactly the edge, keeping the matched wall's
                    // length and height.
                    WallModel realityWall = new WallModel();
                    CornerModel sc = getCornerModel(p1);
                    CornerModel ec = getCornerModel(p2);
                    realityWall.name = IdGenerator.generateId();
                    realityWall.startCorner = sc;
                    realityWall.endCorner = ec;
                    realityWall.startCornerName = sc.name;
                    realityWall.stopCornerName = ec.name;
                    realityWall.length = tmpWall.length;
                    realityWall.height = tmpWall.height;
                    // Dividing by 0.05 scales by 20: a halved edge of 10 gives a distance of 200.
                    realityWall.distance = AppUtils2.halfDimen(p1p2Distance, FWApplication.getAppContext()) / 0.05f;
                    realityWallList.add(realityWall);
                    realityWall.vector = getWallVector(realityWall, mRoom);
                }
            }
            return realityWallList;
        }
    }

    /**
     * Returns a length-5 normal at the wall's midpoint that points into the room. It tries one
     * perpendicular and negates it when the probe point falls outside the room polygon. A null
     * wall yields a default vector.
     */
    private Vector2 getWallVector(WallModel model, RoomModel room) {
        if (model == null) {
            return new Vector2();
        }
        PointF start = model.startCorner.convertToPoint();
        PointF end = model.endCorner.convertToPoint();
        PointF cen = new PointF((start.x + end.x) / 2, (start.y + end.y) / 2);
        Vector2 v1 = new Vector2(end.x - cen.x, end.y - cen.y);
        v1 = v1.normalized().scaled(5).rotated(90);
        PointF point = new PointF(cen.x + v1.x, cen.y + v1.y);
        if (GeometryUtils.isPointInPolygon(room.points, point)) {
            return v1;
        }
        return v1.negatedOf(v1);
    }

    /**
     * Returns a guide line through the first corner whose x or y lies within the snap radius of
     * the point. It needs at least three corners. x is checked before y for each corner, and the
     * ±4000 endpoints just span the canvas.
     */
    public float[] drawAsymptote(PointF point) {
        if (corners == null || corners.size() <= 2) {
            return null;
        }
        float[] line = null;
        for (int n = 0; n < corners.size(); n++) {
            CornerModel corner = corners.get(n);
            float p = point.x - corner.x;
            float q = point.y - corner.y;
            float r = AppUtils2.twiceDimen(6, mContext);
            if (Math.abs(p) < r) {
                line = new float[]{corner.x, -4000, corner.x, 4000};
                break;
            }
            if (Math.abs(q) < r) {
                line = new float[]{-4000, corner.y, 4000, corner.y};
                break;
            }
        }
        return line;
    }

    /**
     * 绘制新的墙线
     */
    public Map drawLineConfirm(PointF stopPoint, PointF centerPoint, int length, int angle, int pointType, boolean tryToClose) {
        Map logicResult = new HashMap();
        // The length is scaled by 0.05 before conversion to screen units, so 3000 becomes 150.
        PointF drawPoint = drawNextPoint(stopPoint, centerPoint, AppUtils2.twiceDimen(length * 0.05f, mContext), angle);
        LineSegment testLine = new LineSegment(drawPoint, centerPoint);
        logicResult.put("flag", "1");
        ArrayList<WallModel> checkWalls = new ArrayList<WallModel>();

        for (int n = 0; n < walls.size(); n++) {
            PointF p = GeometryUtils.segmentIntersectionPoint(centerPoint, drawPoint, new PointF(walls.get(n).startCorner.x, walls.get(n).startCorner.y), new PointF(walls.get(n).endCorner.x, walls.get(n).endCorner.y));
            // Walls for which the intersection helper reports (-1, -1) are kept for the second
            // pass.
            if (p.equals(-1, -1)) {
                checkWalls.add(walls.get(n));
            } else if (!p.equals(0, 0) && !GeometryUtils.isNearlyEqualPoint(centerPoint, p)) {//有交点，但不是第一个点
                logicResult.put("flag", "0");
                return logicResult;
            }
        }

        for (int n = 0; n < checkWalls.size(); n++) {
            PointF p1 = new PointF(checkWalls.get(n).startCorner.x, checkWalls.get(n).startCorner.y);
            PointF p2 = new PointF(checkWalls.get(n).endCorner.x, checkWalls.get(n).endCorner.y);
            if (checkWalls.get(n).type == 1) {
                continue;
            }
            if (GeometryUtils.isOnSegment(p1, p2, drawPoint)) {
                logicResult.put("flag", "2");
            } else {
                logicResult.put("flag", "3");
                logicResult.put("centerPoint", drawPoint);
            }
            // Only the first candidate that is not type 1 decides the flag.
            break;
        }

        if (logicResult.get("flag").equals("1")) {
            if (tryToClose) {
                PointF wallPoint = checkWallPoint(centerPoint, drawPoint);
                if (wallPoint != null) {
                    drawPoint.set(wallPoint);
                }
            }
            // The result is a boxed primitive, so "check" is set every time this branch runs.
            Float newWallLength = checkAndCorrectWallLength(drawPoint, centerPoint);
            if (newWallLength != null) {
                logicResult.put("check", "1");
                logicResult.put("newWallLength", newWallLength);
            }
        }
        logicResult.put("centerPoint", drawPoint);
        return logicResult;
    }

    /**
     * 检测新墙与旧墙是否平行，发现有合法则返回新的drawPoint值，否则返回null
     */
    public PointF checkWallPoint(PointF mStopPoint, PointF newDrawPoint) {
        WallModel wall = getParallelWall(mStopPoint, newDrawPoint);
        if(wall==null){
            return null;
        }
        int wallType = getWallLineType(wall);
        if (wallType == 0) {
            CornerModel corner = getCornerByPoint(mStopPoint);
            if (corner != null) {
                float yx = wall.startCorner.y;
                PointF pYJ = new PointF(mStopPoint.x, yx);
                PointF resultP = GeometryUtils.segmentIntersectionPoint(pYJ, new PointF(newDrawPoint.x, yx), wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
                if (resultP.equals(0, 0)) {
                    corner.y = yx;
                    newDrawPoint.y = corner.y;
                    WallModel w = getWallByCornerName(corner.name);
                    if (w != null) {
                        // The distance is redone from the new corner position at 10 units per
                        // drawing unit.
                        w.distance = (int) (GeometryUtils.distance(w.startCorner.convertToPoint(), w.endCorner.convertToPoint()) * 10);
                    }
                } else {
                    return null;
                }
            }
        } else if (wallType == 1) {
            CornerModel corner = getCornerByPoint(mStopPoint);
            if (corner != null) {
                float xx = wall.startCorner.x;
                PointF pXJ = new PointF(xx, mStopPoint.y);
                PointF resultP = GeometryUtils.findIntersection(pXJ, new PointF(xx, newDrawPoint.y), wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
                if (resultP.equals(0, 0)) {
                    corner.x = xx;
                    newDrawPoint.x = corner.x;
                    WallModel w = getWallByCornerName(corner.name);
                    if (w != null) {
                        w.distance = (int) (GeometryUtils.distance(w.startCorner.convertToPoint(), w.endCorner.convertToPoint()) * 10);
                    }
                } else {
                    return null;
                }
            }
        }
        return newDrawPoint;
    }

    /**
     * 检测新添加的墙体线段与原墙有没有平行墙
     * 上次加入的墙线优先
     */
    public WallModel getParallelWall(PointF sp, PointF dp) {
        if (sp == null || dp == null) {
            return null;
        }
        boolean f1 = Math.abs(sp.x - dp.x) <= 1;
        boolean f2 = Math.abs(sp.y - dp.y) <= 1;
        if (!f1 && !f2) {
            return null;
        }

        CornerModel corner = getCornerByPoint(sp);
        if (corner != null && corner.type == 3) {
            return null;
        }

        for (int n = walls.size() - 1; n >= 0; n--) {
            WallModel oneWall = walls.get(n);
            PointF ssp = oneWall.startCorner.convertToPoint();
            PointF sep = oneWall.endCorner.convertToPoint();
            if (GeometryUtils.segmentsIntersect(ssp, sep, sp, dp)) {
                float addDist = GeometryUtils.distance(GeometryUtils.projectOntoLine(sp, ssp, sep), sp);//sp在oneWall上的投影点到sp的距离
                if (addDist <= 6 && addDist > 0) {
                    int wallType = getWallLineType(oneWall);
                    if (wallType == 0) {
                        // For type 0, the wall is rejected when dp's x lies inside the wall's x
                        // span (the two distances add up to the span) or both points sit on the
                        // wall.
                        if (!(Math.abs(Math.abs(dp.x - oneWall.startCorner.x) + Math.abs(dp.x - oneWall.endCorner.x) -
                                Math.abs(oneWall.startCorner.x - oneWall.endCorner.x)) < 0.1)
                                && !GeometryUtils.areBothOnSegment(sp, dp, oneWall.startCorner.convertToPoint(), oneWall.endCorner.convertToPoint())) {
                            return oneWall;
                        }
                    } else if (wallType == 1) {
                        if (!(Math.abs(Math.abs(dp.y - oneWall.startCorner.y) + Math.abs(dp.y - oneWall.endCorner.y) -
                                Math.abs(oneWall.startCorner.y - oneWall.endCorner.y)) < 0.1)
                                && !GeometryUtils.areBothOnSegment(sp, dp, oneWall.startCorner.convertToPoint(), oneWall.endCorner.convertToPoint())) {
                            return oneWall;
                        }
                    } else {
                        return oneWall;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 检测新墙与已有墙体的重叠并修正墙长，返回新墙的长度
     */
    public float checkAndCorrectWallLength(PointF arPoint, PointF corner) {
        HashMap reWall = new HashMap();
        if (walls == null || walls.size() <= 1) {
            return 240;
        }

        ArrayList<WallModel> mRelaWall = new ArrayList<WallModel>();
        ArrayList<Float> mRelaLength = new ArrayList<Float>();
        WallModel mCorWall = null;
        float minLength = 99999;
        float sepDist = 0;
        // 找到与线段有交集的所有墙线，并保存下距离最小的一个。
        for (WallModel wall : walls) {
            sepDist = isShareWall(wall, arPoint, corner);
            if (sepDist > 0) {
                mRelaWall.add(wall);
                mRelaLength.add(sepDist);
                if (sepDist < minLength) {
                    mCorWall = wall;
                    minLength = sepDist;
                }
            }
        }

        float newWallLength = 240;// 新增墙体初始长度
        if (mRelaWall.size() > 0 && mCorWall != null) {
            // Both branches set the same new length. The nearest wall is shortened only when its
            // own length/10 is at least that distance.
            if ((minLength) > mCorWall.length / 10) {
                newWallLength = minLength * 10;
            } else {
                newWallLength = minLength * 10;
                mCorWall.length = newWallLength;
            }

            for (int nLine = 0; nLine < mRelaWall.size(); nLine++) {
                WallModel wall = mRelaWall.get(nLine);

                // Every other shared wall is cut to ten times its own distance, but only if that
                // is shorter.
                if (!wall.name.equals(mCorWall.name) && ((mRelaLength.get(nLine)) * 10) < wall.length) {
                    wall.length = (mRelaLength.get(nLine)) * 10;
                }
            }
        }
        return newWallLength;
    }


    /**
     * 判断是否与该墙有交集，有则返回距离端点的距离
     *
     * @return 距离，无交集时为-1
     */
    private float isShareWall(WallModel wallModel, PointF p1, PointF p2) {
        PointF p3 = wallModel.startCorner.convertToPoint();
        PointF p4 = wallModel.endCorner.convertToPoint();

        if (!GeometryUtils.segmentsIntersect(p1, p2, p3, p4)) {
            return -1;
        }
        // 墙起点在新墙线上的投影点及其到墙起点的距离
        PointF p12 = GeometryUtils.projectOntoLine(p3, p1, p2);
        float length = GeometryUtils.distance(p12, p3);
        if (length > 51 || length <= 0) {
            return -1;
        }

        PointF p34 = GeometryUtils.projectOntoLine(p1, p3, p4);
        PointF p343 = GeometryUtils.projectOntoLine(p2, p3, p4);
        PointF p120 = GeometryUtils.projectOntoLine(p4, p1, p2);
        if ((GeometryUtils.isNearlyEqualPoint(p1, p12) && GeometryUtils.isNearlyEqualPoint(p2, p120))
                || (GeometryUtils.isNearlyEqualPoint(p1, p120) && GeometryUtils.isNearlyEqualPoint(p2, p12))) {
            return length;
        }
        boolean test1 = GeometryUtils.isStrictlyOnSegment(p3, p4, p34);
        boolean test2 = GeometryUtils.isStrictlyOnSegment(p3, p4, p343);
        boolean test3 = GeometryUtils.isStrictlyOnSegment(p1, p2, p12);
        boolean test4 = GeometryUtils.isStrictlyOnSegment(p1, p1, p120);
        if (test1 || test2 || test3 || test4) {
            return length;
        }
        return -1f;
    }

    /**
     * 判断两条墙体线段是否相交
     *
     * @param p1 线段1的点
     * @param p2 线段1的点
     * @param p3 墙体线段的点
     * @param p4 墙体线段的点
     */
    private boolean isTwoWallCross(PointF p1, PointF p2, PointF p3, PointF p4) {
        if (Math.abs(p3.x - p4.x) < 2) {
            List<Float> value = new ArrayList<Float>();
            value.add(p1.y);
            value.add(p2.y);
            value.add(p3.y);
            value.add(p4.y);
            Collections.sort(value);
            float oWallLength = Math.abs(p1.y - p2.y);
            float nWallLength = Math.abs(p3.y - p4.y);
            float f = value.get(0);
            float g = value.get(3);
            float f2 = (g - f);
            float allLenght = oWallLength + nWallLength;
            return f2 < allLenght;
        } else if (Math.abs(p3.y - p4.y) < 2) {
            List<Float> value = new ArrayList<Float>();
            value.add(p1.x);
            value.add(p2.x);
            value.add(p3.x);
            value.add(p4.x);
            Collections.sort(value);
            float oWallLength = Math.abs(p1.x - p2.x);
            float nWallLength = Math.abs(p3.x - p4.x);
            float f = value.get(0);
            float g = value.get(3);
            float f2 = (g - f);
            float allLenght = oWallLength + nWallLength;
            return f2 < allLenght;
        } else {
            return true;
        }
    }

}
