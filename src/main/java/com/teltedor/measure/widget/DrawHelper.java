/*
 * Static routines that draw a floor-plan model onto an Android Canvas: straight and curved walls
 * with length labels, openings and symbols on walls, floor boxes, filled rooms, text callouts,
 * angle marks, selection frames, buttons and rulers. Each routine builds its own Paint per call
 * and takes coordinates already in canvas pixels. The only shared state is the static colours, the
 * application object used for dp conversion and resources, and the preference store read for
 * "num_switch" and "precision". Dispatchers pick a routine by arc flag, type code or name, and
 * merge routines combine room polygons through DrawModel before drawing outer lines, bending those
 * that meet arc walls.
 */
package com.teltedor.measure.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawHelper {
    /**
     * Application singleton captured when the class loads; it is the Context for every dp-to-pixel
     * conversion and for the bitmap and colour resource lookups, so the class cannot be used
     * before the application instance exists.
     */
    private static final FWApplication app = FWApplication.getInstance();
    /**
     * Preference store shared by the two distance-label routines, which read the "precision"
     * integer from it; other methods fetch the store again through PreferenceStore.getInstance()
     * when they read "num_switch".
     */
    private static final PreferenceStore settings = PreferenceStore.getInstance();

    /**
     * Colours are parsed once at class load. Several constants hold the same value, so changing
     * one constant recolours only the routines that reference that name, not every element that
     * currently looks the same.
     */
    private static final int textColor = Color.parseColor("#666666");
    private static final int yellowColor = Color.parseColor("#ffff00");
    private static final int whiteColor = Color.WHITE;
    private static final int greenColor = Color.parseColor("#03c77b");

    private static final int doorColor = Color.parseColor("#ffff00");
    private static final int wallColor = Color.parseColor("#666666");
    private static final int fydColor = Color.parseColor("#ffff00");
    private static final int windowColor = Color.parseColor("#ffff00");
    private static final int openingColor = Color.parseColor("#03c77b"); //开门窗
    private static final int spareYellowColor = Color.parseColor("#ffff00");
    private static final int circleColor = Color.parseColor("#666666"); //点位
    private static final int warningColor = Color.parseColor("#ec971e");
    private static final int forbidColor = Color.parseColor("#666666");
    private static final int waterColor = Color.parseColor("#00cc00");
    private static final int gasColor = Color.parseColor("#2fc8e9");
    private static final int lookColor = Color.parseColor("#1389ee");

    private static final int lineColor = Color.parseColor("#666666");

    /**
     * Packed ARGB literal used as the outline colour of dashed selection frames, carve lines and
     * dashed wall previews, as opposed to the parsed colours above.
     */
    private static final int greenArgb = 0xff00ff00;
    /**
     * Radius in dp, not pixels; every user converts it with AppUtils2.dpToPx at draw time, so
     * control points, point boxes and asymptote discs scale with screen density.
     */
    private static final int defaultRadius = 15;
    private static final int solidStyle = 1;
    /**
     * Sentinel compared with the currMode argument of drawTextModel; when currMode equals -1 the
     * small index number beside the callout circle is not drawn.
     */
    private static final int noIndex = -1;

    /**
     * Convenience overload that draws in the shared line colour; drawWallLines, drawStraightWalls,
     * drawWallEdges and the merge routines all reach the canvas through it.
     */
    public static void drawLine(Canvas canvas, PointF a, PointF b) {
        drawLine(canvas, a, b, DrawHelper.lineColor);
    }

    /**
     * Canvas.drawLine strokes the segment whatever the paint style is, so the FILL style here
     * still gives a 1dp line whose pixel width depends on density.
     */
    public static void drawLine(Canvas canvas, PointF a, PointF b, int color) {
        Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint.setColor(color);
        drawPaint.setStyle(Style.FILL);
        drawPaint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        canvas.drawLine(a.x, a.y, b.x, b.y, drawPaint);
    }

    /**
     * Larger variant of drawControlPoint: the translucent disc is 1.4 times the 15dp base radius
     * (21dp) and the red ring only 0.4 times (6dp), giving a wide touch halo around a small
     * marker.
     */
    public static void drawLargeControlPoint(Canvas canvas, PointF pointF) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#66aaaaaa"));
        paint.setStyle(Style.FILL);
        //绘制区域
        float radius = AppUtils2.dpToPx(defaultRadius, app);
        canvas.drawCircle(pointF.x, pointF.y, radius * 1.4f, paint);
        //绘制控制点
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        paint.setColor(Color.RED);
        canvas.drawCircle(pointF.x, pointF.y, radius * 0.4f, paint);
    }

    /**
     * Translucent disc of the full 15dp radius with a red 1dp ring at 0.6 of it (9dp) centred on
     * the same point, drawn disc first so the ring stays visible on top.
     */
    public static void drawControlPoint(Canvas canvas, PointF point) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#66aaaaaa"));
        paint.setStyle(Style.FILL);
        float radius = AppUtils2.dpToPx(defaultRadius, app);
        canvas.drawCircle(point.x, point.y, radius, paint);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        paint.setColor(Color.RED);
        canvas.drawCircle(point.x, point.y, radius * 0.6f, paint);
    }

    /**
     * Draws every wall as a plain line and, unless the "num_switch" preference is false (it
     * defaults to true), a length label through drawDistanceText, which does not test which side
     * is inside a room. A null or empty list draws nothing; unlike drawStraightWalls, corners at
     * the origin are not skipped.
     */
    public static void drawWallLines(Canvas canvas, ArrayList<WallModel> wallLines) {
        if (wallLines != null && wallLines.size() > 0) {
            for (WallModel wallModel : wallLines) {
                PointF a = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                PointF b = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                drawLine(canvas, a, b);
                if (PreferenceStore.getInstance().getBoolean("num_switch", true)) {
                    drawDistanceText(canvas, a, b, wallModel.distance, true);
                }
            }
        }
    }

    /**
     * Dispatch by list size: two or more walls are all drawn as straight lines even if some carry
     * the arc flag, a single wall goes to drawArcWall only when isArcwall is 1, and a null or
     * empty list draws nothing.
     */
    public static void drawWallList(Canvas canvas, ArrayList<WallModel> wallLines, DrawModel drawModel, boolean flag) {
        if (wallLines != null && wallLines.size() > 1) {
            drawStraightWalls(canvas, wallLines, drawModel);
        } else if (wallLines != null && wallLines.size() == 1) {
            //如果这个墙体时弧形墙
            WallModel wallModel = wallLines.get(0);
            if (wallModel.isArcwall == 1) {
                drawArcWall(canvas, wallModel, drawModel, flag);
            } else {
                drawStraightWalls(canvas, wallLines, drawModel);
            }
        }

    }

    /**
     * Reads "num_switch" (default true) once and passes it as showNum, so the five-argument
     * overload can also be called with labels forced off, as drawMergedWallsWithArcs does.
     */
    public static void drawArcWall(Canvas canvas, WallModel wallModel, DrawModel drawModel, boolean flag) {
        boolean numSwitch = PreferenceStore.getInstance().getBoolean("num_switch", true);
        drawArcWall(canvas, wallModel, drawModel, flag, numSwitch);
    }

    public static void drawArcWall(Canvas canvas, WallModel wallModel, DrawModel drawModel,
                         boolean flag, boolean showNum) {
        // Copies the corners into fresh PointF objects so later steps cannot move the wall's own
        // corners.
        PointF a = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF b = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        // A corner lying exactly at the origin is treated as not yet placed, and a missing arc
        // control point leaves nothing to bend toward; in both cases nothing is drawn.
        if (a.equals(0, 0) || b.equals(0, 0)) {
            return;
        }
        PointF cPoint = wallModel.arcControlPoint;
        if (cPoint == null)
            return;
        drawArc(a, cPoint, b, canvas, flag);
        // The label is the wall's stored distance laid along the straight chord a to b, not along
        // the curve, and it needs a non-null drawModel because drawWallDistanceText asks it which
        // side lies inside a room.
        if (drawModel != null && showNum) {
            drawWallDistanceText(canvas, a, b, wallModel.distance, drawModel, true, null);
        }
    }

    /**
     * 绘制弧形
     *
     * @param a      起点
     * @param b      控制点
     * @param c      终点
     * @param canvas
     * @param flag   true 时以红色绘制
     */
    public static void drawArc(PointF a, PointF b, PointF c,
                         Canvas canvas, boolean flag) {
        //计算控制点
        PointF cPoint = calcControlPoint(a, b, c);
        // calcControlPoint returns b itself, so b is the Bezier control point and the curve passes
        // through the point halfway between b and the chord midpoint. Example: a=(0,0),
        // b=(50,100), c=(100,0) gives a control of (50,100) and a curve apex of (50,50).
        Path quadPath = new Path();
        quadPath.moveTo(a.x, a.y);
        quadPath.quadTo(cPoint.x, cPoint.y, c.x, c.y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if(flag){
            paint.setColor(Color.RED);
        }else{
            paint.setColor(DrawHelper.lineColor);
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        canvas.drawPath(quadPath, paint);
    }


    /**
     * 绘制直线墙体
     *
     * @param canvas
     * @param wallLines
     * @param drawModel
     */
    private static void drawStraightWalls(Canvas canvas, ArrayList<WallModel> wallLines, DrawModel drawModel) {
        // Walls with a corner at the origin are skipped as unplaced. The "num_switch" preference
        // is read again for each wall, and labels go through drawWallDistanceText with no polygon,
        // so drawModel must be non-null whenever labels are on.
        for (WallModel wallModel : wallLines) {
            PointF a = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF b = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            if (a.equals(0, 0) || b.equals(0, 0)) {
                continue;
            }
            drawLine(canvas, a, b);
            if (PreferenceStore.getInstance().getBoolean("num_switch", true)) {
                drawWallDistanceText(canvas, a, b, wallModel.distance, drawModel, true, null);
            }
        }
    }

    public static void drawDistanceText(Canvas canvas, PointF a, PointF b, float distance, boolean markNum) {
        drawDistanceText(canvas, a, b, distance, markNum, DrawHelper.lineColor);
    }

    /**
     * Text size 23 is in raw pixels, not dp. The orientation test below uses the original
     * endpoints before any extension, so short labels keep the direction of the real segment.
     */
    public static void drawDistanceText(Canvas canvas, PointF a, PointF b, float distance, boolean markNum, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(23f);
        Path path = new Path();
        float deltaY = 0;
        float deltaX = -6;
        float deltaX2 = Math.abs(a.x - b.x);
        float deltaY2 = Math.abs(a.y - b.y);
        float dividerNum = 10f;
        // Below 500 the segment is replaced by a 5600px line with the same midpoint and direction;
        // with CENTER alignment the text still centres on the original midpoint, but a short path
        // can no longer clip it.
        if (distance < 500) {
            ArrayList<PointF> list = extendSegment(a, b);
            a = list.get(0);
            b = list.get(1);
        }
        // A mostly horizontal path always runs left to right so the text reads upright; with a
        // horizontal offset of -6 the text sits slightly toward the start and exactly on the line.
        if (deltaX2 > deltaY2) {
            if (a.x > b.x) {
                path.moveTo(b.x, b.y);
                path.lineTo(a.x, a.y);
            } else {
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
            }
        } else {
            // A mostly vertical path runs from the larger y to the smaller, so the text reads
            // bottom to top; here the horizontal offset is cleared and the text is lifted 6px off
            // the line instead.
            if (a.y > b.y) {
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
            } else {
                path.moveTo(b.x, b.y);
                path.lineTo(a.x, a.y);
            }
            deltaX = 0;
            deltaY = -6;
        }
        // With "precision" 2 (the default) the raw distance is shown, otherwise a tenth of it;
        // both are truncated to int. Example: 2345 shows "2345" or "234". Zero or negative values
        // print nothing.
        if (markNum == true) {
            float num;
            if (settings.getInt("precision", 2) == 2) {
                num = distance;
            } else {
                num = distance / dividerNum;
            }
            if (num > 0) {
                canvas.drawTextOnPath("" + (int) num, path, deltaX, deltaY, paint);
            }
        } else {
            paint.setColor(Color.RED);
            if (distance > 0) {
                canvas.drawTextOnPath("" + (int) distance, path, deltaX, deltaY, paint);
            }
        }
    }

    public static void drawWallDistanceText(Canvas canvas, PointF a, PointF b, float distance,
                         DrawModel drawModel, boolean markNum, ArrayList<PointF> insidePoints) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(23f);
        Path path = new Path();
        float offsetPixel = 6;
        float dividerNum = 10f;
        // The offset vector points from the midpoint toward a, is scaled to 6px and turned by 90
        // degrees through rotatedBack, giving a point 6px off the wall on one side of its middle.
        PointF midPoint = new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
        Vector2 tempVector = new Vector2(a.x - midPoint.x, a.y - midPoint.y);
        tempVector = tempVector.normalized().scaled(offsetPixel);
        tempVector = tempVector.rotatedBack(90);
        PointF offsetMidPoint = new PointF(midPoint.x + tempVector.x, midPoint.y + tempVector.y);
        // The side test uses the given polygon when one is passed, otherwise
        // DrawModel.isInRoomWithPoint over all rooms, where a "type" entry of "1" means inside.
        boolean isInside;
        if (insidePoints != null)
            isInside = GeometryUtils.isPointInPolygon(insidePoints, offsetMidPoint);
        else
            isInside = "1".equals(drawModel.isInRoomWithPoint(drawModel.getRooms(), offsetMidPoint).get("type"));
        PointF c = new PointF(0, 0);
        PointF d = new PointF(0, 0);
        // The label line c to d is the wall moved 6px toward whichever side tested inside; if the
        // probed side is outside, the negated offset moves it to the opposite side instead.
        if (!isInside) {
            Vector2 tempVector2 = tempVector.negatedOf(tempVector);
            c = new PointF(a.x + tempVector2.x, a.y + tempVector2.y);
            d = new PointF(b.x + tempVector2.x, b.y + tempVector2.y);
        } else {
            c = new PointF(a.x + tempVector.x, a.y + tempVector.y);
            d = new PointF(b.x + tempVector.x, b.y + tempVector.y);
        }
        // Threshold here is 200, not 500 as in drawDistanceText; shorter walls get the shifted
        // line stretched to 5600px about its own midpoint so the centred text is not clipped.
        if(distance<200){
            ArrayList<PointF> list = extendSegment(c, d);
            c = list.get(0);
            d = list.get(1);
        }
        //按 c、d 间较大的坐标差决定文字路径的方向
        float deltaY = 0;
        float deltaX2 = Math.abs(c.x - d.x);
        float deltaY2 = Math.abs(c.y - d.y);
        // Text is drawn above its baseline. When the shifted line is below the wall (horizontal
        // case) or right of it (vertical case), the glyphs would grow back over the wall, so the
        // baseline moves 16px further out.
        if (deltaX2 > deltaY2) {
            if (c.x > d.x) {
                path.moveTo(d.x, d.y);
                path.lineTo(c.x, c.y);
            } else {
                path.moveTo(c.x, c.y);
                path.lineTo(d.x, d.y);
            }
            if (c.y > a.y) {
                deltaY = 16;
            }
        } else {
            if (c.y > d.y) {
                path.moveTo(c.x, c.y);
                path.lineTo(d.x, d.y);
            } else {
                path.moveTo(d.x, d.y);
                path.lineTo(c.x, c.y);
            }
            if (c.x > a.x) {
                deltaY = 16;
            }
        }
        // Same precision rule as drawDistanceText: precision 2 shows the distance, any other value
        // shows distance / 10, truncated, and non-positive results are not drawn.
        if (markNum == true) {
            float num;
            if (settings.getInt("precision", 2) == 2) {
                num = distance;
            } else {
                num = distance / dividerNum;
            }
            if (num > 0) {
                canvas.drawTextOnPath("" + (int) num, path, 0, deltaY, paint);
            }
        } else {
            paint.setColor(Color.RED);
            if (distance > 0) {
                canvas.drawTextOnPath("" + (int) distance, path, 0, deltaY, paint);
            }
        }
    }

    /**
     * Text of size 18px is centred on a 60px horizontal path through a, so it is always laid out
     * horizontally and centred on the point; longer text runs past the path ends.
     */
    public static void drawLabel(Canvas canvas, PointF a, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DrawHelper.textColor);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18f);
        Path path = new Path();
        int hafSpan = 30;
        path.moveTo(a.x - hafSpan, a.y);
        path.lineTo(a.x + hafSpan, a.y);
        canvas.drawTextOnPath(text, path, 0, 0, paint);
    }

    /**
     * Returns two points 2800px from the midpoint of a and b, each on its own side, so the result
     * keeps the segment's centre and direction. Example: a=(0,0), b=(100,0) gives (-2750,0) and
     * (2850,0).
     */
    private static ArrayList<PointF> extendSegment(PointF a, PointF b) {
        ArrayList<PointF> list = new ArrayList<>();
        float scaleLength = 2800;
        PointF midPoint = new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
        Vector2 tempVector = new Vector2(a.x - midPoint.x, a.y - midPoint.y);
        tempVector = tempVector.normalized().scaled(scaleLength);
        PointF c = new PointF(tempVector.x + midPoint.x, tempVector.y + midPoint.y);
        Vector2 tempVector2 = new Vector2(b.x - midPoint.x, b.y - midPoint.y);
        tempVector2 = tempVector2.normalized().scaled(scaleLength);
        PointF d = new PointF(tempVector2.x + midPoint.x, tempVector2.y + midPoint.y);
        list.add(c);
        list.add(d);
        return list;
    }

    /**
     * Only pts[0..3] are read, as start x, y and end x, y. The line is a 3px stroke dashed 20 on,
     * 20 off with phase 1.
     */
    public static void drawCarveLine(Canvas canvas, float[] pts) {
        Logger.e("SD", pts.toString());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(greenArgb);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 20, 20, 20}, 1));
        Path carveLinePath = new Path();
        carveLinePath.moveTo(pts[0], pts[1]);
        carveLinePath.lineTo(pts[2], pts[3]);
        canvas.drawPath(carveLinePath, paint);
    }

    /**
     * One dashed paint is shared by every wall. No stroke width is set, so Android draws a
     * hairline one device pixel wide whatever the density.
     */
    public static void drawDashedWalls(Canvas canvas, ArrayList<WallModel> pts) {
        if (pts != null && pts.size() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(greenArgb);
            paint.setStyle(Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
            for (int i = 0; i < pts.size(); i++) {
                WallModel wallModel = pts.get(i);
                Path carveLinePath = new Path();
                carveLinePath.moveTo(wallModel.startCorner.x, wallModel.startCorner.y);
                carveLinePath.lineTo(wallModel.endCorner.x, wallModel.endCorner.y);
                canvas.drawPath(carveLinePath, paint);
            }
        }
    }

    /**
     * Solid red 1dp line between the wall corners, drawn straight even when the wall is flagged as
     * an arc; drawHighlightedWall is the variant that handles arcs.
     */
    public static void drawSelectedWall(Canvas canvas, WallModel pt) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        canvas.drawLine(pt.startCorner.x, pt.startCorner.y, pt.endCorner.x, pt.endCorner.y, paint);
    }

    /**
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint   true-绘制辅助线
     * @param highlighterType       是否需要高亮
     * @param useAltPoints
     */
    public static void drawOpening(Canvas canvas, OpeningModel pt,
                         boolean drawAsymptoticPoint, boolean highlighterType, boolean useAltPoints) {
        // Both branches read the same list. An opening is drawn only when it has exactly six
        // points; any other count, or null, draws nothing at all.
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 6) {
            Logger.e("draw1", "drawOpendingView");
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlighterType) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(openingColor);
            }
            // The frame runs 3, 2, 4, 5 and back to 3, so points 0 and 1 lie outside it and are
            // used only for the inner line drawn below by type.
            Path path = new Path();
            path.moveTo(pts.get(3).x, pts.get(3).y);
            path.lineTo(pts.get(2).x, pts.get(2).y);
            path.lineTo(pts.get(4).x, pts.get(4).y);
            path.lineTo(pts.get(5).x, pts.get(5).y);
            path.lineTo(pts.get(3).x, pts.get(3).y);
            canvas.drawPath(path, paint);

            //类型 1003 画虚线，1001 用窗户颜色画实线
            if (pt.openingType == 1003) {
                Paint aconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                aconPaint.setColor(paint.getColor());
                aconPaint.setStyle(Paint.Style.STROKE);
                aconPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 3));
                Path aconPath = new Path();
                aconPath.moveTo(pts.get(0).x, pts.get(0).y);
                aconPath.lineTo(pts.get(1).x, pts.get(1).y);
                canvas.drawPath(aconPath, aconPaint);
            } else if (pt.openingType == 1001) {
                paint.setColor(windowColor);
                canvas.drawLine(pts.get(0).x, pts.get(0).y, pts.get(1).x, pts.get(1).y, paint);
            }
            // Red is set after the inner line so the asymptote line between the two guide points
            // is red whatever the frame colour.
            paint.setColor(Color.RED);
            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);

            }
        }
    }

    /**
     *
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint   true-绘制辅助线
     * @param highlighterType       是否需要高亮
     * @param useAltPoints
     */
    public static void drawOpeningMirrored(Canvas canvas, OpeningModel pt,
                         boolean drawAsymptoticPoint, boolean highlighterType, boolean useAltPoints) {
        // Mirror of drawOpening with the roles swapped: the frame uses points 0, 1, 5, 4 and the
        // inner line uses points 2 and 3, and exactly six points are required.
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 6) {
            Logger.e("draw1", "drawOpendingView");
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlighterType) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(openingColor);
            }
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(5).x, pts.get(5).y);
            path.lineTo(pts.get(4).x, pts.get(4).y);
            path.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(path, paint);

            // Unlike drawOpening, the dashed line here always uses openingColor, so it does not
            // turn red with the frame when highlighted.
            if (pt.openingType == 1003) {
                Paint aconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                aconPaint.setColor(openingColor);
                aconPaint.setStyle(Paint.Style.STROKE);
                aconPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 3));
                Path aconPath = new Path();
                aconPath.moveTo(pts.get(2).x, pts.get(2).y);
                aconPath.lineTo(pts.get(3).x, pts.get(3).y);
                canvas.drawPath(aconPath, aconPaint);
            } else if (pt.openingType == 1001) {
                paint.setColor(windowColor);
                canvas.drawLine(pts.get(2).x, pts.get(2).y, pts.get(3).x, pts.get(3).y, paint);
            }
            paint.setColor(Color.RED);
            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }
    }

    /**
     * Frame 0, 1, 5, 4 plus both diagonals 0-5 and 4-1 drawn as a cross. One Path is reset and
     * reused between strokes so each drawPath call draws only its own segment.
     */
    public static void drawCrossOpening(Canvas canvas, OpeningModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints) {
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 6) {
            Logger.e("draw1", "drawOpendingView");
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(openingColor);
            }
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(5).x, pts.get(5).y);
            path.lineTo(pts.get(4).x, pts.get(4).y);
            path.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(path, paint);

            path.reset();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(5).x, pts.get(5).y);
            canvas.drawPath(path, paint);

            path.reset();
            path.moveTo(pts.get(4).x, pts.get(4).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            canvas.drawPath(path, paint);
            paint.setColor(Color.RED);
            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }

    }

    /**
     * Overload that always shows the swing-length label.
     */
    public static void drawDoorOpening(Canvas canvas, OpeningModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints) {
        drawDoorOpening(canvas, pt, drawAsymptoticPoint, highlight, useAltPoints, true);
    }

    /**
     * 开门线
     *
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint
     * @param highlight
     * @param useAltPoints
     * @param drawText
     */
    public static void drawDoorOpening(Canvas canvas, OpeningModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints, boolean drawText) {
        // A null opening is ignored here, unlike most opening routines. Doors need exactly eight
        // points: 0, 4, 5, 1 outline the leaf and 2, 6, 7, 3 the second outline drawn in
        // yellowColor.
        if (pt == null) {
            return;
        }
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 8) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With useAltPoints the leaf area is first filled and stroked with the draw_bg colour
            // resource, blanking whatever was drawn beneath it before the outline goes on top.
            if (useAltPoints) {
                Path disPath = new Path();
                disPath.moveTo(pts.get(0).x, pts.get(0).y);
                disPath.lineTo(pts.get(4).x, pts.get(4).y);
                disPath.lineTo(pts.get(5).x, pts.get(5).y);
                disPath.lineTo(pts.get(1).x, pts.get(1).y);
                disPath.close();

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(app.getResources().getColor(R.color.draw_bg));
                paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
                canvas.drawPath(disPath, paint);
            }

            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(greenColor);
            }
            // The leaf outline is left open from point 1 back to 0, so only three sides are
            // stroked.
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(4).x, pts.get(4).y);
            path.lineTo(pts.get(5).x, pts.get(5).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            canvas.drawPath(path, paint);
            // The second outline uses yellowColor even when highlighted; only the leaf outline
            // turns red.
            paint.setColor(yellowColor);
            Path arrowPath = new Path();
            arrowPath.moveTo(pts.get(2).x, pts.get(2).y);
            arrowPath.lineTo(pts.get(6).x, pts.get(6).y);
            arrowPath.lineTo(pts.get(7).x, pts.get(7).y);
            arrowPath.lineTo(pts.get(3).x, pts.get(3).y);
            canvas.drawPath(arrowPath, paint);
            //AsymptotePoints辅助点
            paint.setColor(Color.RED);
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);

            }
            //开门线的尺寸显示
            if (pt.stretchLength > 0 && drawText) {
                paint.setColor(lineColor);
                paint.setStyle(Style.FILL);
                paint.setTextSize(23);
                paint.setTextAlign(Paint.Align.CENTER);
                PointF a = pts.get(1);
                PointF b = pts.get(5);
                if (pt.width <= 500) {
                    ArrayList<PointF> list = extendSegment(pts.get(1), pts.get(5));
                    a = list.get(0);
                    b = list.get(1);
                }
                arrowPath.reset();
                arrowPath.moveTo(a.x, a.y);
                arrowPath.lineTo(b.x, b.y);
                canvas.drawTextOnPath(String.valueOf((int)pt.stretchLength), arrowPath, 0, 0, paint);
            }
        }
    }

    /**
     * Four points make a closed quadrilateral plus both diagonals 0-2 and 1-3. With uselogo the
     * guide lines always go through drawBoxAsymptote, which still checks drawAsymptoticPoint.
     */
    public static void drawCrossBox(Canvas canvas, BoxModel pt,
                         boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints, boolean uselogo) {
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 4) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(wallColor);
            }
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(2).x, pts.get(2).y);
            path.lineTo(pts.get(3).x, pts.get(3).y);
            path.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(path, paint);

            Path path1 = new Path();
            path1.moveTo(pts.get(0).x, pts.get(0).y);
            path1.lineTo(pts.get(2).x, pts.get(2).y);
            canvas.drawPath(path1, paint);

            Path path2 = new Path();
            path2.moveTo(pts.get(1).x, pts.get(1).y);
            path2.lineTo(pts.get(3).x, pts.get(3).y);
            canvas.drawPath(path2, paint);
            if (uselogo) {
                drawBoxAsymptote(canvas, pt, highlight, drawAsymptoticPoint);
            } else {
                // Without the logo, a box with both droop and contrary points set and not at the
                // origin gets the two-point guides; otherwise only the single asymptote line is
                // drawn, and only when requested.
                paint.setColor(Color.RED);
                if (pt.contraryPoint != null && !pt.contraryPoint.equals(0, 0) && pt.droopPoint != null && !pt.droopPoint.equals(0, 0)) {
                    Logger.e("11111", "在房间不靠墙");
                    drawBoxAsymptote(canvas, pt, highlight, drawAsymptoticPoint);
                } else if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                    canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
                }
            }
        }
    }

    /**
     * Six points: 0-1-2-3 is the stroked outline; the paint then switches to FILL_AND_STROKE so
     * the quad 2-3-5-4 is filled in the same colour, red when highlighted.
     */
    public static void drawFydOpening(Canvas canvas, OpeningModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints) {
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 6) {
            Logger.e("draw1", "drawFYD");
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(fydColor);
            }
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(2).x, pts.get(2).y);
            path.lineTo(pts.get(3).x, pts.get(3).y);
            path.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(path, paint);

            Path triangle = new Path();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            triangle.moveTo(pts.get(2).x, pts.get(2).y);
            triangle.lineTo(pts.get(3).x, pts.get(3).y);
            triangle.lineTo(pts.get(5).x, pts.get(5).y);
            triangle.lineTo(pts.get(4).x, pts.get(4).y);
            triangle.lineTo(pts.get(2).x, pts.get(2).y);
            canvas.drawPath(triangle, paint);

            paint.setColor(Color.RED);
            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }

    }

    /**
     * Six points, but only 0, 1, 4, 5 are used, as a filled quad in doorColor or red; points 2 and
     * 3 are ignored.
     */
    public static void drawFilledOpening(Canvas canvas, OpeningModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints) {
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 6) {
            Logger.e("draw1", "drawFYD");
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(doorColor);
            }
            Path door = new Path();
            door.moveTo(pts.get(0).x, pts.get(0).y);
            door.lineTo(pts.get(1).x, pts.get(1).y);
            door.lineTo(pts.get(4).x, pts.get(4).y);
            door.lineTo(pts.get(5).x, pts.get(5).y);
            door.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(door, paint);

            paint.setColor(Color.RED);
            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }

    }

    /**
     * Four points; only the two opposite sides 1-2 and 0-3 are drawn, dashed 10 on 10 off. The
     * earlier FILL style is overwritten by STROKE before drawing.
     */
    public static void drawDashedBox(Canvas canvas, BoxModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints) {
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 4) {
            Logger.e("draw1", "drawFYD");
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.GREEN);
            }
            Logger.e("points-------", pts.toString());
            paint.setStyle(Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
            Path path = new Path();
            path.moveTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(2).x, pts.get(2).y);
            canvas.drawPath(path, paint);
            Path path2 = new Path();
            path2.moveTo(pts.get(0).x, pts.get(0).y);
            path2.lineTo(pts.get(3).x, pts.get(3).y);
            canvas.drawPath(path2, paint);
            paint.setColor(Color.RED);
            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }
    }

    /**
     * 绘制房间，房间内部使用白色透明填充
     * 并且标记房间的功能
     *
     * @param canvas
     */
    public static void drawRoom(Canvas canvas, RoomModel roomModel, boolean isFilled) {
        // The fill path moves to point 0 and then draws to every point including point 0 again, so
        // the first segment has zero length and the final lineTo closes the outline. Alpha 123 of
        // 255 makes the white about half transparent.
        ArrayList<WallModel> walls = roomModel.realityWalls;
        ArrayList<PointF> points = roomModel.points;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isFilled && points != null && points.size() > 0) {
            Path fillPaint = new Path();
            fillPaint.moveTo(points.get(0).x, points.get(0).y);
            for (PointF p : points) {
                fillPaint.lineTo(p.x, p.y);
            }
            fillPaint.lineTo(points.get(0).x, points.get(0).y);
            paint.setColor(Color.WHITE);
            paint.setAlpha(123);
            paint.setStyle(Style.FILL);
            canvas.drawPath(fillPaint, paint);
        }
        //绘制文字
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(30);
        textPaint.setColor(DrawHelper.textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Path textPath = new Path();
        // funcName must be non-null because its length is read. The text path is exactly as wide
        // as the text bounds and centred on labelX, so the centred name is laid out horizontally
        // at the label point.
        Rect bounds = new Rect();
        String name = roomModel.funcName;
        textPaint.getTextBounds(name, 0, name.length(), bounds);
        Logger.e("tagss", "bounds width:" + bounds.width() + ";bounds height:" + bounds.height());
        //在roomModel的坐标位置绘制
        textPath.moveTo(roomModel.labelX - bounds.width() / 2, roomModel.labelY);
        textPath.lineTo(roomModel.labelX + bounds.width() / 2, roomModel.labelY);
        canvas.drawTextOnPath(name, textPath, 0, 0, textPaint);
    }

    public static void drawRoomWithArcs(Canvas canvas, RoomModel roomModel, boolean isFilled, DrawModel drawModel, float currRotate) {
        // If the room has no realityWalls, walls are built from its points through DrawModel and
        // stored back on the room, so later calls reuse them; this mutates roomModel.
        ArrayList<WallModel> walls = roomModel.realityWalls;
        if (walls == null || walls.size() <= 0) {
            walls = drawModel.getWallModelsWithPoints(roomModel.points);
            roomModel.realityWalls = walls;
        }
        boolean containArcWalls = false;
        // arcWallIndex is sized by walls but indexed by point index below, so wall i is expected
        // to run from point i to point i+1 and there must be at least as many walls as points.
        int[] arcWallIndex = new int[walls.size()];
        for (int i = 0; i < walls.size(); i++) {
            if (walls.get(i).isArcwall == 1) {
                arcWallIndex[i] = 1;
                containArcWalls = true;
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ArrayList<PointF> points = roomModel.points;
        if (containArcWalls) {
            if (isFilled && points != null && points.size() > 0) {
                Path fillPaint = new Path();
                fillPaint.moveTo(points.get(0).x, points.get(0).y);
                for (int i = 0; i < points.size(); i++) {
                    // For an arc wall the path reaches point i, bends through the wall's control
                    // point to the next point (wrapping to point 0 after the last), and the next
                    // iteration's lineTo lands on the same point.
                    if (arcWallIndex[i] == 1) {
                        PointF startCorner = points.get(i);
                        PointF endCorner = points.get((i + 1 + points.size()) % points.size());
                        PointF controlCorner = calcControlPoint(startCorner, walls.get(i).arcControlPoint, endCorner);
                        fillPaint.lineTo(points.get(i).x, points.get(i).y);
                        fillPaint.quadTo(controlCorner.x, controlCorner.y, endCorner.x, endCorner.y);
                    } else {
                        fillPaint.lineTo(points.get(i).x, points.get(i).y);
                    }
                }
                fillPaint.lineTo(points.get(0).x, points.get(0).y);
                paint.setColor(Color.WHITE);
                paint.setAlpha(123);
                paint.setStyle(Style.FILL);
                canvas.drawPath(fillPaint, paint);
            }
        } else {
            if (isFilled && points != null && points.size() > 0) {
                Path fillPaint = new Path();
                fillPaint.moveTo(points.get(0).x, points.get(0).y);
                for (PointF p : points) {
                    fillPaint.lineTo(p.x, p.y);
                }
                fillPaint.lineTo(points.get(0).x, points.get(0).y);
                paint.setColor(Color.WHITE);
                paint.setAlpha(123);
                paint.setStyle(Style.FILL);
                canvas.drawPath(fillPaint, paint);
            }
        }
        //绘制文字
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(30);
        textPaint.setColor(DrawHelper.textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Path textPath = new Path();
        Rect bounds = new Rect();
        String name = roomModel.funcName;
        textPaint.getTextBounds(name, 0, name.length(), bounds);
        Logger.e("tagss", "bounds width:" + bounds.width() + ";bounds height:" + bounds.height());
        // The canvas is turned by -currRotate about the label point between save and restore, so
        // the name is drawn counter to the view rotation and later drawing is not affected.
        canvas.save();
        float centerX = roomModel.labelX;
        float centerY = roomModel.labelY;
        canvas.rotate(-currRotate, centerX, centerY);
        canvas.drawText(name, roomModel.labelX, roomModel.labelY, textPaint);
        canvas.restore();
    }

    /**
     * 取控制点位
     *
     * @param a 起点
     * @param b 控制点
     * @param c 终点
     * @return 二次贝塞尔曲线的控制点
     */
    private static PointF calcControlPoint(PointF a, PointF b, PointF c) {
        // The arithmetic reduces to b itself: 2 * (b + mid) / 2 - (a + c) / 2 = b + mid - mid.
        // Example: a=(0,0), b=(50,100), c=(100,0) gives mid (50,0), controlMid (50,50) and a
        // result of (50,100), so callers draw with b as the control point.
        float midX = (a.x + c.x) / 2.0f;
        float midY = (a.y + c.y) / 2.0f;
        float controlMidX = (b.x + midX) / 2.0f;
        float controlMidY = (b.y + midY) / 2.0f;
        float controlX = controlMidX * 2 - a.x * 0.5f - c.x * 0.5f;
        float controlY = controlMidY * 2 - a.y * 0.5f - c.y * 0.5f;
        return new PointF(controlX, controlY);
    }

    /**
     * 绘制矩形选择区
     *
     * @param boxPoints 选择区的点
     * @return 关闭按钮所在区域
     */
    public static RectF drawSelectionBox(Canvas canvas, ArrayList<PointF> boxPoints) {
        // Polyline through the points in order, dashed green; it is not closed, so a closed frame
        // needs its first point repeated at the end. At least two points are required.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(greenArgb);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
        Path ptPath = new Path();
        ptPath.moveTo(boxPoints.get(0).x, boxPoints.get(0).y);
        for (int i = 1; i < boxPoints.size(); i++) {
            PointF tempPoint = boxPoints.get(i);
            ptPath.lineTo(tempPoint.x, tempPoint.y);
        }
        canvas.drawPath(ptPath, paint);

        // The close bitmap is placed from the midpoint of the first edge moved 40 left and 30 up,
        // and the returned rectangle is a fixed 80x60 area used as the close-button hit box,
        // whatever the bitmap's size.
        float midX = (boxPoints.get(0).x + boxPoints.get(1).x) / 2;
        float midY = (boxPoints.get(0).y + boxPoints.get(1).y) / 2;

        int rhombusSpan = 12;
        AppUtils2.dpToPx(rhombusSpan, FWApplication.getInstance());
        PointF the_rhombusPoint = new PointF(midX - 40, midY - 30);
        Bitmap bitmap = ((BitmapDrawable) FWApplication.getInstance().getResources().getDrawable(R.drawable.close)).getBitmap();
        canvas.drawBitmap(bitmap, the_rhombusPoint.x, the_rhombusPoint.y, paint);
        RectF imgRect = new RectF(the_rhombusPoint.x, the_rhombusPoint.y, midX + 40, midY + 30);
        return imgRect;
    }

    /**
     * 标记墙体
     *
     * @return 关闭按钮所在区域
     */
    public static RectF drawWallMarkBox(Canvas canvas, ArrayList<PointF> boxPoints, float currRotate) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(greenArgb);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 20, 20, 20}, 1));
        Path ptPath = new Path();
        ptPath.moveTo(boxPoints.get(0).x, boxPoints.get(0).y);
        for (int i = 1; i < boxPoints.size(); i++) {
            PointF tempPoint = boxPoints.get(i);
            ptPath.lineTo(tempPoint.x, tempPoint.y);
        }
        canvas.drawPath(ptPath, paint);

        // Two points give the midpoint of the segment, three give the middle point; any other
        // count leaves the anchor at the origin.
        float midX = 0, midY = 0;
        if (boxPoints.size() == 2) {
            midX = (boxPoints.get(0).x + boxPoints.get(1).x) / 2;
            midY = (boxPoints.get(0).y + boxPoints.get(1).y) / 2;
        } else if (boxPoints.size() == 3) {
            midX = boxPoints.get(1).x;
            midY = boxPoints.get(1).y;
        }
        PointF the_rhombusPoint = new PointF(midX - 60, midY - 60);
        canvas.save();
        canvas.rotate(-currRotate, midX, midY);
        Bitmap bitmap = ((BitmapDrawable) FWApplication.getInstance().getResources().getDrawable(R.drawable.close)).getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The bitmap is offset by (120 - size) / 2 computed in integers before conversion.
        // Example: a 49px wide bitmap gives 71 / 2 = 35, so it is drawn at midX - 35 inside the
        // rotated canvas.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            float deltaWidth = (120 - bitmapWidth) / 2;
            float deltaHeight = (120 - bitmapHeight) / 2;
            canvas.drawBitmap(bitmap, midX - deltaWidth, midY - deltaHeight, paint);
        } else {
            canvas.drawBitmap(bitmap, midX - 30, midY - 45, paint);
        }
        canvas.restore();
        // The returned hit area spans 60 left and up to 120 right and down of the anchor, 180px
        // square, and it is not rotated with the bitmap.
        RectF imgRect = new RectF(the_rhombusPoint.x, the_rhombusPoint.y, midX + 120, midY + 120);
        return imgRect;
    }

    /**
     * Rounds the font height up and adds 2px of spacing. Example: ascent -22.3 and descent 5.9
     * give 28.2, ceil 29, result 31.
     */
    public static int getTextLineHeight(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

    /**
     * Circle of radius diameter/2 about circleCentre with one diagonal across its bounding square;
     * diameter 40 at (100,100) gives the line (80,80) to (120,120).
     */
    public static void drawCircleBox(Canvas canvas, BoxModel pt,
                         boolean drawAsymptoticPoint, boolean highlight, boolean useCircleLogo) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        if (highlight) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(circleColor);
        }
        PointF centerPoint;
        if (useCircleLogo) {
            centerPoint = pt.circleCentre;
            canvas.drawCircle(centerPoint.x, centerPoint.y, pt.diameter / 2, paint);
        } else {
            centerPoint = pt.circleCentre;
            canvas.drawCircle(centerPoint.x, centerPoint.y, pt.diameter / 2, paint);
        }
        PointF c = new PointF(centerPoint.x - pt.diameter * 0.5f, centerPoint.y - pt.diameter * 0.5f);
        PointF d = new PointF(pt.diameter * 0.5f + centerPoint.x, pt.diameter * 0.5f + centerPoint.y);
        canvas.drawLine(c.x, c.y, d.x, d.y, paint);
        //绘制底图点位
        paint.setColor(Color.RED);
        // The dash effect is set only after the circle and diagonal, so only the guide lines are
        // dashed. The labels reuse drawDistanceText with markNum false, which prints the passed
        // values 1 and 2 in red along each guide.
        if (pt.droopPoint != null && pt.contraryPoint != null && drawAsymptoticPoint) {
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));

            canvas.drawLine(pt.droopPoint.x, pt.droopPoint.y, centerPoint.x, centerPoint.y, paint);
            canvas.drawLine(pt.contraryPoint.x, pt.contraryPoint.y, centerPoint.x, centerPoint.y, paint);
            drawDistanceText(canvas, new PointF(centerPoint.x, centerPoint.y), pt.droopPoint, 1.0f, false);
            drawDistanceText(canvas, new PointF(centerPoint.x, centerPoint.y), pt.contraryPoint, 2.0f, false);
        }
    }

    /**
     * 拼合房间
     *
     * @param polygonArr
     * @return HashMap结构
     * insideWalls - arr
     * outsideWalls - arr
     */
    public static HashMap mergePolygons(ArrayList polygonArr, Canvas canvas, ArrayList<RoomModel> roomModels, DrawModel drawModel) {
        // Each map in polygonArr carries "insideWalls" and "points"; the first map's "insideWalls"
        // is a list and later maps hold a single LineSegment there. At least one polygon is
        // required.
        ArrayList<LineSegment> resultLines = new ArrayList<>();
        int polyNum = polygonArr.size();
        ArrayList hebingPolygonArr = new ArrayList();
        HashMap curPolygon = ((HashMap)polygonArr.get(0));
        ArrayList insideLines = (ArrayList)curPolygon.get("insideWalls");
        hebingPolygonArr.add(curPolygon);
        // Each step merges the previously merged polygon with the next one through DrawModel, so
        // resultLines ends as the "lines" of the final merge. With one polygon the loop never runs
        // and the result is empty.
        for (int k = 1; k < polyNum; k++) {
            HashMap prevPolygon = ((HashMap)hebingPolygonArr.get(hebingPolygonArr.size() - 1));
            HashMap currPolygon = ((HashMap)polygonArr.get(k));
            HashMap newPolygon = drawModel.getNewPloygon(prevPolygon, currPolygon);
            resultLines = ((ArrayList)newPolygon.get("lines"));
            hebingPolygonArr.add(newPolygon);
            LineSegment addInsideLine = ((LineSegment)currPolygon.get("insideWalls"));
            // insideLines is the first polygon's own list, so appending here also changes the
            // caller's map.
            insideLines.add(addInsideLine);
        }
        // r advances only when a line is kept, since removal shifts the next line into slot r;
        // only lines that isRelativeInnerWall accepts remain.
        for(int r = 0; r < resultLines.size();){
            if(!isRelativeInnerWall(resultLines.get(r), polygonArr)){
                resultLines.remove(r);
                continue;
            }
            r++;
        }
        HashMap resultObj = new HashMap();
        resultObj.put("insideWalls", insideLines);
        resultObj.put("outsideWalls", resultLines);
        return resultObj;
    }

    /**
     * Returns true when two probes 2px diagonally either side of the segment midpoint both fall
     * inside one polygon's points. Example: midpoint (100,50) probes (102,52) and (98,48). If no
     * single polygon contains both, the result is false.
     */
    private static boolean isRelativeInnerWall(LineSegment result, ArrayList polygonArr){
        for(int a = 0; a < polygonArr.size(); a++){
            HashMap m = ((HashMap)polygonArr.get(a));
            ArrayList curPolygon = ((ArrayList)m.get("points"));
            PointF lineMidPoint = new PointF((result.start.x + result.end.x) / 2, (result.start.y + result.end.y) / 2);
            PointF s = new PointF(lineMidPoint.x + 2, lineMidPoint.y + 2);
            PointF e = new PointF(lineMidPoint.x - 2, lineMidPoint.y - 2);
            boolean s1 = GeometryUtils.isPointInPolygon(curPolygon, s);
            boolean s2 = GeometryUtils.isPointInPolygon(curPolygon, e);
            if(s1 && s2){
                return true;
            }
        }
        return false;
    }

    /**
     * 按盒子类型绘制点位和点位标注
     */
    public static void drawBoxes(Canvas canvas, ArrayList<BoxModel> textModels, DrawModel drawModel) {
        // Dispatch on boxesType: 2001 floor symbols, 2003 dashed boxes, 2002 chosen by name, 2004
        // point boxes; other codes draw nothing. Every call passes no highlight and no guide
        // lines.
        for (BoxModel pt : textModels) {
            if (2001 == pt.boxesType) {
                drawFloorSymbol(canvas, pt, false, false, true, drawModel);
            } else if (2003 == pt.boxesType) {
                drawDashedBox(canvas, pt, false, false, true);
            } else if (2002 == pt.boxesType) {
                // The first test is exact; the second is a substring test on the literal, so any
                // name appearing inside it matches. A null boxName fails equals and then throws in
                // String.contains.
                if ("圆柱".equals(pt.boxName) || "裸管道".equals(pt.boxName)) {
                    drawColumnBox(canvas, pt, false, false, false, false);
                } else if ("方柱、风道、包管道".contains(pt.boxName)) {
                    drawSquareBox(canvas, pt, false, false, false, false);
                } else {
                    drawCrossBox(canvas, pt, false, false, false, false);
                }
            } else if (pt.boxesType == 2004) {
                drawPointBox(canvas, pt, false, false, true, drawModel);
            }
        }
    }

    /**
     * 绘制查看按钮
     */
    public static void drawLookButton(Canvas canvas, ArrayList<PointF> boxPoints, int currMode, float currRotate) {
        // boxPoints needs four points: the text path runs along edge 0-1 and edge 0-3 gives the
        // height. The baseline is lowered by half of (height - font height); a height of 80 with a
        // font height of 40 gives 20.
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setAntiAlias(true);
        float x1 = boxPoints.get(0).x;
        float y1 = boxPoints.get(0).y;
        float x2 = boxPoints.get(1).x;
        float y2 = boxPoints.get(1).y;

        paint1.setColor(lookColor);
        paint1.setTextSize(35);
        paint1.setTextAlign(Paint.Align.CENTER);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        float distance = GeometryUtils.distance(boxPoints.get(0), boxPoints.get(3));
        canvas.drawTextOnPath("查看", path, 0, (distance - getFontHeight(paint1)) / 2, paint1);
    }

    /**
     * ascent is negative, so this is the full glyph span. Example: ascent -26 and descent 7 give
     * 33.
     */
    public static float getFontHeight(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * White lines and white labels for every wall, ignoring "num_switch" and not skipping origin
     * corners; labels still follow the "precision" preference in drawDistanceText.
     */
    public static void drawWhiteWalls(Canvas canvas, ArrayList<WallModel> pts) {
        if (pts != null && pts.size() > 0) {
            for (WallModel wallModel : pts) {
                PointF a = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                PointF b = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                drawLine(canvas, a, b, Color.WHITE);
                drawDistanceText(canvas, a, b, wallModel.distance, true, Color.WHITE);
            }
        }
    }

    /**
     * @param canvas
     * @param pt
     * @param useAltPoints
     * @param drawAsymptoticPoint
     * @param highlight
     */
    public static void drawMarkOpening(Canvas canvas, OpeningModel pt, boolean useAltPoints, boolean drawAsymptoticPoint, boolean highlight) {
        // A null opening is ignored and six points are required. The outline uses corners 0, 1, 4,
        // 5, drawn in forbidColor unless highlighted.
        if (pt == null) {
            return;
        }
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 6) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(forbidColor);
            }
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(4).x, pts.get(4).y);
            path.lineTo(pts.get(5).x, pts.get(5).y);
            path.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(path, paint);

            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(textColor);
            }
            paint.setTextSize(25);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            String text = pt.openingName;
            // Only the name "墙标" is written: it runs from the midpoint of edge 0-5 to the midpoint
            // of edge 1-4, with the baseline lowered by a quarter of the font height, so the name
            // sits across the middle of the frame.
            if("墙标".equals(text)){
                float startX6 = pts.get(0).x - (pts.get(0).x - pts.get(5).x) / 2;
                float startY6 = pts.get(0).y - (pts.get(0).y - pts.get(5).y) / 2;
                float endX6 = pts.get(1).x - (pts.get(1).x - pts.get(4).x) / 2;
                float endY6 = pts.get(1).y - (pts.get(1).y - pts.get(4).y) /2;
                Path arrowPath = new Path();
                arrowPath.moveTo(startX6, startY6);
                arrowPath.lineTo(endX6, endY6);
                float length = GeometryUtils.distance(pts.get(0), pts.get(5));
                canvas.drawTextOnPath(text, arrowPath, 0, getFontHeight(paint) / 2 / 2, paint);
            }
            //AsymptotePoints辅助点
            if (drawAsymptoticPoint){
                if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null){
                    paint.setColor(Color.RED);
                    canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
                }
            }
        }
    }

    /**
     * 点位、图例符号-描线
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint
     * @param isSelected
     * @param isAltPoints
     */
    public static void drawPointBox(Canvas canvas, BoxModel pt, boolean drawAsymptoticPoint, boolean isSelected, boolean isAltPoints, DrawModel drawModel) {
        // A null or empty name falls back to "地标", so strText is never null in the checks below.
        String strText = pt.boxName;
        if(TextUtils.isEmpty(strText)){
            strText = "地标";
        }
        float radius = AppUtils2.dpToPx(defaultRadius, app);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        if (isSelected) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(circleColor);
        }
        // The "马桶" case draws only when referWall1 is set, using the two side points and their
        // feet on the wall line; clipPath and the circle run between save and restore so the clip
        // does not persist. Other names get a plain circle of half the 15dp radius.
        if(strText.equals("马桶")){
            WallModel wallModel = pt.referWall1;
            if(wallModel != null){
                canvas.save();
                ArrayList<PointF> list = getWallProjectionPoints(wallModel, pt.circleCentre, radius);
                canvas.drawLine(list.get(0).x, list.get(0).y, list.get(1).x, list.get(1).y, paint);

                PointF circleCentre = pt.circleCentre;
                Path pathCircle = new Path();
                pathCircle.moveTo(list.get(0).x, list.get(0).y);
                pathCircle.lineTo(list.get(1).x, list.get(1).y);
                pathCircle.lineTo(list.get(3).x, list.get(3).y);
                pathCircle.lineTo(list.get(2).x, list.get(2).y);
                pathCircle.lineTo(list.get(0).x, list.get(0).y);
                //圆形
                float length = radius / 2;
                RectF oval = new RectF(circleCentre.x - length, circleCentre.y - length, circleCentre.x + length,
                        circleCentre.y + length);
                canvas.clipPath(pathCircle, Region.Op.XOR);
                canvas.drawArc(oval, 0, 360, false, paint);
                //完成->恢复画布
                canvas.restore();
            }
        }else{
            if(isAltPoints){
                PointF centerPoint = pt.circleCentre;
                canvas.drawCircle(centerPoint.x ,centerPoint.y , radius / 2, paint);
            }else{
                PointF circleCentre = pt.circleCentre;
                canvas.drawCircle(circleCentre.x , circleCentre.y, radius / 2, paint);
            }
        }
        // Called for every name, so guide lines are drawn even when the "马桶" case finds no
        // reference wall.
        drawBoxAsymptote(canvas, pt, isSelected, drawAsymptoticPoint);
    }

    /**
     * 绘制点位到垂点、反向点的辅助线与序号
     * @param canvas
     * @param pt
     * @param isSelected
     * @param drawAsymptoticPoint
     */
    private static void drawBoxAsymptote(Canvas canvas, BoxModel pt, boolean isSelected, boolean drawAsymptoticPoint) {
        // Guides are dashed 5 on 5 off. The two-point branch requires droopPoint set and not at
        // the origin, and then reads contraryPoint unchecked, so both points must be set together.
        float radius = AppUtils2.dpToPx(defaultRadius, app);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isSelected) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 3));

        PointF point = new PointF();
        point.x = pt.circleCentre.x;
        point.y = pt.circleCentre.y;
        if (pt.droopPoint != null && !pt.droopPoint.equals(0, 0) && drawAsymptoticPoint) {
            Path path1 = new Path();
            paint.setColor(waterColor);
            path1.moveTo(pt.droopPoint.x, pt.droopPoint.y);
            path1.lineTo(point.x, point.y);
            canvas.drawPath(path1, paint);

            Path path2 = new Path();
            paint.setColor(gasColor);
            path2.moveTo(pt.contraryPoint.x, pt.contraryPoint.y);
            path2.lineTo(point.x, point.y);
            canvas.drawPath(path2, paint);

            paint.setStyle(Style.FILL);
            if (isSelected) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(waterColor);
            }

            float realGirth = radius / 2;
            canvas.drawCircle(pt.droopPoint.x, pt.droopPoint.y, realGirth, paint);

            if (isSelected) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(gasColor);
            }
            canvas.drawCircle(pt.contraryPoint.x, pt.contraryPoint.y, realGirth, paint);

            paint.setColor(textColor);
            paint.setTextSize(30);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            float str_height = getFontHeight(paint);

            // Each number is centred on a horizontal path as wide as its disc, with the baseline
            // lowered by a quarter of the font height, so "1" and "2" sit inside the two discs.
            Path path3 = new Path();
            path3.moveTo(pt.droopPoint.x - realGirth, pt.droopPoint.y);
            path3.lineTo(pt.droopPoint.x + realGirth, pt.droopPoint.y);
            canvas.drawTextOnPath("1", path3, 0, str_height / 4, paint);

            Path path4 = new Path();
            path4.moveTo(pt.contraryPoint.x - realGirth, pt.contraryPoint.y);
            path4.lineTo(pt.contraryPoint.x + realGirth, pt.contraryPoint.y);
            canvas.drawTextOnPath("2", path4, 0, str_height / 4, paint);
        } else if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
            if ("圆柱 裸管道".contains(pt.boxName)) {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            } else {
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }
    }

    /**
     * 计算中心点两侧的点及其在墙线上的垂足
     * @param wallModel
     * @param _centerPoint
     * @param girth
     * @return
     */
    private static ArrayList<PointF> getWallProjectionPoints(WallModel wallModel, PointF _centerPoint, float girth) {
        // Returns [side point 1, side point 2, foot of 1, foot of 2]: points girth/2 + 1 either
        // side of the centre along the wall, and their projections onto the wall line. Example:
        // wall (0,0)-(100,0), centre (50,40), girth 30 give (34,40), (66,40), (34,0), (66,0).
        Path path = new Path();
        Vector2 projectionVector = new Vector2();
        projectionVector.setX(wallModel.startCorner.x - wallModel.endCorner.x);
        projectionVector.setY(wallModel.startCorner.y - wallModel.endCorner.y);
        Vector2 normalVector = projectionVector.normalized();
        float offset = girth / 2 + 1;
        Vector2 offsetVector = normalVector.scaled(offset);
        PointF startPoint = new PointF(offsetVector.getX() + _centerPoint.x, offsetVector.getY() + _centerPoint.y);

        Vector2 projectionVector2 = projectionVector.negatedOf(projectionVector).normalized().scaled(offset);
        PointF midPoint = new PointF(projectionVector2.getX() + _centerPoint.x, projectionVector2.getY() + _centerPoint.y);
        //垂直点
        PointF returnPoint = GeometryUtils.projectOntoLine(startPoint, new PointF(wallModel.startCorner.x, wallModel.startCorner.y),
                new PointF(wallModel.endCorner.x, wallModel.endCorner.y));
        PointF returnPoint2 = GeometryUtils.projectOntoLine(midPoint, new PointF(wallModel.startCorner.x, wallModel.startCorner.y),
                new PointF(wallModel.endCorner.x, wallModel.endCorner.y));
        ArrayList<PointF> pointArrayList = new ArrayList<>();
        pointArrayList.add(startPoint);
        pointArrayList.add(midPoint);
        pointArrayList.add(returnPoint);
        pointArrayList.add(returnPoint2);
        return pointArrayList;
    }

    /**
     * 绘制文字标注
     *
     * @param canvas
     * @param pt
     */
    public static void drawTextModel(Canvas canvas, TextModel pt, boolean isHide, boolean drawAsymptoticPoint, int currMode, float currRotate) {
        // The callout circle is stroked 1dp wide, red when drawAsymptoticPoint is set; that flag
        // acts as the selection colour here.
        float defaultMarks = 1;
        float marks = AppUtils2.dpToPx(defaultMarks, app);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(marks);
        if (drawAsymptoticPoint) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(textColor);
        }
        PointF calloutPoint = pt.calloutPoint;
        canvas.drawCircle(calloutPoint.x, calloutPoint.y, pt.radius, paint);

        // In the isHide case the ring is filled with radius reduced by the stroke width plus 1 so
        // the fill stays inside the outline drawn last; "T" is black and drawn with the canvas
        // counter-rotated about the callout.
        if (isHide) {
            Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (drawAsymptoticPoint) {
                brushPaint.setColor(Color.RED);
            } else {
                brushPaint.setColor(textColor);
            }
            brushPaint.setStyle(Style.FILL_AND_STROKE);
            canvas.drawCircle(calloutPoint.x, calloutPoint.y, pt.radius - marks + 1, brushPaint);

            brushPaint.setColor(Color.BLACK);
            brushPaint.setTextSize(32);
            brushPaint.setTextAlign(Paint.Align.CENTER);
            // textOffset is two thirds of the height measured on paint, whose text size has not
            // been set yet, not on brushPaint.
            float str_height = getFontHeight(paint);
            PointF center = calloutPoint;
            canvas.save();
            canvas.rotate(-currRotate, center.x, center.y);
            float textOffset = str_height * 2 / 3;
            canvas.drawText("T", calloutPoint.x, calloutPoint.y + textOffset, brushPaint);
            canvas.restore();

            //绘制text的ID
            if (currMode != noIndex) {
                brushPaint.setTextSize(18);
                canvas.drawText("" + currMode, calloutPoint.x + 10, calloutPoint.y + textOffset, brushPaint);
            }
            if (drawAsymptoticPoint) {
                brushPaint.setColor(Color.RED);
            } else {
                brushPaint.setColor(Color.GREEN);
            }
            brushPaint.setStyle(Style.STROKE);
            brushPaint.setStrokeWidth(marks);
            canvas.drawCircle(calloutPoint.x, calloutPoint.y, pt.radius, brushPaint);
        }

        //绘制文字拉动线
        if (isHide) {
            Logger.e("temp", "drawtext");
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 3));
            Path path = new Path();
            path.moveTo(pt.textPoint.x, pt.textPoint.y);
            path.lineTo(pt.calloutPoint.x, pt.calloutPoint.y);
            canvas.drawPath(path, paint);
        }

        //绘制文字
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(25);
        //move和lineTo点位不可为同一坐标，无法绘制
        Path path = new Path();
        // The 8000px horizontal path is centred on textPoint so the centred text lands on that
        // point; rotating by -currRotate about it keeps the text counter-rotated to the view.
        path.moveTo(pt.textPoint.x - 4000, pt.textPoint.y);
        path.lineTo(pt.textPoint.x + 4000, pt.textPoint.y);
        canvas.save();
        canvas.rotate(-currRotate, pt.textPoint.x, pt.textPoint.y);
        canvas.drawTextOnPath(pt.textString, path, 0, 0, paint);
        canvas.restore();
    }

    /**
     * 绘制墙体两端的边线
     * @param canvas
     * @param drawModel
     */
    public static void drawWallEdges(Canvas canvas, DrawModel drawModel) {
        // Draws the short end caps of every wall, top-left to bottom-left and top-right to
        // bottom-right, using the corner points stored on each WallModel.
        for(int n = 0; n < drawModel.getWalls().size(); n++){
            WallModel wallModel = (WallModel) drawModel.getWalls().get(n);
            DrawHelper.drawLine(canvas, wallModel.topLeftPoint, wallModel.bottomLeftPoint);
            DrawHelper.drawLine(canvas, wallModel.topRightPoint, wallModel.bottomRightPoint);
        }
    }

    public static void drawMergedWalls(Canvas canvas, DrawModel drawModel, HashMap polygonObj) {
        // The map is the result of mergePolygons; only "outsideWalls" is read here.
        ArrayList<LineSegment> outerWalls = (ArrayList<LineSegment>)polygonObj.get("outsideWalls");
        //内部墙线
        for(WallModel wallModel : drawModel.getWalls()){
            // Labels use the pixel length times 10, not the stored wall distance, and ignore
            // "num_switch". Example: a 123.4px wall gives 1234, shown as "1234" at precision 2 or
            // "123" otherwise.
            PointF a = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF b = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            drawLine(canvas, a, b);

            drawWallDistanceText(canvas, a, b, GeometryUtils.distance(a, b) * 10, drawModel, true, null);
        }
        for(LineSegment ln : outerWalls){
            drawLine(canvas, ln.start, ln.end);
        }
    }

    public static void drawMergedWallsWithArcs(Canvas canvas, DrawModel drawModel, HashMap polygonObj, boolean flag) {
        // flag controls labels only: arc walls get drawArcWall with showNum = flag and red off,
        // and straight walls are labelled with pixel length times 10 only when flag is set.
        ArrayList<LineSegment> outerWalls = (ArrayList<LineSegment>)polygonObj.get("outsideWalls");
        //内部墙线
        ArrayList<WallModel> arcWalls = new ArrayList<>();
        for(WallModel wallModel : drawModel.getWalls()){
            PointF a = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF b = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            if(wallModel.isArcwall == 1){
                // Arc walls are collected so drawWalls can find which outer lines cross them.
                drawArcWall(canvas, wallModel, drawModel, false, flag);
                arcWalls.add(wallModel);
            }else{
                drawLine(canvas, a, b);
            }
            if(flag && wallModel.isArcwall != 1) {
                drawWallDistanceText(canvas, a, b, GeometryUtils.distance(a, b) * 10, drawModel, true, null);
            }
        }
        drawWalls(outerWalls, arcWalls, drawModel, canvas);
    }

    private static void drawWalls(ArrayList<LineSegment> outerWalls, ArrayList<WallModel> arcWalls, DrawModel drawModel, Canvas canvas){
        // Segments that meet two or more arc walls are gathered here and fed back into the same
        // routine after the loop, so they are split again against the remaining intersections.
        ArrayList<LineSegment> resultLines = new ArrayList<>();
        for (LineSegment ln : outerWalls) {
            if(arcWalls.size() > 0){
                // Only the first intersecting arc wall is used to split the line on this pass.
                ArrayList<WallModel> incrossWalls = getIntersectingArcWalls(ln, arcWalls);
                if(incrossWalls.size() > 0) {
                    //显示针对弧形墙的圆弧辅助线
                    ArrayList<LineSegment> splitLines = getSplitLines(incrossWalls.get(0), ln, drawModel);
                    // Split lists put the piece facing the arc wall last, so the last segment is
                    // bowed with getLineStretchPoint and the others stay straight.
                    if(splitLines != null && splitLines.size() != 0){
                        for(int k = 0 ; k < splitLines.size(); k++){
                            //最后一条线段绘制弧线，其余为直线
                            LineSegment splitLine = splitLines.get(k);
                            if(k == splitLines.size() - 1){
                                PointF controlPoint = getLineStretchPoint(splitLine, incrossWalls.get(0), drawModel);
                                DrawHelper.drawArc(splitLine.start, controlPoint, splitLine.end, canvas, false); //绘制弧形的辅助线
                            }else{
                                //绘制普通直线
                                if(incrossWalls.size() == 1){ //1条弧形墙交点
                                    // With one arc wall the straight pieces are final; with more
                                    // they are queued for another pass.
                                    drawLine(canvas, splitLine.start, splitLine.end);
                                }else if(incrossWalls.size() >= 2){ //2条弧形墙交点
                                    resultLines.add(splitLine);
                                }

                            }
                        }
                    }else{
                        // getSplitLines returns null when the arc wall is unstepped and nearly as
                        // long as the line; the whole line is then drawn as an arc.
                        PointF controlPoint = getLineStretchPoint(ln, incrossWalls.get(0), drawModel);
                        DrawHelper.drawArc(ln.start, controlPoint, ln.end, canvas, false); //绘制弧形的辅助线
                    }
                }else{
                    //绘制普通直线
                    DrawHelper.drawLine(canvas, ln.start, ln.end);
                }
            }else{
                //绘制普通直线
                DrawHelper.drawLine(canvas, ln.start, ln.end);
            }
        }
        if(resultLines.size() > 0){
            drawWalls(resultLines, arcWalls, drawModel, canvas);
        }
    }

    /**
     * The control point sits off the segment midpoint, perpendicular to it, at
     * dpToPx(stretchLength * 0.05). Example: stretchLength 400 gives 20dp. If that point lies
     * inside a room, it is turned 180 degrees so the bow points away from the room.
     */
    private static PointF getLineStretchPoint(LineSegment splitLine, WallModel wallModel, DrawModel drawModel) {
        PointF splitStart = splitLine.start;
        PointF splitEnd = splitLine.end;
        Vector2 vector2 = new Vector2(splitStart.x - (splitStart.x + splitEnd.x) / 2, splitStart.y - (splitStart.y + splitEnd.y) / 2);
        float displayLength = AppUtils2.dpToPx(wallModel.stretchLength * 0.05f, FWApplication.getInstance());
        Vector2 offsetVector = vector2.rotated(90).normalized().scaled(displayLength);
        PointF controlPoint = new PointF((splitStart.x + splitEnd.x) / 2 + offsetVector.getX(), (splitStart.y + splitEnd.y) / 2 + offsetVector.getY());
        HashMap inOrOutObj = drawModel.isInRoomWithPoint(controlPoint, drawModel.getRooms());
        String status = (String)inOrOutObj.get("type");
        if("1".equals(status)){ //点在房间内，更换点位
            Vector2 offsetVector2 = offsetVector.rotated(180);
            controlPoint = new PointF((splitStart.x + splitEnd.x) / 2 + offsetVector2.getX(), (splitStart.y + splitEnd.y) / 2 + offsetVector2.getY());
        }
        return controlPoint;
    }
    /**
     * 得到弧形墙对应线条的切割线段；弧形墙没有弧度且长度与线段相近时返回null
     * @param wallModel 弧形墙
     * @param lineSegment 弧形墙对应的线段
     * @return
     */
    public static ArrayList<LineSegment> getSplitLines(WallModel wallModel, LineSegment lineSegment, DrawModel drawModel) {
        // Lengths are compared in pixels; the arc wall's own chord is taken from its corners
        // converted to points.
        float lineDistance = GeometryUtils.distance(lineSegment.start, lineSegment.end);
        float wallDistance = GeometryUtils.distance(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
        // An unstepped arc wall whose chord is within 50px of the line length covers the whole
        // line, so no split is made and the caller draws the whole line as an arc.
        if(wallModel.isArcwall == 1 && wallModel.step == 0 && Math.abs(lineDistance - wallDistance) < 50){
            return null;
        }
        // With steps, the line is cut at the projections of both wall ends. Example: line
        // (0,0)-(300,0) with ends projecting to 100 and 200 gives [0-100, 200-300, 100-200], the
        // middle last.
        if(wallModel.isArcwall == 1 && wallModel.step > 0){ //按照墙体端点在线段上的投影切割
            PointF projection1 = GeometryUtils.projectOntoSegment(wallModel.startCorner.convertToPoint(), lineSegment.start, lineSegment.end);
            PointF projection2 = GeometryUtils.projectOntoSegment(wallModel.endCorner.convertToPoint(), lineSegment.start, lineSegment.end);
            ArrayList<LineSegment> logicLookLines = new ArrayList<>();
            if(GeometryUtils.distance(projection1, lineSegment.start) < GeometryUtils.distance(projection2, lineSegment.start)){
                LineSegment ls1 = new LineSegment(lineSegment.start, projection1);
                LineSegment ls3 = new LineSegment(projection2, lineSegment.end);
                LineSegment ls4 = new LineSegment(projection1, projection2);
                logicLookLines.add(ls1);
                logicLookLines.add(ls3);
                logicLookLines.add(ls4);
            }else{
                LineSegment ls1 = new LineSegment(lineSegment.start, projection2);
                LineSegment ls3 = new LineSegment(projection1, lineSegment.end);
                LineSegment ls4 = new LineSegment(projection1, projection2);
                logicLookLines.add(ls1);
                logicLookLines.add(ls3);
                logicLookLines.add(ls4);
            }
            return logicLookLines;
        }else{//按照墙体中点在线段上的投影切割
            // Without steps, the line is cut at the reflection of its nearer end about the
            // projection of the wall midpoint, making the last piece symmetric about that
            // projection.
            PointF wallMidPoint = new PointF((wallModel.startCorner.x + wallModel.endCorner.x) / 2, (wallModel.startCorner.y + wallModel.endCorner.y) / 2);
            PointF projectionPoint = GeometryUtils.projectOntoSegment(wallMidPoint, lineSegment.start, lineSegment.end);
            float dp1 = GeometryUtils.distance(projectionPoint, lineSegment.start);
            float dp2 = GeometryUtils.distance(projectionPoint, lineSegment.end);
            ArrayList<LineSegment> logicLookLines = new ArrayList<>();
            // Example: line (0,0)-(300,0) with the projection at 80 gives the reflected point
            // (160,0), so the list is [160-300, 0-160] and the arc piece is 0 to 160.
            if (dp1 < dp2) {
                PointF tempNegativePoint = new PointF(projectionPoint.x * 2 - lineSegment.start.x, projectionPoint.y * 2 - lineSegment.start.y);
                LineSegment ls1 = new LineSegment(tempNegativePoint, lineSegment.end);
                LineSegment ls3 = new LineSegment(lineSegment.start, tempNegativePoint);
                logicLookLines.add(ls1);
                logicLookLines.add(ls3);
                // If the arc piece is shorter than a tenth of the stored wall distance, a wall-end
                // projection replaces the reflected point, but only when the other end's
                // projection equals the origin.
                float linesLength = GeometryUtils.distance(ls3.start, ls3.end);
                if (linesLength < wallModel.distance / 10) { //切出的线段过短时改用墙体端点的投影切割
                    PointF projection1 = GeometryUtils.projectOntoSegment(wallModel.startCorner.convertToPoint(), lineSegment.start, lineSegment.end);
                    PointF projection2 = GeometryUtils.projectOntoSegment(wallModel.endCorner.convertToPoint(), lineSegment.start, lineSegment.end);
                    if (projection1.equals(0, 0)) {
                        LineSegment ls4 = new LineSegment(projection2, lineSegment.end);
                        LineSegment ls5 = new LineSegment(lineSegment.start, projection2);
                        logicLookLines.set(0, ls4);
                        logicLookLines.set(1, ls5);
                    } else if (projection2.equals(0, 0)) {
                        LineSegment ls4 = new LineSegment(projection1, lineSegment.end);
                        LineSegment ls5 = new LineSegment(lineSegment.start, projection1);
                        logicLookLines.set(0, ls4);
                        logicLookLines.set(1, ls5);
                    }
                }
            } else {
                // Mirror case when the projection is nearer the end. Example: projection at 220 on
                // (0,0)-(300,0) reflects the end to (140,0), giving [0-140, 140-300] with the arc
                // piece 140 to 300.
                PointF tempNegativePoint = new PointF(projectionPoint.x * 2 - lineSegment.end.x, projectionPoint.y * 2 - lineSegment.end.y);
                LineSegment ls1 = new LineSegment(lineSegment.start, tempNegativePoint);
                LineSegment ls3 = new LineSegment(tempNegativePoint, lineSegment.end);
                logicLookLines.add(ls1);
                logicLookLines.add(ls3);
                if (GeometryUtils.distance(ls3.start, ls3.end) < wallModel.distance / 10) { //切出的线段过短时改用墙体端点的投影切割
                    PointF projection1 = GeometryUtils.projectOntoSegment(wallModel.startCorner.convertToPoint(), lineSegment.start, lineSegment.end);
                    PointF projection2 = GeometryUtils.projectOntoSegment(wallModel.endCorner.convertToPoint(), lineSegment.start, lineSegment.end);
                    if (projection1.equals(0, 0)) {
                        LineSegment ls4 = new LineSegment(lineSegment.start, projection2);
                        LineSegment ls5 = new LineSegment(projection2, lineSegment.end);
                        logicLookLines.set(0, ls4);
                        logicLookLines.set(1, ls5);
                    } else if (projection2.equals(0, 0)) {
                        LineSegment ls4 = new LineSegment(lineSegment.start, projection1);
                        LineSegment ls5 = new LineSegment(projection1, lineSegment.end);
                        logicLookLines.set(0, ls4);
                        logicLookLines.set(1, ls5);
                    }
                }
            }
            return logicLookLines;
        }
    }

    /**
     * 找出与这条直线相交的弧形墙
     * @param line
     * @param wallArcs
     */
    public static ArrayList<WallModel> getIntersectingArcWalls(LineSegment line, ArrayList<WallModel> wallArcs) {
        // A wall qualifies when its chord meets the line within a 3px tolerance, the distance from
        // the line's centre to the wall line converted through halfDimen and divided by 0.05 is
        // within 24 of the wall length, and the projection of the wall midpoint is not the origin.
        ArrayList<WallModel> wallModelArrayList = new ArrayList<WallModel>();
        for(WallModel w: wallArcs){
            boolean isIntersect = GeometryUtils.segmentsIntersectWithin(w.startCorner.convertToPoint(), w.endCorner.convertToPoint(), line.start, line.end, 3.0f);
            if(isIntersect){
                PointF lineCenter = new PointF((line.start.x + line.end.x) / 2, (line.start.y + line.end.y) / 2);
                // Dividing by 0.05 reverses the 0.05 factor this class uses to turn model lengths
                // into dp in getLineStretchPoint and drawColumnBox, so the result is compared with
                // w.length in model units.
                int distanceInLines = (int)(AppUtils2.halfDimen((int) GeometryUtils.distanceToLine(lineCenter, w.startCorner.convertToPoint(), w.endCorner.convertToPoint()), FWApplication.getInstance()) / 0.05f);
                Logger.e("isRelativeInnerWall", "distanceInLines=" + distanceInLines+" , wallModel.length=" + w.length);
                PointF wallMidCenterPoint = new PointF((w.startCorner.x + w.endCorner.x) / 2, (w.startCorner.y + w.endCorner.y) / 2);
                PointF projectionPoint = GeometryUtils.projectOntoSegment(wallMidCenterPoint, line.start, line.end);
                if (Math.abs(distanceInLines - w.length) < 24 && !projectionPoint.equals(0, 0)) {
                    wallModelArrayList.add(w);
                }
            }
        }
        return wallModelArrayList;
    }

    public static void drawWallCarveLine(Canvas canvas, WallModel pts) {
        // Any exception while reading the corners or drawing is caught and ignored, so a malformed
        // wall simply draws nothing.
        try {
            PointF a = pts.startCorner.convertToPoint();
            PointF b = pts.endCorner.convertToPoint();
            drawCarveLine(canvas, new float[]{a.x, a.y, b.x, b.y});
        } catch (Exception e) {
            //绘制失败时忽略
        }
    }

    /**
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint
     * @param highlight
     * @param useAltPoints
     * @param flag2
     */
    public static void drawColumnBox(Canvas canvas, BoxModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints, boolean flag2) {
        // The diameter is scaled by 0.05 into dp and then to pixels, and half of that becomes the
        // circle radius. Example: diameter 600 gives 30dp, so the circle radius is 15dp.
        String strText = pt.boxName;
        float radius = AppUtils2.dpToPx(pt.diameter * 0.05f, app);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        if (highlight) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(circleColor);
        }
        PointF circleCentre = pt.circleCentre;
        canvas.drawCircle(circleCentre.x, circleCentre.y, radius / 2, paint);
        // One horizontal diameter is drawn at 45 degrees and then at 135 degrees, giving an X
        // inside the circle; the rotations sit inside save and restore.
        if ("圆柱".equals(strText)) {
            PointF c = new PointF(circleCentre.x - radius / 2, circleCentre.y);
            PointF d = new PointF(circleCentre.x + radius / 2, circleCentre.y);
            canvas.save();
            canvas.rotate(45, circleCentre.x, circleCentre.y);
            canvas.drawLine(c.x, c.y, d.x, d.y, paint);
            canvas.rotate(90, circleCentre.x, circleCentre.y);
            canvas.drawLine(c.x, c.y, d.x, d.y, paint);
            canvas.restore();
        } else if ("裸管道".equals(strText)) {
            // A second circle 10px smaller is drawn concentric with the first.
            canvas.drawCircle(circleCentre.x, circleCentre.y, radius / 2 - 10, paint);
        }
        drawBoxAsymptote(canvas, pt, highlight, drawAsymptoticPoint);
    }

    /**
     * Four points; the outline is a closed quad 0-1-2-3, and the name picks what goes inside it.
     */
    public static void drawSquareBox(Canvas canvas, BoxModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints, boolean uselogo) {
        ArrayList<PointF> pts;
        if (useAltPoints) {
            pts = pt.points;
        } else {
            pts = pt.points;
        }
        if (pts != null && pts.size() == 4) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(wallColor);
            }
            Path path = new Path();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            path.lineTo(pts.get(1).x, pts.get(1).y);
            path.lineTo(pts.get(2).x, pts.get(2).y);
            path.lineTo(pts.get(3).x, pts.get(3).y);
            path.lineTo(pts.get(0).x, pts.get(0).y);
            canvas.drawPath(path, paint);

            if ("方柱".equals(pt.boxName)) {
                Path path1 = new Path();
                path1.moveTo(pts.get(0).x, pts.get(0).y);
                path1.lineTo(pts.get(2).x, pts.get(2).y);
                canvas.drawPath(path1, paint);

                Path path2 = new Path();
                path2.moveTo(pts.get(1).x, pts.get(1).y);
                path2.lineTo(pts.get(3).x, pts.get(3).y);
                canvas.drawPath(path2, paint);
            } else if ("风道".equals(pt.boxName)) {
                Path path1 = new Path();
                path1.moveTo(pts.get(0).x, pts.get(0).y);
                path1.lineTo(pts.get(2).x, pts.get(2).y);
                path1.lineTo(pts.get(3).x, pts.get(3).y);
                paint.setStyle(Style.FILL);
                canvas.drawPath(path1, paint);
            } else if ("包管道".equals(pt.boxName)) {
                //取两边中较短的一边
                float length1 = GeometryUtils.distance(pts.get(0), pts.get(1));
                float length2 = GeometryUtils.distance(pts.get(0), pts.get(3));
                if (!(length1 < length2)) {
                    length1 = length2;
                }
                float girth = length1;
                float g = girth;
                g = g / 2;
                canvas.drawCircle((pts.get(0).x + pts.get(2).x) / 2, (pts.get(0).y + pts.get(2).y) / 2, g - 2, paint);
            }
            // Style is put back to STROKE after a possible fill so the guide lines below are
            // stroked.
            paint.setStyle(Paint.Style.STROKE);
            if (uselogo) {
                drawBoxAsymptote(canvas, pt, highlight, drawAsymptoticPoint);
            } else {
                paint.setColor(Color.RED);
                if (pt.contraryPoint != null && !pt.contraryPoint.equals(0, 0) && pt.droopPoint != null && !pt.droopPoint.equals(0, 0)) {
                    Logger.e("11111", "在房间不靠墙");
                    drawBoxAsymptote(canvas, pt, highlight, drawAsymptoticPoint);
                } else if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                    canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
                }
            }
        }
    }

    /**
     * 按开口名称绘制墙面上的图例符号
     * @param canvas
     * @param pt
     * @param useAltPoints
     * @param drawAsymptoticPoint
     * @param highlight
     */
    public static void drawWallSymbol(Canvas canvas, OpeningModel pt, boolean useAltPoints, boolean drawAsymptoticPoint, boolean highlight) {
        // A null opening is ignored, six points are required, and the name picks the symbol; one
        // shared path is used only for the outline.
        if (pt == null) {
            return;
        }
        ArrayList<PointF> pts = useAltPoints ? pt.points : pt.points;
        Path path = new Path();
        if (pts != null && pts.size() == 6) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (highlight) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(forbidColor);
            }
            // "水表" draws no frame: a circle 3dp in radius at the box centre with a line across it
            // turned by -45 degrees, drawn between save and restore.
            if ("水表".equals(pt.openingName)) {
                PointF topMid = new PointF((pts.get(1).x + pts.get(0).x) / 2, (pts.get(1).y + pts.get(0).y) / 2);
                PointF bottomMid = new PointF((pts.get(5).x + pts.get(4).x) / 2, (pts.get(4).y + pts.get(5).y) / 2);
                PointF center = new PointF((topMid.x + bottomMid.x) / 2, (topMid.y + bottomMid.y) / 2);
                float size = AppUtils2.dpToPx(6.0f, FWApplication.getInstance());
                float halfSize = size / 2;
                PointF left = new PointF(center.x - halfSize, center.y);
                PointF right = new PointF(center.x + halfSize, center.y);
                canvas.save();
                canvas.rotate(-45, center.x, center.y);
                canvas.drawLine(left.x, left.y, right.x, right.y, paint);
                canvas.restore();
                canvas.drawCircle(center.x, center.y, halfSize, paint);
            } else {
                // Every other name first gets the outline 0-1-4-5, so corners 0 and 4 are
                // opposite.
                path.moveTo(pts.get(0).x, pts.get(0).y);
                path.lineTo(pts.get(1).x, pts.get(1).y);
                path.lineTo(pts.get(4).x, pts.get(4).y);
                path.lineTo(pts.get(5).x, pts.get(5).y);
                path.lineTo(pts.get(0).x, pts.get(0).y);
                canvas.drawPath(path, paint);
                // Triangle 0-1-4, half of the box cut on the 0-4 diagonal, is filled; the next
                // name draws just that diagonal instead.
                if ("强电箱".equals(pt.openingName)) {
                    Path path1 = new Path();
                    path1.moveTo(pts.get(0).x, pts.get(0).y);
                    path1.lineTo(pts.get(1).x, pts.get(1).y);
                    path1.lineTo(pts.get(4).x, pts.get(4).y);
                    paint.setStyle(Style.FILL);
                    canvas.drawPath(path1, paint);
                } else if ("弱电箱".equals(pt.openingName)) {
                    canvas.drawLine(pts.get(0).x, pts.get(0).y, pts.get(4).x, pts.get(4).y, paint);
                } else if (!"空调口".equals(pt.openingName)) {
                    // Three lines split edge 0-1 into quarters; each runs to the matching point
                    // measured from corner 5, so corner 5 is expected to sit below corner 0.
                    if ("暖气片".equals(pt.openingName)) {
                        Vector2 sideVector = new Vector2(pts.get(1).x - pts.get(0).x, pts.get(1).y - pts.get(0).y);
                        float length = GeometryUtils.distance(pts.get(0), pts.get(1));
                        Vector2 stepVector = sideVector.normalized().scaled(length / 4);
                        PointF p1 = new PointF(pts.get(0).x + stepVector.x, pts.get(0).y + stepVector.y);
                        PointF p2 = new PointF(p1.x + stepVector.x, p1.y + stepVector.y);
                        PointF p3 = new PointF(p2.x + stepVector.x, p2.y + stepVector.y);
                        PointF p4 = new PointF(pts.get(5).x + stepVector.x, pts.get(5).y + stepVector.y);
                        PointF p5 = new PointF(p4.x + stepVector.x, p4.y + stepVector.y);
                        PointF p6 = new PointF(p5.x + stepVector.x, p5.y + stepVector.y);
                        canvas.drawLine(p1.x, p1.y, p4.x, p4.y, paint);
                        canvas.drawLine(p2.x, p2.y, p5.x, p5.y, paint);
                        canvas.drawLine(p3.x, p3.y, p6.x, p6.y, paint);
                    } else if ("壁挂炉".equals(pt.openingName)) {
                        Vector2 heightVector = new Vector2(pts.get(5).x - pts.get(0).x, pts.get(5).y - pts.get(0).y);
                        float height = GeometryUtils.distance(pts.get(0), pts.get(5));
                        Vector2 stepVector = heightVector.normalized().scaled(height / 5);
                        PointF p1 = new PointF(pts.get(0).x + stepVector.x, pts.get(0).y + stepVector.y);
                        PointF p2 = new PointF(pts.get(1).x + stepVector.x, pts.get(1).y + stepVector.y);
                        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                    } else if ("燃气表".equals(pt.openingName)) {
                        Vector2 heightVector = new Vector2(pts.get(5).x - pts.get(0).x, pts.get(5).y - pts.get(0).y);
                        float height = GeometryUtils.distance(pts.get(0), pts.get(5));
                        Vector2 stepVector = heightVector.normalized().scaled(height / 2);
                        PointF p1 = new PointF(pts.get(0).x + stepVector.x, pts.get(0).y + stepVector.y);
                        PointF p2 = new PointF(pts.get(1).x + stepVector.x, pts.get(1).y + stepVector.y);
                        paint.setTextSize(20);
                        paint.setTextAlign(Paint.Align.CENTER);
                        Path path1 = new Path();
                        path1.moveTo(p2.x, p2.y);
                        path1.lineTo(p1.x, p1.y);
                        canvas.drawTextOnPath("G", path1, 0, getFontHeight(paint) / 2 / 2, paint);
                    } else if ("上水口".equals(pt.openingName)) {
                        Vector2 sideVector = new Vector2(pts.get(1).x - pts.get(0).x, pts.get(1).y - pts.get(0).y);
                        float quarterLength = GeometryUtils.distance(pts.get(0), pts.get(1)) / 4;
                        Vector2 stepVector = sideVector.normalized().scaled(quarterLength);
                        PointF p1 = new PointF(pts.get(0).x + stepVector.x, pts.get(0).y + stepVector.y);
                        Vector2 doubleStep = stepVector.scaled(2);
                        PointF p2 = new PointF(p1.x + doubleStep.x, p1.y + doubleStep.y);
                        Vector2 heightVector = new Vector2(pts.get(5).x - pts.get(0).x, pts.get(5).y - pts.get(0).y);
                        float halfHeight = GeometryUtils.distance(pts.get(0), pts.get(5)) / 2;
                        Vector2 heightStep = heightVector.normalized().scaled(halfHeight);
                        PointF p3 = new PointF(p1.x + heightStep.x, p1.y + heightStep.y);
                        PointF p4 = new PointF(p2.x + heightStep.x, p2.y + heightStep.y);
                        canvas.drawCircle(p3.x, p3.y, 4, paint);
                        canvas.drawCircle(p4.x, p4.y, 4, paint);
                    } else if ("开关".equals(pt.openingName)) {
                        Vector2 sideVector = new Vector2(pts.get(0).x - pts.get(1).x, pts.get(0).y - pts.get(1).y);
                        float length = GeometryUtils.distance(pts.get(0), pts.get(1));
                        Vector2 stepVector = sideVector.normalized().scaled(length / 5);
                        PointF p1 = new PointF(pts.get(4).x + stepVector.x, pts.get(4).y + stepVector.y);
                        PointF p2 = new PointF(pts.get(1).x + stepVector.x, pts.get(1).y + stepVector.y);
                        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                    } else if ("强插".equals(pt.openingName)) {
                        Vector2 sideVector = new Vector2(pts.get(1).x - pts.get(0).x, pts.get(1).y - pts.get(0).y);
                        float length = GeometryUtils.distance(pts.get(0), pts.get(1));
                        Vector2 stepVector = sideVector.normalized().scaled(length / 4);
                        PointF p1 = new PointF(pts.get(0).x + stepVector.x, pts.get(0).y + stepVector.y);
                        PointF p2 = new PointF(p1.x + stepVector.x, p1.y + stepVector.y);
                        PointF p3 = new PointF(p2.x + stepVector.x, p2.y + stepVector.y);
                        Vector2 heightVector = new Vector2(pts.get(5).x - pts.get(0).x, pts.get(5).y - pts.get(0).y);
                        float height = GeometryUtils.distance(pts.get(0), pts.get(5));
                        Vector2 heightStep = heightVector.normalized().scaled(height / 4);
                        PointF p4 = new PointF(p1.x + heightStep.x, p1.y + heightStep.y);
                        PointF p5 = new PointF(p4.x + heightStep.x, p4.y + heightStep.y);
                        PointF p6 = new PointF(p3.x + heightStep.x, p3.y + heightStep.y);
                        PointF p7 = new PointF(p6.x + heightStep.x, p6.y + heightStep.y);
                        Vector2 doubleStep = heightStep.scaled(2);
                        PointF p8 = new PointF(p2.x + doubleStep.x, p2.y + doubleStep.y);
                        Vector2 halfStep = doubleStep.scaled(0.5f);
                        PointF p9 = new PointF(p8.x + halfStep.x, p8.y + halfStep.y);
                        canvas.drawLine(p4.x, p4.y, p5.x, p5.y, paint);
                        canvas.drawLine(p8.x, p8.y, p9.x, p9.y, paint);
                        canvas.drawLine(p6.x, p6.y, p7.x, p7.y, paint);
                    } else if ("弱插".equals(pt.openingName)) {
                        // Corners 0 and 4 are opposite, so centre - p0 equals p4 - centre and each
                        // vertex lands 20% of the way from the centre to its corner, drawing a
                        // smaller copy of the frame.
                        PointF topMid = new PointF((pts.get(1).x + pts.get(0).x) / 2,
                                (pts.get(1).y + pts.get(0).y) / 2);
                        PointF bottomMid = new PointF((pts.get(5).x + pts.get(4).x) / 2,
                                (pts.get(4).y + pts.get(5).y) / 2);
                        PointF center = new PointF((topMid.x + bottomMid.x) / 2, (topMid.y + bottomMid.y) / 2);
                        Vector2 vector1 = new Vector2(center.x - pts.get(0).x, center.y - pts.get(0).y).scaled(0.8f);
                        PointF p1 = new PointF(pts.get(0).x + vector1.x, pts.get(0).y + vector1.y);
                        Vector2 vector2 = vector1.negatedOf(vector1);
                        PointF p2 = new PointF(pts.get(4).x + vector2.x, pts.get(4).y + vector2.y);
                        Vector2 vector3 = new Vector2(center.x - pts.get(1).x, center.y - pts.get(1).y).scaled(0.8f);
                        PointF p3 = new PointF(pts.get(1).x + vector3.x, pts.get(1).y + vector3.y);
                        Vector2 vector4 = vector3.negatedOf(vector3);
                        PointF p4 = new PointF(pts.get(5).x + vector4.x, pts.get(5).y + vector4.y);
                        Path path1 = new Path();
                        path1.moveTo(p1.x, p1.y);
                        path1.lineTo(p3.x, p3.y);
                        path1.lineTo(p2.x, p2.y);
                        path1.lineTo(p4.x, p4.y);
                        path1.lineTo(p1.x, p1.y);
                        canvas.drawPath(path1, paint);
                    } else {
                        // Any name not handled above, except "门禁", goes to drawMarkOpening and
                        // returns at once, so that routine draws the outline again and its own
                        // guide line.
                        if (!"门禁".equals(pt.openingName)) {
                            drawMarkOpening(canvas, pt, useAltPoints, drawAsymptoticPoint, highlight);
                            return;
                        }
                        // "门禁" gets the switch line, a fifth of the width from edge 1-4, plus a
                        // dashed line a quarter of the height down.
                        Vector2 sideVector = new Vector2(pts.get(0).x - pts.get(1).x, pts.get(0).y - pts.get(1).y);
                        float length = GeometryUtils.distance(pts.get(0), pts.get(1));
                        Vector2 stepVector = sideVector.normalized().scaled(length / 5);
                        PointF p1 = new PointF(pts.get(4).x + stepVector.x, pts.get(4).y + stepVector.y);
                        PointF p2 = new PointF(pts.get(1).x + stepVector.x, pts.get(1).y + stepVector.y);
                        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                        Vector2 heightVector = new Vector2(pts.get(5).x - pts.get(0).x, pts.get(5).y - pts.get(0).y);
                        float height = GeometryUtils.distance(pts.get(0), pts.get(5));
                        Vector2 heightStep = heightVector.normalized().scaled(height / 4);
                        PointF p3 = new PointF(pts.get(0).x + heightStep.x, pts.get(0).y + heightStep.y);
                        PointF p4 = new PointF(pts.get(1).x + heightStep.x, pts.get(1).y + heightStep.y);
                        Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        if (highlight) {
                            dashPaint.setColor(Color.RED);
                        } else {
                            dashPaint.setColor(lineColor);
                        }
                        dashPaint.setStyle(Style.STROKE);
                        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 3));
                        Path path1 = new Path();
                        path1.moveTo(p3.x, p3.y);
                        path1.lineTo(p4.x, p4.y);
                        canvas.drawPath(path1, dashPaint);
                    }
                }
            }
            //AsymptotePoints辅助点
            if (drawAsymptoticPoint && pt.asymptotePoint1 != null && pt.asymptotePoint2 != null) {
                paint.setColor(Color.RED);
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }
    }

    /**
     * 按盒子名称绘制地面上的图例符号
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint
     * @param highlight
     * @param useAltPoints
     * @param drawModel
     */
    public static void drawFloorSymbol(Canvas canvas, BoxModel pt, boolean drawAsymptoticPoint, boolean highlight, boolean useAltPoints, DrawModel drawModel) {
        // size is 5.5dp; each symbol is centred on circleCentre, and the name picks its shape.
        String strText = pt.boxName;
        float size = AppUtils2.dpToPx(5.5f, app);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        if (highlight) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(circleColor);
        }
        // A circle of half the size (2.75dp) with a horizontal line across it.
        if ("马桶".equals(strText)) {
            PointF circleCentre = pt.circleCentre;
            float halfSize = size / 2;
            PointF left = new PointF(circleCentre.x - halfSize, circleCentre.y);
            PointF right = new PointF(circleCentre.x + halfSize, circleCentre.y);
            canvas.drawLine(left.x, left.y, right.x, right.y, paint);
            canvas.drawCircle(circleCentre.x, circleCentre.y, halfSize, paint);
        } else if ("地漏".equals(strText)) {
            PointF circleCentre = pt.circleCentre;
            float halfSize = size / 2;
            PointF left = new PointF(circleCentre.x - halfSize, circleCentre.y);
            PointF right = new PointF(circleCentre.x + halfSize, circleCentre.y);
            PointF top = new PointF(circleCentre.x, circleCentre.y - halfSize);
            PointF bottom = new PointF(circleCentre.x, circleCentre.y + halfSize);
            canvas.drawLine(left.x, left.y, right.x, right.y, paint);
            canvas.drawLine(top.x, top.y, bottom.x, bottom.y, paint);
            canvas.drawCircle(circleCentre.x, circleCentre.y, halfSize, paint);
        } else if ("下水位".contains(strText)) {
            PointF circleCentre = pt.circleCentre;
            canvas.drawCircle(circleCentre.x, circleCentre.y, size / 2, paint);
        } else if ("上水位".contains(strText)) {
            PointF circleCentre = pt.circleCentre;
            float halfWidth = AppUtils2.dpToPx(10.0f, app) / 2;
            float halfHeight = halfWidth / 2;
            PointF topLeft = new PointF(circleCentre.x - halfWidth, circleCentre.y - halfHeight);
            PointF topRight = new PointF(circleCentre.x + halfWidth, circleCentre.y - halfHeight);
            PointF bottomRight = new PointF(circleCentre.x + halfWidth, circleCentre.y + halfHeight);
            PointF bottomLeft = new PointF(circleCentre.x - halfWidth, circleCentre.y + halfHeight);
            Vector2 widthVector = new Vector2(topRight.x - topLeft.x, topRight.y - topLeft.y);
            float width = GeometryUtils.distance(topLeft, topRight);
            Vector2 widthStep = widthVector.normalized().scaled(width / 4);
            PointF p1 = new PointF(topLeft.x + widthStep.x, topLeft.y + widthStep.y);
            Vector2 doubleStep = widthStep.scaled(2);
            PointF p2 = new PointF(p1.x + doubleStep.x, p1.y + doubleStep.y);
            Vector2 heightVector = new Vector2(bottomLeft.x - topLeft.x, bottomLeft.y - topLeft.y);
            float height = GeometryUtils.distance(topLeft, bottomLeft);
            Vector2 heightStep = heightVector.normalized().scaled(height / 2);
            PointF p3 = new PointF(p1.x + heightStep.x, p1.y + heightStep.y);
            PointF p4 = new PointF(p2.x + heightStep.x, p2.y + heightStep.y);
            float holeRadius = halfWidth / 3;
            canvas.drawCircle(p3.x, p3.y, holeRadius, paint);
            canvas.drawCircle(p4.x, p3.y, holeRadius, paint);
            Path path = new Path();
            path.moveTo(topLeft.x, topLeft.y);
            path.lineTo(topRight.x, topRight.y);
            path.lineTo(bottomRight.x, bottomRight.y);
            path.lineTo(bottomLeft.x, bottomLeft.y);
            path.lineTo(topLeft.x, topLeft.y);
            canvas.drawPath(path, paint);
        } else {
            if (!"地插".equals(strText)) {
                drawPointBox(canvas, pt, drawAsymptoticPoint, highlight, useAltPoints, drawModel);
                return;
            }
            // A fixed 30px square, not scaled by density, with the same three-stroke pattern as
            // the wall socket symbol.
            PointF circleCentre = pt.circleCentre;
            PointF topLeft = new PointF(circleCentre.x - 15, circleCentre.y - 15);
            PointF topRight = new PointF(circleCentre.x + 15, circleCentre.y - 15);
            PointF bottomRight = new PointF(circleCentre.x + 15, circleCentre.y + 15);
            PointF bottomLeft = new PointF(circleCentre.x - 15, circleCentre.y + 15);
            Vector2 widthVector = new Vector2(bottomRight.x - bottomLeft.x, bottomRight.y - bottomLeft.y);
            float width = GeometryUtils.distance(bottomLeft, bottomRight);
            Vector2 widthStep = widthVector.normalized().scaled(width / 4);
            PointF p1 = new PointF(bottomLeft.x + widthStep.x, bottomLeft.y + widthStep.y);
            PointF p2 = new PointF(p1.x + widthStep.x, p1.y + widthStep.y);
            PointF p3 = new PointF(p2.x + widthStep.x, p2.y + widthStep.y);
            Vector2 heightVector = new Vector2(topLeft.x - bottomLeft.x, topLeft.y - bottomLeft.y);
            float height = GeometryUtils.distance(bottomLeft, topLeft);
            Vector2 heightStep = heightVector.normalized().scaled(height / 4);
            PointF p4 = new PointF(p1.x + heightStep.x, p1.y + heightStep.y);
            PointF p5 = new PointF(p4.x + heightStep.x, p4.y + heightStep.y);
            PointF p6 = new PointF(p3.x + heightStep.x, p3.y + heightStep.y);
            PointF p7 = new PointF(p6.x + heightStep.x, p6.y + heightStep.y);
            Vector2 doubleStep = heightStep.scaled(2);
            PointF p8 = new PointF(p2.x + doubleStep.x, p2.y + doubleStep.y);
            Vector2 halfStep = doubleStep.scaled(0.5f);
            PointF p9 = new PointF(p8.x + halfStep.x, p8.y + halfStep.y);
            canvas.drawLine(p4.x, p4.y, p5.x, p5.y, paint);
            canvas.drawLine(p8.x, p8.y, p9.x, p9.y, paint);
            canvas.drawLine(p6.x, p6.y, p7.x, p7.y, paint);
            Path path = new Path();
            path.moveTo(bottomLeft.x, bottomLeft.y);
            path.lineTo(bottomRight.x, bottomRight.y);
            path.lineTo(topRight.x, topRight.y);
            path.lineTo(topLeft.x, topLeft.y);
            path.lineTo(bottomLeft.x, bottomLeft.y);
            canvas.drawPath(path, paint);
        }
        // Reached by every branch except the delegated one.
        drawBoxAsymptote(canvas, pt, highlight, drawAsymptoticPoint);
    }

    /**
     * Passing a null DrawModel means the arc is drawn without a length label; flag still turns it
     * red.
     */
    public static void drawArcWallWithAsymptote(Canvas canvas, WallModel wallModel, boolean drawAsymptoticPoint, boolean flag) {
        drawArcWall(canvas, wallModel, null, flag);
        if (drawAsymptoticPoint) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Style.FILL);
            paint.setColor(Color.RED);
            if (wallModel.asymptotePoint1 != null && wallModel.asymptotePoint2 != null) {
                canvas.drawLine(wallModel.asymptotePoint1.x, wallModel.asymptotePoint1.y, wallModel.asymptotePoint2.x, wallModel.asymptotePoint2.y, paint);
            }
        }
    }

    /**
     * 10px red dot at the corner's position; a null corner draws nothing. drawPoint below is the
     * same for a PointF.
     */
    public static void drawCorner(Canvas canvas, CornerModel cornerModel) {
        if (cornerModel != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(cornerModel.x, cornerModel.y, 10, paint);
        }
    }

    public static void drawPoint(Canvas canvas, PointF point) {
        if (point != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(point.x, point.y, 10, paint);
        }
    }

    /**
     * 绘制角度数值和角度弧线
     */
    public static void drawAngle(Canvas canvas, int angle, PointF vertex, PointF firstPoint, PointF secondStart, PointF secondEnd, float currRotate) {
        // Label text size 28px in red. A straight angle gets its own branch because its two unit
        // vectors point opposite ways and sum to zero, leaving no bisector direction.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL);
        paint.setTextSize(28);
        if (angle == 180) {
            // When the first point shares the vertex's y the arm is horizontal, so the label goes
            // below and the half-arc above; otherwise the half-arc bows to the right of the
            // vertex.
            if (vertex.y == firstPoint.y) {
                canvas.drawText(angle + "°", vertex.x - 30, vertex.y + 30, paint);
                drawDashedArc(new PointF(vertex.x - 50, vertex.y), new PointF(vertex.x, vertex.y - 50), new PointF(vertex.x + 50, vertex.y),
                        canvas);
            } else {
                canvas.drawText(angle + "°", vertex.x + 30, vertex.y - 2, paint);
                drawDashedArc(new PointF(vertex.x, vertex.y - 50), new PointF(vertex.x + 50, vertex.y), new PointF(vertex.x, vertex.y + 50),
                        canvas);
            }
        } else {
            // Both arms become 50px vectors; the first points from the vertex to firstPoint, the
            // second follows secondStart to secondEnd, so that segment must start at the vertex
            // side.
            Vector2 firstVector = new Vector2(firstPoint.x - vertex.x, firstPoint.y - vertex.y).normalized().scaled(50);
            Vector2 secondVector = new Vector2(secondEnd.x - secondStart.x, secondEnd.y - secondStart.y).normalized().scaled(50);
            //两边方向之和即角平分线方向
            Vector2 bisector = firstVector.plus(secondVector).normalized().scaled(70);
            // Example: arms (50,0) and (0,50) give a bisector of about (49.5,49.5), so the label
            // is at vertex + (44.5,44.5), counter-rotated about that point.
            canvas.save();
            canvas.rotate(-currRotate, vertex.x + bisector.x - 5, vertex.y + bisector.y - 5);
            canvas.drawText(angle + "°", vertex.x + bisector.x - 5, vertex.y + bisector.y - 5, paint);
            canvas.restore();
            // The arc runs between the arm ends through a 50px bisector point used as control. In
            // the example the chord midpoint is (25,25), the control (35.4,35.4) and the arc apex
            // about (30.2,30.2).
            Vector2 arcVector = bisector.normalized().scaled(50);
            drawDashedArc(new PointF(firstVector.x + vertex.x, firstVector.y + vertex.y), new PointF(arcVector.x + vertex.x, arcVector.y + vertex.y),
                    new PointF(secondVector.x + vertex.x, secondVector.y + vertex.y), canvas);
        }
    }

    /**
     * Same curve as drawArc, but red and dashed 10 on 10 off; calcControlPoint returns b, so the
     * curve bends toward b without reaching it.
     */
    public static void drawDashedArc(PointF a, PointF b, PointF c, Canvas canvas) {
        PointF cPoint = calcControlPoint(a, b, c);
        Path quadPath = new Path();
        quadPath.moveTo(a.x, a.y);
        quadPath.quadTo(cPoint.x, cPoint.y, c.x, c.y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        canvas.drawPath(quadPath, paint);
    }

    /**
     * 绘制四边形房间，可标记 1、2 两个边的序号以及选中的墙体
     */
    public static void drawRectRoom(Canvas canvas, RoomModel roomModel, boolean isSelected, float currRotate, ArrayList wallGroups) {
        // Fill, outline and all marks are skipped for a null room, null points or an empty list.
        // Markers and groups read indexes up to 3, so those need at least four points.
        if (roomModel != null && roomModel.points != null) {
            ArrayList<PointF> points = roomModel.points;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (points.size() > 0) {
                Path path = new Path();
                path.moveTo(points.get(0).x, points.get(0).y);
                for (PointF p : points) {
                    path.lineTo(p.x, p.y);
                }
                path.lineTo(points.get(0).x, points.get(0).y);
                paint.setColor(Color.WHITE);
                paint.setAlpha(123);
                paint.setStyle(Style.FILL);
                canvas.drawPath(path, paint);
                paint.setColor(lineColor);
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(3);
                // The outline is 3px in the line colour; it becomes red and 5px only when selected
                // and no wall groups are shown, since groups mark the chosen walls instead.
                if (isSelected && wallGroups == null) {
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(5);
                }
                canvas.drawPath(path, paint);
                if (roomModel.asymptotePoint1 != null && roomModel.asymptotePoint2 != null) {
                    paint.setColor(Color.RED);
                    // When not selected, the guide line is moved 10px in the direction from corner
                    // 2 to corner 1 so it does not sit on the outline.
                    if (!isSelected) {
                        Vector2 offsetVector = new Vector2(roomModel.points.get(1).x - roomModel.points.get(2).x,
                                roomModel.points.get(1).y - roomModel.points.get(2).y).normalized().scaled(10);
                        canvas.drawLine(roomModel.asymptotePoint1.x + offsetVector.x, roomModel.asymptotePoint1.y + offsetVector.y,
                                roomModel.asymptotePoint2.x + offsetVector.x, roomModel.asymptotePoint2.y + offsetVector.y, paint);
                    }
                    // Marker 1 sits on the midpoint of edge 2-3 and marker 2 on edge 1-2, each an
                    // orange disc 27.5px in radius with the number counter-rotated against the
                    // view.
                    float mark1X = (points.get(2).x + points.get(3).x) / 2;
                    float mark1Y = (points.get(2).y + points.get(3).y) / 2;
                    float mark2X = (points.get(2).x + points.get(1).x) / 2;
                    float mark2Y = (points.get(2).y + points.get(1).y) / 2;
                    paint.setColor(Color.parseColor("#ffa500"));
                    paint.setStyle(Style.FILL);
                    canvas.drawCircle(mark1X, mark1Y, 27.5f, paint);
                    canvas.drawCircle(mark2X, mark2Y, 27.5f, paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(35);
                    paint.setColor(textColor);
                    int textHeight = (int) getFontHeight(paint) - 6;
                    path.reset();
                    path.moveTo(mark1X - 40, mark1Y);
                    path.lineTo(mark1X + 40, mark1Y);
                    canvas.save();
                    float rotate = -currRotate;
                    canvas.rotate(rotate, mark1X, mark1Y);
                    // Integer division runs before the conversion to float. Example: a font height
                    // of 41 gives 35 after subtracting 6, and 35 / 2 = 17.
                    float textOffset = textHeight / 2;
                    canvas.drawTextOnPath("1", path, 0, textOffset, paint);
                    canvas.restore();
                    path.reset();
                    path.moveTo(mark2X - 40, mark2Y);
                    path.lineTo(mark2X + 40, mark2Y);
                    canvas.save();
                    canvas.rotate(rotate, mark2X, mark2Y);
                    canvas.drawTextOnPath("2", path, 0, textOffset, paint);
                    canvas.restore();
                }
                // wallGroups holds three lists; each non-empty list is drawn in red along with one
                // room edge: the first with edge 0-1, the second with 1-2, the third with 0-3.
                if (wallGroups != null) {
                    ArrayList firstWalls = (ArrayList) wallGroups.get(0);
                    ArrayList secondWalls = (ArrayList) wallGroups.get(1);
                    ArrayList thirdWalls = (ArrayList) wallGroups.get(2);
                    paint.setColor(Color.RED);
                    for (WallModel wallModel : (ArrayList<WallModel>) firstWalls) {
                        canvas.drawLine(wallModel.startCorner.x, wallModel.startCorner.y, wallModel.endCorner.x,
                                wallModel.endCorner.y, paint);
                    }
                    if (firstWalls.size() > 0) {
                        canvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, paint);
                    }
                    for (WallModel wallModel : (ArrayList<WallModel>) secondWalls) {
                        canvas.drawLine(wallModel.startCorner.x, wallModel.startCorner.y, wallModel.endCorner.x,
                                wallModel.endCorner.y, paint);
                    }
                    if (secondWalls.size() > 0) {
                        canvas.drawLine(points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y, paint);
                    }
                    for (WallModel wallModel : (ArrayList<WallModel>) thirdWalls) {
                        canvas.drawLine(wallModel.startCorner.x, wallModel.startCorner.y, wallModel.endCorner.x,
                                wallModel.endCorner.y, paint);
                    }
                    if (thirdWalls.size() > 0) {
                        canvas.drawLine(points.get(0).x, points.get(0).y, points.get(3).x, points.get(3).y, paint);
                    }
                }
            }
        }
    }

    /**
     * Dashed 10 on 10 off with phase 0; no stroke width is set, so it is a hairline in the line
     * colour.
     */
    static void drawDashedLine(Canvas canvas, PointF a, PointF b) {
        Paint paint = new Paint();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        Path path = new Path();
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制测量按钮
     *
     * @return 按钮所在区域
     */
    static RectF drawMeasureButton(Canvas canvas, float left, float top) {
        // Draws a 100x80 filled box at left, top with the label centred at left + 50 and its
        // baseline at top + 45, and returns the box for touch hit testing.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FA8100"));
        float right = left + 100;
        float bottom = top + 80;
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setTextSize(30);
        Rect bounds = new Rect();
        paint.getTextBounds("测量", 0, "测量".length(), bounds);
        canvas.drawText("测量", 50 + left - bounds.width() / 2, 45 + top, paint);
        return new RectF(left, top, right, bottom);
    }

    /**
     * Red arc for an arc wall, built from its corners and control point, otherwise a red line; a
     * null wall draws nothing.
     */
    public static void drawHighlightedWall(Canvas canvas, WallModel wallModel) {
        if (wallModel != null) {
            if (wallModel.isArcwall == 1) {
                drawArc(wallModel.startCorner.convertToPoint(), wallModel.arcControlPoint, wallModel.endCorner.convertToPoint(), canvas,
                        true);
            } else {
                drawLine(canvas, wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), Color.RED);
            }
        }
    }

    /**
     * 绘制四条墙体标尺，两端刻度长，中间刻度短
     */
    public static void drawWallMarks(Canvas canvas, ArrayList<DrawModel.WallMark> wallMarks) {
        // Exactly four marks are required. Each mark's first and last points get 44px cross ticks,
        // inner points get 12px ticks, and a spine joins the first point to the last.
        try {
            if (wallMarks != null && wallMarks.size() == 4) {
                Paint paint = new Paint();
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(1.5f);
                paint.setColor(lineColor);
                DrawModel.WallMark mark = wallMarks.get(0);
                int size = mark.points.size();
                // Mark 0 has horizontal inner ticks pointing left of each point; mark 2, drawn
                // next, has them pointing right.
                for (int i = 0; i < size; i++) {
                    if (i != 0 && i != size - 1) {
                        canvas.drawLine(mark.points.get(i).x - 12, mark.points.get(i).y, mark.points.get(i).x,
                                mark.points.get(i).y, paint);
                    } else {
                        canvas.drawLine(mark.points.get(i).x - 22, mark.points.get(i).y,
                                mark.points.get(i).x + 22, mark.points.get(i).y, paint);
                    }
                }
                canvas.drawLine(mark.points.get(0).x, mark.points.get(0).y, mark.points.get(size - 1).x, mark.points.get(size - 1).y, paint);

                DrawModel.WallMark mark1 = wallMarks.get(2);
                int size1 = mark1.points.size();
                for (int i = 0; i < size1; i++) {
                    if (i != 0 && i != size1 - 1) {
                        canvas.drawLine(mark1.points.get(i).x + 12, mark1.points.get(i).y, mark1.points.get(i).x,
                                mark1.points.get(i).y, paint);
                    } else {
                        canvas.drawLine(mark1.points.get(i).x - 22, mark1.points.get(i).y,
                                mark1.points.get(i).x + 22, mark1.points.get(i).y, paint);
                    }
                }
                canvas.drawLine(mark1.points.get(0).x, mark1.points.get(0).y, mark1.points.get(size1 - 1).x, mark1.points.get(size1 - 1).y, paint);

                // Marks 1 and 3 are vertical rulers: inner ticks point up for mark 1 and down for
                // mark 3, and end ticks span 22px above and below.
                DrawModel.WallMark mark2 = wallMarks.get(1);
                int size2 = mark2.points.size();
                for (int i = 0; i < size2; i++) {
                    if (i != 0 && i != size2 - 1) {
                        canvas.drawLine(mark2.points.get(i).x, mark2.points.get(i).y - 12, mark2.points.get(i).x,
                                mark2.points.get(i).y, paint);
                    } else {
                        canvas.drawLine(mark2.points.get(i).x, mark2.points.get(i).y - 22, mark2.points.get(i).x,
                                mark2.points.get(i).y + 22, paint);
                    }
                }
                canvas.drawLine(mark2.points.get(0).x, mark2.points.get(0).y, mark2.points.get(size2 - 1).x, mark2.points.get(size2 - 1).y, paint);

                DrawModel.WallMark mark3 = wallMarks.get(3);
                int size3 = mark3.points.size();
                for (int i = 0; i < size3; i++) {
                    if (i != 0 && i != size3 - 1) {
                        canvas.drawLine(mark3.points.get(i).x, mark3.points.get(i).y + 12, mark3.points.get(i).x,
                                mark3.points.get(i).y, paint);
                    } else {
                        canvas.drawLine(mark3.points.get(i).x, mark3.points.get(i).y - 22, mark3.points.get(i).x,
                                mark3.points.get(i).y + 22, paint);
                    }
                }
                canvas.drawLine(mark3.points.get(0).x, mark3.points.get(0).y, mark3.points.get(size3 - 1).x, mark3.points.get(size3 - 1).y, paint);
            }
        } catch (Exception e) {
            //绘制失败时忽略
        }
    }

    /**
     * @param canvas
     * @param pt
     * @param drawAsymptoticPoint
     * @param isSelected
     * @param isAltPoint
     */
    public static void drawArcOpening(Canvas canvas, OpeningModel pt, boolean drawAsymptoticPoint, boolean isSelected, boolean isAltPoint) {
        // Six points are required. Sides 1-5 and 0-4 are straight, and the three edges 1-0, 2-3
        // and 5-4 are drawn as arcs through points moved along the unit direction from the
        // midpoint of 0-1 toward the midpoint of 2-3.
        ArrayList<PointF> pts = pt.points;
        if (pts != null && pts.size() == 6) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
            if (isSelected) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(openingColor);
            }
            canvas.drawLine(pts.get(1).x, pts.get(1).y, pts.get(5).x, pts.get(5).y, paint);
            canvas.drawLine(pts.get(0).x, pts.get(0).y, pts.get(4).x, pts.get(4).y, paint);

            float xRatio = ((pts.get(2).x + pts.get(3).x) / 2 - (pts.get(0).x + pts.get(1).x) / 2);
            float yRatio = ((pts.get(2).y + pts.get(3).y) / 2 - (pts.get(0).y + pts.get(1).y) / 2);

            Vector2 vector2 = new Vector2(xRatio, yRatio);
            vector2 = vector2.normalize();
            float displayLength = 7.5f;
            // On an arc wall each edge bows outward by stretchLength / 20 pixels from its own
            // midpoint. Example: stretchLength 400 gives 20px.
            if (pt.wallModel != null && pt.wallModel.isArcwall == 1) {
                Logger.e("MathUtil", "isArcWall");
                Vector2 offsetVector = vector2.scaled(pt.wallModel.stretchLength / 20);

                PointF controlPoint1 = new PointF(offsetVector.getX() + (pts.get(0).x + pts.get(1).x) / 2, offsetVector.getY() + (pts.get(0).y + pts.get(1).y) / 2);
                PointF controlPoint2 = new PointF(offsetVector.getX() + (pts.get(2).x + pts.get(3).x) / 2, offsetVector.getY() + (pts.get(2).y + pts.get(3).y) / 2);
                PointF controlPoint3 = new PointF(offsetVector.getX() + (pts.get(4).x + pts.get(5).x) / 2, offsetVector.getY() + (pts.get(4).y + pts.get(5).y) / 2);
                drawOpeningArc(pts.get(1), controlPoint1, pts.get(0), canvas, isSelected);
                drawOpeningArc(pts.get(2), controlPoint2, pts.get(3), canvas, isSelected);
                drawOpeningArc(pts.get(5), controlPoint3, pts.get(4), canvas, isSelected);
            } else {
                // On a straight wall the three points sit 7.5, 15 and 22.5px from the midpoint of
                // edge 0-1, the last two also measured from that edge rather than their own.
                Vector2 offsetVector1 = vector2.scaled(displayLength);
                PointF controlPoint1 = new PointF(offsetVector1.getX() + (pts.get(0).x + pts.get(1).x) / 2, offsetVector1.getY() + (pts.get(0).y + pts.get(1).y) / 2);
                Vector2 offsetVector2 = vector2.scaled(displayLength * 2);
                PointF controlPoint2 = new PointF(offsetVector2.getX() + (pts.get(0).x + pts.get(1).x) / 2, offsetVector2.getY() + (pts.get(0).y + pts.get(1).y) / 2);
                Vector2 offsetVector3 = vector2.scaled(displayLength * 3);
                PointF controlPoint3 = new PointF(offsetVector3.getX() + (pts.get(0).x + pts.get(1).x) / 2, offsetVector3.getY() + (pts.get(0).y + pts.get(1).y) / 2);
                drawOpeningArc(pts.get(1), controlPoint1, pts.get(0), canvas, isSelected);
                drawOpeningArc(pts.get(2), controlPoint2, pts.get(3), canvas, isSelected);
                drawOpeningArc(pts.get(5), controlPoint3, pts.get(4), canvas, isSelected);
            }

            //AsymptotePoints辅助点
            if (pt.asymptotePoint1 != null && pt.asymptotePoint2 != null && drawAsymptoticPoint) {
                // The guide line is skipped when the opening's width equals the host wall's
                // distance; the return ends the method there.
                if (pt.wallModel != null && pt.width == pt.wallModel.distance) {
                    return;
                }
                paint.setColor(Color.RED);
                canvas.drawLine(pt.asymptotePoint1.x, pt.asymptotePoint1.y, pt.asymptotePoint2.x, pt.asymptotePoint2.y, paint);
            }
        }
    }

    /**
     * 绘制经过 b 点的弧形
     *
     * @param a      起点
     * @param b      弧线经过的点
     * @param c      终点
     * @param canvas
     * @param flag   true 时以红色绘制
     */
    public static void drawOpeningArc(PointF a, PointF b, PointF c, Canvas canvas, boolean flag) {
        //计算控制点
        float x = b.x * 2 - a.x * 0.5f - c.x * 0.5f;
        // This is the control point that makes the quadratic pass through b at its midpoint: 0.25a
        // + 0.5 * control + 0.25c = b. Example: a=(0,0), b=(50,20), c=(100,0) give the control
        // (50,40).
        float y = b.y * 2 - a.y * 0.5f - c.y * 0.5f;

        PointF cPoint = new PointF(x, y);
        Path quadPath = new Path();
        quadPath.moveTo(a.x, a.y);
        quadPath.quadTo(cPoint.x, cPoint.y, c.x, c.y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (flag) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(DrawHelper.openingColor);
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(AppUtils2.dpToPx(1.0f, app));
        canvas.drawPath(quadPath, paint);
    }
}
