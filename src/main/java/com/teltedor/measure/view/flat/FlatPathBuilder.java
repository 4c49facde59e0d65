/*
 * Builds android.graphics.Path geometry for a flat floor plan from a DrawModel: room outlines with
 * straight or quadratic arc walls, boxes such as fixtures, columns, pipes and stairs, and openings
 * such as doors, windows and wall symbols. Most public methods append subpaths to Path objects the
 * caller passes in. The entry points loop over the model's rooms, boxes or openings and dispatch
 * each item first by its numeric type code and then by its name string to a drawing helper.
 * Fixture and stair icons are loaded from XML files through PathLoader and kept in the static
 * pathCache, which every call shares, so the first successful load for a key fixes the shape that
 * later calls copy. Most helpers read model points by fixed index, so each type relies on a point
 * count and ordering set by whatever builds the models.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.common.svg.PathLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：绘制户型图路径的制造类
 */

public class FlatPathBuilder {

    /**
     * This cache is static, shared by fixtures and stairs. Stairs are keyed by box name, and
     * fixtures by box name plus icon radius. A path is loaded once with the boundary of its first
     * call. Later stairs with the same name reuse that shape, whatever their diameter.
     */
    public static HashMap<String, Path> pathCache = new HashMap<>();

    /**
     * 获取所有房间的路径
     *
     * @param resultPath 要绘制的路径
     */

    public static void addRoomPaths(Path resultPath, final DrawModel drawModel) {

        // One scratch path is reset at the top of each room, so every room goes into resultPath as
        // its own subpath. Point j starts the segment of wall j, and the index j + 1 >= size ? 0 :
        // j + 1 wraps the last segment back to point 0. A room of 4 points therefore gives 4
        // segments that end where they began, without close() being called.
        Path tempPath = new Path();

        // 绘制房间
        for (int i = 0; i < drawModel.getRooms().size(); i++) {

            tempPath.reset();
            RoomModel roomModel = drawModel.getRooms().get(i);
            ArrayList<PointF> roomPoints = roomModel.points;
            int roomPointsSize = roomPoints.size();
            // Walls are matched to points by the same index j, so wall j runs from point j to the
            // next point. With fewer walls than points, walls.get(j) throws and the catch below
            // drops the room.
            ArrayList<WallModel> walls = roomModel.realityWalls;
            // The try spans the whole room, and the path is added only after its last segment. Any
            // failure inside a room, such as a missing wall or a null arc control point, leaves
            // that room out, while rooms already added and rooms after it are kept.
            try {
                for (int j = 0; j < roomPointsSize; j++) {
                    if (j == 0) {
                        tempPath.moveTo(roomPoints.get(0).x, roomPoints.get(0).y);
                    }
                    WallModel wallModel = walls.get(j);
                    // Only isArcwall equal to 1 draws a curve; any other value draws a straight
                    // line to the next point.
                    if (wallModel.isArcwall == 1) {
                        // 圆弧的点的坐标需要自己计算
                        PointF controlPoint = wallModel.arcControlPoint;
                        PointF p1 = roomPoints.get(j);
                        PointF p2 = roomPoints.get(j + 1 >= roomPointsSize ? 0 : j + 1);
                        // quadControlPoint works out to the wall's arcControlPoint with both
                        // coordinates truncated toward zero. That point is used directly as the
                        // quadratic control point, so the curve bends toward it but in general
                        // does not reach it.
                        PointF centralPoint = quadControlPoint(p1, controlPoint, p2);

                        // For a wall from (0,0) to (100,0) with control point (50,40), the curve
                        // at t = 0.5 is ((0 + 2·50 + 100)/4, (0 + 2·40 + 0)/4) = (50,20), half way
                        // to the control point.
                        tempPath.quadTo(centralPoint.x, centralPoint.y, roomPoints.get(j + 1 >= roomPointsSize ? 0 : j + 1).x, roomPoints.get(j + 1 >= roomPointsSize ? 0 : j + 1).y);
                    } else {
                        tempPath.lineTo(roomPoints.get(j + 1 >= roomPointsSize ? 0 : j + 1).x, roomPoints.get(j + 1 >= roomPointsSize ? 0 : j + 1).y);
                    }
                }
                resultPath.addPath(tempPath);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Passes both paths unchanged to addBoxPath for each box, in list order. symbolPath may be
     * null unless showSymbol is true and some box has type 2003, since only that symbol branch
     * writes into it.
     */
    public static void addBoxPaths(Path resultPath, Path symbolPath, final DrawModel drawModel, Context context, boolean showSymbol) {
        for (int i = 0; i < drawModel.getBoxes().size(); i++) {
            addBoxPath(resultPath, symbolPath, drawModel.getBoxes().get(i), context, showSymbol);
        }
    }

    /**
     * Dispatches one box by boxesType: 2001 goes to addFixture, 2002 and 2008 go to addBoxByType,
     * and 2009 goes to addBoxWithDiagonals. Any other type is drawn by addBoxSymbol only when
     * showSymbol is true and otherwise adds nothing. Within the first two branches, the boxName
     * string picks the shape.
     */
    public static void addBoxPath(Path boxPath, Path symbolPath, BoxModel model, Context context, boolean showSymbol) {
        String boxName = model.boxName;
        // The radius is the diameter scaled by 0.05 and passed through AppUtils2.twiceDimen. Only
        // the fixture branch reads it, as the size of the icon box and of its circles.
        float radius = AppUtils2.twiceDimen(model.diameter * 0.05f, context);
        Path tempPath = new Path();

        if (model.boxesType == 2001) {
            addFixture(boxPath, context, tempPath, radius, model, boxName);
        } else if (model.boxesType == 2002 || (model.boxesType == 2008)) {
            addBoxByType(boxPath, model, boxName);
        } else if (model.boxesType == 2009) {
            addBoxWithDiagonals(model, boxPath);
        } else if (showSymbol) {
            // 添加符号
            addBoxSymbol(boxPath, symbolPath, model);
        }
    }

    /**
     * Draws the four corners as a closed quadrilateral, plus two lines that each run from a corner
     * to the midpoint of an opposite edge.
     */
    public static void addBoxWithDiagonals(BoxModel model, Path result) {
        if (model == null || result == null) return;
        // A null list, or any count other than exactly four points, draws nothing rather than
        // failing.
        if (model.points == null || model.points.size() != 4) return;

        Path tempPath = new Path();
        // 四个角绘制矩形
        tempPath.moveTo(model.points.get(0).x, model.points.get(0).y);
        tempPath.lineTo(model.points.get(1).x, model.points.get(1).y);
        tempPath.lineTo(model.points.get(2).x, model.points.get(2).y);
        tempPath.lineTo(model.points.get(3).x, model.points.get(3).y);
        tempPath.close();
        result.addPath(tempPath);

        // 从角点到对边中点的连线
        tempPath = new Path();
        // For corners (0,0), (10,0), (10,6) and (0,6), this line runs from (0,0) to the midpoint
        // of edge 1–2 at (10,3). The next one runs from (10,6) to the midpoint of edge 0–3 at
        // (0,3), so the two strokes across the box are parallel.
        tempPath.moveTo(model.points.get(0).x, model.points.get(0).y);
        tempPath.lineTo((model.points.get(1).x + model.points.get(2).x) * 0.5f, (model.points.get(1).y + model.points.get(2).y) * 0.5f);
        result.addPath(tempPath);

        tempPath = new Path();
        tempPath.moveTo(model.points.get(2).x, model.points.get(2).y);
        tempPath.lineTo((model.points.get(0).x + model.points.get(3).x) * 0.5f, (model.points.get(0).y + model.points.get(3).y) * 0.5f);

        result.addPath(tempPath);
    }

    /**
     * Draws the symbol for a box type that addBoxPath does not handle in its other branches. Type
     * 2003 gets two lines in the symbol path, and every other type gets a circle in the result
     * path.
     */
    public static void addBoxSymbol(Path result, Path symbol, BoxModel model) {
        // The circle's diameter is AppUtils2.twiceDimen of 15 with the application context,
        // independent of the box's own size; the circle below uses half of it as its radius.
        float radius = AppUtils2.twiceDimen(15, FWApplication.getInstance().getApplicationContext());

        PointF point = model.circleCentre;
        // For type 2003, the symbol path must be non-null and the box must have exactly four
        // points, or nothing is drawn. The two lines join corner 1 to 2 and corner 0 to 3, the two
        // opposite edges of a box whose corners run in order.
        if (2003 == model.boxesType) {
            // 绘制两条线
            if (model.points == null || model.points.size() != 4) return;
            Path tempPath = new Path();
            tempPath.moveTo(model.points.get(1).x, model.points.get(1).y);
            tempPath.lineTo(model.points.get(2).x, model.points.get(2).y);
            symbol.addPath(tempPath);

            tempPath = new Path();
            tempPath.moveTo(model.points.get(0).x, model.points.get(0).y);
            tempPath.lineTo(model.points.get(3).x, model.points.get(3).y);
            symbol.addPath(tempPath);
        } else {
            // circleCentre is read only in this branch, so every type other than 2003 needs a
            // non-null centre.
            Path temp = new Path();
            temp.addCircle(point.x, point.y, radius / 2, Path.Direction.CW);
            result.addPath(temp);
        }
    }

    /**
     * This overload adds only boxes, not rooms. It calls addBoxPaths with no symbol path and
     * showSymbol false, so boxes of types outside 2001, 2002, 2008 and 2009 contribute nothing.
     */
    public static void addRoomPaths(Path resultPath, final DrawModel drawModel, Context context) {
        addBoxPaths(resultPath, null, drawModel, context, false);
    }

    /**
     * 计算墙体两侧偏移后的点及其在墙线上的投影点
     */
    private static ArrayList<PointF> buildWallOffsetPoints(WallModel wallModel, PointF point, float width) {
        new Path();
        Vector2 direction = new Vector2();
        direction.setX(wallModel.startCorner.x - wallModel.endCorner.x);
        direction.setY(wallModel.startCorner.y - wallModel.endCorner.y);
        Vector2 unit = direction.normalized();
        float offsetLength = width / 2.0F + 1.0F;
        Vector2 offset = unit.scaled(offsetLength);
        PointF firstPoint = new PointF(offset.getX() + point.x, offset.getY() + point.y);
        Vector2 reverseOffset = direction.negatedOf(direction).normalized().scaled(offsetLength);
        PointF secondPoint = new PointF(reverseOffset.getX() + point.x, reverseOffset.getY() + point.y);
        PointF firstFoot = GeometryUtils.projectOntoLine(firstPoint, new PointF(wallModel.startCorner.x, wallModel.startCorner.y),
                new PointF(wallModel.endCorner.x, wallModel.endCorner.y));
        PointF secondFoot = GeometryUtils.projectOntoLine(secondPoint, new PointF(wallModel.startCorner.x, wallModel.startCorner.y),
                new PointF(wallModel.endCorner.x, wallModel.endCorner.y));
        ArrayList<PointF> result = new ArrayList<>();
        result.add(firstPoint);
        result.add(secondPoint);
        result.add(firstFoot);
        result.add(secondFoot);
        return result;
    }

    /**
     * Draws boxes of types 2002 and 2008 by name into temp. Every branch except the circle one
     * reads points 0 to 3 by index, so those boxes need at least four points. A null boxName falls
     * through to the last branch.
     */
    private static void addBoxByType(Path temp, BoxModel model, String boxName) {

        if ("圆柱".equals(boxName) || "裸管道".equals(boxName)) {
            PointF circleCentre = model.circleCentre;
            // The stored diameter is divided by 10 to get path units, the same factor the stair
            // branch applies to width and length. A diameter of 300 gives a circle of radius 15.
            float diameter = model.diameter / 10.0F;
            // 绘制圆柱
            temp.addCircle(circleCentre.x, circleCentre.y, diameter / 2, Path.Direction.CCW);
        } else if (!TextUtils.isEmpty(boxName) && "方柱风道包管道".contains(boxName)) {
            // 绘制方柱、风道、包管道
            ArrayList<PointF> points = model.points;

            // This branch is taken when boxName is any non-empty substring of the literal
            // "方柱风道包管道". The three full names match, and so does any fragment, even a single
            // character. Each match gets the closed outline 0-1-2-3-0, and a fragment equal to
            // none of the three names below gets only that outline.
            Path tempPath = new Path();
            tempPath.moveTo(points.get(0).x, points.get(0).y);
            tempPath.lineTo(points.get(1).x, points.get(1).y);
            tempPath.lineTo(points.get(2).x, points.get(2).y);
            tempPath.lineTo(points.get(3).x, points.get(3).y);
            tempPath.lineTo(points.get(0).x, points.get(0).y);

            temp.addPath(tempPath);

            // 方柱 adds both diagonals, 0–2 and 1–3, which makes a crossed rectangle.
            if ("方柱".equals(boxName)) {
                // 矩形的对角线
                Path p1 = new Path();
                p1.moveTo(points.get(0).x, points.get(0).y);
                p1.lineTo(points.get(2).x, points.get(2).y);
                temp.addPath(p1);

                Path p2 = new Path();
                p2.moveTo(points.get(1).x, points.get(1).y);
                p2.lineTo(points.get(3).x, points.get(3).y);

                temp.addPath(p2);
            } else if ("风道".equals(boxName)) {
                // 斜线
                Path p1 = new Path();
                // 风道 adds a two-segment stroke from corner 0 to corner 2 and then along edge 2–3
                // to corner 3: one diagonal plus a second stroke over edge 2–3.
                p1.moveTo(points.get(0).x, points.get(0).y);
                p1.lineTo(points.get(2).x, points.get(2).y);
                p1.lineTo(points.get(3).x, points.get(3).y);
                temp.addPath(p1);
            } else if ("包管道".equals(boxName)) {
                // 管道
                float length1 = GeometryUtils.distance(points.get(0), points.get(1));
                // 包管道 draws a circle at the midpoint of diagonal 0–2. Its radius is half the
                // shorter of edges 0–1 and 0–3, minus 2, so sides of 20 and 12 give a radius of
                // 12/2 − 2 = 4.
                float length2 = GeometryUtils.distance(points.get(0), points.get(3));
                float diameter = length1 < length2 ? length1 : length2;
                temp.addCircle((points.get(0).x + points.get(2).x) / 2, (points.get(0).y + points.get(2).y) / 2, (diameter / 2 - 2), Path.Direction.CCW);
            }
        } else if (!TextUtils.isEmpty(boxName) && (boxName.contains("楼梯") || boxName.equals("直梯"))) {
            // 楼梯
            ArrayList<PointF> points = model.points;

            // Names that contain 楼梯, or that are exactly 直梯, come here. The stair gets its
            // four-corner outline first and then an icon scaled into the box.
            Path tempPath = new Path();
            tempPath.moveTo(points.get(0).x, points.get(0).y);
            tempPath.lineTo(points.get(1).x, points.get(1).y);
            tempPath.lineTo(points.get(2).x, points.get(2).y);
            tempPath.lineTo(points.get(3).x, points.get(3).y);
            tempPath.lineTo(points.get(0).x, points.get(0).y);

            temp.addPath(tempPath);

            // The cache is read with model.boxName and written with boxName, which is the same
            // string, so each stair name loads its icon once. On a cache hit, boundary keeps its
            // default value. Only its last two entries are read below, and those are 34 for every
            // stair name, so the centring offsets match the loaded shape either way.
            Path iconPath = pathCache.get(model.boxName);
            float[] boundary = {19, 19, 34, 34};
            if (iconPath == null) {
                String iconName = "zhiti";
                // Two exact names pick their own icon files and a boundary of 34 on every side.
                // Every other stair name keeps the default icon and boundary.
                if ("转角楼梯".equals(model.boxName)) {
                    iconName = "uxingtizuo";
                    boundary = new float[]{34, 34, 34, 34};
                } else if ("右转角楼梯".equals(model.boxName)) {
                    iconName = "uxingtiyou";
                    boundary = new float[]{34, 34, 34, 34};
                }

                // 获取到的路径是按照宽34，高34来绘制的
                String iconPathName = "flatmodel/" + "ic_model_" + iconName + ".xml";

                iconPath = PathLoader.loadPath(FWApplication.getInstance(), iconPathName, boundary);
                if (iconPath != null) {
                    // Only a successful load is cached, so a missing icon is tried again on each
                    // call, and the stair then shows only its outline.
                    FlatPathBuilder.pathCache.put(boxName, iconPath);
                }
            }

            if (iconPath != null) {
                // Half of 34 is 17. Offsetting the icon by circleCentre minus 17 on each axis
                // centres a shape drawn in a 34 by 34 box from the origin; for a centre of
                // (200,150), the offset is (183,133).
                float boundaryWidth = boundary[2] / 2;
                float boundaryHeight = boundary[3] / 2;

                float leftTopX = model.circleCentre.x - boundaryWidth;
                float leftTopY = model.circleCentre.y - boundaryHeight;

                // new Path(iconPath) copies the cached path, so the offset, scale and rotation
                // below leave the shared cache entry unchanged.
                Path stairPath = new Path(iconPath);
                // 平移
                stairPath.offset(leftTopX, leftTopY);

                // 缩放
                float scaleX = model.width / 10.0F / 34.0F;
                // Width and length are divided by 10 and then by the icon's 34 units, so width
                // 1020 and length 680 give scales of 3 and 2. Scaling about circleCentre keeps the
                // centred icon centred.
                float scaleY = model.length / 10.0F / 34.0F;
                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, scaleY, model.circleCentre.x, model.circleCentre.y);
                stairPath.transform(matrix);

                // 旋转
                if (model.rotationZ != 0) {

                    // This point sits 17 units along +y from the centre, on the edge of the
                    // unscaled icon. It goes through the scale first and then the rotation, so it
                    // follows the same edge of the drawn icon; with centre (100,100) and scaleY 2,
                    // it becomes (100,134).
                    float[] center = {
                            model.circleCentre.x,
                            model.circleCentre.y + boundaryHeight
                    };

                    matrix.mapPoints(center);
                    matrix.reset();
                    // setRotate replaces the scale, and rotationZ is taken in degrees about
                    // circleCentre. A rotation of 90 moves the tracked point (100,134) to
                    // (66,100).
                    matrix.setRotate(model.rotationZ, model.circleCentre.x, model.circleCentre.y);
                    stairPath.transform(matrix);
                    matrix.mapPoints(center);

                    //	再平移
                    float offsetx = (model.points.get(0).x + model.points.get(1).x) / 2f - center[0];
                    // The final shift moves the tracked edge point onto the midpoint of corners 0
                    // and 1. A stair with rotationZ of 0 skips this step and stays centred on
                    // circleCentre.
                    float offsety = (model.points.get(0).y + model.points.get(1).y) / 2f - center[1];
                    stairPath.offset(offsetx, offsety);
                }

                temp.addPath(stairPath);
            }
        } else {
            // 绘制方法同方柱

            ArrayList<PointF> points = model.points;

            // Any other name, including an empty or null one, is drawn like 方柱: the outline plus
            // both diagonals.
            Path tempPath = new Path();
            tempPath.moveTo(points.get(0).x, points.get(0).y);
            tempPath.lineTo(points.get(1).x, points.get(1).y);
            tempPath.lineTo(points.get(2).x, points.get(2).y);
            tempPath.lineTo(points.get(3).x, points.get(3).y);
            tempPath.lineTo(points.get(0).x, points.get(0).y);

            temp.addPath(tempPath);

            // 矩形的对角线
            Path p1 = new Path();
            p1.moveTo(points.get(0).x, points.get(0).y);
            p1.lineTo(points.get(2).x, points.get(2).y);
            temp.addPath(p1);

            Path p2 = new Path();
            p2.moveTo(points.get(1).x, points.get(1).y);
            p2.lineTo(points.get(3).x, points.get(3).y);

            temp.addPath(p2);
        }
    }

    /**
     * Draws a type 2001 fixture centred on circleCentre. houseName is the box name; it decides
     * which icon file, if any, is loaded and which circles are added.
     */
    private static void addFixture(Path boxPath, Context context, Path tempPath, float radius, BoxModel model, String houseName) {
        // The cache key joins the name with the radius as a string, so the same fixture at two
        // diameters is loaded and cached separately.
        Path pipePath = pathCache.get(houseName + radius);
        // Names other than the four below keep this empty array and the bare prefix, and the check
        // before loading skips them.
        float[] boundary = new float[]{};

        String iconPath = "flatmodel/" + "ic_model_";
        // The icon box is radius by radius. The first two entries are 11 for 马桶 and 10 for the
        // other names, and all four entries go to PathLoader.
        if (houseName.equals("马桶")) {
            iconPath += "matong_sketch" + ".xml";
            boundary = new float[]{11, 11, radius, radius};
        } else if (houseName.equals("地漏")) {
            iconPath += "dilou" + ".xml";
            boundary = new float[]{10, 10, radius, radius};
        } else if ("下水".equals(houseName)) {
            iconPath += "xiashui" + ".xml";
            boundary = new float[]{10, 10, radius, radius};
        } else if (houseName.equals("地插")) {
            iconPath += "dicha" + ".xml";
            boundary = new float[]{10, 10, radius, radius};
        }

        // Loading needs both a cache miss and a name that extended the prefix. Comparing against
        // the bare prefix is how unlisted names are kept out.
        if (pipePath == null && !iconPath.equals("flatmodel/ic_model_")) {
            pipePath = PathLoader.loadPath(context, iconPath, boundary);
            if (pipePath != null) {
                pathCache.put(houseName + radius, pipePath);
            }
        }

        if (pipePath != null) {
            //	将图标平移到以圆心为中心的位置
            float boundaryWidth = boundary[2] / 2f;
            float boundaryHeight = boundary[3] / 2f;

            // The icon is shifted by the centre minus half the radius on each axis. With radius 40
            // and centre (200,150), the offset is (180,130), which centres a 40 by 40 box on the
            // centre.
            float leftTopX = model.circleCentre.x - boundaryWidth;
            float leftTopY = model.circleCentre.y - boundaryHeight;
            // The copy keeps the cached path at its unshifted position for the next fixture that
            // shares the key.
            Path tempP = new Path(pipePath);
            //	移动
            tempP.offset(leftTopX, leftTopY);
            boxPath.addPath(tempP);
        }

        // These circles are drawn on top of any icon. 管道口 gets two concentric rings of radius
        // radius/2 and (radius − 3)/2, which is 20 and 18.5 for a radius of 40. 下水 and 地漏 get both
        // their icon and a circle, 上水 has no icon and gets only a circle, and 马桶 and 地插 get only
        // their icon.
        if (houseName.equals("管道口")) {
            boxPath.addCircle(model.circleCentre.x, model.circleCentre.y, radius / 2, Path.Direction.CCW);
            boxPath.addCircle(model.circleCentre.x, model.circleCentre.y, (radius - 3) / 2, Path.Direction.CCW);
        } else if ("下水".equals(houseName)) {
            boxPath.addCircle(model.circleCentre.x, model.circleCentre.y, radius / 2, Path.Direction.CCW);
        } else if ("上水".equals(houseName)) {
            boxPath.addCircle(model.circleCentre.x, model.circleCentre.y, radius / 2, Path.Direction.CCW);
        } else if (houseName.equals("地漏")) {
            boxPath.addCircle(model.circleCentre.x, model.circleCentre.y, radius / 2, Path.Direction.CCW);
        }

        // An empty name draws a plain circle. A radius below 1 is replaced by 30, which gives a
        // circle of radius 15.
        if ("".equals(houseName)) {
            if (radius < 1) {
                radius = 30;
            }
            boxPath.addCircle(model.circleCentre.x, model.circleCentre.y, radius / 2, Path.Direction.CCW);
        }
    }

    /**
     * 增加门洞图标
     *
     * @param resultPath 要绘制的路径
     */
    public static void addOpeningPaths(Path resultPath, final DrawModel drawModel) {
        // Draws only the non-symbol opening types. With showSymbol false, type 1004 is skipped,
        // and with no door path, the door lines of type 1003 are not built.
        addOpenings(resultPath, null, null, drawModel, false);
    }

    /**
     * Loops over the openings and draws each one into resultPath by openingType. Types 1001, 1002,
     * 1003, 1005, 1006 and 1007 always draw, 1004 draws only when showSymbol is true, and any
     * other code draws nothing. symbolPath may be null unless showSymbol is true and an opening is
     * named 强电箱.
     */
    public static void addOpenings(Path resultPath, Path singleDoorPath, Path symbolPath, final DrawModel drawModel, boolean showSymbol) {

        Path temp = new Path();
        // 绘制开口
        for (int i = 0; i < drawModel.getOpenings().size(); i++) {
            temp.reset();
            OpeningModel model = drawModel.getOpenings().get(i);
            // An opening without points is skipped before dispatch, so no helper receives a null
            // list from this loop.
            if (model.points == null) {
                continue;
            }
            if (model.openingType == 1001) {
                addDoorFrame(resultPath, model);
            } else if (model.openingType == 1005) {
                addWindowSash(resultPath, model);
            } else if (model.openingType == 1003) {
                addSingleDoor(resultPath, model);
            } else if (model.openingType == 1002) {
                addFoldingDoor(resultPath, model);
            } else if (model.openingType == 1006) {
                addDoorOpening(resultPath, model);
            } else if (showSymbol && model.openingType == 1004) {
                // 添加符号
                addOpeningSymbol(model, resultPath, symbolPath);
            } else if (model.openingType == 1007) {
                addWindowFrame(resultPath, model);
            }
        }

        // Type 1003 openings are drawn across two paths: their outline goes through addSingleDoor
        // into resultPath, and their 2–3 door line goes into singleDoorPath.
        if (singleDoorPath != null) {
            // 单开门的门线
            Path doorPath = buildSingleDoorPaths(drawModel.getOpenings());

            if (doorPath != null) {
                singleDoorPath.addPath(doorPath);
            }
        }
    }

    /**
     * Draws an opening with exactly six points as two side lines, 0–4 and 1–5, plus arcs. On
     * straight walls the arcs cross the pairs 0–1, 2–3 and 4–5; on arc walls they cross only 2–3
     * and 4–5.
     */
    public static void addDoorOpening(Path temp, OpeningModel model) {
        if (model.points == null || model.points.size() != 6) {
            return;
        }

        Path tempPath = new Path();
        ArrayList<PointF> kaikouPoints = model.points;
        // d points from the midpoint of pair 0–1 to the midpoint of pair 2–3, which is the
        // direction the arcs bulge.
        Vector2 d = new Vector2((kaikouPoints.get(2).x + kaikouPoints.get(3).x) / 2 - (kaikouPoints.get(0).x + kaikouPoints.get(1).x) / 2,
                (kaikouPoints.get(2).y + kaikouPoints.get(3).y) / 2 - (kaikouPoints.get(0).y + kaikouPoints.get(1).y) / 2);
        d = d.normalize();
        // 开口图标
        if (model.wallModel != null && model.wallModel.isArcwall == 1) {
            // 弧墙：沿开口方向偏移控制点
            Vector2 offset = d.scaled(model.wallModel.stretchLength / 20.0F);

            // On an arc wall, each arc passes through the midpoint of its own pair, moved along d
            // by the wall's stretchLength divided by 20; a stretchLength of 300 gives a bulge of
            // 15.
            PointF decorative3 = new PointF(offset.getX() + (kaikouPoints.get(2).x + kaikouPoints.get(3).x) / 2, offset.getY() + (kaikouPoints.get(2).y + kaikouPoints.get(3).y) / 2);
            PointF decorative4 = new PointF(offset.getX() + (kaikouPoints.get(4).x + kaikouPoints.get(5).x) / 2, offset.getY() + (kaikouPoints.get(4).y + kaikouPoints.get(5).y) / 2);

            // 圆弧1
            temp.addPath(createQuadArc(kaikouPoints.get(2), decorative3, kaikouPoints.get(3)));
            // 圆弧2
            temp.addPath(createQuadArc(kaikouPoints.get(5), decorative4, kaikouPoints.get(4)));
        } else {

            // On a straight wall, all three through-points are measured from the midpoint of pair
            // 0–1, at 7.5, 15 and 22.5 along d. With that midpoint at (0,0) and d = (1,0), the
            // arcs pass through x = 7.5, 15 and 22.5, whatever the positions of pairs 2–3 and 4–5.
            Vector2 offset = d.scaled(7.5f);
            PointF decorative1 = new PointF(offset.getX() + (kaikouPoints.get(0).x + kaikouPoints.get(1).x) / 2, offset.getY() + (kaikouPoints.get(0).y + kaikouPoints.get(1).y) / 2);
            offset = d.scaled(15f);
            PointF decorative2 = new PointF(offset.getX() + (kaikouPoints.get(0).x + kaikouPoints.get(1).x) / 2, offset.getY() + (kaikouPoints.get(0).y + kaikouPoints.get(1).y) / 2);
            offset = d.scaled(22.5f);
            PointF decorative3 = new PointF(offset.getX() + (kaikouPoints.get(0).x + kaikouPoints.get(1).x) / 2, offset.getY() + (kaikouPoints.get(0).y + kaikouPoints.get(1).y) / 2);

            // 圆弧1
            temp.addPath(createQuadArc(kaikouPoints.get(1), decorative1, kaikouPoints.get(0)));
            // 圆弧2
            temp.addPath(createQuadArc(kaikouPoints.get(2), decorative2, kaikouPoints.get(3)));

            // 圆弧3
            temp.addPath(createQuadArc(kaikouPoints.get(5), decorative3, kaikouPoints.get(4)));
        }


        // 直线部分
        tempPath.moveTo(kaikouPoints.get(0).x, kaikouPoints.get(0).y);
        // The two side lines join the outer pairs. The scratch path is reset between them, so the
        // second line is added on its own.
        tempPath.lineTo(kaikouPoints.get(4).x, kaikouPoints.get(4).y);
        temp.addPath(tempPath);

        tempPath.reset();
        tempPath.moveTo(kaikouPoints.get(1).x, kaikouPoints.get(1).y);
        tempPath.lineTo(kaikouPoints.get(5).x, kaikouPoints.get(5).y);

        temp.addPath(tempPath);
    }

    /**
     * Draws two open strokes, 0–4–5–1 and 2–6–7–3. Points are read up to index 7 without a size
     * check, so the opening needs at least eight points.
     */
    public static void addFoldingDoor(Path temp, OpeningModel model) {
        Path tempPath = new Path();
        tempPath.moveTo(model.points.get(0).x, model.points.get(0).y);
        tempPath.lineTo(model.points.get(4).x, model.points.get(4).y);
        tempPath.lineTo(model.points.get(5).x, model.points.get(5).y);
        tempPath.lineTo(model.points.get(1).x, model.points.get(1).y);

        temp.addPath(tempPath);

        tempPath.reset();
        tempPath.moveTo(model.points.get(2).x, model.points.get(2).y);
        tempPath.lineTo(model.points.get(6).x, model.points.get(6).y);
        tempPath.lineTo(model.points.get(7).x, model.points.get(7).y);
        tempPath.lineTo(model.points.get(3).x, model.points.get(3).y);

        temp.addPath(tempPath);
    }

    /**
     * 增加窗图标
     */

    public static void addWindowFrame(Path temp, OpeningModel model) {
        // Only exactly ten points draw anything. They form two five-point polylines, 0 to 4 and 5
        // to 9.
        if (model.points == null || model.points.size() != 10) {
            return;
        }

        Path tempPath = new Path();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                tempPath.moveTo(model.points.get(i).x, model.points.get(i).y);
            } else {
                tempPath.lineTo(model.points.get(i).x, model.points.get(i).y);
            }
        }
        temp.addPath(tempPath);
        for (int i = 5; i < 10; i++) {
            if (i == 5) {
                tempPath.moveTo(model.points.get(i).x, model.points.get(i).y);
            } else {
                tempPath.lineTo(model.points.get(i).x, model.points.get(i).y);
            }
        }
        temp.addPath(tempPath);
    }

    /**
     * 构建单开门的外框封闭路径
     */
    public static void addSingleDoor(Path temp, OpeningModel model) {
        // Reads points up to index 5 without a size check. The outline 5–4–0–1, closed back to 5,
        // is the same shape that addWindowSash and addDoorFrame start with.
        Path tempPath = new Path();

        tempPath.moveTo(model.points.get(5).x, model.points.get(5).y);
        tempPath.lineTo(model.points.get(4).x, model.points.get(4).y);
        tempPath.lineTo(model.points.get(0).x, model.points.get(0).y);
        tempPath.lineTo(model.points.get(1).x, model.points.get(1).y);
        tempPath.close();

        temp.addPath(tempPath);
    }


    /**
     * 构建窗户，外框为封闭路径，另加两条窗扇线
     */
    public static void addWindowSash(Path temp, OpeningModel model) {
        // Needs at least six points, which are read by index without a check.
        Path tempPath = new Path();

        tempPath.moveTo(model.points.get(5).x, model.points.get(5).y);
        tempPath.lineTo(model.points.get(4).x, model.points.get(4).y);
        tempPath.lineTo(model.points.get(0).x, model.points.get(0).y);
        tempPath.lineTo(model.points.get(1).x, model.points.get(1).y);
        tempPath.close();

        temp.addPath(tempPath);

        // 窗扇
        tempPath.reset();
        tempPath.moveTo(model.points.get(5).x, model.points.get(5).y);
        tempPath.lineTo(model.points.get(0).x, model.points.get(0).y);
        temp.addPath(tempPath);

        tempPath.reset();
        tempPath.moveTo(model.points.get(4).x, model.points.get(4).y);
        tempPath.lineTo(model.points.get(1).x, model.points.get(1).y);

        temp.addPath(tempPath);

    }

    /**
     * 构建门，外框为封闭路径，另加一条底线
     */
    public static void addDoorFrame(Path temp, OpeningModel model) {
        // Needs at least six points. After the outline, it adds edge 2–3 as a separate line.
        Path tempPath = new Path();

        tempPath.moveTo(model.points.get(5).x, model.points.get(5).y);
        tempPath.lineTo(model.points.get(4).x, model.points.get(4).y);
        tempPath.lineTo(model.points.get(0).x, model.points.get(0).y);
        tempPath.lineTo(model.points.get(1).x, model.points.get(1).y);
        tempPath.close();

        temp.addPath(tempPath);

        // 底线
        tempPath.reset();
        tempPath.moveTo(model.points.get(2).x, model.points.get(2).y);
        tempPath.lineTo(model.points.get(3).x, model.points.get(3).y);

        temp.addPath(tempPath);
    }

    /**
     * Draws wall symbols for type 1004 by openingName. Every name except 水表 first gets the outline
     * 0–1–4–5 in result, then at most one extra figure from the chain, plus the 门禁 strokes at the
     * end. Only 强电箱 writes to the symbol path.
     */
    public static void addOpeningSymbol(OpeningModel model, Path result, Path symbol) {
        if (model == null) {
            return;
        }
        ArrayList<PointF> points = model.points;

        Path temp = new Path();
        // Any count other than exactly six points draws nothing.
        if (points == null || points.size() != 6) {
            return;
        }

        // 水表
        if ("水表".equals(model.openingName)) {
            // 在中心绘制一个圆和一条倾斜45°的线
            PointF center1 = new PointF((points.get(1).x + points.get(0).x) / 2, (points.get(1).y + points.get(0).y) / 2);
            // center is the average of the midpoints of pairs 0–1 and 4–5, which is the middle of
            // the opening. 水表 returns before the outline is drawn.
            PointF center2 = new PointF((points.get(5).x + points.get(4).x) / 2, (points.get(4).y + points.get(5).y) / 2);
            PointF center = new PointF((center1.x + center2.x) / 2, (center1.y + center2.y) / 2);

            // The radius is half of AppUtils2.twiceDimen(6). The stroke through the centre extends
            // one radius on each side.
            float realRadius = AppUtils2.twiceDimen(6, FWApplication.getInstance());
            float radius = realRadius / 2;
            PointF rongdie1 = new PointF(center.x - radius, center.y);
            PointF rongdie2 = new PointF(center.x + radius, center.y);

            temp.moveTo(rongdie1.x, rongdie1.y);
            temp.lineTo(rongdie2.x, rongdie2.y);

            Matrix matrix = new Matrix();
            // Rotating the horizontal stroke by −45 degrees about the centre turns it into a
            // diagonal across the circle. The circle is added after the transform, so only the
            // stroke is turned.
            matrix.setRotate(-45, center.x, center.y);

            temp.transform(matrix);

            temp.addCircle(center.x, center.y, radius, Path.Direction.CW);

            result.addPath(temp);


            return;
        }


        // Every name other than 水表 reaches this point, including unlisted names, which get only
        // this closed outline.
        temp.moveTo(points.get(0).x, points.get(0).y);
        temp.lineTo(points.get(1).x, points.get(1).y);
        temp.lineTo(points.get(4).x, points.get(4).y);
        temp.lineTo(points.get(5).x, points.get(5).y);
        temp.lineTo(points.get(0).x, points.get(0).y);
        result.addPath(temp);

        // 强电箱 adds the open triangle stroke 0–1–4 to the symbol path, which must then be non-null.
        if ("强电箱".equals(model.openingName)) {
            Path temp1 = new Path();
            temp1.moveTo(points.get(0).x, points.get(0).y);
            temp1.lineTo(points.get(1).x, points.get(1).y);
            temp1.lineTo(points.get(4).x, points.get(4).y);

            symbol.addPath(temp1);
        } else if ("弱电箱".equals(model.openingName)) {
            // 弱电箱 adds the diagonal 0–4 on top of the outline.
            Path temp1 = new Path();
            temp1.reset();
            temp1.moveTo(points.get(0).x, points.get(0).y);
            temp1.lineTo(points.get(4).x, points.get(4).y);

            result.addPath(temp1);
        } else if ("空调口".equals(model.openingName)) {
            // 空调口只绘制外框
        } else if ("暖气片".equals(model.openingName)) {
            // 根据开口的点构建路径
            Vector2 kv = new Vector2(points.get(1).x - points.get(0).x, points.get(1).y - points.get(0).y);
            // For 暖气片, kv is a quarter of edge 0–1, so the three points sit at 1/4, 2/4 and 3/4 of
            // that edge; for an edge of 40, they are 10, 20 and 30 from point 0.
            float startLength = GeometryUtils.distance(points.get(0), points.get(1));
            kv = kv.normalized().scaled(startLength / 4);

            PointF firstPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            PointF secondPoint = new PointF(firstPoint.x + kv.x, firstPoint.y + kv.y);
            PointF thirdPoint = new PointF(secondPoint.x + kv.x, secondPoint.y + kv.y);

            // The same three steps, taken from point 5, give the far ends, so three strokes cross
            // the opening from the 0–1 edge.
            PointF nextFirstPoint = new PointF(points.get(5).x + kv.x, points.get(5).y + kv.y);
            PointF nextSecondPoint = new PointF(nextFirstPoint.x + kv.x, nextFirstPoint.y + kv.y);
            PointF nextThirdPoint = new PointF(nextSecondPoint.x + kv.x, nextSecondPoint.y + kv.y);

            // 绘制三条线
            Path temp1 = new Path();
            temp1.moveTo(firstPoint.x, firstPoint.y);
            temp1.lineTo(nextFirstPoint.x, nextFirstPoint.y);
            result.addPath(temp1);

            temp1.reset();
            temp1.moveTo(secondPoint.x, secondPoint.y);
            temp1.lineTo(nextSecondPoint.x, nextSecondPoint.y);
            result.addPath(temp1);

            temp1.reset();
            temp1.moveTo(thirdPoint.x, thirdPoint.y);
            temp1.lineTo(nextThirdPoint.x, nextThirdPoint.y);

            result.addPath(temp1);
        } else if ("壁挂炉".equals(model.openingName)) {
            // 根据开口的点构建路径
            Vector2 kv = new Vector2(points.get(5).x - points.get(0).x, points.get(5).y - points.get(0).y);
            // For 壁挂炉, one stroke runs parallel to edge 0–1, moved a fifth of the way along 0–5; a
            // 0–5 length of 50 moves it by 10.
            float startLength = GeometryUtils.distance(points.get(0), points.get(5));
            kv = kv.normalized().scaled(startLength / 5);

            PointF firstPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            PointF nextFirstPoint = new PointF(points.get(1).x + kv.x, points.get(1).y + kv.y);

            // 绘制一条线
            temp.reset();
            temp.moveTo(firstPoint.x, firstPoint.y);
            temp.lineTo(nextFirstPoint.x, nextFirstPoint.y);
            result.addPath(temp);
        } else if ("燃气表".equals(model.openingName)) {
            Vector2 kv = new Vector2(points.get(5).x - points.get(0).x, points.get(5).y - points.get(0).y);
            // For 燃气表, the same stroke is moved half of 0–5, so it runs through the middle of the
            // opening, drawn from the point-1 side to the point-0 side.
            float startLength = GeometryUtils.distance(points.get(0), points.get(5));
            kv = kv.normalized().scaled(startLength / 2);

            PointF firstPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            PointF nextFirstPoint = new PointF(points.get(1).x + kv.x, points.get(1).y + kv.y);

            // 绘制一条线
            temp.reset();
            temp.moveTo(nextFirstPoint.x, nextFirstPoint.y);
            temp.lineTo(firstPoint.x, firstPoint.y);
            result.addPath(temp);
        } else if ("上水口".equals(model.openingName)) {
            Vector2 kv = new Vector2(points.get(1).x - points.get(0).x, points.get(1).y - points.get(0).y);
            // For 上水口, intervalLength is a quarter of edge 0–1. The first point is one quarter
            // along that edge, and nextFirstPoint is two quarters further, at three quarters.
            float startLength = GeometryUtils.distance(points.get(0), points.get(1));
            float intervalLength = startLength / 4;
            kv = kv.normalized().scaled(intervalLength);

            PointF firstPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            Vector2 kv1 = kv.scaled(2);
            PointF nextFirstPoint = new PointF(firstPoint.x + kv1.x, firstPoint.y + kv1.y);

            // 向矩形中线偏移
            kv = new Vector2(points.get(5).x - points.get(0).x, points.get(5).y - points.get(0).y);
            // Both points then move half of 0–5 toward the middle. For 0–1 of 40 and 0–5 of 20,
            // the dots land at 10 and 30 along the edge and 10 in from it.
            startLength = GeometryUtils.distance(points.get(0), points.get(5));
            startLength = startLength / 2;
            kv = kv.normalized().scaled(startLength);

            PointF centerFirstPoint = new PointF(firstPoint.x + kv.x, firstPoint.y + kv.y);
            PointF centerSecondPoint = new PointF(nextFirstPoint.x + kv.x, nextFirstPoint.y + kv.y);
            int res = intervalLength > startLength ? 1 : (intervalLength == startLength ? 0 : -1);

            temp.reset();
            // 绘制两个小圆点
            temp.addCircle(centerFirstPoint.x, centerFirstPoint.y, 4, Path.Direction.CW);
            // Each dot is a circle of fixed radius 4 in path units, whatever the size of the
            // opening.
            temp.addCircle(centerSecondPoint.x, centerSecondPoint.y, 4, Path.Direction.CW);

            result.addPath(temp);
        } else if ("开关".equals(model.openingName)) {
            // For 开关, kv runs from point 1 toward point 0 with a fifth of that edge's length. The
            // stroke is edge 4–1 moved by kv, so an edge 0–1 of 50 puts it 10 inside edge 1–4.
            Vector2 kv = new Vector2(points.get(0).x - points.get(1).x, points.get(0).y - points.get(1).y);
            float v2Length = GeometryUtils.distance(points.get(0), points.get(1));
            kv = kv.normalized().scaled(v2Length / 5);

            PointF firstPoint = new PointF(points.get(4).x + kv.x, points.get(4).y + kv.y);
            PointF nextFirstPoint = new PointF(points.get(1).x + kv.x, points.get(1).y + kv.y);

            // 绘制一条线
            temp.reset();
            temp.moveTo(firstPoint.x, firstPoint.y);
            temp.lineTo(nextFirstPoint.x, nextFirstPoint.y);
            result.addPath(temp);
        } else if ("强插".equals(model.openingName)) {
            Vector2 kv = new Vector2(points.get(1).x - points.get(0).x, points.get(1).y - points.get(0).y);
            // For 强插, firstPoint, nextFirstPoint and thirdPoint sit at 1/4, 2/4 and 3/4 of edge
            // 0–1.
            float startLength = GeometryUtils.distance(points.get(0), points.get(1));
            kv = kv.normalized().scaled(startLength / 4);

            PointF firstPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            PointF nextFirstPoint = new PointF(firstPoint.x + kv.x, firstPoint.y + kv.y);
            PointF thirdPoint = new PointF(nextFirstPoint.x + kv.x, nextFirstPoint.y + kv.y);

            // kv is now a quarter of 0–5. The two outer strokes run from a quarter to a half of
            // the depth, at 1/4 and 3/4 of the width.
            kv = new Vector2(points.get(5).x - points.get(0).x, points.get(5).y - points.get(0).y);
            startLength = GeometryUtils.distance(points.get(0), points.get(5));
            kv = kv.normalized().scaled(startLength / 4);

            PointF firstCenterPoint = new PointF(firstPoint.x + kv.x, firstPoint.y + kv.y);
            PointF nextFirstCenterPoint = new PointF(firstCenterPoint.x + kv.x, firstCenterPoint.y + kv.y);
            PointF thirdCenterPoint = new PointF(thirdPoint.x + kv.x, thirdPoint.y + kv.y);
            PointF nextThirdCenterPoint = new PointF(thirdCenterPoint.x + kv.x, thirdCenterPoint.y + kv.y);

            // 中间的短线
            kv = kv.scaled(2);
            // Doubling kv gives half the depth, and halving it back gives a quarter. The middle
            // stroke therefore runs from half to three quarters of the depth, at the centre of the
            // width. For a depth of 40, the outer strokes span 10 to 20 and the middle one spans
            // 20 to 30.
            PointF secondPoint = new PointF(nextFirstPoint.x + kv.x, nextFirstPoint.y + kv.y);
            kv = kv.scaled(0.5f);
            PointF secondCenterPoint = new PointF(secondPoint.x + kv.x, secondPoint.y + kv.y);

            // 生成绘制的路径
            temp.reset();
            temp.moveTo(firstCenterPoint.x, firstCenterPoint.y);
            temp.lineTo(nextFirstCenterPoint.x, nextFirstCenterPoint.y);
            result.addPath(temp);

            temp.reset();
            temp.moveTo(secondPoint.x, secondPoint.y);
            temp.lineTo(secondCenterPoint.x, secondCenterPoint.y);
            result.addPath(temp);

            temp.reset();
            temp.moveTo(thirdCenterPoint.x, thirdCenterPoint.y);
            temp.lineTo(nextThirdCenterPoint.x, nextThirdCenterPoint.y);
            result.addPath(temp);

        } else if ("弱插".equals(model.openingName)) {
            // 绘制四条线
            PointF center1 = new PointF((points.get(1).x + points.get(0).x) / 2, (points.get(1).y + points.get(0).y) / 2);
            PointF center2 = new PointF((points.get(5).x + points.get(4).x) / 2, (points.get(4).y + points.get(5).y) / 2);
            PointF center = new PointF((center1.x + center2.x) / 2, (center1.y + center2.y) / 2);

            Vector2 kv = new Vector2(center.x - points.get(0).x, center.y - points.get(0).y);
            // For 弱插, firstPoint lies 80% of the way from point 0 toward the centre, and
            // secondPoint 80% of the way from point 1. nextFirstPoint and nextSecondPoint come
            // from points 4 and 5 with the negatedOf result applied.
            kv = kv.scaled(0.8f);

            PointF firstPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            kv = kv.negatedOf(kv);

            PointF nextFirstPoint = new PointF(points.get(4).x + kv.x, points.get(4).y + kv.y);

            kv = new Vector2(center.x - points.get(1).x, center.y - points.get(1).y);
            kv = kv.scaled(0.8f);
            PointF secondPoint = new PointF(points.get(1).x + kv.x, points.get(1).y + kv.y);
            kv = kv.negatedOf(kv);
            PointF nextSecondPoint = new PointF(points.get(5).x + kv.x, points.get(5).y + kv.y);


            temp.reset();
            // The four points are joined in the order first, second, nextFirst, nextSecond and
            // back to first.
            temp.moveTo(firstPoint.x, firstPoint.y);
            temp.lineTo(secondPoint.x, secondPoint.y);
            temp.lineTo(nextFirstPoint.x, nextFirstPoint.y);
            temp.lineTo(nextSecondPoint.x, nextSecondPoint.y);
            temp.lineTo(firstPoint.x, firstPoint.y);
            result.addPath(temp);
        }

        // This check stands outside the chain above, so 门禁 gets the outline plus these two
        // strokes.
        if ("门禁".equals(model.openingName)) {
            // The first stroke is edge 4–1 moved a fifth of edge 0–1 toward point 0, as for 开关.
            // The second stroke runs parallel to 0–1 at a quarter of 0–5.
            Vector2 kv = new Vector2(points.get(0).x - points.get(1).x, points.get(0).y - points.get(1).y);
            float startLength = GeometryUtils.distance(points.get(0), points.get(1));
            kv = kv.normalized().scaled(startLength / 5);

            PointF firstPoint = new PointF(points.get(4).x + kv.x, points.get(4).y + kv.y);
            PointF nextFirstPoint = new PointF(points.get(1).x + kv.x, points.get(1).y + kv.y);

            temp.reset();
            temp.moveTo(firstPoint.x, firstPoint.y);
            temp.lineTo(nextFirstPoint.x, nextFirstPoint.y);
            result.addPath(temp);

            kv = new Vector2(points.get(5).x - points.get(0).x, points.get(5).y - points.get(0).y);
            startLength = GeometryUtils.distance(points.get(0), points.get(5));
            kv = kv.normalized().scaled(startLength / 4);

            PointF firstCenterPoint = new PointF(points.get(0).x + kv.x, points.get(0).y + kv.y);
            PointF nextFirstCenterPoint = new PointF(points.get(1).x + kv.x, points.get(1).y + kv.y);

            // 绘制一条线
            temp = new Path();
            temp.moveTo(firstCenterPoint.x, firstCenterPoint.y);
            temp.lineTo(nextFirstCenterPoint.x, nextFirstCenterPoint.y);
            result.addPath(temp);
        }
    }

    /**
     * Returns a quadratic curve from first to second that passes through controller at its
     * midpoint. The control point is 2·controller − (first + second)/2.
     */
    public static Path createQuadArc(PointF first, PointF controller, PointF second) {
        // 由曲线经过的点反求二次贝塞尔曲线的控制点
        float x = controller.x * 2 - first.x * 0.5f - second.x * 0.5f;
        float y = controller.y * 2 - first.y * 0.5f - second.y * 0.5f;

        PointF center = new PointF(x, y);

        Path resutl = new Path();
        resutl.moveTo(first.x, first.y);
        resutl.quadTo(center.x, center.y, second.x, second.y);

        return resutl;
    }

    /**
     * 根据控制点计算弧线的控制点
     *
     * @param p1 arcStart
     * @param p2 controlPoint
     * @param p3 arcEnd
     */
    private static PointF quadControlPoint(final PointF p1, final PointF p2, final PointF p3) {
        //        控制点为Q，
        //        两个点为start, end,
        //        中点为P
        //        则控制点Q的坐标为Q(2*P.x - 0.5(start.x + end.x), 2*P.y - 0.5(start.y + end.y))

        // 获取中点
        PointF midPoint = new PointF((p2.x + (p1.x + p3.x) / 2) / 2, (p2.y + (p1.y + p3.y) / 2) / 2);

        // midPoint is the average of p2 and the chord midpoint, so 2·midPoint equals p2 plus the
        // chord midpoint, and subtracting half of p1 and half of p3 leaves p2 itself. With p1
        // (0,0), p2 (5.6,10.2) and p3 (10,0), midPoint is (5.3,5.1), and qx and qy come to 5.6 and
        // 10.2.
        double qx = midPoint.x * 2.0F - p1.x * 0.5 - p3.x * 0.5;
        double qy = midPoint.y * 2.0F - p1.y * 0.5 - p3.y * 0.5;


        // The int cast truncates toward zero, so that example returns (5,10), and a coordinate of
        // −2.7 becomes −2.
        return new PointF((int) (float) qx, (int) (float) qy);
    }

    /**
     * 构建所有单开门的门线路径
     *
     * @param models 门的模型
     */
    public static Path buildSingleDoorPaths(ArrayList<OpeningModel> models) {
        // Returns null for a null or empty list. Otherwise it returns a path, which is empty when
        // no opening has type 1003.
        if (models == null || models.size() <= 0) {
            return null;
        }
        Path resultPath = new Path();
        // Models with null points are skipped here. Every other type-1003 opening must carry at
        // least four points for buildDoorLine.
        for (OpeningModel model : models) {
            if (1003 == model.openingType && model.points != null) {
                resultPath.addPath(
                        buildDoorLine(model));
            }
        }
        return resultPath;
    }

    /**
     * 构建单开门的门线
     */
    public static Path buildDoorLine(OpeningModel model) {
        // Returns a new path holding the single segment from point 2 to point 3, so the model
        // needs at least four points.
        Path resultPath = new Path();

        resultPath.moveTo(model.points.get(2).x,
                model.points.get(2).y);
        resultPath.lineTo(model.points.get(3).x,
                model.points.get(3).y);

        return resultPath;
    }
}
