/*
 * Migrates a DrawModel stored in an older format into the current one, changing it in place. When
 * the model's setting type is 0, convert() rescales the drawing first. Each corner and point is
 * doubled about the drawing centre and shifted so that centre lands on a fixed screen centre, and
 * each length is multiplied by 20. It then resets the settings and marks the model as type 1. For
 * every model, convert() then drops unreferenced corners, fills in missing wall/room and door/wall
 * names, and moves a legacy flue value. convertCorners() must run before any point conversion
 * because it sets centerPoint, which convertPoint reads; convertFlModelData() applies the same
 * point transform to furniture centres.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版本使用旧数据格式转换.
 */
public class DataConvert {

    private DrawModel mDrawModel;
    /**
     * Drawing centre used as the scaling origin; it stays null until convertCorners() or
     * convertFlModelData() sets it, and convertPoint dereferences it.
     */
    private PointF centerPoint;
    /**
     * Target position that the drawing centre is moved to; convert() and convertFlModelData() both
     * set it to the same fixed value.
     */
    public PointF screenCenter;
    private FLDrawModel mFLDrawModel;

    public DataConvert(DrawModel mModel) {
        mDrawModel = mModel;
    }

    public void setFLDrawModel(FLDrawModel model) {
        this.mFLDrawModel = model;
    }

    /**
     * Returns the same DrawModel instance after mutating it, or null when none was given.
     */
    public DrawModel convert() {
        if (mDrawModel != null) {
            // Only type 0 models are rescaled; convertSetting() sets type to 1, so a second call
            // on the same model skips the rescale and runs only the cleanup steps.
            if (mDrawModel.getSettingModel().type == 0) {
                screenCenter = new PointF(6500, 7400);
                // Must come first among the conversions, since it loads centerPoint for every
                // later convertPoint call.
                convertCorners();
                convertWalls(mDrawModel.getWalls());
                convertOpenings();
                convertBoxs();
                convertRooms();
                convertTextModels();
                convertSetting();
                convertOutWalls();
            }

            // These cleanup steps run for any setting type.
            deleteNoUseCorners();
            dealWallRelation();
            dealAllWindFlue();
            return mDrawModel;
        }
        return null;
    }

    /**
     * 处理烟道数据,老版本使用droopDistance存储,迁移到step
     */
    private void dealAllWindFlue() {
        // Runs only while the installed app's version code is 41 or lower.
        if (AppUtils.getVersionCode(FWApplication.getInstance()) <= 41) {
            if (mDrawModel == null || mDrawModel.getBoxes() == null) {
                return;
            }
            List<BoxModel> boxs = mDrawModel.getBoxes();
            for (BoxModel model : boxs) {
                if (model.boxesType == 2002) {
                    // Moves the value only when the flue has no droop point (null or the origin),
                    // a negative step and a non-negative droopDistance; for example, step -1 with
                    // droopDistance 30 becomes step 30.
                    if ((model.droopPoint == null || model.droopPoint.equals(new PointF(0, 0))) && model.step < 0 && model.droopDistance >= 0) {
                        model.step = model.droopDistance;
                    }
                }
            }
        }
    }


    /**
     * 处理最早一个版本中wall和room之间的关系
     */
    private void dealWallRelation() {
        // Only the first wall of the first room is checked: if it already has a room name, all
        // walls are assumed to have one and nothing is rewritten.
        if (mDrawModel.getRooms().size() > 0) {
            ArrayList<WallModel> walls = mDrawModel.getRooms().get(0).realityWalls;

            //墙体未记录所属房间时，倒推补全关系
            if (walls != null && walls.size() > 0) {
                String name1 = walls.get(0).roomName;
                if (TextUtils.isEmpty(name1)) {
                    for (RoomModel r : mDrawModel.getRooms()) {
                        for (WallModel w : r.realityWalls) {
                            w.roomName = r.name;
                        }
                    }
                    // Door-type openings (1003 or 1005) with no connected wall name get one from
                    // findConnectWallOfDoor; the name stays empty if no wall is found.
                    for (OpeningModel o : mDrawModel.getOpenings()) {
                        if (o.openingType == 1003 || o.openingType == 1005) {
                            if (TextUtils.isEmpty(o.connectWallName)) {
                                WallModel w1 = mDrawModel.findConnectWallOfDoor(o);
                                if (w1 != null) {
                                    o.connectWallName = w1.name;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除没用到的角点；
     */
    private void deleteNoUseCorners() {
        // corners1 collects corners that walls reference (duplicates allowed); corners2 collects
        // the remaining ones, which are candidates for removal.
        ArrayList<CornerModel> corners1 = new ArrayList<>();
        ArrayList<CornerModel> corners2 = new ArrayList<>();
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        ArrayList<CornerModel> allCorners = mDrawModel.getCorners();
        for (WallModel w : walls) {
            if (allCorners.contains(w.startCorner)) {
                corners1.add(w.startCorner);
            }
            if (allCorners.contains(w.endCorner)) {
                corners1.add(w.endCorner);
            }
            // Both end corners of a wall of type 0 are marked type 1.
            if (w.type == 0) {
                w.startCorner.type = 1;
                w.endCorner.type = 1;
            }
        }
        for (CornerModel c : allCorners) {
            if (!corners1.contains(c)) {
                corners2.add(c);
            }
        }
        for (CornerModel c : allCorners) {
            // Null corner names are normalised before any removal, so kept corners never carry a
            // null name.
            if (c.name == null) {
                c.name = "";
            }
        }
        // An unreferenced corner survives only if it lies at point 4 or 5 of a door-type opening
        // for which hasRoomWithDoor returns null; every other unreferenced corner is removed.
        if (corners2.size() > 0) {
            List<OpeningModel> doors = new ArrayList<>();
            for (OpeningModel d : mDrawModel.getOpenings()) {
                if (d.openingType != 1003 && d.openingType != 1005) {
                    continue;
                }
                if (mDrawModel.hasRoomWithDoor(d) == null) {
                    doors.add(d);
                }
            }
            if (doors.size() > 0) {
                List<CornerModel> useCorner = new ArrayList<>();
                for (CornerModel c : corners2) {
                    for (OpeningModel o : doors) {
                        // Reads indices 4 and 5, so each matching door is expected to hold at
                        // least six points.
                        if (GeometryUtils.isNearlyEqualPoint(c.convertToPoint(), o.points.get(4))
                                || GeometryUtils.isNearlyEqualPoint(c.convertToPoint(), o.points.get(5))) {
                            useCorner.add(c);
                        }
                    }
                }
                corners2.removeAll(useCorner);
                allCorners.removeAll(corners2);
            } else {
                allCorners.removeAll(corners2);
            }
        }
    }

    /**
     * 更新模型setting数据
     */
    private void convertSetting() {
        // Replaces the setting block with fixed defaults and the current app version name; type 1
        // marks the model as already migrated.
        mDrawModel.getSettingModel().wallHeight = AppConfig.DEFAULT_WALL_HEIGHT;
        mDrawModel.getSettingModel().wallLength = AppConfig.CANVAS_WIDTH_LIMIT;
        mDrawModel.getSettingModel().scale = 1;
        mDrawModel.getSettingModel().unitScale = 10;
        mDrawModel.getSettingModel().version = AppUtils.getVersionName(FWApplication.getInstance());
        mDrawModel.getSettingModel().backgroundPhoto = "";
        mDrawModel.getSettingModel().type = 1;
    }

    /**
     * 转换房间中的点坐标.
     */
    private void convertRooms() {
        List<RoomModel> rooms = mDrawModel.getRooms();
        for (int i = 0, size = rooms.size(); i < size; i++) {
            RoomModel r = rooms.get(i);
            convertPoints(r.points);
            // The label is wrapped in a new PointF, so the result must be copied back; a label at
            // the origin gets null back and keeps its old value.
            PointF p1 = convertPoint(new PointF(r.labelX, r.labelY));
            if (p1 != null) {
                r.labelX = p1.x;
                r.labelY = p1.y;
            }
        }
    }

    /**
     * 转换开孔中的点坐标.
     */
    private void convertOpenings() {
        List<OpeningModel> os = mDrawModel.getOpenings();
        for (OpeningModel o : os) {
            convertPoints(o.points);
            // convertPoint changes the point in place, so its return value is not needed here.
            convertPoint(o.centerPoint);
            convertPoint(o.asymptotePoint1);
            convertPoint(o.asymptotePoint2);
            o.stretchLength = convertLength(o.stretchLength);
            o.height = convertLength(o.height);
            o.offGroundHeight = convertLength(o.offGroundHeight);
            o.step = convertLength(o.step);
            o.width = convertLength(o.width);
            o.thick = convertLength(o.thick);
            o.anotherWidth = convertLength(o.anotherWidth);
        }
    }

    private void convertBoxs() {
        List<BoxModel> bs = mDrawModel.getBoxes();
        for (BoxModel b : bs) {
            if (b.points != null) {
                convertPoints(b.points);
            }
            convertPoint(b.contraryPoint);
            convertPoint(b.circleCentre);
            convertPoint(b.asymptotePoint1);
            convertPoint(b.asymptotePoint2);
            convertPoint(b.droopPoint);

            b.diameter = convertLength(b.diameter);
            b.length = convertLength(b.length);
            b.contraryDistance = convertLength(b.contraryDistance);
            b.droopDistance = convertLength(b.droopDistance);
            b.height = convertLength(b.height);
            b.offGroundHeight = convertLength(b.offGroundHeight);
            b.step = convertLength(b.step);
            b.width = convertLength(b.width);
        }
    }


    private void convertTextModels() {
        for (TextModel t : mDrawModel.getTexts()) {
            convertPoint(t.textPoint);
            convertPoint(t.calloutPoint);
            // The radius is set to 20 regardless of its stored value.
            t.radius = 20;
        }
    }


    private void convertOutWalls() {
        final ArrayList<LineSegment> outLines = mDrawModel.outLines;
        if (outLines != null && outLines.size() > 0) {
            for (LineSegment l : outLines) {
                convertLine(l);
            }
        }
    }

    private void convertLine(LineSegment l) {
        if (l == null) {
            return;
        }
        // convertPoint returns null for a point at the origin, so such an endpoint becomes null
        // here.
        l.start = l.start == null ? null : convertPoint(l.start);
        l.end = l.end == null ? null : convertPoint(l.end);
    }

    private void convertWalls(ArrayList<WallModel> walls) {
        if (walls.size() > 0) {
            for (WallModel w : walls) {
                convertWall(w);
            }
        }
    }

    private void convertWall(WallModel w) {
        if (w == null) {
            return;
        }
        // Lengths are scaled by 20 to match the new units.
        w.distance = convertLength(w.distance);
        w.length = convertLength(w.length);
        w.height = convertLength(w.height);
        if (w.isArcwall == 1) {
            w.stretchLength = convertLength(w.stretchLength);
            w.asymptotePoint1 = w.asymptotePoint1 == null ? null : convertPoint(w.asymptotePoint1);
            w.asymptotePoint2 = w.asymptotePoint2 == null ? null : convertPoint(w.asymptotePoint2);
            // Only the anchor's y is scaled, as a length; its x is left unchanged.
            w.arcwallAnchorPoint.y = convertLength(w.arcwallAnchorPoint.y);
            // A control point at the origin comes back null and replaces the stored point.
            w.arcControlPoint = convertPoint(w.arcControlPoint);
            w.step = convertLength(w.step);
        }
    }

    /*
     * 转换角点
     */
    public void convertCorners() {
        ArrayList<CornerModel> corners = mDrawModel.getCorners();
        centerPoint = mDrawModel.getCenterPoint();
        for (CornerModel c : corners) {
            convertCorner(c);
        }
    }

    public void convertCorner(CornerModel c) {
        if (c == null) {
            return;
        }
        // A corner that isSameCorner matches with (0,0) is treated as unset and left untouched.
        final CornerModel z = new CornerModel(0, 0);
        final boolean sameCorner = mDrawModel.isSameCorner(c, z);
        if (sameCorner) {
            return;
        }

        // Computes 2*(c - centre) + screenCenter; for example, with centre (100,200), screen
        // (6500,7400) and corner (150,210), the offset (50,10) doubles to (100,20), giving
        // (200,220), and the shift (6400,7200) moves it to (6600,7420).
        Vector2 p1 = new Vector2((c.x - centerPoint.x), (c.y - centerPoint.y));
        p1 = p1.scaled(2.0F);
        c.x = p1.getX() + centerPoint.x;
        c.y = p1.getY() + centerPoint.y;
        Vector2 p = new Vector2((screenCenter.x - centerPoint.x), (screenCenter.y - centerPoint.y));
        c.x = c.x + p.getX();
        c.y = c.y + p.getY();
    }

    /*
     * 转换一组点坐标. points  待转换的点
     */
    public void convertPoints(ArrayList<PointF> points) {
        for (PointF p : points) {
            convertPoint(p);
        }
    }

    private PointF convertPoint(PointF p) {
        // Points at the origin are treated as unset and are not moved; null tells callers that no
        // conversion happened.
        if (p == null || p.equals(0, 0)) {
            return null;
        }
        Vector2 p1 = new Vector2((p.x - centerPoint.x), (p.y - centerPoint.y));
        p1 = p1.scaled(2.0F);
        p.x = p1.getX() + centerPoint.x;
        p.y = p1.getY() + centerPoint.y;
        // Same shift as in convertCorner, so corners and other points stay aligned.
        Vector2 p2 = new Vector2((screenCenter.x - centerPoint.x), (screenCenter.y - centerPoint.y));
        p.x = p.x + p2.getX();
        p.y = p.y + p2.getY();
        return p;
    }

    /*
     * 转换家具中的中心点坐标
     */
    public FLDrawModel convertFlModelData() {
        // Runs once per model, since type is set to 1 before converting and a later call returns
        // null.
        if (mFLDrawModel == null || mFLDrawModel.getType() != 0) {
            return null;
        }
        // Type is set before the list is checked, so even a model with no furniture list is marked
        // converted.
        mFLDrawModel.setType(1);
        List<FurnitureModel> models = mFLDrawModel.getModels();
        if (models != null) {
            // Falls back to the drawing's centre, and to convert()'s screen centre, when convert()
            // did not run its type-0 step.
            if (centerPoint == null) {
                centerPoint = mDrawModel.getCenterPoint();
                screenCenter = new PointF(6500, 7400);
            }
            for (FurnitureModel f : models) {
                convertPoint(f.centerPoint);
            }
        }
        return mFLDrawModel;
    }

    private float convertLength(float l) {
        // Every length is scaled by 20, the same unit change applied to each length field.
        return l * 20.0F;
    }

}
