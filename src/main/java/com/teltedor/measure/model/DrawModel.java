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
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Matrix;
import java.util.Iterator;
import android.text.TextUtils;
import com.teltedor.measure.geometry.Polygon;
import com.teltedor.measure.geometry.RoomGraph;
import android.view.WindowManager;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.graphics.RectF;
import java.util.Comparator;
import com.teltedor.measure.widget.DrawHelper;
import com.teltedor.measure.geometry.WallGroup;


/**
 * Holds the whole floor plan: corners, walls, rooms, openings, boxes and texts. Walls, openings,
 * rooms and boxes resolve their references against the corner and wall lists, so those lists must
 * be filled first.
 */
public class DrawModel implements Serializable {

    private static Context mContext = FWApplication.getInstance();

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
                    realityWall.name = IdGenerator.randomUuid();
                    realityWall.startCorner = sc;
                    realityWall.endCorner = ec;
                    realityWall.startCornerName = sc.name;
                    realityWall.stopCornerName = ec.name;
                    realityWall.length = tmpWall.length;
                    realityWall.height = tmpWall.height;
                    // Dividing by 0.05 scales by 20: a halved edge of 10 gives a distance of 200.
                    realityWall.distance = AppUtils2.halfDimen(p1p2Distance, FWApplication.getInstance()) / 0.05f;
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
            if (GeometryUtils.segmentsOverlap(ssp, sep, sp, dp)) {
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

        if (!GeometryUtils.segmentsOverlap(p1, p2, p3, p4)) {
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


    /**
     * Moves the first corner, searching from the last wall back, that lies near oldPoints; a
     * wall's start is matched before its end. Both the wall's corner object and the corner of the
     * same name in corners are updated. oldPoints is overwritten so the next drag step matches the
     * moved corner.
     */
    public boolean changeStartPoint(PointF oldPoints, PointF newPoint) {
        WallModel wall = null;
        CornerModel changeCor = null;
        for (int j = walls.size() - 1; j >= 0; j--) {
            WallModel wall2 = walls.get(j);
            if (GeometryUtils.isNearlyEqualPoint(wall2.startCorner.convertToPoint(), oldPoints)) {
                wall = wall2;
                changeCor = wall2.startCorner;
                break;
            } else if (GeometryUtils.isNearlyEqualPoint(wall2.endCorner.convertToPoint(), oldPoints)) {
                wall = wall2;
                changeCor = wall2.endCorner;
                break;
            }
        }
        if (wall != null) {

            changeCor.x = newPoint.x;
            changeCor.y = newPoint.y;
            float sizeLength1 = AppUtils2.halfDimen(GeometryUtils.distance(oldPoints, newPoint), FWApplication.getInstance());
            CornerModel changeCor2 = this.getCornerByName(changeCor.name);
            changeCor2.x = newPoint.x;
            changeCor2.y = newPoint.y;
            float sizeLength2 = AppUtils2.halfDimen(GeometryUtils.distance(wall.startCorner.convertToPoint(),
                    wall.endCorner.convertToPoint()), FWApplication.getInstance());
            // Wall length in model units: a halfDimen result of 10 gives 200.
            wall.distance = sizeLength2 / 0.05F;
            oldPoints.x = newPoint.x;
            oldPoints.y = newPoint.y;

            return true;
        }
        return false;
    }

    // corner model of drawline close room 与直线闭合的墙
    public CornerModel getShouldCloseCorner() {
        CornerModel popcorn = null;
        // The loop stops before index 0, so the first corner is never returned. The result is the
        // latest type 3 corner with exactly one wall attached.
        for (int i = corners.size() - 1; i > 0; i--) {
            popcorn = this.getCorners().get(i);
            if (popcorn.type == 3) {
                List<WallModel> mwalls = this.getWallsByCornerName(popcorn.name);
                if (mwalls != null && mwalls.size() == 1) {
                    return popcorn;
                }
            }
        }

        return null;
    }

    /**
     * Result flags: "1" means no usable crossing or the wrong distance, "3 " (with a trailing
     * space) means the crossings disagree, "0" means the crossing lies on an opening, and "2" adds
     * centerPoint and length.
     */
    public Map drawLineClose(PointF closePoint, PointF startPoint,
                             int viewLength, int viewHeight) {

        Logger.e("points", corners.toString());
        Logger.e("points", "startPoints:---" + startPoint.toString());
        Map<String, Object> map = new HashMap<String, Object>();

        //墙之间需要的最小距离
        float limitArea = AppUtils2.twiceDimen(viewLength
                * 0.05F, mContext);
        ArrayList<PointF> tempPoints = new ArrayList<PointF>();
        PointF vertexPoint = null;
        // 交点
        for (int i = 0; i < walls.size(); i++) {
            PointF wal_S = new PointF(walls.get(i).startCorner.x,
                    walls.get(i).startCorner.y);
            PointF wal_E = new PointF(walls.get(i).endCorner.x,
                    walls.get(i).endCorner.y);
            PointF tem = GeometryUtils.findIntersection(startPoint, closePoint,
                    wal_S, wal_E);
            // (0, 0) and (-1, -1) from findIntersection are treated as no crossing, as is a
            // crossing at the start point itself.
            if (!tem.equals(0, 0)
                    && !GeometryUtils.isNearlyEqualPoint(startPoint, tem)
                    && !tem.equals(-1, -1)) {
                tempPoints.add(tem);
                float distanceStart = GeometryUtils.distance(tem, wal_S);
                float distanceEnd = GeometryUtils.distance(tem, wal_E);
                // When a crossing is within 5 of a wall end, the length is measured to that corner
                // instead. The end is tested after the start, so it wins, and a later wall
                // overrides an earlier one.
                if (distanceStart < 5.0f) {
                    vertexPoint = wal_S;
                }
                if (distanceEnd < 5.0f) {
                    vertexPoint = wal_E;
                }
            }
        }
        if (tempPoints.size() == 0) {
            map.put("flag", "1");
        } else {
            boolean flag = true;
            if (tempPoints.size() > 1) {
                // Only neighbouring crossings are compared, so all must be nearly the same point
                // to continue.
                for (int k = 0; k < tempPoints.size() - 1; k++) {
                    if (!GeometryUtils.isNearlyEqualPoint(tempPoints.get(k),
                            tempPoints.get(k + 1))) {
                        map.put("flag", "3 ");
                        flag = false;
                        break;
                    }
                    flag = true;
                }
            }
            if (flag) {
                for (int j = 0; j < openings.size(); j++) {
                    OpeningModel openmodel = openings.get(j);
                    if (GeometryUtils.isStrictlyOnSegment(
                            openmodel.points.get(0),
                            openmodel.points.get(1), tempPoints.get(0))) {

                        map.put("flag", "0");
                        return map;
                    }
                }
                PointF judgePoint = tempPoints.get(0);
                float distance = GeometryUtils.distance(tempPoints.get(0),
                        startPoint);

                // Only a crossing within 1 of limitArea from the start point counts as a close.
                if (Math.abs(limitArea - distance) > 1.0f) {
                    map.put("flag", "1");
                } else {
                    map.put("flag", "2");
                    map.put("centerPoint", tempPoints.get(0));

                    if (vertexPoint != null) {

                        Logger.e("points", vertexPoint.toString());
                        judgePoint = vertexPoint;
                        distance = GeometryUtils.distance(judgePoint,
                                startPoint);
                    }
                    // Same conversion as wall.distance: a halfDimen of 10 gives a length of 200.
                    map.put("length", (float) Math.round(AppUtils2.halfDimen(distance, FWApplication.getInstance())
                            / 0.05F));
                    Logger.e("points", corners.toString());
                    Logger.e("tempPoints", tempPoints.get(0).toString());

                }
            }

        }

        return map;
    }

    /**
     * 判断触点碰到图上哪个点
     */
    public CornerModel isTouchInPoint(PointF point) {
        if (corners == null || corners.size() == 0) {
            return null;
        }
        // Hit box of half-width twiceDimen(18) around each corner. Type 0 corners are never hit.
        // Among hits, the nearest wins; on a tie, the later corner in the list wins.
        float tt = AppUtils2.twiceDimen(18, mContext);
        CornerModel pointResult = null;
        int i = -1;
        float len = 9999999f;
        for (int j = corners.size() - 1; j >= 0; j--) {
            CornerModel pointTemp = corners.get(j);
            if (pointTemp.type == 0) {
                continue;
            }
            float cx = point.x - pointTemp.x;
            float cy = point.y - pointTemp.y;
            float cl = cx * cx + cy * cy;
            if (Math.abs(cx) < tt && Math.abs(cy) < tt && cl < len) {
                len = cl;
                i = j;
            }

        }
        if (i != -1) {
            pointResult = corners.get(i);
        }
        return pointResult;
    }

    public boolean isTouchInStartPoint(PointF pointTemp, PointF point,
                                       int length) {
        float cx = pointTemp.x - point.x;
        float cy = pointTemp.y - point.y;
        float tt = AppUtils2.twiceDimen(length, FWApplication.getInstance());
        // Strict comparison: a touch exactly at the box edge is a miss.
        if (Math.abs(cx) < tt && Math.abs(cy) < tt) {
            return true;
        }
        return false;
    }

    /**
     * Snaps the drag from a corner. The reference direction is the other end of the corner's wall,
     * or opening points 4 and 5 when no wall uses the corner. Returns null when there is no
     * reference or nothing is within 6 degrees, unless isForceClose is set.
     */
    public PointF getClosePonit(CornerModel pointTemp, PointF point,
                                boolean isForceClose) {
        // 判断是否靠近平行线或其延长线
        PointF touchResult = null;
        Vector2 touchVector = new Vector2(point.x - pointTemp.x, point.y
                - pointTemp.y);
        boolean equal = false;
        PointF cornersPoint = pointTemp.convertToPoint();
        WallModel wall = this.getWallByCornerName(pointTemp.name);
        OpeningModel openModel = null;
        if (wall == null) {
            openModel = isOpeningPoint(pointTemp.convertToPoint());
        }
        PointF wall_point = null;
        if (wall != null) {
            PointF startCorn = wall.startCorner.convertToPoint();
            wall_point = startCorn.equals(cornersPoint) ? wall.endCorner
                    .convertToPoint() : wall.startCorner.convertToPoint();

        } else if (openModel != null) {

            wall_point = openModel.points.get(4).equals(cornersPoint) ? openModel.points
                    .get(5) : openModel.points.get(4);
        }
        if (wall_point == null) {
            return null;
        }

        // A reference segment within 0.1 of horizontal or vertical snaps only to the axes. If |x|
        // equals |y|, the general branch below is used instead.
        if (Math.abs(wall_point.x - cornersPoint.x) <= 0.1f
                || Math.abs(wall_point.y - cornersPoint.y) <= 0.1f) {
            equal = true;

        }
        if (Math.abs(touchVector.x) > Math.abs(touchVector.y) && equal) {
            float temp = (float) (touchVector.angleTo(new Vector2(
                    touchVector.x * 5, 0)) / Math.PI * 180);
            if (temp < 6f || isForceClose) {
                if (touchVector.x / touchVector.y > 0) {
                    touchVector.rotatedBack(temp);
                } else {
                    touchVector.rotated(temp);

                }

                touchResult = new PointF(pointTemp.x + touchVector.x,
                        pointTemp.y);
            }
        } else if (Math.abs(touchVector.x) < Math.abs(touchVector.y) && equal) {
            float temp = (float) (touchVector.angleTo(new Vector2(0,
                    touchVector.y * 5)) / Math.PI * 180);
            if (temp < 6f || isForceClose) {
                if (touchVector.y / touchVector.x < 0) {
                    touchVector.rotatedBack(temp);
                } else {
                    touchVector.rotated(temp);

                }

                touchResult = new PointF(pointTemp.x, pointTemp.y
                        + touchVector.y);
            }
        } else {

            // wallVector points from the far end through the corner, so snapping to it extends the
            // wall.
            Vector2 wallVector = new Vector2(cornersPoint.x - wall_point.x,
                    cornersPoint.y - wall_point.y);

            Vector2 verticalVector = wallVector.rotated(90);
            float wallsAngle = (float) (touchVector.angleTo(wallVector)
                    / Math.PI * 180);
            float verticalAngle = (float) (touchVector.angleTo(verticalVector)
                    / Math.PI * 180);

            // 超过90度时取补角，并取反方向
            if (verticalAngle > 90) {
                verticalAngle = 180 - verticalAngle;
                verticalVector = verticalVector.negatedOf(verticalVector);
            }

            // Forced close picks whichever of the wall and its perpendicular is closer, keeping
            // the drag length.
            if (isForceClose) {

                if (wallsAngle < verticalAngle) {
                    Vector2 resultAngle = new Vector2(wallVector).normalize()
                            .scale(GeometryUtils.distance(cornersPoint, point));
                    touchResult = new PointF(resultAngle.x + pointTemp.x,
                            resultAngle.y + pointTemp.y);
                } else {

                    Vector2 resultAngle = new Vector2(verticalVector)
                            .normalize().scale(
                                    GeometryUtils.distance(cornersPoint, point));
                    touchResult = new PointF(resultAngle.x + pointTemp.x,
                            resultAngle.y + pointTemp.y);

                }

            } else if (wallsAngle < 6f) {
                Vector2 resultAngle = new Vector2(wallVector).normalize().scale(
                        GeometryUtils.distance(cornersPoint, point));
                touchResult = new PointF(resultAngle.x + pointTemp.x,
                        resultAngle.y + pointTemp.y);

            } else if (verticalAngle < 6f) {

                Vector2 resultAngle = new Vector2(verticalVector).normalize()
                        .scale(GeometryUtils.distance(cornersPoint, point));
                touchResult = new PointF(resultAngle.x + pointTemp.x,
                        resultAngle.y + pointTemp.y);

            } else {
                // 判断是否靠近水平线或垂直线
                float temp = (float) (touchVector.angleTo(new Vector2(
                        touchVector.x * 5, 0)) / Math.PI * 180);
                if (temp < 6f) {
                    if (touchVector.x / touchVector.y > 0) {
                        touchVector.rotatedBack(temp);
                    } else {
                        touchVector.rotated(temp);

                    }

                    touchResult = new PointF(pointTemp.x + touchVector.x,
                            pointTemp.y);
                } else {
                    temp = (float) (touchVector.angleTo(new Vector2(0,
                            touchVector.y * 5)) / Math.PI * 180);
                    if (temp < 6f) {
                        if (touchVector.y / touchVector.x < 0) {
                            touchVector.rotatedBack(temp);
                        } else {
                            touchVector.rotated(temp);

                        }
                        touchResult = new PointF(pointTemp.x, pointTemp.y
                                + touchVector.y);
                    }
                }
            }

        }

        return touchResult;
    }


    /**
     * 创建门窗
     *
     * @param type 门窗种类
     */
    public HashMap drawOpeningPre(PointF pointCenter, int type, float width) {
        // A zero width is replaced by 1 before building any opening.
        if (width == 0) {
            width = 1;
        }
        switch (type) {
            case 1001:
                return getDoor(pointCenter, type, width);
            case 1002:
                return getFlutterWindow(pointCenter, type, width);
            case 1003:
                return getDoor(pointCenter, type, width);
            case 1004:
                return getStrongElectricityBox(pointCenter, type, width);
            case 1005:
                return getDoor(pointCenter, type, width);
            case 1006:
                // Arc and corner windows ignore the width argument.
                return getArcWindowPre(pointCenter, type);
            case 1007:
                return getCornerWindowPre(pointCenter, type);
            default:
                return getStraightWindow(pointCenter, type, width);
        }
    }


    /**
     * Returns flag "-1" with an unattached window unless the point lies within 30 of a room wall's
     * start corner. It returns "1" only when that corner joins a type 0 wall and a type 1 wall.
     */
    private HashMap getCornerWindowPre(PointF pointCenter, int type) {
        HashMap openMap = new HashMap();
        openMap.put("flag", "-1");
        // This shifts the caller's point in place, and the later corner search uses the shifted
        // position.
        pointCenter.x -= 20f;
        pointCenter.y -= 20f;

        //新增门窗数据
        OpeningModel openModel = new OpeningModel(type);
        openModel.name = IdGenerator.randomUuid();
        openModel.centerPoint = pointCenter;
        openModel.width = 500;
        openModel.anotherWidth = 500;
        openModel.stretchLength = 250;
        openModel.offGroundHeight = 500;
        openModel.openingName = "拐角飘窗";
        ArrayList<PointF> points = new ArrayList<PointF>();
        openModel.points = points;
        getCornerWindowPoints(pointCenter, openModel, points, null, null);
        openMap.put("openModel", openModel);
        if (rooms != null && rooms.size() > 0) {

            WallModel wall1 = null;
            WallModel wall2 = null;
            RoomModel room = null;
            for (RoomModel temp : rooms) {
                if (temp.realityWalls != null && temp.realityWalls.size() > 0) {
                    int size = temp.realityWalls.size();
                    for (int i = 0; i < size; i++) {
                        WallModel wallTemp = temp.realityWalls.get(i);
                        if (GeometryUtils.distance(pointCenter, wallTemp.startCorner.convertToPoint()) <= 30) {
                            // Adding size before the modulo wraps index 0 to the last wall, so
                            // wall1 is always the wall that ends at this corner.
                            wall1 = temp.realityWalls.get(((i - 1) + size) % size);
                            wall2 = wallTemp;
                            room = temp;
                            break;
                        }

                    }
                }
                if (wall1 != null && wall2 != null && room != null) {
                    break;
                }

            }
            if (wall1 == null || wall2 == null || room == null) {
                return openMap;
            } else {
                int wall1Type = getWallLineType(wall1);

                int wall2Type = getWallLineType(wall2);
                // The two line types must sum to exactly 1; any other pair leaves the window
                // unattached.
                if (wall1Type + wall2Type != 1) {

                    return openMap;
                }
                float distance = Math.min(wall1.distance, wall2.distance);
                // Walls shorter than 1000 shrink both legs to half the shorter wall, e.g. 800
                // gives 400 and 400.
                if (distance < 1000) {
                    openModel.width = distance / 2f;
                    openModel.anotherWidth = openModel.width;
                }

                openModel.centerPoint = wall2.startCorner.convertToPoint();
                openModel.roomName = room.name;
                // After the swap, wall1 is the type 0 wall, which the orientation test in
                // getCornerWindowPoints relies on.
                if (wall1Type != 0) {
                    WallModel temp = wall1;
                    wall1 = wall2;
                    wall2 = temp;
                }
                getCornerWindowPoints(pointCenter, openModel, points, wall1, wall2);
            }
        } else {
            return openMap;
        }
        openMap.put("flag", "1");
        return openMap;
    }

    /**
     * Builds ten points around the centre in model units divided by 10: indices 0 to 4 trace the
     * inner outline, 5 to 9 the outer one. With the defaults 500, 500 and 250, anolher is 50,
     * yLength2 is 45 and xLength3 is 20, so the inner corner points are (cx-45, cy), (cx-45,
     * cy+20), (cx+20, cy+20), (cx+20, cy-45) and (cx, cy-45), and the outer ones are (cx-50, cy),
     * (cx-50, cy+25), (cx+25, cy+25), (cx+25, cy-50) and (cx, cy-50). Offsets are truncated to
     * int.
     */
    private void getCornerWindowPoints(PointF pointCenter, OpeningModel openModel, ArrayList<PointF> points, WallModel wall1, WallModel wall2) {
        // pointCenter is the caller's object, so this also moves the caller's point onto the
        // window centre.
        pointCenter.set(openModel.centerPoint);
        float anolher = Math.min(Math.min(openModel.width * 0.2f, openModel.anotherWidth * 0.2f), openModel.stretchLength * 0.2f);
        float xLength1 = anolher / 10;
        float yLength1 = openModel.width / 10;
        float xLength2 = anolher / 10;
        int yLength2 = (int) (openModel.anotherWidth / 10 - xLength2);
        int xLength3 = (int) (openModel.stretchLength / 10 - xLength2);
        // The list is cleared first, so a second call with the walls replaces the unrotated
        // points.
        points.clear();

        int locationX1 = (int) (yLength1 - xLength1);
        int locationY1 = 0;
        points.add(new PointF(pointCenter.x - locationX1, pointCenter.y + locationY1));

        int locationX2 = (int) (yLength1 - xLength1);
        int locationY2 = (int) (xLength3);
        points.add(new PointF(pointCenter.x - locationX2, pointCenter.y + locationY2));

        int locationX3 = (int) (xLength3);
        int locationY3 = (int) (xLength3);
        points.add(new PointF(pointCenter.x + locationX3, pointCenter.y + locationY3));

        int locationX4 = (int) (xLength3);
        int locationY4 = (int) (-yLength2);
        points.add(new PointF(pointCenter.x + locationX4, pointCenter.y + locationY4));

        int locationX5 = 0;
        int locationY5 = (int) (-yLength2);
        points.add(new PointF(pointCenter.x + locationX5, pointCenter.y + locationY5));

        int locationX6 = (int) (openModel.width / 10);
        int locationY6 = 0;
        points.add(new PointF(pointCenter.x - locationX6, pointCenter.y + locationY6));

        int locationX7 = (int) (openModel.width / 10);
        int locationY7 = (int) (openModel.stretchLength / 10);
        points.add(new PointF(pointCenter.x - locationX7, pointCenter.y + locationY7));

        int locationX8 = (int) (openModel.stretchLength / 10);
        int locationY8 = (int) (openModel.stretchLength / 10);
        points.add(new PointF(pointCenter.x + locationX8, pointCenter.y + locationY8));

        int locationX9 = (int) (openModel.stretchLength / 10);
        int locationY9 = (int) (-openModel.anotherWidth / 10);
        points.add(new PointF(pointCenter.x + locationX9, pointCenter.y + locationY9));

        int locationX10 = 0;
        int locationY10 = (int) (-openModel.anotherWidth / 10);
        points.add(new PointF(pointCenter.x + locationX10, pointCenter.y + locationY10));

        if (wall1 == null || wall2 == null) {
            return;
        }
        // 按两面墙的走向旋转或镜像窗的点
        Matrix matrix = null;
        // Mirrors or rotates the points about the centre to match the two walls' directions. Any
        // direction pair not listed here, including equal coordinates, keeps the untransformed
        // layout.
        if (wall1.startCorner.x > wall1.endCorner.x && wall2.startCorner.y < wall2.endCorner.y) {
            matrix = new Matrix();
            matrix.postRotate(180f, openModel.centerPoint.x, openModel.centerPoint.y);

        } else if (wall1.startCorner.x > wall1.endCorner.x && wall2.startCorner.y > wall2.endCorner.y) {
            matrix = new Matrix();
            matrix.postScale(1, -1, openModel.centerPoint.x, openModel.centerPoint.y);

        } else if (wall1.startCorner.x < wall1.endCorner.x && wall2.startCorner.y < wall2.endCorner.y) {
            matrix = new Matrix();
            matrix.postScale(-1, 1, openModel.centerPoint.x, openModel.centerPoint.y);

        }
        if (matrix != null) {
            GeometryUtils.transformPointsInPlace(matrix, points);
        }

    }


    /**
     * Builds a window preview near startPoint. The map holds "flag" "1" with "wall" and
     * "openModel" when fitted to a wall. It holds "flag" "0" with only "openModel" for a free
     * rectangle when there is no wall, no room for it, or no usable foot. In every layout points
     * 0-1 are one long edge, 2-3 the middle line and 4-5 the other long edge.
     */
    private HashMap getArcWindowPre(PointF startPoint, int type){
        HashMap result = new HashMap();
        float OPEN_WIDTH = AppUtils2.twiceDimen(50, FWApplication.getInstance());
        // 15f/2 keeps the argument at 7.5; the integer 15/2 would give 7.
        float OPEN_HEIGHT = AppUtils2.twiceDimen(15f/2, FWApplication.getInstance());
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

            PointF ptC = GeometryUtils.projectOntoLine(startPoint, ptA, ptB);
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
                vector1 = vector1.normalized().scaled(OPEN_WIDTH);
                ptD = ptA;
                ptE = new PointF((ptD.x+vector1.x), (ptD.y+vector1.y));
            }
            // Same snap for end B. This check runs second, so it wins if both ends apply.
            dis = GeometryUtils.distance(ptB, ptC);
            if(dis < OPEN_WIDTH/2){
                flag = false;
                Vector2 vector1 = new Vector2(ptA.x - ptB.x, ptA.y - ptB.y);
                vector1 = vector1.normalized().scaled(OPEN_WIDTH);
                ptD = new PointF((ptB.x+vector1.x), (ptB.y+vector1.y));
                ptE = ptB;
            }
            //可以放窗贴
            if(flag){
                Vector2 vector1 = new Vector2(ptA.x - ptC.x, ptA.y - ptC.y);
                vector1 = vector1.normalized().scaled(OPEN_WIDTH/2);
                ptD = new PointF((ptC.x+vector1.x), (ptC.y+vector1.y));

                Vector2 vector2 = new Vector2(ptB.x - ptC.x, ptB.y - ptC.y);
                vector2 = vector2.normalized().scaled(OPEN_WIDTH/2);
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
            vector = vector.scaled(OPEN_HEIGHT/2);
            windowPoints[4] = new PointF(ptE.x + vector.x, ptE.y + vector.y);
            vector = vector_ptETOptD.rotated(-90).normalized();
            vector = vector.scaled(OPEN_HEIGHT/2);
            windowPoints[2] = new PointF(ptE.x + vector.x, ptE.y + vector.y);
            vector = vector_ptDTOptE.rotated(90).normalized();
            vector = vector.scaled(OPEN_HEIGHT/2);
            windowPoints[3] = new PointF(ptD.x + vector.x, ptD.y + vector.y);
            vector = vector_ptDTOptE.rotated(-90).normalized();
            vector = vector.scaled(OPEN_HEIGHT/2);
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
                vector3 = vector3.scaled(OPEN_HEIGHT/0.5f);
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
                    Vector2 vector4 = vector_ptDTOptE.rotated(-90).normalized();
                    vector4 = vector4.scaled(OPEN_HEIGHT/0.5f);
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
                Vector2 vector3 = vector_ptDTOptE.rotated(-90).normalized();
                vector3 = vector3.scaled(OPEN_HEIGHT/0.5f);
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
                    vector4 = vector4.scaled(OPEN_HEIGHT/0.5f);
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
            vector41 = vector41.scaled(1.2f);
            PointF pt6 = new PointF(vector41.x + pt4.x, vector41.y + pt4.y);
            PointF pt7 = new PointF(0, 0);
            WallModel wallModel = new WallModel();

            for (WallModel item: walls) {
                PointF itempt1 = new PointF(item.startCorner.x, item.startCorner.y);
                PointF itempt2 = new PointF(item.endCorner.x, item.endCorner.y);
                pt7 = GeometryUtils.segmentIntersectionPoint(itempt1, itempt2, pt4, pt6);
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
                    vector5 = vector5.scaled(2);
                    pt5 = new PointF(pt5.x + vector5.x, pt5.y + vector5.y);
                }else{
                    Vector2 vector5 = new Vector2(pt4.x - windowPoints[0].x, pt4.y - windowPoints[0].y);
                    vector5 = vector5.negatedOf(vector5);
                    pt4 = new PointF(windowPoints[0].x + vector5.x, windowPoints[0].y + vector5.y);
                    vector5 = vector5.scaled(2);
                    pt5 = new PointF(pt5.x + vector5.x, pt5.y + vector5.y);
                }
                Vector2 vector5 =new Vector2(pt5.x - pt4.x, pt5.y - pt4.y);
                vector5 = vector5.scaled(1.2f);
                PointF newpt6 = new PointF(vector5.x + pt4.x, vector5.y + pt4.y);
                for (WallModel iten: walls) {
                    PointF itempt1 = new PointF(iten.startCorner.x, iten.startCorner.y);
                    PointF itempt2 = new PointF(iten.endCorner.x, iten.endCorner.y);
                    pt7 = GeometryUtils.segmentIntersectionPoint(itempt1, itempt2, pt4, newpt6);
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
            normalVector = normalVector.normalized().scaled(OPEN_HEIGHT+2);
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
            Vector2 asymptoteOffset = tmepPt.scaled(2);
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
        ptBO = ptBO.normalized();
        ptBO = ptBO.scaled(15);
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

       float OPEN_WIDTH = AppUtils2.twiceDimen(50, FWApplication.getInstance());
       float OPEN_HEIGHT = AppUtils2.twiceDimen(20, FWApplication.getInstance());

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

       PointF ptC = GeometryUtils.projectOntoLine(startPoint, ptA, ptB);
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
           vector1 = vector1.normalized().scaled(OPEN_WIDTH);
           ptD = ptA;
           ptE = new PointF((ptD.x+vector1.x), (ptD.y+vector1.y));
       }
       dis = GeometryUtils.distance(ptB, ptC);
       if(dis < OPEN_WIDTH/2){
           flag = false;
           Vector2 vector1 = new Vector2(ptA.x - ptB.x, ptA.y - ptB.y);
           vector1 = vector1.normalized().scaled(OPEN_WIDTH);
           ptD = new PointF((ptB.x+vector1.x), (ptB.y+vector1.y));
           ptE = ptB;
       }
       //端点放在垂足两侧
       if(flag){
           Vector2 vector1 = new Vector2(ptA.x - ptC.x, ptA.y - ptC.y);
           vector1 = vector1.normalized().scaled(OPEN_WIDTH/2);
           ptD = new PointF((ptC.x+vector1.x), (ptC.y+vector1.y));

           Vector2 vector2 = new Vector2(ptB.x - ptC.x, ptB.y - ptC.y);
           vector2 = vector2.normalized().scaled(OPEN_WIDTH/2);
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
           vector3 = vector3.scaled(5);
           arcWall.asymptotePoint1 = new PointF(ptE.x + vector3.x, ptE.y + vector3.y);
           arcWall.asymptotePoint2 = new PointF(ptB.x + vector3.x, ptB.y + vector3.y);
           HashMap resultMap = isInRoomWithPoint(arcWall.asymptotePoint1,rooms);
           if("0".equals(resultMap.get("type"))){
               vector3 = vector3.negatedOf(vector3);
               arcWall.asymptotePoint1 = new PointF(ptE.x + vector3.x, ptE.y + vector3.y);
               arcWall.asymptotePoint2 = new PointF(ptB.x + vector3.x, ptB.y + vector3.y);
           }
           if(arcWall.asymptotePoint1.equals(arcWall.asymptotePoint2)){
               Vector2 vector4 = vector_ptDTOptE.rotated(90).normalized();
               vector4 = vector4.scaled(5);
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
           Vector2 vector3 = vector_ptDTOptE.rotated(90).normalized();
           vector3 = vector3.scaled(5);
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
               vector4 = vector4.scaled(5);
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

       PointF ptRef = new PointF(ptD0.x +vectorC.scaled(5).x, ptD0.y + vectorC.scaled(5).y);

       Vector2 controlOffset = vectorC.scaled(OPEN_HEIGHT);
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



    /**
     * Builds a door of openType at startPoint. "flag" "0" comes with only "openModel" for a
     * free-standing door. "flag" "1" adds "wall" when the door is snapped to a wall that belongs
     * to a room.
     */
    private HashMap getDoor(PointF startPoint, int openType, float scale) {
        HashMap<String, Object> result = new HashMap<>();
        // For types 1003 and 1005 an empty map with no "flag" is returned in one case. That
        // happens if any non-zero-length wall outside every room has no opening of those types
        // whose points 4 and 5 equal its corners, in either order. Callers must handle the missing
        // key.
        if (1003 == openType || 1005 == openType) { // 存在不属于任何房间且未放置此类门的墙时不添加
            for (int i = walls.size() - 1; i >= 0; i--) {
                WallModel wallModel = walls.get(i);
                if ((wallModel == null || !isErrorWall(wallModel))
                        && wallModel.distance != 0
                        && getRoomsWithWall(wallModel).size() == 0) {
                    boolean isHasDoor = false;
                    PointF startCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                    PointF endCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                    for (OpeningModel openingModel : openings) {
                        if (1003 == openingModel.openingType || 1005 == openingModel.openingType) {
                            if (startCorner.equals(openingModel.points.get(4))
                                    && endCorner.equals(openingModel.points.get(5))
                                    || startCorner.equals(openingModel.points.get(5))
                                    && endCorner.equals(openingModel.points.get(4))) {
                                isHasDoor = true;
                            }
                        }
                    }
                    if (!isHasDoor) {
                        return result;
                    }
                }
            }
        }

        // Sizes are divided by scale so the door keeps the same screen size at any zoom. A scale
        // of 2 halves both disp and heightDisp.
        float width = AppUtils2.twiceDimen(140.0F, FWApplication.getInstance());
        float height = AppUtils2.twiceDimen(17.5F, FWApplication.getInstance());
        float disp = width / scale;
        float heightDisp = height / scale;
        OpeningModel openingModel = new OpeningModel(openType);

        // Snaps to a wall within 30 of the touch point. Arc walls are not snapped to.
        WallModel wallModel = getSelectedWallBydistance(startPoint, 30.0F, walls, false);
        ArrayList relevantRooms = new ArrayList();
        // Free-standing layout: rows at y − h/2, y and y + h/2, each with left then right x at ±
        // disp/2. This gives indices 0–1, 2–3 and 4–5.
        if (wallModel == null || wallModel.isArcwall == 1) {
            openingModel.centerPoint = startPoint;
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y + heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y + heightDisp / 2));
            result.put("flag", "0");
            result.put("openModel", openingModel);
            return result;
        } else {
            relevantRooms = getRoomsWithWall(wallModel);
        }
        if (relevantRooms == null || relevantRooms.size() == 0) {
            openingModel.centerPoint = startPoint;
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y + heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y + heightDisp / 2));
            result.put("flag", "0");
            result.put("openModel", openingModel);
            return result;
        }
        PointF[] points = new PointF[6];
        // 墙两角点
        PointF startCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF endCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        // 鼠标位置点在墙上投影点
        PointF pointB = GeometryUtils.projectOntoSegment(startPoint, startCorner, endCorner);
        // A projection of exactly (0,0) is treated as no projection and gives the same
        // free-standing door as above.
        if (pointB.equals(0, 0)) {
            openingModel.centerPoint = startPoint;
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y - heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y));
            openingModel.points.add(new PointF(startPoint.x - disp / 2, startPoint.y + heightDisp / 2));
            openingModel.points.add(new PointF(startPoint.x + disp / 2, startPoint.y + heightDisp / 2));
            result.put("flag", "0");
            result.put("openModel", openingModel);
            return result;
        }
        // 门长不超过墙长的0.8倍
        if (disp > 0.8 * GeometryUtils.distance(startCorner, endCorner)) {
            disp = (float) (0.8 * GeometryUtils.distance(startCorner, endCorner));
        }
        PointF pointC = new PointF(0, 0); // 门头点
        PointF pointD = new PointF(0, 0); // 门尾点
        boolean isInMiddle = true;
        float leftCornerDis = GeometryUtils.distance(startCorner, pointB);
        // Each end check pins the door to a wall corner. The projection lies on the wall, so
        // leftCornerDis + rightCornerDis equals the wall length. Because disp is at most 0.8 of
        // that length, both checks cannot pass together. Example: wall 100, disp 80, projection 10
        // from the start gives C at the start corner and D 80 along the wall.
        if (leftCornerDis < disp / 2) { // 计算门头点，门尾点
            Vector2 vector2 = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
            vector2 = vector2.normalized();
            vector2 = vector2.scale(disp);
            pointD = new PointF(startCorner.x + vector2.x, startCorner.y + vector2.y);
            pointC = startCorner;
            isInMiddle = false;
        }
        float rightCornerDis = GeometryUtils.distance(endCorner, pointB);
        if (rightCornerDis < disp / 2) {
            Vector2 vector2 = new Vector2(startCorner.x - endCorner.x, startCorner.y - endCorner.y);
            vector2 = vector2.normalized();
            vector2 = vector2.scale(disp);
            pointC = new PointF(endCorner.x + vector2.x, endCorner.y + vector2.y);
            pointD = endCorner;
            isInMiddle = false;
        }
        // In the middle case, C and D sit disp/2 from the projection, toward the start and end
        // corners.
        if (isInMiddle) {
            Vector2 vector2 = new Vector2(startCorner.x - pointB.x, startCorner.y - pointB.y);
            vector2 = vector2.normalized();
            vector2 = vector2.scale(disp / 2);
            pointC = new PointF(pointB.x + vector2.x, pointB.y + vector2.y);
            vector2 = new Vector2(endCorner.x - pointB.x, endCorner.y - pointB.y);
            vector2 = vector2.normalized();
            vector2 = vector2.scale(disp / 2);
            pointD = new PointF(pointB.x + vector2.x, pointB.y + vector2.y);
        }
        // points[0] is the head C and points[1] the tail D. Points 2 and 4 are built from D and
        // points 3 and 5 from C, each heightDisp/2 off the door line.
        points[0] = pointC;
        points[1] = pointD;
        // 沿门方向的向量
        Vector2 vector2Y = new Vector2(pointD.x - pointC.x, pointD.y - pointC.y);
        Vector2 vector2YOri = new Vector2(pointC.x - pointD.x, pointC.y - pointD.y);

        Vector2 vector2Y1 = vector2YOri.rotate(90).normalized().scale(heightDisp / 2);
        points[4] = new PointF(pointD.x + vector2Y1.x, pointD.y + vector2Y1.y);

        Vector2 vector2Y4 = vector2YOri.rotate(-90).normalized().scale(heightDisp / 2);
        points[2] = new PointF(pointD.x + vector2Y4.x, pointD.y + vector2Y4.y);

        vector2Y1 = vector2Y.rotate(90).normalized().scale(heightDisp / 2);
        points[3] = new PointF(pointC.x + vector2Y1.x, pointC.y + vector2Y1.y);

        vector2Y4 = vector2Y.rotate(-90).normalized().scale(heightDisp / 2);
        points[5] = new PointF(pointC.x + vector2Y4.x, pointC.y + vector2Y4.y);

        PointF centerPoint = new PointF((points[0].x + points[1].x) / 2, (points[0].y + points[1].y) / 2);
        // The asymptote line runs from the door end nearer a corner to that corner, offset
        // heightDisp/2 to one side. The side is flipped when asymptotePoint1 gets type "0". When
        // the door touches that corner the two points coincide, so the other end and corner are
        // used instead.
        if (GeometryUtils.distance(startCorner, centerPoint) > GeometryUtils.distance(endCorner, centerPoint)) {
            Vector2 vector2Yt = vector2YOri.rotate(90).normalized().scale(heightDisp / 2);
            openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt.x, pointD.y + vector2Yt.y);
            openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt.x, endCorner.y + vector2Yt.y);
            if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) { // 按asymptotePoint1所在位置取反方向
                Vector2 vector2Yt1 = vector2Yt.negatedOf(vector2Yt);
                openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt1.x, pointD.y + vector2Yt1.y);
                openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt1.x, endCorner.y + vector2Yt1.y);
            }
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) { // 两点重合时改用门头一侧
                Vector2 vectorS = vector2Y.rotatedBack(90).normalized().scale(heightDisp / 2);
                openingModel.asymptotePoint1 = new PointF(pointC.x + vectorS.x, pointC.y + vectorS.y);
                openingModel.asymptotePoint2 = new PointF(startCorner.x + vectorS.x, startCorner.y + vectorS.y);
                if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) {
                    Vector2 vector2Yt1 = vectorS.negatedOf(vectorS);
                    openingModel.asymptotePoint1 = new PointF(pointC.x + vector2Yt1.x, pointC.y + vector2Yt1.y);
                    openingModel.asymptotePoint2 = new PointF(startCorner.x + vector2Yt1.x, startCorner.y + vector2Yt1.y);
                }
            }
        } else {
            Vector2 vectorT = vector2Y.rotatedBack(90).normalized().scale(heightDisp / 2);
            openingModel.asymptotePoint1 = new PointF(pointC.x + vectorT.x, pointC.y + vectorT.y);
            openingModel.asymptotePoint2 = new PointF(startCorner.x + vectorT.x, startCorner.y + vectorT.y);
            if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) {
                Vector2 vectort1 = vectorT.negatedOf(vectorT);
                openingModel.asymptotePoint1 = new PointF(pointC.x + vectort1.x, pointC.y + vectort1.y);
                openingModel.asymptotePoint2 = new PointF(startCorner.x + vectort1.x, startCorner.y + vectort1.y);
            }
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) {
                Vector2 vector2Yt = vector2YOri.rotate(90).normalized().scale(heightDisp / 2);
                openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt.x, pointD.y + vector2Yt.y);
                openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt.x, endCorner.y + vector2Yt.y);
                if ("0".equals(isInRoomWithPoint(openingModel.asymptotePoint1, relevantRooms).get("type"))) { // 按asymptotePoint1所在位置取反方向
                    Vector2 vector2Yt1 = vector2Yt.negatedOf(vector2Yt);
                    openingModel.asymptotePoint1 = new PointF(pointD.x + vector2Yt1.x, pointD.y + vector2Yt1.y);
                    openingModel.asymptotePoint2 = new PointF(endCorner.x + vector2Yt1.x, endCorner.y + vector2Yt1.y);
                }
            }
        }
        // 门比例尺参考墙
        PointF pointX3 = new PointF(openingModel.asymptotePoint1.x, openingModel.asymptotePoint1.y);
        PointF pointX4 = new PointF(openingModel.asymptotePoint2.x, openingModel.asymptotePoint2.y);
        Vector2 vectorAB = new Vector2(pointX4.x - pointX3.x, pointX4.y - pointX3.y);
        vectorAB = vectorAB.scale(1.2F / 1); // 门尾漂移大时,保证漂移点可以在墙上找到交点
        PointF pointX5 = new PointF(pointX3.x + vectorAB.x, pointX3.y + vectorAB.y);
        PointF pointX6 = new PointF(0, 0);
        WallModel wallX = new WallModel();
        // The first wall in list order that the extended segment crosses is taken. A (0,0) result
        // from segmentIntersectionPoint counts as no crossing.
        for (WallModel wall : walls) {
            PointF pointX1 = new PointF(wall.startCorner.x, wall.startCorner.y);
            PointF pointX2 = new PointF(wall.endCorner.x, wall.endCorner.y);
            pointX6 = GeometryUtils.segmentIntersectionPoint(pointX1, pointX2, pointX3, pointX5);
            if (!pointX6.equals(0, 0)) {
                wallX = wall;
                break;
            }
        }
        // No wall was crossed, so the search is retried on the other side. pointY3 is pointX3
        // mirrored through the door end nearer to it (2·P − X3), and pointY4 is pointX4 moved by
        // the same offset, −2·(X3 − P). If this also crosses nothing, scaleReferWall stays the
        // blank WallModel made above.
        if (pointX6.equals(0, 0)) {
            PointF pointY3, pointY4;
            if (GeometryUtils.distance(points[0], pointX3) > GeometryUtils.distance(points[1], pointX3)) {
                Vector2 vector2Y5 = new Vector2(pointX3.x - points[1].x, pointX3.y - points[1].y);
                Vector2 vector2Y5O = vector2Y5.negatedOf(vector2Y5);
                pointY3 = new PointF(points[1].x + vector2Y5O.x, points[1].y + vector2Y5O.y);
                Vector2 vector2Y5Ori = vector2Y5O.scale(2);
                pointY4 = new PointF(pointX4.x + vector2Y5Ori.x, pointX4.y + vector2Y5Ori.y);
            } else {
                Vector2 vector2Y5 = new Vector2(pointX3.x - points[0].x, pointX3.y - points[0].y);
                Vector2 vector2Y5O = vector2Y5.negatedOf(vector2Y5);
                pointY3 = new PointF(points[0].x + vector2Y5O.x, points[0].y + vector2Y5O.y);
                Vector2 vector2Y5Ori = vector2Y5O.scale(2);
                pointY4 = new PointF(pointX4.x + vector2Y5Ori.x, pointX4.y + vector2Y5Ori.y);
            }
            vectorAB = new Vector2(pointY4.x - pointY3.x, pointY4.y - pointY3.y);
            vectorAB = vectorAB.scale(1.2F / 1);
            PointF pointX7 = new PointF(pointY3.x + vectorAB.x, pointY3.y + vectorAB.y);
            for (WallModel wall : walls) {
                PointF pointZ2 = new PointF(wall.startCorner.x, wall.startCorner.y);
                PointF pointZ3 = new PointF(wall.endCorner.x, wall.endCorner.y);
                pointX6 = GeometryUtils.segmentIntersectionPoint(pointZ2, pointZ3, pointY3, pointX7);
                if (!pointX6.equals(0, 0)) {
                    wallX = wall;
                    break;
                }
            }
        }
        openingModel.scaleReferWall = wallX;

        // 计算门的平移向量
        HashMap flag = isInRoomWithPoint(relevantRooms, points[5]);
        HashMap flag2 = isInRoomWithPoint(relevantRooms, points[4]);
        Vector2 vector2X;
        if (!"0".equals(flag.get("type")) && !"0".equals(flag2.get("type"))) {
            vector2X = new Vector2(points[3].x - points[0].x, points[3].y - points[0].y);
        } else {
            vector2X = new Vector2(points[5].x - points[0].x, points[5].y - points[0].y);
        }
        openingModel.points.clear();
        for (int i = 0; i < 6; i++) {
            points[i] = new PointF(points[i].x + vector2X.x, points[i].y + vector2X.y);
        }
        // Points are stored in the order 3, 2, 0, 1, 5, 4. Model indices 2 and 3 are therefore the
        // shifted head and tail, and the width below is measured between indices 0 and 1.
        openingModel.points.add(points[3]);
        openingModel.points.add(points[2]);
        openingModel.points.add(points[0]);
        openingModel.points.add(points[1]);
        openingModel.points.add(points[5]);
        openingModel.points.add(points[4]);
        // The asymptote points move back by half the shift, opposite to the door points.
        vector2X = vector2X.scale(0.5F);
        openingModel.asymptotePoint1 = new PointF(openingModel.asymptotePoint1.x - vector2X.x, openingModel.asymptotePoint1.y - vector2X.y);
        openingModel.asymptotePoint2 = new PointF(openingModel.asymptotePoint2.x - vector2X.x, openingModel.asymptotePoint2.y - vector2X.y);
        // The cast applies to scaleUp's result before the integer division, so the value is
        // truncated down to a multiple of 10. For example, 1237.6 becomes 1230.
        openingModel.step = (int) GeometryUtils.scaleUp(GeometryUtils.distance(openingModel.asymptotePoint1, openingModel.asymptotePoint2)) / 10 * 10;
        openingModel.width = (int) GeometryUtils.scaleUp(GeometryUtils.distance(openingModel.points.get(0), openingModel.points.get(1))) / 10 * 10;
        // centerPoint is the midpoint of C and D before the shift above, not of the stored points.
        openingModel.centerPoint = centerPoint;
        openingModel.wallName = wallModel.name;
        result.put("flag", "1");
        result.put("wall", wallModel);
        result.put("openModel", openingModel);
        return result;
    }

    /**
     * 画门窗
     *
     * @param wall      所属墙
     * @param isChecked 是否是改变飘窗和弧形窗属性
     * @return 是否能画成功和绘制门或窗成功的模型
     */
    public Map drawOpening(WallModel wall, OpeningModel opening, boolean isChecked) {
        Map map = null;
        // Types 1001, 1003 and 1005 share drawDoor. Any type not listed, including unknown codes,
        // is drawn as a straight window. isChecked only matters for 1002 and 1006.
        switch (opening.openingType) {
            case 1001:
                map = drawDoor(wall, opening);
                break;
            case 1002: // 飘窗
                map = drawFlutterWindow(wall, opening, isChecked);
                break;
            case 1003:
                map = drawDoor(wall, opening);
                break;
            case 1004: // 强电箱
                map = drawStrongElectricityBox(wall, opening);
                break;
            case 1005:
                map = drawDoor(wall, opening);
                break;
            case 1006: // 弧形窗
                if (isChecked) {
                    map = changeArcWindowValues(wall, opening);
                } else {
                    map = drawArcWindow(wall, opening);
                }
                break;
            case 1007: // 拐角窗
                map = drawCornerWindow(opening);
                break;
            default: // 直窗
                map = drawStraightWindow(wall, opening);
                break;
        }
        return map;
    }

    /**
     * 画拐角窗
     */
    private HashMap<String, Object> drawCornerWindow(OpeningModel opening) {

        return drawCornerWindow(opening, true);
    }

    /**
     * 画拐角窗
     *
     * @param opening
     * @param isVerify 是否校验门窗属性值及与其他门窗、房间的冲突
     */
    private HashMap<String, Object> drawCornerWindow(OpeningModel opening, boolean isVerify) {
        // Result flags are as follows. An empty map means the room, its realityWalls or a corner
        // was not found. "0" means a size exceeds its wall. "1" means the window is too close to a
        // door or window, or shares a corner with another corner window. "5" means it overlaps
        // another corner window or another room. "2" means success. centerPoint and points are
        // rewritten before the checks, so they stay changed on failure too.
        HashMap<String, Object> result = new HashMap<>();
        RoomModel roomModel = getRoomByName(opening.roomName);
        if (roomModel == null) {
            return result;
        }
        ArrayList<WallModel> realityWalls = roomModel.realityWalls;
        if (null == realityWalls) {
            return result;
        }
        int len = realityWalls.size();
        float minDist = Float.MAX_VALUE;
        int index = -1;
        int i;
        // An exact corner match stops the loop with i < len. Otherwise i ends at len and the
        // nearest corner's index is used. An empty wall list leaves index at -1.
        for (i = 0; i < len; i++) {
            WallModel wallModel = realityWalls.get(i);
            if (opening.centerPoint.equals(wallModel.startCorner.convertToPoint())) {
                break;
            } else {
                float dist = GeometryUtils.distance(opening.centerPoint, wallModel.startCorner.convertToPoint());
                if (dist < minDist) {
                    minDist = dist;
                    index = i;
                }
            }
        }
        // 未找到重合的墙角点时取最近的墙角点
        if (i >= len) {
            i = index;
        }
        if (i < 0) {
            return result;
        }

        WallModel wallModelI = realityWalls.get(i);
        // The corner joins wall i and the previous wall; for i = 0 that wraps to the last wall.
        WallModel wallModelI_1 = realityWalls.get((i - 1 + len) % len);
        if (null == wallModelI || null == wallModelI_1) {
            return result;
        }

        float distanceLong;
        float distanceShort;
        WallModel wallLong;
        WallModel wallShort;

        opening.centerPoint.set(wallModelI.startCorner.x, wallModelI.startCorner.y);
        // 判断拐角窗长边与短边
        int lineTypeA = getWallLineType(wallModelI); // 第一根边类型
        getWallLineType(wallModelI_1);
        // A line type of 0 makes wall i the long side; otherwise the previous wall is the long
        // side.
        if (lineTypeA == 0) {
            distanceLong = wallModelI.distance;
            distanceShort = wallModelI_1.distance;
            wallLong = wallModelI;
            wallShort = wallModelI_1;
        } else {
            distanceLong = wallModelI_1.distance;
            distanceShort = wallModelI.distance;
            wallLong = wallModelI_1;
            wallShort = wallModelI;
        }
        // width is checked against the long wall and anotherWidth against the short one. height
        // plus offGroundHeight is checked against the taller of the two walls.
        if (isVerify && (opening.width > distanceLong
                || opening.anotherWidth > distanceShort
                || opening.height + opening.offGroundHeight > Math.max(wallModelI.height, wallModelI_1.height))) {
            result.put("flag", "0");
            return result;
        }
        opening.points.clear();
        getCornerWindowPoints(opening.centerPoint, opening, opening.points, wallLong, wallShort);
        //判断拐角窗与门窗的关系，是否重叠，占位冲突
        if (isVerify) {
            for (OpeningModel item : openings) {
                if (item.openingType == 1003
                        || item.openingType == 1005
                        || item.openingType == 1001
                        || item.openingType == 1002) { // 拐角窗与门窗比较
                    float dis1 = GeometryUtils.distance(item.points.get(0), opening.centerPoint);
                    float dis2 = GeometryUtils.distance(item.points.get(1), opening.centerPoint);
                    if (wallLong.name.equals(item.wallName)) {
                        // An opening on the long wall conflicts when either of its first two
                        // points is closer to the corner than width / 10; for example, width 1200
                        // gives 120. The short wall uses anotherWidth the same way.
                        if (Math.min(dis1, dis2) < opening.width / 10.0F) {
                            result.put("flag", "1");
                            return result;
                        }
                    } else if (wallShort.name.equals(item.wallName)) {
                        if (Math.min(dis1, dis2) < opening.anotherWidth / 10.0F) {
                            result.put("flag", "1");
                            return result;
                        }
                    }
                } else if (item.openingType == 1007) { // 拐角窗与拐角窗比较
                    if (item.centerPoint != null && item.centerPoint.equals(opening.centerPoint)) {
                        result.put("flag", "1");
                        return result;
                    }
                    if (this.crossPolygon(item.points, opening.points)) {
                        result.put("flag", "5");
                        return result;
                    }
                }
            }

            for (RoomModel room : rooms) {
                // Overlap is only checked against other rooms; the corner window's own room is
                // skipped by name.
                if (room.name.equals(roomModel.name)) {
                    continue;
                }
                if (this.crossPolygon(room.points, opening.points)) {
                    result.put("flag", "5");
                    return result;
                }
            }
        }
        result.put("flag", "2");
        return result;
    }

    private HashMap changeArcWindowValues(WallModel wall, OpeningModel opening) {
        HashMap<String, Object> result = new HashMap<>();
        // Flag "4" rejects a stretch too large for the width: width 900 with stretchLength 1000
        // gives 0.9, which is below 0.94.
        if (opening.width / opening.stretchLength < 0.94f) {
            result.put("flag", "4");
            return result;
        }
        WallModel wallModel = getWallByName(opening.wallName);
        // Only an arc wall is updated; otherwise the opening comes back unchanged with flag "2".
        if (wallModel != null && wallModel.isArcwall == 1) {
            wallModel.stretchLength = opening.stretchLength;
            // The control point is the midpoint of points 0 and 1, moved toward the midpoint of
            // points 2 and 3 by stretchLength / 10. For example, a stretchLength of 600 moves it
            // by 60.
            Vector2 vector2 = new Vector2((opening.points.get(2).x + opening.points.get(3).x) / 2 - (opening.points.get(0).x + opening.points.get(1).x) / 2,
                    (opening.points.get(2).y + opening.points.get(3).y) / 2 - (opening.points.get(0).y + opening.points.get(1).y) / 2).normalize()
                    .scale(opening.stretchLength / 10);
            wallModel.arcControlPoint = new PointF(vector2.x + (opening.points.get(0).x + opening.points.get(1).x) / 2, vector2.y + (opening.points.get(0).y + opening.points.get(1).y) / 2);
            wallModel.arcwallAnchorPoint = new PointF(0, opening.stretchLength / 10);

            opening.wallModel = wallModel;
        }
        result.put("flag", "2");
        result.put("openModel", opening);
        return result;
    }

	/**
	 * 画弧形窗
	 */
	private HashMap drawArcWindow(WallModel wall,OpeningModel wallModel){

		HashMap map = new HashMap();
		// The width must be at least 0.94 of stretchLength, or flag "4" is returned. For example,
		// 90 against 100 gives 0.9 and is rejected.
		if ((wallModel.width / wallModel.stretchLength) < 0.94f) {//弧形窗宽度小于矢高
			map.put("flag", "4");
			return map;
		}

		float length = AppUtils2.twiceDimen(wallModel.width * 0.05f, FWApplication.getInstance());
		float step = AppUtils2.twiceDimen(wallModel.step * 0.05f, FWApplication.getInstance());
		float height = wallModel.height;
		float heightForGround = wallModel.offGroundHeight;
		float arcLength = AppUtils2.twiceDimen(wall.length * 0.05f, FWApplication.getInstance());

		PointF[] points = new PointF[6];
		boolean flag = true;

		PointF point1 = new PointF(wall.startCorner.x, wall.startCorner.y);
		PointF point2 = new PointF(wall.endCorner.x, wall.endCorner.y);

		// The offset is measured from whichever wall corner lies nearer to asymptotePoint2.
		if (GeometryUtils.distance(wallModel.asymptotePoint2, point1) < GeometryUtils.distance(wallModel.asymptotePoint2, point2)) {
			flag = true;
		} else {
			flag = false;
		}

		// Each of these rejections returns flag "0" and leaves the models untouched.
		if (length < 10.0f ) {
			map.put("flag", "0");
			return map;
		} else if (height + heightForGround > wall.height) {
			map.put("flag", "0");
			return map;
		} else if ((step + length - GeometryUtils.distance(point1, point2)) > AppUtils2.twiceDimen(AppConfig.SYNC_BATCH_COUNT * 0.05f, FWApplication.getInstance())) {
			map.put("flag", "0");
			return map;
		} else if ((step + length - GeometryUtils.distance(point1, point2)) > 0) {
			length = GeometryUtils.distance(point1, point2) - step;
			wallModel.width = AppUtils2.halfDimen(length, FWApplication.getInstance()) / 0.05f;
		}

		if (flag) {

			Vector2 stepVector = new Vector2(point2.x - point1.x,point2.y - point1.y);
			Vector2 stepVector1 = stepVector.unitOf(stepVector).scaled(step);
			PointF point3 = new PointF(stepVector1.x + point1.x, stepVector1.y + point1.y);
			Vector2 stepVector2 = stepVector.unitOf(stepVector).scaled(step + length);
			PointF point4 = new PointF(stepVector2.x + point1.x, stepVector2.y + point1.y);

            // Both ends of the opening must lie on the wall segment.
            if(!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))){
                map.put("flag", "0");
                return map;
            }

            Vector2 normalVector = new Vector2(point4.x - point3.x, point4.y - point3.y).rotated(90f).normalized();
			Vector2 normalVector1 = normalVector.scaled(arcLength / 2.0f);
			PointF point5 = new PointF(normalVector1.x + point3.x, normalVector1.y + point3.y);
			Vector2 normalVector2 = normalVector1.negatedOf(normalVector1);
			PointF point6 = new PointF(normalVector2.x + point3.x, normalVector2.y + point3.y);
			Vector2 normalVector3 = new Vector2(point3.x - point4.x , point3.y - point4.y).rotated(90f).normalized();
			Vector2 normalVector4 = normalVector3.scaled(arcLength / 2.0f);
			PointF point7 = new PointF(normalVector4.x + point4.x, normalVector4.y + point4.y);
			Vector2 normalVector5 = normalVector4.negatedOf(normalVector4);
			PointF point8 = new PointF(normalVector5.x + point4.x, normalVector5.y + point4.y);

			// Array slots 2 and 3 sit on one side of the wall and 4 and 5 on the other, because
			// the normal at point4 is taken from the reversed direction.
			points[0] = point3;
			points[1] = point4;
			points[2] = point7;
			points[3] = point6;
			points[4] = point8;
			points[5] = point5;

		} else {

			Vector2 stepVector = new Vector2(point1.x - point2.x, point1.y - point2.y);
			Vector2 stepVector1 = stepVector.unitOf(stepVector).scaled(step);
			PointF point3 = new PointF(stepVector1.x + point2.x, stepVector1.y + point2.y);
			Vector2 stepVector2 = stepVector.unitOf(stepVector).scaled(step + length);
			PointF point4 = new PointF(stepVector2.x + point2.x, stepVector2.y + point2.y);

            if(!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))){
                map.put("flag", "0");
                return map;
            }

            Vector2 normalVector = new Vector2(point4.x - point3.x, point4.y - point3.y).rotated(90f).normalized();
			Vector2 normalVector1 = normalVector.scaled(arcLength / 2.0f);
			PointF point5 = new PointF(normalVector1.x + point3.x, normalVector1.y + point3.y);
			Vector2 normalVector2 = normalVector1.negatedOf(normalVector1);
			PointF point6 = new PointF(normalVector2.x + point3.x, normalVector2.y + point3.y);
			Vector2 normalVector3 = new Vector2(point3.x - point4.x , point3.y - point4.y).rotated(90f).normalized();
			Vector2 normalVector4 = normalVector3.scaled(arcLength / 2.0f);
			PointF point7 = new PointF(normalVector4.x + point4.x, normalVector4.y + point4.y);
			Vector2 normalVector5 = normalVector4.negatedOf(normalVector4);
			PointF point8 = new PointF(normalVector5.x + point4.x, normalVector5.y + point4.y);

			points[0] = point3;
			points[1] = point4;
			points[2] = point7;
			points[3] = point6;
			points[4] = point8;
			points[5] = point5;

		}

        ArrayList<RoomModel> roomModels = new ArrayList<>();
        if(wall!=null)
            roomModels = getRoomsWithWall(wall);

        HashMap map5 = isInRoomWithPoint(roomModels,points[5]);
        HashMap map6 = isInRoomWithPoint(roomModels, points[4]);//移动数组
        Vector2 vector;
        // Shift the outline half its depth towards the side whose far points are both of type "0"
        // in the rooms on this wall, otherwise towards the other side, so that one long edge lands
        // on the wall line.
        if ("0".equals(map5.get("type")) && "0".equals(map6.get("type"))){
            vector = new Vector2(points[5].x - points[0].x, points[5].y - points[0].y);
        }else{
            vector = new Vector2(points[3].x - points[0].x, points[3].y - points[0].y);
        }

        // The outline replaces any points the opening already had.
        wallModel.points.clear();

        // Fresh PointF objects are made, so the shifted outline shares no instances with the
        // unshifted array.
        for(int i = 0; i < 6; i++)
            points[i] = new PointF(points[i].x + vector.x, points[i].y +vector.y);

        // Both branches leave the same layout: entries 0 and 1 lie on the host wall, 2 and 3 half
        // the depth out, and 4 and 5 at full depth. The code below reads the points by these
        // indices.
        if ("0".equals(map5.get("type")) && "0".equals(map6.get("type"))){
            wallModel.points.add(points[3]);
            wallModel.points.add(points[2]);
            wallModel.points.add(points[0]);
            wallModel.points.add(points[1]);
            wallModel.points.add(points[5]);
            wallModel.points.add(points[4]);
        }else{
            wallModel.points.add(points[5]);
            wallModel.points.add(points[4]);
            wallModel.points.add(points[0]);
            wallModel.points.add(points[1]);
            wallModel.points.add(points[3]);
            wallModel.points.add(points[2]);
        }

        // "2" is the default result. It becomes "1" when both wall corners have type 3 or when an
        // overlap with another opening is found below.
        map.put("flag", "2");
		map.put("openModel",wallModel);

        if (wall.startCorner.type == 3 && wall.endCorner.type == 3) {
            map.put("flag", "1");
        }

		// These are array entries 2 and 3, which lie on the wall line in the first branch and on
		// the far side in the other.
		PointF point5 = points[2];
		PointF point6 = points[3];

		ArrayList<OpeningModel> openings = getOpeningsWithWallName(wall.name);
		if (openings != null||openings.size()!=0) {
			for (int o=0;o<openings.size();o++) {
				OpeningModel model = openings.get(o);
				if (!((model.openingType == 1003) || (wallModel.openingType == 1002)
						|| (model.openingType == 1001) || (wallModel.openingType == 1005)
						|| (model.openingType == 1006))) {
					continue;
				}

				if ((model.openingType != 1003) && (model.openingType != 1005) && (model.openingType != 1001) &&
						(wallModel.openingType != 1005)) {

					PointF temp1 = model.points.get(0);
					PointF temp2 = model.points.get(1);
					boolean flag1 = false;
					boolean flag2 = false;

					if (GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(0)) || GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(1))) {
						flag1 = true;
					}

					if (GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(4)) || GeometryUtils.isOnSegment(temp1, temp2, wallModel.points.get(5))) {
						flag2 = true;
					}

					if (flag1 || flag2) {
						map.put("flag", "1");
					}

				} else {
					// Indices 4 and 5 are read, so each such opening needs at least six points.
					ArrayList<PointF> nuList = model.points;
					PointF nu1 = nuList.get(0);
					PointF nu2 = nuList.get(1);
					PointF nu3 = nuList.get(4);
					PointF nu4 = nuList.get(5);

					boolean temp1 = false;
					boolean temp2 = false;

					if (GeometryUtils.isOnSegment(point5, point6, nu1) || GeometryUtils.isOnSegment(point5, point6, nu2)
							|| GeometryUtils.isOnSegment(nu1, nu2, point5) || GeometryUtils.isOnSegment(nu1, nu2, point6) ) {
						temp1 = true;
					}
					if (GeometryUtils.isOnSegment(point5, point6, nu3) || GeometryUtils.isOnSegment(point5, point6, nu4)
							|| GeometryUtils.isOnSegment(nu3, nu4, point5) || GeometryUtils.isOnSegment(nu3, nu4, point6) ) {
						temp2 = true;
					}

					if (temp1 || temp2) {
						map.put("flag", "1");
					}
				}
			}

		}

		wallModel.wallName = wall.name;
		wallModel.name = IdGenerator.randomUuid();
		wallModel.openingName = "弧形窗";

		// The arc is stored as a child wall model, with its corners on the wall-line edge.
		WallModel model = new WallModel();
		model.name = IdGenerator.randomUuid();
		model.distance = wallModel.width;
		model.length = wall.length;
		model.height = wall.height;
		model.isArcwall = 1;
		model.stretchLength = wallModel.stretchLength;
		model.step = wallModel.step;
		model.startCorner = getCornerModel(wallModel.points.get(0));
		model.endCorner = getCornerModel(wallModel.points.get(1));
		model.startCornerName = model.startCorner.name;
		model.stopCornerName = model.endCorner.name;

		float x = (wallModel.points.get(2).x +wallModel.points.get(3).x) / 2.0f;
		float y = (wallModel.points.get(2).y +wallModel.points.get(3).y) / 2.0f;
		float x1 = (wallModel.points.get(0).x +wallModel.points.get(1).x) / 2.0f;
		float y1 = (wallModel.points.get(0).y +wallModel.points.get(1).y) / 2.0f;

		// This points from the midpoint of the wall-line edge towards the midpoint of entries 2
		// and 3. The control point is placed stretchLength / 10 along it, so 300 gives 30.
		Vector2 controlPoint = new Vector2(x - x1, y - y1 );
		Vector2 arcControlPoint = controlPoint.normalize().scale(wallModel.stretchLength / 10.0f);
		PointF arcControlPoint1 = new PointF(arcControlPoint.x + x1, arcControlPoint.y + y1);

		model.arcControlPoint = arcControlPoint1;
		model.arcwallAnchorPoint = new PointF(0, wallModel.stretchLength / 10.0f);

		wallModel.wallModel = model;

		return map;

	}






	/**
	 * 绘制弧形墙
     */
	public HashMap drawArcWall(WallModel wall,WallModel wallModel){

		HashMap map = new HashMap();

		//墙厚小于矢高
		if (!(checkArcWall(wallModel))) {
			map.put("flag", "1");
			return map;
		}

		float length = AppUtils2.twiceDimen(wallModel.distance * 0.05f, FWApplication.getInstance());
		float wallstep = AppUtils2.twiceDimen(wallModel.step * 0.05f, FWApplication.getInstance());
		float arcLength = AppUtils2.twiceDimen(wallModel.stretchLength * 0.05f, FWApplication.getInstance());
		boolean bool = false;
		PointF point1 = new PointF(wall.startCorner.x, wall.startCorner.y);
		PointF point2 = new PointF(wall.endCorner.x, wall.endCorner.y);
		PointF point3;
		PointF point4;

		if (GeometryUtils.distance(wallModel.asymptotePoint2, point1) < GeometryUtils.distance(wallModel.asymptotePoint2, point2)) {
			bool = true;
		} else {
			bool = false;
		}

		if (bool) {

			Vector2 vector2 = new Vector2(point2.x - point1.x,point2.y - point1.y);
			Vector2 vector3 = vector2.unitOf(vector2).scaled(wallstep );
			point3 = new PointF(vector3.x + point1.x, vector3.y + point1.y);
			Vector2 vector4 = vector2.unitOf(vector2).scaled(wallstep + length );
			point4 = new PointF(vector4.x + point1.x, vector4.y + point1.y);

			// A step or length that runs past either corner puts an endpoint off the segment and
			// returns flag "0".
			if (!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))) {
				map.put("flag", "0");
				return map;
			}

		} else {

			Vector2 vector2 = new Vector2(point1.x - point2.x, point1.y - point2.y);
			Vector2 vector3 = vector2.unitOf(vector2).scaled(wallstep );
			point3 = new PointF(vector3.x + point2.x, vector3.y + point2.y);
			Vector2 vector4 = vector2.unitOf(vector2).scaled(wallstep + length );
			point4 = new PointF(vector4.x + point2.x, vector4.y + point2.y);

			if (!(GeometryUtils.isOnSegment(point1, point2, point3) && GeometryUtils.isOnSegment(point1, point2, point4))) {
				map.put("flag", "0");
				return map;
			}

		}

		//是否删除重设顶点
		CornerModel startCorner = wall.startCorner;
		CornerModel stopCorner = wall.endCorner;

		// The other arc walls are only checked when an end of the new arc nearly coincides with an
		// existing corner.
		if ((GeometryUtils.isNearlyEqualPoint(startCorner.convertToPoint(), point3) || GeometryUtils.isNearlyEqualPoint(startCorner.convertToPoint(), point4))) {
			if (checkArcWallInsrt(startCorner.name,wall)) {
				map.put("flag", "4");
				return map;
			}
		}

		if ((GeometryUtils.isNearlyEqualPoint(stopCorner.convertToPoint(), point3) || GeometryUtils.isNearlyEqualPoint(stopCorner.convertToPoint(), point4))) {
			if (checkArcWallInsrt(stopCorner.name,wall)) {
				map.put("flag", "4");
				return map;
			}
		}

		ArrayList<OpeningModel> openingModels = getOpeningsWithWallName(wall.name);
		for (int o = 0;o<openingModels.size();o++) {

			OpeningModel openingModel = openingModels.get(o);

			// Only openings of these four types block the arc, and any overlap with one returns
			// "3".
			if (!(openingModel.openingType == 1001
					|| openingModel.openingType == 1002
					|| openingModel.openingType == 1003
					|| openingModel.openingType == 1005)) {
				continue;
			}

			PointF PointA = openingModel.points.get(0);
			PointF PointB = openingModel.points.get(1);

			if (GeometryUtils.segmentsOverlap(PointA, PointB, point3, point4)) {
				map.put("flag", "3");
				return map;
			}

		}

		Vector2 vector5 = new Vector2(point4.x - point3.x, point4.y - point3.y);
		PointF point5 = new PointF((point3.x + point4.x) / 2.0f, (point3.y + point4.y) / 2.0f);
		// Probe 5 units off the chord midpoint. If the probe falls inside the room, the control
		// point is flipped to the other side.
		Vector2 vector6 = vector5.rotated(90.0f);
		Vector2 vector7 = vector6.normalized();
		Vector2 vector8 = vector7.scaled(5.0f);
		PointF point6 = new PointF(point5.x + vector8.x, point5.y + vector8.y);
		Vector2 vector9 = vector7.scaled(arcLength);
		PointF point7 = new PointF(point5.x  + vector9.x, point5.y + vector9.y);


		RoomModel roomModel = getRoomWithWall(wall);
		PointF point9;
		if (roomModel != null) {
			if (isInRoomWithPoint(point6, roomModel)) {
				Vector2 vector10 = vector9.negatedOf(vector9);
				PointF point8 = new PointF(point5.x  + vector10.x, point5.y + vector10.y);
				point9 = point8;
			}else{
				point9 = point7;
			}
		}else{
			point9 = point7;
		}

		// Keep the direction from asymptotePoint2 to asymptotePoint1 but reset the length to the
		// distance to point3. For example, with asymptotePoint2 (0,0), asymptotePoint1 (10,0) and
		// point3 (3,4), asymptotePoint1 becomes (5,0).
		Vector2 vector10 = new Vector2(wallModel.asymptotePoint1.x - wallModel.asymptotePoint2.x, wallModel.asymptotePoint1.y - wallModel.asymptotePoint2.y);
		float distance = GeometryUtils.distance(point3, wallModel.asymptotePoint2);
		Vector2 vector11 = vector10.normalized();
		Vector2 vector12 = vector11.scaled(distance);
		PointF asymptotePoint1 = new PointF(vector12.x + wallModel.asymptotePoint2.x, vector12.y + wallModel.asymptotePoint2.y);

		wallModel.asymptotePoint1 = asymptotePoint1;
		PointF point10 = new PointF(0, arcLength);
		wallModel.startCorner = getCornerModel(point3);
		wallModel.endCorner = getCornerModel(point4);
		wallModel.startCornerName = wallModel.startCorner.name;
		wallModel.stopCornerName = wallModel.endCorner.name;
		wallModel.arcControlPoint = point9;
		wallModel.arcwallAnchorPoint = point10;
		wallModel.height = wall.height;

		map.put("flag", "2");
		return map;
	}




	/**
	 * Returns true only when another wall at the corner, with isArcwall 1, crosses the host wall.
	 * The host wall itself is skipped by name.
	 */
	private boolean checkArcWallInsrt(String cornerName,WallModel wall){

		ArrayList<WallModel> walls = (ArrayList<WallModel>) getWallsByCornerName(cornerName);
		if (walls != null && walls.size() > 0) {
			for (WallModel model : walls) {
				if (!model.name.equals(wall.name)) {
					if (model.isArcwall == 1) {
						if(GeometryUtils.segmentsOverlap(wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint(),
								model.startCorner.convertToPoint(), model.endCorner.convertToPoint())){
							return true;
						}
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Passes when distance / stretchLength is at least 0.94. For example, 94 against 100 passes.
	 */
	private boolean checkArcWall(WallModel wallModel){
		float temp = wallModel.distance / wallModel.stretchLength;
		return !(temp < 0.94f);
	}




	/**
	 * 画门
	 */

	public HashMap drawDoor(WallModel wall, OpeningModel wallModel) {
		// Passes null as the third argument.
		return drawDoor(wall,wallModel,null);
	}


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
        float openWidth =  AppUtils2.twiceDimen((float) openModel.width * 0.05f, FWApplication.getInstance());
        float openStep = AppUtils2.twiceDimen((float) openModel.step * 0.05f, FWApplication.getInstance());
        float high = openModel.height;
        float offGroundHeight = openModel.offGroundHeight;//离地高度
        // By default the opening's depth is the wall's length field. Types 1003 and 1005 use their
        // own thick instead, when it is positive.
        float partitionWidth = AppUtils2.twiceDimen((float) referWall.length * 0.05f, FWApplication.getInstance());
        if(openModel.openingType == 1003){
            partitionWidth = AppUtils2.twiceDimen((float) openModel.thick * 0.05f, FWApplication.getInstance());
        }
        if(openModel.openingType == 1003 || openModel.openingType == 1005){
            if(openModel.thick > 0){
                partitionWidth = AppUtils2.twiceDimen((float) openModel.thick * 0.05f, FWApplication.getInstance());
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
        float maxOverlap =  AppUtils2.twiceDimen(AppConfig.SYNC_BATCH_COUNT * 0.05f, FWApplication.getInstance());//允许超出的长度,范围之内适当调整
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
            openModel.width =  (float) AppUtils2.halfDimen((float)openWidth, FWApplication.getInstance()) / 0.05f;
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
            openModel.name = IdGenerator.randomUuid();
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
                    // Its size is scaleDownTen of the thickness difference.
                    Vector2 openVector = new Vector2(openModel.points.get(0).x - openModel.points.get(4).x,openModel.points.get(0).y - openModel.points.get(4).y);
                    Vector2 normalizedVector = openVector.normalize();
                    normalizedVector = normalizedVector.scale(IdGenerator.scaleDownTen(Math.abs(openModel.thick - openModel.oldThick)));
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
                    cornerModel41.name = IdGenerator.randomUuid();
                    cornerModel41.type = 3;
                    CornerModel cornerModel42 = new CornerModel(openModel.points.get(5).x, openModel.points.get(5).y);
                    cornerModel42.name = IdGenerator.randomUuid();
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
            boolean isIntersect = GeometryUtils.segmentsOverlap(wallModel.startCorner.convertToPoint(),wallModel.endCorner.convertToPoint(),openingModel.points.get(0),openingModel.points.get(4));//必须相交,才能移动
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
                        unitPtVector = new Vector2(openingModel.points.get(1).x - openingModel.points.get(0).x,openingModel.points.get(1).y - openingModel.points.get(0).y).normalized();
                    }
                    float halfLength = AppUtils2.twiceDimen((float)wallModel.length * 0.05f, FWApplication.getInstance());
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
                        unitPtVector = new Vector2(openingModel.points.get(5).x - openingModel.points.get(4).x,openingModel.points.get(5).y - openingModel.points.get(4).y).normalized();
                    }
                    float halfLength = AppUtils2.twiceDimen((float)wallModel.length * 0.05f, FWApplication.getInstance());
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
        if(referWallModel == null){
            return false;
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
        boxModel.name = IdGenerator.randomUuid();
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


    /**
     * 尝试能不能闭合房间入口
     * @param startPonit
     * @return  1 -> {x,y} 起点与终点都有闭合的机会
     */
    public HashMap<String,Object> getCloseCornerPoints1(PointF startPonit) {
        HashMap returnMap = new HashMap<String, Object>();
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
    public HashMap<String,Object> getSpecialClosePoint(){
        HashMap returnMap = new HashMap<String, Object>();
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
    public HashMap<String,Object> getCloseCornerPoints(PointF startPonit) {
        HashMap returnMap = new HashMap<String, Object>();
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
    private HashMap<String,Object> canCloseCornerPoints(PointF startPonit, PointF endPonit) {
        HashMap returnMap = new HashMap<String, Object>();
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
        float defWindowWidth =  AppUtils2.twiceDimen(140,FWApplication.getInstance());
        float defWindowHeight =  AppUtils2.twiceDimen(17.5f,FWApplication.getInstance());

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
                vt0 = vt0.plus(vt0);
                model.asymptotePoint1 = new PointF(point1.x + vt0.x,point1.y + vt0.y);
                model.asymptotePoint2 = new PointF(point2.x + vt0.x,point2.y + vt0.y);
            }

            // Equal points mean the window is flush with that wall end, leaving a zero-length run,
            // so the opposite side of the wall is used instead.
            if(!model.asymptotePoint1.equals(model.asymptotePoint2)){

            } else
            {
                vt0 = v1.rotateInverse(90).normalize().scale(wallHeight/2);
                model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
                model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
                result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
                if("0".equals(result.get("type"))){
                    vt0 = vt0.plus(vt0);
                    model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
                    model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
                }
            }

        } else
        {

            Vector2 vt0 = v1.rotateInverse(90).normalize().scale(wallHeight/2);
            model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
            model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
            HashMap result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
            if("0".equals(result.get("type"))){
                vt0 = vt0.plus(vt0);
                model.asymptotePoint1 = new PointF(refStartPonit.x + vt0.x,refStartPonit.y + vt0.y);
                model.asymptotePoint2 = new PointF(point.x + vt0.x,point.y + vt0.y);
            }

            if(model.asymptotePoint1.equals(model.asymptotePoint2)){
                vt0 = v2.rotate(90).normalize().scale(wallHeight/2);
                model.asymptotePoint1 = new PointF(refEndPonit.x + vt0.x,refEndPonit.y + vt0.y);
                model.asymptotePoint2 = new PointF(point0.x + vt0.x,point0.y + vt0.y);
                result = this.isInRoomWithPoint(model.asymptotePoint1,pointRoomModels);
                if("0".equals(result.get("type"))){
                    vt0 = vt0.plus(vt0);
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
                refVector2 = refVector2.plus(refVector2);
                ponit1 = new PointF(p[1].x + refVector2.x ,p[1].y + refVector2.y);
                refVector2 = refVector2.scale(2);
                ponit2 = new PointF(ponit2.x + refVector2.x,ponit2.y + refVector2.y);
            }else{
                Vector2 refVector2 = new Vector2(ponit1.x - p[0].x,ponit1.y - p[0].y);
                refVector2 = refVector2.plus(refVector2);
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
        windowWidth = AppUtils2.twiceDimen(windowWidth, FWApplication.getInstance());
        float windowStep = openModel.step;
        windowStep = windowStep * 0.05f;
        windowStep = AppUtils2.twiceDimen(windowStep, FWApplication.getInstance());
        float windowHeight = openModel.height;
        float windOffGroundHeight = openModel.offGroundHeight;
        float windWallThickness = 8f;//直窗墙体厚度
        windWallThickness = AppUtils2.twiceDimen(windWallThickness, FWApplication.getInstance());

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
        openModel.name = IdGenerator.randomUuid();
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
            openModel.name = IdGenerator.randomUuid();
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
        openingModel.name = IdGenerator.randomUuid();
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
        boxModel.name = IdGenerator.randomUuid();
        boxModel.boxName = "直梯";
        // 直梯高度为默认高度减 500
        boxModel.height = AppConfig.defaultFloorHeight - 500;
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


    /**
     * Returns a map with "flag" "1" plus "wall" and "openModel" when the box snaps to a wall. It
     * returns "flag" "0" with a free box drawn at p when there is no wall within 30 of p, the wall
     * is an arc, p lies in no room, or the projection gives (0,0).
     */
    private HashMap getStrongElectricityBox(PointF p, int type,float scaleValue) {

        // 强电箱变量
        float boxWidth = AppUtils2.twiceDimen(55, mContext);
        float boxHeight = AppUtils2.twiceDimen(55, mContext);

        HashMap map = new HashMap();
        float dp = boxWidth / scaleValue;
        float dp2 = boxHeight / scaleValue;
        OpeningModel openingModel = new OpeningModel(type);
        openingModel.openingName = "墙标";

        // Snapping is skipped for arc walls because the box is laid along the straight
        // start-to-end segment.
        WallModel selectedWall = getSelectedWallBydistance(p, 30.0f, this.walls, false);
        if (selectedWall == null || selectedWall.isArcwall == 1) {
            map.put("flag", "0");
            getEleBoxPoints(openingModel, p, dp, dp2);
            map.put("openModel", openingModel);
            return map;
        }
        ArrayList<RoomModel> roomsWithWall = getRoomsWithWall(selectedWall);
        RoomModel roomModel = (RoomModel) isInRoomWithPoint(p, this.rooms).get("room");
        if (roomModel == null) {
            map.put("flag", "0");
            getEleBoxPoints(openingModel, p, dp, dp2);
            map.put("openModel", openingModel);
            return map;
        }
        WallModel wallModel = (WallModel) rebuildWall(roomModel, selectedWall).get("tempWall");
        PointF[] pointFArr = new PointF[6];
        PointF pointF = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF pointF2 = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        PointF verticalPointOnLine = GeometryUtils.projectOntoSegment(p, pointF, pointF2);
        // A projection of (0,0) is read as "no projection", the same sentinel
        // segmentIntersectionPoint uses below.
        if (verticalPointOnLine.equals(0.0f, 0.0f)) {
            map.put("flag", "0");
            getEleBoxPoints(openingModel, p, dp, dp2);
            map.put("openModel", openingModel);
            return map;
        }
        double distance = GeometryUtils.distance(pointF, pointF2);
        // The box width is capped at 80% of the wall length, e.g. a wall of 100 allows at most 80.
        // For a point on the wall the two end distances add up to the length, so at most one of
        // the two end cases below can fire.
        distance *= 0.8d;
        if (dp > distance) {
            dp = (float) distance;
        }
        //投影点到起点距离小于水电箱宽度的一半，点大右移以水电箱宽度的一半的距离,到中点的点
        boolean flag = true;
        PointF pointF3 = new PointF(0.0f, 0.0f);
        PointF pointF4 = new PointF(0.0f, 0.0f);
        if (GeometryUtils.distance(pointF, verticalPointOnLine) < dp / 2.0f) {
            pointF3 = pointF;
            Vector2 toEnd = new Vector2(pointF2.x - pointF.x, pointF2.y - pointF.y).normalized().scaled(dp);
            pointF4 = new PointF(pointF.x + toEnd.x, pointF.y + toEnd.y);
            flag = false;
        }
        //投影点到终点距离小于水电箱宽度的一半，从终点向起点移动水电箱宽度的距离
        if (GeometryUtils.distance(pointF2, verticalPointOnLine) < dp / 2.0f) {
            Vector2 toStart = new Vector2(pointF.x - pointF2.x, pointF.y - pointF2.y).normalized().scaled(dp);
            pointF3 = new PointF(pointF2.x + toStart.x, pointF2.y + toStart.y);
            pointF4 = pointF2;
            flag = false;
        }
        //左右移动一半以水电箱宽度的一半的距离
        if (flag) {
            //左移动水电箱一半,到中点的点
            Vector2 toStartHalf = new Vector2(pointF.x - verticalPointOnLine.x, pointF.y - verticalPointOnLine.y).normalized().scaled(dp / 2.0f);
            pointF3 = new PointF(verticalPointOnLine.x + toStartHalf.x, verticalPointOnLine.y + toStartHalf.y);
            //右移动水电箱一半,到中点的点
            Vector2 toEndHalf = new Vector2(pointF2.x - verticalPointOnLine.x, pointF2.y - verticalPointOnLine.y).normalized().scaled(dp / 2.0f);
            pointF4 = new PointF(verticalPointOnLine.x + toEndHalf.x, verticalPointOnLine.y + toEndHalf.y);
        }
        pointFArr[0] = pointF3;
        pointFArr[1] = pointF4;
        PointF p4 = new PointF((pointF3.x + pointF4.x) / 2.0f, (pointF3.y + pointF4.y) / 2.0f);
        float distance2 = GeometryUtils.distance(p4, pointF);
        float distance3 = GeometryUtils.distance(p4, pointF2);
        double d = distance2;
        Vector2 vector2 = new Vector2(pointF4.x - pointF3.x, pointF4.y - pointF3.y);
        Vector2 negated = vector2.negatedOf(vector2);
        Vector2 normalized = negated.rotated(90.0f).normalized();
        // Probe point half the box depth off the wall's midpoint. The room it falls in decides
        // which side of the wall the box grows toward (i = 1 or -1).
        PointF pointF5 = new PointF((normalized.x * dp2) / 2.0f + p4.x, (normalized.y * dp2) / 2.0f + p4.y);
        int i = ("0".equals(isInRoomWithPoint(pointF5, roomsWithWall).get("type")) ? 1 : -1);
        String obj = (String) isInRoomWithPoint(p, roomsWithWall).get("roomName");
        String obj2 = (String) isInRoomWithPoint(pointF5, roomsWithWall).get("roomName");
        openingModel.roomName = obj;
        // When two rooms share the wall and the probe lands in a different room from p, the side
        // flips so the box stays in the room the user touched.
        if (roomsWithWall.size() == 2 && !obj.equals(obj2)) {
            i = -i;
            openingModel.roomName = obj;
        }
        // Points 0 and 1 lie on the wall. Points 2 and 4 are offset from point 1, and 3 and 5 from
        // point 0, by half and full depth. This is the same order getEleBoxPoints uses.
        Vector2 normalized2 = new Vector2(pointF3.x - pointF4.x, pointF3.y - pointF4.y).normalized();
        normalized = normalized2.rotatedBack(i * 90);
        float f5 = dp2 / 2.0f;
        Vector2 scaled = normalized.scaled(f5);
        pointFArr[2] = new PointF(pointF4.x + scaled.x, pointF4.y + scaled.y);
        Vector2 scaled2 = scaled.normalized().scaled(dp2);
        pointFArr[4] = new PointF(pointF4.x + scaled2.x, pointF4.y + scaled2.y);
        normalized = new Vector2(pointF4.x - pointF3.x, pointF4.y - pointF3.y).normalized().rotated(i * 90).scaled(f5);
        pointFArr[3] = new PointF(pointF3.x + normalized.x, pointF3.y + normalized.y);
        Vector2 scaled3 = normalized.normalized().scaled(dp2);
        pointFArr[5] = new PointF(pointF3.x + scaled3.x, pointF3.y + scaled3.y);
        //水电箱中点离墙终点更近时，渐近线画在终点一侧
        if (d > distance3) {
            Vector2 normalized3 = negated.rotated(i * 90).normalized();
            openingModel.asymptotePoint1 = new PointF(pointF4.x + ((-normalized3.x) * dp2) / 5.0f, pointF4.y + ((-normalized3.y) * dp2) / 5.0f);
            openingModel.asymptotePoint2 = new PointF(pointF2.x + ((-normalized3.x) * dp2) / 5.0f, pointF2.y + ((-normalized3.y) * dp2) / 5.0f);
            // If the box is flush with that wall end the line has zero length, so it is drawn to
            // the other end instead.
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) {
                Vector2 normalized4 = vector2.rotatedBack(i * 90).normalized();
                openingModel.asymptotePoint1 = new PointF(pointF3.x + ((-normalized4.x) * dp2) / 5.0f, pointF3.y + ((-normalized4.y) * dp2) / 5.0f);
                openingModel.asymptotePoint2 = new PointF(pointF.x + ((-normalized4.x) * dp2) / 5.0f, pointF.y + ((-normalized4.y) * dp2) / 5.0f);
            }
        } else {
            Vector2 normalized5 = negated.rotated(i * 90).normalized();
            openingModel.asymptotePoint1 = new PointF(pointF3.x + ((-normalized5.x) * dp2) / 5.0f, pointF3.y + ((-normalized5.y) * dp2) / 5.0f);
            openingModel.asymptotePoint2 = new PointF(pointF.x + ((-normalized5.x) * dp2) / 5.0f, pointF.y + ((-normalized5.y) * dp2) / 5.0f);
            if (openingModel.asymptotePoint1.equals(openingModel.asymptotePoint2)) {
                Vector2 normalized6 = vector2.rotatedBack(i * 90).normalized();
                openingModel.asymptotePoint1 = new PointF(pointF4.x + ((-normalized6.x) * dp2) / 5.0f, pointF4.y + ((-normalized6.y) * dp2) / 5.0f);
                openingModel.asymptotePoint2 = new PointF(pointF2.x + ((-normalized6.x) * dp2) / 5.0f, pointF2.y + ((-normalized6.y) * dp2) / 5.0f);
            }
        }
        PointF pointF6 = new PointF(openingModel.asymptotePoint1.x, openingModel.asymptotePoint1.y);
        PointF pointF7 = new PointF(openingModel.asymptotePoint2.x, openingModel.asymptotePoint2.y);
        // The line is stretched 20% past its far end so it can cross the neighbouring wall. For
        // example, a 50-long line probes 60.
        Vector2 scaled4 = new Vector2(pointF7.x - pointF6.x, pointF7.y - pointF6.y).scaled(1.2f);
        PointF pointF8 = new PointF(scaled4.x + pointF6.x, scaled4.y + pointF6.y);
        WallModel wallModel2 = new WallModel();
        PointF pointF9 = new PointF(0.0f, 0.0f);

        // The first wall the probe crosses becomes the scale reference wall; walls are tried in
        // list order.
        Iterator it = this.walls.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            WallModel wallModel3 = (WallModel) it.next();
            PointF segmentIntersectionPoint = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel3.startCorner.x, wallModel3.startCorner.y), new PointF(wallModel3.endCorner.x, wallModel3.endCorner.y), pointF6, pointF8);
            if (!segmentIntersectionPoint.equals(0.0f, 0.0f)) {
                wallModel2 = wallModel3;
                pointF9 = segmentIntersectionPoint;
                break;
            }
            pointF9 = segmentIntersectionPoint;
        }
        //渐近线未与墙相交时，换一条线再找参照墙
        if (pointF9.equals(0.0f, 0.0f)) {
            // Mirrors the dimension line onto the other face of the wall by subtracting its offset
            // twice. The box corner nearer the line start is the pivot.
            if (GeometryUtils.distance(pointFArr[0], pointF6) > GeometryUtils.distance(pointFArr[1], pointF6)) {
                Vector2 vector22 = new Vector2(pointF6.x - pointFArr[1].x, pointF6.y - pointFArr[1].y);
                Vector2 negatedOf = vector22.negatedOf(vector22);
                pointF3 = new PointF(pointFArr[1].x + negatedOf.x, pointFArr[1].y + negatedOf.y);
                Vector2 scaled5 = negatedOf.scaled(2.0f);
                pointF4 = new PointF(pointF7.x + scaled5.x, pointF7.y + scaled5.y);
            } else {
                Vector2 vector23 = new Vector2(pointF6.x - pointFArr[0].x, pointF6.y - pointFArr[0].y);
                Vector2 negatedOf2 = vector23.negatedOf(vector23);
                pointF3 = new PointF(pointFArr[0].x + negatedOf2.x, pointFArr[0].y + negatedOf2.y);
                Vector2 scaled6 = negatedOf2.scaled(2.0f);
                pointF4 = new PointF(pointF7.x + scaled6.x, pointF7.y + scaled6.y);
            }
            Vector2 scaled7 = new Vector2(pointF4.x - pointF3.x, pointF4.y - pointF3.y).scaled(1.2f);
            PointF pointF10 = new PointF(scaled7.x + pointF3.x, scaled7.y + pointF3.y);
            Iterator it2 = this.walls.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                WallModel wallModel4 = (WallModel) it2.next();
                PointF segmentIntersectionPoint2 = GeometryUtils.segmentIntersectionPoint(new PointF(wallModel4.startCorner.x, wallModel4.startCorner.y), new PointF(wallModel4.endCorner.x, wallModel4.endCorner.y), pointF3, pointF10);
                if (!segmentIntersectionPoint2.equals(0.0f, 0.0f)) {
                    wallModel2 = wallModel4;
                    break;
                }
            }
        }
        // If neither probe crosses a wall, this stays a new, empty WallModel.
        openingModel.scaleReferWall = wallModel2;
        openingModel.points.clear();
        for (i = 0; i < 6; i++) {
            openingModel.points.add(pointFArr[i]);
        }
        openingModel.wallName = selectedWall.name;
        openingModel.name = IdGenerator.randomUuid();

        // The final room name comes from the midpoint of the outer edge (points 4 and 5),
        // replacing the names set earlier.
        String str = (String) isInRoomWithPoint(new PointF((openingModel.points.get(4).x + openingModel.points.get(5).x) / 2.0f, (openingModel.points.get(4).y + openingModel.points.get(5).y) / 2.0f), roomsWithWall).get("roomName");
        openingModel.roomName = str;
        openingModel.openingName = "墙标";
        map.put("flag", "1");
        map.put("wall", selectedWall);
        map.put("openModel", openingModel);
        return map;
    }

    /**
     * Free box used when no wall fits. It is axis-aligned, its base is centred on p, and it grows
     * toward -y: width f, depth f2, points ordered as in the wall case.
     */
    private void getEleBoxPoints(OpeningModel oParam, PointF p, float f, float f2) {
        oParam.centerPoint = p;
        ArrayList arrayList = new ArrayList();
        PointF pointF = new PointF(p.x - (f / 2.0f), p.y);
        arrayList.add(pointF);
        PointF pointF2 = new PointF(p.x + (f / 2.0f), p.y);
        arrayList.add(pointF2);
        PointF pointF3 = new PointF(pointF2.x, pointF2.y - (f2 / 2.0f));
        arrayList.add(pointF3);
        PointF pointF4 = new PointF(pointF.x, pointF.y - (f2 / 2.0f));
        arrayList.add(pointF4);
        PointF pointF5 = new PointF(pointF2.x, pointF2.y - f2);
        arrayList.add(pointF5);
        PointF pointF6 = new PointF(pointF.x, pointF.y - f2);
        arrayList.add(pointF6);
        oParam.points = arrayList;
    }

    /**
     * Re-lays a box on a wall from its stored size. Sizes are scaled by 0.05 before twiceDimen.
     * Flag "0" means rejected, "2" means placed, and "1" means placed with both wall corners of
     * type 3.
     */
    private Map drawStrongElectricityBox(WallModel wallModel, OpeningModel openingModel) {
        WallModel targetWall = wallModel;
        HashMap hashMap = new HashMap();
        float dp = AppUtils2.twiceDimen(openingModel.height * 0.05f, mContext);
        float dp2 = AppUtils2.twiceDimen(openingModel.width * 0.05f, mContext);
        float dp3 = AppUtils2.twiceDimen(openingModel.step * 0.05f, mContext);
        float dp4 = AppUtils2.twiceDimen(openingModel.offGroundHeight * 0.05f, mContext);
        // Zero or negative width or height is rejected before any geometry is built.
        if (dp2 <= 0.0f || dp <= 0.0f) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        // The box top (off-ground height plus box height) must not exceed the wall height.
        if (AppUtils2.twiceDimen(wallModel.height * 0.05f, mContext) < dp4 + dp) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        ArrayList<RoomModel> roomsWithWall = getRoomsWithWall(wallModel);
        RoomModel roomByName = getRoomByName(openingModel.roomName);
        if (roomByName != null) {
            targetWall = (WallModel) rebuildWall(roomByName, wallModel).get("tempWall");
        }
        PointF[] pointFArr = new PointF[6];
        PointF pointF = new PointF(targetWall.startCorner.x, targetWall.startCorner.y);
        PointF pointF2 = new PointF(targetWall.endCorner.x, targetWall.endCorner.y);
        float distance = GeometryUtils.distance(pointF, pointF2);
        float f = dp2;
        // The step offset plus the width must fit on the wall, measured on the room-rebuilt wall
        // when the room name resolves.
        if (dp3 + f > distance) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        //渐近点2离墙起点比离墙终点近时，从墙起点开始排布，否则从墙终点开始
        PointF pointF3;
        if (GeometryUtils.distance(openingModel.asymptotePoint2, pointF) < GeometryUtils.distance(openingModel.asymptotePoint2, pointF2)) {
            // The box spans from step to step + width, measured from the chosen end. For example,
            // step 10 and width 40 covers 10 to 50.
            Vector2 scaled = new Vector2(pointF2.x - pointF.x, pointF2.y - pointF.y).normalized().scaled(dp3);
            pointF3 = new PointF(pointF.x + scaled.x, pointF.y + scaled.y);
            Vector2 scaled2 = new Vector2(pointF2.x - pointF.x, pointF2.y - pointF.y).normalized().scaled(f + dp3);
            pointF2 = new PointF(pointF.x + scaled2.x, pointF.y + scaled2.y);
        } else {
            Vector2 scaled3 = new Vector2(pointF.x - pointF2.x, pointF.y - pointF2.y).normalized().scaled(dp3);
            pointF3 = new PointF(pointF2.x + scaled3.x, pointF2.y + scaled3.y);
            Vector2 scaled4 = new Vector2(pointF.x - pointF2.x, pointF.y - pointF2.y).normalized().scaled(f + dp3);
            pointF2 = new PointF(pointF2.x + scaled4.x, pointF2.y + scaled4.y);
        }
        pointFArr[0] = pointF3;
        pointFArr[1] = pointF2;
        PointF p = new PointF((pointF3.x + pointF2.x) / 2.0f, (pointF3.y + pointF2.y) / 2.0f);
        Vector2 vector2 = new Vector2(pointF2.x - pointF3.x, pointF2.y - pointF3.y);
        Vector2 normal = vector2.negatedOf(vector2).rotated(90.0f).normalized();
        PointF pointF4 = new PointF(p.x + (normal.x * dp) / 2.0f, p.y + (normal.y * dp) / 2.0f);
        int i;
        if ("0".equals(isInRoomWithPoint(pointF4, roomsWithWall).get("type"))) {
            i = 1;
        } else {
            i = -1;
        }
        if (roomsWithWall.size() == 2) {
            String str = openingModel.roomName;
            // An empty stored room name never flips the side, unlike in getStrongElectricityBox.
            if (!str.equals((String) isInRoomWithPoint(pointF4, roomsWithWall).get("roomName")) && !str.equals("")) {
                i = -i;
            }
        }
        Vector2 rotatedBack = new Vector2(pointF3.x - pointF2.x, pointF3.y - pointF2.y).normalized().rotatedBack(i * 90);
        float f3 = dp / 2.0f;
        Vector2 halfOffset = rotatedBack.scaled(f3);
        pointFArr[2] = new PointF(pointF2.x + halfOffset.x, pointF2.y + halfOffset.y);
        Vector2 fullOffset = halfOffset.normalized().scaled(dp);
        pointFArr[4] = new PointF(pointF2.x + fullOffset.x, pointF2.y + fullOffset.y);
        Vector2 scaled5 = new Vector2(pointF2.x - pointF3.x, pointF2.y - pointF3.y).normalized().rotated(i * 90).scaled(f3);
        pointFArr[3] = new PointF(pointF3.x + scaled5.x, pointF3.y + scaled5.y);
        Vector2 scaled6 = scaled5.normalized().scaled(dp);
        pointFArr[5] = new PointF(pointF3.x + scaled6.x, pointF3.y + scaled6.y);
        // Keeps the old line direction from point 2 toward point 1, but its length now reaches
        // from asymptotePoint2 exactly to the new box corner 0.
        Vector2 vector22 = new Vector2(openingModel.asymptotePoint1.x - openingModel.asymptotePoint2.x, openingModel.asymptotePoint1.y - openingModel.asymptotePoint2.y);
        float asymptoteLength = GeometryUtils.distance(pointFArr[0], openingModel.asymptotePoint2);
        Vector2 asymptoteVector = vector22.normalized().scaled(asymptoteLength);
        PointF pointF5 = new PointF(asymptoteVector.x + openingModel.asymptotePoint2.x, asymptoteVector.y + openingModel.asymptotePoint2.y);
        openingModel.asymptotePoint1 = pointF5;
        openingModel.points.clear();
        for (i = 0; i < 6; i++) {
            openingModel.points.add(pointFArr[i]);
        }
        openingModel.wallName = wallModel.name;
        openingModel.name = IdGenerator.randomUuid();
        openingModel.startCorner.x = pointFArr[0].x;
        openingModel.startCorner.y = pointFArr[0].y;

        openingModel.endCorner.x = pointFArr[1].x;
        openingModel.endCorner.y = pointFArr[1].y;

        openingModel.x = (openingModel.startCorner.x + openingModel.endCorner.x) / 2.0f;
        openingModel.y = (openingModel.startCorner.y + openingModel.endCorner.y) / 2.0f;
        hashMap.put("flag", "2");
        hashMap.put("openModel", openingModel);
        if (wallModel.startCorner.type == 3 && wallModel.endCorner.type == 3) {
            hashMap.put("flag", "1");
        }
        return hashMap;
    }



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
        boxModel.name = IdGenerator.randomUuid();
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
        boxModel.name = IdGenerator.randomUuid();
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
  
  private Map drawWindFlue(WallModel referWall, BoxModel boxModel)
  {
    float pillarWidthLength;
    float pillarSetoutLength;
    float pillarLayoutLength;
    // Sizes are scaled by 0.05 before conversion. Example: a length of 700 becomes 35 before
    // twiceDimen.
    pillarWidthLength = AppUtils2.twiceDimen(boxModel.length * 0.05f,mContext);
    pillarSetoutLength = AppUtils2.twiceDimen(boxModel.width * 0.05f,mContext);
    
    // The box name is matched as a substring of this literal. A match sizes both sides from
    // diameter, so the footprint is square.
    if ("裸管道圆柱".contains(boxModel.boxName))
    {
      pillarWidthLength = AppUtils2.twiceDimen(boxModel.diameter * 0.05f,mContext);
      pillarSetoutLength = pillarWidthLength;
    }
    
    pillarLayoutLength = AppUtils2.twiceDimen(boxModel.step * 0.05f,mContext);
    HashMap<String, Object> map = new HashMap<>();
    
    //有垂点就转用壁柱的方法
    if (!(boxModel.droopPoint == null || boxModel.droopPoint.equals(0.0f, 0.0f)))
    {
      return drawPillar(referWall, boxModel);
    }
    
    
    RoomModel room = getRoomByName(boxModel.roomName);  //所在的房间
    PointF[] suspensions = new PointF[4];
    PointF start = new PointF(referWall.startCorner.x, referWall.startCorner.y);
    PointF end = new PointF(referWall.endCorner.x, referWall.endCorner.y);
    // If the set-out plus the offset along the wall exceeds the wall length, nothing is placed and
    // flag "0" is returned. In that case boxModel is left untouched.
    if (pillarSetoutLength + pillarLayoutLength > GeometryUtils.distance(start, end))
    {
      //柱子的宽加上距离比墙本身的距离还大, 就不绘制返回
      
      map.put("flag", "0");
      return map;
    }
    PointF sus1;
    PointF sus2;
    // Build the box from whichever wall end lies nearer asymptotePoint2. sus1 sits
    // pillarLayoutLength along the wall from that end, and sus2 sits pillarWidthLength further on.
    // Example: layout 20 and width 10 give sus1 at 20 and sus2 at 30 from that end.
    if (GeometryUtils.distance(boxModel.asymptotePoint2, start) < GeometryUtils.distance(boxModel.asymptotePoint2, end))
    {
      Vector2 eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength);
      sus1
              = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
      eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength + pillarWidthLength);
      sus2 = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
    }
    else
    {
      Vector2 eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength);
      sus1
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
      eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              pillarLayoutLength + pillarWidthLength);
      sus2
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
    }
    suspensions[0] = sus1;
    suspensions[1] = sus2;
    
    
    int clockwise = 0;
    PointF roomTmpCenter = new PointF((sus1.x + sus2.x) / 2,
            (sus1.y + sus2.y) / 2);
    Vector2 tempVector1;
    tempVector1 = new Vector2(sus2.x - sus1.x, sus2.y - sus1.y);
    // Probe half the box depth off the wall, on one side of sus1→sus2, to find which side faces
    // into the room. The sign of clockwise then turns both edge vectors toward the room side.
    Vector2 tempVector2 = tempVector1.negatedOf(tempVector1);
    tempVector2 = tempVector2.rotated(90f);
    tempVector2 = tempVector2.normalized();
    PointF centroidCentroid = new PointF(
            roomTmpCenter.x + tempVector2.x * pillarSetoutLength / 2,
            roomTmpCenter.y + tempVector2.y * pillarSetoutLength / 2);
    if (!isInRoomWithPoint(centroidCentroid, room))
    {
      clockwise = 1;
    }
    else
    {
      clockwise = -1;
    }
    Vector2 vector3 = new Vector2(sus1.x - sus2.x, sus1.y - sus2.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotatedBack(clockwise * 90f);
    vector3 = vector3.scaled(pillarSetoutLength);
    
    // s3 is offset from sus2 and s4 from sus1, so points run sus1, sus2, s3, s4 around the
    // rectangle.
    PointF s3 = new PointF(sus2.x + vector3.x, sus2.y + vector3.y);
    
    vector3 = new Vector2(sus2.x - sus1.x, sus2.y - sus1.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotated(clockwise * 90f);
    vector3 = vector3.scaled(pillarSetoutLength);
    PointF s4 = new PointF(sus1.x + vector3.x, sus1.y + vector3.y);
    
    
    Vector2 vector4 = new Vector2(boxModel.asymptotePoint1.x
            - boxModel.asymptotePoint2.x,
            boxModel.asymptotePoint1.y
                    - boxModel.asymptotePoint2.y);
    // asymptotePoint1 keeps its direction from asymptotePoint2 but is moved to the same distance
    // from asymptotePoint2 as sus1.
    float length = GeometryUtils.distance(suspensions[0], boxModel.asymptotePoint2);
    vector4 = vector4.normalized().scaled(length);
    PointF asymptotePoint1 = new PointF(vector4.x
            + boxModel.asymptotePoint2.x,
            vector4.y + boxModel.asymptotePoint2.y);
    boxModel.asymptotePoint1 = asymptotePoint1;
    
    boxModel.points.clear();
    boxModel.points.add(suspensions[0]);
    boxModel.points.add(suspensions[1]);
    boxModel.points.add(s3);
    boxModel.points.add(s4);
    
    PointF tempCentroid1 = new PointF((suspensions[1].x + suspensions[0].x) / 2,
            (suspensions[1].y + suspensions[0].y) / 2);
    PointF tempCentroid2 = new PointF((s3.x + s4.x) / 2,
            (s3.y + s4.y) / 2);
    // The average of the two edge midpoints is the rectangle's centre.
    PointF circleCentre = new PointF((tempCentroid1.x + tempCentroid2.x) / 2,
            (tempCentroid1.y + tempCentroid2.y) / 2);
    
    
    //保存中心点
    boxModel.circleCentre = circleCentre;
    
    boxModel.name = IdGenerator.randomUuid();
    boxModel.referWall1 = referWall;
    
    
    // Flag "2" means the box was placed. It becomes "1" only when both corners of the reference
    // wall have type 3.
    map.put("flag", "2");
    map.put("boxModel", boxModel);
    if ((referWall.startCorner.type == 3) &&
            (referWall.endCorner.type == 3))
    {
      map.put("flag", "1");
    }
    //取参考墙的高度为柱子的高度
    boxModel.height = referWall.height;
    return map;
  }
  
  private HashMap getWindFlue(PointF touchPoint, int boxModelName)
  {
    float length = AppUtils2.twiceDimen(35f,mContext);
    float width = AppUtils2.twiceDimen(35f,mContext);
    HashMap<String, Object> map = new HashMap<>();
    // This shifts the caller's PointF in place, and canDropPoint aliases the same object. Calling
    // this twice with one point shifts it twice.
    touchPoint.x -= 120;
    touchPoint.y -= 80;
    PointF canDropPoint = touchPoint;
    
    BoxModel boxModel = new BoxModel(boxModelName);
    
    
    // Only walls within 30 of the shifted point count as selected.
    WallModel canDropWall = getSelectedWallBydistance(canDropPoint, 30f, walls, true);
    //选中了墙的情况
    if (canDropWall != null)
    {
      boxModel.droopPoint = new PointF(0, 0);
      boxModel.contraryPoint = new PointF(0, 0);
      ArrayList<RoomModel> rooms1 = getRoomsWithWall(canDropWall);
      RoomModel room1 = (RoomModel) isInRoomWithPoint(canDropPoint, rooms).get("room");
      if (room1 != null)
      {
        canDropWall = (WallModel) rebuildWall(room1, canDropWall).get("tempWall");
        PointF[] tempPoint = new PointF[4];
        PointF start = new PointF(canDropWall.startCorner.x, canDropWall.startCorner.y);
        PointF end = new PointF(canDropWall.endCorner.x, canDropWall.endCorner.y);
        PointF canDropPoint2 = GeometryUtils.projectOntoLine(canDropPoint, start, end);
        // A foot point of (0,0) is treated as "no foot". The box is laid out at the drop point
        // with flag "0".
        if (canDropPoint2.equals(0.0f, 0.0f))
        {
          map.put("flag", "0");
          getWinFlueBoxPoints(boxModel, canDropPoint, length, width / 2);
          map.put("boxModel", boxModel);
          return map;
        }
        //首先确认烟道的长度
        double temNum = GeometryUtils.distance(start, end);
        temNum = temNum * 0.8;
        if (length > temNum)
        {
          length = (float) temNum;
        }
        
        PointF suspension1 = new PointF(0, 0);
        PointF suspension2 = new PointF(0, 0);
        boolean isUpMiddle = true;
        //第一种情况:starrt在落点内(要使中点落在落点内)
        if (GeometryUtils.distance(start, canDropPoint2) < length / 2)
        {
          Vector2 eleInterTmp = new Vector2(end.x - start.x,
                  end.y - start.y);
          eleInterTmp = eleInterTmp.normalized().scaled(
                  length);
          suspension2 = new PointF(start.x + eleInterTmp.x,
                  start.y + eleInterTmp.y);
          isUpMiddle = false;
          suspension1 = start;
        }
        //第二种情况:end在落点内
        if (GeometryUtils.distance(end, canDropPoint2) < length / 2)
        {
          Vector2 eleInterTmp = new Vector2(start.x - end.x,
                  start.y - end.y);
          eleInterTmp = eleInterTmp.normalized().scaled(
                  length);
          suspension1
                  = new PointF(end.x + eleInterTmp.x,
                  end.y + eleInterTmp.y);
          suspension2 = end;
          isUpMiddle = false;
        }
        //第三种情况,end,start都不在落点内,在落点中心两端取长度的一半
        if (isUpMiddle)
        {
          Vector2 eleInterTmp = new Vector2(start.x - canDropPoint2.x,
                  start.y - canDropPoint2.y);
          eleInterTmp = eleInterTmp.normalized().scaled(length / 2);
          suspension1
                  = new PointF(canDropPoint2.x + eleInterTmp.x,
                  canDropPoint2.y + eleInterTmp.y);
          eleInterTmp = new Vector2(end.x - canDropPoint2.x,
                  end.y - canDropPoint2.y);
          eleInterTmp = eleInterTmp.normalized().scaled(length / 2);
          suspension2 = new PointF(canDropPoint2.x + eleInterTmp.x,
                  canDropPoint2.y + eleInterTmp.y);
        }
        
        tempPoint[0] = suspension1;
        tempPoint[1] = suspension2;
        
        
        int clockwise = 0;
        PointF roomTmpCenter = new PointF((suspension1.x + suspension2.x) / 2,
                (suspension1.y + suspension2.y) / 2);
        Vector2 tempVector1;
        tempVector1 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
        Vector2 tempVector2 = tempVector1.negatedOf(tempVector1);
        Vector2 normalVector = tempVector2.rotated(90f);
        normalVector = normalVector.normalized();
        PointF centroidCentroid = new PointF(
                roomTmpCenter.x + normalVector.x * width / 2,
                roomTmpCenter.y + normalVector.y * width / 2);
        // Type "0" means the probe point lies in none of the rooms that share this wall.
        if ("0".equals(isInRoomWithPoint(centroidCentroid, rooms1).get("type")))
        {
          //方向为顺时针旋转
          clockwise = 1;
        }
        else
        {
          //方向为逆时针旋转
          clockwise = -1;
        }
        
        String roomName = (String) isInRoomWithPoint(canDropPoint, rooms1).get("roomName");
        String roomNameTemp = (String) isInRoomWithPoint(centroidCentroid, rooms1).get("roomName");
        
        boxModel.roomName = roomName;
        
        // When the wall separates two rooms and the probe lands in a different room than the drop
        // point, the side is flipped. This makes the box grow into the room that was tapped.
        if (rooms1.size() == 2)
        {
          
          if (!roomName.equals(roomNameTemp))
          {
            if (!roomName.equals(""))
            {
              clockwise = -clockwise;
              boxModel.roomName = roomName;
            }
            
          }
        }
        
        Vector2 vector3 = new Vector2(suspension1.x - suspension2.x, suspension1.y - suspension2.y);
        vector3 = vector3.normalized();
        vector3 = vector3.rotatedBack(clockwise * 90f);
        vector3 = vector3.scaled(width / 2);
        
        // Index 3 is offset from suspension2 and index 2 from suspension1, which differs from the
        // order used in drawWindFlue.
        tempPoint[3] = new PointF(suspension2.x + vector3.x, suspension2.y + vector3.y);
        
        vector3 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
        vector3 = vector3.normalized();
        vector3 = vector3.rotated(clockwise * 90f);
        vector3 = vector3.scaled(width / 2);
        PointF s4 = new PointF(suspension1.x + vector3.x, suspension1.y + vector3.y);
        tempPoint[2] = s4;
        
        // The reference line runs from the suspension nearer the box centre's closer wall end to
        // that end. It is offset by width/5 along the negated normal.
        if (GeometryUtils.distance(roomTmpCenter, start) > GeometryUtils.distance(roomTmpCenter, end))
        {
          Vector2 asympToteVector = tempVector2.rotated(clockwise * 90f);
          asympToteVector = asympToteVector.normalized();
          boxModel.asymptotePoint1
                  = new PointF(suspension2.x + -asympToteVector.x * width / 5, suspension2.y + -asympToteVector.y * width / 5);
          boxModel.asymptotePoint2
                  = new PointF(end.x + -asympToteVector.x * width / 5, end.y + -asympToteVector.y * width / 5);
          // Equal points mean the box sits flush against that end. The reference line is then
          // taken on the opposite end instead.
          if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2))
          {
            asympToteVector = tempVector1.rotatedBack(clockwise * 90f).normalized();
            boxModel.asymptotePoint1
                    = new PointF(suspension1.x + -asympToteVector.x * width / 5, suspension1.y + -asympToteVector.y * width / 5);
            boxModel.asymptotePoint2
                    = new PointF(start.x + -asympToteVector.x * width / 5, start.y + -asympToteVector.y * width / 5);
          }
        }
        else
        {
          Vector2 asympToteVector = tempVector2.rotated(clockwise * 90f);
          asympToteVector = asympToteVector.normalized();
          boxModel.asymptotePoint1
                  = new PointF(suspension1.x + -asympToteVector.x * width / 5, suspension1.y + -asympToteVector.y * width / 5);
          boxModel.asymptotePoint2
                  = new PointF(start.x + -asympToteVector.x * width / 5, start.y + -asympToteVector.y * width / 5);
          if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2))
          {
            asympToteVector = tempVector1.rotatedBack(clockwise * 90f).normalized();
            boxModel.asymptotePoint1
                    = new PointF(suspension2.x + -asympToteVector.x * width / 5, suspension2.y + -asympToteVector.y * width / 5);
            boxModel.asymptotePoint2
                    = new PointF(end.x + -asympToteVector.x * width / 5, end.y + -asympToteVector.y * width / 5);
          }
        }
        
        PointF asymptoteSuspension1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
        PointF asymptoteSuspension2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);
        Vector2 tmpVector = new Vector2(asymptoteSuspension2.x - asymptoteSuspension1.x,
                asymptoteSuspension2.y - asymptoteSuspension1.y);
        // The reference segment is stretched to 1.2 times its length so it can reach a crossing
        // wall. An intersection of (0,0) means no crossing was found.
        tmpVector = tmpVector.scaled(1.2f);
        PointF asymptoteSuspension3 = new PointF(asymptoteSuspension1.x + tmpVector.x,
                asymptoteSuspension1.y + tmpVector.y);
        PointF st = new PointF(0, 0);
        WallModel wallModel = new WallModel();
        for (WallModel wall : walls)
        {
          PointF wallStart = new PointF(wall.startCorner.x, wall.startCorner.y);
          PointF wallEnd = new PointF(wall.endCorner.x, wall.endCorner.y);
          st = GeometryUtils.lineIntersection(wallStart, wallEnd,
                  asymptoteSuspension1, asymptoteSuspension3);
          if (!st.equals(0.0f, 0.0f))
          {
            wallModel = wall;
            break;
          }
        }
        //反向参考线赋值
        if (st.equals(0.0f, 0.0f))
        {
          
          //求出从suspension1点垂直线的拓展线
          PointF tempPoint1, tempPoint2;
          if (GeometryUtils.distance(tempPoint[0], asymptoteSuspension1)
                  > GeometryUtils.distance(tempPoint[1], asymptoteSuspension1))
          {
            tmpVector = new Vector2(asymptoteSuspension1.x - tempPoint[1].x,
                    asymptoteSuspension1.y - tempPoint[1].y);
            tempVector2 = tmpVector.negatedOf(tmpVector);
            tempPoint1 = new PointF(tempPoint[1].x + tempVector2.x,
                    tempPoint[1].y + tempVector2.y);
            tmpVector = tempVector2.scaled(2);
            tempPoint2 = new PointF(asymptoteSuspension2.x + tmpVector.x,
                    asymptoteSuspension2.y + tmpVector.y);
          }
          else
          {
            tmpVector = new Vector2(asymptoteSuspension1.x - tempPoint[0].x,
                    asymptoteSuspension1.y - tempPoint[0].y);
            tempVector2 = tmpVector.negatedOf(tmpVector);
            tempPoint1 = new PointF(tempPoint[0].x + tempVector2.x,
                    tempPoint[0].y + tempVector2.y);
            tmpVector = tempVector2.scaled(2);
            tempPoint2 = new PointF(asymptoteSuspension2.x + tmpVector.x,
                    asymptoteSuspension2.y + tmpVector.y);
          }
          
          tmpVector = new Vector2(tempPoint2.x - tempPoint1.x, tempPoint2.y - tempPoint1.y);
          tmpVector = tmpVector.scaled(1.2f);
          tempPoint2 = new PointF(tempPoint1.x + tmpVector.x,
                  tempPoint1.y + tmpVector.y);
          for (WallModel wall : walls)
          {
            PointF wallStart = new PointF(wall.startCorner.x, wall.startCorner.y);
            PointF wallEnd = new PointF(wall.endCorner.x, wall.endCorner.y);
            PointF tempPoint5;
            tempPoint5 = GeometryUtils.lineIntersection(wallStart, wallEnd,
                    tempPoint1, tempPoint2);
            if (!tempPoint5.equals(0.0f, 0.0f))
            {
              wallModel = wall;
              break;
            }
          }
          
          
        }
        // If neither search finds a wall, this is the blank WallModel created before the loops.
        boxModel.scaleReferWall = wallModel;
        
        //初始化
        boxModel.points.clear();
        boxModel.points.add(tempPoint[0]);
        boxModel.points.add(tempPoint[1]);
        boxModel.points.add(tempPoint[2]);
        boxModel.points.add(tempPoint[3]);
        
        //取远离墙一边的中点, 用来判断所在的房间
        PointF starteleInterTmpBackPoint;
        // The room name is recomputed from the midpoint of the edge away from the wall. This
        // overrides the name set earlier from the drop point.
        starteleInterTmpBackPoint = new PointF((tempPoint[2].x + tempPoint[3].x) / 2,
                (tempPoint[2].y + tempPoint[3].y) / 2);
        
        boxModel.referWall1 = canDropWall;
        map.put("flag", "1");
        boxModel.name = IdGenerator.randomUuid();
        boxModel.roomName = (String) isInRoomWithPoint(starteleInterTmpBackPoint, rooms1).get("roomName");
        map.put("wall", canDropWall);
        map.put("boxModel", boxModel);
        return map;
      }
      map.put("flag", "0");
      getWinFlueBoxPoints(boxModel, canDropPoint, length, width / 2);
      map.put("boxModel", boxModel);
      return map;
    }
    else
    {
      //未选中墙
      //判断是否在房间内部
      HashMap inRoomMap = isInRoomWithPoint(canDropPoint, rooms);
      // Off-wall placement is only allowed inside a room. Otherwise a default box at the drop
      // point is returned with flag "0".
      if (inRoomMap.get("type").equals("0"))
      {
        //点不在房间内, 设为不能添加
        map.put("flag", "0");
        getWinFlueBoxPoints(boxModel, canDropPoint, length, width / 2);
        map.put("boxModel", boxModel);
        return map;
      }
      //选中参考墙处理
      
      boxModel.roomName = (String) inRoomMap.get("roomName");
      ArrayList<WallModel> realityWalls = ((RoomModel) isInRoomWithPoint(canDropPoint, rooms).get("room")).realityWalls;
      WallModel referWall1 = getMinWallModelWithPoint(
              canDropPoint, realityWalls);
      boxModel.referWall1 = referWall1;
      
      PointF canDropPoint3 = GeometryUtils.projectOntoLine(canDropPoint,
              new PointF(referWall1.startCorner.x,
                      referWall1.startCorner.y),
              new PointF(referWall1.endCorner.x,
                      referWall1.endCorner.y));
      //判断离墙的远近
      float distance = GeometryUtils.distance(canDropPoint3, canDropPoint);
      float wW;
      // wW is the larger of length and width.
      if (length < width)
      {
        wW = width;
      }
      else
      {
        wW = length;
      }
      // If the centre is closer to the nearest wall than half of wW, it is pushed straight away
      // from the wall. The push ends wW from the wall. Example: wW 35 at distance 10 moves 25
      // further out.
      if (distance < (wW / 2))
      {
        
        Vector2 temp = new Vector2(
                canDropPoint.x - canDropPoint3.x,
                canDropPoint.y - canDropPoint3.y);
        temp = temp.normalized();
        Logger.e("distance", "distance = " + distance);
        Logger.e("distance", "tempVector = " + temp);
        
        float length2 = wW - distance;
        PointF tempPoint = new PointF(
                temp.x * length2 + canDropPoint.x,
                temp.y * length2 + canDropPoint.y);
        boxModel.circleCentre = tempPoint;
      }
      else
      {
        boxModel.circleCentre = canDropPoint;
      }
      
      // This is a ray 3000 long at right angles to the centre-to-foot direction. Where it first
      // meets the room's walls gives contraryPoint.
      Vector2 asymptoteVector = new Vector2(
              canDropPoint3.x - boxModel.circleCentre.x,
              canDropPoint3.y - boxModel.circleCentre.y);
      asymptoteVector = asymptoteVector.rotated(90f).normalized();
      PointF point1 = new PointF(asymptoteVector.x * 3000 + boxModel.circleCentre.x,
              asymptoteVector.y * 3000 + boxModel.circleCentre.y);
      HashMap<String, Object> referMap = getIntersectPointWithPoint(boxModel.circleCentre,
              point1, realityWalls);
      PointF canDropPoint5 = (PointF) referMap.get("returnPoint");
      
      // A missing or (0,0) hit means no opposite wall was found, so the method returns flag "0"
      // without boxModel.
      if (canDropPoint5 == null || canDropPoint5.equals(0.0f, 0.0f))
      {
        map.put("flag", "0");
        return map;
      }
      if (canDropPoint3 == null || canDropPoint3.equals(0.0f, 0.0f))
      {
        map.put("flag", "0");
        return map;
      }
      // The loop does not stop at a match, so the last wall containing canDropPoint5 becomes
      // referWall2.
      for (int i = 0; i < walls.size(); i++)
      {
        WallModel wall = walls.get(i);
        PointF tempPoint2 = new PointF(wall.startCorner.x,
                wall.startCorner.y);
        PointF tempPoint3 = new PointF(wall.endCorner.x,
                wall.endCorner.y);
        if (GeometryUtils.isCollinear(tempPoint2, tempPoint3, canDropPoint5))
        {
          boxModel.referWall2 = wall;
        }
      }
      boxModel.droopPoint = canDropPoint3;
      boxModel.contraryPoint = canDropPoint5;
      getWinFlueBoxPoints(boxModel, boxModel.circleCentre, length, width / 2);
      map.put("flag", "1");
      // canDropWall is null on this branch, so "wall" maps to null.
      map.put("wall", canDropWall);
      map.put("boxModel", boxModel);
      return map;
    }
    
  }
  
  /**
   * This lays a rectangular partition against referWall1. It is offset step along the wall, width
   * along the wall and length into the room. The result map follows the same flag scheme as
   * drawWindFlue.
   */
  private HashMap drawPartitionWall(WallModel referWall1, BoxModel boxModel2)
  {
    HashMap map = new HashMap();
    
    float width, length, step;
    
    width = AppUtils2.twiceDimen(boxModel2.width * 0.05f, mContext);
    length = AppUtils2.twiceDimen(boxModel2.length * 0.05f, mContext);
    step = AppUtils2.twiceDimen(boxModel2.step * 0.05f, mContext);
    RoomModel room = getRoomByName(boxModel2.roomName);
    PointF[] tempPoint = new PointF[4];
    
    PointF start = new PointF(referWall1.startCorner.x, referWall1.startCorner.y);
    PointF end = new PointF(referWall1.endCorner.x, referWall1.endCorner.y);
    float distance = GeometryUtils.distance(start, end);
    
    //先判断与墙的长度
    if (width + step > distance)
    {
      map.put("flag", "0");
      return map;
    }
    
    PointF suspension1, suspension2;
    
    if (GeometryUtils.distance(boxModel2.asymptotePoint2, start)
            < GeometryUtils.distance(boxModel2.asymptotePoint2, end))
    {
      Vector2 eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step);
      suspension1
              = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
      eleInterTmp = new Vector2(end.x - start.x,
              end.y - start.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step + width);
      suspension2 = new PointF(start.x + eleInterTmp.x,
              start.y + eleInterTmp.y);
    }
    else
    {
      Vector2 eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step);
      suspension1
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
      eleInterTmp = new Vector2(start.x - end.x,
              start.y - end.y);
      eleInterTmp = eleInterTmp.normalized().scaled(
              step + width);
      suspension2
              = new PointF(end.x + eleInterTmp.x,
              end.y + eleInterTmp.y);
    }
    tempPoint[0] = suspension1;
    tempPoint[1] = suspension2;
    
    
    PointF roomTmpCenter = new PointF((suspension1.x + suspension2.x) / 2,
            (suspension1.y + suspension2.y) / 2);
    Vector2 tempVector1 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
    Vector2 tempVector2 = tempVector1.negatedOf(tempVector1);
    tempVector2 = tempVector2.rotated(90f);
    tempVector2 = tempVector2.normalized();
    // Unlike the flue, the side probe here is a fixed 5 off the wall rather than half the depth.
    PointF centroidCentroid = new PointF(
            roomTmpCenter.x + tempVector2.x * 5,
            roomTmpCenter.y + tempVector2.y * 5);
    int clockwise;
    if (!isInRoomWithPoint(centroidCentroid, room))
    {
      //方向为顺时针旋转
      clockwise = 1;
    }
    else
    {
      //方向为逆时针旋转
      clockwise = -1;
    }
    
    Vector2 vector3 = new Vector2(suspension1.x - suspension2.x, suspension1.y - suspension2.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotatedBack(clockwise * 90f);
    vector3 = vector3.scaled(length);
    
    PointF s3 = new PointF(suspension2.x + vector3.x, suspension2.y + vector3.y);
    tempPoint[2] = s3;
    
    vector3 = new Vector2(suspension2.x - suspension1.x, suspension2.y - suspension1.y);
    vector3 = vector3.normalized();
    vector3 = vector3.rotated(clockwise * 90f);
    vector3 = vector3.scaled(length);
    PointF s4 = new PointF(suspension1.x + vector3.x, suspension1.y + vector3.y);
    tempPoint[3] = s4;
    
    Vector2 vector4;
    // asymptotePoint1 keeps its direction from asymptotePoint2 and is moved to exactly step away
    // from it.
    vector4 = new Vector2(boxModel2.asymptotePoint1.x - boxModel2.asymptotePoint2.x,
            boxModel2.asymptotePoint1.y - boxModel2.asymptotePoint2.y);
    vector4 = vector4.normalized().scaled(
            step);
    PointF asymptotePoint1 = new PointF(vector4.x
            + boxModel2.asymptotePoint2.x,
            vector4.y + boxModel2.asymptotePoint2.y);
    boxModel2.asymptotePoint1 = asymptotePoint1;
    
    boxModel2.points.clear();
    boxModel2.points.add(tempPoint[0]);
    boxModel2.points.add(tempPoint[1]);
    boxModel2.points.add(tempPoint[2]);
    boxModel2.points.add(tempPoint[3]);
    
    PointF tempCentroid1 = new PointF((tempPoint[1].x + tempPoint[0].x) / 2,
            (tempPoint[1].y + tempPoint[0].y) / 2);
    PointF tempCentroid2 = new PointF((tempPoint[2].x + tempPoint[3].x) / 2,
            (tempPoint[2].y + tempPoint[3].y) / 2);
    boxModel2.circleCentre = new PointF((tempCentroid1.x + tempCentroid2.x) / 2,
            (tempCentroid1.y + tempCentroid2.y) / 2);
    
    boxModel2.name = IdGenerator.randomUuid();
    boxModel2.referWall1 = referWall1;
    
    
    map.put("flag", "2");
    map.put("boxModel", boxModel2);
    if ((referWall1.startCorner.type == 3) &&
            (referWall1.endCorner.type == 3))
    {
      map.put("flag", "1");
    }
    // The partition takes its height from the reference wall.
    boxModel2.height = referWall1.height;
    return map;
  }

    /**
     * Returns a map whose "flag" is "0" when the pillar does not fit, "1" when the room is not
     * found, and "2" on success. On success the updated box is under "boxModel".
     */
    private Map drawRoundPillar(WallModel currentWall, BoxModel curBoxModel) {
        HashMap map = new HashMap();
        // Stored sizes are scaled by 0.05 before conversion, so a diameter of 300 becomes 15.
        float diameter = AppUtils2.twiceDimen(curBoxModel.diameter * 0.05F, mContext);
        RoomModel room = getRoomByName(curBoxModel.roomName);
        if (room == null) {
            map.put("flag", "1");
            return map;
        }
        float contraryDistance = AppUtils2.twiceDimen(curBoxModel.contraryDistance * 0.05F, mContext);
        float droopDistance = AppUtils2.twiceDimen(curBoxModel.droopDistance * 0.05F, mContext);
        RoomModel curRoomModel = getRoomByName(curBoxModel.roomName);
        // A null or (0,0) droop point means the box is not yet tied to a wall. It is then placed
        // from the nearer corner of currentWall.
        if (curBoxModel.droopPoint == null || curBoxModel.droopPoint.equals(0, 0)) {
            //box不依附于墙体
            PointF startCorner = new PointF(currentWall.startCorner.x, currentWall.startCorner.y);
            PointF endCorner = new PointF(currentWall.endCorner.x, currentWall.endCorner.y);
            // 墙的长度
            if (diameter > GeometryUtils.distance(startCorner, endCorner)) {//墙太短，直径比墙的长度大，放不下
                map.put("flag", "0");
                return map;
            }
            Vector2 tempVector = new Vector2(endCorner.x - startCorner.x, endCorner.y - startCorner.y).normalized();
            float distanceAsymptotePointToStartCorner = GeometryUtils.distance(curBoxModel.asymptotePoint2, startCorner);
            float distanceAsymptotePointToEndCorner = GeometryUtils.distance(curBoxModel.asymptotePoint2, endCorner);
            tempVector = tempVector.scale(droopDistance + diameter / 2);

            PointF centreTempPoint2 = null;
            // The centre is laid droopDistance plus the radius along the wall, measured from
            // whichever corner is nearer asymptotePoint2. It is then offset by the radius at right
            // angles into the room.
            if (distanceAsymptotePointToStartCorner < distanceAsymptotePointToEndCorner) {
                centreTempPoint2 = new PointF(startCorner.x + tempVector.x, startCorner.y + tempVector.y);
                tempVector = tempVector.rotated(90);
                tempVector = tempVector.normalized();
                tempVector = tempVector.scale(diameter / 2);
            } else {
                tempVector = tempVector.negatedOf(tempVector);
                centreTempPoint2 = new PointF(endCorner.x + tempVector.x, endCorner.y + tempVector.y);
                tempVector = tempVector.rotated(90);
                tempVector = tempVector.normalized();
                tempVector = tempVector.scale(diameter / 2);
            }
            PointF centerPoint = new PointF(centreTempPoint2.x + tempVector.x, centreTempPoint2.y + tempVector.y);

            // If the centre falls outside the room, the perpendicular offset is flipped twice
            // over. This mirrors the centre to the other side of the wall line: offset +r plus -2r
            // gives -r.
            if (!isInRoomWithPoint(centerPoint, curRoomModel)) {
                tempVector = tempVector.negatedOf(tempVector);
                tempVector = tempVector.scale(2);
                centerPoint = new PointF(centerPoint.x + tempVector.x, centerPoint.y + tempVector.y);
            }
            //判断改点需要判断点在房间内
            if (!isInRoomWithPoint(centerPoint, curRoomModel)) {
                map.put("flag", "0");
                return map;
            }
            curBoxModel.circleCentre = centerPoint;
            // The anchors are reset so that asymptotePoint1 is the centre and asymptotePoint2 is
            // its foot on the wall that held the old asymptotePoint2. If no wall holds it, both
            // stay unchanged.
            WallModel adherWall = getWallByPoint(curBoxModel.asymptotePoint2, curRoomModel.realityWalls);
            if (adherWall != null) {
                PointF centrePoint = GeometryUtils.projectOntoSegment(centerPoint, adherWall.startCorner.convertToPoint(), adherWall.endCorner.convertToPoint());
                curBoxModel.asymptotePoint1 = curBoxModel.circleCentre;
                curBoxModel.asymptotePoint2 = centrePoint;
            }
        } else {
            //box依附于墙体
            if (!isInRoomWithPoint(curBoxModel.circleCentre, room)) {
                map.put("flag", "0");
                return map;
            }
            PointF curRefrWallP1 = curBoxModel.droopPoint;

            Vector2 conPointToCentorV2 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP1.x,
                    curBoxModel.circleCentre.y - curRefrWallP1.y).normalized();
            float tempContraryDistance = droopDistance + diameter / 2;
            PointF curTempPoint = new PointF(curRefrWallP1.x + conPointToCentorV2.x * tempContraryDistance,
                    curRefrWallP1.y + conPointToCentorV2.y * tempContraryDistance);

            if (!isInRoomWithPoint(curTempPoint, curRoomModel)) {
                map.put("flag", "0");
                return map;
            }
            Vector2 v1v2 = new Vector2((curRefrWallP1.x - curTempPoint.x), (curRefrWallP1.y - curTempPoint.y)).normalized().rotated(90);
            // The 3000-unit ray runs at right angles to the droop direction. Its nearest hit on
            // the room walls becomes the contrary point.
            PointF v1v2Point = new PointF(curTempPoint.x + v1v2.x * 3000, curTempPoint.y + v1v2.y * 3000);
            HashMap intersectPointMap = getIntersectPointWithPoint(v1v2Point, curTempPoint, getRoomByName(curBoxModel.roomName).realityWalls);
            PointF intersectPoint = (PointF) intersectPointMap.get("returnPoint");
            Vector2 conPointToCentorV3 = new Vector2(curTempPoint.x - intersectPoint.x,
                    curTempPoint.y - intersectPoint.y).normalized();
            float tempContrDis = contraryDistance + diameter / 2;
            PointF circleCentre = new PointF(intersectPoint.x + conPointToCentorV3.x * tempContrDis,
                    intersectPoint.y + conPointToCentorV3.y * tempContrDis);

            if (!isInRoomWithPoint(circleCentre, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }

            //根据垂点求第一边的点
            PointF referWall1 = GeometryUtils.projectOntoSegment(
                    circleCentre, new PointF(curBoxModel.referWall1.startCorner.x, curBoxModel.referWall1.startCorner.y),
                    new PointF(curBoxModel.referWall1.endCorner.x, curBoxModel.referWall1.endCorner.y));
            //判断圆中心点到各墙是否相距半径
            float diameterHalf = diameter / 2;
            for (WallModel wall : curRoomModel.realityWalls) {
                float distance = GeometryUtils.distanceToSegment(circleCentre,
                        new PointF(wall.startCorner.x, wall.startCorner.y),
                        new PointF(wall.endCorner.x, wall.endCorner.y));
                // Touching a wall exactly at the radius is allowed. Only a strictly smaller
                // distance rejects the placement.
                if (distance < diameterHalf) {
                    map.put("flag", "0");
                    return map;
                }
            }
            curBoxModel.circleCentre = circleCentre;
            curBoxModel.contraryPoint = intersectPoint;
            curBoxModel.droopPoint = referWall1;
        }
        map.put("flag", "2");
        map.put("boxModel", curBoxModel);
        return map;
    }

    /**
     * Returns the first non-null wall whose segment contains the point, or null if none does.
     */
    private WallModel getWallByPoint(PointF centrePoint, ArrayList<WallModel> realityWalls) {
        for (WallModel wallModel : realityWalls) {
            if (wallModel != null &&
                    GeometryUtils.isOnSegment(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), centrePoint)) {
                return wallModel;
            }
        }
        return null;
    }

    /**
     * Returns flag "0" when the room or either anchor point is missing, or when the centre leaves
     * the room. Otherwise it returns "2" with the box.
     */
    private Map drawPillar(WallModel currentWall, BoxModel curBoxModel) {
        HashMap map = new HashMap();
        float boxWidth = AppUtils2.twiceDimen(curBoxModel.length * 0.05F, mContext);
        float boxLength = AppUtils2.twiceDimen(curBoxModel.width * 0.05F, mContext);
        // For type 2008 the two sides swap roles before any offsets are applied.
        if (curBoxModel.boxesType == 2008) {
            float tempWidth = boxWidth;
            boxWidth = boxLength;
            boxLength = tempWidth;
        }

        // This matches whenever the box name is contained in that text. The footprint then becomes
        // a square with the diameter as its side.
        if ("圆柱裸管道".contains(curBoxModel.boxName)) {
            boxWidth = AppUtils2.twiceDimen(curBoxModel.diameter * 0.05F, mContext);
            boxLength = boxWidth;
        }
        float droopDistance = AppUtils2.twiceDimen(curBoxModel.droopDistance * 0.05F, mContext);
        float contraryDistance = AppUtils2.twiceDimen(curBoxModel.contraryDistance * 0.05F, mContext);
        RoomModel curRoomModel = getRoomByName(curBoxModel.roomName);
        //box依附于墙体
        PointF curRefrWallP1 = curBoxModel.droopPoint;
        PointF curRefrWallP2 = curBoxModel.contraryPoint;
        if (curRoomModel == null || curRefrWallP1 == null || curRefrWallP2 == null) {
            map.put("flag", "0");
            return map;
        }

        // The centre takes its x from the droop side and its y from the contrary side. The result
        // stays an axis-aligned rectangle that matches the corners built by getWinFlueBoxPoints.
        Vector2 conPointToCentorV2 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP1.x, curBoxModel.circleCentre.y - curRefrWallP1.y);
        float tempContraryDistance = droopDistance + boxWidth / 2;
        conPointToCentorV2.normalize().scale(tempContraryDistance);
        //计算下沉距离
        float droopPointX = curRefrWallP1.x + conPointToCentorV2.x;

        Vector2 conPointToCentorV3 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP2.x, curBoxModel.circleCentre.y - curRefrWallP2.y);
        float tempContraryDistance2 = contraryDistance + boxLength / 2;
        conPointToCentorV3.normalize().scale(tempContraryDistance2);
        float contraryPointY = curRefrWallP2.y + conPointToCentorV3.y;

        PointF circleCentre = new PointF(droopPointX, contraryPointY);

        if (!isInRoomWithPoint(circleCentre, curRoomModel)) {
            map.put("flag", "0");
            return map;
        }

        // These write into the PointF objects already held by the model, so each anchor keeps
        // sharing one coordinate with the new centre.
        curBoxModel.droopPoint.y = circleCentre.y;
        curBoxModel.contraryPoint.x = circleCentre.x;
        curBoxModel.circleCentre = circleCentre;

        getWinFlueBoxPoints(curBoxModel, circleCentre, boxWidth, boxLength);
        // Each successful placement assigns a fresh id, so repeated calls rename the same box.
        curBoxModel.name = IdGenerator.randomUuid();
        map.put("flag", "2");
        map.put("boxModel", curBoxModel);
        return map;
    }

    /**
     * The same rectangle as getWinFlueBoxPoints, but it starts on the +l/2 side, so the winding is
     * reversed.
     */
    private void getStairPoints(BoxModel curBoxModel, PointF centerPoint, float boxWidth, float boxLength) {
        ArrayList<PointF> points = new ArrayList<>();

        //左点（地插第一点）
        PointF p1 = new PointF(centerPoint.x - boxWidth / 2, centerPoint.y);
        //右点（地插第二点）
        PointF p2 = new PointF(centerPoint.x + boxWidth / 2, centerPoint.y);
        points.add(new PointF(p1.x, p1.y + boxLength / 2));
        points.add(new PointF(p2.x, p2.y + boxLength / 2));
        points.add(new PointF(p2.x, p2.y - boxLength / 2));
        points.add(new PointF(p1.x, p1.y - boxLength / 2));
        curBoxModel.points = points;
    }

    /**
     * Corners run from (cx - w/2, cy - l/2) along +x, then +y, then back. Centre (10,10), w 4 and
     * l 2 give (8,9), (12,9), (12,11), (8,11).
     */
    private void getWinFlueBoxPoints(BoxModel curBoxModel, PointF centerPoint, float boxWidth, float boxLength) {
        ArrayList<PointF> points = new ArrayList<>();

        //左点（地插第一点）
        PointF p1 = new PointF(centerPoint.x - boxWidth / 2, centerPoint.y);
        //右点（地插第二点）
        PointF p2 = new PointF(centerPoint.x + boxWidth / 2, centerPoint.y);
        points.add(new PointF(p1.x, p1.y - boxLength / 2));
        points.add(new PointF(p2.x, p2.y - boxLength / 2));
        points.add(new PointF(p2.x, p2.y + boxLength / 2));
        points.add(new PointF(p1.x, p1.y + boxLength / 2));
        curBoxModel.points = points;
    }

    private HashMap getSTool(PointF tempPoint, int curBoxModelId) {
        HashMap map = new HashMap();
        float boxWidth = AppUtils2.twiceDimen(15.0F, mContext);
        // This shifts the caller's PointF in place, so the caller sees the moved point as well.
        tempPoint.x -= 20;
        tempPoint.y -= 20;

        BoxModel curBoxModel = new BoxModel(curBoxModelId);
        HashMap tempFinishMap = isInRoomWithPoint(tempPoint, rooms);
        // A point outside every room still returns the box with its centre set, so the caller can
        // show where it fell.
        if (tempFinishMap.get("type").equals("0")) {
            curBoxModel.circleCentre = tempPoint;
            map.put("flag", "0");
            map.put("boxModel", curBoxModel);
            return map;
        }
        curBoxModel.roomName = (String) tempFinishMap.get("roomName");
        ArrayList<WallModel> currentRoomWalls = ((RoomModel) isInRoomWithPoint(tempPoint, rooms).get("room")).realityWalls;

        //记录确定点所在的墙
        WallModel currentWall = getMinWallModelWithPoint(tempPoint, currentRoomWalls);
        curBoxModel.referWall1 = currentWall;

        PointF droopPoint = GeometryUtils.projectOntoSegment(tempPoint,
                new PointF(currentWall.startCorner.x, currentWall.startCorner.y),
                new PointF(currentWall.endCorner.x, currentWall.endCorner.y));

        float distination = (float) GeometryUtils.distance(droopPoint, tempPoint);
        if (distination < boxWidth / 2) {
            Vector2 tempVector = new Vector2(tempPoint.x - droopPoint.x, tempPoint.y - droopPoint.y).normalized();
            Logger.e("distance", "distance = " + distination);
            Logger.e("distance", "tempVector = " + tempVector);
            // The point is pushed out by boxWidth minus its distance, so it ends a full boxWidth
            // from the wall foot. For example, boxWidth 30 at distance 5 moves 25 further out, to
            // 30.
            float personalDistination = boxWidth - distination;
            tempPoint = new PointF(tempPoint.x + tempVector.x * personalDistination, tempPoint.y + tempVector.y * personalDistination);

            curBoxModel.circleCentre = tempPoint;
        } else {
            curBoxModel.circleCentre = tempPoint;
        }

        Vector2 v1v2 = new Vector2(droopPoint.x - curBoxModel.circleCentre.x,
                droopPoint.y - curBoxModel.circleCentre.y).rotated(90).normalized();
        PointF v1v2Point = new PointF(curBoxModel.circleCentre.x + v1v2.x * 3000, curBoxModel.circleCentre.y + v1v2.y * 3000);
        HashMap intersectPointMap = getIntersectPointWithPoint(curBoxModel.circleCentre, v1v2Point, currentRoomWalls);
        PointF contraryPoint = (PointF) intersectPointMap.get("returnPoint");

        if (contraryPoint == null || contraryPoint.equals(0, 0)) {
            map.put("flag", "0");
            return map;
        }
        if (droopPoint == null || droopPoint.equals(0, 0)) {
            map.put("flag", "0");
            return map;
        }
        //在墙上的点记录起来
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);
            PointF point = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF point1 = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            if (GeometryUtils.isOnSegment(point, point1, contraryPoint)) {
                curBoxModel.referWall2 = wallModel;
            }
        }

        curBoxModel.droopPoint = droopPoint;
        curBoxModel.contraryPoint = contraryPoint;

        // Here "1" means success. It is returned with the nearest wall and a box whose droop and
        // contrary points are set.
        map.put("flag", "1");
        map.put("wall", currentWall);
        map.put("boxModel", curBoxModel);
        return map;
    }

    /**
     * Same flag meanings as drawRoundPillar. The box is only modified once every check has passed.
     */
    private Map drawSTool(WallModel currentWall, BoxModel curBoxModel) {
        HashMap map = new HashMap();
        float boxWidth = AppUtils2.twiceDimen(curBoxModel.diameter * 0.05F, mContext);
        float contraryDistance = AppUtils2.twiceDimen(curBoxModel.contraryDistance * 0.05F, mContext);
        float droopDistance = AppUtils2.twiceDimen(curBoxModel.droopDistance * 0.05F, mContext);

        if ("上水位".contains(curBoxModel.boxName)) {
            // Every name branch applies the same rule: the radius must not exceed either offset.
            // For example, a converted width of 20 needs both distances to be at least 10.
            if (boxWidth / 2 > contraryDistance || boxWidth / 2 > droopDistance) {
                map.put("flag", "0");
                return map;
            }
        } else if ("地插 插座".contains(curBoxModel.boxName)) {
            if (boxWidth / 2 > contraryDistance || boxWidth / 2 > droopDistance) {
                map.put("flag", "0");
                return map;
            }
        } else {
            if (boxWidth / 2 > contraryDistance || boxWidth / 2 > droopDistance) {
                map.put("flag", "0");
                return map;
            }
        }


        RoomModel curRoomModel = getRoomByName(curBoxModel.roomName);
        if (curRoomModel == null) {
            map.put("flag", "1");
            return map;
        }
        //box依附于墙体
        PointF curRefrWallP1 = curBoxModel.droopPoint;
        Vector2 conPointToCentorV2 = new Vector2(curBoxModel.circleCentre.x - curRefrWallP1.x,
                curBoxModel.circleCentre.y - curRefrWallP1.y);
        conPointToCentorV2 = conPointToCentorV2.normalized();
        //计算下沉距离
        if ("柱子".equals(curBoxModel.boxName)) {
            // This changes only the stored diameter. boxWidth above was already derived from the
            // previous value.
            curBoxModel.diameter = 300.0F;
        }
        PointF droopPoint = new PointF(curRefrWallP1.x + conPointToCentorV2.x * droopDistance,
                curRefrWallP1.y + conPointToCentorV2.y * droopDistance);
        PointF droopPointWithTempPoint = droopPoint;
        float tempContraryDistance = droopDistance + boxWidth / 2;
        droopPoint = new PointF(curRefrWallP1.x + conPointToCentorV2.x * tempContraryDistance,
                curRefrWallP1.y + conPointToCentorV2.y * tempContraryDistance);

        if ("柱子".equals(curBoxModel.boxName)) {
            isInRoomWithPoint(droopPoint, getRoomByName(curBoxModel.roomName));
            isOnRoomWall(droopPoint, getRoomByName(curBoxModel.roomName));
            // A 柱子 may end up on a wall line. Other boxes must have the droop-side point strictly
            // inside the room.
            if (!isInRoomWithPoint(droopPoint, getRoomByName(curBoxModel.roomName))
                    && !isOnRoomWall(droopPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        } else {
            if (!isInRoomWithPoint(droopPointWithTempPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        }


        Vector2 v1v2 = new Vector2(curRefrWallP1.x - droopPointWithTempPoint.x, (curRefrWallP1.y - droopPointWithTempPoint.y)).normalized().rotated(90);
        PointF v1v2Point = new PointF(droopPointWithTempPoint.x + v1v2.x * 3000, droopPointWithTempPoint.y + v1v2.y * 3000);
        HashMap intersectPointMap = getIntersectPointWithPoint(v1v2Point, droopPointWithTempPoint, getRoomByName(curBoxModel.roomName).realityWalls);
        PointF intersectPoint = (PointF) intersectPointMap.get("returnPoint");

        Vector2 conPointToCentorV3 = new Vector2(droopPointWithTempPoint.x - intersectPoint.x,
                droopPointWithTempPoint.y - intersectPoint.y).normalized();

        "柱子".equals(curBoxModel.boxName);

        // rectPoint sits only contraryDistance from the contrary wall, and it becomes the stored
        // centre. curTempPoint adds the radius and is checked only for 柱子.
        PointF curTempPoint = new PointF(intersectPoint.x + conPointToCentorV3.x * contraryDistance,
                intersectPoint.y + conPointToCentorV3.y * contraryDistance);
        PointF rectPoint = curTempPoint;
        float contrDis = contraryDistance + boxWidth / 2;
        curTempPoint = new PointF(intersectPoint.x + conPointToCentorV3.x * contrDis,
                intersectPoint.y + conPointToCentorV3.y * contrDis);

        if ("柱子".equals(curBoxModel.boxName)) {
            if (!isInRoomWithPoint(curTempPoint, getRoomByName(curBoxModel.roomName))
                    && !isOnRoomWall(curTempPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        } else {
            if (!isInRoomWithPoint(rectPoint, getRoomByName(curBoxModel.roomName))) {
                map.put("flag", "0");
                return map;
            }
        }

        //根据垂点求第一边的点
        PointF referWall1 = GeometryUtils.projectOntoSegment(rectPoint,
                new PointF(curBoxModel.referWall1.startCorner.x, curBoxModel.referWall1.startCorner.y),
                new PointF(curBoxModel.referWall1.endCorner.x, curBoxModel.referWall1.endCorner.y));

        //判断圆中心点到各墙是否相距diameter半径
        float diameterHalf = boxWidth / 2;
        for (WallModel wall : getRoomByName(curBoxModel.roomName).realityWalls) {
            float distance = GeometryUtils.distanceToSegment(rectPoint,
                    new PointF(wall.startCorner.x, wall.startCorner.y),
                    new PointF(wall.endCorner.x, wall.endCorner.y));
            // rectPoint must be at least the radius from every wall of the room, not just the two
            // reference walls.
            if (distance < diameterHalf) {
                map.put("flag", "0");
                return map;
            }
        }

        // droopPoint is re-projected from the final centre, so it stays the perpendicular foot on
        // referWall1.
        curBoxModel.circleCentre = rectPoint;
        curBoxModel.contraryPoint = intersectPoint;
        curBoxModel.droopPoint = referWall1;

        map.put("flag", "2");
        map.put("boxModel", curBoxModel);
        return map;
    }


    /**
     * Builds a beam box from the wall nearest pointF to the walls its two perpendicular sides
     * reach. flag "1" returns "wall" and "boxModel". flag "0" means outside a room (placeholder
     * box) or a box that cannot be closed or leaves the room. flag "2" means no projection or
     * crossed sides.
     */
    private HashMap getBeam(PointF pointF, int boxesType) {
        HashMap map = new HashMap();
        float distance = 20;
        float boxDistance = 95;

        distance = AppUtils2.twiceDimen(distance, mContext);
        boxDistance = AppUtils2.twiceDimen(boxDistance, mContext);

        BoxModel boxModel = new BoxModel(boxesType);
        HashMap roomMap = isInRoomWithPoint(pointF, rooms);

        if (!"0".equals(roomMap.get("type"))) {
            String roomName = (String) roomMap.get("roomName");
            RoomModel roomModel = (RoomModel) roomMap.get("room");
            boxModel.roomName = roomName;
            ArrayList<WallModel> wallModels = roomModel.realityWalls;
            WallModel wallModel = getMinWallModelWithPoint(pointF, wallModels);
            boxModel.referWall1 = wallModel;

            PointF firstCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF secondCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            PointF footPointOfPerpendicular = GeometryUtils.projectOntoSegment(pointF, firstCorner, secondCorner);
            // (0, 0) is taken as "no projection". A real foot point at the origin is rejected the
            // same way.
            if (footPointOfPerpendicular.equals(0, 0)) {
                map.put("flag", "2");
                return map;
            }

            // Pulls the foot back so half a thickness fits between it and the first corner. The
            // edge built below then stays on the wall.
            if (GeometryUtils.distance(footPointOfPerpendicular, firstCorner) < distance / 2) {
                Vector2 direction = new Vector2(footPointOfPerpendicular.x - firstCorner.x, footPointOfPerpendicular.y - firstCorner.y);
                direction = direction.normalize();
                PointF newPointF = new PointF(firstCorner.x + direction.x * distance / 2, firstCorner.y + direction.y * distance / 2);
                footPointOfPerpendicular = newPointF;
            }

            // Runs after the first clamp. On a wall shorter than distance, this clamp decides
            // where the foot ends up.
            if (GeometryUtils.distance(footPointOfPerpendicular, secondCorner) < distance / 2) {
                Vector2 direction = new Vector2(footPointOfPerpendicular.x - secondCorner.x, footPointOfPerpendicular.y - secondCorner.y);
                direction = direction.normalize();
                PointF newPointF = new PointF(secondCorner.x + direction.x * distance / 2, secondCorner.y + direction.y * distance / 2);
                footPointOfPerpendicular = newPointF;
            }

            // Corner order is 0 and 1 on the reference wall, near firstCorner and secondCorner,
            // then 2 opposite 1 and 3 opposite 0. drawBeam and circleCentre depend on this order.
            PointF oldPoints[] = new PointF[4];

            Vector2 dir1 = new Vector2(firstCorner.x - footPointOfPerpendicular.x, firstCorner.y - footPointOfPerpendicular.y);
            dir1 = dir1.normalize();
            // Points 0 and 1 lie half a thickness on either side of the foot, so the edge on the
            // wall is exactly distance long.
            PointF firstCornerCenter = new PointF(footPointOfPerpendicular.x + dir1.x * distance / 2, footPointOfPerpendicular.y + dir1.y * distance / 2);
            PointF p1 = new PointF(firstCornerCenter.x, firstCornerCenter.y);
            oldPoints[0] = p1;

            Vector2 dir2 = new Vector2(secondCorner.x - footPointOfPerpendicular.x, secondCorner.y - footPointOfPerpendicular.y);
            dir2 = dir2.normalize();
            PointF secondCornerCenter = new PointF(footPointOfPerpendicular.x + dir2.x * distance / 2, footPointOfPerpendicular.y + dir2.y * distance / 2);
            PointF p2 = new PointF(secondCornerCenter.x, secondCornerCenter.y);
            oldPoints[1] = p2;

            Vector2 oldFirstLineDir = new Vector2(firstCornerCenter.x - secondCornerCenter.x, firstCornerCenter.y - secondCornerCenter.y);

            // The perpendicular can point into or out of the room, and that is not known in
            // advance. So each ray is cast one way first, and its negation is tried only when
            // nothing is hit.
            Vector2 oldSecondLineDir = oldFirstLineDir.negatedOf(oldFirstLineDir);
            Vector2 oldFirstLineVerticalDir = oldFirstLineDir.rotated((float) 90.0);
            oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

            // 30000 only has to be longer than any room so the ray reaches the wall opposite the
            // reference wall. getIntersectPointWithPoint supplies both the hit point and the wall
            // it belongs to.
            PointF newLineOutsidePointF = new PointF(secondCornerCenter.x + oldFirstLineVerticalDir.x * 30000, secondCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
            HashMap mapHashMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
            boxModel.referWall2 = (WallModel) mapHashMap.get("returnWall");
            PointF intersectPoint = (PointF) mapHashMap.get("returnPoint");
            oldPoints[2] = intersectPoint;

            if (oldPoints[2] == null) {
                oldFirstLineVerticalDir = oldFirstLineDir.rotated((float) 90.0);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.negatedOf(oldFirstLineVerticalDir);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

                newLineOutsidePointF = new PointF(secondCornerCenter.x + oldFirstLineVerticalDir.x * 30000, secondCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
                mapHashMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
                boxModel.referWall2 = (WallModel) mapHashMap.get("returnWall");
                intersectPoint = (PointF) mapHashMap.get("returnPoint");
                oldPoints[2] = intersectPoint;

            }


            oldFirstLineVerticalDir = oldSecondLineDir.rotatedBack((float) 90.0);
            oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

            newLineOutsidePointF = new PointF(firstCornerCenter.x + oldFirstLineVerticalDir.x * 30000, firstCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
            mapHashMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
            boxModel.referWall3 = (WallModel) mapHashMap.get("returnWall");
            intersectPoint = (PointF) mapHashMap.get("returnPoint");
            oldPoints[3] = intersectPoint;

            if (oldPoints[3] == null) {
                oldFirstLineVerticalDir = oldSecondLineDir.rotatedBack((float) 90.0);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.negatedOf(oldFirstLineVerticalDir);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

                newLineOutsidePointF = new PointF(firstCornerCenter.x + oldFirstLineVerticalDir.x * 30000, firstCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
                mapHashMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
                boxModel.referWall3 = (WallModel) mapHashMap.get("returnWall");
                intersectPoint = (PointF) mapHashMap.get("returnPoint");
                oldPoints[3] = intersectPoint;
            }


            if (oldPoints[0] == null || oldPoints[1] == null || oldPoints[2] == null || oldPoints[3] == null) {
                map.put("flag", "0");
                return map;
            }


            // The mean of the four corners must lie in the room polygon. For corners (0,0),
            // (10,0), (10,100), (0,100) the mean is (5,50).
            PointF centerP = new PointF((oldPoints[0].x + oldPoints[1].x + oldPoints[2].x + oldPoints[3].x) / 4, (oldPoints[0].y + oldPoints[1].y + oldPoints[2].y + oldPoints[3].y) / 4);
            if (!GeometryUtils.isPointInPolygon(roomModel.points, centerP)) {
                map.put("flag", "0");
                return map;
            }

            Vector2 leftLine = new Vector2(oldPoints[2].x - oldPoints[1].x, oldPoints[2].y - oldPoints[1].y);
            Vector2 rightLine = new Vector2(oldPoints[3].x - oldPoints[0].x, oldPoints[3].y - oldPoints[0].y);

            // A negative cosine means the two side edges run to opposite sides of the wall. That
            // happens when the two rays resolved in opposite directions, which would give a
            // crossed quadrilateral, so flag "2" is returned.
            if (leftLine.cosAngle(rightLine) < 0) {
                map.put("flag", "2");
                return map;
            }

            float smallDistance = AppUtils2.twiceDimen((float) 2.5, mContext);

            // asymptotePoint2 is placed beside one wall corner. drawBeam measures the step from
            // whichever corner asymptotePoint2 is nearer, so this choice fixes the end the step is
            // counted from.
            if (GeometryUtils.distance(firstCorner, footPointOfPerpendicular) < GeometryUtils.distance(secondCorner, footPointOfPerpendicular)) {
                if (GeometryUtils.distance(firstCorner, firstCornerCenter) > GeometryUtils.distance(firstCorner, secondCornerCenter)) {
                    Vector2 direction = oldFirstLineDir.rotated((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    // The offset side is swapped when the first choice falls outside the room.
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = oldFirstLineDir.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(firstCorner.x + direction.x * smallDistance, firstCorner.y + direction.y * smallDistance);
                    // Exact float equality, so only identical coordinates trigger this fallback.
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = oldSecondLineDir.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = oldSecondLineDir.rotated((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        }

                        boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    }
                } else {
                    Vector2 direction = oldSecondLineDir.rotatedBack((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = oldSecondLineDir.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(firstCorner.x + direction.x * smallDistance, firstCorner.y + direction.y * smallDistance);
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = oldFirstLineDir.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = oldFirstLineDir.rotatedBack((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        }
                        boxModel.asymptotePoint2 = new PointF(firstCorner.x + direction.x * smallDistance, firstCorner.y + direction.y * smallDistance);
                    }
                }
            } else {
                Vector2 line = new Vector2(firstCornerCenter.x - secondCornerCenter.x, firstCornerCenter.y - secondCornerCenter.y);
                if (GeometryUtils.distance(firstCorner, firstCornerCenter) > GeometryUtils.distance(firstCorner, secondCornerCenter)) {
                    Vector2 direction = line.rotated((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = line.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = oldSecondLineDir.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = oldSecondLineDir.rotated((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        }
                        boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    }
                } else {
                    Vector2 direction = oldSecondLineDir.rotatedBack((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = oldSecondLineDir.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = line.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = line.rotatedBack((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        }
                        boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    }
                }
            }

            boxModel.points.clear();
            for (int i = 0; i < 4; i++) {
                boxModel.points.add(oldPoints[i]);
            }
            map.put("flag", "1");
            map.put("wall", wallModel);
            map.put("boxModel", boxModel);
        } else {
            // No room was hit, so this builds a free rectangle centred on pointF with corners in
            // (-w,+h), (-w,-h), (+w,-h), (+w,+h) order. If w and h were the unscaled 95/2 and
            // 20/2, the x offsets would be ±47.5 and the y offsets ±10.
            boxModel.points.add(new PointF(pointF.x - boxDistance / 2, pointF.y + distance / 2));
            boxModel.points.add(new PointF(pointF.x - boxDistance / 2, pointF.y - distance / 2));
            boxModel.points.add(new PointF(pointF.x + boxDistance / 2, pointF.y - distance / 2));
            boxModel.points.add(new PointF(pointF.x + boxDistance / 2, pointF.y + distance / 2));
            map.put("flag", "0");
            map.put("boxModel", boxModel);
        }

        return map;
    }


    /**
     * Rebuilds an existing beam from its width, step and reference wall. flag "0" means rejected,
     * "1" means offGroundHeight is above a reference wall, and "2" means rebuilt. "crossBeam" is
     * added when another beam crosses this one.
     */
    private Map drawBeam(BoxModel oldBoxModel) {
        Map map = new HashMap();

        // The 0.05 factor is undone at the length calculation below, where the scaled-back
        // distance is divided by 0.05.
        float distance = oldBoxModel.width * 0.05F;
        float distance1 = oldBoxModel.step * 0.05F;
        float oldHeight = oldBoxModel.offGroundHeight;
        WallModel oldWall = oldBoxModel.referWall1;

        distance = AppUtils2.twiceDimen(distance, mContext);
        distance1 = AppUtils2.twiceDimen(distance1, mContext);

        // Before scaling, 0.25 corresponds to a width of 5 (5 * 0.05), so narrower beams are
        // rejected.
        if (distance < AppUtils2.twiceDimen((float) 0.25, mContext)) {
            map.put("flag", "0");
            return map;
        }

        PointF firstCorner = new PointF(oldWall.startCorner.x, oldWall.startCorner.y);
        PointF secondCorner = new PointF(oldWall.endCorner.x, oldWall.endCorner.y);

        if (distance > GeometryUtils.distance(firstCorner, secondCorner)) {
            map.put("flag", "0");
            return map;
        }


        // The step plus the thickness must fit inside the wall's own distance, using the same 0.05
        // factor.
        if ((distance + distance1) > AppUtils2.twiceDimen(oldWall.distance * 0.05F, mContext)) {
            map.put("flag", "0");
            return map;
        }

        // centerOfBox is the midpoint of points 1 and 2, and centerOfBox2 the midpoint of points 0
        // and 3. The second point is only used to find a room when the first lies outside every
        // room.
        PointF p2 = oldBoxModel.points.get(1);
        PointF p1 = oldBoxModel.points.get(2);
        PointF p3 = oldBoxModel.points.get(0);
        PointF p4 = oldBoxModel.points.get(3);

        PointF centerOfBox = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        PointF centerOfBox2 = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);

        //修改参考墙
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            PointF firstCorner1 = new PointF(oldWall.startCorner.x, oldWall.startCorner.y);
            PointF secondCorner2 = new PointF(oldWall.endCorner.x, oldWall.endCorner.y);

            // Every pass tests centerOfBox against all rooms rather than against `room`. The last
            // wall that contains both ends of the original wall replaces oldWall. firstCorner and
            // secondCorner were copied before this loop, so the geometry below keeps using the
            // original wall's ends.
            HashMap mapHashMap = isInRoomWithPoint(centerOfBox, rooms);
            if ("1".equals(mapHashMap.get("type"))) {
                for (int j = 0; j < room.realityWalls.size(); j++) {
                    WallModel tempWall = room.realityWalls.get(j);
                    PointF p5 = new PointF(tempWall.startCorner.x, tempWall.startCorner.y);
                    PointF p6 = new PointF(tempWall.endCorner.x, tempWall.endCorner.y);


                    if (GeometryUtils.isOnSegment(p5, p6, firstCorner1) && GeometryUtils.isOnSegment(p5, p6, secondCorner2)) {
                        oldWall = tempWall;
                    }
                }
            }
        }

        HashMap mapHashMap = isInRoomWithPoint(centerOfBox, rooms);
        RoomModel room21 = (RoomModel) mapHashMap.get("room");

        HashMap mapHashMap2 = isInRoomWithPoint(centerOfBox2, rooms);
        RoomModel room22 = (RoomModel) mapHashMap2.get("room");


        ArrayList<WallModel> wallModels = new ArrayList<>();

        if (room21 != null) {
            wallModels = room21.realityWalls;
        } else {
            if (room22 != null) {
                wallModels = room22.realityWalls;
            } else {
                map.put("flag", "0");
                return map;
            }
        }


        PointF translate;

        // The step is counted from the corner nearest asymptotePoint2. The beam's near face sits
        // distance1 from that corner, and translate is its centre, half a thickness further.
        if (GeometryUtils.distance(oldBoxModel.asymptotePoint2, firstCorner) < GeometryUtils.distance(oldBoxModel.asymptotePoint2, secondCorner)) {
            Vector2 line = new Vector2(secondCorner.x - firstCorner.x, secondCorner.y - firstCorner.y);
            line = line.normalize();
            oldBoxModel.asymptotePoint1 = new PointF(oldBoxModel.asymptotePoint2.x + line.x * distance1, oldBoxModel.asymptotePoint2.y + line.y * distance1);
            // From here distance1 is no longer the step.
            distance1 = distance1 + distance / 2;
            //将新的translate作为移动后墙的位置
            translate = new PointF(distance1 * line.x + firstCorner.x, distance1 * line.y + firstCorner.y);
        } else {
            Vector2 line = new Vector2(firstCorner.x - secondCorner.x, firstCorner.y - secondCorner.y);
            line = line.normalize();
            oldBoxModel.asymptotePoint1 = new PointF(oldBoxModel.asymptotePoint2.x + line.x * distance1, oldBoxModel.asymptotePoint2.y + line.y * distance1);
            distance1 = distance1 + distance / 2;
            //将新的translate作为移动后墙的位置
            translate = new PointF(distance1 * line.x + secondCorner.x, distance1 * line.y + secondCorner.y);
        }

        float boxHeight = distance;

        PointF newPoints[] = new PointF[4];

        Vector2 dir1 = new Vector2(firstCorner.x - translate.x, firstCorner.y - translate.y);
        dir1 = dir1.normalize();
        PointF firstCornerCenter = new PointF(translate.x + dir1.x * boxHeight / 2, translate.y + dir1.y * boxHeight / 2);
        PointF point0 = new PointF(firstCornerCenter.x, firstCornerCenter.y);
        newPoints[0] = point0;


        Vector2 dir2 = new Vector2(secondCorner.x - translate.x, secondCorner.y - translate.y);
        dir2 = dir2.normalize();
        PointF secondCornerCenter = new PointF(translate.x + dir2.x * boxHeight / 2, translate.y + dir2.y * boxHeight / 2);
        PointF point1 = new PointF(secondCornerCenter.x, secondCornerCenter.y);

        newPoints[1] = point1;


        Vector2 newFirstLineDir = new Vector2(firstCornerCenter.x - secondCornerCenter.x, firstCornerCenter.y - secondCornerCenter.y);
        Vector2 newSecondLineDir = newFirstLineDir.negatedOf(newFirstLineDir);
        Vector2 newFirstLineVerticalDir = newFirstLineDir.rotated((float) 90.0);
        newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();


        PointF newLineOutsidePointF = new PointF(secondCornerCenter.x + newFirstLineVerticalDir.x * 30000, secondCornerCenter.y + newFirstLineVerticalDir.y * 30000);
        HashMap tempMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
        oldBoxModel.referWall2 = (WallModel) tempMap.get("returnWall");
        PointF intersectPoint = (PointF) tempMap.get("returnPoint");
        newPoints[2] = intersectPoint;

        //如果第一次没返回点，则从反向求点
        if (newPoints[2] == null) {
            newFirstLineVerticalDir = newFirstLineDir.rotated((float) 90.0);
            newFirstLineVerticalDir = newFirstLineVerticalDir.negatedOf(newFirstLineVerticalDir);
            newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();
            newLineOutsidePointF = new PointF(secondCornerCenter.x + newFirstLineVerticalDir.x * 30000, secondCornerCenter.y + newFirstLineVerticalDir.y * 30000);
            tempMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
            oldBoxModel.referWall2 = (WallModel) tempMap.get("returnWall");
            intersectPoint = (PointF) tempMap.get("returnPoint");
            newPoints[2] = intersectPoint;

        }

        // Same perpendicular cast as above, this time from point 0, with the reversed direction
        // tried only on a miss.
        newFirstLineVerticalDir = newSecondLineDir.rotatedBack((float) 90.0);
        newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();
        newLineOutsidePointF = new PointF(firstCornerCenter.x + newFirstLineVerticalDir.x * 30000, firstCornerCenter.y + newFirstLineVerticalDir.y * 30000);
        tempMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
        oldBoxModel.referWall3 = (WallModel) tempMap.get("returnWall");
        intersectPoint = (PointF) tempMap.get("returnPoint");
        newPoints[3] = intersectPoint;

        //如果第一次没返回点，则从反向求点
        if (newPoints[3] == null) {
            newFirstLineVerticalDir = newSecondLineDir.rotatedBack((float) 90.0);
            newFirstLineVerticalDir = newFirstLineVerticalDir.negatedOf(newFirstLineVerticalDir);
            newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();
            newLineOutsidePointF = new PointF(firstCornerCenter.x + newFirstLineVerticalDir.x * 30000, firstCornerCenter.y + newFirstLineVerticalDir.y * 30000);
            tempMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
            oldBoxModel.referWall3 = (WallModel) tempMap.get("returnWall");
            intersectPoint = (PointF) tempMap.get("returnPoint");
            newPoints[3] = intersectPoint;
        }


        // "wall" is oldWall after the loop above may have replaced it, not necessarily referWall1.
        map.put("flag", "2");
        map.put("wall", oldWall);

        // From here on the map holds oldBoxModel itself. On a flag "1" return, referWall2,
        // referWall3 and asymptotePoint1 have already been overwritten, but points still hold the
        // previous corners.
        map.put("boxModel", oldBoxModel);
        //离地高度高于参考墙时返回 1
        if (oldHeight > oldBoxModel.referWall1.height) {
            map.put("flag", "1");
            return map;
        }

        if (oldBoxModel.referWall2 != null) {
            if (oldHeight > oldBoxModel.referWall2.height) {
                map.put("flag", "1");
                return map;
            }
        }


        if (oldBoxModel.referWall3 != null) {
            if (oldHeight > oldBoxModel.referWall3.height) {
                map.put("flag", "1");
                return map;
            }
        }
        // points is cleared before each corner is checked. A null corner returns flag "0" with
        // only the corners before it added.
        oldBoxModel.points.clear();
        for (int i = 0; i < 4; i++) {
            if (newPoints[i] == null) {
                map.put("flag", "0");
                return map;
            }
            oldBoxModel.points.add(newPoints[i]);
        }

        // box is oldBoxModel. The centre is the midpoint of the midpoints of edges 0-3 and 1-2.
        // For (0,0), (10,0), (10,4), (0,4) those are (0,2) and (10,2), giving (5,2).
        BoxModel box = (BoxModel) map.get("boxModel");
        if (box != null && box.points.size() > 0) {
            float point1X = box.points.get(0).x + (box.points.get(3).x - box.points.get(0).x) / 2;
            float point1Y = box.points.get(0).y + (box.points.get(3).y - box.points.get(0).y) / 2;
            float point2X = box.points.get(1).x + (box.points.get(2).x - box.points.get(1).x) / 2;
            float point2Y = box.points.get(1).y + (box.points.get(2).y - box.points.get(1).y) / 2;
            float pointX = (point2X - point1X) / 2 + point1X;
            float pointY = (point2Y - point1Y) / 2 + point1Y;
            box.circleCentre = new PointF(pointX, pointY);
        }


        oldBoxModel.boxName = "\u623f\u6881";

        // Distances are truncated to int before halfDimen and then divided by 0.05. The longer of
        // the two side edges becomes the length.
        float point31X = AppUtils2.halfDimen((int) GeometryUtils.distance(newPoints[0], newPoints[3]), mContext) / 0.05F;
        float point32X = AppUtils2.halfDimen((int) GeometryUtils.distance(newPoints[1], newPoints[2]), mContext) / 0.05F;
        BoxModel associatedBox = null;

        oldBoxModel.length = point31X > point32X ? point31X : point32X;
        float distance1310 = Float.MAX_VALUE;
        // Midpoints of edge 0-1 and edge 2-3, so this segment is the beam's centre line.
        PointF box1PointF = new PointF((oldBoxModel.points.get(0).x + oldBoxModel.points.get(1).x) / 2, (oldBoxModel.points.get(0).y + oldBoxModel.points.get(1).y) / 2);
        PointF box1PointF1 = new PointF((oldBoxModel.points.get(2).x + oldBoxModel.points.get(3).x) / 2, (oldBoxModel.points.get(2).y + oldBoxModel.points.get(3).y) / 2);

        // Among type-2003 boxes in the same room, keeps the one whose centre line crosses this one
        // nearest the wall end. (0,0) and (-1,-1) from segmentIntersectionPoint count as no
        // crossing.
        for (BoxModel associatedBoxModel : boxes) {
            if (associatedBoxModel.boxesType == 2003 && associatedBoxModel.roomName.equals(oldBoxModel.roomName)) {
                PointF box29PointF = new PointF((associatedBoxModel.points.get(0).x + associatedBoxModel.points.get(1).x) / 2, (associatedBoxModel.points.get(0).y + associatedBoxModel.points.get(1).y) / 2);
                PointF box210PointF = new PointF((associatedBoxModel.points.get(2).x + associatedBoxModel.points.get(3).x) / 2, (associatedBoxModel.points.get(2).y + associatedBoxModel.points.get(3).y) / 2);
                PointF intersectPointF = GeometryUtils.segmentIntersectionPoint(box1PointF, box1PointF1, box29PointF, box210PointF);
                if (!intersectPointF.equals(0, 0) && !intersectPointF.equals(-1, -1)) {
                    float distance9 = GeometryUtils.distance(intersectPointF, box1PointF);
                    if (distance9 < distance1310) {
                        associatedBox = associatedBoxModel;
                        distance1310 = distance9;
                    }
                }
            }
        }

        //添加参考的tBox
        if (associatedBox != null) {
            map.put("crossBeam", associatedBox);
        }
        return map;

    }


    /**
     * Cuts box3's far end to where its sides 0-3 and 1-2 meet tempBox2, using whichever of
     * tempBox2's edges is hit nearer box3's point 0. Points 3 and 2 are changed in place with set,
     * so anything holding those PointF objects sees the new values.
     */
    public void getNewPointsOfTBeam(BoxModel box3, BoxModel tempBox2) {
        //先获取交点
        PointF tmpPointF1 = GeometryUtils.segmentIntersectionPoint(box3.points.get(0), box3.points.get(3), tempBox2.points.get(0), tempBox2.points.get(3));
        PointF tmpPointF2 = GeometryUtils.segmentIntersectionPoint(box3.points.get(0), box3.points.get(3), tempBox2.points.get(1), tempBox2.points.get(2));
        float distance1 = GeometryUtils.distance(tmpPointF1, box3.points.get(0));
        float distance2 = GeometryUtils.distance(tmpPointF2, box3.points.get(0));
        // (0,0) and (-1,-1) are the no-intersection results. If either side misses, box3 is left
        // unchanged, and the distances computed above go unused.
        if (tmpPointF1.equals(0, 0) || tmpPointF1.equals(-1, -1) || tmpPointF2.equals(0, 0) || tmpPointF2.equals(-1, -1)) {
            //如果有一个没有获取到点，则不修改
        } else {
            //没有获取到 0，0
            if (distance1 < distance2) {
                box3.points.get(3).set(tmpPointF1);
                tmpPointF1 = GeometryUtils.segmentIntersectionPoint(box3.points.get(1), box3.points.get(2), tempBox2.points.get(0), tempBox2.points.get(3));
                box3.points.get(2).set(tmpPointF1);

            } else {
                box3.points.get(3).set(tmpPointF2);
                tmpPointF1 = GeometryUtils.segmentIntersectionPoint(box3.points.get(1), box3.points.get(2), tempBox2.points.get(1), tempBox2.points.get(2));
                box3.points.get(2).set(tmpPointF1);
            }

        }
    }

    //判断点是否在其他点的线段上
    public boolean isContainOtherOpening(PointF pointF1, PointF pointF2) {
        //遍历门窗，与任一门窗的位置重叠则返回true
        for (int i = 0; i < openings.size(); i++) {
            // True when either end of an opening lies on pointF1-pointF2, or either end of that
            // segment lies on the opening. With no openings the result is false.
            OpeningModel openingModel = openings.get(i);
            PointF newPoint3 = new PointF(openingModel.startCorner.x, openingModel.startCorner.y);
            PointF newPoint4 = new PointF(openingModel.endCorner.x, openingModel.endCorner.y);
            //被线段包含
            if (GeometryUtils.isOnSegment(pointF1, pointF2, newPoint3)
                    || GeometryUtils.isOnSegment(pointF1, pointF2, newPoint4)) {
                return true;
            }
            //线段包含
            if (GeometryUtils.isOnSegment(newPoint3, newPoint4, pointF1)
                    || GeometryUtils.isOnSegment(newPoint3, newPoint4, pointF2)) {
                return true;
            }

        }
        return false;
    }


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
            Logger.e("arcWall_points", arcPoints.toString());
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
            r2.name = IdGenerator.randomUuid();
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


    public void mergeRoomOpeningWall(RoomModel roomModel) {
        if (roomModel != null && roomModel.realityWalls != null && roomModel.realityWalls.size() > 0) {
            if (roomModel.points == null) {
                return;
            }
            int wallSize = roomModel.realityWalls.size();
            WallModel curWall = null;
            int curIndex = -1;
            for (int i = 0; i < wallSize; i++) {
                WallModel w = roomModel.realityWalls.get(i);
                if (w.type == 1) {
                    curWall = w;
                    curIndex = i;
                    break;
                }
            }
            // There is no wall of type 1, so only opening ownership and per-wall fields are
            // refreshed and nothing is merged.
            if (curWall == null || curIndex == -1) {
                //没有孤凸墙体，进行一般性处理
                for (WallModel w : roomModel.realityWalls) {
                    ArrayList<OpeningModel> openingModels = getDoorByWall(w);
                    if (openingModels != null) {
                        //寻找门的归属墙体
                        for (OpeningModel openingModel : openingModels) {
                            // Only openings of type 1003 or 1005 take a wall name. When several
                            // walls return the same opening, the last wall in the loop wins.
                            if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                                openingModel.connectWallName = w.name;
                            }
                        }
                    }
                }
                for (WallModel w : roomModel.realityWalls) {
                    if (w.height <= 0) {
                        w.height = AppConfig.DEFAULT_WALL_HEIGHT;
                    }
                    w.vector = getWallVector(w, roomModel);
                    w.roomName = roomModel.name;
                }
                return;
            }
            // Neighbours wrap around the closed outline. With 6 walls and curIndex 0, sw is wall 5
            // and ew is wall 1.
            WallModel sw = roomModel.realityWalls.get(((curIndex - 1) + wallSize) % wallSize);
            WallModel ew = roomModel.realityWalls.get(((curIndex + 1) + wallSize) % wallSize);
            boolean shouldMergeStart = GeometryUtils.segmentsOverlap(sw.startCorner.convertToPoint(),
                    sw.endCorner.convertToPoint(), curWall.startCorner.convertToPoint(),
                    curWall.endCorner.convertToPoint());
            boolean shouldMergeEnd = GeometryUtils.segmentsOverlap(ew.startCorner.convertToPoint(),
                    ew.endCorner.convertToPoint(), curWall.startCorner.convertToPoint(),
                    curWall.endCorner.convertToPoint());
            if (shouldMergeStart && shouldMergeEnd) {

                WallModel newWM = new WallModel();
                newWM.name = IdGenerator.randomUuid();
                newWM.length = curWall.length;
                newWM.height = curWall.height;
                // Here the three distances are simply added, with no check against the drawn
                // length.
                newWM.distance = curWall.distance + sw.distance + ew.distance;
                newWM.startCorner = getCornerModel(roomModel.points.get(((curIndex - 1) + wallSize) % wallSize));
                newWM.startCornerName = newWM.startCorner.name;
                newWM.endCorner = getCornerModel(roomModel.points.get(((curIndex + 2) + wallSize) % wallSize));
                newWM.stopCornerName = newWM.endCorner.name;
                newWM.startCorner.type = 1;
                newWM.endCorner.type = 1;
                newWM.type = 0;

                getWalls().add(newWM);
                getWalls().remove(curWall);
                getWalls().remove(sw);
                getWalls().remove(ew);

                getCorners().remove(curWall.startCorner);
                getCorners().remove(curWall.endCorner);

                // Both points are captured before removal for the same reason: removing index
                // curIndex first would move nextPoint into that index.
                PointF curPoint = roomModel.points.get(curIndex);
                PointF nextPoint = roomModel.points.get(((curIndex + 1) + wallSize) % wallSize);
                roomModel.points.remove(curPoint);
                roomModel.points.remove(nextPoint);

                // This index arithmetic relies on realityWalls.get(i) running from points.get(i)
                // to points.get(i + 1). Sw's slot takes the merged wall, which spans points
                // curIndex - 1 to curIndex + 2.
                roomModel.realityWalls.set(((curIndex - 1) + wallSize) % wallSize, newWM);
                // Both walls are fetched before either is removed, and they are removed by
                // reference, so the first removal cannot shift the index of the second.
                WallModel remove1 = roomModel.realityWalls.get(curIndex);
                WallModel remove2 = roomModel.realityWalls.get(((curIndex + 1) + wallSize) % wallSize);
                roomModel.realityWalls.remove(remove1);
                roomModel.realityWalls.remove(remove2);

                getDoorConnectWallName(newWM);

            } else if (shouldMergeStart) {

                WallModel newWM = new WallModel();
                newWM.name = IdGenerator.randomUuid();
                newWM.length = curWall.length;
                newWM.height = curWall.height;
                newWM.startCorner = getCornerModel(roomModel.points.get(((curIndex - 1) + wallSize) % wallSize));
                newWM.startCornerName = newWM.startCorner.name;
                newWM.endCorner = getCornerModel(roomModel.points.get(((curIndex + 1) + wallSize) % wallSize));
                newWM.stopCornerName = newWM.endCorner.name;
                // lineDistance is 10 times the drawn length. If it is within 10 of the summed
                // distances, the sum is kept: a sum of 3000 with lineDistance 3006 gives 3000, but
                // 3020 gives 3020.
                float lineDistance = 10 * GeometryUtils.distance(newWM.startCorner.convertToPoint(), newWM.endCorner.convertToPoint());
                float sum = curWall.distance + sw.distance;
                newWM.distance = Math.abs(lineDistance - sum) < 10 ? sum : lineDistance;
                newWM.startCorner.type = 1;
                newWM.endCorner.type = 1;
                newWM.type = 0;

                getWalls().add(newWM);

                getWalls().remove(curWall);
                getWalls().remove(sw);

                // The corner at points.get(curIndex) joins sw and curWall, and it disappears with
                // the merge.
                CornerModel removeC = getCornerModel(roomModel.points.get(curIndex));
                getCorners().remove(removeC);

                // newWM goes into curWall's slot before sw is removed. Removing sw (at curIndex -
                // 1) first would shift curWall's index down by one.
                roomModel.points.remove(curIndex);
                roomModel.realityWalls.set(curIndex, newWM);

                roomModel.realityWalls.remove(((curIndex - 1) + wallSize) % wallSize);

                getDoorConnectWallName(newWM);

            } else if (shouldMergeEnd) {

                WallModel newWM = new WallModel();
                newWM.name = IdGenerator.randomUuid();
                newWM.length = curWall.length;
                newWM.height = curWall.height;
                newWM.startCorner = getCornerModel(roomModel.points.get((curIndex + wallSize) % wallSize));
                newWM.startCornerName = newWM.startCorner.name;
                newWM.endCorner = getCornerModel(roomModel.points.get((curIndex + 2 + wallSize) % wallSize));
                newWM.stopCornerName = newWM.endCorner.name;
                float lineDistance = 10 * GeometryUtils.distance(newWM.startCorner.convertToPoint(), newWM.endCorner.convertToPoint());
                float sum = curWall.distance + ew.distance;
                newWM.distance = Math.abs(lineDistance - sum) < 10 ? sum : lineDistance;
                newWM.startCorner.type = 1;
                newWM.endCorner.type = 1;
                newWM.type = 0;

                getWalls().add(newWM);

                getWalls().remove(curWall);
                getWalls().remove(ew);

                // The corner at points.get(curIndex + 1) joins curWall and ew, and it disappears
                // with the merge.
                CornerModel removeC = getCornerModel(roomModel.points.get((curIndex + 1) % wallSize));
                getCorners().remove(removeC);

                roomModel.points.remove((curIndex + 1) % wallSize);
                // CurWall's slot takes the merged wall, then ew's slot (curIndex + 1) is dropped.
                roomModel.realityWalls.set(curIndex, newWM);

                roomModel.realityWalls.remove((curIndex + 1) % wallSize);

                getDoorConnectWallName(newWM);

            } else {
                // Neither neighbour crosses the wall, so the geometry stays and only the wall and
                // corner types change.
                curWall.startCorner.type = 1;
                curWall.endCorner.type = 1;
                curWall.type = 0;
                getDoorConnectWallName(curWall);
            }
            // Indices and corners may have changed above. Every remaining wall of the room gets a
            // default height if unset, a fresh vector and the room name.
            for (WallModel w : roomModel.realityWalls) {
                if (w.height <= 0) {
                    w.height = AppConfig.DEFAULT_WALL_HEIGHT;
                }
                w.vector = getWallVector(w, roomModel);
                w.roomName = roomModel.name;
            }
        }
    }

    //重新刷新门的关联墙体
    public void getDoorConnectWallName(WallModel curWallModel) {
        // The scan starts from the most recently added opening and stops at the first match, so at
        // most one opening is reassigned per call. points.get(4) and get(5) must exist; for doors
        // from addEntranceDoor they equal startCorner and endCorner.
        for (int i = openings.size() - 1; i >= 0; i--) {
            OpeningModel curOpeningModel = openings.get(i);
            if (curOpeningModel.openingType != 1003 && curOpeningModel.openingType != 1005) {
                continue;
            }
            PointF sCorner = curWallModel.startCorner.convertToPoint();
            PointF eCorner = curWallModel.endCorner.convertToPoint();
            if (GeometryUtils.isOnSegment(sCorner, eCorner, curOpeningModel.points.get(4)) || GeometryUtils.isOnSegment(sCorner, eCorner, curOpeningModel.points.get(5))) {
                curOpeningModel.connectWallName = curWallModel.name;
                break;
            }
        }
    }

    public OpeningModel getEntranceDoor() {
        for (OpeningModel om : openings) {
            // Returns the first opening of type 1003 whose name starts with "00000", as set by
            // addEntranceDoor, or null if there is none.
            if (om.openingType == 1003 && om.name.startsWith("00000")) {
                return om;
            }
        }
        return null;
    }

    public void mergeRoomWall(RoomModel roomModel) {
        if (roomModel != null && roomModel.realityWalls != null && roomModel.points == null) {
            return;
        }
        int regionLines = 0;
        // rebuildRoomWall returns the outline to keep. An unchanged point count means there is
        // nothing to merge.
        ArrayList<PointF> newRegion = rebuildRoomWall(roomModel);
        regionLines = newRegion.size();
        if (regionLines == roomModel.points.size()) {
            return;
        }
        ArrayList<WallModel> newWalls = new ArrayList<>();
        int curWallCount = 0;
        for (int i = 0; i < regionLines; ++i) {
            PointF p1 = newRegion.get(i);
            PointF p2 = newRegion.get((i + 1) % regionLines);
            curWallCount = roomModel.realityWalls.size();
            int k = 0;
            // Looks for an old wall with both endpoints on the new edge p1–p2.
            for (k = 0; k < curWallCount; ++k) {
                WallModel m = roomModel.realityWalls.get(k);
                if (GeometryUtils.areBothOnSegment(p1, p2, m.startCorner.convertToPoint(), m.endCorner.convertToPoint())) {
                    break;
                }
            }
            //未找到重合墙体时取第一面墙
            if (k >= curWallCount) {
                // The fallback wall only supplies length and height, unless its length happens to
                // match within 2, in which case it is copied whole.
                k = 0;
            }

            WallModel tem = roomModel.realityWalls.get(k);
            float distance = GeometryUtils.distance(p1, p2);
            // If the edge length is within 2 of the old wall's, a deep copy of that wall is kept.
            // The copy is not added to getWalls() and is reversed if needed so it runs from p1 to
            // p2.
            if (Math.abs(distance - GeometryUtils.distance(tem.startCorner.convertToPoint(), tem.endCorner.convertToPoint())) < 2) {
                WallModel copy = tem.deepCopy();
                // This is an exact float comparison.
                if (copy.startCorner.convertToPoint().equals(p2.x, p2.y)) {
                    CornerModel tmp = copy.startCorner;
                    copy.startCorner = copy.endCorner;
                    copy.startCornerName = copy.stopCornerName;
                    copy.endCorner = tmp;
                    copy.stopCornerName = tmp.name;
                }
                newWalls.add(copy);
                copy.vector = getWallVector(copy, roomModel);
                continue;
            }
            WallModel wallModel = new WallModel();

            CornerModel startCorner = getCornerModel(p1);
            CornerModel endCorner = getCornerModel(p2);
            wallModel.name = IdGenerator.randomUuid();
            wallModel.startCorner = startCorner;
            wallModel.endCorner = endCorner;
            wallModel.startCornerName = startCorner.name;
            wallModel.stopCornerName = endCorner.name;
            wallModel.length = tem.length;
            wallModel.height = tem.height;

            // This is the same distance conversion as in rebuildWall and isBuildNewWall; keep them
            // in step.
            wallModel.distance = AppUtils2.halfDimen(distance, FWApplication.getInstance()) / 0.05f;
            newWalls.add(wallModel);
            wallModel.vector = getWallVector(wallModel, roomModel);
            getWalls().add(wallModel);
        }

        List<WallModel> removeList = new ArrayList<>();
        for (int i = 0; i < roomModel.realityWalls.size(); ++i) {
            WallModel tem = roomModel.realityWalls.get(i);
            // Old walls not present in the new list are dropped from the drawing.
            if (!newWalls.contains(tem)) {
                removeList.add(tem);
            }
        }

        getWalls().removeAll(removeList);

        roomModel.realityWalls = newWalls;
        ArrayList<PointF> removes = roomModel.points;
        roomModel.points = newRegion;
        // Old points that are not part of the new outline lose their corners.
        removes.removeAll(newRegion);
        for (int i = 0; i < removes.size(); ++i) {
            CornerModel cornerModel = getCornerModel(removes.get(i));
            getCorners().remove(cornerModel);
        }
    }

    /**
     * 检查T字型墙体
     */

    public void checkTWallAndRectify(RoomModel roomModel) {
        try {
            if (roomModel.realityWalls == null) {
                roomModel.realityWalls = getWallModelsWithPoints(roomModel.points);
            }
            if (roomModel == null || roomModel.realityWalls == null || roomModel.points == null) {
                return;
            }
            int pointSize = roomModel.points.size();
            for (int i = 0; i < pointSize; ++i) {
                int p1Index = (i + pointSize - 1) % pointSize;
                int p2Index = (i + pointSize) % pointSize;
                int p3Index = (i + pointSize + 1) % pointSize;
                //根据叉积法判断是凹点还是凸点
                int flag1 = getWallTurningType(roomModel.points.get(p1Index),
                        roomModel.points.get(p2Index), roomModel.points.get(p3Index));
                // flag1 is the turn at point i and flag2 the turn at point i + 1. Two consecutive
                // turns of type 2 mark a T-shaped stub at wall i.
                p1Index = (i + 1 + pointSize - 1) % pointSize;
                p2Index = (i + 1 + pointSize) % pointSize;
                p3Index = (i + 1 + pointSize + 1) % pointSize;
                int flag2 = getWallTurningType(roomModel.points.get(p1Index),
                        roomModel.points.get(p2Index), roomModel.points.get(p3Index));
                // T型墙体出现
                if (flag1 == 2 && flag2 == 2) {
                    // Wall indices follow point indices, so realityWalls must have as many entries
                    // as points.
                    WallModel wall1 = roomModel.realityWalls.get((i + pointSize - 1) % pointSize);
                    WallModel wall2 = roomModel.realityWalls.get((i + pointSize) % pointSize);
                    WallModel wall3 = roomModel.realityWalls.get((i + 1 + pointSize) % pointSize);
                    // Only a stub with distance up to 500 has its own length and both neighbours'
                    // lengths set to that distance. Any exception in this method is swallowed.
                    if (wall2.distance <= 500.0f) {
                        wall3.length = wall2.distance;
                        wall2.length = wall2.distance;
                        wall1.length = wall2.distance;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //根据叉积法判断是凹点还是凸点
    public int getWallTurningType(PointF p1, PointF p2, PointF p3) {
        if (p1 == null || p2 == null || p3 == null) {
            return -1;
        }
        // This is the cross product of p1→p2 and p2→p3. For (0,0),(1,0),(1,1) it is 1*1 - 0*0 = 1,
        // giving 2. A negative value gives 1; collinear points give -1.
        float flag = (p2.x - p1.x) * (p3.y - p2.y) - (p2.y - p1.y) * (p3.x - p2.x);
        if (flag > 0) {
            return 2;
        }
        if (flag < 0) {
            return 1;
        }
        return -1;
    }

    private void setRoomCornersToBind(RoomModel roomModel) {
        for (int i = 0; i < roomModel.realityWalls.size(); ++i) {
            WallModel wallModel = roomModel.realityWalls.get(i);
            wallModel.type = 0;
        }
    }

    /**
     * Skips any corner within 0.2 on both axes of an existing one.
     */
    public void addCorner(CornerModel corner) {
        boolean isExist = false;
        for (CornerModel m : corners) {
            if (isSameCorner(m, corner)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            corners.add(corner);
        }
    }

    public void addEntranceDoor(PointF point) {
        // These are three rows, 12 apart, of an 80 by 24 rectangle whose top-left is at point. 80
        // and 24 are one tenth of width 800 and thick 240. Pairs 4 and 5 give the start and end
        // corners.
        float[] p = new float[]{0, 24, 80, 24, 0, 12, 80, 12, 0, 0, 80, 0};
        Matrix rm = new Matrix();
        rm.setTranslate(point.x, point.y);
        rm.mapPoints(p);
        OpeningModel door = new OpeningModel(1003);
        // The "00000" prefix replaces the first five characters of a generated id so that
        // getEntranceDoor can find this door. The id must be at least five characters long or
        // substring throws.
        door.name = "00000" + IdGenerator.randomUuid().substring(5);
        door.step = 0;
        door.width = 800;
        door.height = 2000;
        door.offGroundHeight = 0;
        door.openingName = "入户门(门外)";
        door.startCorner = new CornerModel(p[8], p[9]);
        door.startCorner.name = IdGenerator.randomUuid();
        door.startCorner.type = 3;
        door.thick = 240;
        door.endCorner = new CornerModel(p[10], p[11]);
        door.endCorner.name = IdGenerator.randomUuid();
        door.endCorner.type = 3;
        // These corners are added directly, bypassing addCorner's duplicate check.
        corners.add(door.startCorner);
        corners.add(door.endCorner);
        for (int i = 0; i < p.length; i += 2) {
            door.points.add(new PointF(p[i], p[i + 1]));
        }
        openings.add(door);
    }

    public boolean isSameCorner(CornerModel c1, CornerModel c2) {
        boolean x = false;
        boolean y = false;
        // Each axis is compared separately within 0.2 inclusive, which makes a square tolerance:
        // (0,0) and (0.2,0.2) match though they are 0.28 apart.
        if (Math.abs(c1.x - c2.x) <= 0.2) {
            x = true;
        }
        if (Math.abs(c1.y - c2.y) <= 0.2) {
            y = true;
        }
        return x && y;
    }

    /**
     * Returns the listed corner within tolerance, or otherwise a new type-1 corner that is not
     * added to corners.
     */
    public CornerModel getCornerModel(PointF point) {
        for (CornerModel curCM : corners) {
            CornerModel temCM = new CornerModel(point.x, point.y);
            if (isSameCorner(curCM, temCM)) {
                return curCM;
            }
        }
        CornerModel newCM = new CornerModel();
        newCM.x = point.x;
        newCM.y = point.y;
        newCM.name = IdGenerator.randomUuid();
        newCM.type = 1;
        return newCM;
    }

    /**
     * This is the same lookup as getCornerModel but yields null instead of creating a corner.
     */
    public CornerModel hasCornerModel(PointF point) {
        for (CornerModel curCM : corners) {
            CornerModel temCM = new CornerModel(point.x, point.y);
            if (isSameCorner(curCM, temCM)) {
                return curCM;
            }
        }
        return null;
    }

    public void addWall(WallModel wall) {
        walls.add(wall);
    }

    public ArrayList<CornerModel> getCorners() {
        return corners;
    }

    public ArrayList<WallModel> getWalls() {
        return walls;
    }

    public ArrayList<RoomModel> getRooms() {
        return rooms;
    }

    /**
     * The lists are emptied, not nulled, so references from getCorners() and the other getters
     * stay the same objects.
     */
    public void removeAll() {
        if (corners != null) {
            corners.clear();
        }
        if (walls != null) {
            walls.clear();
        }
        if (openings != null) {
            openings.clear();
        }
        if (rooms != null) {
            rooms.clear();
        }
        if (boxes != null) {
            boxes.clear();
        }
        if (texts != null) {
            texts.clear();
        }

        if (outLines != null) {
            outLines.clear();
        }
    }

    /**
     * Copies through a JSON round trip of modelToJson(false). Any failure silently yields an empty
     * model.
     */
    public DrawModel deepCopy() {
        DrawModel drawModel = new DrawModel();
        try {
            JSONObject jsonObject = modelToJson(false);
            String s = jsonObject.toString();
            drawModel = new DrawModel(s);

        } catch (Exception e) {
        }
        return drawModel;
    }


    public void addOpeningModel(OpeningModel om) {
        // Duplicates are judged by OpeningModel.equals.
        if (!openings.contains(om)) {
            openings.add(om);
        }
    }

    public ArrayList<OpeningModel> getOpenings() {
        return openings;
    }

    /**
     * 点切墙
     */
    public boolean caluWallAndCornerOnCommit1(PointF lastPoint, PointF curPoint, KeyBoardModel o) {
        boolean hasCutWall = false;
        // The wall is found within 0.01 of curPoint. A wall can be cut only if it is not of type
        // 1, lastPoint is at one of its ends, and curPoint is off both ends.
        WallModel curWall = getSelectedWallBydistance(curPoint, 0.01f, getWalls(), false);
        if (curWall == null) {
            return hasCutWall;
        }
        PointF start = new PointF(curWall.startCorner.x, curWall.startCorner.y);
        PointF end = new PointF(curWall.endCorner.x, curWall.endCorner.y);
        if (curWall.type == 1) {
            return hasCutWall;
        }
        if (!GeometryUtils.isNearlyEqualPoint(lastPoint, start) &&
                !GeometryUtils.isNearlyEqualPoint(lastPoint, end)) {
            return hasCutWall;
        }
        if (GeometryUtils.isNearlyEqualPoint(curPoint, start) ||
                GeometryUtils.isNearlyEqualPoint(curPoint, end)) {
            return hasCutWall;
        }
        boolean intersectWall = GeometryUtils.isStrictlyOnSegment(start, end, curPoint);
        if (intersectWall) {
            rebuildWall(lastPoint, curPoint, curWall);
        }
        // true is returned once these checks pass, whether or not rebuildWall ran.
        return true;
    }

    public boolean isBuildNewWall(CornerModel cornerModel, PointF endPoint) {

        // Corners of type 3, such as entrance-door corners, never extend a wall.
        if (cornerModel.type == 3) {
            return false;
        }
        CornerModel targetCorner = null;
        WallModel nearByWall = null;
        // The latest wall touching the corner wins.
        for (int i = walls.size() - 1; i >= 0; --i) {
            WallModel curWall = walls.get(i);
            if (isSameCorner(curWall.startCorner, cornerModel)) {
                targetCorner = curWall.endCorner;
                nearByWall = curWall;
                break;
            } else if (isSameCorner(curWall.endCorner, cornerModel)) {
                targetCorner = curWall.startCorner;
                nearByWall = curWall;
                break;
            }
        }
        if (nearByWall == null) {
            return false;
        }
        PointF pStart = new PointF(cornerModel.x, cornerModel.y);
        PointF pEnd = endPoint;
        PointF pStart1 = new PointF(nearByWall.startCorner.x, nearByWall.startCorner.y);
        PointF pEnd1 = new PointF(nearByWall.endCorner.x, nearByWall.endCorner.y);

        // The wall is replaced by one running from its far end to endPoint only if the new stroke
        // overlaps it on the same line.
        boolean isSameAngle = GeometryUtils.segmentsOverlapCollinear(pStart, pEnd, pStart1, pEnd1);
        if (!isSameAngle) {
            return false;
        }
        WallModel newWall = new WallModel();
        newWall.startCorner = targetCorner;
        newWall.endCorner = buildCorner(endPoint);
        newWall.endCorner.type = 1;
        newWall.name = IdGenerator.randomUuid();
        newWall.length = nearByWall.length;
        newWall.height = nearByWall.height;
        newWall.startCornerName = newWall.startCorner.name;
        newWall.stopCornerName = newWall.endCorner.name;
        newWall.isDismantle = true;
        newWall.vector = new Vector2();
        newWall.vector.x = newWall.endCorner.x - newWall.startCorner.x;
        newWall.vector.y = newWall.endCorner.y - newWall.startCorner.y;
        float distance = GeometryUtils.distance(new PointF(newWall.startCorner.x, newWall.startCorner.y),
                new PointF(newWall.endCorner.x, newWall.endCorner.y));
        newWall.distance = AppUtils2.halfDimen(distance, FWApplication.getInstance()) / 0.05f;
        addCorner(newWall.endCorner);
        removeWall(nearByWall);
        addWall(newWall);
        return true;
    }

    /**
     * Matches an opening when either of its corners is within 0.2 of the point.
     */
    private OpeningModel getOpengingMode(PointF tempCurPoint) {

        for (OpeningModel m : openings) {
            if (isSameCorner(m.startCorner, new CornerModel(tempCurPoint.x, tempCurPoint.y)) ||
                    isSameCorner(m.endCorner, new CornerModel(tempCurPoint.x, tempCurPoint.y))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only corners strictly between start and end are collected, not those at the ends.
     */
    private ArrayList<CornerModel> getAllCornerInLine(PointF start, PointF end) {
        ArrayList<CornerModel> shouldChangeCornerList = new ArrayList<>();
        for (CornerModel cornerModel : corners) {
            PointF pointF = new PointF(cornerModel.x, cornerModel.y);
            if (GeometryUtils.isStrictlyOnSegment(start, end, pointF)) {
                shouldChangeCornerList.add(cornerModel);
            }
        }
        return shouldChangeCornerList;
    }

    private void rebuildWall(PointF from, PointF to, WallModel nearbyWall) {

        WallModel sideWall = new WallModel();
        // The wall end matching from is dropped and the kept end runs to `to`, so the stretch
        // between from and to disappears. For example, wall A→B with from = B and to on AB gives
        // A→to.
        boolean isSame1 = isSameCorner(nearbyWall.startCorner, new CornerModel(from.x, from.y));
        if (!isSame1) {
            sideWall.startCorner = nearbyWall.startCorner;
            sideWall.endCorner = buildCorner(to);
            sideWall.endCorner.type = 1;
            sideWall.name = IdGenerator.randomUuid();
            sideWall.length = nearbyWall.length;
            sideWall.height = nearbyWall.height;
            sideWall.startCornerName = sideWall.startCorner.name;
            sideWall.stopCornerName = sideWall.endCorner.name;
            sideWall.isDismantle = true;
        } else {
            sideWall.startCorner = nearbyWall.endCorner;
            sideWall.endCorner = buildCorner(to);
            sideWall.endCorner.type = 1;
            sideWall.name = IdGenerator.randomUuid();
            sideWall.length = nearbyWall.length;
            sideWall.height = nearbyWall.height;
            sideWall.startCornerName = sideWall.startCorner.name;
            sideWall.stopCornerName = sideWall.endCorner.name;
            sideWall.isDismantle = true;
        }
        sideWall.vector = new Vector2();
        sideWall.vector.x = sideWall.endCorner.x - sideWall.startCorner.x;
        sideWall.vector.y = sideWall.endCorner.y - sideWall.startCorner.y;
        float distance = GeometryUtils.distance(new PointF(sideWall.startCorner.x, sideWall.startCorner.y),
                new PointF(sideWall.endCorner.x, sideWall.endCorner.y));
        sideWall.distance = AppUtils2.halfDimen(distance, FWApplication.getInstance()) / 0.05f;
        addCorner(sideWall.endCorner);
        removeWall(nearbyWall);
        addWall(sideWall);
    }

    private void rebuildWall(PointF point, WallModel wall, boolean newWallLarger) {
        WallModel wa = new WallModel();
        WallModel wb = new WallModel();

        wa.startCorner = wall.startCorner;
        wa.endCorner = buildCorner(point);
        wa.endCorner.type = 1;
        wa.name = IdGenerator.randomUuid();
        wa.length = wall.length;
        wa.height = wall.height;
        wa.startCornerName = wa.startCorner.name;
        wa.stopCornerName = wa.endCorner.name;
        wa.isDismantle = false;

        wb.startCorner = wa.endCorner;
        wb.endCorner = wall.endCorner;
        wb.name = IdGenerator.randomUuid();
        wb.length = wall.length;
        wb.height = wall.height;
        wb.startCornerName = wb.startCorner.name;
        wb.stopCornerName = wb.endCorner.name;
        wb.isDismantle = false;

        float wallDistance = GeometryUtils.distance(new PointF(wa.startCorner.x,
                wa.startCorner.y), new PointF(wa.endCorner.x, wa.endCorner.y));
        wa.distance = AppUtils2.halfDimen(wallDistance,
                FWApplication.getInstance()) / 0.05f;
        // wb gets the remainder so the halves keep the original total: 4000 with wa 1500 gives wb
        // 2500.
        wb.distance = wall.distance - wa.distance;
        if (newWallLarger) {
            // There must be at least one opening on the wall. All of them move to the half that
            // contains both points 0 and 1 of the first opening.
            ArrayList<OpeningModel> tem = getOpeningsWithWallName(wall.name);
            OpeningModel base = tem.get(0);
            String name = null;
            if (GeometryUtils.areBothOnSegment(new PointF(wa.startCorner.x,
                    wa.startCorner.y), new PointF(wa.endCorner.x,
                    wa.endCorner.y), base.points.get(0),
                    base.points.get(1))) {
                name = wa.name;
            } else {
                name = wb.name;
            }
            for (OpeningModel o : tem) {
                o.wallName = name;
            }
        }
        addCorner(wa.endCorner);
        removeWall(wall);
        addWall(wa);
        addWall(wb);
    }

    private void removeWall(WallModel nw) {
        walls.remove(nw);
    }

    /**
     * Works like getCornerModel, but the new corner's type is left unset. The callers shown set
     * the type and add the corner via addCorner.
     */
    private CornerModel buildCorner(PointF point) {

        for (CornerModel m : corners) {
            if (isSameCorner(m, new CornerModel(point.x, point.y))) {
                return m;
            }
        }
        CornerModel a = new CornerModel();
        a.x = point.x;
        a.y = point.y;
        a.name = IdGenerator.randomUuid();
        return a;
    }


    private boolean isPointInOpeningMode(PointF curPoint, OpeningModel mode) {

        PointF start = new PointF(mode.startCorner.x, mode.startCorner.y);
        PointF end = new PointF(mode.endCorner.x, mode.endCorner.y);
        return GeometryUtils.isStrictlyOnSegment(start, end, curPoint);
    }


    /**
     * 获取点选的孔洞
     */
    public OpeningModel isOpeningPointWithPoint(PointF point) {
        for (int i = 0; i < openings.size(); i++) {
            OpeningModel openingModel = openings.get(i);
            // Only six-point openings are checked, and points 4 and 5 must equal the tap point
            // exactly.
            if (openingModel.points.size() == 6) {
                if (point.equals(openingModel.points.get(4)) || point.equals(openingModel.points.get(5))) {
                    return openingModel;
                }
            }
        }
        return null;
    }

    /**
     * 根据某点获取其所对应的点的类型
     *
     * @param point 墙体结构点
     * @return 点的类型
     */
    public int getPointType(PointF point) {
        boolean x;
        boolean y;

        for (CornerModel cornerModel : corners) {
            x = GeometryUtils.isNearlyEqual(point.x, cornerModel.x);
            y = GeometryUtils.isNearlyEqual(point.y, cornerModel.y);
            // The first corner within the isFloatEqual tolerance on both axes wins. When none
            // matches, the result is 0.
            if (x && y) return cornerModel.type;
        }
        return 0;
    }

    /**
     * 获取空间的中心点坐标
     */
    public PointF getCenterPoint() {
        // Corners at exactly (0,0) are skipped as unset. With no other corners, min and max stay
        // at ±1e10 and the centre comes out as (0,0).
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;

        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            if (cornerModel.x == 0 && cornerModel.y == 0) {

            } else {
                if (cornerModel.x < min) min = cornerModel.x;
                if (cornerModel.x > max) max = cornerModel.x;
                if (cornerModel.y < miny) miny = cornerModel.y;
                if (cornerModel.y > maxy) maxy = cornerModel.y;
            }

        }
        return new PointF((min + max) / 2, (miny + maxy) / 2);
    }

    public float getScale() {
        return getScale(0f);
    }

    /**
     * 获取绘制得缩放比例
     *
     * @param scale 四周预留的边距
     */
    public float getScale(float scale) {
        int width = 0;
        int height = 0;
        try {
            WindowManager wm = (WindowManager) FWApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            // 100 px of width and 550 px of height are held back from the display size.
            width = wm.getDefaultDisplay().getWidth() - 100;
            height = wm.getDefaultDisplay().getHeight() - 550;
            float[] data = getHouseSize();
            // The result only ever shrinks the drawing. When the house plus twice the margin fits,
            // it is 1.
            if (!(data[0] + scale * 2 > width) && !(data[1] + scale * 2 > height)) return 1;
            float scaleX = width / (data[0] + scale * 2);
            if (scaleX <= 0)
                scaleX = 1;
            float scaleY = height / (data[1] + scale * 2);
            if (scaleY <= 0)
                scaleY = 1;
            // Example: a 2000×1000 house with margin 50 on a 980×1370 area gives scaleX = 980/2100
            // ≈ 0.467 and scaleY = 1370/1100 ≈ 1.245. The smaller value, 0.467, is returned.
            if (scaleX < scaleY) return scaleX;
            return scaleY;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 获取点集的宽高及中心点坐标
     */
    public float[] getPointsSizeAndCenter(ArrayList<PointF> points) {
        if (points == null || points.size() <= 0) return null;
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;
        for (int i = 0; i < points.size(); i++) {
            PointF cornerModel = points.get(i);
            if (cornerModel.x == 0 && cornerModel.y == 0) {
                ;
            } else {
                if (cornerModel.x < min) min = cornerModel.x;
                if (cornerModel.x > max) max = cornerModel.x;
                if (cornerModel.y < miny) miny = cornerModel.y;
                if (cornerModel.y > maxy) maxy = cornerModel.y;
            }

        }
        // When every point is at the origin, width and height come out as -1e10 - 1e10 = -2e10.
        return new float[]{max - min, maxy - miny, (min + max) / 2, (miny + maxy) / 2};
    }

    /**
     * 获取空间的大小
     */
    public float[] getHouseSize() {
        // The check is on rooms but the extent comes from corners, so corners with no room give
        // {0, 0}.
        if (rooms.size() <= 0) {
            return new float[]{0, 0};
        }
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;
        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            if (cornerModel.x == 0 && cornerModel.y == 0) {
                ;
            } else {
                if (cornerModel.x < min) min = cornerModel.x;
                if (cornerModel.x > max) max = cornerModel.x;
                if (cornerModel.y < miny) miny = cornerModel.y;
                if (cornerModel.y > maxy) maxy = cornerModel.y;
            }

        }
        return new float[]{max - min, maxy - miny};
    }

    /**
     * 获取房间的大小和中心点坐标
     */
    public float[] getRoomSizeAndCenterPoint(RoomModel room) {
        // Returns null for a missing room or no points, otherwise {width, height, centerX,
        // centerY}.
        if (room == null || room.points == null || room.points.size() <= 0) return null;
        int size = room.points.size();
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;
        for (int i = 0; i < size; i++) {
            PointF pointF = room.points.get(i);

            if (pointF.x == 0 && pointF.y == 0) {

            } else {
                if (pointF.x < min) min = pointF.x;
                if (pointF.x > max) max = pointF.x;
                if (pointF.y < miny) miny = pointF.y;
                if (pointF.y > maxy) maxy = pointF.y;
            }

        }
        return new float[]{max - min, maxy - miny, (max + min) / 2, (maxy + miny) / 2};
    }

    /**
     * 删除孔洞及其不属于墙体的端点
     *
     * @param openings 需要删除的孔洞
     */
    public void removeOpenings(ArrayList<OpeningModel> openings) {
        // The loop runs over the argument while removing from this.openings, so the argument must
        // be a separate list from the field.
        for (OpeningModel opening : openings) {
            CornerModel cornerOpendingStart = opening.startCorner;
            CornerModel cornerOpendingStop = opening.endCorner;

            // 开始结束点被散墙模式选中时,对应点不删除
            if (!isCornerInWallMode(walls, cornerOpendingStart))
                removeCorner(cornerOpendingStart, corners);
            if (!isCornerInWallMode(walls, cornerOpendingStop))
                removeCorner(cornerOpendingStop, corners);

            this.openings.remove(opening);
        }
    }

    /**
     * judge whether corner is wall mode selected
     */
    private boolean isCornerInWallMode(ArrayList<WallModel> walls, CornerModel corner) {
        for (WallModel wall : walls) {
            if (isSameCorner(corner, wall.startCorner)
                    || isSameCorner(corner, wall.endCorner))
                return true;
        }
        return false;
    }

    /**
     * 从room里边删除wall
     */
    public void removeWallFromRooms(ArrayList<RoomModel> rooms, WallModel wall) {
        for (RoomModel room : rooms) {
            room.realityWalls.remove(wall);
        }
    }

    /**
     * 删除墙体端点中不再被其他墙体使用的点
     *
     * @param wall 墙体
     */
    public void removeCornerFromWall(WallModel wall) {
        CornerModel startCorner = wall.startCorner;
        CornerModel endCorner = wall.endCorner;
        int startCount = 0;
        int endCount = 0;
        for (WallModel wallModel : walls) {
            if (isSameCorner(wallModel.startCorner, startCorner) ||
                    isSameCorner(wallModel.endCorner, startCorner)) {
                startCount++;
            }
            if (isSameCorner(wallModel.startCorner, endCorner) ||
                    isSameCorner(wallModel.endCorner, endCorner)) {
                endCount++;
            }
            // Each count includes the wall itself while it is still in walls, so a count below 2
            // means no other wall uses that corner. Call this before the wall is removed from
            // walls. The loop stops early once both ends are known to be shared.
            if (startCount >= 2 && endCount >= 2) {
                break;
            }
        }

        Logger.e("remove", "oldcornersize:" + corners.size());
        if (startCount < 2)
            Logger.e("remove", "remove start corner---" + removeCorner(wall.startCorner, corners));
        if (endCount < 2)
            Logger.e("remove", "remove end corner---" + removeCorner(wall.endCorner, corners));
        Logger.e("remove", "newcornersize:" + corners.size());
        Logger.e("remove", "newwallsize:" + walls.size());
    }

    /**
     * Only the first corner matching by isSameCorner is removed. The return value tells whether
     * one was found.
     */
    public boolean removeCorner(CornerModel cornerModel, ArrayList<CornerModel> corners) {
        int index = -1;
        for (int i = 0; i < corners.size(); i++) {
            if (isSameCorner(corners.get(i), cornerModel)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            corners.remove(index);
            return true;
        }
        return false;
    }

    /**
     * 根据名称删除点
     */
    public void removeCornerByName(String cornerName) {
        if (cornerName == null) return;
        int index = 0;
        for (CornerModel cornerModel : corners) {
            if (cornerName.equals(cornerModel.name)) {
                break;
            }
            index++;
        }
        // The index reaches corners.size() when no name matches, so nothing is removed. Only the
        // first corner with that name goes.
        if (index < corners.size())
            corners.remove(index);
    }

    /**
     * 获取区域包含该点的门模型对象
     */
    public OpeningModel getSelectedDoorBydistance(PointF pointF, int distance, ArrayList<OpeningModel> openings) {
        OpeningModel opening = null;
        for (int i = 0; i < openings.size(); i++) {
            OpeningModel opendingModel = openings.get(i);

            // 选中门
            if (opendingModel.points != null && opendingModel.points.size() == 6) {
                ArrayList<PointF> arrayList = new ArrayList<>();
                // Points are taken in the order 0, 1, 5, 4 so the quadrilateral's edges do not
                // cross.
                arrayList.add(opendingModel.points.get(0));
                arrayList.add(opendingModel.points.get(1));
                arrayList.add(opendingModel.points.get(5));
                arrayList.add(opendingModel.points.get(4));
                // There is no break, so when several doors contain the point the last one in the
                // list wins.
                if (GeometryUtils.isPointInPolygon(arrayList, pointF)) {
                    opening = opendingModel;
                }
            }

        }
        return opening;
    }

    /**
     * 获取区域包含该点或距离点位距离小于distance的模型对象
     */
    public ArrayList<OpeningModel> getSelectedOpeningsBydistance(PointF point, int distance, ArrayList<OpeningModel> openings) {
        ArrayList<OpeningModel> selectOpenings = new ArrayList<>();
        for (int i = 0; i < openings.size(); i++) {
            OpeningModel openingModel = openings.get(i);

            // Types 1002, 1001, 1003 and 1005 return as soon as one opening is hit, giving at most
            // one result. Types 1006, 1007 and the fallback keep collecting.
            if (openingModel.openingType == 1002) {

                // This type needs exactly eight points, although only points 0, 1, 5 and 4 form
                // the hit area.
                if (openingModel.points == null || openingModel.points.size() != 8) continue;

                ArrayList<PointF> arrayList = new ArrayList<>();
                arrayList.add(openingModel.points.get(0));
                arrayList.add(openingModel.points.get(1));
                arrayList.add(openingModel.points.get(5));
                arrayList.add(openingModel.points.get(4));
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                    return selectOpenings;
                }
            } else if (openingModel.openingType == 1006) {
                if (openingModel.wallModel == null || openingModel.wallModel.isArcwall != 1)
                    continue;
                // This branch reads points 0 to 5 without a size check, so the opening must
                // already hold at least six points.
                ArrayList<PointF> list = openingModel.points;

                ArrayList<PointF> arrayList = new ArrayList<PointF>();
                /** 计算圆弧弧度最高点*/
                float x = (list.get(2).x + list.get(3).x) / 2 - (list.get(0).x + list.get(1).x) / 2;
                float y = (list.get(2).y + list.get(3).y) / 2 - (list.get(0).y + list.get(1).y) / 2;
                Vector2 v = new Vector2(x, y).normalize().scaled(openingModel.wallModel.stretchLength / 20.0f);

                PointF bottomCenterPointF = new PointF((list.get(4).x + list.get(5).x) / 2 + v.getX(), (list.get(4).y + list.get(5).y) / 2 + v.getY());
                PointF topCenterPointF = new PointF((list.get(0).x + list.get(1).x) / 2 + v.getX(), (list.get(0).y + list.get(1).y) / 2 + v.getY());
                // The hexagon runs 0, top bulge, 1, 5, bottom bulge, 4, so its edges do not cross.
                arrayList.add(openingModel.points.get(0));
                arrayList.add(topCenterPointF);
                arrayList.add(openingModel.points.get(1));
                arrayList.add(openingModel.points.get(5));
                arrayList.add(bottomCenterPointF);
                arrayList.add(openingModel.points.get(4));
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                }

            } else if (openingModel.openingType == 1005
                    || openingModel.openingType == 1003
                    || openingModel.openingType == 1001) {
                if (openingModel.points == null || openingModel.points.size() != 6) continue;

                ArrayList<PointF> arrayList = new ArrayList<>();
                arrayList.add(openingModel.points.get(0));
                arrayList.add(openingModel.points.get(1));
                arrayList.add(openingModel.points.get(5));
                arrayList.add(openingModel.points.get(4));
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                    return selectOpenings;
                }
            } else if (openingModel.openingType == 1007) {
                if (openingModel.points == null || openingModel.points.size() != 10)
                    continue;

                ArrayList<PointF> arrayList = new ArrayList<>();
                // The hit area is points 5 to 9 closed by centerPoint.
                for (int j = 5; j < 10; j++)
                    arrayList.add(openingModel.points.get(j));
                arrayList.add(openingModel.centerPoint);
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                }
            } else {
                // 其他类型按点到前两个点所成线段的距离判断
                if (openingModel.points == null || openingModel.points.size() < 2) continue;
                float dis = GeometryUtils.distanceToLine(point, openingModel.points.get(0), openingModel.points.get(1));
                // The comparison is strict, so a point exactly `distance` away is not selected.
                if (dis < distance)
                    selectOpenings.add(openingModel);
            }
        }
        return selectOpenings;
    }

    /**
     * 根据点位查找其对应的模型
     */
    public CornerModel getCornerByPoint(PointF point) {

        if (point != null) {
            for (CornerModel cornerModel : corners) {
                // A null point, or one matching no corner, gives null.
                if (GeometryUtils.isNearlyEqualPoint(point, cornerModel.convertToPoint()))
                    return cornerModel;

            }
        }
        return null;
    }

    /**
     * 删除门窗的同时删除其对应的点
     */
    public void removeOpening(OpeningModel openingModel) {
        removeOpening(openingModel, true);
    }

    /**
     * 删除门窗的同时删除其对应的点
     */
    public void removeOpening(OpeningModel openingModel, boolean needRemoveCorner) {
        CornerModel cornerOpendingStart = openingModel.startCorner;
        CornerModel cornerOpendingStop = openingModel.endCorner;

        // 开始和结束点被散墙选中暂时不被删除
        if (!isCornerInWallMode(walls, cornerOpendingStart))
            corners.remove(cornerOpendingStart);
        if (!isCornerInWallMode(walls, cornerOpendingStop))
            corners.remove(cornerOpendingStop);

        // 类型为1003和1005的孔洞同时删除其所属墙体以及相关点
        if (openingModel.openingType == 1003 ||
                openingModel.openingType == 1005) {
            // The owning wall is removed first, so its own endpoints no longer count as in use
            // when the four corner points below are checked.
            WallModel wallModel = getWallByName(openingModel.ownWallName);

            if (wallModel != null && wallModel.type == 1) {
                removeWall(wallModel);
            }

            // Reads points 0, 1, 4 and 5, so these types must hold at least six points.
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(5).x, openingModel.points.get(5).y)))
                removeCorner(new CornerModel(openingModel.points.get(5).x, openingModel.points.get(5).y), corners);
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(4).x, openingModel.points.get(4).y)))
                removeCorner(new CornerModel(openingModel.points.get(4).x, openingModel.points.get(4).y), corners);
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(0).x, openingModel.points.get(0).y)))
                removeCorner(new CornerModel(openingModel.points.get(0).x, openingModel.points.get(0).y), corners);
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(1).x, openingModel.points.get(1).y)))
                removeCorner(new CornerModel(openingModel.points.get(1).x, openingModel.points.get(1).y), corners);
        }

        for (OpeningModel modeld : openings) {
            if (modeld.name.equals(openingModel.name)) {
                boolean b = openings.remove(modeld);
                Logger.e("removeopen", "" + b);
                // Breaking right after the removal keeps the for-each loop from continuing over a
                // list it has just changed.
                break;
            }
        }
    }

    /**
     * 获取设置信息
     *
     * @return SettingModel
     */
    public SettingModel getSettingModel() {
        return settings;
    }

    /**
     * 增加方体对象
     */
    public void addBoxModel(BoxModel boxModel) {
        boxes.add(boxModel);
    }

    /**
     * 获取方体对象列表
     */
    public ArrayList<BoxModel> getBoxes() {
        return boxes;
    }

    public void calculatePlane() {
        List<CornerModel> middleCorners = getMiddleCorners();
        calculateWallCornerByMiddleCorner(middleCorners);
    }

    /**
     * 获取各个中心线的交点
     */
    public List<CornerModel> getMiddleCorners() {
        List<CornerModel> corners2 = new ArrayList<>();

        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            String cornerName = cornerModel.name;
            // The work is done on a deep copy, so the live corners list is never moved. The result
            // holds one entry per corner, in the same order.
            CornerModel oldCorner = cornerModel.deepCopy();
            List<WallCornerModel> list = new ArrayList<>();

            for (int j = 0; j < walls.size(); j++) {
                WallModel wallModel = walls.get(j);
                // Half the offset is twiceDimen(0.05 × length). For a wall of length 400 that is
                // twiceDimen(20) / 2.
                float wallWidth = AppUtils2.twiceDimen(0.05f * wallModel.length, mContext) / 2;
                if ((cornerName.equals(wallModel.startCornerName)) ||
                        (cornerName.equals(wallModel.stopCornerName))) {
                    PointF pointF1 = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                    PointF pointF2 = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                    Vector2 vector2 = new Vector2(pointF1.x - pointF2.x, pointF1.y - pointF2.y).normalized();
                    LineSegment upLine = GeometryUtils.parallelSegment(wallWidth, pointF2, pointF1, 0);
                    LineSegment downLine = GeometryUtils.parallelSegment(wallWidth, pointF2, pointF1, 1);
                    WallCornerModel wallCornerModel = new WallCornerModel();
                    PointF upPointF = new PointF((upLine.start.x + upLine.end.x) / 2, (upLine.start.y + upLine.end.y) / 2);
                    PointF downPointF = new PointF((downLine.start.x + downLine.end.x) / 2, (downLine.start.y + downLine.end.y) / 2);
                    PointF middlePointF = new PointF((wallModel.startCorner.x + wallModel.endCorner.x) / 2, (wallModel.startCorner.y + wallModel.endCorner.y) / 2);
                    Vector2 v1 = new Vector2(upPointF.x - middlePointF.x, upPointF.y - middlePointF.y).normalized();
                    Vector2 v2 = new Vector2(downPointF.x - middlePointF.x, downPointF.y - middlePointF.y).normalized();

                    PointF p1 = new PointF(middlePointF.x + v1.x * 1, middlePointF.y + v1.y * 1);
                    PointF p2 = new PointF(middlePointF.x + v2.x * 1, middlePointF.y + v2.y * 1);
                    /**判断是上平行线还是下平行线*/
                    if (isOutOfRoom(p1, wallModel)) {//上平行线
                        wallCornerModel.middleLine = upLine;
                    } else if (isOutOfRoom(p2, wallModel)) {
                        wallCornerModel.middleLine = downLine;
                    } else
                        wallCornerModel.middleLine = new LineSegment(pointF2, pointF1);
                    wallCornerModel.wallModel = wallModel;
                    wallCornerModel.vecotr = vector2;
                    list.add(wallCornerModel);
                }
            }
            int size = list.size();
            // A corner with a single wall has nothing to intersect, so it keeps its position. A
            // corner with no wall skips the pair loop and is also added unchanged.
            if (size == 1) {
                corners2.add(oldCorner);
                continue;
            }
            // Each wall is paired with the next one in the list, wrapping to the first, and only
            // the first pair that resolves to a point is used. When no pair resolves, the corner
            // keeps its original coordinates.
            for (int k = 0; k < size; k++) {
                int j = 1;
                if (k != ((k + j) % size)) {
                    WallCornerModel wallCornerModel = list.get(k);
                    WallCornerModel wallCornerModel2 = list.get((k + j) % size);
                    LineSegment line1 = wallCornerModel.middleLine;
                    LineSegment line2 = wallCornerModel2.middleLine;
                    PointF a = GeometryUtils.lineIntersection(line1, line2);//交点
                    // getLineIntersection results of (0,0) and (-1,-1) are treated as parallel
                    // lines. The corner then falls back to an endpoint the two offset lines share,
                    // and otherwise the next pair is tried.
                    if (a.equals(new PointF(0, 0)) || a.equals(new PointF(-1, -1))) {// 平行
                        if (GeometryUtils.isNearlyEqualPoint(line1.start, line2.start)) {
                            a = line1.start;
                        } else if (GeometryUtils.isNearlyEqualPoint(line1.start, line2.end)) {
                            a = line1.start;
                        } else if (GeometryUtils.isNearlyEqualPoint(line1.end, line2.end)) {
                            a = line1.end;
                        } else if (GeometryUtils.isNearlyEqualPoint(line1.end, line2.start)) {
                            a = line1.end;
                        } else {
                            continue;
                        }
                    }

                    oldCorner.x = a.x;
                    oldCorner.y = a.y;
                    oldCorner.name = cornerName;
                    break;
                }
            }
            corners2.add(oldCorner);//保存
        }

        return corners2;
    }

    /**
     * 根据名称获取点的坐标
     */
    public PointF getMiddlePointByCornerName(String cornerName, List<CornerModel> corners) {
        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            if (cornerModel.name.equals(cornerName)) {
                return new PointF(cornerModel.x, cornerModel.y);
            }
        }
        // A name that is not found gives (0,0), the same value the bounding-box methods skip as
        // unset.
        return new PointF(0, 0);
    }

	/**
	 * Runs only when two consecutive corners coincide. Each wall contributes a left edge (type 0,
	 * bottomLeft to topLeft) and a right edge (type 1, bottomRight to topRight), and collinear
	 * edges of walls in the same room are snapped to a common length.
	 */
	private void correctWall(List<CornerModel> corners) {
		if (!isCorrectWall(corners)) {
			return;
		}

		List<WallModel> wallsforcalculate = new ArrayList<WallModel>(); // 第二次
		// 在左侧和右侧都求一次
		List<WallLineModel> lineModels = new ArrayList<WallLineModel>();
		for (int i = 0; i < walls.size(); i++) {
			WallModel wallModel = walls.get(i);
			WallLineModel lineModel0 = new WallLineModel();
			WallLineModel lineModel1 = new WallLineModel();

			lineModel0.wallName = wallModel.name;
			lineModel0.type = 0;
			LineSegment lineSegment0 = new LineSegment();
			// The edge segments hold the wall's own point objects, not copies. Assigning them to
			// another wall below makes the two walls share one PointF, so a later change to it
			// moves both.
			lineSegment0.start = wallModel.bottomLeftPoint;
			lineSegment0.end = wallModel.topLeftPoint;
			lineModel0.line = lineSegment0;
			lineModels.add(lineModel0);

			lineModel1.wallName = wallModel.name;
			lineModel1.type = 1;
			LineSegment lineSegment1 = new LineSegment();
			lineSegment1.start = wallModel.bottomRightPoint;
			lineSegment1.end = wallModel.topRightPoint;
			lineModel1.line = lineSegment1;
			lineModels.add(lineModel1);
		}
		int count = lineModels.size();
		// 角度修正
		List<List<WallLineModel>> sameLines = new ArrayList<List<WallLineModel>>();
		for (int i = 0; i < count; i++) {
			// collinear
			List<WallLineModel> colleinear = new ArrayList<WallLineModel>();
			WallLineModel lineModel1 = lineModels.get(i);
			for (int j = i + 1; j < count; j++) {
				WallLineModel lineModel2 = lineModels.get(j);
				// The overlap test is tried in both argument orders, and the pair counts if either
				// call reports one. Edges are paired only when both walls belong to rooms with the
				// same name.
				if (GeometryUtils.segmentsOverlapCollinear(lineModel1.line,
						lineModel2.line)
						|| GeometryUtils.segmentsOverlapCollinear(
								lineModel2.line, lineModel1.line)) {
					RoomModel roomModel1 = getRoomWithWall(getWallByName(lineModel1.wallName));
					RoomModel roomModel2 = getRoomWithWall(getWallByName(lineModel2.wallName));
					if (roomModel1 != null && roomModel2 != null
							&& roomModel1.name.equals(roomModel2.name)) {
						colleinear.add(lineModel1);
						colleinear.add(lineModel2);
						sameLines.add(colleinear);
						// Only the first partner after i is recorded, but an edge can still appear
						// again as the partner of an earlier edge.
						break;
					}
				}
			}
		}
		for (int i = 0; i < sameLines.size(); i++) {
			// Cleared for every pair, so after the loop delLines holds only the centre lines
			// queued for the last pair.
			delLines.clear();
			List<PointF> cornerPoints = new ArrayList<PointF>();
			List<WallLineModel> sameLineArr = sameLines.get(i);
			// Every list added above holds exactly two edges.
			if (sameLineArr.size() == 2) {
				WallLineModel model0 = sameLineArr.get(0), model1 = sameLineArr
						.get(1);
				WallModel wallModel0 = getWallByName(model0.wallName);
				WallModel wallModel1 = getWallByName(model1.wallName);
				LineSegment line0 = model0.line;
				LineSegment line1 = model1.line;
				if (wallModel0 == null || wallModel1 == null)
					continue;
				// When several endpoint pairs coincide, the later checks overwrite the earlier
				// ones, so the highest matching index wins (0: start/start, 1: start/end, 2:
				// end/start, 3: end/end).
				int sameindex = -1;
				if (GeometryUtils.isNearlyEqualPoint(line0.start, line1.start)) {
					sameindex = 0;
				}
				if (GeometryUtils.isNearlyEqualPoint(line0.start, line1.end)) {
					sameindex = 1;
				}
				if (GeometryUtils.isNearlyEqualPoint(line0.end, line1.start)) {
					sameindex = 2;
				}
				if (GeometryUtils.isNearlyEqualPoint(line0.end, line1.end)) {
					sameindex = 3;
				}
				if (sameindex != -1) {
					// Only when both edges have collapsed to a point is wallModel0 queued for
					// twiceCorrectWall.
					if (GeometryUtils.isNearlyEqualPoint(line0.start,
							line0.end)
							&& GeometryUtils
							.isNearlyEqualPoint(line1.start, line1.end)) {
						wallsforcalculate.add(wallModel0);
					}
					// An edge of zero length marks its wall; the wall's centre line goes into
					// delLines.
					if (GeometryUtils.isNearlyEqualPoint(line0.start,
							line0.end)) {
						LineSegment tmpdelinewall = new LineSegment(
								wallModel0.startCorner.x,
								wallModel0.startCorner.y,
								wallModel0.endCorner.x, wallModel0.endCorner.y);
						delLines.add(tmpdelinewall);
					}
					if (GeometryUtils.isNearlyEqualPoint(line1.start,
							line1.end)) {
						LineSegment tmpdelinewall = new LineSegment(
								wallModel1.startCorner.x,
								wallModel1.startCorner.y,
								wallModel1.endCorner.x, wallModel1.endCorner.y);

						delLines.add(tmpdelinewall);
					}
					// The longer edge of the pair is changed; on equal length wallModel0 is
					// changed. Its free end, the one not at the shared point, is moved onto the
					// other edge's free end so both edges span the same stretch.
					if (GeometryUtils.distance(line0.start, line0.end) < GeometryUtils
							.distance(line1.start, line1.end)) {
						// 修正wallModel1;
						if (model1.type == 0) {
							if (sameindex == 0) {
								wallModel1.topLeftPoint = line0.end;
							} else if (sameindex == 1) {
								wallModel1.bottomLeftPoint = line0.end;
							} else if (sameindex == 2) {
								wallModel1.topLeftPoint = line0.start;
							} else if (sameindex == 3) {
								wallModel1.bottomLeftPoint = line0.start;
							}
						}
						;
						if (model1.type == 1) {
							if (sameindex == 0) {
								wallModel1.topRightPoint = line0.end;
							} else if (sameindex == 1) {
								wallModel1.bottomRightPoint = line0.end;
							} else if (sameindex == 2) {
								wallModel1.topRightPoint = line0.start;
							} else if (sameindex == 3) {
								wallModel1.bottomRightPoint = line0.start;
							}
						}
					} else {
						// 修正wallModel0;
						if (model0.type == 0) {
							if (sameindex == 0) {
								wallModel0.topLeftPoint = line1.end;
							} else if (sameindex == 1) {
								wallModel0.topLeftPoint = line1.start;
							} else if (sameindex == 2) {
								wallModel0.bottomLeftPoint = line1.end;
							} else if (sameindex == 3) {
								wallModel0.bottomLeftPoint = line1.start;
							}
						}
						;
						if (model0.type == 1) {
							if (sameindex == 0) {
								wallModel0.topRightPoint = line1.end;
							} else if (sameindex == 1) {
								wallModel0.topRightPoint = line1.start;
							} else if (sameindex == 2) {
								wallModel0.bottomRightPoint = line1.end;
							} else if (sameindex == 3) {
								wallModel0.bottomRightPoint = line1.start;
							}
						}
					}
				}
			}
		}
		// Must run after the snapping above, since it relies on the queued walls' neighbours
		// keeping their current edge points.
		twiceCorrectWall(wallsforcalculate);

	}

	// 角度修正后再次修正
	private void twiceCorrectWall(List<WallModel> wallsforcalculate) {
		for (int i = 0; i < wallsforcalculate.size(); i++) {
			WallModel wallmodel = wallsforcalculate.get(i);
			PointF bp = new PointF(wallmodel.startCorner.x,
					wallmodel.startCorner.y);
			PointF tp = new PointF(wallmodel.endCorner.x, wallmodel.endCorner.y);
			// The right edge is reset onto the centre line, using new PointF objects so no other
			// wall shares them.
			wallmodel.bottomRightPoint = bp;
			wallmodel.topRightPoint = tp;
			LineSegment currentLine = new LineSegment(bp, tp);
			int wallDirection = getDirectionByWall(wallmodel);
			// 左侧为主
			if (wallDirection == 0) {

				// 起始点处理
				List<WallModel> startmodel = getWallsByCornerName(wallmodel.startCornerName);
				// getWallsByCornerName includes this wall itself, so a size of 2 means exactly one
				// neighbour, picked as the one with a different name. The stop corner is handled
				// only inside this block, so only when the start corner also has exactly one
				// neighbour.
				if (startmodel.size() == 2) {
					WallModel startWallModel1 = startmodel.get(0);
					WallModel startWallModel2 = startmodel.get(1);
					if (!(startWallModel1.name.equals(wallmodel.name))) {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel1.startCorner.x,
								startWallModel1.startCorner.y);
						tmpline.end = new PointF(startWallModel1.endCorner.x,
								startWallModel1.endCorner.y);

						PointF intersectpoint = GeometryUtils.lineIntersection(currentLine,
								tmpline);
						// A result near (0,0) is taken as no intersection, and continue skips
						// everything left for this wall, including the stop corner.
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							// The neighbour's right-edge point nearer to the intersection is moved
							// onto it. In the branch below, the left-edge points are used instead.
							if (GeometryUtils.distance(intersectpoint,
									startWallModel1.bottomRightPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel1.topRightPoint)) {
								startWallModel1.bottomRightPoint = intersectpoint;
							} else {
								startWallModel1.topRightPoint = intersectpoint;
							}
						}
					} else {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel2.startCorner.x,
								startWallModel2.startCorner.y);
						tmpline.end = new PointF(startWallModel2.endCorner.x,
								startWallModel2.endCorner.y);

						PointF intersectpoint = GeometryUtils.lineIntersection(currentLine,
								tmpline);
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							if (GeometryUtils.distance(intersectpoint,
									startWallModel2.bottomRightPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel2.topRightPoint)) {
								startWallModel2.bottomRightPoint = intersectpoint;
							} else {
								startWallModel2.topRightPoint = intersectpoint;
							}
						}
					}

					List<WallModel> stopmodel = getWallsByCornerName(wallmodel.stopCornerName);
					if (stopmodel.size() == 2) {
						WallModel stopWallModel1 = stopmodel.get(0);
						WallModel stopWallModel2 = stopmodel.get(1);

						if (!(stopWallModel1.name.equals(wallmodel.name))) {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel1.startCorner.x,
									stopWallModel1.startCorner.y);
							tmpline.end = new PointF(stopWallModel1.endCorner.x,
									stopWallModel1.endCorner.y);

							PointF intersectpoint = GeometryUtils.lineIntersection(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel1.bottomRightPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel1.topRightPoint)) {
									stopWallModel1.bottomRightPoint = intersectpoint;
								} else {
									stopWallModel1.topRightPoint = intersectpoint;
								}
							}
						} else {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel2.startCorner.x,
									stopWallModel2.startCorner.y);
							tmpline.end = new PointF(stopWallModel2.endCorner.x,
									stopWallModel2.endCorner.y);

							PointF intersectpoint = GeometryUtils.lineIntersection(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel2.bottomRightPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel2.topRightPoint)) {
									stopWallModel2.bottomRightPoint = intersectpoint;
								} else {
									stopWallModel2.topRightPoint = intersectpoint;
								}
							}
						}
					}

				}
			} else {
				List<WallModel> startmodel = getWallsByCornerName(wallmodel.startCornerName);
				if (startmodel.size() == 2) {
					WallModel startWallModel1 = startmodel.get(0);
					WallModel startWallModel2 = startmodel.get(1);
					if (!(startWallModel1.name.equals(wallmodel.name))) {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel1.startCorner.x,
								startWallModel1.startCorner.y);
						tmpline.end = new PointF(startWallModel1.endCorner.x,
								startWallModel1.endCorner.y);

						PointF intersectpoint = GeometryUtils.lineIntersection(currentLine,
								tmpline);
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							if (GeometryUtils.distance(intersectpoint,
									startWallModel1.bottomLeftPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel1.topLeftPoint)) {
								startWallModel1.bottomLeftPoint = intersectpoint;
							} else {
								startWallModel1.topLeftPoint = intersectpoint;
							}
						}
					} else {
						LineSegment tmpline = new LineSegment();
						tmpline.start = new PointF(
								startWallModel2.startCorner.x,
								startWallModel2.startCorner.y);
						tmpline.end = new PointF(startWallModel2.endCorner.x,
								startWallModel2.endCorner.y);

						PointF intersectpoint = GeometryUtils.lineIntersection(currentLine,
								tmpline);
						if (GeometryUtils.isNearlyEqualPoint(intersectpoint,
								new PointF(0, 0))) {
							continue;
						} else {
							if (GeometryUtils.distance(intersectpoint,
									startWallModel2.bottomLeftPoint) < GeometryUtils
									.distance(intersectpoint,
											startWallModel2.topLeftPoint)) {
								startWallModel2.bottomLeftPoint = intersectpoint;
							} else {
								startWallModel2.topLeftPoint = intersectpoint;
							}
						}
					}
					List<WallModel> stopmodel = getWallsByCornerName(wallmodel.stopCornerName);
					if (stopmodel.size() == 2) {
						WallModel stopWallModel1 = stopmodel.get(0);
						WallModel stopWallModel2 = stopmodel.get(1);

						if (!(stopWallModel1.name.equals(wallmodel.name))) {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel1.startCorner.x,
									stopWallModel1.startCorner.y);
							tmpline.end = new PointF(stopWallModel1.endCorner.x,
									stopWallModel1.endCorner.y);

							PointF intersectpoint = GeometryUtils.lineIntersection(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel1.bottomLeftPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel1.topLeftPoint)) {
									stopWallModel1.bottomLeftPoint = intersectpoint;
								} else {
									stopWallModel1.topLeftPoint = intersectpoint;
								}
							}
						} else {
							LineSegment tmpline = new LineSegment();
							tmpline.start = new PointF(
									stopWallModel2.startCorner.x,
									stopWallModel2.startCorner.y);
							tmpline.end = new PointF(stopWallModel2.endCorner.x,
									stopWallModel2.endCorner.y);

							PointF intersectpoint = GeometryUtils.lineIntersection(
									currentLine, tmpline);
							if (GeometryUtils.isNearlyEqualPoint(
									intersectpoint, new PointF(0, 0))) {
								continue;
							} else {
								if (GeometryUtils.distance(intersectpoint,
										stopWallModel2.bottomLeftPoint) < GeometryUtils
										.distance(intersectpoint,
												stopWallModel2.topLeftPoint)) {
									stopWallModel2.bottomLeftPoint = intersectpoint;
								} else {
									stopWallModel2.topLeftPoint = intersectpoint;
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Matches walls at either end. The result is empty when no wall uses the name.
	 */
	public List<WallModel> getWallsByCornerName(String cornerName) {
		List<WallModel> wallmodels = new ArrayList<WallModel>();
		for (int i = 0; i < walls.size(); i++) {
			WallModel wallmodel = walls.get(i);
			if (wallmodel.startCornerName.equals(cornerName)
					|| wallmodel.stopCornerName.equals(cornerName)) {
				wallmodels.add(wallmodel);
			}
		}
		return wallmodels;
	}

	private boolean isCorrectWall(List<CornerModel> corners) {
		int index = 0;
		int count = corners.size();
		while (index < count) {
			CornerModel cornerModel = corners.get(index);
			PointF cp = new PointF(cornerModel.x, cornerModel.y);
			int index1 = index + 1;
			while (index1 < count) {
				CornerModel tmpcornerModel = corners.get(index1);
				PointF tmpcp = new PointF(tmpcornerModel.x, tmpcornerModel.y);
				// index1 starts at index + 1, so this only holds for index1 == index + 1. Only
				// list-adjacent corners count: with corners (0,0), (3,0), (0,0) the result is
				// false. An empty or single-corner list gives false.
				if (GeometryUtils.isNearlyEqualPoint(cp, tmpcp)
						&& Math.abs(index1 - index) < 2) {
					return true;
				}
				index1++;
			}
			index = index + 1;
		}
		return false;
	}

	/**
	 * Each map must hold both "wallModel" and "wall". A pair matches by wall name in either order.
	 */
	public boolean isExitPublicWallsWithArray(ArrayList<HashMap> arr,
			WallModel model1, WallModel model2) {
		for (int i = 0; i < arr.size(); i++) {
			HashMap tmp = arr.get(i);
			WallModel m1 = (WallModel) tmp.get("wallModel");
			WallModel m2 = (WallModel) tmp.get("wall");
			if ((m1.name.equals(model1.name) && m2.name.equals(model2.name))
					|| (m2.name.equals(model1.name) && m1.name
							.equals(model2.name))) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<WallModel> getRoomsWallWithRoomModel(RoomModel roomModel) {
		ArrayList<WallModel> walls = new ArrayList<WallModel>();
		int index = 0;
		while (index < roomModel.points.size()) {
			PointF currentPoint = roomModel.points.get(index);
			CornerModel startCorner = new CornerModel(currentPoint.x,
					currentPoint.y);
			// The modulo closes the loop: n points give n walls, the last one joining the last
			// point back to the first. A single point gives one wall from that point to itself.
			PointF nextPoint = roomModel.points.get((index + 1) % roomModel.points.size());
			CornerModel endCorner = new CornerModel(nextPoint.x, nextPoint.y);
			WallModel wallModel = new WallModel(startCorner, endCorner);
			walls.add(wallModel);
			index += 1;
		}
		return walls;
	}

	public ArrayList<WallModel> getOutSideRoomWalls() {
		ArrayList<WallModel> walls = new ArrayList<WallModel>();
		for (WallModel wallModel : this.walls) {
			PointF bottomLeftPoint = new PointF(wallModel.startCorner.x,
					wallModel.startCorner.y), bottomRightPoint = new PointF(
					wallModel.endCorner.x, wallModel.endCorner.y);
			if (isRoomWall(wallModel) == false) {
				// Walls with either centre endpoint at an opening are left out.
				if (isOpeningPointWithPoint(bottomLeftPoint) != null
						|| isOpeningPointWithPoint(bottomRightPoint) != null) {

				} else {
					WallModel model = wallModel.deepCopy();
					// When the bottom-left point sits exactly on the start corner, the right face
					// becomes the copy's centre line; otherwise the left face does.
					if (bottomLeftPoint.equals(wallModel.bottomLeftPoint)) {
						model.startCorner.x = wallModel.bottomRightPoint.x;
						model.startCorner.y = wallModel.bottomRightPoint.y;
						model.endCorner.x = wallModel.topRightPoint.x;
						model.endCorner.y = wallModel.topRightPoint.y;
					} else {
						model.startCorner.x = wallModel.bottomLeftPoint.x;
						model.startCorner.y = wallModel.bottomLeftPoint.y;
						model.endCorner.x = wallModel.topLeftPoint.x;
						model.endCorner.y = wallModel.topLeftPoint.y;
					}
					;
					walls.add(model);
				}
			}
		}
		return walls;
	}

	// 工具方法
	// 通过中心线创建墙体线条
	private ArrayList<WallCornerModel> createWalls(
			ArrayList<CornerModel> corners) {
		ArrayList<WallCornerModel> currentWalls = new ArrayList<WallCornerModel>();
		int index = 0;
		// Corners form an open chain: n corners give n - 1 walls, and fewer than two give an empty
		// list.
		while (index < corners.size() - 1) {
			WallModel wallModel = new WallModel();

			CornerModel cornerModel1 = corners.get(index);
			wallModel.startCorner = cornerModel1;
			CornerModel cornerModel2 = corners.get(index + 1);
			wallModel.endCorner = cornerModel2;

			PointF p1 = new PointF(wallModel.endCorner.x,
					wallModel.endCorner.y);
			PointF p0 = new PointF(wallModel.startCorner.x,
					wallModel.startCorner.y);

			Vector2 vec = (new Vector2(p1.x - p0.x, p1.y - p0.y).normalized());

			// Thickness is 5% of length before twiceDimen scales it. The gap is half the scaled
			// value, e.g. a scaled thickness of 20 puts each face 10 from the centre.
			float length = 0.05f * wallModel.length;

			length = AppUtils2.twiceDimen(length, mContext);
			float gap = length / 2;

			LineSegment line1 = GeometryUtils.parallelSegment(gap, p0, p1, 0);
			LineSegment line2 = GeometryUtils.parallelSegment(gap, p0, p1, 1);

			PointF p2 = new PointF((line1.start.x + line1.end.x) / 2,
					(line1.start.y + line1.end.y) / 2);

			WallCornerModel model = new WallCornerModel();
			// The offset line whose midpoint lies outside the room is taken, side 0 first. If
			// neither does, the centre line itself is used.
			if (isOutOfRoom(p2, wallModel)) {
				model.middleLine = line1;
			} else {
				p2 = new PointF((line2.start.x + line2.end.x) / 2, (line2.start.y + line2.end.y) / 2);
				if (isOutOfRoom(p2, wallModel)) {
					model.middleLine = line2;
				} else {
					model.middleLine = new LineSegment(p0, p1);
				}
			}

			model.wallModel = wallModel;
			model.vecotr = vec;
			currentWalls.add(model);
			index += 1;
		};

		return currentWalls;
	}

	// 通过中心点计算墙体点
	private void calculateWallCornerByMiddleCorner(List<CornerModel> corners) {
		// Every wall starts at (0,0) so that any point no corner below assigns has a known value.
		for (int i = 0; i < walls.size(); i++) {
			WallModel wallModel = walls.get(i);
			wallModel.bottomLeftPoint = new PointF(0, 0);
			wallModel.bottomRightPoint = new PointF(0, 0);
			wallModel.topLeftPoint = new PointF(0, 0);
			wallModel.topRightPoint = new PointF(0, 0);
		}

		for (int i = 0; i < corners.size(); i++) {
			CornerModel cornerModel = corners.get(i);
			String cornerModelName = cornerModel.name;
			List<WallCornerModel> wallModels = new ArrayList<WallCornerModel>();
			for (int j = 0; j < walls.size(); j++) {
				WallModel wallModel = walls.get(j);

				float length = 0.05f * wallModel.length;

				length = AppUtils2.twiceDimen(length, mContext);
				float gap = length / 2;

				// At its start corner a wall is described as pointing away from the corner (P0 to
				// P1). At its stop corner it is reversed below, so every wall at a corner points
				// outward and the atan2 angles, in (-π, π], can be ordered around it.
				if (cornerModelName.equals(wallModel.startCornerName)) {
					// 中点
					PointF P1 = getMiddlePointByCornerName(
							wallModel.stopCornerName, corners);
					PointF P0 = getMiddlePointByCornerName(
							wallModel.startCornerName, corners);
					// 计算角度
					Vector2 vec = (new Vector2(P1.x - P0.x, P1.y - P0.y));

					double vectorAngle = Math.atan2(vec.y, vec.x);

					Vector2 normalizeVec = vec.normalized();
					// 左侧线段0，右侧线段1
					LineSegment line1 = GeometryUtils.parallelSegment(gap, P0,
							P1, 0);
					LineSegment line2 = GeometryUtils.parallelSegment(gap, P0,
							P1, 1);
					WallCornerModel wallModel1 = new WallCornerModel();
					wallModel1.leftLine = line1;
					wallModel1.rightLine = line2;
					wallModel1.wallModel = wallModel;
					wallModel1.angle = (float) vectorAngle;
					wallModel1.vecotr = normalizeVec;
					wallModels.add(wallModel1);

				} else if (cornerModelName.equals(wallModel.stopCornerName)) {
					PointF P0 = getMiddlePointByCornerName(
							wallModel.startCornerName, corners);
					PointF P1 = getMiddlePointByCornerName(
							wallModel.stopCornerName, corners);
					Vector2 vec = (new Vector2(P0.x - P1.x, P0.y - P1.y));
					// 计算角度
					double vectorAngle = Math.atan2(vec.y, vec.x);
					Vector2 normalizeVec = vec.normalized();

					// 左侧线段0，右侧线段1
					LineSegment line1 = GeometryUtils.parallelSegment(gap, P1,
							P0, 0);
					LineSegment line2 = GeometryUtils.parallelSegment(gap, P1,
							P0, 1);
					WallCornerModel wallModel1 = new WallCornerModel();
					wallModel1.leftLine = line1;
					wallModel1.rightLine = line2;
					wallModel1.wallModel = wallModel;
					wallModel1.angle = (float) vectorAngle;
					wallModel1.vecotr = normalizeVec;
					wallModels.add(wallModel1);
				}

			}

			// After sorting, neighbouring entries are the walls adjacent in angle around the
			// corner, which is what the pairing loop below relies on.
			Collections.sort(wallModels, new SortByAngle());
			int count = wallModels.size();

			// A wall with no other wall at this corner has a free end. Its face points there are
			// squared off by projecting the corner's middle point onto each face.
			if (count == 1) {
				WallCornerModel model = wallModels.get(0);
				WallModel wallModel = model.wallModel;
				LineSegment leftLineModel = model.leftLine;
				LineSegment rightLineModel = model.rightLine;
				if (cornerModelName.equals(wallModel.startCornerName)) {
					PointF MiddlePoint = getMiddlePointByCornerName(
							wallModel.startCornerName, corners);
					wallModel.bottomLeftPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, leftLineModel);
					wallModel.bottomRightPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, rightLineModel);
				} else if (cornerModelName.equals(wallModel.stopCornerName)) {
					PointF MiddlePoint = getMiddlePointByCornerName(
							wallModel.stopCornerName, corners);
					// At the stop corner the faces were built from P1 to P0, so left and right are
					// swapped relative to the wall's own top points.
					wallModel.topLeftPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, rightLineModel);
					wallModel.topRightPoint = GeometryUtils.projectOntoLine(
							MiddlePoint, leftLineModel);

				}

			}

			for (int m = 0; m < count; m++) {
				// Pairs each wall with the next one cyclically. With count 1, n equals m and
				// nothing is done here; with count 2, both orders (0,1) and (1,0) are processed.
				int n = (m + 1) % count;
				if (m != n) {
					WallCornerModel model1 = wallModels.get(m);
					WallCornerModel model2 = wallModels.get(n);
					WallModel wallModel1 = model1.wallModel;
					WallModel wallModel2 = model2.wallModel;
					LineSegment leftLineModel = model1.leftLine;
					LineSegment rightLineModel = model2.rightLine;
					// 交点坐标计算
					PointF p1 = GeometryUtils.lineIntersection(leftLineModel, rightLineModel), p2 = GeometryUtils.lineIntersection(
							leftLineModel, rightLineModel);
					// An exact (0,0) or (-1,-1) result is treated as parallel faces. The shared or
					// nearest endpoints are used instead, which can leave p1 and p2 at different
					// points.
					if (p1.equals(new PointF(0, 0))
							|| p1.equals(new PointF(-1, -1))) {
						// leftLineModel,rightLineModel重合了。

						if (GeometryUtils.isNearlyEqualPoint(
								leftLineModel.start, rightLineModel.start)) {
							p1 = leftLineModel.start;
							p2 = leftLineModel.start;
						} else if (GeometryUtils.isNearlyEqualPoint(
								leftLineModel.end, rightLineModel.end)) {
							p1 = leftLineModel.end;
							p2 = leftLineModel.end;
						} else {
							if (GeometryUtils.distance(leftLineModel.start,
									rightLineModel.start) < GeometryUtils
									.distance(leftLineModel.end,
											rightLineModel.start)) {
								p1 = leftLineModel.start;
							} else {
								p1 = leftLineModel.end;
							}

							if (GeometryUtils.distance(leftLineModel.start,
									rightLineModel.end) < GeometryUtils
									.distance(leftLineModel.start,
											rightLineModel.start)) {
								p2 = rightLineModel.end;
							} else {
								p2 = rightLineModel.start;
							}

						}

					}

					// p1 belongs to model1's left face, which is bottomLeft at the start corner
					// and topRight at the stop corner because of the reversed direction.
					if (cornerModelName.equals(wallModel1.startCornerName)) {
						wallModel1.bottomLeftPoint = p1;

					} else if (cornerModelName.equals(wallModel1.stopCornerName)) {
						wallModel1.topRightPoint = p1;
					}

					// p2 belongs to model2's right face: bottomRight at the start corner, topLeft
					// at the stop corner.
					if (cornerModelName.equals(wallModel2.startCornerName)) {
						wallModel2.bottomRightPoint = p2;
					} else if (cornerModelName.equals(wallModel2.stopCornerName)) {
						wallModel2.topLeftPoint = p2;
					}
				}
			}

		}

	}


    /**
     * 计算每面墙体的四个角点
     */
    private void calculateWallCorner() {
        // All four points are reset first so that a corner with no usable intersection leaves
        // (0,0), not a value from an earlier run. A corner with no walls attached touches nothing.
        for (int w = 0; w < walls.size(); w++) {
            WallModel wall = walls.get(w);
            wall.bottomLeftPoint = new PointF(0, 0);
            wall.bottomRightPoint = new PointF(0, 0);
            wall.topLeftPoint = new PointF(0, 0);
            wall.topRightPoint = new PointF(0, 0);
        }
        for (int c = 0; c < corners.size(); c++) {
            String cornerName = corners.get(c).name;
            // 收集与该墙角相连的墙体及其两条边线
            ArrayList<WallCornerModel> cornerWalls = new ArrayList<>();
            for (int w = 0; w < walls.size(); w++) {
                WallModel wm = walls.get(w);
                // Half of the converted thickness is the offset for each edge line. For a wall of
                // length 200, twiceDimen receives 10 and the result is halved.
                float wallThickness = AppUtils2.twiceDimen(wm.length * 0.05f, mContext) / 2;
                if (cornerName.equals(wm.startCornerName)) {
                    PointF otherCorner = new PointF(wm.endCorner.x, wm.endCorner.y);
                    PointF currentCorner = new PointF(wm.startCorner.x, wm.startCorner.y);
                    //从墙角指向墙体另一端的向量
                    Vector2 wallDirection = new Vector2(otherCorner.x - currentCorner.x,
                            otherCorner.y - currentCorner.y);
                    // The angle and direction always point away from this corner. They do not
                    // follow the wall's start-to-end order, so the same wall sorts differently at
                    // its two corners.
                    double wallAngle = Math.atan2(wallDirection.y, wallDirection.x);
                    Vector2 unitDirection = wallDirection.normalized();
                    LineSegment lineLeft = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 0);
                    LineSegment lineRight = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 1);
                    WallCornerModel cornerModel = new WallCornerModel();
                    cornerModel.leftLine = lineLeft;
                    cornerModel.rightLine = lineRight;
                    cornerModel.wallModel = wm;
                    cornerModel.angle = (float) wallAngle;
                    cornerModel.vecotr = unitDirection;
                    cornerWalls.add(cornerModel);
                } else if (cornerName.equals(wm.stopCornerName)) {
                    PointF otherCorner = new PointF(wm.startCorner.x, wm.startCorner.y);
                    PointF currentCorner = new PointF(wm.endCorner.x, wm.endCorner.y);
                    //从墙角指向墙体另一端的向量
                    Vector2 wallDirection = new Vector2(otherCorner.x - currentCorner.x,
                            otherCorner.y - currentCorner.y);
                    double wallAngle = Math.atan2(wallDirection.y, wallDirection.x);
                    Vector2 unitDirection = wallDirection.normalized();
                    LineSegment lineLeft = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 0);
                    LineSegment lineRight = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 1);
                    WallCornerModel cornerModel = new WallCornerModel();
                    cornerModel.leftLine = lineLeft;
                    cornerModel.rightLine = lineRight;
                    cornerModel.wallModel = wm;
                    cornerModel.angle = (float) wallAngle;
                    cornerModel.vecotr = unitDirection;
                    cornerWalls.add(cornerModel);
                }
            }
            // The pairing below treats consecutive entries in SortByAngle order as the walls on
            // either side of one gap, so this sort must run before the loop over cornerCount.
            Collections.sort(cornerWalls, new SortByAngle());
            int cornerCount = cornerWalls.size();

            // A free wall end has no neighbour to intersect with. Its two points are the corner's
            // perpendicular feet on the two edge lines.
            if (cornerCount == 1) {
                WallCornerModel wc = cornerWalls.get(0);
                WallModel wallModel = wc.wallModel;
                // 左右两边
                LineSegment lineLeft = wc.leftLine;
                LineSegment lineRight = wc.rightLine;
                if (cornerName.equals(wallModel.startCornerName)) {
                    PointF currentCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                    wallModel.bottomLeftPoint = GeometryUtils.projectOntoLine(currentCorner, lineLeft);
                    wallModel.bottomRightPoint = GeometryUtils.projectOntoLine(currentCorner, lineRight);
                } else if (cornerName.equals(wallModel.stopCornerName)) {
                    PointF currentCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                    // At the stop corner the direction vector runs from end to start, so its left
                    // line is the wall's right side. That is why lineLeft fills topRightPoint
                    // here, while at the start corner it fills bottomLeftPoint.
                    wallModel.topRightPoint = GeometryUtils.projectOntoLine(currentCorner, lineLeft);
                    wallModel.topLeftPoint = GeometryUtils.projectOntoLine(currentCorner, lineRight);
                }
            }
            // 相邻两面墙体的边线交点作为两者共用的角点
            for (int i = 0; i < cornerCount; i++) {
                // Neighbours wrap around: the last wall in angle order is paired with the first.
                // With two walls each pair is visited twice, once in each role, so both sides of
                // the joint get a point. With one wall, nextIndex equals i and the loop only
                // skips.
                int preIndex = i + 1;
                int nextIndex = preIndex % cornerCount;
                if (i == nextIndex) {
                    //只有一面墙
                    continue;
                }
                WallCornerModel wcModel1 = cornerWalls.get(i);
                WallCornerModel wcModel2 = cornerWalls.get(nextIndex);
                WallModel wallModel1 = wcModel1.wallModel;
                WallModel wallModel2 = wcModel2.wallModel;
                // 左右两边
                LineSegment lineLeft = wcModel1.leftLine;
                LineSegment lineRight = wcModel2.rightLine;
                PointF intersection = GeometryUtils.segmentIntersectionPoint(lineLeft, lineRight);
                // segmentIntersectionPoint signals no crossing with (0,0) or (-1,-1), so both
                // values count as a miss here. The fallback takes a shared end point when the edge
                // lines touch end to end; otherwise the pair is skipped and those wall points keep
                // their earlier value.
                if (intersection.equals(new PointF(0, 0)) || intersection.equals(new PointF(-1, -1))) {
                    if (lineLeft.start.equals(lineRight.start)) {
                        intersection = lineLeft.start;
                    } else if (lineLeft.start.equals(lineRight.end)) {
                        intersection = lineLeft.end;
                    } else {
                        continue;
                    }
                }
                // The left edge of the first wall meets the right edge of the second. Seen from
                // the start corner these are the wall's bottom-left and bottom-right sides. At the
                // stop corner the direction is reversed, so they become top-right and top-left.
                if (cornerName.equals(wallModel1.startCornerName)) {
                    wallModel1.bottomLeftPoint = intersection;
                } else if (cornerName.equals(wallModel1.stopCornerName)) {
                    wallModel1.topRightPoint = intersection;
                }
                if (cornerName.equals(wallModel2.startCornerName)) {
                    wallModel2.bottomRightPoint = intersection;
                } else if (cornerName.equals(wallModel2.stopCornerName)) {
                    wallModel2.topLeftPoint = intersection;
                }
            }
        }
    }

    /**
     * 根据开口类型计算每个开口的临时点
     */
    private void calculateOpening() {
        for (int o = 0; o < openings.size(); o++) {
            OpeningModel opening = openings.get(o);
            // Every opening needs at least two entries in points. In case 1004, if either
            // projection fails, indexes 1 to 5 are read, so six entries are needed there.
            PointF currentXYZ = opening.points.get(0);
            PointF targetXYZ = opening.points.get(1);
            //每个开口都在某面墙体上
            WallModel wm = getWallByName(opening.wallName);
            // An opening whose wallName matches no wall is left untouched, and its tempPoints are
            // not cleared.
            if (wm != null) {
                switch (opening.openingType) {
                    case 1001:
                    case 1003: {
                        PointF currentCorner = wm.bottomLeftPoint;
                        PointF targetCorner = wm.topLeftPoint;
                        // Layout: [3] and [5] are the left-edge and right-edge points at the first
                        // input point, and [0] is their midpoint. [2], [4] and [1] are the same
                        // for the second input point.
                        PointF[] points = new PointF[6];
                        PointF projCurrent = GeometryUtils.projectOntoSegment(currentXYZ, currentCorner, targetCorner);
                        // A projection result of (0,0) is treated as falling off the segment. In
                        // that case the clamped closest point on the left edge is used and carried
                        // across to the right edge.
                        if (projCurrent.equals(0, 0)) {
                            points[3] = GeometryUtils.closestPointOnSegment(currentXYZ, currentCorner, targetCorner);
                            currentCorner = wm.bottomRightPoint;
                            targetCorner = wm.topRightPoint;
                            points[5] = GeometryUtils.projectOntoSegment(points[3], currentCorner, targetCorner);
                            points[0] = new PointF((points[3].x + points[5].x) / 2,
                                    (points[3].y + points[5].y) / 2);
                        } else {
                            // When the left projection succeeds, the right edge is used as the
                            // base and the point is projected back onto the left edge. The
                            // projection computed above is not used.
                            points[5] = GeometryUtils.closestPointOnSegment(currentXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            points[3] = GeometryUtils.projectOntoSegment(points[5],
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            points[0] = new PointF((points[3].x + points[5].x) / 2,
                                    (points[3].y + points[5].y) / 2);
                        }
                        PointF projTarget = GeometryUtils.projectOntoSegment(targetXYZ,
                                wm.bottomLeftPoint, wm.topLeftPoint);
                        if (projTarget.equals(0, 0)) {
                            currentCorner = wm.bottomLeftPoint;
                            targetCorner = wm.topLeftPoint;
                            points[2] = GeometryUtils.closestPointOnSegment(targetXYZ, currentCorner, targetCorner);
                            currentCorner = wm.bottomRightPoint;
                            targetCorner = wm.topRightPoint;
                            points[4] = GeometryUtils.projectOntoSegment(points[2], currentCorner, targetCorner);
                            points[1] = new PointF((points[2].x + points[4].x) / 2,
                                    (points[2].y + points[4].y) / 2);
                        } else {
                            points[4] = GeometryUtils.closestPointOnSegment(targetXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            points[2] = GeometryUtils.projectOntoSegment(points[4], wm.bottomLeftPoint, wm.topLeftPoint);
                            points[1] = new PointF((points[2].x + points[4].x) / 2,
                                    (points[2].y + points[4].y) / 2);
                        }
                        // 步长小于墙长一半时，所有点沿墙方向按步长平移
                        if (opening.step < wm.length / 2) {
                            Vector2 wallVector = new Vector2(points[1].x - points[0].x, points[1].y - points[0].y);
                            wallVector = wallVector.normalized();
                            // The shift runs along the direction from [0] to [1], with a length of
                            // twiceDimen(step * 0.05). A step of 40 passes 2.
                            float moveDistance = AppUtils2.twiceDimen(opening.step * 0.05f, mContext);
                            wallVector = wallVector.scaled(moveDistance);
                            // Each call replaces tempPoints completely; nothing from a previous
                            // run remains.
                            PointF tempPoint = null;
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            for (int n = 0; n < 6; n++) {
                                PointF mp = points[n];
                                tempPoint = new PointF(wallVector.x + mp.x, wallVector.y + mp.y);
                                opening.tempPoints.add(tempPoint);
                            }
                        } else {
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            // Without a shift, the array's point objects are added directly and
                            // are not copied.
                            for (int n = 0; n < 6; n++) {
                                PointF mp = points[n];
                                opening.tempPoints.add(mp);
                            }
                        }
                        break;
                    }

                    case 1002: {
                        // 墙体左侧边的中点
                        PointF midPoint = new PointF(
                                (wm.bottomLeftPoint.x + wm.topLeftPoint.x) / 2,
                                (wm.bottomLeftPoint.y + wm.topLeftPoint.y) / 2);
                        // 窗台板宽度
                        float windowSillWidth = AppUtils2.twiceDimen(22.5f, mContext);
                        // 窗台板厚度
                        float windowSillHeight = AppUtils2.twiceDimen(5f, mContext);
                        float windowSillDepth = AppUtils2.twiceDimen(5f, mContext);
                        // Layout: [0] and [1] are on the edge; [2] and [3] are pulled inward along
                        // it; [4] and [5] are the outer sill line; [6] and [7] are the inner line,
                        // one sill depth short of the outer line.
                        PointF[] points = new PointF[8];
                        // isInRoomWithPoint returns an empty roomName when the midpoint lies in no
                        // room. That case, like a room other than the opening's, selects the right
                        // edge. opening.roomName must not be null.
                        HashMap mapResult = isInRoomWithPoint(midPoint, rooms);
                        String roomName = (String) mapResult.get("roomName");
                        // 左侧边位于开口所在房间时以左侧边为基准，否则以右侧边为基准
                        if (!"".equals(roomName) && opening.roomName.equals(roomName)) {
                            PointF currentPoint = new PointF(
                                    (currentXYZ.x + targetXYZ.x) / 2, (currentXYZ.y + targetXYZ.y) / 2);
                            PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint,
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            // This normal runs from the edge toward the midpoint of the two input
                            // points. Points [4] to [7] are therefore pushed away from the edge on
                            // the side where the opening was placed.
                            Vector2 wallDirection = new Vector2(
                                    currentPoint.x - perpendicularPoint.x,
                                    currentPoint.y - perpendicularPoint.y);
                            wallDirection = wallDirection.normalized();
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentXYZ,
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            if (projCurrent.equals(0, 0)) {
                                projCurrent = GeometryUtils.closestPointOnSegment(currentXYZ,
                                        wm.bottomLeftPoint, wm.topLeftPoint);
                            }
                            PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                            points[0] = projCurrent;

                            PointF projTarget = GeometryUtils.projectOntoSegment(targetXYZ,
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            if (projTarget.equals(0, 0)) {
                                projTarget = GeometryUtils.closestPointOnSegment(targetXYZ,
                                        wm.bottomLeftPoint, wm.topLeftPoint);
                            }
                            PointF pTarget = new PointF(projTarget.x, projTarget.y);
                            points[1] = projTarget;

                            //与墙平行的向量
                            Vector2 vector = new Vector2(pCurrent.x - pTarget.x, pCurrent.y - pTarget.y);
                            Vector2 vector2 = new Vector2(pTarget.x - pCurrent.x, pTarget.y - pCurrent.y);

                            Vector2 vec1 = vector.normalized();
                            Vector2 vec2 = vector2.normalized();

                            PointF p0 = new PointF(pCurrent.x + vec2.x * windowSillHeight,
                                    pCurrent.y + vec2.y * windowSillHeight);
                            PointF p1 = new PointF(p0.x, p0.y);

                            points[2] = p0;
                            PointF p2 = new PointF(pTarget.x + vec1.x * windowSillHeight,
                                    pTarget.y + vec1.y * windowSillHeight);
                            PointF p3 = new PointF(p2.x, p2.y);
                            points[3] = p2;
                            PointF p4 = new PointF(pCurrent.x + wallDirection.x * windowSillWidth,
                                    pCurrent.y + wallDirection.y * windowSillWidth);
                            PointF p5 = new PointF(pTarget.x + wallDirection.x * windowSillWidth,
                                    pTarget.y + wallDirection.y * windowSillWidth);
                            points[4] = p4;
                            points[5] = p5;

                            // p1 and p3 are copies of [2] and [3], so [6] and [7] start from the
                            // pulled-in points. The offset is the converted width minus the
                            // converted depth.
                            PointF p6 = new PointF(p1.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p1.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            PointF p7 = new PointF(p3.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p3.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            points[6] = p6;
                            points[7] = p7;
                        } else {
                            PointF currentPoint = new PointF(
                                    (currentXYZ.x + targetXYZ.x) / 2, (currentXYZ.y + targetXYZ.y) / 2);
                            PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            Vector2 wallDirection = new Vector2(
                                    currentPoint.x - perpendicularPoint.x,
                                    currentPoint.y - perpendicularPoint.y);
                            wallDirection = wallDirection.normalized();
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            if (projCurrent.equals(0, 0)) {
                                projCurrent = GeometryUtils.closestPointOnSegment(currentXYZ,
                                        wm.bottomRightPoint, wm.topRightPoint);
                            }
                            PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                            points[0] = projCurrent;

                            PointF projTarget = GeometryUtils.projectOntoSegment(targetXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            if (projTarget.equals(0, 0)) {
                                projTarget = GeometryUtils.closestPointOnSegment(targetXYZ,
                                        wm.bottomRightPoint, wm.topRightPoint);
                            }
                            PointF pTarget = new PointF(projTarget.x, projTarget.y);
                            points[1] = projTarget;

                            //与墙平行的向量
                            Vector2 vector = new Vector2(pCurrent.x - pTarget.x, pCurrent.y - pTarget.y);
                            Vector2 vector2 = new Vector2(pTarget.x - pCurrent.x, pTarget.y - pCurrent.y);

                            Vector2 vec1 = vector.normalized();
                            Vector2 vec2 = vector2.normalized();

                            PointF p0 = new PointF(pCurrent.x + vec2.x * windowSillHeight,
                                    pCurrent.y + vec2.y * windowSillHeight);
                            PointF p1 = new PointF(p0.x, p0.y);

                            points[2] = p0;
                            PointF p2 = new PointF(pTarget.x + vec1.x * windowSillHeight,
                                    pTarget.y + vec1.y * windowSillHeight);
                            PointF p3 = new PointF(p2.x, p2.y);
                            points[3] = p2;
                            PointF p4 = new PointF(pCurrent.x + wallDirection.x * windowSillWidth,
                                    pCurrent.y + wallDirection.y * windowSillWidth);
                            PointF p5 = new PointF(pTarget.x + wallDirection.x * windowSillWidth,
                                    pTarget.y + wallDirection.y * windowSillWidth);
                            points[4] = p4;
                            points[5] = p5;

                            PointF p6 = new PointF(p1.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p1.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            PointF p7 = new PointF(p3.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p3.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            points[6] = p6;
                            points[7] = p7;
                        }

                        // 步长小于墙长一半时，所有点沿墙方向按步长平移
                        if (opening.step < wm.length / 2) {
                            Vector2 wallVector = new Vector2(
                                    points[1].x - points[0].x, points[1].y - points[0].y);
                            wallVector = wallVector.normalized();
                            float moveDistance = AppUtils2.twiceDimen(opening.step * 0.05f, mContext);
                            wallVector = wallVector.scaled(moveDistance);
                            PointF tempPoint = null;
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            for (int n = 0; n < 8; n++) {
                                PointF mp = points[n];
                                tempPoint = new PointF(wallVector.x + mp.x, wallVector.y + mp.y);
                                opening.tempPoints.add(tempPoint);
                            }
                        } else {
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            for (int n = 0; n < 8; n++) {
                                PointF mp = points[n];
                                opening.tempPoints.add(mp);
                            }
                        }
                        break;
                    }

                    case 1004: {
                        float defaultHeight;
                        // For these two named openings the depth comes from opening.height. All
                        // other openings use a fixed input of 20.
                        if ("强电箱".equals(opening.openingName) || "弱电箱".equals(opening.openingName)) {
                            defaultHeight = AppUtils2.twiceDimen(opening.height * 0.05f, mContext);
                        } else {
                            defaultHeight = AppUtils2.twiceDimen(20f, mContext);
                        }
                        RoomModel selectedRoom = getRoomByName(opening.roomName);
                        // When the opening's room exists, the wall is replaced by the one
                        // rebuildWall returns. Its corners are recomputed only when the map
                        // carries a "p1" point. Later steps use this replacement, not the wall
                        // from wallName.
                        if (selectedRoom != null) {
                            HashMap mapResult = rebuildWall(selectedRoom, wm);
                            wm = (WallModel) mapResult.get("tempWall");
                            PointF tempWallCurrent = (PointF) mapResult.get("p1");
                            PointF tempWallTarget = (PointF) mapResult.get("p2");
                            ArrayList<WallModel> modifyWalls = (ArrayList<WallModel>) mapResult
                                    .get("walls");
                            if (tempWallCurrent != null) {
                                // 计算临时墙的各个顶点
                                wm = calcTempWallCorners(tempWallCurrent, tempWallTarget,
                                        modifyWalls, wm);
                            }
                        }

                        PointF currentPoint = opening.points.get(0);
                        PointF targetPoint = opening.points.get(1);
                        AppUtils2.twiceDimen(opening.width * 0.05f, mContext);

                        // 墙体左侧边的中点
                        PointF middlePoint = new PointF(
                                (wm.bottomLeftPoint.x + wm.topLeftPoint.x) / 2,
                                (wm.bottomLeftPoint.y + wm.topLeftPoint.y) / 2);
                        HashMap mapResult = isInRoomWithPoint(middlePoint, rooms);
                        String roomName = (String) mapResult.get("roomName");

                        float moveDistance = AppUtils2.twiceDimen(opening.step * 0.05f, mContext);
                        PointF tempPoint = null;
                        if (opening.tempPoints != null) {
                            opening.tempPoints.clear();
                        }
                        // 左侧边位于开口所在房间时以左侧边为基准，否则以右侧边为基准
                        if (opening.roomName.equals(roomName)) {
                            PointF currentCorner = wm.bottomLeftPoint;
                            PointF targetCorner = wm.topLeftPoint;
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentPoint,
                                    currentCorner, targetCorner);
                            PointF projTarget = GeometryUtils.projectOntoSegment(targetPoint,
                                    currentCorner, targetCorner);
                            // Both input points must project inside the edge. The closest-point
                            // fallbacks inside this branch handle the same (0,0) result.
                            if (!projCurrent.equals(0, 0) && !projTarget.equals(0, 0)) {
                                // 两点中点指向墙边垂足的方向
                                PointF currentPoint2 = new PointF(
                                        (currentPoint.x + targetPoint.x) / 2,
                                        (currentPoint.y + targetPoint.y) / 2);
                                PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint2,
                                        currentCorner, targetCorner);
                                // Here the normal points from the input midpoint toward the edge,
                                // the reverse of case 1002. The depth points are laid out from the
                                // edge along that direction.
                                Vector2 wallDirection = new Vector2(
                                        perpendicularPoint.x - currentPoint2.x,
                                        perpendicularPoint.y - currentPoint2.y);
                                wallDirection = wallDirection.normalized();

                                if (projCurrent.equals(0, 0)) {
                                    projCurrent = GeometryUtils.closestPointOnSegment(currentPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                                // Order of the six points: the two edge points, the target and
                                // current points at half depth, then the target and current points
                                // at full depth.
                                opening.tempPoints.add(projCurrent);

                                if (projTarget.equals(0, 0)) {
                                    projTarget = GeometryUtils.closestPointOnSegment(targetPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pTarget = new PointF(projTarget.x, projTarget.y);
                                opening.tempPoints.add(projTarget);

                                PointF p5 = new PointF(pTarget.x + wallDirection.x * defaultHeight / 2,
                                        pTarget.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p5);
                                PointF p6 = new PointF(pCurrent.x + wallDirection.x * defaultHeight / 2,
                                        pCurrent.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p6);

                                PointF p7 = new PointF(pTarget.x + wallDirection.x * defaultHeight,
                                        pTarget.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p7);
                                PointF p8 = new PointF(pCurrent.x + wallDirection.x * defaultHeight,
                                        pCurrent.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p8);
                            } else {
                                // 从离近似点较近的墙端沿墙方向按步长移动，其余点随之平移
                                if (GeometryUtils.distance(opening.asymptotePoint2, currentCorner)
                                        < GeometryUtils.distance(opening.asymptotePoint2, targetCorner)) {
                                    Vector2 wallVector = new Vector2(targetCorner.x - currentCorner.x,
                                            targetCorner.y - currentCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + currentCorner.x,
                                            wallVector.y + currentCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    // The offset that moves points[0] onto the new first point is
                                    // applied to points 1 to 5. This keeps the shape of the stored
                                    // outline and gives six points in total.
                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                } else {
                                    Vector2 wallVector = new Vector2(currentCorner.x - targetCorner.x,
                                            currentCorner.y - targetCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + targetCorner.x,
                                            wallVector.y + targetCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                }
                            }
                        } else {
                            // The right-edge branch repeats the left-edge rules with
                            // bottomRightPoint and topRightPoint.
                            PointF currentCorner = wm.bottomRightPoint;
                            PointF targetCorner = wm.topRightPoint;
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentPoint,
                                    currentCorner, targetCorner);
                            PointF projTarget = GeometryUtils.projectOntoSegment(targetPoint,
                                    currentCorner, targetCorner);
                            if (!projCurrent.equals(0, 0) && !projTarget.equals(0, 0)) {
                                // 两点中点指向墙边垂足的方向
                                PointF currentPoint2 = new PointF(
                                        (currentPoint.x + targetPoint.x) / 2,
                                        (currentPoint.y + targetPoint.y) / 2);
                                PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint2,
                                        currentCorner, targetCorner);
                                Vector2 wallDirection = new Vector2(
                                        perpendicularPoint.x - currentPoint2.x,
                                        perpendicularPoint.y - currentPoint2.y);
                                wallDirection = wallDirection.normalized();

                                if (projCurrent.equals(0, 0)) {
                                    projCurrent = GeometryUtils.closestPointOnSegment(currentPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                                opening.tempPoints.add(projCurrent);

                                if (projTarget.equals(0, 0)) {
                                    projTarget = GeometryUtils.closestPointOnSegment(targetPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pTarget = new PointF(projTarget.x, projTarget.y);
                                opening.tempPoints.add(projTarget);

                                PointF p5 = new PointF(pTarget.x + wallDirection.x * defaultHeight / 2,
                                        pTarget.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p5);
                                PointF p6 = new PointF(pCurrent.x + wallDirection.x * defaultHeight / 2,
                                        pCurrent.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p6);

                                PointF p7 = new PointF(pTarget.x + wallDirection.x * defaultHeight,
                                        pTarget.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p7);
                                PointF p8 = new PointF(pCurrent.x + wallDirection.x * defaultHeight,
                                        pCurrent.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p8);
                            } else {
                                // 从离近似点较近的墙端沿墙方向按步长移动，其余点随之平移
                                if (GeometryUtils.distance(opening.asymptotePoint2, currentCorner)
                                        < GeometryUtils.distance(opening.asymptotePoint2, targetCorner)) {
                                    Vector2 wallVector = new Vector2(targetCorner.x - currentCorner.x,
                                            targetCorner.y - currentCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + currentCorner.x,
                                            wallVector.y + currentCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                } else {
                                    Vector2 wallVector = new Vector2(currentCorner.x - targetCorner.x,
                                            currentCorner.y - targetCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + targetCorner.x,
                                            wallVector.y + targetCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 重新计算包框线
     */
    private void calculateBox() {

        for (int i = 0; i < boxes.size(); i++) {

            BoxModel box = boxes.get(i);
            // Derived points are cleared before each recalculation so results do not pile up
            // across calls. A box whose first reference wall is no longer found keeps an empty
            // list and is skipped.
            if (box.tempPoints != null) box.tempPoints.clear();

            WallModel referWall = getWallByName(box.referWall1.name);
            if (referWall == null) continue;

            switch (box.boxesType) {
                // box around a circle centre, shifted off two reference walls
                case 2001: {

                    PointF p1 = box.droopPoint;
                    box.tempCircleCentre = new PointF(box.circleCentre.x, box.circleCentre.y);

                    // The shift is 5% of the wall length, converted to pixels, and the centre
                    // moves half of it toward each reference wall. Example: length 200 gives 10
                    // before conversion, then a move of 5 per wall.
                    float distance = AppUtils2.twiceDimen(referWall.length * 0.05f, mContext);

                    // The box's room is compared with the room holding the midpoint of the wall's
                    // left face. If they match, the left face faces this room; otherwise the right
                    // face is used.
                    PointF midyPointRefer = new PointF((referWall.bottomLeftPoint.x + referWall.topLeftPoint.x) / 2,
                            (referWall.bottomLeftPoint.y + referWall.topLeftPoint.y) / 2);
                    HashMap midPointRoom = isInRoomWithPoint(midyPointRefer, rooms);
                    String roomName = (String) midPointRoom.get("roomName");
                    if (box.roomName.equals(roomName)) {
                        PointF p2 = GeometryUtils.projectOntoSegment(p1, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        Vector2 v = new Vector2(p2.x - p1.x, p2.y - p1.y);
                        v = v.normalize();
                        v.x = v.x * distance / 2;
                        v.y = v.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v.x, box.tempCircleCentre.y + v.y);
                    } else {
                        PointF p2 = GeometryUtils.projectOntoSegment(p1, referWall.bottomRightPoint, referWall.topRightPoint);
                        Vector2 v = new Vector2(p2.x - p1.x, p2.y - p1.y);
                        v = v.normalize();
                        v.x = v.x * distance / 2;
                        v.y = v.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v.x, box.tempCircleCentre.y + v.y);
                    }
                    WallModel referWall2 = getWallByName(box.referWall2.name);
                    PointF p_2 = box.contraryPoint;
                    PointF midPoint2Refer2 = new PointF((referWall2.bottomLeftPoint.x + referWall2.topLeftPoint.x) / 2,
                            (referWall2.bottomLeftPoint.y + referWall2.topLeftPoint.y) / 2);
                    HashMap midPoint2Room = isInRoomWithPoint(midPoint2Refer2, rooms);
                    String room2Name = (String) midPoint2Room.get("roomName");
                    if (box.roomName.equals(room2Name)) {
                        PointF p2 = GeometryUtils.projectOntoSegment(p_2, referWall2.bottomLeftPoint, referWall2.topLeftPoint);
                        Vector2 v_2 = new Vector2(p2.x - p_2.x, p2.y - p_2.y);
                        v_2 = v_2.normalize();
                        v_2.x = v_2.x * distance / 2;
                        v_2.y = v_2.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v_2.x, box.tempCircleCentre.y + v_2.y);
                    } else {
                        PointF p2 = GeometryUtils.projectOntoSegment(p_2, referWall2.bottomRightPoint, referWall2.topRightPoint);
                        Vector2 v = new Vector2(p2.x - p_2.x, p2.y - p_2.y);
                        v = v.normalize();
                        v.x = v.x * distance / 2;
                        v.y = v.y * distance / 2;
                        box.tempCircleCentre = new PointF(box.tempCircleCentre.x + v.x, box.tempCircleCentre.y + v.y);
                    }
                    break;
                }
                // box placed along a single reference wall
                case 2002: {
                    PointF p3 = box.points.get(0);
                    PointF p4 = box.points.get(1);

                    RoomModel room = getRoomByName(box.roomName);
                    if (room != null) {
                        // For 2002 the reference wall is swapped for a rebuilt temporary wall
                        // within the box's room. Its corners are recomputed only when rebuildWall
                        // returned a "p1" entry.
                        HashMap rebuildWallMap = rebuildWall(room, referWall);
                        referWall = (WallModel) rebuildWallMap.get("tempWall");

                        PointF p1_temp = (PointF) rebuildWallMap.get("p1");
                        PointF p2_temp = (PointF) rebuildWallMap.get("p2");
                        ArrayList tempWalls = (ArrayList) rebuildWallMap.get("walls");
                        if (p1_temp != null) {
                            referWall = calcTempWallCorners(p1_temp, p2_temp, tempWalls, referWall);
                        }
                    }

                    float boxesWidth = AppUtils2.twiceDimen(box.width * 0.05f, mContext);

                    PointF midyPointRefer = new PointF((referWall.bottomLeftPoint.x + referWall.topLeftPoint.x) / 2,
                            (referWall.bottomLeftPoint.y + referWall.topLeftPoint.y) / 2);
                    HashMap midPointRoom = isInRoomWithPoint(midyPointRefer, rooms);
                    String roomName = (String) midPointRoom.get("roomName");
                    float drick = AppUtils2.twiceDimen(box.step * 0.05f, mContext);

                    if (box.tempPoints != null)
                        box.tempPoints.clear();

                    if (box.roomName.equals(roomName)) {


                        PointF p_1 = GeometryUtils.projectOntoSegment(p3, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        PointF p_2 = GeometryUtils.projectOntoSegment(p4, referWall.bottomLeftPoint, referWall.topLeftPoint);

                        // A projection of (0,0) is treated as "does not fall on the wall face".
                        // When either end misses, the box is not projected. Instead it is moved as
                        // a whole, and break at the end of this block leaves the switch without
                        // running the projection path below.
                        if (p_1.equals(0, 0) || p_2.equals(0, 0)) {

                            // The box is anchored at the wall end nearer asymptotePoint2. Its
                            // first corner is placed drick along the wall from that end, and the
                            // other three original points get the same translation, so the box
                            // keeps its shape and size.
                            if (GeometryUtils.distance(box.asymptotePoint2, referWall.bottomLeftPoint) < GeometryUtils.distance(box.asymptotePoint2,
                                    referWall.topLeftPoint)) {
                                Vector2 vTemp = new Vector2(referWall.topLeftPoint.x - referWall.bottomLeftPoint.x,
                                        referWall.topLeftPoint.y - referWall.bottomLeftPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.bottomLeftPoint.x,
                                        vTemp.y + referWall.bottomLeftPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            } else {
                                Vector2 vTemp = new Vector2(referWall.bottomLeftPoint.x - referWall.topLeftPoint.x,
                                        referWall.bottomLeftPoint.y - referWall.topLeftPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.topLeftPoint.x,
                                        vTemp.y + referWall.topLeftPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            }
                            break;
                        }

                        // The offset direction runs from the midpoint of the p3–p4 edge to its
                        // projection on the wall. The two far corners are the two projected points
                        // moved by boxesWidth along it. Example: width 40 gives 40 * 0.05 = 2
                        // before pixel conversion.
                        PointF midPointTemp = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);
                        PointF midPointTempVR = GeometryUtils.projectOntoSegment(midPointTemp, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        Vector2 v0Temp = new Vector2(midPointTempVR.x - midPointTemp.x, midPointTempVR.y - midPointTemp.y);
                        v0Temp = v0Temp.normalize();

                        PointF p1Temp = GeometryUtils.projectOntoSegment(p3, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        if (p1Temp.equals(0, 0)) {
                            p1Temp = GeometryUtils.projectOntoLine(p3, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        }
                        // tempPoints is built in ring order: projection of p3, projection of p4,
                        // far corner of p4, far corner of p3. A projection that misses the segment
                        // falls back to the projection on the infinite wall line.
                        box.tempPoints.add(p1Temp);
                        PointF p2Temp = new PointF(p1Temp.x, p1Temp.y);
                        PointF p3Temp = GeometryUtils.projectOntoSegment(p4, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        if (p3Temp.equals(0, 0)) {
                            p3Temp = GeometryUtils.projectOntoLine(p4, referWall.bottomLeftPoint, referWall.topLeftPoint);
                        }
                        PointF p4Temp = new PointF(p3Temp.x, p3Temp.y);
                        box.tempPoints.add(p3Temp);
                        p3Temp = new PointF(p4Temp.x + v0Temp.x * boxesWidth, p4Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p3Temp);
                        p4Temp = new PointF(p2Temp.x + v0Temp.x * boxesWidth, p2Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p4Temp);

                    } else {

                        PointF p_1 = GeometryUtils.projectOntoSegment(p3, referWall.bottomRightPoint, referWall.topRightPoint);
                        PointF p_2 = GeometryUtils.projectOntoSegment(p4, referWall.bottomRightPoint, referWall.topRightPoint);

                        if (p_1.equals(0, 0) || p_2.equals(0, 0)) {

                            if (GeometryUtils.distance(box.asymptotePoint2, referWall.bottomRightPoint) < GeometryUtils.distance(box
                                    .asymptotePoint2, referWall.topRightPoint)) {
                                Vector2 vTemp = new Vector2(referWall.topRightPoint.x - referWall.bottomRightPoint.x,
                                        referWall.topRightPoint.y - referWall.bottomRightPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.bottomRightPoint.x,
                                        vTemp.y + referWall.bottomRightPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            } else {
                                Vector2 vTemp = new Vector2(referWall.bottomRightPoint.x - referWall.topRightPoint.x,
                                        referWall.bottomRightPoint.y - referWall.topRightPoint.y);
                                vTemp = vTemp.normalize();
                                vTemp = vTemp.scale(drick);
                                PointF pointTemp = new PointF(vTemp.x + referWall.topRightPoint.x,
                                        vTemp.y + referWall.topRightPoint.y);
                                box.tempPoints.add(pointTemp);

                                Vector2 offiset = new Vector2(pointTemp.x - p3.x, pointTemp.y - p3.y);
                                for (int i2 = 1; i2 < 4; i2++) {
                                    PointF pointTemp2 = box.points.get(i2);
                                    PointF pointTemp3 = new PointF(offiset.x + pointTemp2.x, offiset.y + pointTemp2
                                            .y);
                                    box.tempPoints.add(pointTemp3);
                                }
                            }
                            break;
                        }

                        PointF midPointTemp = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);
                        PointF midPointTempVR = GeometryUtils.projectOntoSegment(midPointTemp, referWall.bottomRightPoint, referWall
                                .topRightPoint);
                        Vector2 v0Temp = new Vector2(midPointTempVR.x - midPointTemp.x, midPointTempVR.y - midPointTemp
                                .y);
                        v0Temp = v0Temp.normalize();

                        PointF p1Temp = GeometryUtils.projectOntoSegment(p3, referWall.bottomRightPoint, referWall.topRightPoint);
                        if (p1Temp.equals(0, 0)) {
                            p1Temp = GeometryUtils.projectOntoLine(p3, referWall.bottomRightPoint, referWall.topRightPoint);
                        }
                        box.tempPoints.add(p1Temp);
                        PointF p2Temp = new PointF(p1Temp.x, p1Temp.y);
                        PointF p3Temp = GeometryUtils.projectOntoSegment(p4, referWall.bottomRightPoint, referWall.topRightPoint);
                        if (p3Temp.equals(0, 0)) {
                            p3Temp = GeometryUtils.projectOntoLine(p4, referWall.bottomRightPoint, referWall.topRightPoint);
                        }
                        PointF p4Temp = new PointF(p3Temp.x, p3Temp.y);
                        box.tempPoints.add(p3Temp);
                        p3Temp = new PointF(p4Temp.x + v0Temp.x * boxesWidth, p4Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p3Temp);
                        p4Temp = new PointF(p2Temp.x + v0Temp.x * boxesWidth, p2Temp.y + v0Temp.y * boxesWidth);
                        box.tempPoints.add(p4Temp);

                    }

                    break;
                }
                // box spanning three reference walls
                default: {
                    ArrayList<PointF> points = box.points;
                    // This returns from calculateBox, not just this case, so boxes later in the
                    // list are not recalculated on this pass. points needs at least four entries.
                    if (points.size() == 0) return;
                    if (box.tempPoints != null) box.tempPoints.clear();
                    calculBoxDetail(box, referWall, points.get(0), points.get(1));
                    WallModel wallModel = getWallByName(box.referWall2.name);
                    // An endP of (0,0) makes calculBoxDetail add only the begin projection.
                    // tempPoints therefore ends with four entries: two from the first wall and one
                    // each from the second and third.
                    calculBoxDetail(box, wallModel, points.get(2), new PointF(0, 0));
                    WallModel referWall3 = getWallByName(box.referWall3.name);
                    calculBoxDetail(box, referWall3, points.get(3), new PointF(0, 0));

                    // The step shift applies only while step is under half the third wall's
                    // length. All four corners move together along the tempPoints 0–1 edge, away
                    // from whichever of those two points is nearer asymptotePoint2.
                    if (box.step < (referWall3.length / 2)) {
                        Vector2 vc_h;
                        if (GeometryUtils.distance(box.asymptotePoint2, box.tempPoints.get(1)) > GeometryUtils.distance(box.asymptotePoint2,
                                box.tempPoints.get(0))) {
                            vc_h = new Vector2(box.tempPoints.get(1).x - box.tempPoints.get(0).x, box
                                    .tempPoints.get(1).y - box.tempPoints.get(0).y);
                        } else {
                            vc_h = new Vector2(box.tempPoints.get(0).x - box.tempPoints.get(1).x, box
                                    .tempPoints.get(0).y - box.tempPoints.get(1).y);
                        }
                        vc_h = vc_h.normalize();

                        vc_h = vc_h.scale(AppUtils2.twiceDimen(box.step * 0.05f, mContext));
                        for (int i2 = 0; i2 < 4; i2++) {
                            PointF pointTemp2 = (PointF) box.tempPoints.get(i2);
                            pointTemp2 = new PointF(vc_h.x + pointTemp2.x, vc_h.y +
                                    pointTemp2.y);
                            box.tempPoints.set(i2, pointTemp2);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 计算包框的详细信息
     */
    public void calculBoxDetail(BoxModel box, WallModel refer, PointF beginP, PointF endP) {
        // As in calculateBox, the room holding the left face's midpoint decides whether the left
        // or right face of refer is projected onto.
        PointF midPointRefer = new PointF((refer.bottomLeftPoint.x + refer.topLeftPoint.x) / 2,
                (refer.bottomLeftPoint.y + refer.topLeftPoint.y) / 2);
        HashMap midPointRoom = isInRoomWithPoint(midPointRefer, rooms);
        String roomName = (String) midPointRoom.get("roomName");
        PointF pTemp;

        if (box.roomName.equals(roomName)) {
            pTemp = GeometryUtils.projectOntoSegment(beginP, refer.bottomLeftPoint, refer.topLeftPoint);
            if (pTemp.x == 0 && pTemp.y == 0) {
                pTemp = GeometryUtils.projectOntoLine(beginP, refer.bottomLeftPoint, refer.topLeftPoint);
            }
            box.tempPoints.add(pTemp);
            // endP counts as absent when either coordinate is zero, not only at the origin.
            // Callers pass (0,0) to request a single point. box.tempPoints must be non-null, since
            // both branches add to it.
            if (endP.x != 0 && endP.y != 0) {
                pTemp = GeometryUtils.projectOntoSegment(endP, refer.bottomLeftPoint, refer.topLeftPoint);
                if (pTemp.x == 0 && pTemp.y == 0) {
                    pTemp = GeometryUtils.projectOntoLine(endP, refer.bottomLeftPoint, refer.topLeftPoint);
                }
                box.tempPoints.add(pTemp);
            }
        } else {
            pTemp = GeometryUtils.projectOntoSegment(beginP, refer.bottomRightPoint, refer.topRightPoint);
            if (pTemp.x == 0 && pTemp.y == 0) {
                pTemp = GeometryUtils.projectOntoLine(beginP, refer.bottomRightPoint, refer.topRightPoint);
            }
            box.tempPoints.add(pTemp);
            if (endP.x != 0 && endP.y != 0) {
                pTemp = GeometryUtils.projectOntoSegment(endP, refer.bottomRightPoint, refer.topRightPoint);
                if (pTemp.x == 0 && pTemp.y == 0) {
                    pTemp = GeometryUtils.projectOntoLine(endP, refer.bottomRightPoint, refer.topRightPoint);
                }
                box.tempPoints.add(pTemp);
            }
        }
    }

    /**
     * 计算外墙面
     */
    public ArrayList calcOutsideWalls() {

        ArrayList ret = new ArrayList();
        for (int k = 0; k < rooms.size(); k++) {
            ArrayList<WallModel> wallsTemp = getWallModelsWithPoints(rooms.get(k).points);
            ArrayList<LineSegment> cutLines = new ArrayList<LineSegment>();
            ArrayList<PointF> cutPoints = new ArrayList<PointF>();

            ArrayList<PointF> points = new ArrayList<PointF>();
            ArrayList<LineSegment> walls = new ArrayList<LineSegment>();
            int wallSize = wallsTemp.size();
            for (int i = 0; i < wallSize; i++) {
                LineSegment wLine1 = calcuWalls(wallsTemp.get(i), cutLines, cutPoints);
                // Each wall is paired with the next, wrapping the last back to the first, so every
                // corner of the room is visited once.
                LineSegment wLine2 = calcuWalls(wallsTemp.get(((i + 1) % wallSize)), cutLines, cutPoints);

                PointF l1_p_1, l1_p_2, l2_p_1, l2_p_2;
                l1_p_1 = new PointF(wLine1.start.x, wLine1.start.y);
                l1_p_2 = new PointF(wLine1.end.x, wLine1.end.y);
                l2_p_1 = new PointF(wLine2.start.x, wLine2.start.y);
                l2_p_2 = new PointF(wLine2.end.x, wLine2.end.y);

                PointF midPoint = GeometryUtils.findIntersection(l1_p_1, l1_p_2,
                        l2_p_1, l2_p_2);

                LineSegment newWallLine1, newWallLine2;
                // Segments are oriented so the first ends at the shared corner and the second
                // starts there. Points are then collected in walking order, and duplicates are
                // skipped by exact coordinate equality.
                if (GeometryUtils.isNearlyEqualPoint(l1_p_1, midPoint)) {
                    newWallLine1 = new LineSegment(l1_p_2, l1_p_1);

                    if (!points.contains(l1_p_2))
                        points.add(l1_p_2);
                    if (!points.contains(l1_p_1))
                        points.add(l1_p_1);
                } else {
                    newWallLine1 = new LineSegment(l1_p_1, l1_p_2);

                    if (!points.contains(l1_p_1))
                        points.add(l1_p_1);
                    if (!points.contains(l1_p_2))
                        points.add(l1_p_2);
                }

                if (GeometryUtils.isNearlyEqualPoint(l2_p_1, midPoint)) {
                    newWallLine2 = new LineSegment(l2_p_1, l2_p_2);

                    if (!points.contains(l2_p_2))
                        points.add(l2_p_2);
                } else {
                    newWallLine2 = new LineSegment(l2_p_2, l2_p_1);

                    if (!points.contains(l2_p_1))
                        points.add(l2_p_1);
                }

                if (!walls.contains(newWallLine1))
                    walls.add(newWallLine1);
                if (!walls.contains(newWallLine2))
                    walls.add(newWallLine2);

            }

            // One map per room, keyed "points", "lines", "insideWalls" and "insidePoints". A room
            // with no walls yields a map of empty lists.
            HashMap roomMap = new HashMap();
            roomMap.put("points", points);
            roomMap.put("lines", walls);
            roomMap.put("insideWalls", cutLines);
            roomMap.put("insidePoints", cutPoints);

            ret.add(roomMap);
        }

        return ret;
    }


    /**
     * Both segments are changed in place: the first is made to end and the second to start at
     * their intersection. If the second's start is not at the intersection, it is reversed.
     */
    private void sortLinesAndPoints(LineSegment ret_line1, LineSegment ret_line2) {

        PointF l1_p_1, l1_p_2, l2_p_2, l2_p_1;
        l1_p_1 = new PointF(ret_line1.start.x, ret_line1.start.y);
        l1_p_2 = new PointF(ret_line1.end.x, ret_line1.end.y);
        l2_p_2 = new PointF(ret_line2.end.x, ret_line2.end.y);
        l2_p_1 = new PointF(ret_line2.start.x, ret_line2.start.y);

        PointF midPoint = GeometryUtils.findIntersection(l1_p_1, l1_p_2, l2_p_1,
                l2_p_2);

        LineSegment wallLine1, wallLine2;
        if (GeometryUtils.isNearlyEqualPoint(l1_p_1, midPoint)) {
            wallLine1 = new LineSegment(l1_p_2, l1_p_1);
        } else {
            wallLine1 = new LineSegment(l1_p_1, l1_p_2);
        }

        if (GeometryUtils.isNearlyEqualPoint(l2_p_1, midPoint)) {
            wallLine2 = new LineSegment(l2_p_1, l2_p_2);
        } else {
            wallLine2 = new LineSegment(l2_p_2, l2_p_1);
        }

        ret_line1.start = wallLine1.start;
        ret_line1.end = wallLine1.end;
        ret_line2.start = wallLine2.start;
        ret_line2.end = wallLine2.end;
    }


    /**
     * 获取墙面线条的边界点
     */
    private ArrayList<PointF> getOutLinesPoints(ArrayList<LineSegment> insideLine) {
        ArrayList<PointF> wallSize;
        // Returns null rather than an empty list for null or empty input.
        if (insideLine == null || insideLine.size() == 0) return null;
        wallSize = new ArrayList<PointF>();

        for (int i = 0; i < insideLine.size(); i++) {

            LineSegment ret_line1 = (LineSegment) insideLine
                    .get(i);

            LineSegment ret_line2 = (LineSegment) insideLine
                    .get(((i + 1) % insideLine
                            .size()));

            // This reorients the caller's segments in place. Each segment is adjusted twice: once
            // as the next line of its predecessor, then as the current line, and the second
            // adjustment decides its final direction.
            sortLinesAndPoints(ret_line1, ret_line2);

            if (!wallSize.contains((insideLine.get(i)).start)) {
                wallSize.add((insideLine.get(i)).start);
            }
            if (!wallSize.contains((insideLine.get(i)).end)) {
                wallSize.add((insideLine.get(i)).end);
            }
        }
        return wallSize;
    }

    /**
     * 删除内墙
     */
    private boolean deleteInsideWalls(ArrayList<LineSegment> insideLine, RoomModel deleteAllWall) {
        boolean isFind = false;
        ArrayList<LineSegment> deleteLines = null;
        // At least two lines are needed, since each line is checked against its neighbours in list
        // order, wrapping at both ends.
        if (insideLine == null || insideLine.size() <= 1) return false;

        int size00;

        ArrayList<LineSegment> insideLineTemp = new ArrayList<LineSegment>();
        deleteLines = new ArrayList<LineSegment>();
        for (int i = 0; i < insideLine.size(); i++) {

            size00 = insideLine.size();
            LineSegment lineCurrent = (LineSegment) insideLine.get(i);

            LineSegment lineNext = (LineSegment) insideLine.get(((i + 1) % size00));
            LineSegment linePrev = (LineSegment) insideLine.get(
                    ((i - 1 + insideLine.size()) % size00));

            // Links are judged by exact endpoint equality with the previous and next lines in the
            // list. A line linked on both sides is kept as is. One linked on just one side becomes
            // a candidate for trimming. One linked on neither is removed.
            boolean isLinkNext = lineNext.start.equals(lineCurrent.end) || lineNext.end.equals(lineCurrent.end) || lineNext.start
                    .equals(lineCurrent.start) || lineNext.end.equals(lineCurrent.start);

            boolean isLinkPrev = linePrev.start.equals(lineCurrent.end) || linePrev.end.equals(lineCurrent.end) || linePrev.start
                    .equals
                            (lineCurrent
                                    .start) || linePrev.end.equals(lineCurrent.start);

            if (!isLinkNext || !isLinkPrev) {
                if (isLinkNext || isLinkPrev) {
                    if (!insideLineTemp.contains(lineCurrent))
                        insideLineTemp.add(lineCurrent);
                } else {
                    if (!deleteLines.contains(lineCurrent))
                        deleteLines.add(lineCurrent);
                }
            }

        }

        Logger.e("problemLines", insideLineTemp.toString());

        for (int i = 0; i < insideLineTemp.size(); i++) {

            LineSegment lineTemp1 = (LineSegment) insideLineTemp.get(i);
            boolean isKillLine = true;

            for (int j = 0; j < insideLine.size(); j++) {
                LineSegment lineTemp2 = (LineSegment) insideLine.get(j);

                PointF midPoint = GeometryUtils.findIntersection(lineTemp1.start, lineTemp1.end,
                        lineTemp2.start, lineTemp2.end);

                // An intersection of (0,0) or (-1,-1) is treated as "no crossing", and crossings
                // at an endpoint of either line are ignored. Only a line crossing another away
                // from the ends is trimmed.
                if (!midPoint.equals(0, 0) && !midPoint.equals(-1, -1)) {
                    if (GeometryUtils.isNearlyEqualPoint(midPoint, lineTemp1.start)
                            || GeometryUtils.isNearlyEqualPoint(midPoint, lineTemp1.end) || GeometryUtils.isNearlyEqualPoint(midPoint, lineTemp2.start) ||
                            GeometryUtils.isNearlyEqualPoint(midPoint,
                                    lineTemp2.end)) {
                        continue;
                    }

                    Vector2 v1, v2;
                    v1 = new Vector2(lineTemp1.start.x - midPoint.x,
                            lineTemp1.start.y - midPoint.y);
                    v2 = new Vector2(lineTemp2.start.x - midPoint.x,
                            lineTemp2.start.y - midPoint.y);
                    float step1, step2;
                    // The probe lies 30 units beyond the line's start, on the start side of the
                    // crossing. Example: a start 50 away from the crossing gives a probe 80 away.
                    // If the probe is inside the room, the start end is cut back to the crossing;
                    // otherwise the end is.
                    step1 = v1.length() + 30;
                    step2 = v2.length() + 30;
                    v1 = v1.normalize();
                    v2 = v2.normalize();
                    v1 = v1.scale(step1);
                    v2 = v2.scale(step2);
                    PointF p1_0, p2_0;
                    p1_0 = new PointF(midPoint.x + v1.x, midPoint.y
                            + v1.y);
                    p2_0 = new PointF(midPoint.x + v2.x, midPoint.y
                            + v2.y);

                    if (GeometryUtils.isPointInPolygon(deleteAllWall.points, p1_0)) {
                        lineTemp1.start = midPoint;
                    } else {
                        lineTemp1.end = midPoint;
                    }

                    if (GeometryUtils.isPointInPolygon(deleteAllWall.points, p2_0)) {
                        lineTemp2.start = midPoint;
                    } else {
                        lineTemp2.end = midPoint;
                    }

                    isKillLine = false;
                }

            }

            // A candidate line that crosses nothing is removed along with the unlinked lines.
            if (isKillLine) {
                deleteLines.add(lineTemp1);
            }
        }

        // insideLine is edited in place. The result reports only whether any line was removed, not
        // whether any was trimmed.
        if (deleteLines.size() > 0) {
            insideLine.removeAll(deleteLines);
            isFind = true;
        }
        return isFind;
    }
	
	/**
	 * Trims crossing and overlapping lines against the room outline. Returns true only if at least
	 * one true crossing was trimmed. Lines in the list are changed in place: endpoints are moved
	 * and segments are removed.
	 */
	private boolean deleteInsideLines1(ArrayList<LineSegment> lines, RoomModel roommodel) {
		boolean isInSidePonint = false;
		ArrayList<PointF> mInsidePoints = new ArrayList<>();
		ArrayList<PointF> bIsPointOnSegmentPoints = new ArrayList<>();
		ArrayList<LineSegment> bIsPointOnSegmentLines = new ArrayList<>();
		if (lines != null && lines.size() > 1) {
			for (int i = 0; i < lines.size(); i++) {
				LineSegment l0 = lines.get(i);
				for (int j = 0; j < lines.size(); j++) {
					if (i != j) {
						LineSegment l1 = lines.get(j);
						// 是否有交点
						PointF intersectionPoint = GeometryUtils.findIntersection(l0.start, l0.end, l1.start, l1.end);
						// 判断是否重合
						if (intersectionPoint.equals(-1f, -1f)) {
							Logger.e("line", "l0:" + l0.toString());
							Logger.e("line", "l1:" + l1.toString());
							if (GeometryUtils.isOnSegment(l0.start, l0.end, l1.start)) {
								if (!bIsPointOnSegmentPoints.contains(l1.start)) {
									bIsPointOnSegmentPoints.add(l1.start);
								}
								if (GeometryUtils.isOnSegment(l1.start, l1.end, l0.start)) {
									if (!bIsPointOnSegmentPoints.contains(l0.start)) {
										bIsPointOnSegmentPoints.add(l0.start);
									}
								} else {
									if (!bIsPointOnSegmentPoints.contains(l0.end)) {
										bIsPointOnSegmentPoints.add(l0.end);
									}
								}
								// For overlapping lines, l1 is shortened to start where l0 ends,
								// and both lines are marked so the removal pass below leaves them
								// in place.
								l1.start = l0.end;
								if (!bIsPointOnSegmentLines.contains(l0)) {
									bIsPointOnSegmentLines.add(l0);
								}
								if (!bIsPointOnSegmentLines.contains(l1)) {
									bIsPointOnSegmentLines.add(l1);
								}
							}
							continue;
						} else if (intersectionPoint.equals(0, 0)||GeometryUtils.isNearlyEqualPoint(intersectionPoint, l0.start)||GeometryUtils.isNearlyEqualPoint(intersectionPoint, l0.end)||
								GeometryUtils.isNearlyEqualPoint(intersectionPoint, l1.start)||GeometryUtils.isNearlyEqualPoint(intersectionPoint, l1.end)) {
							continue;
						} else {
							// Each probe point lies on the ray from the intersection through the
							// line's a end, 30 units past that end. For example, if a is 50 away,
							// the probe is 80 away. If the probe falls inside the room, the a side
							// is cut off; otherwise the b side is.
							Vector2 vector1 = new Vector2(l0.start.x - intersectionPoint.x, l0.start.y - intersectionPoint.y);
							Vector2 vector2 = new Vector2(l1.start.x - intersectionPoint.x, l1.start.y - intersectionPoint.y);
							float length1 = vector1.length() + 30;
							float length2 = vector2.length() + 30;
							// 是否在polygon内
							Vector2 vectornormalized1 = vector1.normalized().scaled(length1);
							Vector2 vectornormalized2 = vector2.normalized().scaled(length2);
							PointF pointfnew1 = new PointF(intersectionPoint.x + vectornormalized1.x, intersectionPoint.y + vectornormalized1.y);
							PointF pointfnew2 = new PointF(intersectionPoint.x + vectornormalized2.x, intersectionPoint.y + vectornormalized2.y);
							if (GeometryUtils.isPointInPolygon(roommodel.points, pointfnew1)) {
								if (!mInsidePoints.contains(l0.start)) {
									mInsidePoints.add(l0.start);
								}
								l0.start = intersectionPoint;
							} else {
								if (!mInsidePoints.contains(l0.end)) {
									mInsidePoints.add(l0.end);
								}
								l0.end = intersectionPoint;
							}
							if (GeometryUtils.isPointInPolygon(roommodel.points, pointfnew2)) {
								if (!mInsidePoints.contains(l1.start)) {
									mInsidePoints.add(l1.start);
								}
								l1.start = intersectionPoint;
							} else {
								if (!mInsidePoints.contains(l1.end)) {
									mInsidePoints.add(l1.end);
								}
								l1.end = intersectionPoint;
							}
							isInSidePonint = true;
						}
					}
				}
			}
		}

		ArrayList<LineSegment> removelines = new ArrayList<>();
		ArrayList<PointF> nopointfs = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			LineSegment line = lines.get(i);
			PointF pointfa = line.start;
			PointF pointfb = line.end;
			// Zero-length lines left by trimming are dropped. A line can be added to removelines
			// more than once; removeAll handles that.
			if (pointfa.equals(pointfb)) {
				removelines.add(line);
				continue;
			} else {
				for (int j = 0; j < mInsidePoints.size(); j++) {
					PointF pointf = mInsidePoints.get(j);
					if (pointfa.equals(pointf) || pointfb.equals(pointf)) {
						removelines.add(line);
						continue;
					}
				}
				for (int j = 0; j < bIsPointOnSegmentPoints.size(); j++) {
					PointF pointf = bIsPointOnSegmentPoints.get(j);
					if (!bIsPointOnSegmentLines.contains(line)) {
						if (pointfa.equals(pointf) || pointfb.equals(pointf)) {
							removelines.add(line);
							if (pointfa.equals(pointf)) {
								nopointfs.add(pointfb);
							} else {
								nopointfs.add(pointfa);
							}
							continue;
						}
					}
				}
			}
		}
		lines.removeAll(removelines);
		// When exactly two loose endpoints remain, the segment joining them is also removed.
		if (nopointfs.size() == 2) {
			LineSegment OnSegmentLineSegment = new LineSegment(nopointfs.get(0), nopointfs.get(1));
			lines.remove(OnSegmentLineSegment);
		}
		return isInSidePonint;
	}

	public LineSegment calcuWalls(WallModel wall, ArrayList<LineSegment> lines, ArrayList<PointF> points) {
		LineSegment lineSegment1 = new LineSegment(wall.topLeftPoint, wall.bottomLeftPoint);
		LineSegment lineSegment2 = new LineSegment(wall.topRightPoint, wall.bottomRightPoint);
		PointF mWallStartPointf22 = new PointF(wall.startCorner.x, wall.startCorner.y);
		PointF mWallEndPointf22 = new PointF(wall.endCorner.x, wall.endCorner.y);
		LineSegment WallSegment = new LineSegment(mWallStartPointf22, mWallEndPointf22);
		// The inside edge is the side that is farther from the wall's start corner. The centre
		// line and its endpoints are added to the lists only if they are not already present.
		double lineSegment1Dis = GeometryUtils.distanceToLine(mWallStartPointf22, wall.topLeftPoint, wall.bottomLeftPoint);
		double lineSegment2Dis = GeometryUtils.distanceToLine(mWallStartPointf22, wall.bottomRightPoint, wall.topRightPoint);
		boolean iswhichone = lineSegment1Dis > lineSegment2Dis;
		LineSegment insideLine = iswhichone ? lineSegment1 : lineSegment2;

		if (!lines.contains(WallSegment)) {
			lines.add(WallSegment);
		}
		if (!points.contains(WallSegment.start)) {
			points.add(WallSegment.start);
		}
		if (!points.contains(WallSegment.end)) {
			points.add(WallSegment.end);
		}
		return insideLine;
	}

	/**
	 * With no rooms, each wall's shorter side edge is taken as the inside. For example, with sides
	 * of 3000 and 2800, the 2800 side is inside. With rooms, the map holds only "outsideWalls".
	 */
	public HashMap<String, ArrayList> caluFlatView() {
		HashMap<String, ArrayList> hash = new HashMap<>();
		if (rooms.size() == 0) {
			ArrayList<LineSegment> insideLines = new ArrayList<>();
			ArrayList<LineSegment> outsideLines = new ArrayList<>();
			for (WallModel wall : walls) {
				double lineSegment1Dis = GeometryUtils.distance(wall.topLeftPoint, wall.bottomLeftPoint);
				double lineSegment2Dis = GeometryUtils.distance(wall.topRightPoint, wall.bottomRightPoint);
				boolean isinsidePointf11 = lineSegment1Dis > lineSegment2Dis;
				if (isinsidePointf11) {
					insideLines.add(new LineSegment(wall.topRightPoint, wall.bottomRightPoint));
					outsideLines.add(new LineSegment(wall.topLeftPoint, wall.bottomLeftPoint));
				} else {
					outsideLines.add(new LineSegment(wall.topRightPoint, wall.bottomRightPoint));
					insideLines.add(new LineSegment(wall.topLeftPoint, wall.bottomLeftPoint));
				}
			}
			hash.put("insideWalls", insideLines);
			hash.put("outsideWalls", outsideLines);
		
		} else {
			ArrayList<HashMap<String, ArrayList>> linesAndPoints = calcOutsideWalls();
			HashMap<String, ArrayList> mRoomPolygons = handleRooms(linesAndPoints);
			Logger.e("caluFlatView", mRoomPolygons.get("outsideWalls").size()+"");
			hash = mRoomPolygons;
		}
		return hash;
	}

	/**
	 * Merges all room outlines pairwise into one line set, then drops lines that run through any
	 * room. An empty input gives an empty list; a single room returns that room's own list
	 * instance.
	 */
	public HashMap<String, ArrayList> handleRooms(ArrayList<HashMap<String, ArrayList>> linesAndPoints) {
		ArrayList<LineSegment> outSizeLines = new ArrayList<>();
		int size = linesAndPoints.size();
		if (size > 1) {
			HashMap<String, ArrayList> hashMap1 = linesAndPoints.get(0);
			for (int i = 1; i < size; i++) {
				HashMap<String, ArrayList> hashMap2 = linesAndPoints.get(i); 
				hashMap1 = getNewPloygon2(hashMap1, hashMap2);
				outSizeLines = hashMap1.get("lines");
			}
			ArrayList<LineSegment> list = new ArrayList<>();
			for (int i = 0; i < outSizeLines.size(); i++) {
				LineSegment line = outSizeLines.get(i);
				if (deleteDupLines(line, linesAndPoints)) {
					list.add(line);
				}
			}
			outSizeLines.removeAll(list);
		} else if (size == 1) {
			outSizeLines = (ArrayList<LineSegment>)linesAndPoints.get(0).get("lines");
		}
		HashMap<String, ArrayList> map = new HashMap<>();
		map.put("outsideWalls", outSizeLines);
		return map;
	}

	public boolean deleteDupLines(LineSegment line, ArrayList<HashMap<String, ArrayList>> linesAndPoints) {
		GeometryUtils.distance(line.start, line.end);

		for (int i = 0; i < linesAndPoints.size(); i++) {
			HashMap<String, ArrayList> hash = linesAndPoints.get(i);
			ArrayList<PointF> points = hash.get("points");
			// The midpoint is nudged by 1.5 both ways along the diagonal. Returns true if both
			// probes are inside one room, which means the line runs through that room rather than
			// along its edge. For example, for (0,0)-(100,0) the probes are (51.5,1.5) and
			// (48.5,-1.5).
			PointF pointfc = new PointF((line.start.x + line.end.x) / 2, (line.start.y + line.end.y) / 2);
			PointF pointffc1 = new PointF(pointfc.x + 1.5f, pointfc.y + 1.5f);
			PointF pointffc2 = new PointF(pointfc.x - 1.5f, pointfc.y - 1.5f);
			boolean isinpoint2 = GeometryUtils.isPointInPolygon(points, pointffc1);
			boolean isinpoint3 = GeometryUtils.isPointInPolygon(points, pointffc2);
			if (isinpoint2 && isinpoint3) {
				return true;
			}
		}
		return false;
	}

	public HashMap<String, ArrayList> getNewPloygon(HashMap<String, ArrayList> hashMap1,
			HashMap<String, ArrayList> hashMap2) {
		HashMap hashMap = new HashMap<>();
		ArrayList<LineSegment> lines1 = hashMap1.get("lines");
		ArrayList<LineSegment> lines2 = hashMap2.get("lines");
		ArrayList<LineSegment> list0 = new ArrayList<>();
		ArrayList<LineSegment> list1 = new ArrayList<>();
		for (int i = 0; i < lines1.size(); i++) {
			LineSegment l0 = lines1.get(i);
			for (int j = 0; j < lines2.size(); j++) {
				LineSegment l1 = lines2.get(j);
				// 是否有交点
				PointF mPointa = new PointF(l0.start.x, l0.start.y);
				PointF mPointb = new PointF(l0.end.x, l0.end.y);
				PointF mPointc = new PointF(l1.start.x, l1.start.y);
				PointF mPointd = new PointF(l1.end.x, l1.end.y);
				PointF p = GeometryUtils.findIntersection(mPointa, mPointb, mPointc, mPointd);
				if (p.equals(0.0f, 0.0f)) {
					if (!list0.contains(l0)) {
						list0.add(l0);
					}
					if (!list0.contains(l1)) {
						list0.add(l1);
					}
					continue;
				} else {
					if (p.equals(l0.start) && p.equals(l0.end) && p.equals(l1.start) && p.equals(l1.end)) {
						continue;
					}
					if (p.equals(-1.0f, -1.0f)) {
						PointF pointfddd = null;
						PointF pointffff = null;
						if (GeometryUtils.isOnSegment(mPointa, mPointb, mPointc)) {
							pointfddd = mPointc;
						} else {
							pointfddd = mPointd;
						}
						if (GeometryUtils.isOnSegment(mPointc, mPointd, mPointa)) {
							pointffff = mPointa;
						} else {
							pointffff = mPointb;
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointa, pointfddd)) {
							LineSegment llllinea = new LineSegment(mPointa, pointfddd);
							if (!lines1.contains(llllinea)) {
								lines1.add(llllinea);
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(pointffff, pointfddd)) {
							LineSegment llllineb = new LineSegment(pointfddd, pointffff);
							if (!lines1.contains(llllineb)) {
								lines1.add(llllineb);
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointd, pointffff)) {
							LineSegment llllinec = new LineSegment(mPointd, pointffff);
							if (!lines2.contains(llllinec)) {
								lines2.add(llllinec);
								if (!list1.contains(l1)) {
									list1.add(l1);
								}
							}
						}
					} else {
						if (!GeometryUtils.isNearlyEqualPoint(mPointa, p)) {
							LineSegment llllinea1 = new LineSegment(mPointa, p);
							if (!lines1.contains(llllinea1)) {
								lines1.add(llllinea1);
							}
							if (!list1.contains(l0)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointb, p)) {
									list1.add(l0);
								}
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointb, p)) {
							LineSegment llllinea2 = new LineSegment(p, mPointb);
							if (!lines1.contains(llllinea2)) {
								lines1.add(llllinea2);
							}
							if (!list1.contains(l0)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointa, p)) {
									list1.add(l0);
								}
							}

						}

						if (!GeometryUtils.isNearlyEqualPoint(mPointc, p)) {
							LineSegment llllinea3 = new LineSegment(mPointc, p);
							if (!lines2.contains(llllinea3)) {
								lines2.add(llllinea3);

							}
							if (!list1.contains(l1)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointd, p)) {
									list1.add(l1);
								}
							}
						}
						if (!GeometryUtils.isNearlyEqualPoint(p, mPointd)) {
							LineSegment llllinea4 = new LineSegment(p, mPointd);
							if (!lines2.contains(llllinea4)) {
								lines2.add(llllinea4);
							}
							if (!list1.contains(l1)) {
								if (!GeometryUtils.isNearlyEqualPoint(mPointc, p)) {
									list1.add(l1);
								}
							}
						}
						continue;
					}
				}
			}
		}
		ArrayList<LineSegment> lines = new ArrayList<LineSegment>();
		lines.addAll(lines1);
		lines.addAll(lines2);
		for (LineSegment llllinea9 : list1) {
			lines.remove(llllinea9);
		}
		hashMap.put("lines", lines);
		hashMap.put("points", "");
		return hashMap;
	}
	public HashMap<String, ArrayList> getNewPloygon2(HashMap<String, ArrayList> hashMap1, HashMap<String, ArrayList> hashMap2) {
		HashMap hashMap = new HashMap<>();
		// The lists are taken from the argument maps and changed in place, so the entries in
		// linesAndPoints are split as a side effect.
		ArrayList<LineSegment> lines1 = hashMap1.get("lines");
		ArrayList<LineSegment> lines2 = hashMap2.get("lines");
		ArrayList<LineSegment> deletelines = new ArrayList<>();
		// The loop bound is read again on every pass, so pieces appended to lines1 are themselves
		// tested against lines2. Originals are only collected here and removed after the loop,
		// which keeps the indices stable while iterating.
		for (int i = 0; i < lines1.size(); i++) {
			LineSegment l0 = lines1.get(i);
			for (int j = 0; j < lines2.size(); j++) {
				LineSegment l1 = lines2.get(j);
				PointF mPointa = new PointF(l0.start.x, l0.start.y);
				PointF mPointb = new PointF(l0.end.x, l0.end.y);
				PointF mPointc = new PointF(l1.start.x, l1.start.y);
				PointF mPointd = new PointF(l1.end.x, l1.end.y);
				PointF point = GeometryUtils.findIntersection(mPointa, mPointb, mPointc, mPointd);
				// findIntersection results are read as sentinels here: (0,0) means the segments do
				// not meet, and (-1,-1) means they overlap on one line. Pairs that only share an
				// endpoint are skipped, so corners are never split.
				if (point.equals(0, 0) || !point.equals(-1f, -1f) && (mPointa.equals(mPointc) || mPointa.equals(mPointd) || mPointb.equals(mPointc) || mPointb.equals(mPointd))) {
					continue;
				}
				if (point.equals(-1f, -1f)) {
					deletelines.add(l0);
					PointF pointff = null;
					if (GeometryUtils.isOnSegment(mPointa, mPointb, mPointc)) {
						pointff = mPointc;
					} else {
						pointff = mPointd;
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, pointff)) {
						LineSegment line1 = new LineSegment(mPointa, pointff);
						if (!lines1.contains(line1)) {
							lines1.add(line1);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, pointff)) {
						LineSegment line2 = new LineSegment(mPointb, pointff);
						if (!lines1.contains(line2)) {
							lines1.add(line2);
						}
					}
				} else {
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, point)) {
						LineSegment line3 = new LineSegment(mPointa, point);
						if (!lines1.contains(line3)) {
							lines1.add(line3);
						}
						// 是否将要被删除的点
						if (!GeometryUtils.isNearlyEqualPoint(mPointb, point)) {
							deletelines.add(l0);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, point)) {
						LineSegment line4 = new LineSegment(point, mPointb);
						if (!lines1.contains(line4)) {
							lines1.add(line4);
						}
						if (!GeometryUtils.isNearlyEqualPoint(mPointa, point)) {
							deletelines.add(l0);
						}
					}
				}
			}
		}
		for (LineSegment aLine : deletelines) {
			lines1.remove(aLine);
		}
		deletelines.clear();
		// This second pass splits lines2 against lines1 after lines1 has already been split, so
		// the crossing points of both sides line up.
		for (int i = 0; i < lines2.size(); i++) {
			LineSegment l1 = lines2.get(i);
			for (int j = 0; j < lines1.size(); j++) {
				LineSegment l0 = lines1.get(j);
				PointF mPointa = new PointF(l1.start.x, l1.start.y);
				PointF mPointb = new PointF(l1.end.x, l1.end.y);
				PointF mPointc = new PointF(l0.start.x, l0.start.y);
				PointF mPointd = new PointF(l0.end.x, l0.end.y);
				PointF point = GeometryUtils.findIntersection(mPointa, mPointb,
						mPointc, mPointd);
				if (point.equals(0, 0) || !point.equals(-1f, -1f) && (mPointa.equals(mPointc) || mPointa.equals(mPointd) || mPointb.equals(mPointc) || mPointb.equals(mPointd))) {
					continue;
				}
				if (point.equals(-1f, -1f)) {
					deletelines.add(l1);
					deletelines.add(l0);
					PointF pointff = null;
					if (GeometryUtils.isOnSegment(mPointa, mPointb, mPointc)) {
						pointff = mPointc;
					} else {
						pointff = mPointd;
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, pointff)) {
						LineSegment llllinea = new LineSegment(mPointa, pointff);
						if (!lines2.contains(llllinea)) {
							lines2.add(llllinea);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, pointff)) {
						LineSegment llllineb = new LineSegment(mPointb, pointff);
						if (!lines2.contains(llllineb)) {
							lines2.add(llllineb);
						}
					}
				} else {
					if (!GeometryUtils.isNearlyEqualPoint(mPointa, point)) {
						LineSegment line5 = new LineSegment(mPointa, point);
						if (!lines2.contains(line5)) {
							lines2.add(line5);
							deletelines.add(l1);
						}
					}
					if (!GeometryUtils.isNearlyEqualPoint(mPointb, point)) {
						LineSegment line6 = new LineSegment(point, mPointb);
						if (!lines2.contains(line6)) {
							lines2.add(line6);
							deletelines.add(l1);
						}
					}
				}
			}
		}
		for (LineSegment aLine : deletelines) {
			lines2.remove(aLine);
		}
		ArrayList<LineSegment> lines = new ArrayList<LineSegment>();
		lines.addAll(lines1);
		lines.addAll(lines2);
		// "points" is stored as a String, not a list; callers of the merged map may read only
		// "lines".
		hashMap.put("lines", lines);
		hashMap.put("points", "");
		return hashMap;
	}
	
	/**
	 * 获取点击的box
	 */
	public BoxModel getSelectedBoxByPoint(PointF point) {

		// Types 2003 and 2002 stop at the first hit. For 2001 and 2004 the loop goes on, so the
		// last matching box wins. The circle test allows twice the scaled 15 radius.
		BoxModel selectBoxModel = null;
		for (int i = 0; i < boxes.size(); i++) {
			BoxModel bm = boxes.get(i);
			if (bm.boxesType == 2003) {
				boolean contains = GeometryUtils.isPointInPolygon(bm.points, point);
				if (contains) {
					selectBoxModel = bm;
					break;
				}

				continue;
			} else if (bm.boxesType == 2001 || bm.boxesType == 2004) {
				float radius = 15;
				radius = AppUtils2.twiceDimen(radius, mContext);
				double distance = GeometryUtils.distance(point, bm.circleCentre);
				boolean contains = distance <= radius * 2;
				if (contains) {
					selectBoxModel = bm;
				}
				continue;
			} else if (bm.boxesType == 2002) {

				float radius = bm.width > bm.length ? bm.width : bm.length;
				float radius0 = radius * 0.05f;
				radius0 = AppUtils2.twiceDimen(radius0, FWApplication.getInstance());

				ArrayList<PointF> points = new ArrayList<PointF>();
				points.add(bm.points.get(0));
				points.add(bm.points.get(1));
				points.add(bm.points.get(2));
				points.add(bm.points.get(3));
				float distance = GeometryUtils.distance(bm.circleCentre, point);

				boolean contains = distance <= radius0;
				if (contains) {
					selectBoxModel = bm;
					break;
				}
				continue;
			}

		}
		return selectBoxModel;
	}

	/**
	 * 获取点击的box
	 */
	public ArrayList<BoxModel> getSelectedBoxsByPoint(PointF point) {

		// Returns every box under the point, in list order. Type 2002 uses a fixed 28 with no
		// dimension scaling, while 2001 and 2004 use the scaled 10 radius without doubling it.
		ArrayList<BoxModel> selectBoxModels = new ArrayList<BoxModel>();
		for (BoxModel bm : boxes) {
			if (bm.boxesType == 2003) {
				boolean contains = GeometryUtils.isPointInPolygon(bm.points,
						point);
				if (contains) {
					selectBoxModels.add(bm);
				}
				continue;
			} else if (bm.boxesType == 2001
					|| bm.boxesType == 2004) {
				float radius = 10;
				radius = AppUtils2.twiceDimen(radius, mContext);
				double distance = GeometryUtils.distance(point, bm.circleCentre);
				boolean contains = distance <= radius;
				if (contains) {
					selectBoxModels.add(bm);
				}
				continue;
			} else if (bm.boxesType == 2002) {
				float distance = GeometryUtils.distance(bm.circleCentre, point);

				boolean contains = distance <= 28;
				if (contains) {
					selectBoxModels.add(bm);
				}
			} else if (bm.boxesType==2008||
					bm.boxesType==2009) {
				boolean contains = GeometryUtils.isPointInPolygon(bm.points,
						point);
				if (contains) {
					selectBoxModels.add(bm);
				}
				continue;
			}

		}
		return selectBoxModels;
	}

	/**
	 * 删除box
	 */
	public void removeBox(BoxModel selectBoxModel) {

		// Boxes are matched by name, not by reference, and only the first match is removed.
		int index = -1;
		for (int i = 0; i < boxes.size(); i++) {
			BoxModel tempBoxModel = boxes.get(i);
			if (tempBoxModel.name.equals(selectBoxModel.name)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			boxes.remove(index);
		}
	}

	/**
	 * 获取点击的opening
	 */
	public OpeningModel getSelectedOpeningByPoint(PointF point) {
		// Type 1004 is hit near the crossing of the segments points[0]-points[4] and
		// points[1]-points[5]. The radius is 5% of the larger of width and height before scaling;
		// for example, 800 by 200 gives 40. Type 1002 uses the order 0,4,5,1 so the polygon
		// vertices run in sequence. Both types need at least six points.
		OpeningModel selectOpeningModel = null;
		for (OpeningModel om : openings) {
			float radius = 0;
			if (om.openingType == 1004) {
				float tempRadius = om.width > om.height ? om.width : om.height;
				float radius0 = tempRadius * 0.05f;
				radius = AppUtils2.twiceDimen(radius0, FWApplication.getInstance());
				ArrayList<PointF> pfs = new ArrayList<PointF>();
				pfs.add(om.points.get(0));
				pfs.add(om.points.get(1));
				pfs.add(om.points.get(4));
				pfs.add(om.points.get(5));
				boolean isDelete = isContianPoint(pfs, point, radius);
				if (isDelete) {
					selectOpeningModel = om;
					break;
				}
				continue;
			} else if (om.openingType == 1002) {
				ArrayList<PointF> pfs = new ArrayList<PointF>();
				pfs.add(om.points.get(0));
				pfs.add(om.points.get(4));
				pfs.add(om.points.get(5));
				pfs.add(om.points.get(1));
				boolean contains = GeometryUtils.isPointInPolygon(pfs,
						point);
				if (contains) {
					selectOpeningModel = om;
					break;
				}
				continue;
			}
		}
		return selectOpeningModel;
	}
	public boolean isContianPoint(ArrayList<PointF> points, PointF point, float radius0){
		// The point is tested against where the segments from points 0 to 2 and 1 to 3 cross, so
		// the list needs four points.
		PointF segmentIntersectionPoint = GeometryUtils.segmentIntersectionPoint(points.get(0), points.get(2), points.get(1), points.get(3));

		float distance = GeometryUtils.distance(segmentIntersectionPoint, point);
		return distance <= radius0;
	}
	
	/**
	 * 获取房间面积
	 */
	public float getRoomArea(RoomModel room){
		if(room==null){
			return 0.0f;
		}
		
		if(room.points==null||room.points.size()<=0){
			return 0.0f;
		}
		
		float keepTypeOneDecimalPlace = 0.00f;
		ArrayList<PointF> points = room.points;
		
		// z is an int, so each float term is truncated by the compound assignment. The shoelace
		// sum is twice the area. For example, the square (0,0),(100,0),(100,100),(0,100) gives z =
		// 20000, and dividing by 20000 gives 1.
		int z = 0;
		for (int i = 0; i < points.size() - 1; i++) {
			PointF pointa = points.get(i);
			PointF pointb = points.get(i + 1);
			
			z += (pointa.x - pointb.x) * (pointa.y + pointb.y);
		}
		
		int i = points.size() - 1;
		z += (points.get(i).x - points.get(0).x) * (points.get(i).y + points.get(0).y);
		
		// 多边形面积(鞋带公式)，点的顺序相反时为负值，所以取绝对值
		float sum = Math.abs((float) z/20000);
		
		// "#.##" rounds to at most two decimals, using half-even rounding.
		DecimalFormat decimalFormat=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		keepTypeOneDecimalPlace = Float.parseFloat(decimalFormat.format(sum));
		
		// 是否有圆弧墙
		float arcWallArea = 0;
		ArrayList<WallModel> realityWalls = room.realityWalls;
		if (null != realityWalls && realityWalls.size() > 0) {
			for (WallModel wm : realityWalls) {
				if (wm.isArcwall == 1) { // 是圆弧墙
					// Arc wall length and height are divided by 1000 here, the same scale used for
					// the perimeter.
					float distance = wm.distance / 1000;// 弦长l
					float pingfangsquare = (wm.stretchLength / 1000);// 弧形高h

					arcWallArea += getArcArea(distance, pingfangsquare);
				}
			}

			if (arcWallArea > 0) {
				float mTempArea = keepTypeOneDecimalPlace + arcWallArea;
				keepTypeOneDecimalPlace = Float.parseFloat(decimalFormat.format(mTempArea));
			}

		}
		
		return keepTypeOneDecimalPlace;
	}
	
	/**
	 * 计算房间周长
	 */
	public float getRoomLength(RoomModel room){
		if(room==null){
			return 0.0f;
		}
		
		
		float distance = 0;
		ArrayList<WallModel> realityWalls = room.realityWalls;
		
		if (null != realityWalls && realityWalls.size() > 0) {
			for (WallModel wm : realityWalls) {

				if (wm.isArcwall == 1) { // 是圆弧墙
					
					
					distance += getArcLength(wm.distance, wm.stretchLength);

				} else {
					
					distance += wm.distance;
					
					// Only openings with offGroundHeight 0 reduce the length; openings above the
					// floor still count as wall.
					ArrayList<OpeningModel> openings = getDoorByWall(wm);
					if(null==openings||openings.size()<=0){
						continue;
					}
					
					for (int i = 0; i < openings.size(); i++) {
						if(openings.get(i).offGroundHeight==0){//是门，而非窗
							distance -= openings.get(i).width;
						}
					}
					
				}
			}
		}
		
		// Walls and openings are summed first, then divided by 1000 once. For example, walls of
		// 4000 and 3000 with a 900 door give 6.1.
		distance = distance/1000f;
		
		return distance;
	}
	
	/**
	 * 计算房间周长
	 */
	public float getRoomTopLength(RoomModel room){
		if(room==null){
			return 0.0f;
		}
		
		
		// Same sum as getRoomLength, but nothing is subtracted for openings.
		float distance = 0;
		ArrayList<WallModel> realityWalls = room.realityWalls;
	
		if (null != realityWalls && realityWalls.size() > 0) {
			for (WallModel wm : realityWalls) {

				if (wm.isArcwall == 1) { // 是圆弧墙
					
					
					distance += getArcLength(wm.distance, wm.stretchLength);

				} else {
					distance += wm.distance;	
				}
			}
		}
		
		distance = distance/1000f;
		
		return distance;
	}


    public float getRoomLength(String roomname) {

        float roomLength = 0;
        int size = rooms.size();

        if (size > 0) {

            for (RoomModel room : rooms) {

                if (roomname.equals(room.funcName)) {
                    // The int cast truncates after every addition, not just at the end. For
                    // example, 2.7 then 3.6 gives 2, then 5 (not 6.3).
                    roomLength = (int) (roomLength + getRoomLength(room));
                }
            }
        }

        return roomLength;
    }

    public float getRoomArea(String roomname) {

        float roomArea = 0;
        int size = rooms.size();

        if (size > 0) {

            for (RoomModel room : rooms) {

                if (roomname.equals(room.funcName)) {
                    roomArea = roomArea + getRoomArea(room);
                }
            }
        }

        return roomArea;
    }

    /**
     * 获得房间墙面面积
     */
    public float getRoomWallArea(RoomModel room) {

        float roomWallArea = 0;

        if (room != null) {

            ArrayList<WallModel> realityWalls = room.realityWalls;

            if (realityWalls != null && realityWalls.size() > 0) {

                for (WallModel wall : realityWalls) {

                    // Arc walls use arc length times height and subtract no openings. Only
                    // straight walls deduct opening area.
                    if (wall.isArcwall == 1) {

                        float arc = getArcLength(wall.distance, wall.stretchLength);
                        roomWallArea = roomWallArea + arc * wall.height;

                    } else {

                        float openingArea = getOpeningAreaInWall(wall);//门窗的面积

                        float wallArea = wall.distance * wall.height;

                        roomWallArea = roomWallArea + (wallArea - openingArea);
                    }
                }
            }
        }

        // Sums are divided by one million. A 4000 × 2800 wall with no openings gives 11.2.
        return roomWallArea / 1e6f;

    }

    public float getOpeningAreaInWall(WallModel wall) {
        //获得门
        ArrayList<OpeningModel> newOpeningList = getOpeningsWithWallName(wall.name);
        ArrayList<OpeningModel> openingList = getDoorByWall(wall);

        for (OpeningModel opening : openingList) {
            if (!newOpeningList.contains(opening)) {
                newOpeningList.add(opening);
            }
        }

        float openingArea = 0;

        for (int i = 0; i < newOpeningList.size(); i++) {

            OpeningModel subOpening = newOpeningList.get(i);

            // Type 1004 is never deducted, even when it comes in through the name lookup.
            if (subOpening.openingType != 1004) {

                openingArea = openingArea + subOpening.height * subOpening.width;
            }
        }

        return openingArea;
    }

    public float getRoomWallArea(String roomname) {

        double roomArea = 0;
        int size = rooms.size();

        if (size > 0) {

            for (RoomModel room : rooms) {

                if (roomname.equals(room.funcName)) {
                    roomArea = roomArea + getRoomWallArea(room);
                }
            }
        }

        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String ff = df.format(roomArea);

        // Rounds to at most two decimals before parsing back. For example, 12.3456 becomes 12.35.
        return Float.parseFloat(ff);
    }

    //两点相连，包含的所有墙
    public ArrayList<WallModel> getRoomWall(PointF p1, PointF p2, RoomModel room) {
        //仅获得当前房间的墙才合法

        ArrayList<PointF> points = room.points;

        // Only walls built from this room's points are candidates. Both ends of a wall must lie on
        // p1–p2.
        ArrayList<WallModel> walls = getWallModelsWithPoints(points);

        ArrayList<WallModel> newWalls = new ArrayList<>();

        for (WallModel wall : walls) {

            PointF wp1 = new PointF(wall.startCorner.x, wall.startCorner.y);
            PointF wp2 = new PointF(wall.endCorner.x, wall.endCorner.y);

            if (GeometryUtils.areBothOnSegment(p1, p2, wp1, wp2)) {
                newWalls.add(wall);
            }
        }

        return newWalls;
    }

    //墙体需要重新排列 删除无用的点 保证所有的点都是交点
    public ArrayList<PointF> rebuildRoomWall(RoomModel room) {

        ArrayList<PointF> points = room.points;

        ArrayList<PointF> newPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {

            PointF current = points.get(i);

            PointF pre;
            PointF next;

            if (i == 0) {
                pre = points.get(points.size() - 1);
            } else {
                pre = points.get(i - 1);
            }

            if (i == points.size() - 1) {
                next = points.get(0);
            } else {
                next = points.get(i + 1);
            }

            // The list is a closed ring: index 0's predecessor is the last point. A point strictly
            // between its neighbours is dropped, so only true corners remain.
            boolean isSave = !GeometryUtils.isStrictlyOnSegment(pre, next, current);

            if (isSave) {
                newPoints.add(current);
            }
        }

        return newPoints;
    }

    //墙体需要重新排列
    public HashMap rebuildWall(RoomModel room, WallModel tempWall) {
        // "tempWall" is always present. "p1", "p2" and "walls" are added only when the temp wall
        // shares a simplified edge with at least one other wall, so callers must check for these
        // keys. The first matching edge wins.
        HashMap map = new HashMap();

        map.put("tempWall", tempWall);

        ArrayList<PointF> points = rebuildRoomWall(room);

        for (int i = 0; i < points.size(); i++) {
            //获得两点之间的
            PointF p1 = points.get(i);
            PointF p2;

            if (i == points.size() - 1) {
                p2 = points.get(0);
            } else {
                p2 = points.get(i + 1);
            }

            ArrayList<WallModel> findWalls = getRoomWall(p1, p2, room);

            if (findWalls.size() > 1) {

                for (WallModel findWall : findWalls) {

                    if (findWall.name.equals(tempWall.name)) {

                        WallModel newTempWall = new WallModel();
                        newTempWall.name = tempWall.name;

                        newTempWall.startCorner = new CornerModel(p1.x, p1.y);
                        newTempWall.endCorner = new CornerModel(p2.x, p2.y);

                        map.put("tempWall", newTempWall);

                        map.put("p1", p1);
                        map.put("p2", p2);

                        map.put("walls", findWalls);

                        return map;
                    }
                }
            }
        }

        return map;
    }

    //根据首尾两面墙的边线确定临时墙的四个角点
    public WallModel calcTempWallCorners(PointF p1, PointF p2, ArrayList<WallModel> findWalls, WallModel tempWall) {

        // findWalls must be non-empty. The first and last entries supply the temp wall's two ends.
        WallModel wall1 = findWalls.get(0);

        WallModel wall2 = findWalls.get(findWalls.size() - 1);
        if (GeometryUtils.isNearlyEqualPoint(p1, new PointF(wall1.startCorner.x, wall1.startCorner.y))
                || GeometryUtils.isNearlyEqualPoint(p1, new PointF(wall1.endCorner.x, wall1.endCorner.y))) {

            if (GeometryUtils.distance(p1, wall1.topLeftPoint) < GeometryUtils.distance(p1, wall1.bottomLeftPoint)) {
                tempWall.topLeftPoint = wall1.topLeftPoint;
                tempWall.topRightPoint = wall1.topRightPoint;
            } else {
                tempWall.topLeftPoint = wall1.bottomLeftPoint;
                tempWall.topRightPoint = wall1.bottomRightPoint;
            }

            if (GeometryUtils.distance(p2, wall2.topLeftPoint) < GeometryUtils.distance(p2, wall2.bottomLeftPoint)) {
                tempWall.bottomLeftPoint = wall2.topLeftPoint;
                tempWall.bottomRightPoint = wall2.topRightPoint;
            } else {
                tempWall.bottomLeftPoint = wall2.bottomLeftPoint;
                tempWall.bottomRightPoint = wall2.bottomRightPoint;
            }
        } else {
            if (GeometryUtils.distance(p1, wall2.topLeftPoint) < GeometryUtils.distance(p1, wall2.bottomLeftPoint)) {
                tempWall.topLeftPoint = wall2.topLeftPoint;
                tempWall.topRightPoint = wall2.topRightPoint;
            } else {
                tempWall.bottomLeftPoint = wall2.bottomLeftPoint;
                tempWall.bottomRightPoint = wall2.bottomRightPoint;
            }

            if (GeometryUtils.distance(p2, wall1.topLeftPoint) < GeometryUtils.distance(p2, wall1.bottomLeftPoint)) {
                tempWall.topLeftPoint = wall1.topLeftPoint;
                tempWall.topRightPoint = wall1.topRightPoint;
            } else {
                tempWall.bottomLeftPoint = wall1.bottomLeftPoint;
                tempWall.bottomRightPoint = wall1.bottomRightPoint;
            }
        }

        //4个交点混乱的话，交换bottomLeft和bottomRight
        PointF checkP = GeometryUtils.lineIntersection(tempWall.topLeftPoint, tempWall.bottomLeftPoint,
                tempWall.topRightPoint, tempWall.bottomRightPoint);

        boolean isZero = checkP.equals(0, 0);

        // Any result other than (0,0) is taken to mean the two sides cross, so the bottom pair is
        // swapped.
        if (!isZero) {

            //交换

            PointF tempP = tempWall.bottomLeftPoint;

            tempWall.bottomLeftPoint = tempWall.bottomRightPoint;

            tempWall.bottomRightPoint = tempP;
        }

        return tempWall;
    }

    public ArrayList<WallModel> getNewWall(WallModel wall) {

        if (wall.type == 1) { //无效墙
            // Walls of type 1 yield null rather than an empty list, so callers must null-check.
            return null;
        }

        ArrayList<WallModel> newWalls = new ArrayList<>();

        if (wall.isArcwall == 1) {
            //圆弧墙直接添加到新的墙集合
            newWalls.add(wall);

            return newWalls;
        }

        ArrayList<OpeningModel> ops = getOpeningsWithWallName(wall.name);

        this.getBoxsWithWallName(wall.name);

        ArrayList<CornerModel> newPoints = new ArrayList<CornerModel>();

        if (ops != null && ops.size() > 0) {
            newPoints.add(wall.startCorner.deepCopy());
            newPoints.add(wall.endCorner.deepCopy());
            for (int j = 0; j < ops.size(); j++) {

                OpeningModel op = ops.get(j);

                // For these types, points 0/1 mark the opening on one face of the wall and 4/5 on
                // the other. Whichever pair lies on the centreline segment is used.
                if (op.openingType == 1003 || op.openingType == 1001 || op.openingType == 1005) {

                    PointF wp1 = new PointF(wall.startCorner.x, wall.startCorner.y);
                    PointF wp2 = new PointF(wall.endCorner.x, wall.endCorner.y);

                    PointF p1 = op.points.get(0);

                    boolean isOnSegment = GeometryUtils.isOnSegment(wp1, wp2, p1);

                    if (isOnSegment) {
                        newPoints.add(new CornerModel(op.points.get(0).x, op.points.get(0).y));
                        newPoints.add(new CornerModel(op.points.get(1).x, op.points.get(1).y));

                    } else {
                        newPoints.add(new CornerModel(op.points.get(4).x, op.points.get(4).y));
                        newPoints.add(new CornerModel(op.points.get(5).x, op.points.get(5).y));
                    }

                } else {
                    newPoints.add(op.startCorner.deepCopy());
                    newPoints.add(op.endCorner.deepCopy());
                }
            }
        }

        if (newPoints.size() == 0) {
            newWalls.add(wall);
            return newWalls;
        }

        // After this sort the list runs from farthest to nearest relative to the start corner, so
        // consecutive pairs form adjacent, non-overlapping spans along the wall.
        sortPoints(newPoints);

        for (int i = 0; i < newPoints.size() - 1; i++) {
            WallModel newWall = new WallModel();
            newWall.startCorner = new CornerModel(newPoints.get(i).x, newPoints.get(i).y);
            newWall.endCorner = new CornerModel(newPoints.get(i + 1).x, newPoints.get(i + 1).y);
            // 墙长度 = 两点的距离
            float distances = AppUtils2.halfDimen(GeometryUtils.distance(new PointF(newPoints.get(i).x, newPoints.get(i).y), new PointF(newPoints.get(i + 1).x, newPoints.get(i + 1).y)), FWApplication.getInstance());

            // Each span becomes its own wall piece, so k openings give 2k + 2 points and 2k + 1
            // pieces. For example, a halfDimen result of 10 gives a distance of 200.
            newWall.distance = distances / 0.05f;
            newWalls.add(newWall);
        }

        return newWalls;
    }

    public void sortPoints(ArrayList<CornerModel> pointList) {

        // The reference corner is captured before sorting, so distances are measured from whatever
        // sits at index 0 on entry. An empty list throws here.
        final CornerModel corner = pointList.get(0);

        Collections.sort(pointList, new Comparator<CornerModel>() {

            @Override
            public int compare(CornerModel lhs, CornerModel rhs) {
                if (GeometryUtils.distance(new PointF(corner.x, corner.y), new PointF(lhs.x, lhs.y)) < GeometryUtils.distance(new PointF(corner.x, corner.y), new PointF(rhs.x, rhs.y))) {
                    // A closer lhs sorts after rhs, so the order is by descending distance. The
                    // comparator never returns 0.
                    return 1;
                }

                return -1;
            }
        });
    }

    //计算两个点的角度
    public float getAngleOfLineWithStartPoint(PointF p1, PointF p2) {

        // Returns radians in [0, 6.28) using 3.14 for pi, with y growing downward. For example,
        // (0,0)→(1,1) gives 0.785 and (0,0)→(-1,-1) gives 3.925. Near-vertical and near-horizontal
        // lines snap to exact quarter turns.
        float y = p2.y - p1.y;//正值在下
        float x = p2.x - p1.x;//正值在右

        if (GeometryUtils.isNearlyEqual(p1.x, p2.x)) {
            if (y >= 0) {
                return 1.57f;
            } else {
                return 4.71f;
            }
        } else if (GeometryUtils.isNearlyEqual(p1.y, p2.y)) {
            if (x >= 0) {
                return 0;
            } else {
                return 3.14f;
            }
        }

        //锐角
        if (x >= 0) {
            if (y >= 0) {
                float radian = (float) Math.atan(Math.abs(y / x));
                return radian;
            } else {
                return 6.28f - (float) Math.atan(Math.abs(y / x));
            }
        } else {//第二 第三
            if (y >= 0) {
                return 3.14f - (float) Math.atan(Math.abs(y / x));
            } else {
                return (float) Math.atan(Math.abs(y / x)) + 3.14f;
            }
        }
    }

    //弯折窗 寻找斜线角度
    public float getAngleOffFlutterWindowWithOpening(OpeningModel openingModel) {

        // Only the first room holding the parent wall is searched, and having no such room throws.
        // Returning 0 when no edge holds both points looks the same as a horizontal edge.
        PointF startPoint = openingModel.points.get(0);
        PointF endPoint = openingModel.points.get(1);

        WallModel parentWall = this.getWallByName(openingModel.wallName);

        ArrayList<RoomModel> rooms = this.getRoomsWithWall(parentWall);

        RoomModel room = rooms.get(0);

        ArrayList<PointF> points = rebuildRoomWall(room.deepCopy());

        for (int i = 0; i < points.size(); i++) {

            PointF start;
            PointF end;

            if (i == points.size() - 1) {
                start = new PointF(points.get(i).x, points.get(i).y);
                end = new PointF(points.get(0).x, points.get(0).y);
            } else {
                start = new PointF(points.get(i).x, points.get(i).y);
                end = new PointF(points.get(i + 1).x, points.get(i + 1).y);
            }

            boolean isOnSegment = GeometryUtils.isOnSegment(start, end, startPoint);

            boolean isOnSegment2 = GeometryUtils.isOnSegment(start, end, endPoint);

            if (isOnSegment && isOnSegment2) {
                //获取线段的角度
                float angle = (getAngleOfLineWithStartPoint(end, start) / 3.14f) * 180 + 180;
                angle = angle % 360;//0-360

                return angle;
            }
        }

        return 0;
    }

    /**
     * 获得参考墙为该墙的 box
     */
    public ArrayList<BoxModel> getBoxsWithWallName(String wallName) {
        ArrayList<BoxModel> boxs = new ArrayList<BoxModel>();
        for (int i = 0; i < this.boxes.size(); i++) {
            BoxModel box = this.boxes.get(i);
            if (wallName.equals(box.referWall1.name)) {
                boxs.add(this.boxes.get(i));
            }
        }
        return boxs;
    }

    //点是否在房间功能名称区域内
    public boolean isPointInRoomFunNameRect(PointF point, RoomModel room) {

        // The hit box is 80 × 80, centred on the label. RectF.contains includes the left and top
        // edges but excludes the right and bottom.
        float drawX = room.labelX;
        float drawY = room.labelY;

        RectF rect = new RectF();
        rect.left = drawX - 40;
        rect.top = drawY - 40;
        rect.right = drawX + 40;
        rect.bottom = drawY + 40;

        boolean isInside = rect.contains(point.x, point.y);

        if (isInside) {//在功能区域
            return true;
        }

        return false;
    }

    public void removeBoxes(ArrayList<BoxModel> boxs) {

        // The argument must not be this.boxes itself, or removing while iterating throws. A box's
        // corners are dropped only when no wall still uses them.
        for (BoxModel box : boxs) {

            CornerModel startCorner = box.startCorner;
            CornerModel endCorner = box.endCorner;

            if (!this.isCornerInWallMode(this.walls, startCorner)) {
                removeCorner(startCorner, this.corners);
            }

            if (!this.isCornerInWallMode(this.walls, endCorner)) {
                removeCorner(endCorner, this.corners);
            }

            this.boxes.remove(box);
        }
    }

    //找到一段墙的梁
    public ArrayList<BoxModel> getBeam(String wallName) {
        // Only type 2003 boxes are checked. The else-if chain adds a box at most once, even if it
        // refers to the wall twice. referWall3 may be null, but referWall1 and referWall2 are
        // assumed set.
        ArrayList<BoxModel> resultBoxs = new ArrayList<>();
        for (int i = 0; i < this.boxes.size(); i++) {
            BoxModel box = this.boxes.get(i);
            if (box.boxesType == 2003) {
                if (wallName.equals(box.referWall1.name)) {
                    resultBoxs.add(box);
                } else if (wallName.equals(box.referWall2.name)) {
                    resultBoxs.add(box);
                } else if (box.referWall3 != null) {
                    if (wallName.equals(box.referWall3.name)) {
                        resultBoxs.add(box);
                    }
                }
            }
        }
        return resultBoxs;
    }

    public void removeBeams(ArrayList<BoxModel> boxes) {
        // As with removeBoxes, passing this.boxes itself would fail mid-loop.
        for (BoxModel box : boxes) {
            this.boxes.remove(box);
        }
    }

    //文字标注
    public HashMap<String, Object> drawTextPre(PointF point) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("flag", "1");
        TextModel t1 = new TextModel();
        // The callout sits 20 up-left of the touch, and the text box 150 above the callout.
        t1.calloutPoint = new PointF(point.x - 20, point.y - 20);
        t1.textPoint = new PointF(point.x - 20, point.y - 170);
        map.put("textModel", t1);
        return map;
    }

    //添加文字标注
    public void addTextModel(TextModel textModel) {
        texts.add(textModel);
    }

    //获得文字标注集合
    public ArrayList<TextModel> getTexts() {
        return texts;
    }

    //根据点击获得文字标注
    public TextModel getSelectedTextModelByPoint(PointF point) {
        // The first match in list order wins: within radius + 10 of the callout, or inside the
        // text box.
        for (TextModel textModel : texts) {
            float distance = GeometryUtils.distance(point, textModel.calloutPoint);
            if (distance <= textModel.radius + 10) {
                return textModel;
            }
            if (textModel.getTextRectF().contains(point.x, point.y)) {
                return textModel;
            }
        }
        return null;
    }

    public void removeTextModel(TextModel textModel) {
        texts.remove(textModel);
    }

    public void changeTextModelPosition(PointF point, TextModel textModel) {
        // Moves whichever anchor is nearer the touch. A tie moves the text box.
        if (GeometryUtils.distance(textModel.calloutPoint, point) < GeometryUtils.distance(textModel.textPoint, point)) {
            // 指示箭头的位置
            textModel.calloutPoint = point;
        } else {
            // 文字框的位置
            textModel.textPoint = point;
        }
    }

    public float getAngleOffBeamWithOpening(BoxModel boxModel) {
        float angle = (getAngleOfLineWithStartPoint(boxModel.points.get(1), boxModel.points.get(2)) / 3.14f) * 180 + 180;
        angle = angle % 360;//0-360
        return angle;
    }

    public float getAngleWithOpening(OpeningModel opening) {
        float detaY = opening.endCorner.y - opening.startCorner.y;
        float detaX = opening.endCorner.x - opening.startCorner.x;
        // Unlike the 3.14-based helpers, this uses exact pi and returns degrees in (-180, 180].
        return (float) (Math.atan2(detaY, detaX) * 180 / Math.PI);
    }

    private boolean isOutOfRoom(PointF pt, WallModel wall) {
        RoomModel room = getRoomByPoint(new PointF(wall.startCorner.x, wall.startCorner.y));
        if (room == null) {
            // A wall whose start is no room vertex counts as inside.
            return false;
        }

        return !GeometryUtils.isPointInPolygon(room.points, pt);
    }

    private RoomModel getRoomByPoint(PointF pt) {
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            // Matches only when a room vertex equals the point exactly, with float equality and no
            // tolerance.
            if (room.points.contains(pt)) {
                return room;
            }
        }
        return null;
    }

    /**
     * 根据交点获取门
     */
    public HashMap<String, Object> getDoorByCorner(CornerModel corner) {
        for (OpeningModel opening : openings) {
            // 过滤门
            if (opening.openingType == 1003 || opening.openingType == 1005) {
                for (int i = 0; i < opening.points.size(); i++) {
                    PointF subPoint = opening.points.get(i);
                    CornerModel openingCorner = new CornerModel(subPoint.x, subPoint.y);
                    if (isSameCorner(corner, openingCorner)) {
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("open", opening);
                        // Corner pairs 2↔3 and 4↔5 give the opposite point as the centre. A match
                        // at point 0 or 1 returns without "centerPoint", and no match returns
                        // null.
                        if (i == 2) {
                            resultMap.put("centerPoint", opening.points.get(3));
                        } else if (i == 3) {
                            resultMap.put("centerPoint", opening.points.get(2));
                        } else if (i == 4) {
                            resultMap.put("centerPoint", opening.points.get(5));
                        } else if (i == 5) {
                            resultMap.put("centerPoint", opening.points.get(4));
                        }
                        return resultMap;
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<OpeningModel> getDoorByWall(WallModel selectedWall) {
        return getDoorByWall(selectedWall, false);
    }

    /**
     * 根据墙获取门
     */
    public ArrayList<OpeningModel> getDoorByWall(WallModel selectedWall, boolean filter1004) {
        ArrayList<OpeningModel> resultList = new ArrayList<>();
        for (OpeningModel opening : openings) {
            // 过滤窗、过滤门
            if (opening.openingType == 1003 || opening.openingType == 1001 || opening.openingType == 1002 || opening.openingType == 1005 || opening.openingType == 1006 || (filter1004 ? opening.openingType == 1004 : false)) {

                if (opening.points != null) {
                    // An opening belongs to the wall when both points 0 and 1, or both points 4
                    // and 5, lie on it. Openings need at least six points.
                    if (GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(0)) && GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(1))

                            ) {
                        resultList.add(opening);
                    } else if (GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(4)) && GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(5))

                            ) {
                        resultList.add(opening);
                    }
                }
            }

        }
        return resultList;
    }

    /**
     * 根据交点获取与其相连的墙（从后往前）
     */
    public ArrayList<WallModel> getDoorBeginWallByCorner(CornerModel corner) {
        ArrayList<WallModel> resultWalls = new ArrayList<>();
        // Walking backwards puts the most recently added walls first. Corners are compared with
        // isSameCorner, not by name.
        for (int i = walls.size() - 1; i >= 0; i--) {
            WallModel subWall = walls.get(i);
            if (isSameCorner(corner, subWall.startCorner) || isSameCorner(corner, subWall.endCorner)) {
                if (!resultWalls.contains(subWall)) {
                    resultWalls.add(subWall);
                }
            }
        }
        return resultWalls;
    }

    /**
     * 获得只连接一面墙且不在门上的孤立交点
     */
    public CornerModel getLoneCorner() {
        //没有房间时，交点集合中最后一个就是结果
        if (rooms.size() == 0 && corners.size() != 0) {
            // With corners present but no rooms, the last corner is returned unchecked. No rooms
            // and no corners falls through to null.
            return corners.get(corners.size() - 1);
        }

        ArrayList<CornerModel> loneCorners = new ArrayList<>();

        for (CornerModel corner : corners) {
            // Only type 1 corners touching exactly one wall, matched by corner name, are
            // candidates. Those sitting on a door's point 4 or 5 are skipped, and the first
            // remaining one is returned.
            if (corner.type == 1) {
                ArrayList<WallModel> wallModels = getWallModelsWithPoint(corner);
                if (wallModels.size() == 1) {
                    loneCorners.add(corner);
                }
            }
        }

        if (loneCorners.size() >= 1) {

            int resultIdx = -1;

            //查找当前点上是否有门
            for (int i = 0; i < loneCorners.size(); i++) {

                CornerModel subCorner = loneCorners.get(i);

                boolean isFindDoor = false;

                for (OpeningModel openingModel : openings) {

                    if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {

                        boolean isInOpeningRect = (GeometryUtils.isNearlyEqualPoint(new PointF(subCorner.x, subCorner.y), openingModel.points.get(4)) || GeometryUtils.isNearlyEqualPoint(new PointF(subCorner.x, subCorner.y), openingModel.points.get(5)));

                        if (isInOpeningRect) {
                            isFindDoor = true;
                            break;
                        }
                    }
                }

                if (!isFindDoor) {
                    resultIdx = i;
                    break;
                }
            }

            if (resultIdx >= 0) {
                return loneCorners.get(resultIdx);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据点获得所有墙
     */
    public ArrayList<WallModel> getWallModelsWithPoint(CornerModel corner) {
        ArrayList<WallModel> cornerInWalls = new ArrayList<>();
        for (WallModel wall : walls) {
            if (wall.startCorner.name.equals(corner.name) || wall.endCorner.name.equals(corner.name)) {
                if (!cornerInWalls.contains(wall)) {
                    cornerInWalls.add(wall);
                }
            }
        }

        return cornerInWalls;
    }

    public WallModel getWallWithPoint(CornerModel corner, WallModel excludeWall) {
        ArrayList<WallModel> cornerInWalls = new ArrayList<>();
        for (WallModel wall : walls) {

            if (wall.startCorner.name.equals(corner.name) || wall.endCorner.name.equals(corner.name)) {
                // Returns the first other wall sharing the corner by name, or null when
                // excludeWall is the only one.
                if (!wall.equals(excludeWall)) {
                    return wall;
                }
            }
        }
        return null;
    }

    /**
     * 当前墙是否是房间的墙
     */
    public boolean isRoomWall(WallModel wallModel) {
        if (rooms.size() == 0) {
            return false;
        }

        for (RoomModel roomModel : rooms) {
            for (WallModel subWall : roomModel.realityWalls) {
                if (subWall.name.equals(wallModel.name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获得当前交点连接几条墙
     */
    public int getWallSizeByCorner(CornerModel cornerModel) {
        int wallSize = 0;
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);
            // A wall whose both ends match still counts once.
            if (isSameCorner(wallModel.startCorner, cornerModel) || isSameCorner(wallModel.endCorner, cornerModel)) {
                wallSize++;
            }
        }
        return wallSize;
    }

    /**
     * 用墙列表中同名的墙替换房间的实际墙
     */
    public void reCalculRoomWalls() {
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            for (int j = 0; j < room.tempRealityWalls.size(); j++) {
                WallModel currentWall = room.tempRealityWalls.get(j);
                for (int k = 0; k < walls.size(); k++) {
                    WallModel findWall = walls.get(k);
                    if (currentWall.name.equals(findWall.name)) {
                        try {
                            // Assumes tempRealityWalls and realityWalls are aligned by index. An
                            // index out of range is swallowed, leaving that slot unchanged. The
                            // first same-named wall in the walls list wins.
                            room.realityWalls.set(j, findWall);
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    }
                }
            }
        }
    }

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
            boolean isIntersection = GeometryUtils.segmentsOverlap(endWallWywallModel.startCorner.convertToPoint(), endWallWywallModel.endCorner.convertToPoint(), startwallModel.startCorner.convertToPoint(), startwallModel.endCorner.convertToPoint());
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

    // 对弧墙进行处理 并在新的弧墙被绘制出来以后 调用此方法 生成新的房间数据
    public WallModel dealArcWall(WallModel zhiWall, WallModel hudWall) {

        // Merges a drawn arc into the straight wall it lies on. There are three cases. When the
        // distances are equal, the arc only reshapes the existing wall. A step of 0 splits the
        // wall into an arc and one straight piece. Otherwise the arc is cut out of the wall,
        // leaving up to two straight pieces. A null argument returns null and changes nothing.
        if (zhiWall == null || hudWall == null)
            return null;

        // Arc corners without a name get a fresh id here, so the name fields written below are
        // never empty; the stop name always follows the end corner.
        if (TextUtils.isEmpty(hudWall.startCorner.name)) {
            hudWall.startCorner.name = IdGenerator.randomUuid();
            hudWall.startCornerName = hudWall.startCorner.name;
        }

        if (TextUtils.isEmpty(hudWall.endCorner.name)) {
            hudWall.endCorner.name = IdGenerator.randomUuid();
            hudWall.stopCornerName = hudWall.endCorner.name;
        }

        // Exact float comparison: only an identical distance counts as a pure reshape, in which
        // the wall keeps its name and corners and takes over the arc geometry.
        if (zhiWall.distance == hudWall.distance) { // 墙的长度都是一样的 只不过是墙的弧线改变了形状

            zhiWall.arcControlPoint = hudWall.arcControlPoint;
            zhiWall.arcwallAnchorPoint = hudWall.arcwallAnchorPoint;
            zhiWall.step = hudWall.step;
            zhiWall.stretchLength = hudWall.stretchLength;
            zhiWall.asymptotePoint1 = hudWall.asymptotePoint1;
            zhiWall.asymptotePoint2 = hudWall.asymptotePoint2;
            zhiWall.isArcwall = 1;

            // 校正弧度的上下位置
            Vector2 vector2 = new Vector2(zhiWall.endCorner.x - zhiWall.startCorner.x,
                    zhiWall.endCorner.y - zhiWall.startCorner.y);
            Vector2 v3 = new Vector2(zhiWall.arcControlPoint.x - zhiWall.startCorner.x,
                    zhiWall.arcControlPoint.y - zhiWall.startCorner.y);
            // The sign of the cross product tells which side of start→end the control point is on;
            // when it is positive the anchor's y is negated so the bulge is drawn on that side.
            if (v3.cross(vector2) > 0)
                zhiWall.arcwallAnchorPoint.y = -zhiWall.arcwallAnchorPoint.y;
            // 更新对应的房间的信息属性 取最后一个包含这面墙的房间
            RoomModel lastRoom = null;
            // The inner break only leaves the wall loop, so the search goes on and the last room
            // listing this wall wins; rooms with no realityWalls are skipped.
            for (RoomModel room : getRooms()) {
                if (room.realityWalls == null) continue;
                for (WallModel wall : room.realityWalls) {   // 查找这面墙所在的房间
                    if (zhiWall.name.equals(wall.name)) {
                        lastRoom = room;
                        break;
                    }
                }
            }
            // 如果找到了对象的房间 那么重新绘制它的这部分轮廓线 实体墙因为是弧型的 不进行数据的更改
            if (lastRoom != null) {
                // Clearing the outline makes rebuildRoom regenerate it around the reshaped wall;
                // if no room lists the wall, nothing is rebuilt.
                lastRoom.points.clear();
                rebuildRoom();
            }
            return zhiWall;
        } else if (hudWall.step == 0.0f) {   // 矢高为0时 把直线墙划分为一段弧线墙和一段直线墙

            // 本条线段两个点的坐标
            PointF point1 = zhiWall.startCorner.convertToPoint();
            PointF point2 = zhiWall.endCorner.convertToPoint();

            // 弧线两个端点的坐标
            PointF point3 = hudWall.startCorner.convertToPoint();
            PointF point4 = hudWall.endCorner.convertToPoint();

            // 判断点3是否在直线墙上
            boolean hasPoint3 = GeometryUtils.isOnSegment(point1, point2, point3);
            // length2 is the arc's chord; the endpoint checks below allow up to 1 unit of mismatch
            // between it and the span measured along the wall.
            float length2 = GeometryUtils.distance(point3, point4);
            if (hasPoint3) {    // 存在包含点3的情况

                // 点4与点1重合 且弧线长度与点1到点3的距离相差不超过1
                boolean arcFromStart = Math.abs(length2 - GeometryUtils.distance(point1, point3)) <= 1.0f
                        && GeometryUtils.isNearlyEqualPoint(point1, point4);

                if (arcFromStart) {
                    // 弧线从直线墙的起点开始 在点3处生成新的点5
                    // 后半部分的直线段从点5到原来的终点
                    CornerModel zhiWallpoint5 = new CornerModel();
                    zhiWallpoint5.name = IdGenerator.randomUuid();
                    zhiWallpoint5.x = point3.x;
                    zhiWallpoint5.y = point3.y;

                    hudWall.startCornerName = zhiWall.startCornerName;
                    hudWall.startCorner = zhiWall.startCorner;
                    hudWall.endCorner = zhiWallpoint5;
                    hudWall.stopCornerName = zhiWallpoint5.name;
                    hudWall.name = IdGenerator.randomUuid();
                    hudWall.isArcwall = 1;

                    // 校正弧度的上下位置
                    Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                            hudWall.endCorner.y - hudWall.startCorner.y);
                    Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                            hudWall.arcControlPoint.y - hudWall.startCorner.y);
                    if (v4.cross(vector4) >= 0)
                        hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                    WallModel twoZhiWall = new WallModel();
                    twoZhiWall.name = IdGenerator.randomUuid();
                    twoZhiWall.startCorner = zhiWallpoint5;
                    twoZhiWall.startCornerName = zhiWallpoint5.name;
                    twoZhiWall.endCorner = zhiWall.endCorner;
                    twoZhiWall.stopCornerName = zhiWall.endCorner.name;
                    twoZhiWall.length = zhiWall.length;
                    twoZhiWall.height = zhiWall.height;
                    // The straight remainder gets what is left of the wall's distance, e.g. 300 −
                    // 120 = 180.
                    twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                    // New walls are added before the old one is removed; the old object still
                    // holds its name, which is used below to find its openings.
                    addWall(hudWall);      // 将弧形墙添加到信息架构中
                    addWall(twoZhiWall);   // 第二段划分的直线墙添加到模型信息架构中
                    removeWall(zhiWall);    // 将原来的直线墙 从信息架构中删除

                    // 将点5添加到模型信息架构中
                    addCorner(zhiWallpoint5);

                    // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                    ArrayList<WallModel> modelWalls = new ArrayList<>();
                    // Only the straight remainder is offered, so an opening is moved only when its
                    // midpoint lies on that piece; any other opening keeps the removed wall's
                    // name.
                    modelWalls.add(twoZhiWall);

                    changeOpenModelReferWall(zhiWall.name, modelWalls);

                    rebuildRoom();    // 更新之后 重新绘制墙的实体
                } else {
                    // 弧线从点3开始 到直线墙的终点结束
                    // 前半部分的直线段从原来的起点到点5
                    CornerModel zhiWallpoint5 = new CornerModel();
                    // Otherwise the arc runs from point 3 to the wall's end, and the straight
                    // piece keeps the wall's start.
                    zhiWallpoint5.name = IdGenerator.randomUuid();
                    zhiWallpoint5.x = point3.x;
                    zhiWallpoint5.y = point3.y;
                    hudWall.startCornerName = zhiWallpoint5.name;
                    hudWall.startCorner = zhiWallpoint5;
                    hudWall.endCorner = zhiWall.endCorner;
                    hudWall.stopCornerName = zhiWall.endCorner.name;
                    hudWall.name = IdGenerator.randomUuid();
                    hudWall.isArcwall = 1;

                    // 校正弧度的上下位置
                    Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                            hudWall.endCorner.y - hudWall.startCorner.y);
                    Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                            hudWall.arcControlPoint.y - hudWall.startCorner.y);
                    if (v4.cross(vector4) > 0)
                        hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                    WallModel twoZhiWall = new WallModel();
                    twoZhiWall.name = IdGenerator.randomUuid();
                    twoZhiWall.startCorner = zhiWall.startCorner;
                    twoZhiWall.startCornerName = zhiWall.startCorner.name;
                    twoZhiWall.endCorner = zhiWallpoint5;
                    twoZhiWall.stopCornerName = zhiWallpoint5.name;
                    twoZhiWall.length = zhiWall.length;
                    twoZhiWall.height = zhiWall.height;
                    twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                    addWall(hudWall);    // 将弧形墙添加到信息架构中
                    addWall(twoZhiWall); // 第二段划分的直线墙添加到模型信息架构中
                    removeWall(zhiWall); // 将原来的直线墙 从信息架构中删除

                    // 将点5添加到模型信息架构中
                    addCorner(zhiWallpoint5);

                    // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                    ArrayList<WallModel> modelWalls2 = new ArrayList<>();
                    modelWalls2.add(twoZhiWall);
                    changeOpenModelReferWall(zhiWall.name, modelWalls2);

                    rebuildRoom();    // 更新之后 重新绘制墙的实体
                }
                return hudWall;
            } else if (Math.abs(length2 - GeometryUtils.distance(point1, point4)) <= 1.0f
                    && GeometryUtils.isNearlyEqualPoint(point1, point3)) {  // 点3与点1重合

                // 弧线从直线墙的起点开始 在点4处生成新的点5
                // 后半部分的直线段从点5到原来的终点
                CornerModel zhiWallpoint5 = new CornerModel();
                // Point 3 is off the wall: when point 3 matches the wall's start and point 4 is
                // about one chord away, the arc starts at the wall's start and point 4 becomes the
                // split corner.
                zhiWallpoint5.name = IdGenerator.randomUuid();
                zhiWallpoint5.x = point4.x;
                zhiWallpoint5.y = point4.y;

                hudWall.startCornerName = zhiWall.startCornerName;
                hudWall.startCorner = zhiWall.startCorner;
                hudWall.endCorner = zhiWallpoint5;
                hudWall.stopCornerName = zhiWallpoint5.name;
                hudWall.name = IdGenerator.randomUuid();
                hudWall.isArcwall = 1;

                // 校正弧度的上下位置
                Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                        hudWall.endCorner.y - hudWall.startCorner.y);
                Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                        hudWall.arcControlPoint.y - hudWall.startCorner.y);
                if (v4.cross(vector4) > 0)
                    hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                WallModel twoZhiWall = new WallModel();
                twoZhiWall.name = IdGenerator.randomUuid();
                twoZhiWall.startCorner = zhiWallpoint5;
                twoZhiWall.startCornerName = zhiWallpoint5.name;
                twoZhiWall.endCorner = zhiWall.endCorner;
                twoZhiWall.stopCornerName = zhiWall.endCorner.name;
                twoZhiWall.length = zhiWall.length;
                twoZhiWall.height = zhiWall.height;
                twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                addWall(hudWall);    // 将弧形墙添加到信息架构中
                addWall(twoZhiWall); // 第二段划分的直线墙添加到模型信息架构中
                removeWall(zhiWall); // 将原来的直线墙 从信息架构中删除

                // 将点5添加到模型信息架构中
                addCorner(zhiWallpoint5);

                // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                ArrayList<WallModel> modelWalls2 = new ArrayList<>();
                modelWalls2.add(twoZhiWall);
                changeOpenModelReferWall(zhiWall.name, modelWalls2);

                rebuildRoom();// 更新之后 重新绘制墙的实体
            } else {
                // 弧线从点4开始 到直线墙的终点结束
                // 前半部分的直线段从原来的起点到点5
                CornerModel zhiWallpoint5 = new CornerModel();
                // Every remaining layout is taken as an arc from point 4 to the wall's end, with
                // no further position check.
                zhiWallpoint5.name = IdGenerator.randomUuid();
                zhiWallpoint5.x = point4.x;
                zhiWallpoint5.y = point4.y;

                hudWall.startCornerName = zhiWallpoint5.name;
                hudWall.startCorner = zhiWallpoint5;
                hudWall.endCorner = zhiWall.endCorner;
                hudWall.stopCornerName = zhiWall.endCorner.name;
                hudWall.name = IdGenerator.randomUuid();
                hudWall.isArcwall = 1;

                // 校正弧度的上下位置
                Vector2 vector4 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                        hudWall.endCorner.y - hudWall.startCorner.y);
                Vector2 v4 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                        hudWall.arcControlPoint.y - hudWall.startCorner.y);
                if (v4.cross(vector4) > 0)
                    hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

                WallModel twoZhiWall = new WallModel();
                twoZhiWall.name = IdGenerator.randomUuid();
                twoZhiWall.startCorner = zhiWall.startCorner;
                twoZhiWall.startCornerName = zhiWall.startCorner.name;
                twoZhiWall.endCorner = zhiWallpoint5;
                twoZhiWall.stopCornerName = zhiWallpoint5.name;
                twoZhiWall.length = zhiWall.length;
                twoZhiWall.height = zhiWall.height;
                twoZhiWall.distance = zhiWall.distance - hudWall.distance;

                addWall(hudWall);    // 将弧形墙添加到信息架构中
                addWall(twoZhiWall); // 第二段划分的直线墙添加到模型信息架构中
                removeWall(zhiWall); // 将原来的直线墙 从信息架构中删除

                // 将点5添加到模型信息架构中
                addCorner(zhiWallpoint5);

                // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
                ArrayList<WallModel> modelWalls2 = new ArrayList<>();
                modelWalls2.add(twoZhiWall);
                changeOpenModelReferWall(zhiWall.name, modelWalls2);

                rebuildRoom();    // 更新之后 重新绘制墙的实体
            }
            return hudWall;
        }

        // 本条线段两个点的坐标
        PointF sdfPoint1 = zhiWall.startCorner.convertToPoint();
        // General case with a nonzero step: the arc's endpoints are measured from the wall's start
        // to decide its orientation.
        PointF endPoint2 = zhiWall.endCorner.convertToPoint();
        // 弧线两个端点的坐标
        PointF sdfPoint3 = hudWall.startCorner.convertToPoint();
        PointF sdfPoint4 = hudWall.endCorner.convertToPoint();

        // 直线墙起点到弧线两个端点的距离
        float dist3 = GeometryUtils.distance(sdfPoint1, sdfPoint3);
        float dist4 = GeometryUtils.distance(sdfPoint1, sdfPoint4);

        // 与弧线相连的直线墙
        WallModel zhiWallFirst;
        // 三段划分时弧线之后的直线墙
        WallModel theOneWall = null;
        // The wall is longer than the arc's distance plus its step, so it is cut into straight,
        // arc, straight pieces, e.g. 500 against 200 + 20.
        if (zhiWall.distance > hudWall.distance + hudWall.step) {  // 原来的墙比弧墙长 划分为直线墙 弧线墙 直线墙三段

            // Reorients the arc so that it starts at the end nearer the wall's start; new corners
            // with new names replace the drawn ones.
            if (dist3 > dist4) {
                // 点4离起点更近 弧线的两个端点交换 重新生成两个点
                CornerModel pos1 = new CornerModel();
                pos1.name = IdGenerator.randomUuid();
                pos1.x = sdfPoint4.x;
                pos1.y = sdfPoint4.y;
                CornerModel pos2 = new CornerModel();
                pos2.name = IdGenerator.randomUuid();
                pos2.x = sdfPoint3.x;
                pos2.y = sdfPoint3.y;
                hudWall.startCorner = pos1;
                hudWall.startCornerName = pos1.name;
                hudWall.endCorner = pos2;
                hudWall.stopCornerName = pos2.name;
                hudWall.isArcwall = 1;
                hudWall.name = IdGenerator.randomUuid();
            } else {
                // Already in order: the drawn corners are kept but renamed, which replaces any
                // names set at the top.
                hudWall.startCorner.name = IdGenerator.randomUuid();
                hudWall.startCornerName = hudWall.startCorner.name;
                hudWall.endCorner.name = IdGenerator.randomUuid();
                hudWall.stopCornerName = hudWall.endCorner.name;
                hudWall.name = IdGenerator.randomUuid();
                hudWall.isArcwall = 1;
            }
            // lengthb is the on-screen gap from the wall's start to the arc's start; it is turned
            // into a distance through AppUtils2.halfDimen and then divided by 0.05, i.e.
            // multiplied by 20.
            float lengthb = GeometryUtils.distance(sdfPoint1
                    , hudWall.startCorner.convertToPoint());
            zhiWallFirst = new WallModel();
            zhiWallFirst.name = IdGenerator.randomUuid();
            zhiWallFirst.startCorner = zhiWall.startCorner;
            zhiWallFirst.startCornerName = zhiWall.startCorner.name;
            zhiWallFirst.endCorner = hudWall.startCorner;
            zhiWallFirst.stopCornerName = hudWall.startCorner.name;
            zhiWallFirst.length = zhiWall.length;
            zhiWallFirst.height = zhiWall.height;
            zhiWallFirst.distance = AppUtils2.halfDimen(lengthb, FWApplication.getInstance()) / 0.05f;
            zhiWallFirst.isArcwall = 0;
            // The last straight piece takes the remainder, e.g. 500 − 150 − 200 = 150; the step is
            // not subtracted.
            float zhiWallMax = zhiWall.distance - zhiWallFirst.distance - hudWall.distance;
            theOneWall = new WallModel();
            theOneWall.name = IdGenerator.randomUuid();
            theOneWall.startCorner = hudWall.endCorner;
            theOneWall.startCornerName = hudWall.endCorner.name;
            theOneWall.endCorner = zhiWall.endCorner;
            theOneWall.stopCornerName = zhiWall.endCorner.name;
            theOneWall.length = zhiWall.length;
            theOneWall.height = zhiWall.height;
            theOneWall.distance = zhiWallMax;
            theOneWall.isArcwall = 0;

        } else if (zhiWall.distance == hudWall.distance + hudWall.step) {  // 弧墙单位长 和原来的墙单位长 刚好相等
            // Equal lengths are compared exactly, and the arc must touch one end of the wall at
            // zero distance. Here it starts at the wall's start, so one straight piece runs from
            // the arc's end to the wall's end.
            if (dist3 == 0) {   // 弧线的起点在直线墙的起点处
                hudWall.name = IdGenerator.randomUuid();
                hudWall.isArcwall = 1;
                zhiWallFirst = new WallModel();
                zhiWallFirst.name = IdGenerator.randomUuid();
                zhiWallFirst.startCorner = hudWall.endCorner;
                zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                zhiWallFirst.endCorner = zhiWall.endCorner;
                zhiWallFirst.stopCornerName = zhiWall.endCorner.name;
                zhiWallFirst.length = zhiWall.length;
                zhiWallFirst.height = zhiWall.height;
                zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                zhiWallFirst.isArcwall = 0;
            } else if (dist4 == 0) {   // 弧线的终点在直线墙的起点处 交换弧线的两个端点
                // The arc's end touches the wall's start, so its corners are swapped to make it
                // start there.
                CornerModel corner = hudWall.startCorner;
                hudWall.startCorner = hudWall.endCorner;
                hudWall.endCorner = corner;
                hudWall.startCornerName = hudWall.startCorner.name;
                hudWall.stopCornerName = hudWall.endCorner.name;
                hudWall.name = IdGenerator.randomUuid();
                hudWall.isArcwall = 1;
                zhiWallFirst = new WallModel();
                zhiWallFirst.name = IdGenerator.randomUuid();
                zhiWallFirst.startCorner = hudWall.endCorner;
                zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                zhiWallFirst.endCorner = zhiWall.endCorner;
                zhiWallFirst.stopCornerName = zhiWall.endCorner.name;
                zhiWallFirst.length = zhiWall.length;
                zhiWallFirst.height = zhiWall.height;
                zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                zhiWallFirst.isArcwall = 0;
            } else {
                // 继续判断是否有某个端点与直线墙的终点重合
                float endDist3 = GeometryUtils.distance(endPoint2, sdfPoint3);
                float endDist4 = GeometryUtils.distance(endPoint2, sdfPoint4);
                // The arc's start touches the wall's end: the corners are swapped so the arc ends
                // there, and the straight piece runs from the wall's start to the arc's start.
                if (endDist3 == 0) {
                    CornerModel corner = hudWall.startCorner;
                    hudWall.startCorner = hudWall.endCorner;
                    hudWall.endCorner = corner;
                    hudWall.startCornerName = hudWall.startCorner.name;
                    hudWall.stopCornerName = hudWall.endCorner.name;
                    hudWall.name = IdGenerator.randomUuid();
                    hudWall.isArcwall = 1;
                    zhiWallFirst = new WallModel();
                    zhiWallFirst.name = IdGenerator.randomUuid();
                    zhiWallFirst.startCorner = zhiWall.startCorner;
                    zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                    zhiWallFirst.endCorner = hudWall.startCorner;
                    zhiWallFirst.stopCornerName = hudWall.startCorner.name;
                    zhiWallFirst.length = zhiWall.length;
                    zhiWallFirst.height = zhiWall.height;
                    zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                    zhiWallFirst.isArcwall = 0;
                } else if (endDist4 == 0) {
                    hudWall.name = IdGenerator.randomUuid();
                    hudWall.isArcwall = 1;
                    zhiWallFirst = new WallModel();
                    zhiWallFirst.name = IdGenerator.randomUuid();
                    zhiWallFirst.startCorner = zhiWall.startCorner;
                    zhiWallFirst.startCornerName = zhiWallFirst.startCorner.name;
                    zhiWallFirst.endCorner = hudWall.startCorner;
                    zhiWallFirst.stopCornerName = hudWall.startCorner.name;
                    zhiWallFirst.length = zhiWall.length;
                    zhiWallFirst.height = zhiWall.height;
                    zhiWallFirst.distance = zhiWall.distance - hudWall.distance;
                    zhiWallFirst.isArcwall = 0;
                } else {
                    // The arc touches neither end: no straight piece is made, only the arc
                    // replaces the wall, and openings keep the old wall name because the list
                    // passed below is empty.
                    zhiWallFirst = null;
                }
            }
        } else {
            // For a wall shorter than the arc plus its step, no straight piece is made either.
            zhiWallFirst = null;
        }

        // 校正弧度的上下位置
        Vector2 vector2 = new Vector2(hudWall.endCorner.x - hudWall.startCorner.x,
                hudWall.endCorner.y - hudWall.startCorner.y);
        // The side check runs after any swap above, because reversing start→end flips the sign of
        // the cross product.
        Vector2 v3 = new Vector2(hudWall.arcControlPoint.x - hudWall.startCorner.x,
                hudWall.arcControlPoint.y - hudWall.startCorner.y);
        if (v3.cross(vector2) > 0)
            hudWall.arcwallAnchorPoint.y = -hudWall.arcwallAnchorPoint.y;

        addWall(hudWall);
        if (zhiWallFirst != null)
            addWall(zhiWallFirst);
        if (theOneWall != null)
            addWall(theOneWall);
        removeWall(zhiWall);
        // Both arc corners are registered, even when they are the wall's own corners.
        addCorner(hudWall.startCorner);
        addCorner(hudWall.endCorner);

        // 在弧墙数据更改之后 直接替换门窗信息所依存的墙的name
        ArrayList<WallModel> modelWalls = new ArrayList<>();
        if (zhiWallFirst != null)
            modelWalls.add(zhiWallFirst);
        if (theOneWall != null)
            modelWalls.add(theOneWall);
        changeOpenModelReferWall(zhiWall.name, modelWalls);

        rebuildRoom();
        return hudWall;
    }

    // 当弧墙移动之后 需要更新门的数据 对位处于弧线和直线中的部分 进行更新
    private void changeOpenModelReferWall(String wallCode, ArrayList<WallModel> moveDateWalls) {

        // 如果所被删除的墙信息和所移动到的墙的信息为空 那么直接返回
        if (TextUtils.isEmpty(wallCode) || moveDateWalls == null || moveDateWalls.size() <= 0
                || getOpenings() == null)
            return;

        // Returns without change for an empty name, an empty target list or missing openings.
        ArrayList<OpeningModel> openModels = getOpenings();

        try {
            // 先将所需要进行处理的门信息对象提取出来
            ArrayList<OpeningModel> doModels = new ArrayList<>();
            for (int i = 0; i < openModels.size(); i++) {
                if (wallCode.equals(openModels.get(i).wallName))
                    doModels.add(openModels.get(i));
            }

            // Openings are collected first; each one then takes the first target wall whose
            // segment contains its midpoint, and openings on none of them keep the old name.
            for (OpeningModel model : doModels) {
                for (WallModel wallf : moveDateWalls) {   // 判断门是位于哪条移动墙上

                    // The opening's position is the midpoint of its first two points. Fewer than
                    // two points throws; the catch below logs it and skips all remaining openings.
                    PointF openPoint = new PointF((model.points.get(0).x + model.points.get(1).x) / 2
                            , (model.points.get(0).y + model.points.get(1).y) / 2);

                    boolean isEqualWall = GeometryUtils.isOnSegment(wallf.startCorner.convertToPoint(),
                            wallf.endCorner.convertToPoint(), openPoint);

                    if (isEqualWall) {   // 判断门的点在这条新的线段上 不考虑宽度
                        model.wallName = wallf.name;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Logger.e("DrawModel", "changeOpenModelReferWall---" + e.getMessage());
        }
    }

    /**
     * 在某条边移动之后 需要判断墙的上下关系 来确定弧线的上下部分
     */
    private Vector2 getWallVector(WallModel wall) {
        // Returns end minus start; a null wall gives null.
        if (wall != null) {
            Vector2 vector = new Vector2();
            vector.x = wall.endCorner.x - wall.startCorner.x;
            vector.y = wall.endCorner.y - wall.startCorner.y;
            return vector;
        }
        return null;
    }

    /**
     * Replaces an arc wall with one straight wall spanning the outermost corners. Straight walls
     * that are parallel to it and share an endpoint with it are absorbed into the new wall.
     * Returns false when there are no walls, when no room lists the wall, or on any exception,
     * which is not logged.
     */
    public boolean deleteArcWall(WallModel wallm) {

        ArrayList<WallModel> walls = getWalls();
        if (walls == null || walls.size() == 0) {
            return false;
        }

        try {
            /********* 找到删除墙所处的房间对象 这个是必须要知道的数据 ***********/

            RoomModel lastRoom = null;
            for (RoomModel room : getRooms()) {
                if (room.realityWalls == null) continue;
                for (WallModel wall : room.realityWalls) {   // 查找这面墙所在的房间
                    if (wallm.name.equals(wall.name)) {
                        lastRoom = room;
                        break;
                    }
                }
            }
            if (lastRoom == null) return false; // 删除失败 找不到这个房间对象

            int wcount = walls.size();
            ArrayList<WallModel> delWalls = new ArrayList<>();
            CornerModel minPoint = null, maxPoint = null;
            /********* 找出可以连接的墙面进行匹配 将数据处理完成 ***********/

            // 循环匹配到两条线段的相交点 当获取到所有的相交的线段数据 那么就删除下来 并找出最上面或者左边的点
            // 根据最上面或者左边的点和最下面或者右边的点 生成直线墙 清掉原来的数据 再重新加载

            boolean isHeng = Math.abs(wallm.startCorner.x - wallm.endCorner.x) <= 1; // true 是竖线

            // A wall whose ends differ by at most 1 in x counts as vertical and its ends are
            // ordered by y; all other walls are ordered by x.
            if (isHeng) {      // 先判断这条墙的算法类型 在不同的类型中 得到坐标点的最大值区间
                minPoint = wallm.startCorner.y < wallm.endCorner.y ? wallm.startCorner : wallm.endCorner;
                maxPoint = wallm.startCorner.y > wallm.endCorner.y ? wallm.startCorner : wallm.endCorner;
            } else {
                minPoint = wallm.startCorner.x < wallm.endCorner.x ? wallm.startCorner : wallm.endCorner;
                maxPoint = wallm.startCorner.x > wallm.endCorner.x ? wallm.startCorner : wallm.endCorner;
            }

            // Only walls touching wallm's own ends are merged, not walls chained further along.
            for (int i = 0; i < wcount; i++) {   // 遍历所有的直线墙段 找出所有的相交点
                // For every i in range this index equals i.
                int index = (i + wcount) % wcount;
                WallModel wpoint = walls.get(index);
                if (wpoint.isArcwall == 1)
                    continue;                                              // 如果是弧形墙 直接下一个
                if (wpoint.name.equals(wallm.name))
                    continue;                                          // 对比的直线名字相同 直接跳过
                if (delWalls.contains(wpoint))
                    continue;                                          // 已经存在在删除的列表中 直接跳过

                // 找出所有的线段端点一致的线段
                PointF p1 = wallm.startCorner.convertToPoint();
                PointF p2 = wallm.endCorner.convertToPoint();
                PointF p3 = wpoint.startCorner.convertToPoint();
                PointF p4 = wpoint.endCorner.convertToPoint();
                if (GeometryUtils.areParallel(p1, p2, p3, p4) &&
                        (GeometryUtils.isNearlyEqualPoint(p1, p3)
                                || GeometryUtils.isNearlyEqualPoint(p1, p4)
                                || GeometryUtils.isNearlyEqualPoint(p2, p3)
                                || GeometryUtils.isNearlyEqualPoint(p2, p4))) {  // 两条线段平行 并且有共同的端点

                    // Min and max are extended over both ends of each merged wall, e.g. walls
                    // spanning x 0..100, 100..250 and 250..300 give a new wall from 0 to 300.
                    delWalls.add(wpoint);

                    // 找出最小值和最大值
                    if (isHeng) {      // 先判断这条墙的算法类型 在不同的类型中 得到坐标点的最大值区间
                        minPoint = (wpoint.startCorner.y < minPoint.y ? wpoint.startCorner : minPoint);
                        minPoint = (wpoint.endCorner.y < minPoint.y ? wpoint.endCorner : minPoint);
                        maxPoint = (wpoint.startCorner.y > maxPoint.y ? wpoint.startCorner : maxPoint);
                        maxPoint = (wpoint.endCorner.y > maxPoint.y ? wpoint.endCorner : maxPoint);
                    } else {
                        minPoint = (wpoint.startCorner.x < minPoint.x ? wpoint.startCorner : minPoint);
                        minPoint = (wpoint.endCorner.x < minPoint.x ? wpoint.endCorner : minPoint);
                        maxPoint = (wpoint.startCorner.x > maxPoint.x ? wpoint.startCorner : maxPoint);
                        maxPoint = (wpoint.endCorner.x > maxPoint.x ? wpoint.endCorner : maxPoint);
                    }
                }
            }
            // wallm goes in last so its openings are moved along with those of the merged walls.
            delWalls.add(wallm);

            /********* 处理完成 中间的弧线和找到的直线墙 对其进行删除 并将所有的点位信息也删除 ***********/
            for (WallModel wall1 : delWalls) {
                // The corners of every removed wall are dropped, minPoint and maxPoint included;
                // those two are added back below.
                removeWall(wall1);
                removeCorner(wall1.startCorner, getCorners());
                removeCorner(wall1.endCorner, getCorners());
            }

            /********* 对空出来的地方 划分出一个直线墙 然后再给门窗信息处理其中的门窗信息 ***********/
            WallModel twoZhiWall = new WallModel();
            twoZhiWall.name = IdGenerator.randomUuid();
            // Length and height come from the canvas limits, not from the removed walls.
            twoZhiWall.length = AppConfig.CANVAS_WIDTH_LIMIT;
            twoZhiWall.height = AppConfig.CANVAS_HEIGHT_LIMIT;
            // Distance is the on-screen length times 10, e.g. 35.5 → 355.
            twoZhiWall.distance = GeometryUtils.distance(minPoint.convertToPoint(), maxPoint.convertToPoint()) * 10f;
            twoZhiWall.isArcwall = 0;
            twoZhiWall.startCorner = minPoint;
            twoZhiWall.startCornerName = minPoint.name;
            twoZhiWall.endCorner = maxPoint;
            twoZhiWall.stopCornerName = maxPoint.name;
            addWall(twoZhiWall);
            addCorner(minPoint);
            addCorner(maxPoint);
            // Clearing the room outline makes rebuildRoom regenerate it.
            lastRoom.points.clear();

            changeOpenModelReferWall(delWalls, twoZhiWall);

            rebuildRoom();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 删除弧墙之后 把依附在被删除的墙上的门窗 转移到新生成的直线墙上
    private void changeOpenModelReferWall(ArrayList<WallModel> delWalls, WallModel twoZhiWall) {

        // 如果所被删除的墙信息和所移动到的墙的信息为空 那么直接返回
        if (delWalls.size() <= 0 || twoZhiWall == null)
            return;

        // Deleted names are joined with commas and each opening's wallName is matched by
        // substring, so a name contained within any deleted name also matches.
        try {
            // 将所删除的墙的信息转变为字符串
            StringBuilder stringBuilder = new StringBuilder();
            for (WallModel wall : delWalls) {
                stringBuilder.append(wall.name);
                stringBuilder.append(",");
            }

            // 开始对所有的门的信息进行处理
            for (int i = 0; i < getOpenings().size(); i++) {
                if (stringBuilder.toString().contains(getOpenings().get(i).wallName)) {   // 这个墙面信息删除了
                    getOpenings().get(i).wallName = twoZhiWall.name;
                }
            }

        } catch (Exception e) {
            Logger.e("DrawModel", "changeOpenModelReferWall---" + e.getMessage());
        }
    }

    /**
     * 根据弦长和矢高 得到弓形的面积大小
     * S = r^2 * arcsin(a / 2r) - (r - h) * a / 2
     */
    public float getArcArea(float a, float h) {
        // r is the circle radius from chord a and height h. E.g. a = 4, h = 1 gives r = 2.5,
        // half-angle asin(0.8) ≈ 0.927, and area ≈ 0.927·6.25 − 2·1.5 ≈ 2.80. h must be nonzero.
        // Since asin returns at most π/2, the result only fits arcs no higher than r.
        float r = h / 2f + a * a / (8f * h);
        float degreen = (float) Math.asin(a / (2f * r));
        return degreen * r * r - a * 0.5f * (r - h);
    }


    /**
     * 根据弦长和矢高 得到弧线的长度
     * C = 2r * arcsin(a / 2r)
     */
    public float getArcLength(float a, float h) {
        // The same example gives d = 5 and length 5·asin(0.8) ≈ 4.64.
        float d = (h / 2f + a * a / (h * 8f)) * 2f;   // 圆的直径
        return d * (float) Math.asin(a / d);
    }

    private ArrayList<LineSegment> dealArcOutLines(ArrayList<LineSegment> outLines) {
        // With no arc walls, the input list itself is returned.
        ArrayList<LineSegment> finalLine = outLines;
        ArrayList<WallModel> arcWalls = new ArrayList<>();
        ArrayList<WallModel> wallModels = getWalls();
        for (WallModel wallModel : wallModels) {
            if (wallModel.isArcwall == 1) {
                arcWalls.add(wallModel);
            }
        }
        if (arcWalls.size() > 0) {
            ArrayList<LineSegment> newOutLine = new ArrayList<>();
            designOriginOutLine(outLines, arcWalls, this, newOutLine);
            finalLine = newOutLine;
        }
        return finalLine;
    }

    private void designOriginOutLine(ArrayList<LineSegment> originLines, ArrayList<WallModel> arcWalls
            , DrawModel markModel, ArrayList<LineSegment> newOutLine) {
        ArrayList<LineSegment> dealLines = new ArrayList<>();
        for (LineSegment lineSegment : originLines) {
            if (arcWalls.size() > 0) {                  //是否存在与该线段重叠的弧线墙

                // Only the first crossing arc is used for a segment in each pass.
                ArrayList<WallModel> crossWall = DrawHelper.getIntersectingArcWalls(lineSegment, arcWalls);
                if (crossWall.size() > 0) {   // 如果的确是存在与这条线段当中的 那么进行下列的绘制
                    // 如果存在了一根线段同时和2根或者是多根弧线相交的时候 只选择一根弧线来进行处理
                    ArrayList<LineSegment> redesignLines = DrawHelper.getSplitLines(crossWall.get(0), lineSegment, markModel);
                    if (redesignLines == null || redesignLines.size() == 0) {
                        newOutLine.add(lineSegment);
                        continue;
                    }
                    //重绘线段
                    for (int i = 0; i < redesignLines.size(); i++) {
                        // With one crossing arc, every piece goes to the output. With more, every
                        // piece but the last is queued and split again on the next pass. The last
                        // piece always goes to the output.
                        LineSegment redesignLine = redesignLines.get(i);// 这里是获取到生成的线段集合中的一根线段数据
                        if (i == redesignLines.size() - 1) {              // 最后需要添加进入入列的线段
                            newOutLine.add(redesignLine);
                        } else if (crossWall.size() == 1) {           // 一段线段中只有一根弧线和它相交的时候
                            newOutLine.add(redesignLine);
                        } else if (crossWall.size() >= 2) {           // 一段线段中有多根弧线和它相交的时候
                            dealLines.add(redesignLine);
                        }
                    }
                } else {
                    newOutLine.add(lineSegment);
                }
            } else {
                newOutLine.add(lineSegment);

            }
        }
        // Recursion ends once a pass queues nothing.
        if (dealLines.size() > 0) {
            designOriginOutLine(dealLines, arcWalls, markModel, newOutLine);
        }
    }

    // 判断生成的墙面是否合理
    public boolean isErrorWall(WallModel wall) {

        // A wall is invalid when either corner is missing or sits exactly at (0, 0), or when its
        // distance is not positive; the null checks run before each convertToPoint call.
        if (wall.startCorner == null ||
                wall.startCorner.convertToPoint().equals(new PointF(0, 0)) ||
                wall.endCorner == null ||
                wall.endCorner.convertToPoint().equals(new PointF(0, 0)) ||
                wall.distance <= 0)
            return true;
        else
            return false;
    }


    public int getTwoLineAngle(PointF pfA1, PointF pfA2, PointF pfB1, PointF pfB2) {
        if (pfA1 == null || pfB1 == null || pfA2 == null || pfB2 == null) {
            return -1;
        } else {
            //向量A1--A2
            Vector2 vector2A = new Vector2(pfA2.x - pfA1.x, pfA2.y - pfA1.y);
            Vector2 vector2B = new Vector2(pfB2.x - pfB1.x, pfB2.y - pfB1.y);
            double angle = vector2A.angleTo(vector2B);
            angle = Math.toDegrees(angle);
            // The angle is truncated toward zero, so 89.9° becomes 89. -1 is also returned when
            // any point is null.
            return (int) angle;
        }
    }

    public WallModel getWallByCornerName(String s) {
        // A null or empty name, or no walls, gives null.
        if (s == null || s.equals("") || walls == null || walls.size() <= 0) {
            return null;
        } else {
            // Scans from the newest wall backward, so the latest wall touching that corner wins.
            for (int i = walls.size() - 1; i >= 0; i--) {
                WallModel w = walls.get(i);
                if (w != null && (s.equals(w.startCornerName) || s.equals(w.stopCornerName))) {
                    return w;
                }
            }
            return null;
        }
    }

    /**
     * 绘制正在绘制的房间
     *
     * @return HashMap<String, Object>
     * HashMap.get("flag"),0房间未闭合，1房间闭合
     * HashMap.get("model"),当前的房间
     */
    public HashMap<String, Object> drawRoomPre(PointF pf, RoomModel curRoomMd) {
        //是否闭合
        HashMap<String, Object> result = new HashMap<>();
        result.put("flag", "0");
        if (curRoomMd == null && this.getCorners() != null && this.getCorners().size() > 1) {//判断房间是否闭合
            for (int i = walls.size() - 1; i > 0; i--) {
                WallModel wMd = walls.get(i);
                if (wMd == null || !isErrorWall(wMd)) {
                    ArrayList<RoomModel> crList = this.getRoomsWithWall(wMd);
                    if (crList.size() == 0) {
                        boolean isOpen = false;
                        PointF pf1 = new PointF(wMd.startCorner.x, wMd.startCorner.y);
                        PointF pf2 = new PointF(wMd.endCorner.x, wMd.endCorner.y);
                        for (OpeningModel op : openings) {
                            // Only opening types 1003 and 1005 are considered.
                            if ((1003 == op.openingType || op.openingType == 1005)) {
                                // A wall with no room counts as bridged only when its ends equal
                                // points 4 and 5 of such an opening, in either order.
                                // PointF.equals compares exact floats.
                                if ((pf1.equals(op.points.get(4)) && pf2.equals(op.points.get(5)))
                                        || (pf1.equals(op.points.get(5)) && pf2.equals(op.points.get(4)))) {
                                    isOpen = true;
                                }
                            }
                        }
                        if (!isOpen) {
                            // One unbridged wall is enough to report flag "0" with no model.
                            return result;
                        }
                    }
                }
            }
        }
        //房间尺寸
        float roomWidth = AppUtils2.twiceDimen(125.0F, FWApplication.getInstance());
        float roomHeight = AppUtils2.twiceDimen(125.0F, FWApplication.getInstance());
        //修正中心点，
        pf.x = pf.x - 0;
        // This shifts the caller's point in place, 150 units up.
        pf.y = pf.y - 150;
        //构造默认房间
        RoomModel resultRoom = new RoomModel();
        OpeningModel tempOpening = null;
        // The current room's door is kept while pf stays near it. Otherwise the first qualifying
        // opening is used.
        if (curRoomMd != null && checkOpen(curRoomMd.door, pf, roomHeight)) {
            tempOpening = curRoomMd.door;
        }
        ArrayList<OpeningModel> openings = this.getOpenings();//获取当前的所有openings
        if (tempOpening == null && openings != null && openings.size() > 0) {
            for (OpeningModel openingModel : openings) {
                if (1003 == openingModel.openingType || openingModel.openingType == 1005) {
                    if (checkOpen(openingModel, pf, roomHeight)) {
                        tempOpening = openingModel;
                        break;
                    }
                }
            }
        }
        if (tempOpening != null) {//自动适配
            PointF pf1, pf2, pf3, pf4;
            Vector2 oe = new Vector2(tempOpening.points.get(4).x - tempOpening.points.get(0).x, tempOpening.points.get(4).y - tempOpening.points.get(0).y);
            // This is the vector from the midpoint of points 0–1 to the midpoint of 4–5, stretched
            // by 1.1. The test centre therefore lies 10% past the 4–5 edge, and if that spot is
            // already inside a room, the default square is used.
            Vector2 roomF = new Vector2(((tempOpening.points.get(4).x + tempOpening.points.get(5).x) / 2 - (tempOpening.points.get(0).x + tempOpening.points.get(1).x) / 2),
                    ((tempOpening.points.get(4).y + tempOpening.points.get(5).y) / 2) - ((tempOpening.points.get(0).y + tempOpening.points.get(1).y) / 2));
            roomF = roomF.scale(1.1f);
            PointF pfRoomCenter = new PointF((tempOpening.points.get(0).x + tempOpening.points.get(1).x) / 2 + roomF.x
                    , (tempOpening.points.get(0).y + tempOpening.points.get(1).y) / 2 + roomF.y);
            boolean isInRoom = false;
            for (RoomModel r : getRooms()) {
                if (GeometryUtils.isPointInPolygon(r.points, pfRoomCenter)) {
                    isInRoom = true;
                    break;
                }
            }
            if (!isInRoom) {
                // Example: width 900 gives 90. The edge along the opening is then 180 when inLine,
                // and the room depth is always 2·90 = 180.
                float halfDisC = tempOpening.width / 10.0F;
                PointF projectPF = GeometryUtils.projectOntoLine(pf, tempOpening.points.get(4), tempOpening.points.get(5));
                boolean inLine = GeometryUtils.isOnSegment(tempOpening.points.get(4), tempOpening.points.get(5), projectPF);
                float dis4 = GeometryUtils.distance(projectPF, tempOpening.points.get(4));
                float dis5 = GeometryUtils.distance(projectPF, tempOpening.points.get(5));
                Vector2 ef;
                // The projection is off the opening, so the edge runs from the far end to one
                // opening length beyond the near end. Example: point 4 (100,0) and point 5 (0,0),
                // nearer 4, give an edge from (0,0) to (200,0).
                if (!inLine) {
                    Logger.e("inLine", "false--------");
                    PointF centerPF = dis4 < dis5 ? tempOpening.points.get(5) : tempOpening.points.get(4);
                    if (dis4 < dis5) {
                        ef = new Vector2(tempOpening.points.get(4).x - tempOpening.points.get(5).x, tempOpening.points.get(4).y - tempOpening.points.get(5).y);
                        ef = ef.scale(2);
                        pf2 = new PointF(ef.x + tempOpening.points.get(5).x, ef.y + tempOpening.points.get(5).y);
                        pf1 = centerPF;
                        pf3 = tempOpening.points.get(4);
                        pf4 = pf2;
                    } else {
                        ef = new Vector2(tempOpening.points.get(5).x - tempOpening.points.get(4).x, tempOpening.points.get(5).y - tempOpening.points.get(4).y);
                        ef = ef.scale(2);
                        pf1 = new PointF(ef.x + tempOpening.points.get(4).x, ef.y + tempOpening.points.get(4).y);
                        pf2 = centerPF;
                        pf3 = tempOpening.points.get(5);
                        pf4 = pf1;
                    }
                } else {
                    Logger.e("inLine", "true--------");
                    // The projection is on the opening, so the edge is centred on it with halfDisC
                    // to each side, and pf2 lies toward point 4.
                    Vector2 ae = new Vector2(tempOpening.points.get(4).x - projectPF.x, tempOpening.points.get(4).y - projectPF.y);
                    ae = ae.normalized();
                    ae = ae.scaled(halfDisC);
                    pf2 = new PointF(ae.x + projectPF.x, ae.y + projectPF.y);
                    ef = ae.rotated(180);
                    pf1 = new PointF(ef.x + projectPF.x, ef.y + projectPF.y);
                    if (dis4 < dis5) {
                        pf3 = tempOpening.points.get(4);
                        pf4 = pf2;
                    } else {
                        pf3 = tempOpening.points.get(5);
                        pf4 = pf1;
                    }
                }
                // ef is overwritten here and now holds pf1→pf2, whichever branch built it.
                ef.x = pf2.x - pf1.x;
                ef.y = pf2.y - pf1.y;
                Vector2 eNormal = ef.rotated(90);
                eNormal = eNormal.normalized();
                //左右法则
                boolean left = eNormal.dot(oe.normalized()) < 0;
                Vector2 eOffset = left ? ef.rotated(-90).normalized() : eNormal;
                eOffset = eOffset.scaled(halfDisC * 2);
                PointF eP1 = new PointF(eOffset.x + pf1.x, eOffset.y + pf1.y);
                ef.x = pf1.x - pf2.x;
                ef.y = pf1.y - pf2.y;
                Vector2 fNormal = ef.rotated(90);
                fNormal = fNormal.normalized();

                left = fNormal.dot(oe.normalized()) < 0;
                Vector2 fOffset = left ? ef.rotated(-90).normalized() : fNormal;
                fOffset = fOffset.scaled(halfDisC * 2);
                PointF fP2 = new PointF(fOffset.x + pf2.x, fOffset.y + pf2.y);
                // The order eP1, fP2, pf2, pf1 puts the edge on the opening at indices 2 and 3.
                // getQuickRoomPointsByInputValue reads that pair as the door edge.
                ArrayList<PointF> pfListB1 = new ArrayList<>();
                pfListB1.add(eP1);
                pfListB1.add(fP2);
                pfListB1.add(pf2);
                pfListB1.add(pf1);
                resultRoom.points = pfListB1;
                resultRoom.door = tempOpening;
                // Records the opening end nearest pf. getQuickRoomPointsByInputValue compares it
                // with door point 4 to pick which end the step is measured from.
                resultRoom.asymptotePoint1 = pf3;
                resultRoom.asymptotePoint2 = pf4;
                result.put("flag", "1");
                result.put("model", resultRoom);
                return result;
            }
        }
        // This is the fallback: a roomWidth × roomHeight square centred on the shifted pf, and
        // flag stays "0".
        float w2 = roomWidth / 2;
        float h2 = roomHeight / 2;
        PointF pf1 = new PointF(pf.x - w2, pf.y - h2);
        PointF pf2 = new PointF(pf.x + w2, pf.y - h2);
        PointF pf3 = new PointF(pf.x + w2, pf.y + h2);
        PointF pf4 = new PointF(pf.x - w2, pf.y + h2);
        ArrayList<PointF> pfList = new ArrayList<>();
        pfList.add(pf1);
        pfList.add(pf2);
        pfList.add(pf3);
        pfList.add(pf4);
        resultRoom.points = pfList;
        result.put("model", resultRoom);
        return result;
    }

    public boolean checkOpen(OpeningModel openingModel, PointF pf, float roomHeight) {
        if (openingModel == null) {
            return false;
        }
        // Expects the opening to have at least six points.
        PointF pfCenter = new PointF((openingModel.points.get(4).x + openingModel.points.get(5).x) / 2
                , (openingModel.points.get(4).y + openingModel.points.get(5).y) / 2);
        PointF pf0 = new PointF(pf.x, pf.y);
        float dis = GeometryUtils.distance(pfCenter, pf0);
        // roomHeight does not affect the result. The opening qualifies when pf is within 120 units
        // of the midpoint of points 4 and 5.
        return (dis <= 120.0F);
    }

    /**
     * 绘制一个房间
     *
     * @param roomModel RoomModel，用户绘制的原模型数据
     * @return HashMap<String, Object>
     * HashMap.get("flag"),0房间未闭合，1房间闭合，2房间相交
     * HashMap.get("conflitRooms"),(HashMap.get("flag")==2)存在该值，相交房间的名称，多个名称间，相连。
     * 会对roomModel的points进行修正适配。
     */
    public HashMap<String, Object> drawRoom(RoomModel roomModel) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("flag", "0");
        if (roomModel == null || roomModel.points == null) {
            return map;
        }
        // With at most one corner, the room is fitted as a rectangle and flag becomes "1".
        // Execution still continues to the door check.
        if (this.getCorners().size() <= 1) {//说明是第一个房间
            this.getQuickRoomPointsByInputValue(roomModel);
            map.put("flag", "1");
        }
        if (roomModel.door == null) {
            return map;
        }
        // Any return from here on first refits roomModel.points in place.
        if (!this.getQuickRoomPointsByInputValue(roomModel)) {
            return map;
        }
        ArrayList<RoomModel> conflicts = this.checkInterSectRoom(roomModel);//获取所有相交的房间
        if (conflicts != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < conflicts.size(); i++) {
                builder.append(conflicts.get(i).funcName);
                if (i != (conflicts.size() - 1)) {
                    builder.append(",");
                }
            }
            // Joins the funcName of every crossing room, separated by commas.
            map.put("conflitRooms", builder.toString());
            map.put("flag", "2");
            return map;
        }
        map.put("flag", "1");
        return map;
    }

    /***
     *  根据roomModel.points, roomModel.door, roomModel.asymptotePoint1, roomModel.distance1, roomModel.distance2, roomModel.step 修正roomModel.points
     * @return 成功：true  失败：false
     */
    private boolean getQuickRoomPointsByInputValue(RoomModel roomModel) {
        if (this.getCorners().size() <= 1 && roomModel != null && roomModel.points != null) {//默认添加房间 矩形
            // This is the first room: an axis-aligned rectangle distance1 by distance2 around the
            // centroid of four points. Example: centroid (0,0) with draw lengths 400 and 300 gives
            // (-200,-150)…(200,150).
            PointF pf8 = new PointF((roomModel.points.get(0).x + roomModel.points.get(1).x + roomModel.points.get(2).x + roomModel.points.get(3).x) / 4,
                    (roomModel.points.get(0).y + roomModel.points.get(1).y + roomModel.points.get(2).y + roomModel.points.get(3).y) / 4);
            float f = IdGenerator.scaleDownTen(roomModel.distance1);
            float g = IdGenerator.scaleDownTen(roomModel.distance2);
            float w2 = f / 2;
            float h2 = g / 2;
            PointF pf1 = new PointF(pf8.x - w2, pf8.y - h2);
            PointF pf2 = new PointF(pf8.x + w2, pf8.y - h2);
            PointF pf3 = new PointF(pf8.x + w2, pf8.y + h2);
            PointF pf4 = new PointF(pf8.x - w2, pf8.y + h2);
            roomModel.points.clear();
            roomModel.points.add(pf1);
            roomModel.points.add(pf2);
            roomModel.points.add(pf3);
            roomModel.points.add(pf4);
            return true;
        } else if (roomModel != null && roomModel.points != null && roomModel.door != null) {//逆向设置
            // pf8 is the midpoint of the door edge 2–3. The new corners 2 and 3 sit a/2 on either
            // side of it, so that edge becomes a long. Corners 1 and 4 are then pushed b along the
            // old 2→1 and 3→0 directions.
            PointF pf8 = new PointF((roomModel.points.get(2).x + roomModel.points.get(3).x) / 2,
                    (roomModel.points.get(2).y + roomModel.points.get(3).y) / 2);
            float a = IdGenerator.scaleDownTen(roomModel.distance1);
            float b = IdGenerator.scaleDownTen(roomModel.distance2);
            Vector2 cf = new Vector2(roomModel.points.get(2).x - pf8.x, roomModel.points.get(2).y - pf8.y);
            cf = cf.normalized();
            cf = cf.scaled(a / 2);
            PointF pf2 = new PointF(cf.x + pf8.x, cf.y + pf8.y);
            Vector2 df = new Vector2(roomModel.points.get(3).x - pf8.x, roomModel.points.get(3).y - pf8.y);
            df = df.normalized();
            df = df.scaled(a / 2);
            PointF pf3 = new PointF(df.x + pf8.x, df.y + pf8.y);
            cf = new Vector2(roomModel.points.get(1).x - roomModel.points.get(2).x, roomModel.points.get(1).y - roomModel.points.get(2).y);
            cf = cf.normalized();
            cf = cf.scaled(b);
            PointF pf1 = new PointF(cf.x + pf2.x, cf.y + pf2.y);
            df = new Vector2(roomModel.points.get(0).x - roomModel.points.get(3).x, roomModel.points.get(0).y - roomModel.points.get(3).y);
            df = df.normalized();
            df = df.scaled(b);
            PointF pf4 = new PointF(df.x + pf3.x, df.y + pf3.y);
            //------------------------------缩进
            float c = IdGenerator.scaleDownTen(roomModel.step);
            // Moves all four corners along the line from door point 4 (or 5) to pf2 (or pf3) by
            // unit(ddf)·c − ddf, so that corner ends up exactly c from the door point. Example:
            // pf2 is 50 from point 4 and c is 20, so every corner shifts 30 back toward the door.
            // The points are changed in place.
            if (roomModel.door.points.get(4).equals(roomModel.asymptotePoint1)) {
                Vector2 ddf = new Vector2(pf2.x - roomModel.door.points.get(4).x, pf2.y - roomModel.door.points.get(4).y);
                Vector2 offset = ddf.normalized();
                offset = offset.scaled(c);
                offset.setXYFromPair(offset.x - ddf.x, offset.y - ddf.y);
                pf1.set(pf1.x + offset.x, pf1.y + offset.y);
                pf2.set(pf2.x + offset.x, pf2.y + offset.y);
                pf3.set(pf3.x + offset.x, pf3.y + offset.y);
                pf4.set(pf4.x + offset.x, pf4.y + offset.y);
            } else {
                Vector2 ddf = new Vector2(pf3.x - roomModel.door.points.get(5).x, pf3.y - roomModel.door.points.get(5).y);
                Vector2 offset = ddf.normalized();
                offset = offset.scaled(c);
                offset.setXYFromPair(offset.x - ddf.x, offset.y - ddf.y);
                pf1.set(pf1.x + offset.x, pf1.y + offset.y);
                pf2.set(pf2.x + offset.x, pf2.y + offset.y);
                pf3.set(pf3.x + offset.x, pf3.y + offset.y);
                pf4.set(pf4.x + offset.x, pf4.y + offset.y);
            }
            // Starting the list at pf4 keeps the door edge pf2–pf3 at indices 2 and 3, the same as
            // in the input.
            ArrayList<PointF> pfListB1 = new ArrayList<>();
            pfListB1.add(pf4);
            pfListB1.add(pf1);
            pfListB1.add(pf2);
            pfListB1.add(pf3);
            roomModel.points = pfListB1;
            return true;
        } else {
            return false;
        }
    }


    /**
     * @param roomModel RoomModel
     * @return ArrayList<RoomModel> 相交的房间集合
     */
    private ArrayList<RoomModel> checkInterSectRoom(RoomModel roomModel) {
        if (roomModel == null) {
            return null;
        } else if (this.getRooms().size() <= 0) {
            return null;
        } else {
            ArrayList<RoomModel> list = new ArrayList<>();//记录所有相交房间
            ArrayList<RoomModel> removeList = new ArrayList<>();
            // true forces the new room's box to be recomputed because its points were just
            // refitted. Existing rooms reuse their cached box.
            RectF outRectA = this.getRoomOutRect(roomModel, true);
            // The cheap bounding-box test filters candidates first, and only those get the full
            // edge-crossing test.
            for (int i = 0, count = this.getRooms().size(); i < count; i++) {
                RoomModel rmB = this.getRooms().get(i);
                RectF outRectB = this.getRoomOutRect(rmB, false);
                if (outRectB != null && crossRect(outRectB, outRectA)) {
                    list.add(rmB);
                }
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    RoomModel m = list.get(i);
                    boolean crossRoom = crossRoom(roomModel, m);
                    if (!crossRoom) {
                        removeList.add(m);
                    }
                }
                list.removeAll(removeList);
            }
            // Returns null, never an empty list, when nothing crosses. drawRoom reads null as no
            // conflict.
            return (list.size() > 0) ? list : null;
        }
    }

    /**
     * 获取roomModel的外接矩形
     *
     * @param roomModel RoomModel
     * @param rest      boolean true时重新计算
     * @return RectF 外接矩形
     */
    public RectF getRoomOutRect(RoomModel roomModel, boolean rest) {
        if (roomModel == null || roomModel.points == null || roomModel.points.size() <= 0) {
            return null;
        } else if (roomModel.outRect != null && !rest) {
            return roomModel.outRect;
        } else {
            float left, right, top, bottom;
            int size = roomModel.points.size();
            left = roomModel.points.get(0).x;
            top = roomModel.points.get(0).y;
            right = roomModel.points.get(0).x;
            bottom = roomModel.points.get(0).y;
            for (int i = 1; i < size; i++) {//取值
                PointF pf = roomModel.points.get(i);
                if (pf.x < left) {
                    left = pf.x;
                }
                if (pf.x > right) {
                    right = pf.x;
                }
                if (pf.y < top) {
                    top = pf.y;
                }
                if (pf.y > bottom) {
                    bottom = pf.y;
                }
            }
            roomModel.outRect = new RectF(left, top, right, bottom);
            return roomModel.outRect;
        }
    }

    public boolean crossRect(final RectF r1, final RectF r2) {
        PointF p1 = new PointF((r1.left + r1.right) / 2, (r1.top + r1.bottom) / 2);
        PointF p2 = new PointF((r2.left + r2.right) / 2, (r2.top + r2.bottom) / 2);

        float r1Width = Math.abs(r1.left - r1.right);
        float r1Height = Math.abs(r1.top - r1.bottom);

        float r2Width = Math.abs(r2.left - r2.right);
        float r2Height = Math.abs(r2.top - r2.bottom);

        float distanWidth = Math.abs(p1.x - p2.x);

        float distanHeight = Math.abs(p1.y - p2.y);

        // Each axis must overlap by more than 1 unit. Example: two 10-wide boxes with centres 9
        // apart give 9 < (10+10)/2 − 1 = 9, which is false, so a 1-unit overlap is not a cross.
        return distanWidth < (r1Width + r2Width) / 2 - 1 && distanHeight < (r1Height + r2Height) / 2 - 1;
    }

    public boolean crossPolygon(final ArrayList<PointF> listA, final ArrayList<PointF> listB) {
        if (listA == null || listB == null) {
            return false;
        }
        int sizeA = listA.size();
        int sizeB = listB.size();
        for (int i = 0; i < sizeA; i++) {
            // The modulo wraps the last vertex back to the first, which closes the polygon. (i +
            // sizeA) % sizeA is simply i inside the loop.
            PointF pfA1 = listA.get((i + sizeA) % sizeA);
            PointF pfA2 = listA.get((i + 1 + sizeA) % sizeA);
            for (int j = 0; j < sizeB; j++) {
                PointF pfB1 = listB.get((j + sizeB) % sizeB);
                PointF pfB2 = listB.get((j + 1 + sizeB) % sizeB);
                PointF pfResult = GeometryUtils.segmentIntersectionPoint(pfA1, pfA2, pfB1, pfB2);
                // A result of (-1,-1) is read as overlapping edges and counts as a cross at once.
                // A result of (0,0) is read as no intersection.
                if (pfResult.equals(0f, 0f) || pfResult.equals(-1f, -1f)) {
                    if (pfResult.equals(-1f, -1f)) {//重合
                        return true;
                    }
                } else {
                    // A crossing counts only if both checks pass, so a point that lies on just one
                    // of the two edges is ignored.
                    if (GeometryUtils.isStrictlyOnSegment(pfA1, pfA2, pfResult)
                            && GeometryUtils.isStrictlyOnSegment(pfB1, pfB2, pfResult)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断房间相交
     *
     * @param rA RoomModel
     * @param rB RoomModel
     */
    public boolean crossRoom(RoomModel rA, RoomModel rB) {
        if (rA == null || rB == null || rA.points == null || rB.points == null) {
            return false;
        }
        return crossPolygon(rA.points, rB.points);
    }

    private void getOutPoint(RoomModel roomModel) {//外点
        PointF pf8 = new PointF((roomModel.points.get(0).x + roomModel.points.get(1).x + roomModel.points.get(2).x + roomModel.points.get(3).x) / 4,
                (roomModel.points.get(0).y + roomModel.points.get(1).y + roomModel.points.get(2).y + roomModel.points.get(3).y) / 4);
        float a = IdGenerator.scaleDownTen(roomModel.length);
        float b = GeometryUtils.distance(pf8, new PointF((roomModel.points.get(2).x + roomModel.points.get(3).x) / 2, (roomModel.points.get(2).y + roomModel.points.get(3).y) / 2));
        // g is the ratio of length to the centre-to-edge distance, and every corner moves outward
        // by g + 1. Example: b = 100 and a = 20 put each corner at 1.2 times its distance from the
        // centroid.
        float g = a / b;
        Vector2 af = new Vector2(roomModel.points.get(0).x - pf8.x, roomModel.points.get(0).y - pf8.y);
        af = af.scaled(g + 1.0F);
        PointF pf9 = new PointF(af.x + pf8.x, af.y + pf8.y);
        Vector2 bf = new Vector2(roomModel.points.get(1).x - pf8.x, roomModel.points.get(1).y - pf8.y);
        bf = bf.scaled(g + 1.0F);
        PointF pf10 = new PointF(bf.x + pf8.x, bf.y + pf8.y);
        Vector2 cf = new Vector2(roomModel.points.get(2).x - pf8.x, roomModel.points.get(2).y - pf8.y);
        cf = cf.scaled(g + 1.0F);
        PointF pf11 = new PointF(cf.x + pf8.x, cf.y + pf8.y);
        Vector2 df = new Vector2(roomModel.points.get(3).x - pf8.x, roomModel.points.get(3).y - pf8.y);
        df = df.scaled(g + 1.0F);
        PointF pf12 = new PointF(df.x + pf8.x, df.y + pf8.y);
        ArrayList<PointF> pfListB1 = new ArrayList<>();
        pfListB1.add(pf9);
        pfListB1.add(pf10);
        pfListB1.add(pf11);
        pfListB1.add(pf12);
        roomModel.points = pfListB1;
    }

    /**
     * As built by getLineMark, points holds one more entry than distance. Distance i is the gap
     * from point i to the next sorted coordinate.
     */
    public class WallMark {
        public ArrayList<PointF> points;    //标注每个点
        public ArrayList<Float> distance;   //点之间的距离

        public WallMark() {

        }

        public WallMark(ArrayList<PointF> points, ArrayList<Float> distance) {
            this.points = points;
            this.distance = distance;
        }
    }

    /**
     * 快速绘制生成墙，如果有重叠矫正
     *
     * @param roomModel 房子模型
     */
    public void crateWallsByQuickRoom(RoomModel roomModel, boolean isNeedToCalcuDistance, boolean isNeedToCheckNetPoint) {
        // Points must hold at least four entries, read as corners A, B, C and D.
        if (roomModel != null && roomModel.points != null) {
            CornerModel a = getCornerModel(roomModel.points.get(0));
            CornerModel b = getCornerModel(roomModel.points.get(1));
            CornerModel c = getCornerModel(roomModel.points.get(2));
            CornerModel d = getCornerModel(roomModel.points.get(3));
            // With at most one corner present, this is treated as the first room. The corners are
            // reset and the room takes the canvas limits as its height and length.
            if (getCorners().size() <= 1) {
                //第一次生成房子模型
                getCorners().clear();
                roomModel.height = AppConfig.CANVAS_HEIGHT_LIMIT;
                roomModel.length = AppConfig.CANVAS_WIDTH_LIMIT;
            }

            if (isNeedToCalcuDistance) {
                // distance1 spans A to B and distance2 spans B to C, both rounded.
                roomModel.distance1 = IdGenerator.scaleUpTen(GeometryUtils.distance(roomModel.points.get(0), roomModel.points.get(1)));
                roomModel.distance2 = IdGenerator.scaleUpTen(GeometryUtils.distance(roomModel.points.get(2), roomModel.points.get(1)));
            }
            addCorner(a);
            addCorner(b);
            addCorner(c);
            addCorner(d);


            WallModel wallModelAB = new WallModel(); //AB墙
            wallModelAB.distance = roomModel.distance1;
            wallModelAB.length = roomModel.length;
            wallModelAB.height = roomModel.height;
            wallModelAB.name = IdGenerator.randomUuid();
            wallModelAB.startCorner = a;
            wallModelAB.endCorner = b;
            wallModelAB.startCornerName = a.name;
            wallModelAB.stopCornerName = b.name;
            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(roomModel.points.get(1), roomModel.points.get(2));
                if (netPoint != null) {
                    c.set(netPoint.x, netPoint.y);
                    wallModelAB.distance = (int) (GeometryUtils.distance(a.convertToPoint(), b.convertToPoint()) * 10);
                }
            }
            WallModel wallModelBC = new WallModel(); //BC墙
            wallModelBC.length =  roomModel.length;
            wallModelBC.height = roomModel.height;
            wallModelBC.name = IdGenerator.randomUuid();
            wallModelBC.startCorner = b;
            wallModelBC.endCorner = c;
            // The wall distance is the corner distance times 10, truncated to int, so 3.27 gives
            // 32.
            wallModelBC.distance = (int) (GeometryUtils.distance(b.convertToPoint(), c.convertToPoint()) * 10);
            wallModelBC.startCornerName = b.name;
            wallModelBC.stopCornerName = c.name;
            addWall(wallModelBC);
            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(c.convertToPoint(), roomModel.points.get(3));
                if (netPoint != null) {
                    d.set(netPoint.x, netPoint.y);
                    wallModelBC.distance = (int) (GeometryUtils.distance(b.convertToPoint(), c.convertToPoint()) * 10);
                }
            }
            WallModel wallModelCD = new WallModel();//CD墙
            wallModelCD.distance = (int) (GeometryUtils.distance(c.convertToPoint(), d.convertToPoint()) * 10);
            wallModelCD.length = roomModel.length;
            wallModelCD.height = roomModel.height;
            wallModelCD.name = IdGenerator.randomUuid();
            wallModelCD.startCorner = c;
            wallModelCD.endCorner = d;
            wallModelCD.startCornerName = c.name;
            wallModelCD.stopCornerName = d.name;
            addWall(wallModelCD);
            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(d.convertToPoint(), a.convertToPoint());
                if (netPoint != null) {
                    a.set(netPoint.x, netPoint.y);
                    wallModelCD.distance = (int) (GeometryUtils.distance(c.convertToPoint(), d.convertToPoint()) * 10);
                }
            }
            WallModel wallModelDA = new WallModel();//DA墙
            wallModelDA.distance = (int) (GeometryUtils.distance(d.convertToPoint(), a.convertToPoint()) * 10);
            wallModelDA.length =  roomModel.length;
            wallModelDA.height = roomModel.height;
            wallModelDA.name = IdGenerator.randomUuid();
            wallModelDA.startCorner = d;
            wallModelDA.endCorner = a;
            wallModelDA.startCornerName = d.name;
            wallModelDA.stopCornerName = a.name;
            addWall(wallModelDA);

            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(a.convertToPoint(), b.convertToPoint());
                if (netPoint != null) {
                    b.set(netPoint.x, netPoint.y);
                    wallModelAB.distance = (int) (GeometryUtils.distance(a.convertToPoint(), b.convertToPoint()) * 10);
                    wallModelBC.distance = (int) (GeometryUtils.distance(b.convertToPoint(), c.convertToPoint()) * 10);
                    wallModelDA.distance = (int) (GeometryUtils.distance(d.convertToPoint(), a.convertToPoint()) * 10);
                }
            }
            // AB is added only now because the last net-point check may move corner b. Moving b
            // also changes the AB, BC and DA distances recomputed just above.
            addWall(wallModelAB);
            // Corners may have been snapped to net points. The room's own points are rewritten
            // from them before wall lengths are checked, and later corrections read them from
            // here.
            roomModel.points.get(0).set( a.x, a.y);
            roomModel.points.get(1).set( b.x, b.y);
            roomModel.points.get(2).set( c.x, c.y);
            roomModel.points.get(3).set( d.x, d.y);
            float lengthAB = checkAndCorrectWallLength(roomModel.points.get(0), roomModel.points.get(1));
            // A non-positive result leaves roomModel.length in place.
            if (lengthAB > 0) {
                wallModelAB.length = lengthAB;
            }
            float lengthBC = checkAndCorrectWallLength(roomModel.points.get(1), roomModel.points.get(2));
            if (lengthBC > 0) {
                wallModelBC.length = lengthBC;
            }
            float lengthCD = checkAndCorrectWallLength(roomModel.points.get(2), roomModel.points.get(3));
            if (lengthCD > 0) {
                wallModelCD.length = lengthCD;
            }
            float lengthDA = checkAndCorrectWallLength(roomModel.points.get(3), roomModel.points.get(0));
            if (lengthDA > 0) {
                wallModelDA.length = lengthDA;
            }
            if (roomModel.door != null) {
                // The door must hold at least six points; its points 4 and 5 mark their corners as
                // type 1.
                PointF doorP1 = roomModel.door.points.get(4);
                PointF doorP2 = roomModel.door.points.get(5);
                getCornerModel(doorP1).type = 1;
                getCornerModel(doorP2).type = 1;
            }
        }
    }

    /**
     * Returns null when there are no rooms or no conflicting wall. Otherwise it returns the
     * three-element list built below.
     */
    private ArrayList<ArrayList<WallModel>> checkIfCorrect(RoomModel roomModel) {
        ArrayList<RoomModel> rooms = getRooms();
        PointF AP = roomModel.points.get(0); //roomModel的AB边
        PointF BP = roomModel.points.get(1);
        PointF CP = roomModel.points.get(2); //roomModel的CD边
        PointF DP = roomModel.points.get(3);
        float length = roomModel.length;


        ArrayList<WallModel> crashWallAB = new ArrayList<>();
        ArrayList<WallModel> crashWallBC = new ArrayList<>();
        ArrayList<WallModel> crashWallDA = new ArrayList<>();
        if (rooms != null && rooms.size() > 0) {			     // 第一步：命中检测
            int roomCount = rooms.size();
            boolean isNeedToCheckAB = true;
            boolean isNeedToCheckBC = true;
            boolean isNeedToCheckDA = true;
            for (int i = 0; i < roomCount; i++) {
                ArrayList<WallModel> realityWalls = rooms.get(i).realityWalls;
                if (realityWalls != null && realityWalls.size() > 0) {
                    int countWall = realityWalls.size();
                    for (int j = 0; j < countWall; j++) {
                        WallModel wall = realityWalls.get(j);
                        float currentLength = wall.length;
                        PointF startPoint = wall.startCorner.convertToPoint();
                        PointF stopPoint = wall.endCorner.convertToPoint();
                        // This stamps the owning room name on the wall, which getWallVecInRoom
                        // later uses to orient it.
                        wall.roomName = rooms.get(i).name;
                        // The threshold is half the summed length values of the existing wall and
                        // the new room, passed through scaleDownTen.
                        float lengthResult = IdGenerator.scaleDownTen((currentLength + length) / 2);
                        // Each wall is tested against BC, then DA, then AB, and a hit on one edge
                        // skips the later edges for that wall. A result of 2 keeps only that wall
                        // for the edge and stops all further checks against that edge.
                        if (isNeedToCheckBC) {  //是否需要与bc边进行比较重叠
                            //BC墙壁比较，发现有交点的墙
                            int resultBC = checkIfErrorWall(startPoint, stopPoint, BP, CP, lengthResult);
                            if (resultBC != 0) {
                                if (resultBC == 2) {
                                    //肯定有问题,所有的墙算法重置
                                    crashWallBC.clear();
                                    crashWallBC.add(wall);
                                    isNeedToCheckBC = false;
                                    continue;
                                }
                                crashWallBC.add(wall);
                                continue;
                            }
                        }

                        if (isNeedToCheckDA) {     //是否需要与da边进行比较重叠
                            //DA墙壁比较，发现有交点的墙
                            int resultDA = checkIfErrorWall(startPoint, stopPoint, AP, DP, lengthResult);
                            if (resultDA != 0) {
                                if (resultDA == 2) {
                                    crashWallDA.clear();
                                    crashWallDA.add(wall);
                                    isNeedToCheckDA = false;
                                    continue;
                                }
                                crashWallDA.add(wall);
                                continue;
                            }
                        }
                        if (isNeedToCheckAB) {     //是否需要与ab边进行比较重叠
                            //AB墙壁比较，发现有交点的墙
                            int resultAB = checkIfErrorWall(startPoint, stopPoint, AP, BP, lengthResult);
                            if (resultAB != 0) {
                                if (resultAB == 2) {
                                    crashWallAB.clear();
                                    crashWallAB.add(wall);
                                    isNeedToCheckAB = false;
                                    continue;
                                }
                                crashWallAB.add(wall);
                            }
                        }
                    }
                }
            }
            if (crashWallAB.size() == 0 && crashWallBC.size() == 0 && crashWallDA.size() == 0) {      //三组干扰墙都为空则直接跳过第二步
                return null;
            }
            if (crashWallAB.size() > 1) {
                // This runs from the midpoint of AB to the midpoint of CD and is scaled to length
                // 5. For A(0,0), B(10,0), C(10,8), D(0,8) it is (0,8), scaled to (0,5), pointing
                // into the room.
                Vector2 vector2AB = new Vector2((CP.x + DP.x - AP.x - BP.x)/2, (CP.y + DP.y - AP.y - BP.y) / 2).normalize().scale(5);
                WallModel wallModel = getBestConflictWall(crashWallAB, vector2AB);
                crashWallAB.clear();
                crashWallAB.add(wallModel);
            }

            if (crashWallDA.size() > 1) {
                // This runs from the midpoint of DA to the midpoint of BC, with length 5.
                Vector2 vector2DA = new Vector2((CP.x + BP.x - AP.x - DP.x)/2, (CP.y + BP.y - AP.y - DP.y) / 2).normalize().scale(5);
                WallModel wallModel = getBestConflictWall(crashWallDA, vector2DA);
                crashWallDA.clear();
                crashWallDA.add(wallModel);
            }

            if (crashWallBC.size() > 1) {
                // This runs from the midpoint of BC to the midpoint of DA, with length 5.
                Vector2 vector2BC = new Vector2((AP.x + DP.x - CP.x - BP.x)/2, (AP.y + DP.y - CP.y - BP.y) / 2).normalize().scale(5);
                WallModel wallModel = getBestConflictWall(crashWallBC, vector2BC);
                crashWallBC.clear();
                crashWallBC.add(wallModel);
            }
            // The order is AB, BC, DA, and correctQuickRoom reads indexes 0, 1 and 2 in that same
            // order. Each list holds at most one wall here.
            ArrayList<ArrayList<WallModel>> result = new ArrayList<>();
            result.add(crashWallAB);
            result.add(crashWallBC);
            result.add(crashWallDA);
            return result;
        }
        return null;
    }


    /**
     * 判断二墙是否冲突
     *
     * @param src1     第一个墙壁起点
     * @param src2     第一个墙壁终点
     * @param dest1    二墙壁起点
     * @param dest2    二墙壁终点
     * @param distance 二墙壁的距离
     * @return 是否可能有冲突
     * 0 不可能有冲突
     * 1 可能有冲突
     * 2 一定有冲突
     */
    private int checkIfErrorWall(PointF src1, PointF src2, PointF dest1, PointF dest2, float distance) {
        if (GeometryUtils.segmentsOverlap(src1, src2, dest1, dest2)) {
            float disctance = GeometryUtils.distanceToLine(dest1, src1, src2);
            Logger.e("disctance", "dis is " + disctance);
            // This is only reached for intersecting segments. The distance is from dest1 to the
            // line through src1 and src2. A distance above 0.01 but at most 0.05, or one at or
            // above the threshold, yields 0.
            if (disctance > 0.05 && disctance < distance) {
                //两个点不在一条线上,需要排除是否是平行
                int result = isParallelWallCoincide(src1, src2, dest1, dest2);
                if (result == 2) {
                    /* 平行共线，有交点 */
                    return 2;
                } else if (result == 1) {
                    //平行不共线
                    return 1;
                }
            } else if (disctance <= 0.01) {
                // A crossing point of (-1, -1) is treated as a possible conflict.
                PointF crossPoint = GeometryUtils.segmentIntersectionPoint(src1, src2, dest1, dest2);
                if (crossPoint.equals(-1, -1)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 即将被删除的最佳墙  [较亮墙]
     *
     * @param lists 各个墙和data
     * @return 返回的是相对和data墙的夹角较小的墙
     */
    private WallModel getBestConflictWall(ArrayList<WallModel> lists, Vector2 vector2) {
        if (lists.size() == 1) {
            return lists.get(0);
        } else {
            // Picks the first wall whose inward vector points the same way as vector2, and falls
            // back to the first wall. Computing the vector also caches it on the wall.
            for (WallModel wallModel : lists) {
                Vector2 vector2Checked = getWallVecInRoom(wallModel, wallModel.roomName);
                if (vector2Checked.dot(vector2) > 0) {
                    return wallModel;
                }
            }
            return lists.get(0);
        }
    }

    /**
     * 两条线段是否有交集 ，是否共线
     *
     * @param src1    源点1
     * @param src2    源点2
     * @param dest1   比较点1
     * @param dest2   比较点2
     * @return
     * 0 有没交集
     * 1 平行不共线
     * 2 平行共线
     */
    private int isParallelWallCoincide(PointF src1, PointF src2, PointF dest1, PointF dest2) {
        float mix1, max1, mix2, max2;
        //先预计算最大值和最小值
        if (src1.x < src2.x) {
            mix1 = src1.x;
            max1 = src2.x;
        } else {
            mix1 = src2.x;
            max1 = src1.x;
        }

        if (src1.y < src2.y) {
            mix2 = src1.y;
            max2 = src2.y;
        } else {
            mix2 = src2.y;
            max2 = src1.y;
        }
        // mix1 and max1 span the source x range, and mix2 and max2 its y range. An x span under
        // 0.5 counts as a vertical source: the result is 2 when a dest y lies strictly inside, and
        // 1 when a dest y is within 55 of either end.
        if (Math.abs(mix1 - max1) < 0.5) {
            if ((dest1.y > mix2 && dest1.y < max2) || (dest2.y > mix2 && dest2.y < max2)) {
                return 2; //一定有交集共线
            } else if (Math.abs(mix2 - dest1.y) < 55 || Math.abs(mix2 - dest2.y) < 55 || Math.abs(max2 - dest1.y) < 55 || Math.abs(max2 - dest2.y) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        }

        // This is the same test for a horizontal source, applied on x.
        if (Math.abs(mix2 - max2) < 0.5) {
            if ((dest1.x > mix1 && dest1.x < max1) || (dest2.x > mix1 && dest2.x < max1)) {
                return 2; //一定有交集共线
            } else if (Math.abs(mix1 - dest1.x) < 55 || Math.abs(mix1 - dest2.x) < 55 || Math.abs(max1 - dest1.x) < 55 || Math.abs(max1 - dest2.x) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        }

        // For a slanted source, a dest endpoint strictly inside its bounding box means 2.
        // Otherwise the 55 tolerance is applied along the axis with the larger span.
        if ((dest1.x > mix1 && dest1.x < max1) && (dest1.y > mix2 && dest1.y < max2)) {
            return 2;
        } else if ((dest2.x > mix1 && dest2.x < max1) && (dest2.y > mix2 && dest2.y < max2)) {
            return 2;
        } else if (Math.abs(mix2 - max2) < Math.abs(mix1 - max1)) {
            if (Math.abs(mix1 - dest1.x) < 55 || Math.abs(mix1 - dest2.x) < 55 || Math.abs(max1 - dest1.x) < 55 || Math.abs(max1 - dest2.x) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        } else {
            if (Math.abs(mix2 - dest1.y) < 55 || Math.abs(mix2 - dest2.y) < 55 || Math.abs(max2 - dest1.y) < 55 || Math.abs(max2 - dest2.y) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        }
    }

    /**
     * 矫正自定义房间
     *
     * @param roomModel 房间
     * @param lists     最准确的乱线段
     * @return 是否进行了矫正且门点合法
     */
    public boolean correctQuickRoom(RoomModel roomModel, ArrayList lists) {
        if (roomModel == null || lists == null) {
            return false;
        }
        boolean result = false;
        if (roomModel != null && roomModel.points != null) {
            ArrayList<PointF> points = roomModel.points;
            // These casts are unchecked, so lists must hold three ArrayList<WallModel> entries.
            ArrayList<WallModel> lists0 = (ArrayList<WallModel>) lists.get(0);
            ArrayList<WallModel> lists1 = (ArrayList<WallModel>) lists.get(1);
            ArrayList<WallModel> lists2 = (ArrayList<WallModel>) lists.get(2);
            // The lists come from checkIfCorrect in AB, BC, DA order. An AB correction alone sets
            // true without a door check.
            if (lists0 != null && lists0.size() > 0) {
                result = true;
                WallModel wallModelAB = lists0.get(0);
                Vector2 vector2AB = wallModelAB.vector;
                Vector2 vector2 = (new Vector2((points.get(2).x + points.get(3).x - points.get(0).x - points.get(1).x)/2, (points.get(2).y + points.get(3).y - points.get(0).y - points.get(1).y) / 2));
                float distance = GeometryUtils.distanceToLine(points.get(0), wallModelAB.startCorner.convertToPoint(), wallModelAB.endCorner.convertToPoint());
                changePointPosition(vector2.normalize(), vector2AB, distance, points, wallModelAB, roomModel, 0, 1);
            }

            if (lists1 != null && lists1.size() > 0) {
                WallModel wallModelBC = lists1.get(0);
                Vector2 vector2BC = wallModelBC.vector;
                Vector2 vector2 = (new Vector2((points.get(0).x + points.get(3).x - points.get(1).x - points.get(2).x)/2, (points.get(0).y + points.get(3).y - points.get(1).y - points.get(2).y) / 2));
                float distance = GeometryUtils.distanceToLine(points.get(1), wallModelBC.startCorner.convertToPoint(), wallModelBC.endCorner.convertToPoint());
                changePointPosition(vector2.normalize(), vector2BC, distance, points, wallModelBC, roomModel ,1, 2);
                // After B and C move, the room is rejected at once if C or D lies strictly on the
                // door segment.
                result = checkQuickRoomIfOutDoor(roomModel);
                if (!result) {
                    return result;
                }
            }

            if (lists2 != null && lists2.size() > 0) {
                WallModel wallModelDA = lists2.get(0);
                Vector2 vector2DA = wallModelDA.vector;
                Vector2 vector2 = (new Vector2((points.get(2).x + points.get(1).x - points.get(0).x - points.get(3).x)/2, (points.get(2).y + points.get(1).y - points.get(0).y - points.get(3).y) / 2));
                float distance = GeometryUtils.distanceToLine(points.get(0), wallModelDA.startCorner.convertToPoint(), wallModelDA.endCorner.convertToPoint());
                // The DA correction moves points 3 and 0, with the distance measured from point 0.
                changePointPosition(vector2.normalize(), vector2DA, distance, points, wallModelDA, roomModel, 3, 0);
                result = checkQuickRoomIfOutDoor(roomModel);
                if (!result) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 检测房间内门是否有点暴露在外面
     *
     * @param roomModel 房间模型
     * @return 是否合法
     */
    private boolean checkQuickRoomIfOutDoor(RoomModel roomModel) {
        if (roomModel.door == null) {
            return true;
        }
        PointF doorP1 = roomModel.door.points.get(4);
        PointF doorP2 = roomModel.door.points.get(5);
        PointF roomPointC = roomModel.points.get(2);
        PointF roomPointD = roomModel.points.get(3);
        if (GeometryUtils.isStrictlyOnSegment(doorP1, doorP2, roomPointC) || GeometryUtils.isStrictlyOnSegment(doorP1, doorP2, roomPointD)) {
            return false;
        }
        return true;
    }


    /**
     * 移动到正确位置
     *
     * @param vector2     计算出来的向量
     * @param vector2AB   墙的向量
     * @param distance    点到线段的距离
     * @param points      原始点
     * @param wallModelCD 墙模型
     * @param roomModel   房间
     * @param index1      被修缮第一个点index
     * @param index2      被修缮第二个点index
     */
    public void changePointPosition(Vector2 vector2, Vector2 vector2AB, float distance, ArrayList<PointF> points, WallModel wallModelCD, RoomModel roomModel, int index1, int index2) {
        // vector2 must be a unit vector because it is scaled by distance; the callers normalize it
        // first.
        if (vector2.dot(vector2AB) > 0) {
            //两个向量方向一致
            Vector2 vector2Checked = vector2.scale(distance);
            PointF nowPointC = new PointF(points.get(index1).x + vector2Checked.x, points.get(index1).y + vector2Checked.y);
            //计算移动后的C点到当前线段的距离
            float distanceNowPointC = GeometryUtils.distanceToLine(nowPointC, wallModelCD.startCorner.convertToPoint(), wallModelCD.endCorner.convertToPoint());
            // The move is kept only if the first point lands within 0.5 of the wall line.
            // Otherwise both points are moved the same distance the opposite way.
            if (distanceNowPointC < 0.5) {
                roomModel.points.get(index1).set(nowPointC.x, nowPointC.y);
                PointF nowPointD = new PointF(points.get(index2).x + vector2Checked.x, points.get(index2).y + vector2Checked.y);
                roomModel.points.get(index2).set(nowPointD.x, nowPointD.y);
            } else {
                Vector2 vector2Croundy = vector2Checked.negatedOf(vector2Checked);
                nowPointC = new PointF(points.get(index1).x + vector2Croundy.x, points.get(index1).y + vector2Croundy.y);
                roomModel.points.get(index1).set(nowPointC.x, nowPointC.y);
                PointF nowPointD = new PointF(points.get(index2).x + vector2Croundy.x, points.get(index2).y + vector2Croundy.y);
                roomModel.points.get(index2).set(nowPointD.x, nowPointD.y);
            }
        } else {
            //两个向量方向不一致
            float lengthChecked = IdGenerator.scaleDownTen((roomModel.length + wallModelCD.length) / 2);
            // Points move only when the current distance is short of half the combined lengths.
            // With a target of 12 and a distance of 5, both points move 7 along vector2.
            distance = lengthChecked - distance;
            Vector2 vector2Checked = vector2.scale(distance);
            if (distance > 0) {
                PointF nowPointC = new PointF(points.get(index1).x + vector2Checked.x, points.get(index1).y + vector2Checked.y);
                roomModel.points.get(index1).set(nowPointC.x, nowPointC.y);
                PointF nowPointD = new PointF(points.get(index2).x + vector2Checked.x, points.get(index2).y + vector2Checked.y);
                roomModel.points.get(index2).set(nowPointD.x, nowPointD.y);
            }
        }
    }

    /**
     * 获得墙的想量，且是正确朝向方向的想量
     *
     * @param wallModel 需要判断朝向的墙模型
     * @param roomName  房间名
     * @return 返回向量结果
     */
    public Vector2 getWallVecInRoom(WallModel wallModel, String roomName) {
        // A cached non-zero vector is reused, so the orientation is computed once per wall.
        if (wallModel.vector != null && !wallModel.vector.equals(new Vector2(0.0f, 0.0f))) {
            return wallModel.vector;
        }

        RoomModel roomModel = getRoomByName(roomName);
        //默认生成AB边的垂直向量
        Vector2 vector2 = new Vector2((wallModel.startCorner.x - wallModel.endCorner.x)/2, (wallModel.startCorner.y - wallModel.endCorner.y) / 2).normalize().scale(5).rotate(90);
        PointF testP1 = new PointF(vector2.x + (wallModel.startCorner.x + wallModel.endCorner.x) / 2, vector2.y + (wallModel.startCorner.y + wallModel.endCorner.y) / 2);
        // The probe point sits 5 units off the wall midpoint. If it falls inside the room the
        // vector is kept, otherwise it is negated, so the result points into roomName's room.
        // roomName must name an existing room, because the lookup result is used directly.
        if (GeometryUtils.isPointInPolygon(roomModel.points, testP1)) {
            wallModel.vector = vector2;
            return vector2;
        } else {
            vector2 = vector2.negatedOf(vector2);
            wallModel.vector = vector2;
            return vector2;
        }
    }


    /**
     * 计算房间面积
     *
     * @return 多个房间的面积
     */
    public String calcuRoomlAreas() {
        // Any failure yields null instead of JSON.
        try {
            ArrayList<RoomAreaModel> lists = new ArrayList<>();
            ArrayList<RoomModel> roomModels = getRooms();
            float length = 0;
            float areas = 0;
            float wallAreas = 0;
            float heightLength = 0;
            for (int i = 0; i < roomModels.size(); i++) {
                RoomModel roomModel = roomModels.get(i);
                float areaChild = getRoomArea(roomModel);
                float wallAreasChild = getRoomWallArea(roomModel);
                float lengthChild = getRoomLength(roomModel);
                float heightLengthChild = getRoomTopLength(roomModel);
                DecimalFormat formata = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                // Each figure is made absolute and rounded to two decimals, so 12.3456 becomes
                // 12.35. The totals are summed from the rounded values.
                areaChild = Float.parseFloat(formata.format(Math.abs(areaChild)));
                wallAreasChild = Float.parseFloat(formata.format(Math.abs(wallAreasChild)));
                lengthChild = Float.parseFloat(formata.format(Math.abs(lengthChild)));
                heightLengthChild = Float.parseFloat(formata.format(Math.abs(heightLengthChild)));
                lists.add(new RoomAreaModel(roomModel.name, roomModel.funcName, areaChild, wallAreasChild, lengthChild, heightLengthChild));
                areas += areaChild;
                wallAreas += wallAreasChild;
                length += lengthChild;
                heightLength += heightLengthChild;
            }
            if (lists.size() > 0) {
                // The total row goes first, and only when there is at least one room. With no
                // rooms the result is an empty JSON array.
                lists.add(0, new RoomAreaModel("", "总面积", areas, wallAreas, length, heightLength));
            }
            return IdGenerator.newGson().toJson(lists);
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * 获取房间的垂直标注
     *
     * @param pointF 中心点
     * @return 左、上、右、下四个方向的标注
     */
    public ArrayList<WallMark> getInnerWallNumberMark(PointF pointF, float offset) {
        ArrayList<RoomModel> rooms = getRooms();
        // Returns null when there are no rooms, no centre point, or a centre at exactly (0, 0).
        if (IdGenerator.isNullOrEmptyList(rooms) || pointF == null || pointF.equals(0, 0)) {
            return null;
        }
        //左上右下
        ArrayList<Float> verticalLineLeft = new ArrayList<>();
        ArrayList<Float> verticalLineTop= new ArrayList<>();
        ArrayList<Float> verticalLineRight = new ArrayList<>();
        ArrayList<Float> verticalLineBottom = new ArrayList<>();

        for (RoomModel roomModel : rooms) {
            getMarkByCenterPoint(pointF, verticalLineLeft, verticalLineTop, verticalLineRight, verticalLineBottom, roomModel.points);
        }
        // The lists are sorted ascending so that getLineMark measures gaps between neighbours.
        Collections.sort(verticalLineLeft);
        Collections.sort(verticalLineTop);
        Collections.sort(verticalLineRight);
        Collections.sort(verticalLineBottom);
        float[] rect = getHouseBorder();
        if (rect != null) {
            // rect is read as left, top, right, bottom. The offset moves each mark line outward
            // from the house border.
            float left = rect[0] - offset;
            float top = rect[1] - offset;
            float right = rect[2] + offset;
            float bottom = rect[3] + offset;

            ArrayList<WallMark> marks = new ArrayList<>();
            // The result order is left, top, right, bottom. Left and right use type 0, a vertical
            // line at a fixed x.
            marks.add(getLineMark(verticalLineLeft, left, 0));
            marks.add(getLineMark(verticalLineTop, top, 1));
            marks.add(getLineMark(verticalLineRight, right, 0));
            marks.add(getLineMark(verticalLineBottom, bottom, 1));
            return marks;
        }
        return null;
    }

    /**
     * 获取具体的标注
     *
     * @param zX     点集横纵标注点位置
     * @param basePo 标注基本位置
     * @param type   0 或者 1
     */
    public WallMark getLineMark(ArrayList<Float> zX, float basePo, int type) {
        ArrayList<PointF> result = new ArrayList<>();
        ArrayList<Float> distance = new ArrayList<>();
        WallMark mark = new WallMark(result, distance);

        // Neighbours closer than 24 are merged by dropping the earlier one. Each kept coordinate
        // adds a point, plus its gap times 10 as a distance. For [0, 10, 100] the result is points
        // at 10 and 100 with distance [900].
        for (int i = 0; i < zX.size() - 1; i++) {
            float n1 = zX.get(i);
            float n2 = zX.get(i + 1);
            float resultf = n1 - n2;
            if (Math.abs(resultf) < 24 ) {
                continue;
            } else {
                // Type 1 gives a horizontal row, with x from the coordinate and y fixed at basePo.
                if (type == 1) {
                    result.add(new PointF(n1, basePo));
                } else {
                    result.add(new PointF(basePo, n1));
                }
                distance.add(Math.abs(resultf)*10);
            }
        }
        // The last coordinate is always appended without a distance, so points has one more entry
        // than distance. zX must not be empty.
        float nbef = zX.get(zX.size() - 1);
        if (type == 1) {
            result.add(new PointF(nbef, basePo));
        } else {
            result.add(new PointF(basePo, nbef));
        }
        return mark;
    }

    /**
     * 改变层高
     *
     * @param floorHeight 墙的高度
     */
    public void changeFloorHeight(float floorHeight) {
        // Walls held by rooms are updated as well as the plan's wall list, so a wall reached
        // through a room also reports the new height.
        this.floorHeight = floorHeight;
        if (walls != null && walls.size() > 0) {
            for (WallModel wallModel : walls) {
                wallModel.height = floorHeight;
            }
        }
        if (rooms != null && rooms.size() > 0) {
            for (RoomModel room : rooms) {
                if (room.realityWalls != null && room.realityWalls.size() > 0) {
                    for (WallModel w : room.realityWalls) {
                        w.height = floorHeight;
                    }
                }
            }
        }
    }

    /**
     * Only openings whose name starts with "00000" are handled. selectOpening's points are scaled
     * by its own width and thick over oldOpening's: widths of 1000 over 900 give about 1.11 along
     * x, and equal thick gives 1. A zero width or thick on oldOpening gives an infinite or NaN
     * factor.
     */
    public boolean changeSingleEntranceDoor(OpeningModel selectOpening, OpeningModel oldOpening, int selecePoint) {
        if (selectOpening == null || oldOpening == null) {
            return false;
        }
        if (!selectOpening.name.startsWith("00000")) {
            return false;
        }
        float mWidth = oldOpening.width;
        float bottomHeight = oldOpening.thick;
        float eqHeight = selectOpening.width;
        float eqWidth = selectOpening.thick;
        float wW = eqHeight / mWidth;
        float wH = eqWidth / bottomHeight;

        CornerModel corner1 = getCornerModel(selectOpening.points.get(4));
        CornerModel corner2 = getCornerModel(selectOpening.points.get(5));
        WallModel wall1 = null;
        if (selecePoint == 4) {
            ArrayList<WallModel> wallsWithPoint = (ArrayList<WallModel>) getWallsByCornerName(corner1.name);
        } else if (selecePoint == 5) {
            ArrayList<WallModel> wallsWithPoint = (ArrayList<WallModel>) getWallsByCornerName(corner1.name);
        }
        // An existing wall is reattached only when the plan has exactly two walls, and the first
        // one with type 0 is used.
        if (walls != null && walls.size() == 2) {
            for (WallModel wall : walls) {
                if (wall.type == 0) {
                    wall1 = wall;
                    break;
                }
            }
        }
        if (wall1 != null) {
            if (selecePoint == 4) {
                // The match uses the corner's old name, so it must run before the rename. The wall
                // then takes the freshly generated name so it still refers to the same corner.
                if (wall1.startCornerName.equals(corner1.name)) {
                    wall1.startCorner = corner1;
                    corner1.name = IdGenerator.randomUuid();
                    wall1.startCornerName = (corner1.name);
                    corner2.name = IdGenerator.randomUuid();
                } else if (wall1.stopCornerName.equals(corner1.name)) {
                    wall1.endCorner = corner1;
                    corner1.name = IdGenerator.randomUuid();
                    wall1.stopCornerName = (corner1.name);
                    corner2.name = IdGenerator.randomUuid();
                }
            } else if (selecePoint == 5) {
                // Both corners are renamed before the wall copies corner2's name, so the wall ends
                // up with the new name.
                if (wall1.startCornerName.equals(corner2.name)) {
                    wall1.startCorner = corner2;
                    corner1.name = IdGenerator.randomUuid();
                    corner2.name = IdGenerator.randomUuid();
                    wall1.startCornerName = (corner2.name);
                } else if (wall1.stopCornerName.equals(corner2.name)) {
                    wall1.endCorner = corner2;
                    corner1.name = IdGenerator.randomUuid();
                    corner2.name = IdGenerator.randomUuid();
                    wall1.stopCornerName = (corner2.name);
                }
            }
        }
        corner1.type = 3;
        corner2.type = 3;
        // The corners leave the list before they move and are added back afterwards with their new
        // names and positions.
        removeCorner(corner1, getCorners());
        removeCorner(corner2, getCorners());
        Matrix matrix = new Matrix();

        // The scale is anchored at the selected end so that end stays in place, and -1 anchors at
        // point 4. Any other value skips scaling but still moves both corners to points 4 and 5.
        if (selecePoint == 4) {
            matrix.setScale(wW, wH, selectOpening.points.get(4).x, selectOpening.points.get(4).y);
            GeometryUtils.transformPointsInPlace(matrix, selectOpening.points);
            corner1.type = 1;
        } else if (selecePoint == 5) {
            matrix.setScale(wW, wH, selectOpening.points.get(5).x, selectOpening.points.get(5).y);
            GeometryUtils.transformPointsInPlace(matrix, selectOpening.points);
            corner2.type = 1;
        } else if (selecePoint == -1) {
            matrix.setScale(wW, wH, selectOpening.points.get(4).x, selectOpening.points.get(4).y);
            GeometryUtils.transformPointsInPlace(matrix, selectOpening.points);
        }
        corner1.x = (selectOpening.points.get(4).x);
        corner1.y = (selectOpening.points.get(4).y);
        corner2.x = (selectOpening.points.get(5).x);
        corner2.y = (selectOpening.points.get(5).y);
        addCorner(corner1);
        addCorner(corner2);

        // The new wall stores width as distance and thick as length, and it uses the default wall
        // height rather than floorHeight.
        WallModel wallModel = new WallModel();
        wallModel.name = (IdGenerator.randomUuid());
        wallModel.distance = (selectOpening.width);
        wallModel.length = (selectOpening.thick);
        wallModel.height = (AppConfig.DEFAULT_WALL_HEIGHT);
        wallModel.startCornerName = (corner1.name);
        wallModel.stopCornerName = (corner2.name);
        wallModel.startCorner = (corner1);
        wallModel.endCorner = (corner2);
        wallModel.type = 1;
        selectOpening.wallName = (wallModel.name);
        selectOpening.startCorner = (corner1);
        selectOpening.endCorner = (corner2);
        // With -1 the opening is still bound to the new wall's name and corners, but that wall is
        // never added to the plan.
        if (selecePoint != -1) {
            addWall(wallModel);
        }
        return true;
    }

    public OpeningModel getOpeningByName(String name) {
        // Null or empty names match nothing; otherwise the first opening with that name is
        // returned.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (OpeningModel opening1 : getOpenings()) {
            if (name.equals(opening1.name)) return opening1;
        }
        return null;
    }

    public WallModel findConnectWallOfDoor(OpeningModel doorModel) {
        for (WallModel wallModel : walls) {
            PointF start = wallModel.startCorner.convertToPoint();
            PointF end = wallModel.endCorner.convertToPoint();
            // The first wall whose segment contains point 4 or 5 wins; null comes back when none
            // does.
            if (GeometryUtils.isOnSegment(start, end, doorModel.points.get(4)) || GeometryUtils.isOnSegment(start, end, doorModel.points.get(5))) {
                return wallModel;
            }
        }
        return null;
    }

    /**
     * 获取最后同种开门方式
     */
    public OpeningModel getLastSameTypeOpening(int openingType) {
        // Scans from the end, so the most recently added match is returned.
        int size = openings.size();
        if (size >= 1) {
            for (int i = size - 1; i >= 0; i--) {
                if (openings.get(i).openingType == openingType) {
                    return openings.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the thick of the type 1003 or 1005 opening nearest to thickValue within 30, or
     * thickValue when none is. The gap is truncated to int first, so a gap of 30.9 still
     * qualifies. For 240 with openings at 220 and 250 the gaps are 20 and 10, giving 250. On a tie
     * the earlier opening wins.
     */
    public float getSimilarThick(int thickValue) {
        float floatThick = thickValue;
        float similarDatas = 1E12F;
        float lastData = thickValue;
        for (OpeningModel openingModel :
                openings) {
            if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                int thickInt = (int) Math.abs(floatThick - openingModel.thick);
                if (thickInt <= 30) {
                    int difValue = thickInt;
                    if (difValue < similarDatas) {
                        similarDatas = difValue;
                        lastData = openingModel.thick;
                    }
                }
            }
        }
        return lastData;
    }

    /**
     * Results come only when some room holds a wall with the same two corners, in either
     * direction. Type 1007 openings are then picked by an exact match of their centre point with
     * either end of the wall.
     */
    public ArrayList<OpeningModel> getCornerWindowsOnWall(WallModel wallModel) {
        ArrayList<OpeningModel> cornerWindows = new ArrayList<>();
        if (wallModel == null) {
            return cornerWindows;
        }
        RoomModel linkRoom = null;
        for (RoomModel room : rooms) {
            if (room.realityWalls != null) {
                for (WallModel wall : room.realityWalls) {
                    if ((wallModel.startCorner.isSampleWith(wall.startCorner)
                            && wallModel.endCorner.isSampleWith(wall.endCorner)
                            || wallModel.startCorner.isSampleWith(wall.endCorner)
                            && wallModel.endCorner.isSampleWith(wall.startCorner))) {
                        linkRoom = room;
                        break;
                    }
                }
            }
            if (linkRoom != null) {
                break;
            }
        }
        if (linkRoom != null) {
            for (OpeningModel openingModel : openings) {
                if (openingModel.openingType == 1007 && openingModel.centerPoint != null &&
                        (openingModel.centerPoint.equals(wallModel.startCorner.convertToPoint())
                                || openingModel.centerPoint.equals(wallModel.endCorner.convertToPoint()))) {
                    cornerWindows.add(openingModel);
                }
            }
        }
        return cornerWindows;
    }

    /**
     * Searches newest first and matches only type 1003 or 1005 openings whose point 4 or 5 equals
     * sP exactly.
     */
    public OpeningModel isOpeningPoint(PointF sP) {
        if (sP == null) {
            return null;
        }
        int size = openings.size();
        for (int i = size - 1; i >= 0; i--) {
            OpeningModel mOpeningModel = openings.get(i);
            if ((mOpeningModel.openingType == 1003 || mOpeningModel.openingType == 1005) && mOpeningModel.points != null &&
                    (sP.equals(mOpeningModel.points.get(4)) || sP.equals(mOpeningModel.points.get(5)))) {
                return mOpeningModel;
            }
        }
        return null;
    }

    /**
     * Bounding box as {left, top, right, bottom}. Corners with an x or y of 1 or less are ignored,
     * and null comes back when none remain.
     */
    private float[] getHouseBorder() {
        boolean hasBorder = false;
        float dis = 99999;
        float leftX = dis;
        float topY = dis;
        float rightX = -dis;
        float bottomY = -dis;
        for (int i = 0; i < corners.size(); i++) {
            CornerModel mCornerModel = corners.get(i);
            if (mCornerModel.x <= 1 || mCornerModel.y <= 1) {
                continue;
            }
            if (mCornerModel.x < leftX) {
                leftX = mCornerModel.x;
            }
            if (mCornerModel.x > rightX) {
                rightX = mCornerModel.x;
            }
            if (mCornerModel.y < topY) {
                topY = mCornerModel.y;
            }
            if (mCornerModel.y > bottomY) {
                bottomY = mCornerModel.y;
            }
            hasBorder = true;
        }
        if (hasBorder) {
            return new float[]{leftX, topY, rightX, bottomY};
        }
        return null;
    }

    /**
     * Left and right lists take the point's y, and top and bottom lists take its x. A point with x
     * equal to pointF goes to rightData, and one with equal y goes to bottomData.
     */
    private void getMarkByCenterPoint(PointF pointF, ArrayList<Float> leftData, ArrayList<Float> topData, ArrayList<Float> rightData, ArrayList<Float> bottomData, ArrayList<PointF> drawPortPoints) {
        if (!IdGenerator.isNullOrEmptyList(drawPortPoints)) {
            for (PointF dP : drawPortPoints) {
                if (pointF.x > dP.x) {
                    leftData.add(dP.y);
                } else {
                    rightData.add(dP.y);
                }
                if (pointF.y > dP.y) {
                    topData.add(dP.x);
                } else {
                    bottomData.add(dP.x);
                }
            }
        }
    }

    /**
     * This needs at least two walls. Only the first type 1 corner that ends exactly one wall and
     * is not at endPoint is tried. Its point is returned when the line from endPoint to it crosses
     * that wall nowhere else; otherwise the result is null.
     */
    public PointF getSingleCloseLine(PointF endPoint, int touchRadius) {
        PointF singlePoint = null;
        if (endPoint == null || corners == null) {
            return singlePoint;
        }
        if (walls.size() < 2) {
            return singlePoint;
        }
        boolean hasIntersection = true;
        for (CornerModel cornerModel :
                corners) {
            if (cornerModel.type == 1) {
                List<WallModel> wallsWithPoint = getWallModelsWithPoint(cornerModel);
                if (wallsWithPoint.size() == 1 && !GeometryUtils.isNearlyEqualPoint(endPoint, cornerModel.convertToPoint())) {
                    PointF singlePoint1 = cornerModel.convertToPoint();
                    for (WallModel wallModel : wallsWithPoint) {
                        PointF intersectionPoint = GeometryUtils.segmentIntersectionPoint(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), endPoint, singlePoint1);
                        // Intersections at (0,0) or (-1,-1), or at either end of the candidate
                        // line, are not counted as crossings.
                        if (intersectionPoint != null && !intersectionPoint.equals(0, 0) && !intersectionPoint.equals(-1, -1)
                                && !GeometryUtils.isNearlyEqualPoint(singlePoint1, intersectionPoint) && !GeometryUtils.isNearlyEqualPoint(endPoint, intersectionPoint)) {
                            hasIntersection = false;
                            break;
                        }
                    }
                    if (hasIntersection) {
                        singlePoint = singlePoint1;
                    }
                    break;
                }
            }
        }
        return singlePoint;
    }

    /**
     * 创建异性窗
     *
     * @param openingModel 当前选中开洞
     * @param wallModel    选中墙
     * @return 状态，选择墙 不对，待测参数不对
     */
    public boolean createArcWindow(OpeningModel openingModel, WallModel wallModel) {
        if (openingModel == null || wallModel == null) {
            return false;
        }
        // Only a wall with isArcwall of 0 is handed to dealArcWall, and the opening is rebound
        // only when that call returns a wall.
        if (wallModel.isArcwall == 0) {
            WallModel addWallModel = dealArcWall(wallModel, openingModel.wallModel);
            if (addWallModel != null) {
                openingModel.wallModel = addWallModel;
                openingModel.wallName = addWallModel.name;
                return true;
            }
            return false;
        } else {
            openingModel.wallModel = wallModel;
            openingModel.wallName = wallModel.name;
            return true;
        }
    }

    /**
     * 检查当前门是否有红点
     */
    public boolean checkIfDrawRedPoint(OpeningModel selectOpening) {
        // Once any room exists, openings named with the "00000" prefix never get a red point.
        if (getRooms().size() > 0) {
            if (selectOpening.name.startsWith("00000")) {
                return false;
            }
        }
        // The probe point is the middle of points 4 and 5, shifted by the vector from point 0 to
        // point 4. With 4=(0,0), 5=(100,0) and 0=(0,-24) it lands at (50,24). A probe inside any
        // room means no red point.
        PointF middlePoint = new PointF((selectOpening.points.get(4).x + selectOpening.points.get(5).x) / 2f,
                (selectOpening.points.get(4).y + selectOpening.points.get(5).y) / 2f);
        Vector2 leftVector = new Vector2(selectOpening.points.get(4).x - selectOpening.points.get(0).x,
                selectOpening.points.get(4).y - selectOpening.points.get(0).y);
        PointF leftMiddle = new PointF(middlePoint.x + leftVector.x, middlePoint.y + leftVector.y);
        ArrayList<RoomModel> rooms = getRooms();
        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                RoomModel mRoomModel = rooms.get(i);
                if (GeometryUtils.isPointInPolygon(mRoomModel.points, leftMiddle)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 计算门牌号
     */
    public ArrayList<CornerModel> calcHouseNumberMark() {
        // Returns null when there are no walls. Corners are swept left to right from the leftmost
        // one. A corner whose y lies inside the y span of a finished wall is skipped, and so is
        // any corner at the origin.
        if (walls.size() == 0) {
            return null;
        }
        ArrayList<CornerModel> copyCorners = CornerModel.collectCopy(corners);
        Collections.sort(copyCorners, new Comparator<CornerModel>() {
            @Override
            public int compare(CornerModel o1, CornerModel o2) {
                return o1.x > o2.x ? 1 : -1;
            }
        });
        ArrayList<CornerModel> activeMarks = new ArrayList<>();
        ArrayList<CornerModel> pastMarks = new ArrayList<>();
        ArrayList<WallModel> finishWalls = new ArrayList<>();
        activeMarks.add(copyCorners.get(0));
        pastMarks.add(copyCorners.get(0));
        float xValue = copyCorners.get(0).x;

        for (CornerModel cornerModel : copyCorners) {
            if (pastMarks.contains(cornerModel))
                continue;
            if (GeometryUtils.isNearlyEqualPoint(cornerModel.convertToPoint(), new PointF(0, 0)))
                continue;
            if (!isLeftWall(finishWalls, cornerModel))
                continue;
            List<WallModel> wallsWithPoint = getWallsByCornerName(cornerModel.name);
            if (wallsWithPoint != null && wallsWithPoint.size() > 0) {
                // A wall becomes finished once both of its ends have been reached, which hides
                // later corners in its y range.
                for (WallModel w : wallsWithPoint) {
                    if (cornerModel.name.equals(w.startCornerName)) {
                        if (activeMarks.contains(w.endCorner) && !finishWalls.contains(w))
                            finishWalls.add(w);
                    } else {
                        if (activeMarks.contains(w.startCorner) && !finishWalls.contains(w))
                            finishWalls.add(w);
                    }
                }
                if (!activeMarks.contains(cornerModel)) {
                    activeMarks.add(cornerModel);
                    pastMarks.add(cornerModel);
                }
            } else {
                pastMarks.add(cornerModel);
            }
        }
        Collections.sort(activeMarks, new Comparator<CornerModel>() {
            @Override
            public int compare(CornerModel o1, CornerModel o2) {
                return o1.y > o2.y ? 1 : -1;
            }
        });
        pastMarks.clear();
        // Among marks that share a y, the one with the smaller x is kept; on equal x the later one
        // is dropped.
        for (int i = 0; i < activeMarks.size(); i++) {
            CornerModel activeMark = activeMarks.get(i);
            if (pastMarks.contains(activeMark))
                continue;
            for (int j = i + 1; j < activeMarks.size(); j++) {
                CornerModel mCornerModel = activeMarks.get(j);
                if (pastMarks.contains(mCornerModel))
                    continue;
                if (activeMark.y == mCornerModel.y) {
                    if (activeMark.x > mCornerModel.x) {
                        pastMarks.add(activeMark);
                        break;
                    } else if (mCornerModel.x >= activeMark.x) {
                        pastMarks.add(mCornerModel);
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
        activeMarks.removeAll(pastMarks);
        Collections.sort(activeMarks, new Comparator<CornerModel>() {
            @Override
            public int compare(CornerModel o1, CornerModel o2) {
                return o1.y > o2.y ? 1 : -1;
            }
        });
        // All remaining marks are lined up on the x of the leftmost corner.
        for (CornerModel mark :
                activeMarks) {
            mark.x = xValue;
        }
        Logger.e("NumberMark", IdGenerator.newGson().toJson(activeMarks));
        return activeMarks;
    }

    /**
     * An empty finishWalls means every corner qualifies.
     */
    public boolean isLeftWall(ArrayList<WallModel> finishWalls, CornerModel cornerModel) {
        float dataY = cornerModel.y;
        for (WallModel wall : finishWalls) {
            float startY = wall.startCorner.y;
            float endY = wall.endCorner.y;
            float topY = Math.min(startY, endY);
            float bottomY = Math.max(startY, endY);
            if (isInRange(topY, bottomY, dataY)) return false;
        }
        return true;
    }


    /**
     * When the wall is in several rooms, the last matching room in the list is returned, because
     * only the inner loop breaks.
     */
    public RoomModel isWallCanEdit(WallModel wall) {
        if (wall == null) {
            return null;
        }
        RoomModel room1 = null;
        for (RoomModel room : rooms) {
            if (room.realityWalls != null) {
                for (WallModel roomWall : room.realityWalls) {
                    if (wall.name.equals(roomWall.name)) {
                        room1 = room;
                        break;
                    }
                }
            }
        }
        if (room1 != null) {
            return room1;
        }
        return null;
    }

    public boolean changeWallDistance(WallModel wall, float dis, RoomModel room) {
        // With no room there is nothing to edit, and the call counts as success. A null wall or a
        // distance of zero or less is rejected.
        if (room == null) return true;
        if (wall == null || dis <= 0) {
            return false;
        }
        if (room.realityWalls == null) {
            return false;
        }
        int roomSize = room.realityWalls.size();
        int dataIndex = -1;
        for (int i = 0; i < roomSize; i++) {
            WallModel roomWall = room.realityWalls.get(i);
            if (roomWall.name.equals(wall.name)) {
                dataIndex = i;
                break;
            }
        }
        if (dataIndex == -1) {
            return false;
        }
        // Neighbours wrap round the room: with four walls and the edited wall at index 3, the next
        // wall is index 0 and the one after it is index 1.
        WallModel nextWall = room.realityWalls.get((dataIndex + 1 + roomSize) % roomSize);
        WallModel nextTwoWall = room.realityWalls.get((dataIndex + 2 + roomSize) % roomSize);
        if (nextWall == null || nextTwoWall == null) {
            return false;
        }
        // The old lengths and the old end points p1 and p2 are kept because each wall's openings
        // are repositioned from where that wall used to be.
        float wall1Dis = wall.distance;
        float wall2Dis = nextWall.distance;
        float wall3Dis = nextTwoWall.distance;
        // 拿取一边的点
        PointF p1 = wall.endCorner.convertToPoint();
        PointF p2 = nextWall.endCorner.convertToPoint();
        // 记录下相邻墙上的门
        ArrayList<OpeningModel> nextOpeningModels = getDoorByWall(nextWall);
        // 求下一个点的位置，以第一堵墙的起点为中心，距离为d, b - a单位向量：f
        Vector2 f = new Vector2(wall.endCorner.x - wall.startCorner.x, wall.endCorner.y - wall.startCorner.y).normalize().scale(dis / 10f);
        // 得到新端点
        PointF mPoint = new PointF(wall.startCorner.x + f.x, wall.startCorner.y + f.y);
        // The next wall's direction is stretched to a million units so that the segment from
        // mPoint acts like an unbounded line when it is intersected with the third wall's line.
        Vector2 f1 = new Vector2(nextWall.endCorner.x - nextWall.startCorner.x, nextWall.endCorner.y - nextWall.startCorner.y).normalize().scale(1000000);
        PointF fakePoint = new PointF(mPoint.x + f1.x, mPoint.y + f1.y);
        // 求第二堵墙的偏移量，与第三堵墙的交点
        PointF mPoint2 = GeometryUtils.lineIntersection(nextTwoWall.startCorner.convertToPoint(), nextTwoWall.endCorner.convertToPoint(), mPoint, fakePoint);
        // A result of (0,0) or (-1,-1) from the intersection counts as failure. Returning here
        // leaves every wall, corner and point unchanged.
        if (GeometryUtils.isNearlyEqualPoint(mPoint2, new PointF(0, 0))) {
            return false;
        }
        if (GeometryUtils.isNearlyEqualPoint(mPoint2, new PointF(-1, -1))) {
            return false;
        }
        // 新端点已经计算完成
        wall.endCorner.set(mPoint.x, mPoint.y);
        nextWall.startCorner.set(mPoint.x, mPoint.y);
        nextWall.endCorner.set(mPoint2.x, mPoint2.y);
        nextTwoWall.startCorner.set(mPoint2.x, mPoint2.y);
        // 对内存中的角设置值
        changeCornerPosition(wall.endCorner.name, mPoint.x, mPoint.y);
        changeCornerPosition(nextWall.endCorner.name, mPoint2.x, mPoint2.y);
        // Lengths are stored as ten times the plan distance, truncated, so 300.57 becomes 3005.
        // dis uses the same scale, so a dis of 3000 puts the new end 300 plan units from the
        // wall's start.
        wall.distance = (int) (GeometryUtils.distance(wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint()) * 10f);
        nextWall.distance = (int) (GeometryUtils.distance(nextWall.startCorner.convertToPoint(), nextWall.endCorner.convertToPoint()) * 10f);
        nextTwoWall.distance = (int) (GeometryUtils.distance(nextTwoWall.startCorner.convertToPoint(), nextTwoWall.endCorner.convertToPoint()) * 10f);
        // room内多边形同步更改
        room.points.get((dataIndex + 1 + roomSize) % roomSize).set(mPoint.x, mPoint.y);
        room.points.get((dataIndex + 2 + roomSize) % roomSize).set(mPoint2.x, mPoint2.y);
        // Room 门和窗更改
        changeOpengsOnWall(wall, wall1Dis, 0, p1);
        Vector2 vPoint = changeOpengsOnWall(nextWall, wall2Dis, 1, p2);
        // p2 was both the old end of the next wall and the old start of the third, so it anchors
        // the openings on both.
        changeOpengsOnWall(nextTwoWall, wall3Dis, 2, p2);
        room.changeRoomLabelPosition();
        changeCornerWindowOfRoom(room);
        changeBoxesOfRoom(room, wall, nextWall, nextTwoWall);
        // Linked rooms are adjusted last. This uses the doors captured on the next wall before it
        // moved and the shift returned for that wall.
        changeLinkRooms(room, nextWall, nextOpeningModels, vPoint);
        return true;
    }

    private void changeCornerWindowOfRoom(RoomModel room) {
        if (room == null) return;
        for (OpeningModel opening : openings) {
            // Type 1007 openings of this room are redrawn after its walls move.
            if (opening.openingType == 1007 &&
                    room.name.equals(opening.roomName)) {
                drawCornerWindow(opening, false);
            }
        }
    }


    /**
     * 墙体变化后更新房间内柜体的参考点和距离
     */
    private void changeBoxesOfRoom(RoomModel room, WallModel wall1, WallModel wall2, WallModel wall3) {
        // Only room is checked here. wall1, wall2 and wall3 are read only for type 2002 boxes
        // without a droop point, and they must be non-null there.
        if (room == null) {
            return;
        }
        for (BoxModel box : boxes) {
            if (box.boxesType == 2002) {
                // A droop point that is null or equal to (0, 0) counts as unset. Such boxes are
                // repositioned through their reference wall instead.
                if (box.droopPoint != null && !box.droopPoint.equals(new PointF(0, 0))) {
                    PointF pointA = getBoxMinDistanceInRoom(box.circleCentre, room, 1);
                    PointF pointB = getBoxMinDistanceInRoom(box.circleCentre, room, 2);
                    if (pointA != null && pointB != null) {
                        box.droopPoint = pointA;
                        box.contraryPoint = pointB;
                        // The centre distance is multiplied by 10, half the box length is
                        // subtracted, and the result is truncated toward zero. Example: a distance
                        // of 50 and a length of 120 give 500 - 60 = 440.
                        box.droopDistance = (int) (GeometryUtils.distance(pointA, box.circleCentre) * 10 - box.length / 2.0F);
                        box.contraryDistance = (int) (GeometryUtils.distance(pointB, box.circleCentre) * 10 - box.width / 2.0F);
                    }
                } else {
                    WallModel changeWall;
                    // A negative step marks a box with no wall offset to keep up to date.
                    if (box.referWall1 != null && box.asymptotePoint1 != null && !(box.step < 0)) {
                        // When the reference wall is wall1 or wall2, the offset is measured from
                        // its start corner and re-anchored at the end corner. For wall3 it is the
                        // other way round.
                        if (wall1.name.equals(box.referWall1.name) || wall2.name.equals(
                            box.referWall1.name)) {
                            changeWall = box.referWall1;
                            // Whichever of the box's first two points is the foot of
                            // asymptotePoint1 on the wall is the edge that the step is measured
                            // to.
                            if (GeometryUtils.isNearlyEqualPoint(GeometryUtils
                                .projectOntoLine(box.asymptotePoint1, changeWall.startCorner.convertToPoint(),
                                    changeWall.endCorner.convertToPoint()), box.points.get(0))) {
                                // A distance within 1 of the stored step means this side of the
                                // wall did not move, so the box keeps its references.
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(0), changeWall.startCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                // The new asymptotePoint2 is the end corner projected onto the
                                // asymptote line. The step becomes that corner's distance to the
                                // box edge, times 10. A null projection leaves both values
                                // unchanged.
                                PointF point = GeometryUtils
                                    .projectOntoLine(changeWall.endCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.endCorner.convertToPoint(), box.points.get(0))
                                        * 10;
                                }
                            } else {
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(1), changeWall.startCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                PointF point = GeometryUtils
                                    .projectOntoLine(changeWall.endCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.endCorner.convertToPoint(), box.points.get(1))
                                        * 10;
                                }
                            }
                        } else if (wall3.name.equals(box.referWall1.name)) {
                            changeWall = box.referWall1;
                            if (GeometryUtils
                                .isNearlyEqualPoint(GeometryUtils.projectOntoLine(box.asymptotePoint1,
                                    changeWall.startCorner.convertToPoint(),
                                    changeWall.endCorner.convertToPoint()),
                                    box.points.get(0))) {
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(0), changeWall.endCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                PointF point = GeometryUtils
                                    .projectOntoLine(changeWall.startCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.startCorner.convertToPoint(),
                                            box.points.get(0))
                                        * 10;
                                }
                            } else {
                                if (Math.abs(GeometryUtils
                                    .distance(box.points.get(1), changeWall.endCorner.convertToPoint()) * 10
                                    - box.step)
                                    < 1) {
                                    continue;
                                }
                                PointF point = GeometryUtils
                                    .projectOntoLine(changeWall.startCorner.convertToPoint(), box.asymptotePoint1,
                                        box.asymptotePoint2);
                                if (point != null) {
                                    box.asymptotePoint2 = point;
                                    box.step = GeometryUtils
                                        .distance(changeWall.startCorner.convertToPoint(),
                                            box.points.get(1))
                                        * 10;
                                }
                            }
                        }
                    }
                }
            } else {
                if (box.boxesType == 2001) {
                    if (box.droopPoint != null && !box.droopPoint.equals(new PointF(0, 0))
                        && box.contraryPoint != null && !box.contraryPoint
                        .equals(new PointF(0, 0))) {
                        // Type 2001 updates only when both reference points are set. Its distances
                        // are plain centre distances times 10, with no half size subtracted: 30.5
                        // gives 305.
                        PointF pointA = getBoxMinDistanceInRoom(box.circleCentre, room, 1);
                        PointF pointB = getBoxMinDistanceInRoom(box.circleCentre, room, 2);
                        if (pointA != null && pointB != null) {
                            box.droopPoint = pointA;
                            box.contraryPoint = pointB;
                            box.droopDistance = (int) (GeometryUtils
                                .distance(pointA, box.circleCentre) * 10);
                            box.contraryDistance = (int) (GeometryUtils
                                .distance(pointB, box.circleCentre) * 10);
                        }
                    }
                }
            }
        }
    }

    /**
     *修改连通房间的函数
     */
    private void changeLinkRooms(RoomModel room, WallModel wall, ArrayList<OpeningModel> openings,
        Vector2 vector) {
        if (openings == null) {
            return;
        }

        // These are rooms reached through a connecting opening on this wall, in either direction.
        ArrayList<RoomModel> changedRooms = new ArrayList<>();
        PointF point1;
        for (OpeningModel openingModel : openings) {
            if (openingModel.openingType == 1003 || openingModel.openingType
                == 1005) {

                if (openingModel.wallName.equals(wall.name)) {
                    WallModel tempWall = getWallByName(openingModel.connectWallName);
                    if (tempWall != null) {
                        RoomModel tempRoom = getRoomByName(tempWall.roomName);
                        if (tempRoom != null && !changedRooms.contains(tempRoom)) {
                            changedRooms.add(tempRoom);
                        }
                    }
                } else if (wall.name.equals(openingModel.connectWallName)) {
                    WallModel tempWall = getWallByName(openingModel.wallName);
                    if (tempWall != null) {
                        RoomModel tempRoom = getRoomByName(tempWall.roomName);
                        if (tempRoom != null && !changedRooms.contains(tempRoom)) {
                            changedRooms.add(tempRoom);
                        }
                    }

                    // The shift is derived once, from the first opening whose connecting wall is
                    // this wall. It is the vector from that opening's fifth point to the point's
                    // foot on the wall. A vector passed in is kept as it is.
                    if (vector == null) {
                        point1 = GeometryUtils
                            .projectOntoLine(openingModel.points.get(4), wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint());
                        vector = new Vector2(point1.x - openingModel.points.get(4).x,
                            point1.y - openingModel.points.get(4).y);
                    }
                }
            }
        }

        // Nothing moves when no linked room was found or no shift could be derived.
        if (changedRooms.size() <= 0) {
            return;
        }

        if (vector == null) {
            return;
        }

        // changedRooms is both the list to search and the result. findChangedRoom appends only
        // after its loop over the input, so the list is not changed while it is being iterated.
        findChangedRoom(room, changedRooms, changedRooms);

        if (changedRooms.size() > 0) {
            for (RoomModel tempRoom : changedRooms) {
                // The room being edited is never shifted here; only rooms linked to it are.
                if (!tempRoom.name.equals(room.name) && vector != null) {
                    changeRoomPosition(tempRoom, vector.x, vector.y);
                }
            }
        }
    }

    /**
     * 递归查找通过门洞连通的房间
     */
    private void findChangedRoom(RoomModel room, ArrayList<RoomModel> rooms,
        ArrayList<RoomModel> changedRooms) {

        // Rooms found in this pass are kept apart and appended after the loop, then searched in
        // turn. The recursion ends when a pass finds no room outside changedRooms other than room.
        ArrayList<RoomModel> tempChangeRooms = new ArrayList<>();
        for (RoomModel tempRoom : rooms) {
            if (tempRoom.name.equals(room.name)) {
                continue;
            }

            for (WallModel wallModel : tempRoom.realityWalls) {
                ArrayList<OpeningModel> openings = getOpeningsWithWallName(wallModel.name);

                if (openings != null) {
                    for (OpeningModel openingModel : openings) {
                        if (openingModel.openingType == 1003
                            || openingModel.openingType == 1005) {

                            WallModel tempWall = getWallByName(openingModel.connectWallName);
                            if (tempWall != null) {
                                RoomModel tempRoom1 = getRoomByName(tempWall.roomName);
                                if (tempRoom1 != null && !room.name.equals(tempRoom1.name) && !changedRooms
                                    .contains(tempRoom1)) {
                                    tempChangeRooms.add(tempRoom1);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (tempChangeRooms.size() > 0) {
            changedRooms.addAll(tempChangeRooms);
            findChangedRoom(room, tempChangeRooms, changedRooms);
        }
    }

    /**
     * 改变房间的位置
     */
    private void changeRoomPosition(RoomModel room, float x, float y) {
        if (room == null) {
            return;
        }
        for (PointF point : room.points) {
            // The corner is looked up before the point is shifted, so the lookup sees the old
            // coordinates. Both are then moved by the same amount so they stay in step.
            CornerModel cm = getCornerModel(point);
            cm.x += x;
            cm.y += y;
            point.x += x;
            point.y += y;
        }
        // Boxes belong to a room by name, so every box carrying this room's name moves with it.
        for (BoxModel boxModel : boxes) {
            if (boxModel.roomName.equals(room.name)) {
                boxModel.changeBoxPosition(x, y);
            }
        }

        ArrayList<OpeningModel> tempOpenings = getRoomOpenings(room);
        if (tempOpenings != null) {
            for (OpeningModel openingModel : tempOpenings) {
                openingModel.changeOpenPosition(x, y);
            }
        }

        // Corner windows are tied to the room by name rather than through a wall, so they are
        // moved separately from the wall openings above.
        ArrayList<OpeningModel> cornerWindows = getRoomCornerWindows(room.name);
        for (OpeningModel openingModel : cornerWindows) {
            openingModel.changeOpenPosition(x, y);
        }

        room.changeRoomLabelPosition();
    }

    /**
     * 改变墙壁上的开口
     */
    public Vector2 changeOpengsOnWall(WallModel wall, float distance, int flag, PointF point) {
        // Returns the shift applied to openings that were off the wall, or the recentring shift of
        // the last type 1006 opening on an arc wall. Returns null when neither happened.
        Vector2 vector = null;
        ArrayList<OpeningModel> openings = getOpeningsWithWallName(wall.name);
        if (openings != null && openings.size() > 0) {
            for (OpeningModel openingModel : openings) {
                // Openings whose first point lies 0.1 or more off the wall line are pulled back
                // onto it. Every such opening gets the same shift, taken from the first one found.
                if (GeometryUtils
                    .distanceToLine(openingModel.points.get(0), wall.startCorner.convertToPoint(),
                        wall.endCorner.convertToPoint()) >= 0.1) {
                    PointF temp;
                    if (vector == null) {
                        temp = GeometryUtils
                            .projectOntoLine(openingModel.points.get(0), wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint());
                        vector = new Vector2(temp.x - openingModel.points.get(0).x,
                            temp.y - openingModel.points.get(0).y);
                    }
                    openingModel.changeOpenPosition(vector.x, vector.y);
                }

                // On an arc wall, a type 1006 opening is recentred on the wall midpoint and the
                // arc control point follows by the same vector. The opening is then stretched to
                // the wall's length. Example: a wall distance of 300 and a width of 200 give a
                // scale of 1.5.
                if (openingModel.openingType == 1006 && wall.isArcwall == 1) {
                    if (openingModel.openingType == 1006
                        && openingModel.width != wall.distance) {
                        vector = new Vector2(
                            (wall.startCorner.x + wall.endCorner.x) / 2 - (
                                openingModel.points.get(0).x + openingModel.points.get(1).x) / 2,
                            (wall.startCorner.y + wall.endCorner.y) / 2 - (
                                openingModel.points.get(0).y + openingModel.points.get(1).y) / 2);

                        wall.arcControlPoint.x = wall.arcControlPoint.x + vector.x;
                        wall.arcControlPoint.y = wall.arcControlPoint.y + vector.y;
                        Matrix matrix = new Matrix();
                        matrix.setTranslate(vector.x, vector.y);
                        GeometryUtils.transformPointsInPlace(matrix, openingModel.points);
                        float scale = wall.distance / openingModel.width;
                        matrix.reset();
                        // Scaling is about the wall midpoint and along the x axis only; y keeps a
                        // factor of 1.
                        matrix.setScale(scale, 1, (wall.startCorner.x + wall.endCorner.x) / 2,
                            (wall.startCorner.y + wall.endCorner.y) / 2);
                        GeometryUtils.transformPointsInPlace(matrix, openingModel.points);
                        openingModel.width = wall.distance;
                    }
                } else if (openingModel.openingType != 1007 && openingModel.asymptotePoint1 != null && openingModel.asymptotePoint2 != null) {
                    // An unchanged wall length leaves the opening offsets as they are.
                    if (wall.distance == distance) {
                        continue;
                    }
                    // Flags 0 and 1 keep the offset measured from the start corner and re-anchor
                    // at the end corner. Flag 2 does the reverse. Any other flag changes nothing
                    // here.
                    if (flag == 0 || flag == 1) {
                        if (GeometryUtils
                            .isNearlyEqualPoint(GeometryUtils.projectOntoLine(openingModel.asymptotePoint1,
                                wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint()), openingModel.points.get(0))) {
                            // A distance within 1 of the stored step means the start side did not
                            // move, so the opening keeps its references.
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(0), wall.startCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .projectOntoLine(wall.endCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.endCorner.convertToPoint(), openingModel.points.get(0))
                                    * 10;
                            }
                        } else {
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(1), wall.startCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .projectOntoLine(wall.endCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.endCorner.convertToPoint(), openingModel.points.get(1))
                                    * 10;
                            }
                        }
                    } else if (flag == 2) {
                        if (GeometryUtils
                            .isNearlyEqualPoint(GeometryUtils.projectOntoLine(openingModel.asymptotePoint1,
                                wall.startCorner.convertToPoint(),
                                wall.endCorner.convertToPoint()), openingModel.points.get(0))) {
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(0), wall.endCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .projectOntoLine(wall.startCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.startCorner.convertToPoint(), openingModel.points.get(0))
                                    * 10;
                            }
                        } else {
                            if (Math.abs(GeometryUtils
                                .distance(openingModel.points.get(1), wall.endCorner.convertToPoint()) * 10
                                - openingModel.step)
                                < 1) {
                                continue;
                            }
                            PointF point1 = GeometryUtils
                                .projectOntoLine(wall.startCorner.convertToPoint(), openingModel.asymptotePoint1,
                                    openingModel.asymptotePoint2);
                            if (point1 != null) {
                                openingModel.asymptotePoint2 = point1;
                                openingModel.step = GeometryUtils
                                    .distance(wall.startCorner.convertToPoint(), openingModel.points.get(1))
                                    * 10;
                            }
                        }
                    }
                }
            }
        }

        return vector;
    }

    /**
     * 改变转角的位置
     */
    public void changeCornerPosition(String name, float x, float y) {
        // An unknown corner name is ignored.
        CornerModel corner = getCornerByName(name);
        if (corner != null) {
            corner.set(x, y);
        }
    }

    /**
     * 获取房间墙壁上的所有门窗
     */
    public ArrayList<OpeningModel> getRoomOpenings(RoomModel room) {
        // The result is null only for a null room. A room without walls gives an empty list.
        if (room != null) {
            ArrayList<OpeningModel> openingModelArrayList = new ArrayList<>();
            if (room.realityWalls != null) {
                for (WallModel wall : room.realityWalls) {
                    ArrayList<OpeningModel> list = getOpeningsWithWallName(wall.name);
                    openingModelArrayList.addAll(list);
                }
            }
            return openingModelArrayList;
        }

        return null;
    }

    /**
     * 获取房间的所有角窗
     */
    public ArrayList<OpeningModel> getRoomCornerWindows(String roomName) {
        // The result is never null. Openings without a room name are skipped.
        ArrayList<OpeningModel> openings = new ArrayList<>();
        for (OpeningModel openingModel : this.openings) {
            if (openingModel.roomName != null
                && openingModel.openingType == 1007
                && openingModel.roomName.equals(roomName)) {

                openings.add(openingModel);
            }
        }
        return openings;
    }

    /**
     * 获取户型的外边线的点
     */
    public ArrayList<LineSegment> getHouseOutPoints() {

        if (rooms == null || rooms.isEmpty()) {
            return null;
        }

        // Outlines are built from the model returned here, not from this model's rooms directly.
        DrawModel drawModel = getReconstructionDrawModleWithDrawModel(this);

        ArrayList<HashMap<String, Object>> lines = new ArrayList<>();
        for (RoomModel roomModel : drawModel.rooms) {
            HashMap<String, Object> map = getRoomOutPoints(roomModel);
            if (map != null) {
                lines.add(map);
            }
        }

        // A single outline is returned as it is. Several outlines are merged into the first map in
        // order, with tail set only on the last merge. The result is null when no room yields an
        // outline.
        if (lines.size() == 1) {
            return (ArrayList<LineSegment>) lines.get(0).get("lines");
        } else if (lines.size() > 1) {
            HashMap<String, Object> map = lines.get(0);
            for (int i = 1; i < lines.size(); i++) {
                boolean tail = false;
                if (i == lines.size() - 1) {
                    tail = true;
                }
                mergeRoomOutLines(map, lines.get(i), tail);
            }
            return (ArrayList<LineSegment>) map.get("lines");
        }
        return null;
    }

    /**
     * The line is added only if both ends exist, isPointsClose does not find them within 0.08 of
     * each other, and no equal line is already present. Returns whether it was added.
     */
    private boolean addLineInRoom(ArrayList<LineSegment> linesList, LineSegment line) {
        if (linesList == null || line == null || line.start == null || line.end == null
            || GeometryUtils.isWithinTolerance(line.start, line.end, 0.08f)) {
            return false;
        } else {

            if (!linesList.contains(line)) {
                linesList.add(line);
                return true;
            }
            return false;
        }
    }

    /**
     * 将点的x坐标吸附到相差不超过1的已有x值上
     */
    private void hasSampleX(ArrayList<Float> sX, PointF point) {
        // The x value snaps to the first entry within 1 in list order, not the nearest one. The
        // new x is not added to sX.
        for (Float aFloat : sX) {
            // Every comparison is logged, including those that do not match.
            Logger.e("DrawModel", "hasSampleX : " + Math.abs(aFloat - point.x));
            if (Math.abs(aFloat - point.x) <= 1f) {
                point.x = aFloat;
                break;
            }
        }
    }

    /**
     * 将点的y坐标吸附到相差不超过1的已有y值上
     */
    private void hasSampleY(ArrayList<Float> sY, PointF point) {
        // This follows the same rule as hasSampleX, applied to y and without logging.
        for (Float aFloat : sY) {
            if (Math.abs(aFloat - point.y) <= 1f) {
                point.y = aFloat;
                break;
            }
        }
    }


    /**
     * Merges otherroom's outline into endroom. The result is written back into endroom under
     * "points" and "lines", and every path returns null, so callers read endroom rather than the
     * return value. otherroom's lists are also changed.
     */
    private ArrayList<Polygon> mergeRoomOutLines(HashMap<String, Object> endroom, HashMap<String, Object> otherroom,
                                                 boolean isUnion) {
        if(endroom==null || otherroom==null) return null;
        ArrayList<LineSegment> carAreaOtherLines = (ArrayList) otherroom.get("lines");
        ArrayList<LineSegment> carAreaEndLines = (ArrayList) endroom.get("lines");
        ArrayList<PointF> carAreaOtherPoints = (ArrayList) otherroom.get("points");
        ArrayList<PointF> carAreaEndPoints = (ArrayList) endroom.get("points");
        // A missing points entry becomes an empty list, so the sampling loop and the rewrite below
        // still run. The line lists and otherroom's points must be present.
        if(carAreaEndPoints==null) carAreaEndPoints = new ArrayList<>();

        // 收集carAreaEndPoints中的x与y的样值
        ArrayList<Float> xSample = new ArrayList<>();
        ArrayList<Float> ySample = new ArrayList<>();
        for (PointF point : carAreaEndPoints) {
            if (!xSample.contains(point.x)) xSample.add(point.x);
            if (!ySample.contains(point.y)) ySample.add(point.y);
        }
        // 收集carAreaOtherLines中的线段的两端点中的x与y的样值
        for (LineSegment line : carAreaOtherLines) {
            hasSampleX(xSample, line.start);
            hasSampleY(ySample, line.start);
            hasSampleX(xSample, line.end);
            hasSampleY(ySample, line.end);
        }
        // 收集carAreaOtherPoints中的x与y的样值
        for (PointF point : carAreaOtherPoints) {
            hasSampleX(xSample, point);
            hasSampleY(ySample, point);
        }

        // The counts are kept by hand because the loops below append split pieces to the same
        // lists they walk. Raising numEndLines or numOtherLines lets the outer or inner loop reach
        // those pieces, so a piece can be split again against later lines. A counter grows only
        // when addLineInRoom returns true.
        int numEndLines = carAreaEndLines.size();
        int numOtherLines = carAreaOtherLines.size();
        ArrayList<LineSegment> poplines1 = new ArrayList<>();
        ArrayList<LineSegment> poplines2 = new ArrayList<>();
        for (int i = 0; i < numEndLines; i++) {
            LineSegment line1 = carAreaEndLines.get(i);
            // Lines already replaced by pieces are skipped but not yet removed.
            if(poplines1.contains(line1)) continue;
            PointF pt11 = line1.start;
            PointF pt12 = line1.end;
            for (int j = 0; j < numOtherLines; j++) {
                LineSegment line2 = carAreaOtherLines.get(j);
                if(poplines2.contains(line2)) continue;
                PointF pt21 = line2.start;
                PointF pt22 = line2.end;
                PointF intersectPt12 = GeometryUtils.segmentIntersectionPoint(pt11, pt12, pt21, pt22);
                // (-1,-1) is handled as the case with no single crossing point. The segments may
                // then be the same edge, overlapping, or apart.
                if (intersectPt12.equals(-1.0F, -1.0F)) {
                    // Segments that match end to end within 0.08, in either direction, count as
                    // the same edge. Both are left as they are.
                    if(GeometryUtils.isWithinTolerance(pt11, pt21, 0.08F) && GeometryUtils.isWithinTolerance(pt12, pt22, 0.08F)
                            ||(    GeometryUtils.isWithinTolerance(pt11, pt22, 0.08F) && GeometryUtils.isWithinTolerance(pt12, pt21, 0.08F))
                            ){

                    }else if(GeometryUtils.segmentsOverlapCollinear(line1, line2)){
                        // 两条直线重叠,连接两个顶点成为附加线段
                        if(GeometryUtils.distance(pt11, pt21)<GeometryUtils.distance(pt11, pt22)){ // 相距较近的端点连接成为附加线段 pt11-pt21 与 pt22-pt12
                            // line1 is replaced in the end set by three pieces: pt11 to the end of
                            // line2 nearer to pt11, line2 itself, then its far end to pt12. line2
                            // leaves the other set.
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt21))){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, line2)){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt22, pt12))){
                                numEndLines++;
                            }
                            poplines2.add(line2);
                            poplines1.add(line1);
                            // Once line1 is replaced it is not compared again; its pieces are
                            // compared when the outer loop reaches them.
                            break;

                        }else{ // pt11-pt22 与 pt22-pt21 与 pt21-pt12
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt22))){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt22, pt21))){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt21, pt12))){
                                numEndLines++;
                            }
                            poplines2.add(line2);
                            poplines1.add(line1);
                            break;
                        }
                    }else if(GeometryUtils.segmentsOverlapCollinear(line2, line1)){
                        // 不分伯仲
                        if(GeometryUtils.distance(pt21, pt11)<GeometryUtils.distance(pt21, pt12)){
                            // Mirror of the case above: the pieces go into the other set, running
                            // from pt21 through line1 to pt22.
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt21, pt11))){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, line1)){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt22))){
                                ++numOtherLines;
                            }
                            poplines1.add(line1);
                            poplines2.add(line2);
                            break;
                        }else{
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt21, pt12))){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt11))){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt11, pt22))){
                                ++numOtherLines;
                            }
                            poplines1.add(line1);
                            poplines2.add(line2);
                            break;
                        }
                    }else {
                        // 不分伯仲
                        if (GeometryUtils.distance(pt11, pt21) < GeometryUtils.distance(pt11, pt22)) {
                            // Nothing is added when pt12 already meets pt21 within 0.08. The break
                            // below still runs, so line1 is not compared with any later other
                            // line.
                            if (!GeometryUtils.isWithinTolerance(pt12, pt21, 0.08F)) {
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt21))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt21, pt12))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt22))){
                                    ++numOtherLines;
                                }
                                poplines1.add(line1);
                                poplines2.add(line2);
                            }
                            break;
                        } else {
                            // 不能重合
                            if (!GeometryUtils.isWithinTolerance(pt12, pt22, 0.08F)) {
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt22))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt22, pt12))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt21))){
                                    ++numOtherLines;
                                }
                                poplines1.add(line1);
                                poplines2.add(line2);
                            }
                            break;
                        }
                    }

                } else if (!intersectPt12.equals(0.0F, 0.0F)) {
                    // (0,0) is also rejected as a crossing point. The strict test means a crossing
                    // at an endpoint does not split that line.
                    boolean isLine1IntersectPt = GeometryUtils.isStrictlyOnSegment(pt11, pt12, intersectPt12);
                    boolean isLine2IntersectPt = GeometryUtils.isStrictlyOnSegment(pt21, pt22, intersectPt12);
                    // 分别在线中增加交点
                    if (isLine1IntersectPt) {
                        // A line is popped only if at least one of its pieces was actually added.
                        // Otherwise it stays whole.
                        boolean addFlag = false;
                        if (addLineInRoom(carAreaEndLines, new LineSegment(pt11, intersectPt12))) {
                            numEndLines++;
                            addFlag = true;
                        }
                        if (addLineInRoom(carAreaEndLines, new LineSegment(intersectPt12, pt12))) {
                            numEndLines++;
                            addFlag = true;
                        }
                        if(addFlag) {
                            poplines1.add(line1);
                        }
                    }
                    if (isLine2IntersectPt) {
                        boolean addFlag = false;
                        if (addLineInRoom(carAreaOtherLines, new LineSegment(pt21, intersectPt12))) {
                            numOtherLines++;
                            addFlag = true;
                        }
                        if (addLineInRoom(carAreaOtherLines, new LineSegment(intersectPt12, pt22))) {
                            numOtherLines++;
                            addFlag = true;
                        }
                        if(addFlag) {
                            poplines2.add(line2);
                        }
                    }
                }
            }
        }
        // Replaced lines stay in the lists until here so indices stay valid while pieces are
        // appended. removeAll drops every entry equal to a popped line.
        carAreaEndLines.removeAll(poplines1);
        carAreaOtherLines.removeAll(poplines2);
        // 在endroom边界线集中找第一条两端点都不在otherroom多边形内的线，作为此后拼接计算的起始线
        LineSegment firstLine = null;
        for (LineSegment line : carAreaEndLines) {
            if (GeometryUtils.isPointInPolygon(carAreaOtherPoints, line.start)
                    || GeometryUtils.isPointInPolygon(carAreaOtherPoints, line.end)) {
                continue;
            }
            firstLine = line;
            break;
        }
        // Moving this line to the front makes mergeLines start from it. If every end line touches
        // the other polygon, the order is unchanged.
        if (firstLine != null) {
            carAreaEndLines.remove(firstLine);
            carAreaEndLines.add(0, firstLine);
        }

        // 拼接
        ArrayList<LineSegment> mergeLines = mergeLines(carAreaEndLines, carAreaOtherLines);

        // 更新默认的房间的顶点坐标数组
        carAreaEndPoints.clear();
        // Vertices are the start points of the merged chain, in chain order.
        for (int i = 0; i < mergeLines.size(); i++) {
            carAreaEndPoints.add(mergeLines.get(i).start);
        }
        endroom.put("points", carAreaEndPoints);
        endroom.put("lines", mergeLines);
        return null;
    }

    // 按照线的端点首尾相接，将两组线段拼接成一条连续的边界
    private ArrayList<LineSegment> mergeLines(ArrayList<LineSegment> lines1, ArrayList<LineSegment> lines2) {
        ArrayList<LineSegment> newLines = new ArrayList<>();
        // With either set empty the result is empty, and mergeRoomOutLines then writes empty
        // points and lines into endroom.
        if (lines1.size() <= 0 || lines2.size() <= 0) return newLines;
        LineSegment firstLine = lines1.get(0);
        newLines.add(firstLine);
        lines1.remove(0);
        LineSegment fittingSide = firstLine;
        // The loop ends when both sets are used up, when no line starts within 0.08 of the current
        // end point, or when getRightLine rejects every candidate. Lines still left in either set
        // are not in the result.
        while(!lines1.isEmpty() || !lines2.isEmpty()){
            PointF endPoint = fittingSide.end;

            ArrayList<LineSegment> lines1WithStartPt = getCYLineWithSaveStartPoint(endPoint, lines1);
            ArrayList<LineSegment> lines2WithStartPt = getCYLineWithSaveStartPoint(endPoint, lines2);
            // Candidates from both sets compete together at each vertex.
            lines1WithStartPt.addAll(lines2WithStartPt);

            LineSegment rightLine = null;
            if ( lines1WithStartPt.size()==0) {
                break;
            } else if ( lines1WithStartPt.size()==1) {
                rightLine =  lines1WithStartPt.get(0);
            } else if ( lines1WithStartPt.size()>1) {
                rightLine = getRightLine(fittingSide, lines1WithStartPt);
            }
            if (rightLine == null) {
                break;
            }

            fittingSide = rightLine;
            newLines.add(rightLine);
            // Every line that starts at this vertex is discarded, not just the chosen one, so a
            // branch not taken here is never tried later.
            lines1.removeAll(lines1WithStartPt);
            lines2.removeAll(lines2WithStartPt);
        }
        return newLines;
    }

    /**
     * Among candidates whose cross product with the current direction is non-negative, picks the
     * one with the smallest turn (largest cosine). Returns null when every candidate has a
     * negative cross product. Example: for direction (1,0), candidates (0,1) and (1,1) pass with
     * cosines 0 and about 0.71, so (1,1) wins, while (0,-1) is excluded.
     */
    private LineSegment getRightLine(LineSegment thisSide, ArrayList<LineSegment> rightLines) {
        LineSegment rightLine = null;
        // Starts below the lowest possible cosine of -1, so the first passing candidate is always
        // taken.
        float maxCosTheta = -100000000.0F;
        Vector2 thisDirection = new Vector2(thisSide.end.x-thisSide.start.x, thisSide.end.y -thisSide.start.y);
        for (LineSegment line : rightLines) {
            Vector2 direction = new Vector2(line.end.x-line.start.x, line.end.y -line.start.y);
            if (thisDirection.cross(direction) >= 0) {
                float cosTheta = thisDirection.cosAngle(direction);
                if (cosTheta>maxCosTheta) {
                    rightLine = line;
                    maxCosTheta = cosTheta;
                }
            }
        }
        return rightLine;
    }

    // 取出起点与给定点重合的线段
    private ArrayList<LineSegment> getCYLineWithSaveStartPoint(PointF startPt, ArrayList<LineSegment> lines) {
        ArrayList<LineSegment> linesWithStartPt = new ArrayList<>();
        for (LineSegment line : lines) {
            // Starts match within 0.08 on each axis separately. Null starts are skipped.
            if (line.start != null
                    && Math.abs(line.start.x-startPt.x) <= 0.08
                    && Math.abs(line.start.y-startPt.y) <= 0.08
                    && !linesWithStartPt.contains(line)
                    ) {
                linesWithStartPt.add(line);
            }
        }
        return linesWithStartPt;
    }

    /**
     * Offsets each temporary reality wall by 24 with parallelSegment and intersects consecutive
     * offset lines to get the outer corners. The map uses the "points" and "lines" keys that
     * mergeRoomOutLines reads.
     */
    public HashMap<String, Object> getRoomOutPoints(RoomModel room) {
        if(room==null || room.points==null) return null;
        int raw = room.tempRealityWalls.size();
        ArrayList<LineSegment> walls = new ArrayList();
        for(int i=0; i<raw; ++i){
            WallModel item = room.tempRealityWalls.get(i);
            LineSegment line = GeometryUtils.parallelSegment(24.0F,
                    item.startCorner.convertToPoint(), item.endCorner.convertToPoint(),
                    1);
            walls.add(line);
        }
        ArrayList<PointF> corners = new ArrayList<>();
        int s = walls.size();
        for (int i = 0; i < s; i++) {
            // Corner i comes from offset walls i and i+1. The modulo wraps the last wall to the
            // first: with 4 walls, corner 3 uses walls 3 and 0.
            corners.add(GeometryUtils.lineIntersection(walls.get((i+s)%s), walls.get((i+1+s)%s)));
        }
        walls.clear();
        int s2 = corners.size();
        for (int i = 0; i < s2; i++) {
            LineSegment line = new LineSegment();
            line.start = corners.get((i+s2)%s2);
            line.end = corners.get((i+1+s2)%s2);
            walls.add(line);
        }
        HashMap<String, Object> outBorder = new HashMap<String, Object>();
        outBorder.put("points", corners);
        outBorder.put("lines", walls);
        return outBorder;
    }

    /**
     * p1 and p2 count as aligned when their x (or y) values differ by at most 1; x is checked
     * first. A 100-unit probe from p2 toward smaller y or smaller x is tested against the walls in
     * list order. The first wall it crosses whose aligned point lies within 15 of p2 is returned.
     */
    public WallModel getAlignWall(PointF p1, PointF p2) {
        if(p1==null || p2==null) return null;
        boolean alignX = (Math.abs(p1.x-p2.x)<=1F);
        boolean alignY = (Math.abs(p1.y-p2.y)<=1F);
        if(!alignX && !alignY){
            return null;
        }
        PointF alignRefP2 = null;
        if(alignX){
            alignRefP2 = new PointF(p2.x-100, p2.y);
        }else{ // alignY
            alignRefP2 = new PointF(p2.x, p2.y-100);
        }
        for(WallModel wall : walls){
            PointF w1 = wall.startCorner.convertToPoint();
            PointF w2 = wall.endCorner.convertToPoint();
            if(GeometryUtils.segmentsOverlap(w1, w2, p2, alignRefP2)){
                PointF pointOnWall = getAlignPoint(p2, wall);
                float dist = GeometryUtils.distance(pointOnWall,p2);
                if(dist<=15.0F){
                    return wall;
                }
            }
        }
        return null;
    }

    /**
     * alignType 1 gives a vertical line through start and 0 a horizontal one, the same codes
     * getWallLineType returns. The ±1000000 span stands in for an unbounded line. Any other type
     * gives null.
     */
    public float[] getAsynptoresOfAlignLine(PointF start, int alignType) {
        if(start==null) return null;
        if(alignType==1){
            return new float[]{start.x, start.y-1000000F, start.x, start.y+1000000F};
        }else if(alignType==0){
            return new float[]{start.x-1000000F, start.y,start.x+1000000F, start.y};
        }
        return null;
    }

    /**
     * Moves p2 onto the wall's axis without clamping to the wall's ends. Example: a vertical wall
     * at x=50 and p2=(30,80) give (50,80). Slanted walls give null.
     */
    public PointF getAlignPoint(PointF p2, WallModel refWall) {
        if(p2==null || refWall==null) return null;
        PointF refP1 = refWall.startCorner.convertToPoint();
        PointF refP2 = refWall.endCorner.convertToPoint();
        if(refP1==null || refP2==null) return null;
        boolean alignX = (Math.abs(refP1.x-refP2.x)<=1F);
        boolean alignY = (Math.abs(refP1.y-refP2.y)<=1F);
        if (alignX)
        {
            return new PointF(refP1.x, p2.y);
        }
        else if (alignY)
        {
            return new PointF(p2.x, refP1.y);
        }
        return null;
    }

    /**
     * Returns 1 when the ends differ by at most 1 in x, 0 when they differ by at most 1 in y, and
     * -1 otherwise. A wall within 1 on both axes gives 1.
     */
    public int getWallLineType(WallModel wall) {
        if(wall==null) return -1;
        PointF w1 = wall.startCorner.convertToPoint();
        PointF w2 = wall.endCorner.convertToPoint();
        if(w1==null || w2==null) return -1;
        boolean alignX = (Math.abs(w1.x-w2.x)<=1F);
        if(alignX){
            return 1;
        }else{
            boolean alignY = (Math.abs(w1.y-w2.y)<=1F);
            if(alignY){
                return 0;
            }
        }
        return -1;
    }

    /**
     * 根据房间的真实墙体结构，找出可能构成方柱的墙体组合。
     * @return 可能构成方柱的墙体数组列表
     */
    public ArrayList<Object> getRoomPillarWall(RoomModel room){
        ArrayList<Object> result = new ArrayList();
        if(room==null || room.realityWalls==null) return result;
        int sum = room.realityWalls.size();
        // Rooms with four or fewer walls never yield pillar groups.
        if(sum<=4) return result;
        Vector2 vec1 = new Vector2();
        Vector2 vec2 = new Vector2();
        Vector2 vec3 = new Vector2();
        for(int i=0; i<sum; ++i){
            WallModel wall1 = room.realityWalls.get((i+sum)%sum);
            WallModel wall2 = room.realityWalls.get((i+1+sum)%sum);
            if(wall1==null || wall2==null) continue;
            int wallType1 = getWallLineType(wall1);
            int wallType2 = getWallLineType(wall2);

            if(DrawModel.this.isHororVecOfWallType(wallType1) && DrawModel.this.isHororVecOfWallType(wallType2)){
                vec1.setXY(wall1.endCorner.x-wall1.startCorner.x,
                        wall1.endCorner.y-wall1.startCorner.y);
                vec2.setXY(wall2.endCorner.x-wall2.startCorner.x,
                        wall2.endCorner.y-wall2.startCorner.y);
                // Requires wall2 to turn to the positive-cross side of wall1. Vectors use corner
                // coordinates.
                if(vec1.cross(vec2)>0){                                 // 有夹角
                    if(Math.abs(wall1.distance-wall2.distance)<=600){   // wall1与wall2的长度之差不超过600
                        if(Math.max(wall1.distance, wall2.distance)<=1000) {    // wall1与wall2中较长者不超过1000
                            ArrayList<WallModel> weilier = new ArrayList();
                            weilier.add(wall1);
                            weilier.add(wall2);
                            result.add(weilier);

                            // 继续判断下一面墙是否也属于该方柱
                            WallModel wall3 = room.realityWalls.get((i+2+sum)%sum);
                            // A third wall joins only when its length exactly equals wall1's.
                            if(wall3!=null && DrawModel.this.isHororVecOfWallType(getWallLineType(wall3))){
                                vec3.setXY(wall3.endCorner.x-wall3.startCorner.x,
                                        wall3.endCorner.y-wall3.startCorner.y);
                                if(vec2.cross(vec3)>0){                                 // 有夹角
                                    if(Math.abs(wall1.distance-wall3.distance)==0){   // wall1与wall3的长度相等
                                        weilier.add(wall3);
                                        ++i;
                                    }
                                }
                            }
                            // 跳过已归入方柱的墙
                            ++i;

                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将墙体对象转化为方柱盒子对象
     * @param room 所在房间
     * @param wallsOfPillargift 需转化的方柱墙集
     * @return 转化后的方柱盒子对象
     */
    public BoxModel convertWallsToPillars(RoomModel room, ArrayList<WallModel> wallsOfPillargift) {
        if (wallsOfPillargift==null || room==null || room.realityWalls==null) {
            return null;
        }
        if (wallsOfPillargift!=null && wallsOfPillargift.size()>0) {
            // Groups not found in the room, or not of 2 or 3 walls, give null.
            int start = room.realityWalls.indexOf(wallsOfPillargift.get(0));
            if (start >= 0) {
                if (wallsOfPillargift.size()==2) {  // 两面墙
                    return convertWallOfPillar2(room, wallsOfPillargift, start);
                } else if (wallsOfPillargift.size()==3) {   // 三面墙
                    return convertWallOfPillar3(room, wallsOfPillargift, start);
                }
            }
        }
        return null;

    }

    /**
     * Each box needs at least one point and non-null asymptote points. step becomes ten times the
     * distance from the first box point to the nearer end of referWall1, truncated, with ties
     * going to the start: 12.34 gives 123. asymptotePoint2 is asymptotePoint1 moved by the vector
     * from that first point to that wall end.
     */
    public void changePillarStep(ArrayList<BoxModel> boxs){
        for(BoxModel box : boxs) {
            if(box.referWall1==null) continue;
            PointF start = box.referWall1.startCorner.convertToPoint();
            PointF end = box.referWall1.endCorner.convertToPoint();
            float d1 = GeometryUtils.distance(start, box.points.get(0));
            float d2 = GeometryUtils.distance(end, box.points.get(0));
            if(d1<=d2){ // 取方柱角点与墙start的距离作为平移的始点
                box.step = (int)(d1*10);
                box.asymptotePoint2
                        .set(box.asymptotePoint1.x+start.x-box.points.get(0).x,
                                box.asymptotePoint1.y+start.y-box.points.get(0).y);
            }else{  // 取方柱角点与墙end的距离作为平移的始点
                box.step = (int)(d2*10);
                box.asymptotePoint2
                        .set(box.asymptotePoint1.x+end.x-box.points.get(0).x,
                                box.asymptotePoint1.y+end.y-box.points.get(0).y);

            }
        }
    }

    /**
     * 转换墙为方柱的方法，墙有3面
     */
    private BoxModel convertWallOfPillar3(RoomModel room, ArrayList<WallModel> wallsOfPillargift, int start) {
        int allsum = room.realityWalls.size();
        WallModel rwall0 = room.realityWalls.get((start-1+allsum)%allsum);
        WallModel rwall1 = room.realityWalls.get((start+2+allsum)%allsum);
        WallModel rwall2 = room.realityWalls.get((start+3+allsum)%allsum);
        PointF iPoint = GeometryUtils.lineIntersection(rwall0.startCorner.convertToPoint(), rwall0.endCorner.convertToPoint(),
                                                        rwall1.startCorner.convertToPoint(), rwall1.endCorner.convertToPoint());

        if(iPoint.equals(0,0) || iPoint.equals(-1,-1)) return null;

        // Corners are copied before walls and corners are removed below.
        PointF p1 = new PointF(wallsOfPillargift.get(0).startCorner.x,
                                    wallsOfPillargift.get(0).startCorner.y);
        PointF p2 = new PointF(wallsOfPillargift.get(0).endCorner.x,
                                    wallsOfPillargift.get(0).endCorner.y);
        PointF p3 = new PointF(wallsOfPillargift.get(1).endCorner.x,
                                    wallsOfPillargift.get(1).endCorner.y);
        PointF p4 = new PointF(wallsOfPillargift.get(2).endCorner.x,
                                    wallsOfPillargift.get(2).endCorner.y);
        // Lengths are taken before rwall0 is stretched.
        float l0 = rwall0.distance;
        float l2 = rwall2.distance;

        // 删除
        rwall0.endCorner = rwall2.endCorner;
        rwall0.stopCornerName = rwall2.stopCornerName;
        rwall0.distance = (int)(GeometryUtils.distance(rwall0.startCorner, rwall0.endCorner)*10);
        removeWall(wallsOfPillargift.get(0));
        removeWall(wallsOfPillargift.get(1));
        removeWall(wallsOfPillargift.get(2));
        removeWall(rwall2);
        room.realityWalls.remove(wallsOfPillargift.get(0));
        room.realityWalls.remove(wallsOfPillargift.get(1));
        room.realityWalls.remove(wallsOfPillargift.get(2));
        room.realityWalls.remove(rwall2);

        removeCornerByName(wallsOfPillargift.get(0).startCornerName);
        removeCornerByName(wallsOfPillargift.get(0).endCorner.name);
        removeCornerByName(wallsOfPillargift.get(1).endCorner.name);
        removeCornerByName(wallsOfPillargift.get(2).endCorner.name);
        // 更新房间多边形信息
        ArrayList<PointF> pts4Poly = getRoomPointsByRealityWalls(room.realityWalls);
        if (pts4Poly!=null) {
            room.points.clear();
            room.points.addAll(pts4Poly);
        }

        BoxModel box = new BoxModel(2002);
        box.name = IdGenerator.randomUuid();
        box.boxName = "方柱";
        box.roomName = room.name;
        box.points = new ArrayList<>();

        // The box starts from the corner on the shorter neighbour's side; equal lengths take the
        // second branch.
        if (l0 < l2) {
            box.points.add(p1);
            box.points.add(p4);
            box.points.add(p3);
            box.points.add(p2);
            box.step = l0;
            PointF asymptote = new PointF((p2.x+p1.x)/2.0F, (p2.y+p1.y)/2.0F);
            box.asymptotePoint1 = asymptote; // 未投影渐近线
            // Exact x equality decides the orientation. Example: p1=(0,0), p2=(0,30), p4=(40,0)
            // give width 300 and length 400.
            if (p1.x==p2.x) { // 纵向平面
                box.width = (int)(10*GeometryUtils.distance(p1,p2));
                box.length = (int)(10*GeometryUtils.distance(p4,p1));
            } else { // 横向平面
                box.length = (int)(10*GeometryUtils.distance(p1,p2));
                box.width = (int)(10*GeometryUtils.distance(p4,p1));
            }
            box.circleCentre = new PointF((p1.x+p2.x+p3.x+p4.x)/4.0F,
                    (p1.y+p4.y+p2.y+p3.y)/4.0F);
        } else {
            box.points.add(p4);
            box.points.add(p1);
            box.points.add(p2);
            box.points.add(p3);
            box.step = l2;
            box.asymptotePoint1 = new PointF((p4.x+p3.x)/2.0F, (p4.y+p3.y)/2.0F); // 未投影渐近线
            if (p4.x==p3.x) { // 纵向平面
                box.width = (int)(10*GeometryUtils.distance(p4,p3));
                box.length = (int)(10*GeometryUtils.distance(p4,p1));
            } else { // 横向平面
                box.length = (int)(10*GeometryUtils.distance(p4,p3));
                box.width = (int)(10*GeometryUtils.distance(p4,p1));
            }
            box.circleCentre = new PointF((p1.x+p2.x+p3.x+p4.x)/4.0F,
                    (p1.y+p4.y+p2.y+p3.y)/4.0F);
        }

        // The wall before the stretched rwall0 serves as the reference for the projected
        // asymptote. If the projection is null, asymptotePoint2 stays unset.
        int sum = room.realityWalls.indexOf(rwall0);
        if (sum>=0) {
            WallModel refWall = room.realityWalls.get((sum-1+room.realityWalls.size())%room.realityWalls.size());
            if (refWall!=null) {
                PointF proPoint = GeometryUtils.projectOntoLine(box.asymptotePoint1,
                        refWall.startCorner.convertToPoint(), refWall.endCorner.convertToPoint());
                if (proPoint!=null) {
                    box.asymptotePoint2 = proPoint;
                }
            }
        } else {
            box.asymptotePoint2 = new PointF(box.asymptotePoint1);
        }
        box.referWall1 = rwall0;
        addBoxModel(box);
        return box;
    }


    /**
     * 把柱子的两段墙转换为方柱，求不出交点时返回null
     */
    private BoxModel convertWallOfPillar2(RoomModel room, ArrayList<WallModel> walls, int index) {
        ArrayList<WallModel> allWalls = room.realityWalls;
        int size = allWalls.size();
        // The neighbours are one before index and two after it, so the pillar's two walls are
        // expected at index and index+1. The modulo wraps around the closed wall list. For
        // example, with size 6 and index 0, referWall1 is at 5; with index 4, referWall2 is at
        // (4+2+6)%6 = 0.
        WallModel referWall1 = allWalls.get((index - 1 + size) % size);
        WallModel referWall2 = allWalls.get((index + 2 + size) % size);
        PointF sect = GeometryUtils.lineIntersection(referWall1.startCorner.convertToPoint(), referWall1
                .endCorner.convertToPoint(), referWall2.startCorner.convertToPoint(), referWall2
                .endCorner.convertToPoint());
        // (0,0)和(-1,-1)表示没有交点
        if (sect.equals(0.0F, 0.0F) || sect.equals(-1.0F, -1.0F)) {
            return null;
        }

        // These copies are taken before step 1 moves referWall1's end corner. The box therefore
        // keeps the pillar's original positions even when corner objects are shared between walls.
        PointF s1 = new PointF(walls.get(0).startCorner.x, walls.get(0).startCorner.y);
        PointF e1 = new PointF(walls.get(0).endCorner.x, walls.get(0).endCorner.y);
        PointF e2 = new PointF(walls.get(1).endCorner.x, walls.get(1).endCorner.y);

        // 1.修改referWall1,referWall2
        referWall1.endCorner.set(sect.x, sect.y);
        // From here on, referWall2's start and referWall1's end are the same corner object, so
        // moving one also moves the other.
        referWall2.startCorner = referWall1.endCorner;
        referWall2.startCornerName = referWall1.endCorner.name;

        // Distances are kept as ten times the geometric length, truncated. For example, 123.47
        // becomes 1234.
        referWall1.distance = (int) (GeometryUtils.distance(referWall1.startCorner, referWall1.endCorner) * 10);
        referWall2.distance = (int) (GeometryUtils.distance(referWall2.startCorner, referWall2.endCorner) * 10);

        // 2.删除柱子的两段墙
        removeWall(walls.get(0));
        removeWall(walls.get(1));
        room.realityWalls.remove(walls.get(0));
        room.realityWalls.remove(walls.get(1));

        // 删除中间的两点
        removeCornerByName(walls.get(0).endCorner.name);
        removeCornerByName(walls.get(1).endCorner.name);

        // 重建房间的点
        ArrayList<PointF> points = getRoomPointsByRealityWalls(room.realityWalls);
        if (points != null) {
            room.points.clear();
            room.points.addAll(points);
        }

        // 创建方柱
        BoxModel boxModel = new BoxModel(2002);
        boxModel.name = IdGenerator.randomUuid();
        boxModel.boxName = "方柱";
        boxModel.roomName = room.name;
        boxModel.points = new ArrayList<>();
        // s2 is the fourth corner of the parallelogram, s2 = s1 + (e2 - e1). For example, s1(0,0),
        // e1(0,10) and e2(5,10) give s2(5,0), and the box corners are stored in the order s2, s1,
        // e1, e2.
        PointF s2 = new PointF(s1.x + (e2.x - e1.x), s1.y + (e2.y - e1.y));
        boxModel.points.add(s2);// 新增元素
        boxModel.points.add(s1);
        boxModel.points.add(e1);
        boxModel.points.add(e2);

        boxModel.step = 0;
        // Both sides are stored as ten times the length, truncated by the int cast. In the example
        // above, width = |s2e2| = 10, stored as 100, and length = |s2s1| = 5, stored as 50.
        boxModel.width = (int) (GeometryUtils.distance(s2, e2) * 10);
        boxModel.length = (int) (GeometryUtils.distance(s2, s1) * 10);
        // The two asymptote points start as the same position, the midpoint of side s2-e2, here
        // (5,5). The second point is a separate object.
        boxModel.asymptotePoint1 = new PointF((s2.x + e2.x) / 2, (s2.y + e2.y) / 2);
        boxModel.asymptotePoint2 = new PointF(boxModel.asymptotePoint1);
        // The centre is the average of the four corners, here (2.5,5).
        boxModel.circleCentre = new PointF((s1.x + e1.x + e2.x + s2.x) / 4,
                (s1.y + s2.y + e1.y + e2.y) / 4);
        boxModel.referWall1 = referWall1;

        // 保存方柱
        addBoxModel(boxModel);

        return boxModel;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. The points are new objects,
     * so later edits to corners do not move them.
     */
    private ArrayList<PointF> getRoomPointsByRealityWalls(ArrayList<WallModel> realityWalls) {
        if (realityWalls != null) {
            ArrayList<PointF> ret = new ArrayList<>();
            for (WallModel wallModel : realityWalls) {
                ret.add(new PointF(wallModel.startCorner.x, wallModel.startCorner.y));
            }
            return ret;
        } else {
            return null;
        }
    }

    public void buildNewRoomWithTWalls(ArrayList<WallGroup> preCleanWalls) {
        if (preCleanWalls == null) {
            // A null list leaves the model untouched.
            return;
        }

        // Groups are handled in pairs (0,1), (2,3) and so on, the order getRoomWallsDoors
        // produces. An odd count makes get(i+1) throw IndexOutOfBoundsException on the last group.
        for (int i = 0; i < preCleanWalls.size(); i += 2) {
            WallGroup wallgroup1 = preCleanWalls.get(i);
            WallGroup wallgroup2 = preCleanWalls.get((i + 1));

            // In each group, walls.get(1) is the middle wall, and walls.get(0) and walls.get(2)
            // are the walls before and after it.
            PointF a1 = wallgroup1.walls.get(1).startCorner.convertToPoint();
            PointF b1 = wallgroup1.walls.get(1).endCorner.convertToPoint();
            PointF a2 = wallgroup2.walls.get(1).startCorner.convertToPoint();
            PointF b2 = wallgroup2.walls.get(1).endCorner.convertToPoint();

            // The group whose middle wall is shorter is projected onto the other's line, and its
            // outer walls are reattached. A tie goes to wallgroup1.
            if (wallgroup1.walls.get(1).distance <= wallgroup2.walls.get(1).distance) {
                PointF a1InA2B2 = GeometryUtils.projectOntoLine(a1, a2, b2);
                PointF b1InA2B2 = GeometryUtils.projectOntoLine(b1, a2, b2);
                // The comparison is exact on floats, so any rounding in the projection sends the
                // pair to the partial-overlap branch.
                if (a1InA2B2.equals(a2) && b1InA2B2.equals(b2)) {// 完全重叠
                    // Group 1's outer walls now bridge onto group 2's middle corners: the wall
                    // before ends at its start, and the wall after begins at its end.
                    wallgroup1.walls.get(0).endCorner = wallgroup2.walls.get(1).startCorner;
                    wallgroup1.walls.get(0).stopCornerName = wallgroup2.walls.get(1).startCornerName;
                    wallgroup1.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(0).startCorner, wallgroup1.walls.get(0).endCorner) * 10);

                    wallgroup1.walls.get(2).startCorner = wallgroup2.walls.get(1).endCorner;
                    wallgroup1.walls.get(2).startCornerName = wallgroup2.walls.get(1).stopCornerName;
                    wallgroup1.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(2).startCorner, wallgroup1.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.randomUuid();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup1.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    // step is read after the distance has been recomputed above, so it uses the
                    // new length of the host wall.
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    // Points are stored as facing pairs: the start points, then the two midpoints,
                    // then the end points.
                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF(b1));
                    porchModel.points.add(new PointF(b2));

                    // asymptotePoint1 -> 点a1映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a1.x - b1.x, a1.y - b1.y);
                    // The point is a1 pushed half the segment length away from b1. For example,
                    // a1(0,0) and b1(0,10) give av(0,-10) and a point at (0,-5).
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a1.x, av.y / 2 + a1.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup1.walls.get(0).startCorner.x, av.y / 2 + wallgroup1
                            .walls.get(0).startCorner.y);
                    // The width is the gap between the two facing walls, measured between their
                    // start points and stored times ten.
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup1.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);

                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup1.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup1.walls.get(1).stopCornerName);
                } else if (a1InA2B2.equals(b2) && b1InA2B2.equals(a2)) { // 完全重叠,反向
                    wallgroup1.walls.get(0).endCorner = wallgroup2.walls.get(1).endCorner;
                    wallgroup1.walls.get(0).stopCornerName = wallgroup2.walls.get(1).stopCornerName;
                    wallgroup1.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(0).startCorner, wallgroup1.walls.get(0).endCorner) * 10);

                    wallgroup1.walls.get(2).startCorner = wallgroup2.walls.get(1).startCorner;
                    wallgroup1.walls.get(2).startCornerName = wallgroup2.walls.get(1).startCornerName;
                    wallgroup1.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(2).startCorner, wallgroup1.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.randomUuid();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup1.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF(b1));
                    porchModel.points.add(new PointF(a2));

                    // asymptotePoint1 -> 点a1映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a1.x - b1.x, a1.y - b1.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a1.x, av.y / 2 + a1.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup1.walls.get(0).startCorner.x, av.y / 2 + wallgroup1
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup1.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);

                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup1.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup1.walls.get(1).stopCornerName);
                } else {// 部分重叠
                    // For partial overlap, the outer walls are joined to the projected points
                    // instead of to the other group's corners.
                    CornerModel cornerModel1 = getCornerModel(a1InA2B2);
                    wallgroup1.walls.get(0).endCorner = cornerModel1;
                    wallgroup1.walls.get(0).stopCornerName = cornerModel1.name;
                    wallgroup1.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(0).startCorner, wallgroup1.walls.get(0).endCorner) * 10);

                    // 构建1个墙
                    float distance1 = GeometryUtils.distance(a1InA2B2, a2);
                    float distance2 = GeometryUtils.distance(a1InA2B2, b2);
                    float minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel = new WallModel();
                        pillarModel.name = IdGenerator.randomUuid();
                        pillarModel.startCorner = cornerModel1;
                        pillarModel.startCornerName = pillarModel.startCorner.name;
                        pillarModel.length = wallgroup1.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel.distance = (int) (distance1 * 10);
                            pillarModel.endCorner = wallgroup2.walls.get(1).startCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        } else {
                            pillarModel.distance = (int) (distance2 * 10);
                            pillarModel.endCorner = wallgroup2.walls.get(1).endCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        }
                        addWall(pillarModel);
                    }

                    CornerModel cornerModel2 = getCornerModel(b1InA2B2);
                    wallgroup1.walls.get(2).startCorner = cornerModel2;
                    wallgroup1.walls.get(2).startCornerName = cornerModel2.name;
                    wallgroup1.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(2).startCorner, wallgroup1.walls.get(2).endCorner) * 10);

                    // 构建1个墙
                    distance1 = GeometryUtils.distance(b1InA2B2, a2);
                    distance2 = GeometryUtils.distance(b1InA2B2, b2);
                    minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel2 = new WallModel();
                        pillarModel2.name = IdGenerator.randomUuid();
                        pillarModel2.startCorner = cornerModel2;
                        pillarModel2.startCornerName = pillarModel2.startCorner.name;
                        pillarModel2.length = wallgroup1.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel2.distance = (int) (distance1 * 10);
                            pillarModel2.endCorner = wallgroup2.walls.get(1).startCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        } else {
                            pillarModel2.distance = (int) (distance2 * 10);
                            pillarModel2.endCorner = wallgroup2.walls.get(1).endCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        }
                        addWall(pillarModel2);

                    }

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.randomUuid();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup1.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF(a1InA2B2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF((a1InA2B2.x + b1InA2B2.x) / 2, (a1InA2B2.y + b1InA2B2.y) / 2));
                    porchModel.points.add(new PointF(b1));
                    porchModel.points.add(new PointF(b1InA2B2));

                    // asymptotePoint1 -> 点a1映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a1.x - b1.x, a1.y - b1.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a1.x, av.y / 2 + a1.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup1.walls.get(0).startCorner.x, av.y / 2 + wallgroup1
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup1.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);
                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));
                    // 删除中间的两点
                    removeCornerByName(wallgroup1.walls.get(1).startCorner.name);
                    removeCornerByName(wallgroup1.walls.get(1).endCorner.name);
                }
            } else {
                // This mirrors the branch above with the roles swapped: group 1's middle wall is
                // longer here, so group 2's walls are projected and reattached.
                PointF a2InA1B1 = GeometryUtils.projectOntoLine(a2, a1, b1);
                PointF b2InA1B1 = GeometryUtils.projectOntoLine(b2, a1, b1);
                if (a2InA1B1.equals(a1) && b2InA1B1.equals(b1)) { // 完全重叠
                    wallgroup2.walls.get(0).endCorner = wallgroup1.walls.get(1).startCorner;
                    wallgroup2.walls.get(0).stopCornerName = wallgroup1.walls.get(1).startCornerName;
                    wallgroup2.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(0).startCorner, wallgroup2.walls.get(0).endCorner) * 10);

                    wallgroup2.walls.get(2).startCorner = wallgroup1.walls.get(1).endCorner;
                    wallgroup2.walls.get(2).startCornerName = wallgroup1.walls.get(1).stopCornerName;
                    wallgroup2.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(2).startCorner, wallgroup2.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.randomUuid();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup2.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF(b1));

                    // asymptotePoint1 -> 点a2映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a2.x - b2.x, a2.y - b2.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a2.x, av.y / 2 + a2.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup2.walls.get(0).startCorner.x, av.y / 2 + wallgroup2
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup2.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);
                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));
                    // 删除中间的两点
                    removeCornerByName(wallgroup2.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup2.walls.get(1).stopCornerName);
                } else if (a2InA1B1.equals(b1) && b2InA1B1.equals(a1)) {// 完全重叠，反向
                    wallgroup2.walls.get(0).endCorner = wallgroup1.walls.get(1).endCorner;
                    wallgroup2.walls.get(0).stopCornerName = wallgroup1.walls.get(1).stopCornerName;
                    wallgroup2.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(0).startCorner, wallgroup2.walls.get(0).endCorner) * 10);

                    wallgroup2.walls.get(2).startCorner = wallgroup1.walls.get(1).startCorner;
                    wallgroup2.walls.get(2).startCornerName = wallgroup1.walls.get(1).startCornerName;
                    wallgroup2.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(2).startCorner, wallgroup2.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.randomUuid();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup2.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF(b1));

                    // asymptotePoint1 -> 点b2映射点
                    // [(bx-ax)/2, (by-ay)/2]
                    Vector2 av = new Vector2(b2.x - a2.x, b2.y - a2.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + b2.x, av.y / 2 + b2.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup2.walls.get(0).startCorner.x, av.y / 2 + wallgroup2
                            .walls.get(0).startCorner.y);
                    // In the reversed case b2 faces a1, so the width is measured between that
                    // facing pair.
                    porchModel.width = (int) (GeometryUtils.distance(a1, b2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup2.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);

                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup2.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup2.walls.get(1).stopCornerName);
                } else {  // 部分重叠

                    CornerModel cornerModel1 = getCornerModel(a2InA1B1);
                    wallgroup2.walls.get(0).endCorner = cornerModel1;
                    wallgroup2.walls.get(0).stopCornerName = cornerModel1.name;
                    wallgroup2.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(0).startCorner, wallgroup2.walls.get(0).endCorner) * 10);

                    // 构建1个墙
                    float distance1 = GeometryUtils.distance(a2InA1B1, a1);
                    float distance2 = GeometryUtils.distance(a2InA1B1, b1);
                    float minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel = new WallModel();
                        pillarModel.name = IdGenerator.randomUuid();
                        pillarModel.startCorner = cornerModel1;
                        pillarModel.startCornerName = pillarModel.startCorner.name;
                        pillarModel.length = wallgroup2.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel.distance = (int) (distance1 * 10);
                            pillarModel.endCorner = wallgroup1.walls.get(1).startCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        } else {
                            pillarModel.distance = (int) (distance2 * 10);
                            pillarModel.endCorner = wallgroup1.walls.get(1).endCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        }
                        addWall(pillarModel);
                    }

                    CornerModel cornerModel2 = getCornerModel(b2InA1B1);
                    wallgroup2.walls.get(2).startCorner = cornerModel2;
                    wallgroup2.walls.get(2).startCornerName = cornerModel2.name;
                    wallgroup2.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(2).startCorner, wallgroup2.walls.get(2).endCorner) * 10);

                    // 构建1个墙
                    distance1 = GeometryUtils.distance(b2InA1B1, a1);
                    distance2 = GeometryUtils.distance(b2InA1B1, b1);
                    minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel2 = new WallModel();
                        pillarModel2.name = IdGenerator.randomUuid();
                        pillarModel2.startCorner = cornerModel2;
                        pillarModel2.startCornerName = pillarModel2.startCorner.name;
                        pillarModel2.length = wallgroup2.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel2.distance = (int) (distance1 * 10);
                            pillarModel2.endCorner = wallgroup1.walls.get(1).startCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        } else {
                            pillarModel2.distance = (int) (distance2 * 10);
                            pillarModel2.endCorner = wallgroup1.walls.get(1).endCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        }
                        addWall(pillarModel2);

                    }

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.randomUuid();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup2.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF(a2InA1B1));
                    porchModel.points.add(new PointF((a2InA1B1.x + b2InA1B1.x) / 2, (a2InA1B1.y + b2InA1B1.y) / 2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF(b2InA1B1));

                    // asymptotePoint1 -> 点a2映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a2.x - b2.x, a2.y - b2.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a2.x, av.y / 2 + a2.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup2.walls.get(0).startCorner.x, av.y / 2 + wallgroup2
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup2.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);
                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup2.walls.get(1).startCorner.name);
                    removeCornerByName(wallgroup2.walls.get(1).endCorner.name);
                }
            }
        }
        // This runs once after all pairs, including for an empty list. A null list returns before
        // it, so no rebuild happens then.
        rebuildRoom();// 完成后整体重构房间
    }

    /**
     * 1、首先找出房间内T型墙组
     * 2、然后确定门窗墙组
     */
    public ArrayList<WallGroup> getRoomWallsDoors(RoomModel roomModel){
        ArrayList<WallGroup> wallGroups = getRoomTWalls(roomModel);
        if (wallGroups != null && wallGroups.size() > 0){
            int groupNum = wallGroups.size();
            ArrayList<WallGroup> ret = new ArrayList<WallGroup>();
            for(int i=0;i<groupNum;i++){
                WallGroup wallGroup1 = wallGroups.get(i);
                // A group already taken as some earlier group's partner is not used again to start
                // a pair.
                if (ret.contains(wallGroup1)){
                    continue;
                }
                for(int j=1;j<groupNum;j++){
                    WallGroup wallGroup2 = wallGroups.get(j);
                    if (ret.contains(wallGroup2)){
                        continue;
                    }
                    if (wallGroup1.axis != wallGroup2.axis){ // 轴不同，不可能平行
                        continue;
                    }
                    if ((wallGroup1.axis == 0 && wallGroup1.direction + wallGroup2.direction == 3)|| (wallGroup1.axis == 1 && wallGroup1.direction + wallGroup2.direction == 7)) { // 轴相同时，axis=0方向相加为3,axis=1时方向相加为7
                        float offset = wallGroup1.computeOffset(wallGroup2);
                        if (offset <= 120.0F){// 门窗中线最大距离
                            // Being close and facing is not enough on its own; the two groups must
                            // also overlap along the axis.
                            if (wallGroup1.isOverlapping(wallGroup2)){ // 两墙组有重叠部分
                                if (!ret.contains(wallGroup1)){
                                    ret.add(wallGroup1);
                                    ret.add(wallGroup2);
                                }
                                // The first matching partner in list order is taken, not the
                                // nearest one. Each pair is appended as (this group, partner),
                                // which is the adjacent order buildNewRoomWithTWalls relies on.
                                break;
                            }
                        }
                    }
                }
            }
            // When T groups exist but none pair up, an empty list is returned. Null is returned
            // only when there are no T groups at all.
            if (ret.size() >= 0 && ret.size() % 2 == 0) { // 门窗成对存在
                return ret;
            }
        }
        return null;
    }


    /**
     * Returns null when the room or its wall list is null, and an empty list when the room has
     * four or fewer walls. Each group holds three consecutive walls, wrapping past the end of the
     * list, tagged with the first wall's type.
     */
    private ArrayList<WallGroup> getRoomTWalls(RoomModel room) {
        if (room != null && room.realityWalls != null) {
            ArrayList<WallGroup> ret = new ArrayList<>();
            int size = room.realityWalls.size();
            if (size <= 4)
                return ret;

            Vector2 vF1 = new Vector2();
            Vector2 vF2 = new Vector2();
            Vector2 vF3 = new Vector2();
            for (int iWall = 0; iWall < size; ++iWall) {
                WallModel curWall = room.realityWalls.get((iWall + size) % size);
                WallModel nxtWall = room.realityWalls.get((iWall + 1 + size) % size);
                if (curWall == null || nxtWall == null) {
                    continue;
                }
                int curType = getWallLineType(curWall);
                int nxtType = getWallLineType(nxtWall);
                if (!isHororVecOfWallType(curType) || !isHororVecOfWallType(nxtType)) //检查 1 全为横墙或竖墙
                    continue;
                vF1.setXY(curWall.endCorner.x - curWall.startCorner.x, curWall.endCorner.y - curWall.startCorner.y);
                vF2.setXY(nxtWall.endCorner.x - nxtWall.startCorner.x, nxtWall.endCorner.y - nxtWall.startCorner.y);
                // A positive cross product means the turn from cur to nxt keeps the same sign as
                // the turn from nxt to next1 checked below. Any other value, including zero for
                // parallel walls, skips this start wall.
                if (!(vF1.cross(vF2) > 0)) //检查 2 cur 与 nxt 的叉积为正
                    continue;
                WallModel next1Wall = room.realityWalls.get((iWall + 2 + size) % size);
                if (next1Wall != null && isHororVecOfWallType(getWallLineType(next1Wall))) { //检查 3 还是横墙或竖墙
                    vF3.setXY(next1Wall.endCorner.x - next1Wall.startCorner.x, next1Wall.endCorner.y - next1Wall.startCorner.y);
                    // The middle wall's distance must be at most 500 for the three walls to form a
                    // group.
                    if (vF2.cross(vF3) > 0 && nxtWall.distance <= 500) { //检查 4 nxt 与 next1 的叉积为正
                        ArrayList<WallModel> wallModels = new ArrayList<>();
                        wallModels.add(curWall);
                        wallModels.add(nxtWall);
                        wallModels.add(next1Wall);
                        ret.add(new WallGroup(wallModels, curType));
                    }
                }
                // 跳过已检查过的下一面墙
                iWall = iWall + 1;
            }

            return ret;
        }
        return null;
    }

    /**
     * 确认第一个房间相对门的位置（start，end）的方向
     * @return if door is inside room return-true else return-false;
     */
    public boolean checkRoomDirection() {
        // Throws if getRooms() is empty. A null first room returns false.
        RoomModel firstRoom = getRooms().get(0);
        OpeningModel openingModel = getEntranceDoor();

        if (firstRoom == null || openingModel == null)
            return false;
        String wallName = openingModel.wallName;
        boolean findDoor = false;
        for (WallModel wall : firstRoom.realityWalls) {
            if (wall.name.equals(wallName)) {
                findDoor = true;
                break;
            }
        }

        if (findDoor) {
            // The test point is the midpoint of door points 2 and 3. It is checked only when the
            // door's wall belongs to the first room.
            PointF point = new PointF((openingModel.points.get(2).x + openingModel.points.get(3).x) * 0.5f,
                    (openingModel.points.get(2).y + openingModel.points.get(3).y) * 0.5f);

            if (GeometryUtils.isPointInPolygon(firstRoom.points, point)) {
                return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

    /**
     * 翻转正门
     * @return 是否操作成功
     */
    public boolean reSetEntanceDoor() {
        OpeningModel openingModel = getEntranceDoor();
        if (openingModel != null) {
            // A 180° turn negates the offset, mirroring points 4 and 5 across the 0–1 edge. For
            // example, an offset of (0, 30) becomes (0, -30). Points 0 to 5 must exist.
            Vector2 vector2  = new Vector2(openingModel.points.get(4).x - openingModel.points.get(0).x,
                    openingModel.points.get(4).y - openingModel.points.get(0).y);

            vector2.rotateInverse(180);

            openingModel.points.get(4).x = openingModel.points.get(0).x + vector2.x;
            openingModel.points.get(4).y = openingModel.points.get(0).y + vector2.y;

            openingModel.points.get(5).x = openingModel.points.get(1).x + vector2.x;
            openingModel.points.get(5).y = openingModel.points.get(1).y + vector2.y;

            vector2 = new Vector2(openingModel.points.get(2).x - openingModel.points.get(0).x,
                    openingModel.points.get(2).y - openingModel.points.get(0).y);
            vector2.rotateInverse(180);

            openingModel.points.get(2).x = openingModel.points.get(0).x + vector2.x;
            openingModel.points.get(2).y = openingModel.points.get(0).y + vector2.y;

            openingModel.points.get(3).x = openingModel.points.get(1).x + vector2.x;
            openingModel.points.get(3).y = openingModel.points.get(1).y + vector2.y;

            // The center uses the already flipped 2-to-0 offset.
            openingModel.centerPoint.x = (openingModel.points.get(0).x + openingModel.points.get(1).x) / 2.0f + vector2.x;
            openingModel.centerPoint.y = (openingModel.points.get(0).y + openingModel.points.get(1).y) / 2.0f + vector2.y;

            return true;
        }

        return false;
    }

    public boolean isHororVecOfWallType(int type) {
        return type == 0 ||
                type == 1;
    }

    /**
     * Both bounds are excluded, so isInRange(0, 10, 10) is false.
     */
    public boolean isInRange(float begin, float end, float data) {
        return data > begin && data < end;
    }
}
