/*
 * Draws furniture as stroked outlines loaded from SVG path assets onto the floor-plan canvas, and
 * adds overlays for a piece being edited: size labels, distances to the nearest walls, dashed
 * guide lines and four direction arrows. Each outline is placed in model coordinates. The cached
 * asset path is offset to the model's center, scaled, then rotated or mirrored, and only then
 * mapped by the view's current matrix. Overlays are instead built in model coordinates and drawn
 * with the canvas matrix replaced by that view matrix. The paints and the scratch path are shared
 * fields reused across draw calls, and drawDimensions must run before drawWallDistances because it
 * sets the zoom-adjusted text size both use.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.common.svg.PathLoader;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.FurnitureModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FurnitureRenderer {
    private static final String TAG = "FurnitureRender";
    private FLDrawView view;
    private Context context;

    /**
     * Parsed outline paths keyed by furniture type; entries are shared instances, so callers copy
     * a path before transforming it.
     */
    private SparseArray<Path> pathCache;    //缓存家具的路径

    private Paint strokePaint;
    /**
     * Scratch path rebuilt by each drawFurniture or drawFurnitureBasic call; there is one per
     * renderer, so these draws must not overlap.
     */
    private Path furniturePath;
    private float strokeWidth;


    private static final int BLACK = Color.BLACK;
    private static final int RED = Color.RED;
    private static final int GRAY = Color.parseColor("#999999");
    private static final int GREEN = Color.parseColor("#4cc25c");

    //家具尺寸文本
    private Paint textPaint;
    private int textSize;

    private Paint dashPaint;    //虚线

    private static final int ARROW_COLOR = Color.parseColor("#37AB6E");

    public FurnitureRenderer(FLDrawView v) {
        this.view = v;
        context = view.getContext().getApplicationContext();
        initPaints();
    }

    private void initPaints() {
        // One dp converted by AppUtils2.dpToPx, times 0.3; the other paints derive their widths
        // from this value.
        strokeWidth = AppUtils2.dpToPx(1, context) * 0.3f;
        // On-screen label size; drawDimensions divides it by the current zoom before drawing.
        textSize = 36;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(BLACK);

        pathCache = new SparseArray<>();
        furniturePath = new Path();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 8 times the base stroke width; the intervals give 10 on, 10 off, repeated,
        // starting at phase 1.
        dashPaint.setStrokeWidth(strokeWidth * 8);
        DashPathEffect effect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        dashPaint.setPathEffect(effect);
        dashPaint.setColor(GREEN);
    }

    public void drawFurnitureList(Canvas canvas, FlEditHistory history) {
        // Nothing is drawn for a null canvas or history, or for an empty model list; models draw
        // in list order, so later ones paint over earlier ones.
        if (canvas == null || history == null || history.getModels().size() == 0) {
            return;
        }

        List<FurnitureModel> models = history.getModels();
        for (FurnitureModel fm : models) {
            drawFurniture(canvas, fm);
        }
    }

    /**
     * 绘制一件家具
     */
    public void drawFurniture(Canvas canvas, FurnitureModel fm) {
        // A type whose asset cannot be parsed is skipped without drawing anything.
        Path path = loadFurniturePath(fm.type);

        if (path == null) {
            return;
        }

        if (fm.isEdit) {
            strokePaint.setColor(RED);
        } else {
            strokePaint.setColor(BLACK);
        }

        Matrix matrix = new Matrix();

        //处理缩放.
        furniturePath.reset();

        // addPath copies the cached outline into the scratch path, so the transforms below leave
        // the cache intact.
        furniturePath.addPath(path);
        //先 偏移坐标
        float[] sizes = FurnitureModel.getModelSize(fm.type);
        // The asset spans sizes[0] by sizes[1] from its own origin; e.g. sizes 100x60 with center
        // (500,300) give an offset of (450,270), centering the outline on the model.
        float offsetX = fm.centerPoint.x - sizes[0] / 2;
        float offsetY = fm.centerPoint.y - sizes[1] / 2;
        furniturePath.offset(offsetX, offsetY);

        //缩放
        matrix.setScale(fm.scaleLength, fm.scaleWidth, fm.centerPoint.x, fm.centerPoint.y);
        furniturePath.transform(matrix);

        //处理旋转、翻转
        matrix.reset();

        // Rotating by -rotate and then flipping x about the center equals flipping in the model's
        // own frame first and then rotating by +rotate, so a mirrored piece turns the same way as
        // an unmirrored one.
        if (fm.mirror) {
            matrix.setRotate(-fm.rotate, fm.centerPoint.x, fm.centerPoint.y);
            matrix.postScale(-1,1,fm.centerPoint.x,fm.centerPoint.y);
        } else {
            matrix.setRotate(fm.rotate, fm.centerPoint.x, fm.centerPoint.y);
        }

        furniturePath.transform(matrix);

        //绘制路径
        canvas.save();

        Matrix currentMatirx = view.getCurrentMatirx();
        // The view matrix is applied to the path rather than the canvas, so the stroke width stays
        // in screen pixels at any zoom.
        furniturePath.transform(currentMatirx);
        canvas.drawPath(furniturePath, strokePaint);

        canvas.restore();

        // Order matters: drawDimensions sets the text size that drawWallDistances then uses.
        if (fm.isEdit) {     //编辑状态绘制尺寸
            drawDimensions(canvas, fm, sizes);
            drawWallDistances(canvas, fm, sizes);
            drawNearLines(canvas,fm);
            drawDirectionArrows(canvas, fm);
        }
    }

    /**
     * Guide segments are in model coordinates, so the canvas matrix is replaced by the view
     * matrix; unlike the outline, the dash stroke then scales with zoom.
     */
    private void drawNearLines(Canvas canvas, FurnitureModel model) {
        if (model.nearLines != null) {
            for (int i = 0; i < model.nearLines.size(); i++) {
                canvas.save();
                canvas.setMatrix(view.getCurrentMatirx());

                LineSegment seg = model.nearLines.get(i);
                canvas.drawLine(seg.start.x,seg.start.y,seg.end.x,seg.end.y,dashPaint);

                canvas.restore();
            }
        }
    }


    //绘制家具的方向箭头
    private void drawDirectionArrows(Canvas canvas, FurnitureModel model) {
        // The arrow asset is cached under key 9999999 like any furniture type; path2 is a copy
        // because it is rotated below and the cached path must stay unchanged.
        Path path = loadFurniturePath(9999999);
        Path path2 = new Path(path);
        float[] sizes = FurnitureModel.getModelSize(model.type);
        float[] jiantouSize = FurnitureModel.getJiantouSize();
        // Top-left corner that would center one arrow on the model's center.
        float startX = model.centerPoint.x - jiantouSize[0] / 2;
        float startY = model.centerPoint.y - jiantouSize[1] / 2;

        Path leftPath = new Path();
        Path upPath = new Path();
        Path rightPath = new Path();
        Path downPath = new Path();

        Matrix matrix = new Matrix();

        // Half the scaled footprint; e.g. sizes 100x60 at scale 1 give sw 50 and sh 30.
        float sw = model.scaleLength * sizes[0] / 2;
        float sh = model.scaleWidth * sizes[1] / 2;

        // Offsetting into a destination leaves path2 unchanged. With a 20x10 arrow and sw 50, the
        // left arrow spans center-70 to center-50, touching the left edge, and the right arrow
        // mirrors it.
        path2.offset(startX - sw - jiantouSize[0] / 2, startY, leftPath);
        path2.offset(startX + sw + jiantouSize[0] / 2, startY, rightPath);

        matrix.reset();
        // A quarter turn about the template's own center makes it point along y; its vertical
        // reach is then its former width, hence jiantouSize[0] in the offsets below.
        matrix.setRotate(90, jiantouSize[0] / 2, jiantouSize[1] / 2);
        path2.transform(matrix);

        path2.offset(startX, startY - sh - jiantouSize[0] / 2, upPath);
        path2.offset(startX, startY + sh + jiantouSize[0] / 2, downPath);

        //最后变换位置
        matrix.reset();
        // All four arrows turn with the model about its center.
        matrix.setRotate(model.rotate, model.centerPoint.x, model.centerPoint.y);
        leftPath.transform(matrix);
        rightPath.transform(matrix);
        upPath.transform(matrix);
        downPath.transform(matrix);

        matrix.reset();

        //绘制
        canvas.save();
        // The shared stroke paint is recolored for the arrows and set back to black afterwards.
        strokePaint.setColor(ARROW_COLOR);

        canvas.setMatrix(view.getCurrentMatirx());
        canvas.drawPath(leftPath, strokePaint);
        canvas.drawPath(upPath, strokePaint);
        canvas.drawPath(rightPath, strokePaint);
        canvas.drawPath(downPath, strokePaint);

        canvas.restore();
        strokePaint.setColor(BLACK);
    }

    //绘制吸附区域
    private void drawSnapRects(Canvas canvas, FurnitureModel model) {
        // Uses its own paint, separate from the shared ones.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#00ff00"));
        paint.setStyle(Paint.Style.STROKE);


        float cx = model.centerPoint.x;
        float cy = model.centerPoint.y;
        // Scaled length and width divided by 10. E.g. length 1000 and width 600 at scale 1 give x
        // 100 and y 60, hence sx 20 and sy 24; after halving, the left bar spans cx-90 to cx-50
        // and cy-24 to cy+24.
        float x = model.length * model.scaleLength / 10;
        float y = model.width * model.scaleWidth / 10;

        float lineLen = 40;

        float sx = x * 0.4f / 2;    //吸附条的半长，最小为 sd
        float sy = y * 0.8f / 2;
        float sd = 20;

        // Each bar's half-length is at least sd, so small pieces still get usable bars.
        if (sx < sd) {
            sx = sd;
        }

        if (sy < sd) {
            sy = sd;
        }

        x = x / 2;
        y = y / 2;

        //左吸附条
        float[] ups = new float[8];
        ups[0] = cx - x - lineLen;
        ups[1] = cy - sy;

        ups[2] = cx - x;
        ups[3] = cy - sy;

        ups[4] = cx - x;
        ups[5] = cy + sy;

        ups[6] = cx - x - lineLen;
        ups[7] = cy + sy;


        //上吸附条
        float[] lefts = new float[8];
        lefts[0] = cx - sx;
        lefts[1] = cy - y - lineLen;

        lefts[2] = cx + sx;
        lefts[3] = cy - y - lineLen;

        lefts[4] = cx + sx;
        lefts[5] = cy - y;

        lefts[6] = cx - sx;
        lefts[7] = cy - y;


        //右吸附条
        float[] rights = new float[8];
        rights[0] = cx + x;
        rights[1] = cy - sy;

        rights[2] = cx + x + lineLen;
        rights[3] = cy - sy;

        rights[4] = cx + x + lineLen;
        rights[5] = cy + sy;

        rights[6] = cx + x;
        rights[7] = cy + sy;


        //下吸附条
        float[] downs = new float[8];
        downs[0] = cx - sx;
        downs[1] = cy + y;

        downs[2] = cx + sx;
        downs[3] = cy + y;

        downs[4] = cx + sx;
        downs[5] = cy + y + lineLen;

        downs[6] = cx - sx;
        downs[7] = cy + y + lineLen;


        canvas.save();
        canvas.setMatrix(new Matrix(view.getCurrentMatirx()));

        //旋转原始位置
        Matrix rotateMatrix = new Matrix();
        // Bars are built unrotated around the center and then turned with the model; the canvas
        // matrix supplies the view transform.
        rotateMatrix.setRotate(model.rotate, model.centerPoint.x, model.centerPoint.y);

        rotateMatrix.mapPoints(ups);
        rotateMatrix.mapPoints(downs);

        rotateMatrix.mapPoints(lefts);
        rotateMatrix.mapPoints(rights);


        //左吸附条
        Path path = new Path();
        path.moveTo(ups[0], ups[1]);
        path.lineTo(ups[2], ups[3]);
        path.lineTo(ups[4], ups[5]);
        path.lineTo(ups[6], ups[7]);
        path.close();
        canvas.drawPath(path, paint);

        //上吸附条
        path.reset();
        path.moveTo(lefts[0], lefts[1]);
        path.lineTo(lefts[2], lefts[3]);
        path.lineTo(lefts[4], lefts[5]);
        path.lineTo(lefts[6], lefts[7]);
        path.close();
        canvas.drawPath(path, paint);

        //右吸附条
        path.reset();
        path.moveTo(rights[0], rights[1]);
        path.lineTo(rights[2], rights[3]);
        path.lineTo(rights[4], rights[5]);
        path.lineTo(rights[6], rights[7]);
        path.close();
        canvas.drawPath(path, paint);

        //下吸附条
        path.reset();
        path.moveTo(downs[0], downs[1]);
        path.lineTo(downs[2], downs[3]);
        path.lineTo(downs[4], downs[5]);
        path.lineTo(downs[6], downs[7]);
        path.close();
        canvas.drawPath(path, paint);

        canvas.restore();
    }


    /**
     * 绘制家具到各个墙面的距离
     */
    private void drawWallDistances(Canvas canvas, FurnitureModel model, float[] sizes) {
        DrawModel drawModel = view.getDrawModel();
        if (drawModel == null || drawModel.getRooms() == null || drawModel.getRooms().size() == 0) {
            return;
        }

        // Without a room name there is nothing to measure against.
        if (model.roomNo == null) {
            return;
        }

        //如果是0、90、180、270、360度，按照四边形边求解，其余按照四个顶点求解，找到最近的边
        float[] outline = computeRotatedCorners(model, sizes);
        HashMap<Integer, PointF[]> result;
        // Only these exact values choose edge midpoints; any other value, including -90 or 450,
        // uses the rotated corners.
        if (model.rotate == 0 || model.rotate == 90 || model.rotate == 180 || model.rotate == 270 || model.rotate == 360) {
            result = resolveWalls(drawModel, drawModel.getRoomByName(model.roomNo), outline, true);
        } else {
            result = resolveWalls(drawModel, drawModel.getRoomByName(model.roomNo), outline, false);
        }

        //绘制距离
        if (result != null) {
            Iterator<Map.Entry<Integer, PointF[]>> iterator = result.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, PointF[]> entry = iterator.next();
                Integer dis = entry.getKey();
                PointF[] points = entry.getValue();

                // The label is the key times 10, e.g. key 30 shows 300. A pair that matched no
                // wall carries null points and is skipped by drawDimensionLine before its text is
                // parsed.
                drawDimensionLine(canvas, textPaint, "" + dis * 10, points);
            }
        }
    }

    //绘制标记线
    private void drawDimensionLine(Canvas canvas, Paint paint, String text, PointF[] points) {
        Path path;
        // Exactly two non-null points are required; otherwise nothing is drawn.
        if (points != null && points.length == 2 && points[0] != null && points[1] != null) {
            path = new Path();
            path.moveTo(points[0].x, points[0].y);
            path.lineTo(points[1].x, points[1].y);
        } else {
            return;
        }

        canvas.save();

        canvas.setMatrix(new Matrix(view.getCurrentMatirx()));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);


        // text must be a decimal integer; its value picks how the label is laid out.
        int length = Integer.parseInt(text);

        // E.g. points (0,0) and (40,0) with text 400: the midpoint is (20,0) and v becomes
        // (-100,0), so the label path starts at (-80,0) and is centered on the midpoint, giving
        // short lines room for the text. Above 1000, the text runs along the drawn line itself.
        if (length <= 1000) {  //不超过1m时，文字沿中点处一段固定长度的路径绘制
            PointF midPoint = new PointF((points[0].x + points[1].x) / 2, (points[0].y + points[1].y) / 2);
            Vector2 v = new Vector2(points[0].x - midPoint.x, points[0].y - midPoint.y);
            v.normalize().scale(100);   //长100

            path.reset();

            PointF pf = midPoint;
            path.moveTo(pf.x + v.getX(), pf.y + v.getY());

            v.rotate(180);
            path.lineTo(pf.x + v.getX(), pf.y + v.getY());
        }

        // With textPaint's centered alignment, the label sits on the path's midpoint.
        canvas.drawTextOnPath(text, path, 0, 0, paint);
        canvas.restore();
    }


    /**
     * 处理墙线,找到最靠近该家具的墙
     *
     * @param checkEdge 按边计算
     * @return key 为距离 value 为家具的点和垂直墙的点
     */
    private HashMap<Integer, PointF[]> resolveWalls(DrawModel drawModel, RoomModel room, float[] outline, boolean checkEdge) {
        PointF point1;
        PointF point2;
        PointF point3;
        PointF point4;

        // In edge mode, point1 to point4 are the midpoints of the top, right, bottom and left
        // edges in computeCorners order. Corner mode uses the corners themselves. Either way,
        // point1/point3 and point2/point4 are opposite pairs.
        if (checkEdge) {
            point1 = new PointF((outline[0] + outline[2]) / 2, (outline[1] + outline[3]) / 2);
            point2 = new PointF((outline[2] + outline[4]) / 2, (outline[3] + outline[5]) / 2);

            point3 = new PointF((outline[4] + outline[6]) / 2, (outline[5] + outline[7]) / 2);
            point4 = new PointF((outline[6] + outline[0]) / 2, (outline[7] + outline[1]) / 2);
            // Without a matching room, every wall of the drawing is considered.
            if (room != null) {
                return findClosestWalls(room.realityWalls, point1, point2, point3, point4);
            } else {
                return findClosestWalls(drawModel.getWalls(), point1, point2, point3, point4);
            }
        } else {
            point1 = new PointF(outline[0], outline[1]);
            point2 = new PointF(outline[2], outline[3]);

            point3 = new PointF(outline[4], outline[5]);
            point4 = new PointF(outline[6], outline[7]);
            if (room != null) {
                return findClosestWalls(room.realityWalls, point1, point2, point3, point4);
            } else {
                return findClosestWalls(drawModel.getWalls(), point1, point2, point3, point4);
            }
        }
    }

    @Nullable
    private HashMap<Integer, PointF[]> findClosestWalls(ArrayList<WallModel> walls, PointF point1, PointF point2, PointF point3, PointF point4) {
        // With no wall list, no distances are drawn.
        if (walls == null) {
            return null;
        }

        // Starting value; a pair that no wall improves casts to Integer.MAX_VALUE as its key, with
        // null points.
        float minDis1 = 100000000000f;
        PointF p1 = null;
        PointF judgementPointOnWall1 = null;
        float minDis2 = 100000000000f;
        PointF judgementPointOnWall2 = null;
        PointF p2 = null;
        PointF temp;
        float dis1;
        float dis3;
        float dis2;
        float dis4;

        for (WallModel wall : walls) {
            temp = GeometryUtils.projectOntoLine(point1, wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
            PointF temp2 = GeometryUtils.projectOntoLine(point3, wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
            dis1 = GeometryUtils.distance(temp, point1);
            dis3 = GeometryUtils.distance(temp2, point3);

            PointF temp3 = GeometryUtils.projectOntoLine(point2, wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
            PointF temp4 = GeometryUtils.projectOntoLine(point4, wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
            dis2 = GeometryUtils.distance(temp3, point2);
            dis4 = GeometryUtils.distance(temp4, point4);

            // Each wall is tested against both opposite pairs and credited to the pair that comes
            // closer, with ties going to the second pair; each pair keeps its overall minimum.
            // E.g. close1 30.7 and close2 80 make this wall a candidate for the first pair only,
            // later stored under key 30.
            float close1 = dis1 <= dis3 ? dis1 : dis3;
            float close2 = dis2 <= dis4 ? dis2 : dis4;

            if (close1 < close2) {
                if (close1 < minDis1) {
                    minDis1 = close1;
                    judgementPointOnWall1 = dis1 <= dis3 ? temp : temp2;
                    p1 = dis1 <= dis3 ? point1 : point3;
                }
            } else {
                if (close2 < minDis2) {
                    minDis2 = close2;
                    judgementPointOnWall2 = dis2 <= dis4 ? temp3 : temp4;
                    p2 = dis2 <= dis4 ? point2 : point4;
                }
            }
        }

        // Keys are the truncated minimums; if both truncate to the same integer, the second put
        // replaces the first and only one entry remains.
        HashMap<Integer, PointF[]> result = new HashMap<>();
        PointF[] r1 = new PointF[]{p1, judgementPointOnWall1};
        result.put((int) minDis1, r1);

        PointF[] r2 = new PointF[]{p2, judgementPointOnWall2};
        result.put((int) minDis2, r2);
        return result;
    }

    /**
     * 标记出家具的尺寸。
     */
    public void drawDimensions(Canvas canvas, FurnitureModel fm, float[] sizes) {
        // Labels are truncated after scaling, e.g. length 1234 at scale 1.5 gives 1851.
        int length = (int) (fm.length * fm.scaleLength);
        int width = (int) (fm.width * fm.scaleWidth);
        //放大文字
        textPaint.setTextSize(textSize / view.getCurrentZoom());
        float[] ponits = computeCorners(fm, sizes);

        Matrix matrix = new Matrix();
        //缩放
        matrix.setScale(fm.scaleLength, fm.scaleWidth, fm.centerPoint.x, fm.centerPoint.y);
        // Corners are scaled but not yet rotated, so the marks are built axis-aligned in top-left,
        // top-right, bottom-right, bottom-left order.
        matrix.mapPoints(ponits);

        Path objectPath = buildDimensionPath(fm, ponits, length, width);

        Rect lbounds = new Rect();
        measureTextBounds(textPaint, length + "", lbounds);
        Rect wbounds = new Rect();
        measureTextBounds(textPaint, width + "", wbounds);

        Path lpath = new Path();
        // Both text paths reach 500 beyond each end, symmetrically, so centered text keeps the
        // edge's midpoint and has room past the edge. lpath is raised half a text height to match
        // the dimension line.
        lpath.moveTo(ponits[0] - 500, ponits[1] - lbounds.height() / 2);
        lpath.lineTo(ponits[2] + 500, ponits[3] - lbounds.height() / 2);

        Path wpath = new Path();
        // Runs from the bottom-left upward, so the width label reads bottom to top.
        wpath.moveTo(ponits[6] - wbounds.height() / 2, ponits[7] + 500);
        wpath.lineTo(ponits[0] - wbounds.height() / 2, ponits[1] - 500);


        matrix.reset();
        //最后,旋转
        matrix.setRotate(fm.rotate, fm.centerPoint.x, fm.centerPoint.y);
        objectPath.transform(matrix);
        lpath.transform(matrix);
        wpath.transform(matrix);

        //绘制
        canvas.save();
        canvas.setMatrix(new Matrix(view.getCurrentMatirx()));

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(objectPath, textPaint);

        textPaint.setStyle(Paint.Style.FILL);
        // A vertical offset of half the text height centers the glyphs on the dimension line, in
        // the gap buildDimensionPath leaves for them.
        canvas.drawTextOnPath(length + "", lpath, 0, lbounds.height() / 2, textPaint);
        canvas.drawTextOnPath(width + "", wpath, 0, wbounds.height() / 2, textPaint);

        canvas.restore();
    }

    /**
     * Builds unrotated marks from corners in top-left, top-right, bottom-right, bottom-left order.
     * Ticks one text-height long stick out at the two top and two left corners, and a line half a
     * text height outside the top and left edges breaks around its middle for the label. E.g. a
     * top edge from 0 to 400 with a label width of 60 leaves line pieces 0 to 170 and 230 to 400.
     * Integer division halves the sizes, so a height of 25 gives an offset of 12.
     */
    public Path buildDimensionPath(FurnitureModel model, float[] ponits, int length, int width) {
        Rect lbounds = new Rect();
        measureTextBounds(textPaint, length + "", lbounds);

        Rect wbounds = new Rect();
        measureTextBounds(textPaint, width + "", wbounds);

        int leng = measureTextWidth(textPaint, length + "");
        int wei = measureTextWidth(textPaint, width + "");

        Path result = new Path();
        Path temp = new Path();

        //下面是生成新路径。
        //左上第一小段
        temp.moveTo(ponits[0], ponits[1]);
        temp.lineTo(ponits[0], ponits[1] - lbounds.height());
        result.addPath(temp);
        // rewind clears the scratch path but keeps its storage; each piece is added as its own
        // subpath, so the pieces stay disconnected.
        temp.rewind();

        //左上第二小段
        temp.moveTo(ponits[0], ponits[1] - lbounds.height() / 2);
        temp.lineTo((ponits[2] + ponits[0]) / 2 - leng / 2, ponits[3] - lbounds.height() / 2);
        result.addPath(temp);
        temp.rewind();


        //右上第一小段
        temp.moveTo((ponits[2] + ponits[0]) / 2 + leng / 2, ponits[1] - lbounds.height() / 2);
        temp.lineTo(ponits[2], ponits[3] - lbounds.height() / 2);
        result.addPath(temp);
        temp.rewind();


        //右上第二小段
        temp.moveTo(ponits[2], ponits[3]);
        temp.lineTo(ponits[2], ponits[3] - lbounds.height());
        result.addPath(temp);
        temp.rewind();


        //左上第一小段
        temp.moveTo(ponits[0], ponits[1]);
        temp.lineTo(ponits[0] - wbounds.height(), ponits[1]);
        result.addPath(temp);
        temp.rewind();

        //左上第二小段
        temp.moveTo(ponits[0] - wbounds.height() / 2, ponits[1]);
        temp.lineTo(ponits[6] - wbounds.height() / 2, (ponits[1] + ponits[7]) / 2 - wei / 2);
        result.addPath(temp);
        temp.rewind();

        //左下第一小段
        temp.moveTo(ponits[6] - wbounds.height() / 2, (ponits[1] + ponits[7]) / 2 + wei / 2);
        temp.lineTo(ponits[6] - wbounds.height() / 2, ponits[7]);
        result.addPath(temp);
        temp.rewind();

        //左下第二小段
        temp.moveTo(ponits[6], ponits[7]);
        temp.lineTo(ponits[6] - wbounds.height(), ponits[7]);
        result.addPath(temp);

        return result;
    }

    public void measureTextBounds(Paint p, String text, Rect outBounds) {
        if (text == null) {
            return;
        }

        // For null text, outBounds is left as the caller passed it.
        p.getTextBounds(text, 0, text.length(), outBounds);
    }

    /**
     * 获取文本的宽度
     */
    public int measureTextWidth(Paint p, String text) {
        if (text == null || text.equals("")) {
            return 0;
        }

        // Sums each glyph width rounded up, e.g. widths 10.2 and 9.5 give 21; empty or null text
        // gives 0.
        float[] widths = new float[text.length()];
        p.getTextWidths(text, widths);
        float fTextWidth = 0;
        for (float f : widths) {
            fTextWidth += Math.ceil(f);
        }
        return (int) fTextWidth;
    }


    /**
     * Every element gets a trailing comma, e.g. [1.0,2.0,]; null gives the empty string.
     */
    private String arrayToString(float[] array) {
        if (array != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (float temp : array) {
                sb.append(temp).append(",");
            }
            sb.append("]");
            return sb.toString();
        }

        return "";
    }

    private void drawModelOutline(Canvas canvas, FurnitureModel model) {
        // Corners come as x,y pairs and are joined in order into a closed polygon.
        float[] points = view.getModelAlgorithm().getCorners(model);

        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        Path path = new Path();
        for (int i = 0; i < points.length; i += 2) {
            if (i == 0) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }

        path.close();

        canvas.save();
        canvas.setMatrix(view.getCurrentMatirx());
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * 只绘制最基本的.
     */
    public void drawFurnitureBasic(Canvas canvas, FurnitureModel model) {
        if (canvas == null || model == null) {
            return;
        }

        Path path = loadFurniturePath(model.type);

        if (path == null) {
            return;
        }

        // Only the asset offset and the view matrix apply to the outline here, not the model's
        // scale, rotation or mirror; the stroke keeps whatever color strokePaint last had.
        Matrix matrix = view.getCurrentMatirx();    //这里已经是缩放了的

        furniturePath.reset();

        furniturePath.addPath(path);
        //先 偏移坐标
        float[] sizes = FurnitureModel.getModelSize(model.type);
        float offsetX = model.centerPoint.x - sizes[0] / 2;
        float offsetY = model.centerPoint.y - sizes[1] / 2;
        furniturePath.offset(offsetX, offsetY);

        canvas.save();
        furniturePath.transform(matrix);
        canvas.drawPath(furniturePath, strokePaint);
        canvas.restore();

        //绘制尺寸标注
        drawDimensions(canvas, model, sizes);
        drawWallDistances(canvas, model, sizes);

        drawNearLines(canvas,model);
    }

    public Path loadFurniturePath(int type) {
        // Loads are cached only when they succeed, so a type whose asset fails is retried on each
        // call.
        Path path = pathCache.get(type);
        if (path == null) {
            String modelPath = "flatmodel/" + FurnitureModel.getModelSvgName(type);

            float[] svgSizeAndRealSize = FurnitureModel.getSvgAndRealSize(type);
            path = PathLoader.loadPath(context, modelPath, svgSizeAndRealSize);

            if (path == null) {
                Logger.d(TAG, "sparse xml fail , modelType is " + type);
                return null;
            } else {
                // The cached instance is what every later call returns, so it must not be
                // transformed by callers.
                pathCache.put(type, path);
            }
        }

        return path;
    }

    /**
     * Unscaled footprint around the center in top-left, top-right, bottom-right, bottom-left
     * order; e.g. center (500,300) with sizes 100x60 gives 450,270, 550,270, 550,330, 450,330.
     */
    public float[] computeCorners(FurnitureModel model, float[] sizes) {
        //先计算各个点的位置
        PointF center = model.centerPoint;
        float halfW = sizes[0] / 2;
        float halfH = sizes[1] / 2;
        float[] ponits = new float[]{center.x - halfW, center.y - halfH, center.x + halfW, center.y - halfH,
                center.x + halfW, center.y + halfH, center.x - halfW, center.y + halfH};

        return ponits;
    }

    /**
     * Scales about the center, then rotates. Mirroring a rectangle about its center maps the
     * corner set onto itself, so mirror is not needed here.
     */
    public float[] computeRotatedCorners(FurnitureModel model, float[] sizes) {
        //先计算各个点的位置
        float[] ponits = computeCorners(model, sizes);
        Matrix matrix = new Matrix();
        matrix.setScale(model.scaleLength, model.scaleWidth, model.centerPoint.x, model.centerPoint.y);
        matrix.mapPoints(ponits);

        matrix.reset();
        matrix.setRotate(model.rotate, model.centerPoint.x, model.centerPoint.y);
        matrix.mapPoints(ponits);

        return ponits;
    }
}
