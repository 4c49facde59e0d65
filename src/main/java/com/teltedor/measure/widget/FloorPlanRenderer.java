/*
 * Renders a floor-plan DrawModel onto an Android Canvas: straight and curved walls, room fills
 * with names and areas, openings, boxes, dimension labels, text callouts and a scale-plate ruler.
 * Geometry stays in model coordinates and is mapped to screen pixels through the shared Matrix at
 * draw time. Several derived Paths, the dimension label list and the scale plate are built lazily
 * on first use and cached until clear() runs. draw() paints the whole model in a fixed layer
 * order, while the public draw* helpers paint single elements or overlays onto a Canvas the caller
 * already holds. A handful of shared Paint objects are reconfigured by many methods, so each
 * method sets the attributes it needs and several put defaults back afterwards.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.geometry.WallGroup;
import com.teltedor.measure.model.BiaochiModel;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.threeDView.NativeLib;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.view.flat.FlatPathBuilder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class FloorPlanRenderer {
    /**
     * drawCallout leaves out the small index number when its calloutSize argument equals -1, the
     * value held here.
     */
    private static final int NO_NUMBER = -1;
    private static final int ONE_DECIMAL = 1;
    private static final int NUMBER_TEXT_SIZE = 18;
    private static final int TEXT_GRAY = Color.parseColor("#666666");
    private static final int BLUE = Color.parseColor("#1389ee");
    private static final int GREEN_ACCENT = Color.parseColor("#03c77b");
    private static final int DIM_TEXT_COLOR = Color.parseColor("#666666");
    private static final int GREEN = Color.parseColor("#00cc00");
    private static final int CYAN = Color.parseColor("#2fc8e9");
    private Paint calloutPaint;
    /**
     * Outline path in model coordinates built by drawOutLines from drawModel.outLines; null means
     * it is rebuilt on the next call.
     */
    private Path outlinePath;
    private Paint wallHighlightPaint;
    /**
     * Scratch path reused by drawLineWithPaint; its contents are overwritten on every call, so it
     * holds nothing between calls.
     */
    private Path selectedWallPath;
    private PathEffect dashEffect;
    /**
     * Display precision read once in initPaints; when it is 1, printed lengths are divided by ten
     * with integer division, otherwise they are printed as they are.
     */
    private int precision;
    /**
     * General-purpose paint shared by walls, room fills and text; setupWallPaint, setupTextPaint
     * and setupFillPaint each reset it fully before configuring it, so its state depends on which
     * of them ran last.
     */
    private Paint linePaint;
    /**
     * Stroke paint for openings and box paths; methods that add a dash or change its colour set it
     * back, and resetStrokePaint restores the state initPaints gave it.
     */
    private Paint dashedPaint;
    private Paint labelPaint;
    /**
     * Room outlines from FlatPathBuilder.addRoomPaths, built once in model coordinates and kept
     * until clear().
     */
    private Path roomPath;
    /**
     * Holds the paths FlatPathBuilder.addBoxPaths builds for drawWallOutlines; null means they are
     * rebuilt on the next call.
     */
    private Path openingPath;
    private int textColor;
    private int fillColor;
    /**
     * Paths built by FlatPathBuilder.addOpenings for drawOpenings, cached until clear().
     */
    private Path arcPath;
    /**
     * One dp in pixels, the stroke width for wall lines and the dashed paint.
     */
    private float strokeWidth;
    private Paint textPaint;
    private Path labelPath;
    /**
     * Handed to both FlatPathBuilder.addBoxPaths and FlatPathBuilder.addOpenings whenever their
     * caches are rebuilt, and drawn dashed by both drawWallOutlines and drawOpenings; only clear()
     * resets it.
     */
    private Path wallPath;
    /**
     * Third output slot of FlatPathBuilder.addOpenings, drawn filled with the dash effect; only
     * clear() resets it.
     */
    private Path auxPath;
    /**
     * Cached wall dimension labels from drawDimensions; filled once while empty and then redrawn
     * unchanged until clear() empties it.
     */
    private ArrayList<DimensionLabel> labels = new ArrayList<DimensionLabel>();
    /**
     * Ruler data returned by native code, built lazily by draw() when drawScalePlate is true and
     * dropped by clear().
     */
    private BiaochiModel scalePlate = null;
    private Context context;
    /**
     * Model-to-screen transform; every cached path stays in model coordinates and is mapped
     * through this at draw time.
     */
    private Matrix matrix;
    private DrawModel drawModel;

    /**
     * Keeps the application context rather than the one passed in, and stores the Matrix by
     * reference, so later changes the caller makes to that Matrix object move the drawing without
     * a call to setMatrix.
     */
    public FloorPlanRenderer(Context context, DrawModel drawModel, Matrix matrix) {
        this.context = context.getApplicationContext();
        this.matrix = matrix;
        this.drawModel = drawModel;
        initPaints();
    }

    /**
     * Swapping the model does not drop the cached paths, labels or scale plate, so clear() has to
     * follow before the new model's rooms, openings and outlines are drawn.
     */
    public void setDrawModel(DrawModel drawModel) { this.drawModel = drawModel; }
    /**
     * The cached paths are transformed into fresh paths on each draw, so changing the matrix needs
     * no clear().
     */
    public void setMatrix(Matrix matrix) { this.matrix = matrix; }

    /**
     * Creates the shared paints and scratch paths once; later methods mutate these objects instead
     * of allocating new ones, so their settings carry from call to call.
     */
    private void initPaints() {
        textColor = context.getResources().getColor(R.color.c666);
        // -1 is opaque white as an ARGB int; setupFillPaint fills rooms with it.
        fillColor = -1;

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, used the same way by the other Paint(1) calls.
        linePaint = new Paint(1);
        strokeWidth = AppUtils2.dpToPx(1.0f, context);

        dashedPaint = new Paint(1);
        dashedPaint.setStrokeCap(Paint.Cap.BUTT);
        dashedPaint.setStrokeWidth(strokeWidth);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(GREEN_ACCENT);

        textPaint = new Paint(1);
        textPaint.setColor(TEXT_GRAY);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(23.0f);

        labelPath   = new Path();
        wallPath    = new Path();
        auxPath     = new Path();

        calloutPaint = new Paint();
        calloutPaint.setStyle(Paint.Style.STROKE);
        calloutPaint.setStrokeWidth(strokeWidth);
        // -16777216 is opaque black.
        calloutPaint.setColor(-16777216);

        wallHighlightPaint = new Paint(1);
        // -16711936 is opaque green; with the 20-on, 20-off dash below, this 3-pixel paint
        // outlines the wall given to drawSelectedWall.
        wallHighlightPaint.setColor(-16711936);
        wallHighlightPaint.setStyle(Paint.Style.STROKE);
        wallHighlightPaint.setStrokeWidth(3.0f);
        // The array repeats the 20/20 pair, which gives the same pattern as a single pair; phase 1
        // shifts the pattern start by one unit.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20.0f, 20.0f, 20.0f, 20.0f}, 1.0f);
        wallHighlightPaint.setPathEffect(dashPathEffect);

        this.labelPaint  = new Paint();
        // Shared 10-on, 10-off dash used by drawWallOutlines, drawDashedLine, drawBox and
        // drawCurve.
        this.dashEffect  = new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 1.0f);
        selectedWallPath = new Path();

        // Read only here, so this renderer keeps the value it saw at construction; the fallback is
        // 2.
        precision = PreferenceStore.getInstance().getInt("precision", 2);
    }

    /**
     * Serialises the model with modelToJson(true), passes the JSON string to
     * NativeLib.getScalePlate and parses the returned JSON into a BiaochiModel, which is then
     * cached in scalePlate.
     */
    private void buildScalePlate() {
        if (drawModel != null) {
            scalePlate = null;
            scalePlate = BiaochiModel.getModelFromJson(NativeLib.getScalePlate(drawModel.modelToJson(true).toString()));
        }
    }

    /**
     * Drops the cached paths, labels and scale plate so the next draw rebuilds them from the
     * current model; labelPath, wallPath and auxPath are reset rather than nulled because other
     * methods call reset and transform on them without null checks.
     */
    public void clear() {
        roomPath = null;
        arcPath = null;
        openingPath = null;
        labelPath.reset();
        wallPath.reset();
        auxPath.reset();
        outlinePath = null;
        labels.clear();
        scalePlate = null;
        // This empties the model's own outLines list, not a cache, so drawOutLines draws nothing
        // until that list is refilled.
        if (drawModel != null && drawModel.outLines != null) {
            drawModel.outLines.clear();
        }
    }

    /**
     * Paints the whole model with later layers on top: straight walls, room fills and names,
     * opening overlays and paths, box paths, box dimensions, text callouts, and the scale plate
     * when drawScalePlate is true. drawOpenings decides whether the type 1002 fold fills are
     * drawn.
     */
    public void draw(Canvas canvas, boolean drawScalePlate, boolean drawOpenings) {
        DrawModel drawModel = this.drawModel;
        if (canvas == null || drawModel == null) {
            return;
        }
        // This local shadows the wallPath field and collects only walls whose isArcwall is not 1;
        // arc walls are skipped here, and drawArcWall and drawOutLines are the methods that render
        // curves.
        Path wallPath = new Path();
        for (WallModel wallModel : drawModel.getWalls()) {
            if (wallModel != null && wallModel.isArcwall != 1) {
                wallPath.addPath(buildLinePath(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint()));
            }
        }
        setupWallPaint();
        // drawPath transforms this local path into screen coordinates in place before drawing it.
        drawPath(canvas, wallPath, linePaint);
        drawRooms(canvas, drawModel, this.matrix, drawScalePlate);
        drawOpenings(canvas, drawModel, this.matrix, drawOpenings);
        drawWallOutlines(canvas, drawModel, this.matrix);
        drawBoxDimensions(canvas, drawModel, this.matrix);
        drawTexts(canvas);
        if (drawScalePlate) {
            // The scale plate is built on first use and reused until clear(), so the native call
            // runs only while the cache is empty.
            if (this.scalePlate == null) {
                buildScalePlate();
            }
            drawScalePlate(canvas);
        }
    }

    /**
     * For boxes of type 2002 with positive whole width and length, prints the width along the edge
     * from point 0 to point 3 and the length along the edge from point 2 to point 3, with text
     * sized to the current zoom.
     */
    private void drawBoxDimensions(Canvas canvas, DrawModel drawModel, Matrix matrix) {
        Path path = new Path();
        float[] values = new float[9];
        matrix.getValues(values);
        // Entry 0 of the matrix values is Matrix.MSCALE_X, used as the zoom factor and capped at
        // 2.5 so text stops growing past that zoom; a scale of 3 gives 23 × 2.5 = 57.5, truncated
        // to 57.
        float scale = values[0];
        float clampedScale = scale > 2.5f ? 2.5f : scale;
        this.textPaint.setTextSize((int) (23.0f * clampedScale));
        for (int i = 0; i < drawModel.getBoxes().size(); i++) {
            BoxModel boxModel = drawModel.getBoxes().get(i);
            if (boxModel != null && boxModel.boxesType == 2002) {
                // Sizes are truncated to int before the check, so a width of 0.9 becomes 0 and the
                // box is skipped; the printed numbers are these truncated values.
                int width = (int) boxModel.width;
                int length = (int) boxModel.length;
                if (width > 0 && length > 0) {
                    path.reset();
                    // Needs at least four points; textPaint uses Align.CENTER, so each number is
                    // centred on its edge.
                    path.moveTo(boxModel.points.get(0).x, boxModel.points.get(0).y);
                    path.lineTo(boxModel.points.get(3).x, boxModel.points.get(3).y);
                    canvas.save();
                    // Path.transform(Matrix) overwrites the path with screen coordinates, which is
                    // why the path is reset and rebuilt for the second edge.
                    path.transform(this.matrix);
                    canvas.drawTextOnPath(String.valueOf(width), path, 0.0f, 0.0f, this.textPaint);
                    path.reset();
                    path.moveTo(boxModel.points.get(2).x, boxModel.points.get(2).y);
                    path.lineTo(boxModel.points.get(3).x, boxModel.points.get(3).y);
                    path.transform(this.matrix);
                    canvas.drawTextOnPath(String.valueOf(length), path, 0.0f, 0.0f, this.textPaint);
                    canvas.restore();
                }
            }
        }
        // textPaint is shared with drawDimensionLabel and drawLength, so the default size of 23 is
        // put back.
        this.textPaint.setTextSize(23.0f);
    }

    /**
     * Draws the four ruler polylines of the cached plate with ticks pointing 8 units off the top,
     * bottom, left and right sides (negative y, positive y, negative x, positive x), then prints
     * the length of every ruler step along each side.
     */
    private void drawScalePlate(Canvas canvas) {
        BiaochiModel biaochiModel = scalePlate;
        if (biaochiModel == null) {
            return;
        }
        Path path = new Path();
        path.addPath(buildOffsetPath(biaochiModel.top, 0, -8));
        path.addPath(buildOffsetPath(this.scalePlate.bottom, 0, 8));
        path.addPath(buildOffsetPath(this.scalePlate.left, -8, 0));
        path.addPath(buildOffsetPath(this.scalePlate.right, 8, 0));
        setupWallPaint();
        path.transform(this.matrix);
        canvas.drawPath(path, this.linePaint);
        drawSegmentLengths(canvas, this.scalePlate.top);
        // Bottom and left are copied before reversing so the cached lists keep their order;
        // reversing flips each step's direction, which decides which way the text faces and which
        // side its -5 offset lands on. Null bottom or left lists are skipped here because addAll
        // would throw on them.
        ArrayList<PointF> bottom = new ArrayList<PointF>();
        if (this.scalePlate.bottom != null) {
            bottom.addAll(this.scalePlate.bottom);
            Collections.reverse(bottom);
            drawSegmentLengths(canvas, bottom);
        }
        if (this.scalePlate.left != null) {
            ArrayList<PointF> left = new ArrayList<PointF>();
            left.addAll(this.scalePlate.left);
            Collections.reverse(left);
            drawSegmentLengths(canvas, left);
        }
        drawSegmentLengths(canvas, this.scalePlate.right);
    }

    /**
     * Prints one number per consecutive point pair. The value is the step's difference in y when
     * both points share an x, otherwise the difference in x, so each step is treated as
     * axis-aligned.
     */
    private void drawSegmentLengths(Canvas canvas, ArrayList<PointF> points) {
        if (points == null || points.size() <= 1) {
            return;
        }
        Path path = new Path();
        int i = 0;
        while (i < points.size() - 1) {
            path.reset();
            int next = i + 1;
            PointF start = points.get(i);
            PointF end = points.get(next);
            // Example: from (100, 40) to (112.34, 40) gives 12.34; the printed text is
            // |int(123.4)| = 123, or 123 / 10 = 12 when precision is 1.
            float length = start.x == end.x ? end.y - start.y : end.x - start.x;
            // Steps under 500 units get a very long baseline from extendSegment, so the centred
            // text keeps the step's midpoint but is not cut off by a path shorter than the text.
            if (GeometryUtils.distanceBetween(start.x, start.y, end.x, end.y) < 500.0f) {
                ArrayList<PointF> extended = extendSegment(start, end);
                start = extended.get(0);
                end = extended.get(1);
            }
            path.moveTo(start.x, start.y);
            path.lineTo(end.x, end.y);
            path.transform(this.matrix);
            // setupTextPaint resets linePaint, and the size is then set from the zoom with the
            // same 2.5 cap as drawBoxDimensions.
            setupTextPaint();
            float[] values = new float[9];
            this.matrix.getValues(values);
            float scale = values[0];
            float clampedScale = scale > 2.5f ? 2.5f : scale;
            this.linePaint.setTextSize((int) (23.0f * clampedScale));
            if (this.precision == 1) {
                // A vOffset of -5 lifts the text 5 pixels above the step line.
                canvas.drawTextOnPath(Math.abs((int) (length * 10.0f)) / 10 + "", path, 0.0f, -5.0f, this.linePaint);
            } else {
                canvas.drawTextOnPath(Math.abs((int) (length * 10.0f)) + "", path, 0.0f, -5.0f, this.linePaint);
            }
            i = next;
        }
    }

    /**
     * Builds a polyline through the points plus a tick at each one. Interior ticks run from the
     * point to (x + dx, y + dy); the two end ticks are centred on the point and span ±|dx| and
     * ±|dy|. With dy = -8, an interior tick on (10, 0) ends at (10, -8), and an end tick on (0, 0)
     * runs from (0, -8) to (0, 8). Fewer than two points give an empty path.
     */
    private Path buildOffsetPath(ArrayList<PointF> points, int dx, int dy) {
        if (points == null || points.size() < 2) {
            return new Path();
        }
        Path path = new Path();
        Path ticks = new Path();
        Path tick = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                // The first point is both the moveTo and the first lineTo target, adding a
                // zero-length segment.
                path.moveTo(point.x, point.y);
            }
            path.lineTo(point.x, point.y);
            if (i != 0 && i != points.size() - 1) {
                tick.reset();
                tick.moveTo(point.x, point.y);
                tick.lineTo(point.x + dx, point.y + dy);
                ticks.addPath(tick);
            } else {
                tick.reset();
                tick.moveTo(point.x - Math.abs(dx), point.y - Math.abs(dy));
                tick.lineTo(point.x + Math.abs(dx), point.y + Math.abs(dy));
                ticks.addPath(tick);
            }
        }
        path.addPath(ticks);
        return path;
    }

    /**
     * Draws the cached room outlines filled and then stroked, and writes each room's funcName with
     * its area one line below, in model coordinates.
     */
    private void drawRooms(Canvas canvas, DrawModel drawModel, Matrix matrix, boolean showArea) {
        if (roomPath == null) {
            roomPath = new Path();
            FlatPathBuilder.addRoomPaths(roomPath, drawModel);
        }
        Path path = new Path();
        // The two-argument transform writes into a new path, keeping roomPath in model coordinates
        // for later frames.
        roomPath.transform(matrix, path);
        setupFillPaint();
        canvas.drawPath(path, linePaint);
        setupWallPaint();
        canvas.drawPath(path, linePaint);
        setupTextPaint();
        canvas.save();
        // setMatrix replaces the canvas transform instead of concatenating it, so the text below
        // is placed with model coordinates and scales with the zoom; restore() puts the previous
        // transform back.
        canvas.setMatrix(matrix);
        // English symbols guarantee a '.' decimal separator, which Float.parseFloat below needs.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        for (int i = 0; i < drawModel.getRooms().size(); i++) {
            linePaint.setTextSize(20.0f);
            // The name starts 20 units left of labelX at labelY, and the area is drawn 20 units
            // lower.
            canvas.drawText(drawModel.getRooms().get(i).funcName, drawModel.getRooms().get(i).labelX - 20.0f, drawModel.getRooms().get(i).labelY, linePaint);
            float roomArea = drawModel.getRoomArea(drawModel.getRooms().get(i));
            if (roomArea > 0.0f) {
                String area = decimalFormat.format(Math.abs(roomArea));
                linePaint.setTextSize(17.0f);
                // Formatting then parsing keeps at most two decimals: 7.456 formats as "7.46" and
                // reads 7.46㎡, while 12.0 formats as "12" and parses back to 12.0, so its label
                // reads 12.0㎡.
                canvas.drawText(Float.parseFloat(area) + "㎡", drawModel.getRooms().get(i).labelX - 20.0f, drawModel.getRooms().get(i).labelY + 20.0f, linePaint);
            }
        }
        canvas.restore();
    }

    /**
     * Draws the cached box paths solid with dashedPaint, then the shared wallPath with the 10/10
     * dash, and clears the dash afterwards so later users of dashedPaint stroke solid lines.
     */
    private void drawWallOutlines(Canvas canvas, DrawModel drawModel, Matrix matrix) {
        if (this.openingPath == null) {
            Path path = new Path();
            this.openingPath = path;
            // Builds into openingPath and also hands the wallPath field to the builder; this only
            // happens while openingPath is null, that is after construction or clear().
            FlatPathBuilder.addBoxPaths(path, this.wallPath, drawModel, this.context, true);
        }
        canvas.save();
        Path path2 = new Path();
        this.openingPath.transform(matrix, path2);
        canvas.drawPath(path2, this.dashedPaint);
        canvas.restore();
        canvas.save();
        // path2 is reset and reused as the destination of the second transform.
        path2.reset();
        this.wallPath.transform(matrix, path2);
        this.dashedPaint.setPathEffect(this.dashEffect);
        canvas.drawPath(path2, this.dashedPaint);
        canvas.restore();
        this.dashedPaint.setPathEffect(null);
    }

    /**
     * Draws per-opening overlays first: a fixed label for names starting with "00000", a filled
     * quad for type 1002 when showFoldLines is true, a filled polygon for type 1007. Then it draws
     * the cached opening paths from FlatPathBuilder.addOpenings solid, wallPath dashed and auxPath
     * filled.
     */
    private void drawOpenings(Canvas canvas, DrawModel drawModel, Matrix matrix, boolean showFoldLines) {
        ArrayList<OpeningModel> openings = drawModel.getOpenings();
        for (OpeningModel opening : openings) {
            // A fresh paint per opening starts from black centred text of size 23, so colour and
            // style from one opening do not carry over to the next.
            Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(23.0f);
            paint.setColor(-16777216);
            paint.setTextAlign(Paint.Align.CENTER);
            if (opening == null) {
                continue;
            } else if (opening.name != null && opening.name.startsWith("00000")) {
                // With rooms present the label runs along the extended edge from point 4 to point
                // 5, 30 pixels above it when point 0 has the larger y than point 4, otherwise 30
                // pixels below.
                if (drawModel.getRooms().size() > 0) {
                    Path path = new Path();
                    ArrayList<PointF> extended = extendSegment(opening.points.get(4), opening.points.get(5));
                    path.moveTo(extended.get(0).x, extended.get(0).y);
                    path.lineTo(extended.get(1).x, extended.get(1).y);
                    paint.setColor(-65536);
                    paint.setTextSize(30.0f);
                    path.transform(this.matrix);
                    canvas.drawTextOnPath("入户门(门外)", path, 0.0f, opening.points.get(0).y > opening.points.get(4).y ? -30.0f : 30.0f, paint);
                } else {
                    Path path2 = new Path();
                    // Without rooms the label follows edge 0–1 when point 0 has the larger y,
                    // otherwise edge 4–5, and always sits 30 pixels below.
                    if (opening.points.get(0).y > opening.points.get(4).y) {
                        ArrayList<PointF> extended = extendSegment(opening.points.get(0), opening.points.get(1));
                        path2.moveTo(extended.get(0).x, extended.get(0).y);
                        path2.lineTo(extended.get(1).x, extended.get(1).y);
                    } else {
                        ArrayList<PointF> extended = extendSegment(opening.points.get(4), opening.points.get(5));
                        path2.moveTo(extended.get(0).x, extended.get(0).y);
                        path2.lineTo(extended.get(1).x, extended.get(1).y);
                    }
                    paint.setColor(-65536);
                    paint.setTextSize(30.0f);
                    path2.transform(this.matrix);
                    canvas.drawTextOnPath("入户门(门外)", path2, 0.0f, 30.0f, paint);
                }
            } else if (opening.openingType == 1002 && showFoldLines) {
                Path path3 = new Path();
                // Quad through points 0, 4, 5 and 1, so at least six points are needed; it is
                // filled and stroked at width 0.5.
                path3.moveTo(opening.points.get(0).x, opening.points.get(0).y);
                path3.lineTo(opening.points.get(4).x, opening.points.get(4).y);
                path3.lineTo(opening.points.get(5).x, opening.points.get(5).y);
                path3.lineTo(opening.points.get(1).x, opening.points.get(1).y);
                path3.close();
                paint.setColor(Color.parseColor("#e5efeb"));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(0.5f);
                path3.transform(this.matrix);
                canvas.drawPath(path3, paint);
                // stretchLength is printed truncated to int along the extended edge from point 1
                // to point 5.
                if (opening.stretchLength > 0.0f) {
                    ArrayList<PointF> extended = extendSegment(opening.points.get(1), opening.points.get(5));
                    Path path4 = new Path();
                    path4.moveTo(extended.get(0).x, extended.get(0).y);
                    path4.lineTo(extended.get(1).x, extended.get(1).y);
                    path4.transform(this.matrix);
                    paint.setColor(TEXT_GRAY);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(23.0f);
                    canvas.drawTextOnPath(String.valueOf((int) opening.stretchLength), path4, 0.0f, 0.0f, paint);
                }
            } else if (opening.openingType == 1007) {
                Path path5 = new Path();
                // Uses points 5 through 9 and centerPoint, so type 1007 needs at least ten points
                // and a non-null centerPoint.
                path5.moveTo(opening.points.get(5).x, opening.points.get(5).y);
                path5.lineTo(opening.points.get(6).x, opening.points.get(6).y);
                path5.lineTo(opening.points.get(7).x, opening.points.get(7).y);
                path5.lineTo(opening.points.get(8).x, opening.points.get(8).y);
                path5.lineTo(opening.points.get(9).x, opening.points.get(9).y);
                path5.lineTo(opening.centerPoint.x, opening.centerPoint.y);
                path5.close();
                paint.setColor(Color.parseColor("#e5efeb"));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(0.5f);
                path5.transform(this.matrix);
                canvas.drawPath(path5, paint);
            }
        }
        // addOpenings fills arcPath and is also handed wallPath and auxPath; this runs only while
        // arcPath is null.
        if (this.arcPath == null) {
            this.arcPath = new Path();
            FlatPathBuilder.addOpenings(this.arcPath, this.wallPath, this.auxPath, drawModel, true);
        }
        canvas.save();
        Path path6 = new Path();
        this.arcPath.transform(matrix, path6);
        canvas.drawPath(path6, this.dashedPaint);
        path6.reset();
        this.wallPath.transform(matrix, path6);
        // A new dash effect each call, with the same 10/10 pattern as dashEffect.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 1.0f);
        this.dashedPaint.setPathEffect(dashPathEffect);
        canvas.drawPath(path6, this.dashedPaint);
        if (this.auxPath != null) {
            path6.reset();
            this.auxPath.transform(matrix, path6);
            // auxPath is drawn with FILL_AND_STROKE and the dash, then the style returns to STROKE
            // for later users of dashedPaint.
            this.dashedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path6, this.dashedPaint);
            this.dashedPaint.setStyle(Paint.Style.STROKE);
        }
        canvas.restore();
        this.dashedPaint.setPathEffect(null);
    }

    /**
     * Puts dashedPaint back to the state initPaints gave it; drawOpening calls it last because it
     * recolours and restyles that paint.
     */
    public void resetStrokePaint() {
        this.dashedPaint.setStrokeCap(Paint.Cap.BUTT);
        this.dashedPaint.setStrokeWidth(this.strokeWidth);
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setColor(GREEN_ACCENT);
        this.dashedPaint.setPathEffect(null);
    }

    /**
     * Resets linePaint and configures anti-aliased 1 dp strokes in the resource grey; several
     * methods call it after drawing to undo colour or width changes they made.
     */
    private void setupWallPaint() {
        this.linePaint.reset();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(this.textColor);
        this.linePaint.setStrokeCap(Paint.Cap.BUTT);
        this.linePaint.setStrokeWidth(this.strokeWidth);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setPathEffect(null);
    }

    /**
     * Reset clears earlier settings, including any path effect; text is then centred, filled, size
     * 20, in textColor.
     */
    public void setupTextPaint() {
        this.linePaint.reset();
        this.linePaint.setColor(this.textColor);
        this.linePaint.setTextSize(20.0f);
        this.linePaint.setTextAlign(Paint.Align.CENTER);
        this.linePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fills with fillColor, opaque white, which drawRooms paints under the outline stroke.
     */
    public void setupFillPaint() {
        this.linePaint.reset();
        this.linePaint.setStyle(Paint.Style.FILL);
        this.linePaint.setColor(this.fillColor);
    }

    /**
     * Draws drawModel.outLines as one cached path in which segments lying on arc walls are
     * replaced by curves; the path is built from the model passed on that first call and then
     * reused, with only its screen transform changing.
     */
    public void drawOutLines(Canvas canvas, DrawModel drawModel) {
        if (drawModel == null || drawModel.outLines == null) {
            return;
        }
        if (this.outlinePath == null) {
            this.outlinePath = new Path();
            // Only walls with isArcwall == 1 take part in matching; the list is collected once,
            // together with the path.
            ArrayList<WallModel> arcWalls = new ArrayList<WallModel>();
            for (WallModel wallModel : drawModel.getWalls()) {
                if (wallModel.isArcwall == 1) {
                    arcWalls.add(wallModel);
                }
            }
            collectArcPath(drawModel.outLines, arcWalls, drawModel, this.outlinePath);
        }
        setupWallPaint();
        Path path = new Path();
        this.outlinePath.transform(this.matrix, path);
        canvas.drawPath(path, this.linePaint);
    }

    /**
     * Appends each segment to path: as a straight line when no arc wall matches it, as one curve
     * when splitWallSegment returns nothing, or as split parts where the last part is curved and
     * the others straight. With two or more matching walls the straight parts are collected and
     * run through this method again, so another matching wall can curve them too.
     */
    private void collectArcPath(ArrayList<LineSegment> segments, ArrayList<WallModel> arcWalls, DrawModel drawModel, Path path) {
        if (segments == null) {
            return;
        }
        ArrayList<LineSegment> pending = new ArrayList<LineSegment>();
        for (LineSegment segment : segments) {
            if (arcWalls.size() > 0) {
                ArrayList<WallModel> matchingWalls = findMatchingWalls(segment, arcWalls);
                if (matchingWalls.size() > 0) {
                    // Only the first matching wall decides both the split and the direction of the
                    // bulge.
                    ArrayList<LineSegment> parts = splitWallSegment(matchingWalls.get(0), segment, drawModel);
                    if (parts == null || parts.size() == 0) {
                        PointF offsetPoint = computeOffsetPoint(segment, matchingWalls.get(0), drawModel);
                        // The whole segment becomes one curve from start to end, controlled by the
                        // point computeOffsetPoint places beside its midpoint.
                        path.addPath(buildCurvePath(segment.start, offsetPoint, segment.end));
                    } else {
                        for (int i = 0; i < parts.size(); i++) {
                            LineSegment part = parts.get(i);
                            // splitWallSegment puts the part under the arc last, so each part
                            // before it is straight.
                            if (i != parts.size() - 1) {
                                if (matchingWalls.size() == 1) {
                                    path.addPath(buildLinePath(part.start, part.end));
                                } else if (matchingWalls.size() >= 2) {
                                    pending.add(part);
                                }
                            } else {
                                path.addPath(buildCurvePath(part.start, computeOffsetPoint(part, matchingWalls.get(0), drawModel), part.end));
                            }
                        }
                    }
                } else {
                    path.addPath(buildLinePath(segment.start, segment.end));
                }
            } else {
                path.addPath(buildLinePath(segment.start, segment.end));
            }
        }
        if (pending.size() > 0) {
            collectArcPath(pending, arcWalls, drawModel, path);
        }
    }

    /**
     * Quadratic path from start to end whose control point comes from controlPoint(start, through,
     * end); see that method for the value it yields.
     */
    public Path buildCurvePath(PointF start, PointF through, PointF end) {
        PointF control = controlPoint(start, through, end);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.quadTo(control.x, control.y, end.x, end.y);
        return path;
    }

    // Quadratic control point for a curve from start to end that passes through the given point.
    private static PointF controlPoint(PointF start, PointF through, PointF end) {
        // This works out to the through point itself. Example: start (0, 0), end (10, 0), through
        // (5, 4): the chord midpoint is (5, 0), doubledMid is (10, 4), and the result is (10 − 0 −
        // 5, 4 − 0 − 0) = (5, 4); the resulting quadratic's midpoint is then (5, 2).
        PointF doubledMid = new PointF(((through.x + ((start.x + end.x) / 2.0f)) / 2.0f) * 2.0f, ((through.y + ((start.y + end.y) / 2.0f)) / 2.0f) * 2.0f);
        return new PointF((doubledMid.x - (start.x * 0.5f)) - (end.x * 0.5f), (doubledMid.y - (start.y * 0.5f)) - (end.y * 0.5f));
    }

    /**
     * Returns a new path in whatever coordinates the points use; the caller transforms it.
     */
    public Path buildLinePath(PointF start, PointF end) {
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);
        return path;
    }

    /**
     * Returns the segment midpoint pushed sideways by a distance derived from the wall's
     * stretchLength, flipped to the other side when the first choice lies in a room, so the curve
     * bulges away from rooms.
     */
    private static PointF computeOffsetPoint(LineSegment segment, WallModel wallModel, DrawModel drawModel) {
        PointF start = segment.start;
        PointF end = segment.end;
        // halfVector points from the midpoint to start; rotating it 90 degrees gives the
        // perpendicular along which the point is pushed.
        Vector2 halfVector = new Vector2(start.x - ((start.x + end.x) / 2.0f), start.y - ((start.y + end.y) / 2.0f));
        // For a stretchLength of 200 the value passed to twiceDimen is 200 × 0.05 = 10.
        float offsetLength = AppUtils2.twiceDimen(wallModel.stretchLength * 0.05f, FWApplication.getInstance());
        Vector2 rotated = halfVector.rotated(90.0f).normalized().scaled(offsetLength);
        PointF offsetPoint = new PointF(((start.x + end.x) / 2.0f) + rotated.getX(), ((start.y + end.y) / 2.0f) + rotated.getY());
        // A "type" entry of "1" from isInRoomWithPoint is treated as inside a room, and the push
        // is turned 180 degrees to the opposite side.
        if ("1".equals(drawModel.isInRoomWithPoint(offsetPoint, drawModel.getRooms()).get("type"))) {
            Vector2 rotated2 = rotated.rotated(180.0f);
            offsetPoint = new PointF(((start.x + end.x) / 2.0f) + rotated2.getX(), ((start.y + end.y) / 2.0f) + rotated2.getY());
        }
        return offsetPoint;
    }

    /**
     * Splits an outline segment around an arc wall and returns the parts with the one to be curved
     * last, or null when the whole segment should be a single curve.
     */
    public static ArrayList<LineSegment> splitWallSegment(WallModel wallModel, LineSegment segment, DrawModel drawModel) {
        float segmentLength = GeometryUtils.distance(segment.start, segment.end);
        float wallLength = GeometryUtils.distance(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
        // Case 1: an arc wall with step 0 whose chord is within 50 units of the segment's length
        // covers the whole segment, so null is returned.
        if (wallModel.isArcwall == 1 && wallModel.step == 0.0f && Math.abs(segmentLength - wallLength) < 50.0f) {
            return null;
        }
        // Case 2: for step above 0 both wall corners are projected onto the segment, giving
        // [segment start to the nearer projection, farther projection to segment end, start
        // projection to end projection].
        if (wallModel.isArcwall == 1 && wallModel.step > 0.0f) {
            PointF startProjection = GeometryUtils.projectOntoSegment(wallModel.startCorner.convertToPoint(), segment.start, segment.end);
            PointF endProjection = GeometryUtils.projectOntoSegment(wallModel.endCorner.convertToPoint(), segment.start, segment.end);
            ArrayList<LineSegment> parts = new ArrayList<LineSegment>();
            if (GeometryUtils.distance(startProjection, segment.start) < GeometryUtils.distance(endProjection, segment.start)) {
                LineSegment first = new LineSegment(segment.start, startProjection);
                LineSegment second = new LineSegment(endProjection, segment.end);
                LineSegment middle = new LineSegment(startProjection, endProjection);
                parts.add(first);
                parts.add(second);
                parts.add(middle);
            } else {
                LineSegment first = new LineSegment(segment.start, endProjection);
                LineSegment second = new LineSegment(startProjection, segment.end);
                LineSegment middle = new LineSegment(startProjection, endProjection);
                parts.add(first);
                parts.add(second);
                parts.add(middle);
            }
            return parts;
        }
        // Case 3, every other wall: the wall's midpoint is projected onto the segment and the
        // nearer segment end is mirrored through it, so the last part is centred on that
        // projection. Example: segment (0, 0)–(100, 0) with the projection at (30, 0): 30 < 70,
        // the mirror of (0, 0) is (60, 0), and the parts are (60, 0)–(100, 0) then (0, 0)–(60, 0).
        PointF centerProjection = GeometryUtils.projectOntoSegment(new PointF((wallModel.startCorner.x + wallModel.endCorner.x) / 2.0f, (wallModel.startCorner.y + wallModel.endCorner.y) / 2.0f), segment.start, segment.end);
        float toStart = GeometryUtils.distance(centerProjection, segment.start);
        float toEnd = GeometryUtils.distance(centerProjection, segment.end);
        ArrayList<LineSegment> parts = new ArrayList<LineSegment>();
        if (toStart < toEnd) {
            PointF mirrored = new PointF((centerProjection.x * 2.0f) - segment.start.x, (centerProjection.y * 2.0f) - segment.start.y);
            LineSegment first = new LineSegment(mirrored, segment.end);
            LineSegment second = new LineSegment(segment.start, mirrored);
            parts.add(first);
            parts.add(second);
            // If the curved part is shorter than a tenth of wall.distance and one corner projects
            // to exactly (0, 0), the other corner's projection replaces the mirrored point as the
            // split point.
            if (GeometryUtils.distance(second.start, second.end) < wallModel.distance / 10.0f) {
                PointF startProjection = GeometryUtils.projectOntoSegment(wallModel.startCorner.convertToPoint(), segment.start, segment.end);
                PointF endProjection = GeometryUtils.projectOntoSegment(wallModel.endCorner.convertToPoint(), segment.start, segment.end);
                if (startProjection.equals(0.0f, 0.0f)) {
                    LineSegment replacedFirst = new LineSegment(endProjection, segment.end);
                    LineSegment replacedSecond = new LineSegment(segment.start, endProjection);
                    parts.set(0, replacedFirst);
                    parts.set(1, replacedSecond);
                } else if (endProjection.equals(0.0f, 0.0f)) {
                    LineSegment replacedFirst = new LineSegment(startProjection, segment.end);
                    LineSegment replacedSecond = new LineSegment(segment.start, startProjection);
                    parts.set(0, replacedFirst);
                    parts.set(1, replacedSecond);
                }
            }
        } else {
            // Mirror image of the branch above: the segment end is mirrored, and the curved part
            // runs from the mirrored point to the segment end.
            PointF mirrored = new PointF((centerProjection.x * 2.0f) - segment.end.x, (centerProjection.y * 2.0f) - segment.end.y);
            LineSegment first = new LineSegment(segment.start, mirrored);
            LineSegment second = new LineSegment(mirrored, segment.end);
            parts.add(first);
            parts.add(second);
            if (GeometryUtils.distance(second.start, second.end) < wallModel.distance / 10.0f) {
                PointF startProjection = GeometryUtils.projectOntoSegment(wallModel.startCorner.convertToPoint(), segment.start, segment.end);
                PointF endProjection = GeometryUtils.projectOntoSegment(wallModel.endCorner.convertToPoint(), segment.start, segment.end);
                if (startProjection.equals(0.0f, 0.0f)) {
                    LineSegment replacedFirst = new LineSegment(segment.start, endProjection);
                    LineSegment replacedSecond = new LineSegment(endProjection, segment.end);
                    parts.set(0, replacedFirst);
                    parts.set(1, replacedSecond);
                } else if (endProjection.equals(0.0f, 0.0f)) {
                    LineSegment replacedFirst = new LineSegment(segment.start, startProjection);
                    LineSegment replacedSecond = new LineSegment(startProjection, segment.end);
                    parts.set(0, replacedFirst);
                    parts.set(1, replacedSecond);
                }
            }
        }
        return parts;
    }

    /**
     * Returns, in input order, the walls whose chord meets the segment within a tolerance of 3,
     * whose midpoint-to-line distance (run through halfDimen and divided by 0.05) is within 24 of
     * wallModel.length, and whose midpoint does not project to exactly (0, 0).
     */
    public static ArrayList<WallModel> findMatchingWalls(LineSegment segment, ArrayList<WallModel> walls) {
        ArrayList<WallModel> result = new ArrayList<WallModel>();
        for (WallModel wallModel : walls) {
            if (GeometryUtils.segmentsIntersectWithin(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), segment.start, segment.end, 3.0f)) {
                float distanceToLine = GeometryUtils.distanceToLine(new PointF((segment.start.x + segment.end.x) / 2.0f, (segment.start.y + segment.end.y) / 2.0f), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
                // The distance is truncated to int before halfDimen, and the quotient truncated
                // again; if halfDimen returned 1.5, distanceInLines would be 30, matching a wall
                // whose length lies strictly between 6 and 54.
                int distanceInLines = (int) (AppUtils2.halfDimen((int) distanceToLine, FWApplication.getInstance()) / 0.05f);
                // Logs each candidate that passes the intersection test, at error level.
                Logger.e("isRelativeInnerWall", "distanceInLines=" + distanceInLines + " , wallModel.length=" + wallModel.length);
                PointF centerProjection = GeometryUtils.projectOntoSegment(new PointF((wallModel.startCorner.x + wallModel.endCorner.x) / 2.0f, (wallModel.startCorner.y + wallModel.endCorner.y) / 2.0f), segment.start, segment.end);
                if (Math.abs(distanceInLines - wallModel.length) < 24.0f && !centerProjection.equals(0.0f, 0.0f)) {
                    result.add(wallModel);
                }
            }
        }
        return result;
    }

    /**
     * Draws the fixed label on the first edge of each room polygon and then of each wall polygon;
     * each polygon needs at least two points.
     */
    public void drawPolygons(Canvas canvas, ArrayList<ArrayList<PointF>> roomPolygons, ArrayList<ArrayList<PointF>> wallPolygons) {
        if (roomPolygons.size() > 0) {
            for (int i = 0; i < roomPolygons.size(); i++) {
                drawViewLabel(canvas, roomPolygons.get(i));
            }
        }
        if (wallPolygons.size() > 0) {
            for (int i2 = 0; i2 < wallPolygons.size(); i2++) {
                drawViewLabel(canvas, wallPolygons.get(i2));
            }
        }
    }

    public void drawViewLabel(Canvas canvas, ArrayList<PointF> points) {
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setAntiAlias(true);
        // Centred text on the extended first edge lands at that edge's midpoint without being cut
        // off.
        ArrayList<PointF> extended = extendSegment(points.get(0), points.get(1));
        float startX = extended.get(0).x;
        float startY = extended.get(0).y;
        float endX = extended.get(1).x;
        float endY = extended.get(1).y;
        this.labelPaint.setColor(BLUE);
        float[] values = new float[9];
        this.matrix.getValues(values);
        float scale = values[0];
        // Text is 35 times the zoom when zoomed below 1, else 35; a scale of 0.5 gives 17.5,
        // truncated to 17.
        this.labelPaint.setTextSize((int) (35 * (scale < 1.0f ? scale : 1)));
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        Path path2 = new Path();
        path.transform(this.matrix, path2);
        canvas.drawTextOnPath("查看", path2, 0.0f, 0.0f, this.labelPaint);
    }

    /**
     * FontMetrics.ascent is negative, so descent − ascent is the full glyph height without
     * leading; it follows the paint's current text size.
     */
    public static float textHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * Builds dimension labels once, while the cache is empty, then draws the cached labels on each
     * call; until clear() empties the cache, other wall lists passed in are ignored. Arc walls and
     * walls without doors get one label with wall.distance; a straight wall with doors is cut at
     * the projections of each door's points 0 and 1 and gets one label per piece.
     */
    public void drawDimensions(Canvas canvas, ArrayList<WallModel> walls, DrawModel drawModel) {
        if (this.labels.size() == 0 && walls != null && walls.size() > 0) {
            Iterator<WallModel> iterator = walls.iterator();
            while (iterator.hasNext()) {
                WallModel wall = iterator.next();
                if (wall.isArcwall == 1) {
                    DimensionLabel label = createDimension(new PointF(wall.startCorner.x, wall.startCorner.y), new PointF(wall.endCorner.x, wall.endCorner.y), wall.distance, drawModel, null);
                    if (label != null) {
                        this.labels.add(label);
                    }
                } else {
                    ArrayList<CornerModel> corners = new ArrayList<CornerModel>();
                    // Doors come from the model passed here, not from the renderer's drawModel
                    // field.
                    ArrayList<OpeningModel> doorByWall = drawModel.getDoorByWall(wall);
                    if (doorByWall.size() > 0) {
                        corners.add(wall.startCorner.deepCopy());
                        corners.add(wall.endCorner.deepCopy());
                        for (int i = 0; i < doorByWall.size(); i++) {
                            OpeningModel openingModel = doorByWall.get(i);
                            PointF doorStart = GeometryUtils.projectOntoLine(openingModel.points.get(0), wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
                            PointF doorEnd = GeometryUtils.projectOntoLine(openingModel.points.get(1), wall.startCorner.convertToPoint(), wall.endCorner.convertToPoint());
                            corners.add(new CornerModel(doorStart.x, doorStart.y));
                            corners.add(new CornerModel(doorEnd.x, doorEnd.y));
                        }
                        // The list is passed to drawModel.sortPoints, and consecutive entries
                        // afterwards bound the pieces; with n doors there are 2n + 2 points and 2n
                        // + 1 pieces.
                        drawModel.sortPoints(corners);
                        for (int i2 = 0; i2 < corners.size() - 1; i2++) {
                            WallModel piece = new WallModel();
                            piece.startCorner = new CornerModel(corners.get(i2).x, corners.get(i2).y);
                            int i3 = i2 + 1;
                            piece.endCorner = new CornerModel(corners.get(i3).x, corners.get(i3).y);
                            // A piece's value is its distance through halfDimen divided by 0.05; a
                            // value of 0 or below makes createDimension return null, and the piece
                            // gets no label.
                            piece.distance = AppUtils2.halfDimen(GeometryUtils.distance(new PointF(corners.get(i2).x, corners.get(i2).y), new PointF(corners.get(i3).x, corners.get(i3).y)), FWApplication.getInstance()) / 0.05f;
                            DimensionLabel pieceLabel = createDimension(new PointF(piece.startCorner.x, piece.startCorner.y), new PointF(piece.endCorner.x, piece.endCorner.y), piece.distance, drawModel, null);
                            if (pieceLabel != null) {
                                this.labels.add(pieceLabel);
                            }
                        }
                    } else {
                        DimensionLabel label = createDimension(new PointF(wall.startCorner.x, wall.startCorner.y), new PointF(wall.endCorner.x, wall.endCorner.y), wall.distance, drawModel, null);
                        if (label != null) {
                            this.labels.add(label);
                        }
                    }
                }
            }
        }
        Iterator<DimensionLabel> labelIterator = this.labels.iterator();
        while (labelIterator.hasNext()) {
            drawDimensionLabel(canvas, labelIterator.next());
        }
    }

    /**
     * Draws one label's number along its line in screen space with the same 2.5 zoom cap as the
     * other length texts; here the text size is not truncated to int.
     */
    private void drawDimensionLabel(Canvas canvas, DimensionLabel dimensionLabel) {
        this.labelPath.reset();
        this.labelPath.moveTo(dimensionLabel.coords[0], dimensionLabel.coords[1]);
        this.labelPath.lineTo(dimensionLabel.coords[2], dimensionLabel.coords[3]);
        // labelPath is shared by all labels, so it is reset, rebuilt and transformed in place each
        // time.
        this.labelPath.transform(this.matrix);
        // Matrix.getValues fills only the first nine entries.
        float[] values = new float[12];
        this.matrix.getValues(values);
        float scale = values[0];
        float clampedScale = scale > 2.5f ? 2.5f : scale;
        this.textPaint.setTextSize(23.0f * clampedScale);
        if (this.precision == 1) {
            // With precision 1 a length of 2345.7 prints as 2345 / 10 = 234, otherwise as 2345;
            // the stored offset is multiplied by the capped zoom so the gap from the line grows
            // with the text.
            canvas.drawTextOnPath(((int) dimensionLabel.length) / 10 + "", this.labelPath, 0.0f, dimensionLabel.offset * clampedScale, this.textPaint);
        } else {
            canvas.drawTextOnPath(((int) dimensionLabel.length) + "", this.labelPath, 0.0f, dimensionLabel.offset * clampedScale, this.textPaint);
        }
        this.textPaint.setTextSize(23.0f);
    }

    /**
     * Returns null for a length of 0 or below. Otherwise it shifts the segment 2 units to the side
     * of a probe point when that probe falls inside the polygon (or inside a room when polygon is
     * null), else to the opposite side, then orders the ends so text reads left to right on mostly
     * horizontal lines and from larger to smaller y on mostly vertical ones.
     */
    public DimensionLabel createDimension(PointF start, PointF end, float length, DrawModel drawModel, ArrayList<PointF> polygon) {
        boolean inside;
        if (length <= 0.0f) {
            return null;
        }
        DimensionLabel dimensionLabel = new DimensionLabel();
        PointF mid = new PointF((start.x + end.x) / 2.0f, (start.y + end.y) / 2.0f);
        // The start-to-midpoint direction is scaled to length 2 and passed through
        // rotatedBack(90); the probe lies 2 units from the midpoint along it.
        Vector2 normal = new Vector2(start.x - mid.x, start.y - mid.y).normalized().scaled(2.0f).rotatedBack(90.0f);
        PointF probe = new PointF(normal.x + mid.x, normal.y + mid.y);
        if (polygon != null) {
            inside = GeometryUtils.isPointInPolygon(polygon, probe);
        } else {
            inside = "1".equals(drawModel.isInRoomWithPoint(drawModel.getRooms(), probe).get("type"));
        }
        PointF from = new PointF(0.0f, 0.0f);
        PointF to = new PointF(0.0f, 0.0f);
        if (inside) {
            from = new PointF(normal.x + start.x, normal.y + start.y);
            to = new PointF(normal.x + end.x, normal.y + end.y);
        } else {
            // negatedOf(normal) gives the shift used for the opposite side.
            Vector2 flipped = normal.negatedOf(normal);
            from = new PointF(flipped.x + start.x, flipped.y + start.y);
            to = new PointF(flipped.x + end.x, flipped.y + end.y);
        }
        // length here is the printed value, not the drawn distance, yet it decides whether the
        // line is stretched by extendSegment.
        if (length < 500.0f) {
            ArrayList<PointF> extended = extendSegment(from, to);
            from = extended.get(0);
            to = extended.get(1);
        }
        float absX = Math.abs(from.x - to.x);
        float absY = Math.abs(from.y - to.y);
        float offset = 16.0f;
        // Ties, with absX equal to absY, take the vertical ordering.
        if (absX > absY) {
            if (from.x > to.x) {
                dimensionLabel.coords[0] = to.x;
                dimensionLabel.coords[1] = to.y;
                dimensionLabel.coords[2] = from.x;
                dimensionLabel.coords[3] = from.y;
            } else {
                dimensionLabel.coords[0] = from.x;
                dimensionLabel.coords[1] = from.y;
                dimensionLabel.coords[2] = to.x;
                dimensionLabel.coords[3] = to.y;
            }
            // An offset of 16 places the text 16 units below the line when the shifted start has a
            // larger y than start; otherwise the text sits on the line.
            if (!(from.y > start.y)) {
                offset = 0.0f;
            }
        } else {
            if (from.y > to.y) {
                dimensionLabel.coords[0] = from.x;
                dimensionLabel.coords[1] = from.y;
                dimensionLabel.coords[2] = to.x;
                dimensionLabel.coords[3] = to.y;
            } else {
                dimensionLabel.coords[0] = to.x;
                dimensionLabel.coords[1] = to.y;
                dimensionLabel.coords[2] = from.x;
                dimensionLabel.coords[3] = from.y;
            }
            // For mostly vertical lines the 16-unit offset is kept only when the shifted start has
            // a larger x than start.
            if (!(from.x > start.x)) {
                offset = 0.0f;
            }
        }
        dimensionLabel.offset = offset;
        dimensionLabel.length = length;
        return dimensionLabel;
    }

    // Extends the segment symmetrically about its midpoint to a fixed, very long length.
    private static ArrayList<PointF> extendSegment(PointF start, PointF end) {
        // Each end moves 280000 units from the midpoint in its own direction, so the midpoint is
        // kept and centred text along the result lands where it would on the short segment without
        // being cut off; (0, 0)–(10, 0) becomes (−279995, 0)–(280005, 0).
        PointF mid = new PointF((start.x + end.x) / 2.0f, (start.y + end.y) / 2.0f);
        Vector2 startOffset = new Vector2(start.x - mid.x, start.y - mid.y).normalized().scaled(280000.0f);
        PointF farStart = new PointF(startOffset.x + mid.x, startOffset.y + mid.y);
        Vector2 endOffset = new Vector2(end.x - mid.x, end.y - mid.y).normalized().scaled(280000.0f);
        PointF farEnd = new PointF(endOffset.x + mid.x, endOffset.y + mid.y);
        ArrayList<PointF> result = new ArrayList<PointF>();
        result.add(farStart);
        result.add(farEnd);
        return result;
    }

    /**
     * Draws each TextModel of the renderer's drawModel as a callout numbered from 1 in list order.
     */
    public void drawTexts(Canvas canvas) {
        ArrayList<TextModel> texts = this.drawModel.getTexts();
        if (texts == null || texts.size() <= 0) {
            return;
        }
        for (int i = 0; i < texts.size(); i++) {
            drawCallout(canvas, texts.get(i), true, false, i + 1);
        }
    }

    /**
     * Draws a ring at the mapped callout point with a radius in screen pixels, unaffected by zoom.
     * When noText is true it also fills the ring grey, writes a "T" and the index, and draws a
     * dashed leader to textPoint; textString is drawn in both cases, centred on textPoint.
     * isChecked turns the rings and leader red.
     */
    public void drawCallout(Canvas canvas, TextModel drawText, boolean noText, boolean isChecked, int calloutSize) {
        float lineWidth = AppUtils2.twiceDimen(1.0f, this.context);
        this.calloutPaint.setStyle(Paint.Style.STROKE);
        this.calloutPaint.setStrokeWidth(lineWidth);
        this.calloutPaint.setColor(-16711936);
        if (isChecked) {
            this.calloutPaint.setColor(-65536);
        }
        Path path = new Path();
        PointF calloutPoint = drawText.calloutPoint;
        float[] center = {calloutPoint.x, calloutPoint.y};
        this.matrix.mapPoints(center);
        path.addCircle(center[0], center[1], drawText.radius, Path.Direction.CW);
        canvas.drawPath(path, this.calloutPaint);
        if (true == noText) {
            this.calloutPaint.setColor(-7829368);
            if (isChecked) {
                this.calloutPaint.setColor(-65536);
            }
            this.calloutPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            path.reset();
            // The inner fill radius is radius − lineWidth + 1, for example 30 − 2 + 1 = 29; drawn
            // with FILL_AND_STROKE it covers the inner half of the ring, which is why the ring is
            // stroked again below.
            path.addCircle(center[0], center[1], (drawText.radius - lineWidth) + 1.0f, Path.Direction.CW);
            canvas.drawPath(path, this.calloutPaint);
            this.calloutPaint.setColor(-16777216);
            this.calloutPaint.setTextSize(25.0f);
            this.calloutPaint.setTextAlign(Paint.Align.CENTER);
            float textHeight = textHeight(this.calloutPaint);
            float[] textCenter = {calloutPoint.x, calloutPoint.y};
            this.matrix.mapPoints(textCenter);
            float textX = textCenter[0];
            float textY = textCenter[1];
            // The baseline sits two thirds of the size-25 text height below the centre.
            float baseline = (textHeight * 2.0f) / 3.0f;
            canvas.drawText("T", textX, textY + baseline, this.calloutPaint);
            // The index is drawn at size 18, 10 pixels right of the centre.
            if (calloutSize != -1) {
                this.calloutPaint.setTextSize(18.0f);
                canvas.drawText("" + calloutSize, textCenter[0] + 10.0f, textCenter[1] + baseline, this.calloutPaint);
            }
            this.calloutPaint.setColor(-16711936);
            if (isChecked) {
                this.calloutPaint.setColor(-65536);
            }
            this.calloutPaint.setStyle(Paint.Style.STROKE);
            this.calloutPaint.setStrokeWidth(lineWidth);
            path.reset();
            path.addCircle(center[0], center[1], drawText.radius, Path.Direction.CW);
            canvas.drawPath(path, this.calloutPaint);
        }
        if (isChecked) {
            this.calloutPaint.setColor(-65536);
        }
        if (true == noText) {
            Logger.e("temp", "drawtext");
            // The leader from textPoint to calloutPoint is built in model coordinates and
            // transformed; the dash effect is removed straight after so later draws with this
            // paint are solid.
            this.calloutPaint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 3.0f));
            path.reset();
            path.moveTo(drawText.textPoint.x, drawText.textPoint.y);
            path.lineTo(drawText.calloutPoint.x, drawText.calloutPoint.y);
            path.transform(this.matrix);
            canvas.drawPath(path, this.calloutPaint);
            this.calloutPaint.setPathEffect(null);
        }
        this.calloutPaint.setColor(-16777216);
        this.calloutPaint.setTextAlign(Paint.Align.CENTER);
        this.calloutPaint.setStyle(Paint.Style.FILL);
        this.calloutPaint.setTextSize(25.0f);
        path.reset();
        // A horizontal baseline 8000 model units long and centred on textPoint, so centred text
        // lands on textPoint and follows any rotation in the matrix.
        path.moveTo(drawText.textPoint.x - 4000.0f, drawText.textPoint.y);
        path.lineTo(drawText.textPoint.x + 4000.0f, drawText.textPoint.y);
        path.transform(this.matrix);
        canvas.drawTextOnPath(drawText.textString, path, 0.0f, 0.0f, this.calloutPaint);
    }

    /**
     * coords are model-space x1, y1, x2, y2; linePaint is red and dashed only for this draw, and
     * setupWallPaint restores it after.
     */
    public void drawDashedLine(Canvas canvas, float[] coords) {
        this.linePaint.setColor(-65536);
        this.linePaint.setPathEffect(this.dashEffect);
        drawLineWithPaint(canvas, coords, this.linePaint);
        setupWallPaint();
    }

    /**
     * Writes the 1-based index of each edge of the room beside the edge's midpoint and circles it
     * in red; edge i runs from point i to point i + 1, and the last one wraps back to point 0.
     */
    public void drawRoomNumbers(Canvas canvas, RoomModel roomModel) {
        if (roomModel == null) {
            return;
        }
        Paint paint = new Paint(1);
        paint.setColor(-65536);
        int i = 0;
        while (i < roomModel.points.size()) {
            int number = i + 1;
            int nextIndex = number % roomModel.points.size();
            PointF current = roomModel.points.get(i);
            PointF next = roomModel.points.get(nextIndex);
            // The direction from next to current, rotated by 90 degrees, gives the side the number
            // is pushed toward.
            Vector2 normal = new Vector2(current.x - next.x, current.y - next.y).normalized().rotate(90.0f);
            // Numbers are drawn left-aligned on their baseline, so glyphs extend right of and
            // above the position. The push is 20 when the normal's x is over 0.5 (40 otherwise)
            // and 35 when its y is over 0.5 (20 otherwise). For normal (1, 0) the number lands 20
            // units right of the midpoint; for (-1, 0), 40 units left.
            float x = normal.getX() > 0.5d ? ((current.x + next.x) / 2.0f) + (normal.getX() * 20.0f) : ((current.x + next.x) / 2.0f) + (normal.getX() * 40.0f);
            float y = normal.getY() > 0.5d ? ((current.y + next.y) / 2.0f) + (normal.getY() * 35.0f) : ((current.y + next.y) / 2.0f) + (normal.getY() * 20.0f);
            float[] position = {x, y};
            this.matrix.mapPoints(position);
            int textSize = 23;
            float[] values = new float[9];
            this.matrix.getValues(values);
            float scale = values[0];
            // Text shrinks with zoom below 1 and stays at 23 above it; a scale of 0.6 gives 13.
            if (scale < 1.0f) {
                textSize = (int) (23 * scale);
            }
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            String label = "" + number;
            canvas.drawText(label, position[0], position[1], paint);
            paint.setStyle(Paint.Style.STROKE);
            float textHeight = textHeight(paint);
            float measureText = paint.measureText(label);
            // The circle is centred on the text's middle, a quarter text height above the
            // baseline, with radius textSize / 2 + 4 in integer maths: 23 gives 11 + 4 = 15.
            canvas.drawCircle(position[0] + (measureText / 2.0f), position[1] - (textHeight / 4.0f), (textSize / 2) + 4, paint);
            i = number;
        }
    }

    /**
     * Draws only the walls whose isArcwall is not 1, in red at 4 pixels; the width applies after
     * transformation, so it does not change with zoom.
     */
    public void drawWallLines(Canvas canvas, ArrayList<WallModel> walls) {
        if (walls == null) {
            return;
        }
        Path path = new Path();
        if (walls == null) {
            return;
        }
        for (WallModel wallModel : walls) {
            if (wallModel != null && wallModel.isArcwall != 1) {
                path.addPath(buildLinePath(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint()));
            }
        }
        setupWallPaint();
        this.linePaint.setColor(-65536);
        this.linePaint.setStrokeWidth(4.0f);
        drawPath(canvas, path, this.linePaint);
        setupWallPaint();
    }

    /**
     * Highlights each group's walls through drawWallLines; groups with a null wall list are
     * skipped.
     */
    public void drawWallGroups(Canvas canvas, ArrayList<WallGroup> groups) {
        if (groups == null) {
            return;
        }
        for (WallGroup wallGroup : groups) {
            ArrayList<WallModel> walls = wallGroup.walls;
            if (walls == null) {
                continue;
            }
            drawWallLines(canvas, walls);
        }
    }

    /**
     * Any exception, such as one from a null wall or corner, is swallowed, and nothing more is
     * drawn.
     */
    public void drawSelectedWall(Canvas canvas, WallModel wallModel) {
        try {
            PointF start = wallModel.startCorner.convertToPoint();
            PointF end = wallModel.endCorner.convertToPoint();
            drawLineWithPaint(canvas, new float[]{start.x, start.y, end.x, end.y}, this.wallHighlightPaint);
        } catch (Exception unused) {
        }
    }

    /**
     * coords are model x1, y1, x2, y2; the shared scratch path is rebuilt and transformed on each
     * call.
     */
    public void drawLineWithPaint(Canvas canvas, float[] coords, Paint paint) {
        this.selectedWallPath.reset();
        this.selectedWallPath.moveTo(coords[0], coords[1]);
        this.selectedWallPath.lineTo(coords[2], coords[3]);
        this.selectedWallPath.transform(this.matrix);
        canvas.drawPath(this.selectedWallPath, paint);
    }

    /**
     * Translucent grey disc (alpha 0x66) of 1.4 times the base radius with a red ring at 0.4 times
     * it, both centred on the mapped point.
     */
    public void drawCornerMarker(Canvas canvas, PointF point) {
        Paint paint = new Paint(1);
        float[] center = {point.x, point.y};
        this.matrix.mapPoints(center);
        paint.setColor(Color.parseColor("#66aaaaaa"));
        paint.setStyle(Paint.Style.FILL);
        float radius = AppUtils2.twiceDimen(18.0f, FWApplication.getInstance());
        canvas.drawCircle(center[0], center[1], 1.4f * radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils2.twiceDimen(1.0f, FWApplication.getInstance()));
        paint.setColor(-65536);
        canvas.drawCircle(center[0], center[1], radius * 0.4f, paint);
    }

    /**
     * Same marker as drawCornerMarker with a disc of the base radius and a ring at 0.6 times it.
     */
    public void drawPointMarker(Canvas canvas, PointF point) {
        Paint paint = new Paint(1);
        float[] center = {point.x, point.y};
        this.matrix.mapPoints(center);
        paint.setColor(Color.parseColor("#66aaaaaa"));
        paint.setStyle(Paint.Style.FILL);
        float radius = AppUtils2.twiceDimen(18.0f, FWApplication.getInstance());
        canvas.drawCircle(center[0], center[1], radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils2.twiceDimen(1.0f, FWApplication.getInstance()));
        paint.setColor(-65536);
        canvas.drawCircle(center[0], center[1], radius * 0.6f, paint);
    }

    /**
     * Maps both corners to screen and draws with linePaint in whatever style it currently has,
     * coloured red, then resets it.
     */
    public void drawWallLine(Canvas canvas, WallModel wallModel) {
        this.linePaint.setColor(-65536);
        float[] coords = {wallModel.startCorner.x, wallModel.startCorner.y, wallModel.endCorner.x, wallModel.endCorner.y};
        this.matrix.mapPoints(coords);
        canvas.drawLine(coords[0], coords[1], coords[2], coords[3], this.linePaint);
        setupWallPaint();
    }

    /**
     * Builds the solid and dashed paths for one opening by its type code via FlatPathBuilder (1001
     * through 1007; any other code leaves both paths empty), draws them with dashedPaint, and adds
     * the numbered markers and the asymptote line when their conditions hold.
     */
    public void drawOpening(Canvas canvas, OpeningModel openingModel, boolean drawLine, boolean isChecked) {
        Path path = new Path();
        Path path2 = new Path();
        if (openingModel.openingType == 1001) {
            FlatPathBuilder.addDoorFrame(path, openingModel);
        } else if (openingModel.openingType == 1005) {
            FlatPathBuilder.addWindowSash(path, openingModel);
        } else if (openingModel.openingType == 1002) {
            FlatPathBuilder.addFoldingDoor(path, openingModel);
        } else if (openingModel.openingType == 1004) {
            // Only types 1004 and 1003 hand path2 to a builder; for the other types it stays
            // empty.
            FlatPathBuilder.addOpeningSymbol(openingModel, path, path2);
        } else if (openingModel.openingType == 1003) {
            FlatPathBuilder.addSingleDoor(path, openingModel);
            path2.addPath(FlatPathBuilder.buildDoorLine(openingModel));
        } else if (openingModel.openingType == 1006) {
            FlatPathBuilder.addDoorOpening(path, openingModel);
        } else if (openingModel.openingType == 1007) {
            FlatPathBuilder.addWindowFrame(path, openingModel);
        }
        if (isChecked) {
            this.dashedPaint.setColor(-65536);
        }
        drawPath(canvas, path, this.dashedPaint);
        // drawOpeningMarkers changes dashedPaint's style, colour and text settings;
        // resetStrokePaint at the end restores them.
        if (openingModel.openingType == 1007 && !TextUtils.isEmpty(openingModel.roomName)) {
            drawOpeningMarkers(canvas, openingModel, this.dashedPaint);
        }
        // The asymptote is skipped only for type 1006 with a positive stretchLength;
        // asymptotePoint1 and asymptotePoint2 are read without a null check, so they have to be
        // set whenever this branch runs.
        if (drawLine && (openingModel.openingType != 1006 || !(openingModel.stretchLength > 0.0f))) {
            this.dashedPaint.setColor(-65536);
            drawOpeningAsymptote(canvas, openingModel, this.dashedPaint);
        }
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 1.0f);
        this.dashedPaint.setPathEffect(dashPathEffect);
        this.dashedPaint.setColor(GREEN_ACCENT);
        if (isChecked) {
            this.dashedPaint.setColor(-65536);
        }
        drawPath(canvas, path2, this.dashedPaint);
        this.dashedPaint.setPathEffect(null);
        resetStrokePaint();
    }

    /**
     * Writes "1" midway along the line from centerPoint to point 0 and "2" midway along the line
     * to point 4; centred alignment puts each digit at its path's midpoint, and the quarter-height
     * offset lowers it so it sits roughly centred on the line.
     */
    private void drawOpeningMarkers(Canvas canvas, OpeningModel openingModel, Paint paint) {
        if (openingModel == null || openingModel.points == null || openingModel.points.size() != 10 || openingModel.centerPoint == null) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(-65536);
        paint.setTextSize(35.0f);
        paint.setStyle(Paint.Style.FILL);
        float textHeight = textHeight(paint);
        Path path = new Path();
        path.moveTo(openingModel.centerPoint.x, openingModel.centerPoint.y);
        path.lineTo(openingModel.points.get(0).x, openingModel.points.get(0).y);
        path.transform(this.matrix);
        canvas.drawTextOnPath("1", path, 0.0f, textHeight / 4.0f, paint);
        Path path2 = new Path();
        path2.moveTo(openingModel.centerPoint.x, openingModel.centerPoint.y);
        path2.lineTo(openingModel.points.get(4).x, openingModel.points.get(4).y);
        path2.transform(this.matrix);
        canvas.drawTextOnPath("2", path2, 0.0f, textHeight / 4.0f, paint);
    }

    /**
     * Draws the box's solid path with linePaint, then either its asymptote line or its numbered
     * measuring points through drawBoxCorners, and last its dashed path in green, or red when
     * isChecked. The context argument goes to the path builder.
     */
    public void drawBox(Canvas canvas, BoxModel boxModel, Context context, boolean drawLine, boolean isChecked, boolean makeHighlighted) {
        Path path = new Path();
        Path path2 = new Path();
        FlatPathBuilder.addBoxPath(path, path2, boxModel, context, true);
        setupWallPaint();
        if (isChecked) {
            this.linePaint.setColor(-65536);
        }
        drawPath(canvas, path, this.linePaint);
        // The numbered markers need contraryPoint and droopPoint both set and away from (0, 0);
        // otherwise only the asymptote line can be drawn, and only when drawLine is true and both
        // asymptote points exist.
        if (boxModel.contraryPoint == null || boxModel.contraryPoint.equals(0.0f, 0.0f) || boxModel.droopPoint == null || boxModel.droopPoint.equals(0.0f, 0.0f)) {
            if (drawLine && boxModel.asymptotePoint1 != null && boxModel.asymptotePoint2 != null) {
                this.linePaint.setColor(-65536);
                drawBoxAsymptote(canvas, boxModel, this.linePaint);
            }
        } else {
            drawBoxCorners(canvas, boxModel, isChecked, drawLine);
        }
        // The dashed part uses the shared 10/10 effect; setupWallPaint clears it afterwards.
        this.linePaint.setPathEffect(this.dashEffect);
        if (isChecked) {
            this.linePaint.setColor(-65536);
        } else {
            this.linePaint.setColor(GREEN_ACCENT);
        }
        drawPath(canvas, path2, this.linePaint);
        setupWallPaint();
    }

    /**
     * Draws red lines from the droop and contrary points toward the centre, filled red discs of
     * radius 22.5 pixels labelled "1" and "2" in white, and for types 2002 and 2008 fixed captions
     * along two box edges. It returns early when drawLine is false or droopPoint is missing or at
     * (0, 0).
     */
    public void drawBoxCorners(Canvas canvas, BoxModel boxModel, boolean isChecked, boolean drawLine) {
        Paint paint = new Paint(1);
        paint.setColor(-65536);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        // circleCentre is read before the early return below, so it has to be non-null even when
        // nothing is drawn.
        PointF centre = new PointF();
        centre.x = boxModel.circleCentre.x;
        centre.y = boxModel.circleCentre.y;
        if (boxModel.droopPoint == null || boxModel.droopPoint.equals(0.0f, 0.0f) || !drawLine) {
            return;
        }
        float widthOffset;
        float lengthOffset;
        // The test asks whether boxName occurs inside the fixed text, so an empty boxName also
        // matches; a null boxName makes String.contains throw NullPointerException.
        if ("圆柱裸管道".contains(boxModel.boxName)) {
            // Offsets are one twentieth of the size; width 700 and length 350 give 35 and 17.5,
            // and when both come out 0 or below the defaults 17.5 and 35 apply.
            widthOffset = boxModel.diameter / 20.0f;
            lengthOffset = boxModel.diameter / 20.0f;
        } else {
            widthOffset = boxModel.width / 20.0f;
            lengthOffset = boxModel.length / 20.0f;
            if (widthOffset <= 0.0f && lengthOffset <= 0.0f) {
                widthOffset = 17.5f;
                lengthOffset = 35.0f;
            }
        }
        Path path = new Path();
        paint.setColor(-65536);
        PointF droopEnd = new PointF(0.0f, 0.0f);
        PointF contraryEnd = new PointF(0.0f, 0.0f);
        path.moveTo(boxModel.droopPoint.x, boxModel.droopPoint.y);
        // Type 2002 ends the droop line lengthOffset from the centre and the contrary line
        // widthOffset from it; type 2008 swaps the two; other types run both lines all the way to
        // circleCentre.
        if (boxModel.boxesType == 2002) {
            Vector2 droopOffset = new Vector2(boxModel.droopPoint.x - boxModel.circleCentre.x,
                    boxModel.droopPoint.y - boxModel.circleCentre.y).normalize().scale(lengthOffset);
            droopEnd.set(droopOffset.x + boxModel.circleCentre.x, droopOffset.y + boxModel.circleCentre.y);
            Vector2 contraryOffset = new Vector2(boxModel.contraryPoint.x - boxModel.circleCentre.x,
                    boxModel.contraryPoint.y - boxModel.circleCentre.y).normalize().scale(widthOffset);
            contraryEnd.set(contraryOffset.x + boxModel.circleCentre.x, contraryOffset.y + boxModel.circleCentre.y);
            path.lineTo(droopEnd.x, droopEnd.y);
        } else if (boxModel.boxesType == 2008) {
            Vector2 droopOffset = new Vector2(boxModel.droopPoint.x - boxModel.circleCentre.x,
                    boxModel.droopPoint.y - boxModel.circleCentre.y).normalize().scale(widthOffset);
            droopEnd.set(droopOffset.x + boxModel.circleCentre.x, droopOffset.y + boxModel.circleCentre.y);
            Vector2 contraryOffset = new Vector2(boxModel.contraryPoint.x - boxModel.circleCentre.x,
                    boxModel.contraryPoint.y - boxModel.circleCentre.y).normalize().scale(lengthOffset);
            contraryEnd.set(contraryOffset.x + boxModel.circleCentre.x, contraryOffset.y + boxModel.circleCentre.y);
            path.lineTo(droopEnd.x, droopEnd.y);
        } else {
            path.lineTo(boxModel.circleCentre.x, boxModel.circleCentre.y);
        }
        path.transform(this.matrix);
        canvas.drawPath(path, paint);
        Path path1 = new Path();
        paint.setColor(-65536);
        path1.moveTo(boxModel.contraryPoint.x, boxModel.contraryPoint.y);
        if (boxModel.boxesType != 2002 && boxModel.boxesType != 2008) {
            path1.lineTo(boxModel.circleCentre.x, boxModel.circleCentre.y);
        } else {
            path1.lineTo(contraryEnd.x, contraryEnd.y);
        }
        path1.transform(this.matrix);
        canvas.drawPath(path1, paint);
        paint.setStyle(Paint.Style.FILL);
        float[] droop = {boxModel.droopPoint.x, boxModel.droopPoint.y};
        float[] contrary = {boxModel.contraryPoint.x, boxModel.contraryPoint.y};
        this.matrix.mapPoints(droop);
        this.matrix.mapPoints(contrary);
        paint.setColor(-65536);
        // The disc radius is in screen pixels, while the digit baselines below span ±22.5 model
        // units and are then mapped, so each digit stays centred on its disc.
        canvas.drawCircle(droop[0], droop[1], 22.5f, paint);
        paint.setColor(-65536);
        canvas.drawCircle(contrary[0], contrary[1], 22.5f, paint);
        paint.setColor(-1);
        paint.setTextSize(34.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        float textHeight = textHeight(paint);
        Path path2 = new Path();
        path2.moveTo(boxModel.droopPoint.x - 22.5f, boxModel.droopPoint.y);
        path2.lineTo(boxModel.droopPoint.x + 22.5f, boxModel.droopPoint.y);
        path2.transform(this.matrix);
        float numberOffset = textHeight / 4.0f;
        canvas.drawTextOnPath("1", path2, 0.0f, numberOffset, paint);
        Path path3 = new Path();
        path3.moveTo(boxModel.contraryPoint.x - 22.5f, boxModel.contraryPoint.y);
        path3.lineTo(boxModel.contraryPoint.x + 22.5f, boxModel.contraryPoint.y);
        path3.transform(this.matrix);
        canvas.drawTextOnPath("2", path3, 0.0f, numberOffset, paint);
        // Captions need at least three points: one runs along the extended edge 0–1 a quarter text
        // height above it, the other along edge 2–1 one full text height below.
        if (boxModel.boxesType == 2002 && !"圆柱裸管道".contains(boxModel.boxName)) {
            paint.setColor(-65536);
            Path path4 = new Path();
            ArrayList<PointF> extended = extendSegment(boxModel.points.get(0), boxModel.points.get(1));
            path4.moveTo(extended.get(0).x, extended.get(0).y);
            path4.lineTo(extended.get(1).x, extended.get(1).y);
            path4.transform(this.matrix);
            canvas.drawTextOnPath("柱长2", path4, 0.0f, -textHeight / 4.0f, paint);
            paint.setColor(-65536);
            Path path5 = new Path();
            ArrayList<PointF> extended2 = extendSegment(boxModel.points.get(2), boxModel.points.get(1));
            path5.moveTo(extended2.get(0).x, extended2.get(0).y);
            path5.lineTo(extended2.get(1).x, extended2.get(1).y);
            path5.transform(this.matrix);
            canvas.drawTextOnPath("柱长1", path5, 0.0f, textHeight, paint);
        } else if (boxModel.boxesType == 2008) {
            paint.setColor(-65536);
            Path path4 = new Path();
            ArrayList<PointF> extended = extendSegment(boxModel.points.get(0), boxModel.points.get(1));
            path4.moveTo(extended.get(0).x, extended.get(0).y);
            path4.lineTo(extended.get(1).x, extended.get(1).y);
            path4.transform(this.matrix);
            canvas.drawTextOnPath("梯宽", path4, 0.0f, -textHeight / 4.0f, paint);
            paint.setColor(-65536);
            Path path5 = new Path();
            ArrayList<PointF> extended2 = extendSegment(boxModel.points.get(2), boxModel.points.get(1));
            path5.moveTo(extended2.get(0).x, extended2.get(0).y);
            path5.lineTo(extended2.get(1).x, extended2.get(1).y);
            path5.transform(this.matrix);
            canvas.drawTextOnPath("梯长", path5, 0.0f, textHeight, paint);
        }
    }

    /**
     * Draws the line between the box's two mapped asymptote points, then for type 2002 (unless
     * boxName matches the fixed text) or type 2008 two captions along the extended edges 2–3 and
     * 2–1, both a quarter height above. textHeight is taken before the size is set to 34, so the
     * gap follows the incoming paint's size, and the paint is left filled, red, centred and at
     * size 34.
     */
    public void drawBoxAsymptote(Canvas canvas, BoxModel boxModel, Paint paint) {
        float[] start = {boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y};
        float[] end = {boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y};
        this.matrix.mapPoints(start);
        this.matrix.mapPoints(end);
        canvas.drawLine(start[0], start[1], end[0], end[1], paint);
        float textHeight = textHeight(paint);
        if (boxModel.boxesType == 2002 && !"圆柱裸管道".contains(boxModel.boxName)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(34.0f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(-65536);
            Path path = new Path();
            ArrayList<PointF> extended = extendSegment(boxModel.points.get(2), boxModel.points.get(3));
            path.moveTo(extended.get(0).x, extended.get(0).y);
            path.lineTo(extended.get(1).x, extended.get(1).y);
            path.transform(this.matrix);
            canvas.drawTextOnPath("柱长2", path, 0.0f, (-textHeight) / 4.0f, paint);
            paint.setColor(-65536);
            Path path2 = new Path();
            ArrayList<PointF> extended2 = extendSegment(boxModel.points.get(2), boxModel.points.get(1));
            path2.moveTo(extended2.get(0).x, extended2.get(0).y);
            path2.lineTo(extended2.get(1).x, extended2.get(1).y);
            path2.transform(this.matrix);
            canvas.drawTextOnPath("柱长1", path2, 0.0f, (-textHeight) / 4.0f, paint);
            return;
        }
        if (boxModel.boxesType != 2008) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(34.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-65536);
        Path path3 = new Path();
        ArrayList<PointF> extended3 = extendSegment(boxModel.points.get(2), boxModel.points.get(3));
        path3.moveTo(extended3.get(0).x, extended3.get(0).y);
        path3.lineTo(extended3.get(1).x, extended3.get(1).y);
        path3.transform(this.matrix);
        canvas.drawTextOnPath("梯宽", path3, 0.0f, (-textHeight) / 4.0f, paint);
        paint.setColor(-65536);
        Path path4 = new Path();
        ArrayList<PointF> extended4 = extendSegment(boxModel.points.get(2), boxModel.points.get(1));
        path4.moveTo(extended4.get(0).x, extended4.get(0).y);
        path4.lineTo(extended4.get(1).x, extended4.get(1).y);
        path4.transform(this.matrix);
        canvas.drawTextOnPath("梯长", path4, 0.0f, (-textHeight) / 4.0f, paint);
    }

    /**
     * Needs both asymptote points; maps them to screen and draws a straight line with the given
     * paint's current settings.
     */
    public void drawOpeningAsymptote(Canvas canvas, OpeningModel openingModel, Paint paint) {
        float[] start = {openingModel.asymptotePoint1.x, openingModel.asymptotePoint1.y};
        float[] end = {openingModel.asymptotePoint2.x, openingModel.asymptotePoint2.y};
        this.matrix.mapPoints(start);
        this.matrix.mapPoints(end);
        canvas.drawLine(start[0], start[1], end[0], end[1], paint);
    }

    /**
     * Points are mapped to the screen and read back by IdGenerator.floatsToPoints, so outline is in
     * screen pixels. The fill is white at alpha 123 of 255. A thicker red stroke marks a selected
     * room only when wallLists is null.
     */
    public void drawRoom(Canvas canvas, RoomModel roomModel, boolean isSelected, float roomRot, ArrayList wallLists) {
        if (roomModel == null || roomModel.points == null) {
            return;
        }
        float[] mapped = GeometryUtils.mapPointsToArray(this.matrix, roomModel.points);
        ArrayList<PointF> outline = IdGenerator.floatsToPoints(mapped);
        Paint paint = new Paint(1);
        // An empty outline draws nothing.
        if (outline.size() > 0) {
            Path path = new Path();
            path.moveTo(outline.get(0).x, outline.get(0).y);
            // The loop starts at point 0 again, adding a zero-length first segment; the final
            // lineTo closes the outline.
            for (PointF point : outline) {
                path.lineTo(point.x, point.y);
            }
            path.lineTo(outline.get(0).x, outline.get(0).y);
            paint.setColor(-1);
            paint.setAlpha(123);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
            paint.setColor(TEXT_GRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0f);
            if (isSelected && wallLists == null) {
                paint.setColor(-65536);
                paint.setStrokeWidth(5.0f);
            }
            canvas.drawPath(path, paint);
            if (roomModel.asymptotePoint1 != null && roomModel.asymptotePoint2 != null) {
                paint.setColor(-65536);
                float[] asymStart = {roomModel.asymptotePoint1.x, roomModel.asymptotePoint1.y};
                float[] asymEnd = {roomModel.asymptotePoint2.x, roomModel.asymptotePoint2.y};
                this.matrix.mapPoints(asymStart);
                this.matrix.mapPoints(asymEnd);
                if (!isSelected) {
                    // When the room is not selected the asymptote line is shifted 10 pixels along
                    // the direction from outline point 2 to point 1; this and the markers below
                    // need at least three outline points.
                    Vector2 shift = new Vector2(outline.get(1).x - outline.get(2).x, outline.get(1).y - outline.get(2).y).normalized().scaled(10.0f);
                    canvas.drawLine(asymStart[0] + shift.x, asymStart[1] + shift.y, asymEnd[0] + shift.x, asymEnd[1] + shift.y, paint);
                }
                float firstMidX = (outline.get(0).x + outline.get(1).x) / 2.0f;
                float firstMidY = (outline.get(0).y + outline.get(1).y) / 2.0f;
                float secondMidX = (outline.get(2).x + outline.get(1).x) / 2.0f;
                float secondMidY = (outline.get(2).y + outline.get(1).y) / 2.0f;
                paint.setColor(Color.parseColor("#ffa500"));
                paint.setStyle(Paint.Style.FILL);
                // Orange discs of radius 27.5 pixels mark the midpoints of edges 0–1 and 1–2.
                canvas.drawCircle(firstMidX, firstMidY, 27.5f, paint);
                canvas.drawCircle(secondMidX, secondMidY, 27.5f, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(35.0f);
                paint.setColor(DIM_TEXT_COLOR);
                // labelHeight / 2 uses integer division; a text height of 41 gives labelHeight 35
                // and a 17-pixel drop below the baseline path.
                int labelHeight = ((int) textHeight(paint)) - 6;
                path.reset();
                path.moveTo(firstMidX - 40.0f, firstMidY);
                path.lineTo(firstMidX + 40.0f, firstMidY);
                canvas.save();
                // Each digit is drawn with the canvas rotated by −roomRot about its marker, and
                // the rotation is undone by restore() before the next marker.
                canvas.rotate(-roomRot, firstMidX, firstMidY);
                canvas.drawTextOnPath("1", path, 0.0f, labelHeight / 2, paint);
                canvas.restore();
                path.reset();
                path.moveTo(secondMidX - 40.0f, secondMidY);
                path.lineTo(secondMidX + 40.0f, secondMidY);
                canvas.save();
                canvas.rotate(-roomRot, secondMidX, secondMidY);
                canvas.drawTextOnPath("2", path, 0.0f, labelHeight / 2, paint);
                canvas.restore();
            }
            // wallLists has to hold at least three lists of WallModel; each wall is drawn red at
            // the current 3- or 5-pixel width, and each non-empty list also redraws the room's
            // first edge, points 0 to 1.
            if (wallLists != null) {
                ArrayList firstWalls = (ArrayList) wallLists.get(0);
                ArrayList secondWalls = (ArrayList) wallLists.get(1);
                ArrayList thirdWalls = (ArrayList) wallLists.get(2);
                paint.setColor(-65536);
                Iterator iterator = firstWalls.iterator();
                while (iterator.hasNext()) {
                    WallModel wallModel = (WallModel) iterator.next();
                    float[] coords = {wallModel.startCorner.x, wallModel.startCorner.y, wallModel.endCorner.x, wallModel.endCorner.y};
                    this.matrix.mapPoints(coords);
                    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
                }
                if (firstWalls.size() > 0) {
                    float[] coords = {roomModel.points.get(0).x, roomModel.points.get(0).y, roomModel.points.get(1).x, roomModel.points.get(1).y};
                    this.matrix.mapPoints(coords);
                    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
                }
                Iterator iterator2 = secondWalls.iterator();
                while (iterator2.hasNext()) {
                    WallModel wallModel2 = (WallModel) iterator2.next();
                    float[] coords = {wallModel2.startCorner.x, wallModel2.startCorner.y, wallModel2.endCorner.x, wallModel2.endCorner.y};
                    this.matrix.mapPoints(coords);
                    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
                }
                if (secondWalls.size() > 0) {
                    float[] coords = {roomModel.points.get(0).x, roomModel.points.get(0).y, roomModel.points.get(1).x, roomModel.points.get(1).y};
                    this.matrix.mapPoints(coords);
                    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
                }
                Iterator iterator3 = thirdWalls.iterator();
                while (iterator3.hasNext()) {
                    WallModel wallModel3 = (WallModel) iterator3.next();
                    float[] coords = {wallModel3.startCorner.x, wallModel3.startCorner.y, wallModel3.endCorner.x, wallModel3.endCorner.y};
                    this.matrix.mapPoints(coords);
                    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
                }
                if (thirdWalls.size() > 0) {
                    float[] coords = {roomModel.points.get(0).x, roomModel.points.get(0).y, roomModel.points.get(1).x, roomModel.points.get(1).y};
                    this.matrix.mapPoints(coords);
                    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
                }
            }
        }
    }

    /**
     * Draws the wall as a curve through drawArcWall and, when drawLine is true, a red line between
     * its asymptote points if both are set; that paint keeps stroke width 0, which Android draws
     * as a one-pixel hairline.
     */
    public void drawWall(Canvas canvas, WallModel wallModel, boolean drawLine, boolean isChecked) {
        drawArcWall(canvas, wallModel, null, isChecked);
        if (drawLine) {
            Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(-65536);
            if (wallModel.asymptotePoint1 == null || wallModel.asymptotePoint2 == null) {
                return;
            }
            float[] start = {wallModel.asymptotePoint1.x, wallModel.asymptotePoint1.y};
            float[] end = {wallModel.asymptotePoint2.x, wallModel.asymptotePoint2.y};
            this.matrix.mapPoints(start);
            this.matrix.mapPoints(end);
            canvas.drawLine(start[0], start[1], end[0], end[1], paint);
        }
    }

    /**
     * Draws a quadratic from the start corner to the end corner with controlPoint(start,
     * arcControlPoint, end), which equals arcControlPoint. Nothing is drawn when either corner is
     * exactly (0, 0) or arcControlPoint is null.
     */
    public void drawArcWall(Canvas canvas, WallModel wallModel, DrawModel drawModel, boolean isChecked) {
        PointF start = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
        PointF end = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
        if (start.equals(0.0f, 0.0f) || end.equals(0.0f, 0.0f)) {
            return;
        }
        PointF arcControlPoint = wallModel.arcControlPoint;
        if (arcControlPoint == null) {
            return;
        }
        PointF control = controlPoint(start, arcControlPoint, end);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.quadTo(control.x, control.y, end.x, end.y);
        Paint paint = new Paint(1);
        if (isChecked) {
            paint.setColor(-65536);
        } else {
            paint.setColor(TEXT_GRAY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils2.twiceDimen(1.0f, this.context));
        path.transform(this.matrix);
        canvas.drawPath(path, paint);
    }

    /**
     * Transforms the caller's path in place before drawing, so the path is left in screen
     * coordinates; drawing the same Path object twice would apply the matrix twice.
     */
    public void drawPath(Canvas canvas, Path path, Paint paint) {
        path.transform(this.matrix);
        canvas.drawPath(path, paint);
    }

    public void drawWallPath(Canvas canvas, WallModel wallModel) {
        Path buildLinePath = buildLinePath(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
        this.linePaint.setColor(-65536);
        drawPath(canvas, buildLinePath, this.linePaint);
        setupWallPaint();
    }

    /**
     * Draws the segment with wall styling and prints ten times its truncated model length, placed
     * 25 units right of and 5 units above the midpoint before mapping, and returns that value; a
     * distance of 12.7 prints and returns 120.
     */
    public int drawLength(Canvas canvas, PointF start, PointF end) {
        Path buildLinePath = buildLinePath(start, end);
        setupWallPaint();
        drawPath(canvas, buildLinePath, this.linePaint);
        PointF midpoint = GeometryUtils.midpoint(start.x, start.y, end.x, end.y);
        midpoint.x += 25.0f;
        midpoint.y -= 5.0f;
        float[] position = {midpoint.x, midpoint.y};
        this.matrix.mapPoints(position);
        int length = ((int) GeometryUtils.distanceBetween(start.x, start.y, end.x, end.y)) * 10;
        canvas.drawText(length + "", position[0], position[1], this.textPaint);
        return length;
    }

    /**
     * Draws the angle value in red near the vertex and, unless it is 180, a dashed arc between the
     * two arms. The four points are passed through GeometryUtils.transformPoint, and the 50 and 70
     * lengths below are then used as screen distances from origin.
     */
    public void drawAngle(Canvas canvas, int angle, PointF origin, PointF firstEnd, PointF secondStart, PointF secondEnd) {
        GeometryUtils.transformPoint(origin, this.matrix);
        GeometryUtils.transformPoint(firstEnd, this.matrix);
        GeometryUtils.transformPoint(secondStart, this.matrix);
        GeometryUtils.transformPoint(secondEnd, this.matrix);
        Paint paint = new Paint(1);
        paint.setColor(-65536);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30.0f);
        // Values within 1 of 180 or 90 snap to them: 179 becomes 180 and 91 becomes 90, while 92
        // stays.
        if (Math.abs(180 - angle) <= 1) {
            angle = 180;
        } else if (Math.abs(angle - 90) <= 1) {
            angle = 90;
        }
        Vector2 firstDir = new Vector2(firstEnd.x - origin.x, firstEnd.y - origin.y).normalized().scaled(50.0f);
        // The second arm's direction runs from secondStart to secondEnd, not from origin.
        Vector2 secondDir = new Vector2(secondEnd.x - secondStart.x, secondEnd.y - secondStart.y).normalized().scaled(50.0f);
        // The bisector of the two 50-pixel directions is rescaled to 70 to place the text; at 180
        // degrees the two directions cancel, and no arc is drawn.
        Vector2 bisector = firstDir.plus(secondDir).normalized().scaled(70.0f);
        canvas.save();
        canvas.drawText(angle + "°", (origin.x + bisector.x) - 5.0f, (origin.y + bisector.y) - 5.0f, paint);
        canvas.restore();
        // The arc runs from the first arm's 50-pixel point through the bisector's 50-pixel point
        // to the second arm's.
        Vector2 arcMid = bisector.normalized().scaled(50.0f);
        PointF arcStart = new PointF(firstDir.x + origin.x, firstDir.y + origin.y);
        PointF arcCenter = new PointF(arcMid.x + origin.x, arcMid.y + origin.y);
        PointF arcEnd = new PointF(secondDir.x + origin.x, secondDir.y + origin.y);
        if (angle != 180) {
            drawCurve(arcStart, arcCenter, arcEnd, canvas);
        }
    }

    /**
     * Works in screen coordinates with no matrix applied, unlike drawArcWall; red dashed stroke
     * whose control point equals through.
     */
    public void drawCurve(PointF start, PointF through, PointF end, Canvas canvas) {
        PointF control = controlPoint(start, through, end);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.quadTo(control.x, control.y, end.x, end.y);
        Paint paint = new Paint(1);
        paint.setColor(-65536);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(this.dashEffect);
        paint.setStrokeWidth(AppUtils2.twiceDimen(1.0f, this.context));
        canvas.drawPath(path, paint);
    }

    /**
     * point is a screen x, y pair; arrays of any other length are ignored, and the paint is
     * created without the anti-alias flag.
     */
    public void drawPointCircle(Canvas canvas, float[] point) {
        if (point == null || point.length != 2) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(-65536);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point[0], point[1], 15.0f, paint);
    }

    /**
     * Inner class, so each instance belongs to a renderer. coords are the label line's x1, y1, x2,
     * y2 in model coordinates, already ordered for reading; offset is the downward text shift
     * before zoom scaling, which createDimension sets to 0 or 16; length is the printed value.
     */
    public class DimensionLabel {
        public float length;
        public float offset;
        public float[] coords = new float[4];
    }
}
