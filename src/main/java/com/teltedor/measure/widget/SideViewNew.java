/*
 * Draws a side view of one wall and lets the user pan and pinch-zoom it. The wall is a tiled
 * rectangle with length markers, door and window outlines filled white, a dimension chain along
 * each side and the net area. setWallModel or setWallModels hands a wall to the inner WallLayout,
 * which builds every shape in view pixels centred on the view and returns them in a map keyed by
 * string. applyLayout copies that map into fields and invalidates, and onDraw paints those fields
 * through the touch matrix. Openings come from the DrawModel passed to setDrawMode, so that call
 * and onMeasure must both happen before a wall is set.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.common.svg.PathLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The geometry fields hold paths already placed in view pixels for the current layout; matrix is
 * the pan and zoom laid over them at draw time, and resetState clears both.
 */
public class SideViewNew extends View {
    private static final String TAG = "SideViewNew";

    /**
     * STATE_DRAG follows one finger from ACTION_DOWN, STATE_ZOOM starts when a second finger
     * lands, and STATE_NONE ignores moves until the next down.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;

    private WallModel wallModel;
    private ArrayList<WallModel> wallModels;
    private DrawModel drawModel;

    /**
     * Wall rectangle after centring and scaling; onDraw draws nothing while it is null.
     */
    private Path wall;
    /**
     * Each pairs a marker path with the wall length or height it labels, in wall units rather than
     * pixels.
     */
    private MeasuredLine leftLine, rightLine, topLine, bottomLine;
    /**
     * openPaths holds the opening outlines that are filled white; drawScene reads openMarks by
     * position 0 to 3 and draws each only when there are exactly four.
     */
    private ArrayList<Path> openPaths;
    private ArrayList<DimensionMark> openMarks;

    /**
     * Wall area after the division by 1,000,000; onDraw rounds it in place to two decimals and
     * shows it only when it is above zero.
     */
    private float area;

    /**
     * View midpoint set in onMeasure; every layout step centres and scales around it, so it is
     * null until the view has been measured.
     */
    private PointF center;

    private PointF downPoint = new PointF();

    /**
     * Applied with canvas.setMatrix in onDraw; savedMatrix is its snapshot at the start of a
     * gesture, so each move is recomputed from that snapshot instead of piling up deltas.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * Bounds on scale during a pinch; scale is the cumulative zoom and startScale is its value
     * when the pinch began.
     */
    private float minScale = 0.000001f;
    private float maxScale = 3000;
    private float scale = 1f;
    private float startScale = 0;
    private int touchMode = STATE_NONE;

    /**
     * zoomCenter is the screen midpoint of the two fingers; both distances are half-spans from
     * getSpan.
     */
    private PointF zoomCenter;
    private float zoomStartDistance, zoomDistance;

    private int viewWidth, viewHeight;

    private Paint linePaint, textPaint;
    private Bitmap tileBitmap;

    private Context context;
    /**
     * Parsed model outlines keyed by opening type; getModelPath hands out copies, so transforms
     * never reach the cached path.
     */
    private SparseArray<Path> modelPathCache = new SparseArray<>();

    private WallLayout layoutCalculator;


    public SideViewNew(Context context) {
        super(context);
        init();
    }

    public SideViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * linePaint is shared by every draw call, and drawScene changes its style, shader, colour and
     * width, so the values set here are only its starting state.
     */
    private void init() {
        context = getContext();

        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(25);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2f);

        layoutCalculator = new WallLayout();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Stores the measured size and centre; layout needs both, so a wall set before the first
     * measure has no centre to lay out against.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        center = new PointF(viewWidth / 2, viewHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until applyLayout has stored a wall path.
        if (wall == null) {
            return;
        }

        if (area > 0) {
            // US symbols force a dot as the decimal separator, so Float.parseFloat can read the
            // formatted text back; 8.4567 becomes 8.46 and keeps that value on later draws.
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            area = Float.parseFloat(df.format(Math.abs(area)));

            // The label is drawn before the canvas matrix is set, so it stays fixed at the top
            // while the wall pans and zooms. The text size drops to 20 afterwards, and the labels
            // in drawScene then use that size.
            textPaint.setTextSize(50f);
            Path areaPath = new Path();
            areaPath.moveTo(0, 80);
            areaPath.lineTo(viewWidth, 80);
            canvas.drawTextOnPath("墙面面积:" + area + "㎡", areaPath, 0f, 0f, textPaint);
            textPaint.setTextSize(20f);
        }

        // setMatrix replaces the whole canvas matrix with the touch matrix; save and restore bring
        // the previous matrix back afterwards.
        canvas.save();
        canvas.setMatrix(matrix);
        drawScene(canvas);
        canvas.restore();
    }

    private void drawScene(Canvas canvas) {
        if (wall != null) {
            // The bitmap is decoded once and reused. Each frame a new repeating shader fills the
            // wall, then the shader is removed and the same path is stroked as an outline.
            if (tileBitmap == null) {
                tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.limiantu_bg);
            }
            BitmapShader shader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            linePaint.setShader(shader);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(wall, linePaint);
            linePaint.setShader(null);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(wall, linePaint);
        }

        if (leftLine != null) {
            // scaleLine works on a copy because it replaces the path with one straight segment,
            // which only the label uses.
            canvas.drawPath(leftLine.path, linePaint);
            // The length test uses the wall length in wall units, not pixels. With sx 100,
            // scaleLine stretches only horizontal runs: a vertical path keeps its ends, because
            // every x equals the pivot x.
            Path leftLabel = new Path(leftLine.path);
            if (leftLine.length < 500) {
                scaleLine(leftLabel, 100, 1);
            }
            canvas.drawTextOnPath(String.valueOf((int) leftLine.length), leftLabel, 0f, -10, textPaint);
        }
        if (rightLine != null) {
            canvas.drawPath(rightLine.path, linePaint);
            Path rightLabel = new Path(rightLine.path);
            if (rightLine.length < 500) {
                scaleLine(rightLabel, 100, 1);
            }
            canvas.drawTextOnPath(String.valueOf((int) rightLine.length), rightLabel, 0f, -10, textPaint);
        }

        // The top marker is horizontal, so sx 100 really lengthens its label path: ends at x 0 and
        // 40 with the pivot at 20 become -1980 and 2020.
        if (topLine != null) {
            canvas.drawPath(topLine.path, linePaint);
            Path topLabel = new Path(topLine.path);
            if (topLine.length < 500) {
                scaleLine(topLabel, 100, 1);
            }
            canvas.drawTextOnPath(String.valueOf((int) topLine.length), topLabel, 0f, -10, textPaint);
        }
        // The bottom marker runs from the far end back to the start, so its label path points the
        // opposite way to the top one.
        if (bottomLine != null) {
            canvas.drawPath(bottomLine.path, linePaint);
            Path bottomLabel = new Path(bottomLine.path);
            if (bottomLine.length < 500) {
                scaleLine(bottomLabel, 100, 1);
            }
            canvas.drawTextOnPath(String.valueOf((int) bottomLine.length), bottomLabel, 0f, -10, textPaint);
        }

        // Each opening is first filled white inside a clip of its own outline, then stroked black
        // at width 1. That width stays for the rest of this frame and for later frames, since
        // nothing sets it back to 2.
        if (!IdGenerator.isNullOrEmptyList(openPaths)) {
            for (Path path : openPaths) {
                canvas.save();
                canvas.clipPath(path);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(Color.WHITE);
                canvas.drawPath(path, linePaint);
                canvas.restore();
                linePaint.setStrokeWidth(1);
                linePaint.setColor(Color.BLACK);
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, linePaint);
            }
        }

        // Each points array holds x,y pairs in view pixels, and segment i runs from pair i to pair
        // i+1, so values has one entry fewer than there are pairs. Segments under 20 wall units
        // are skipped, so edges that coincide produce no zero label.
        if (!IdGenerator.isNullOrEmptyList(openMarks) && openMarks.size() == 4) {
            DimensionMark markTop = openMarks.get(0);
            DimensionMark markLeft = openMarks.get(1);
            DimensionMark markBottom = openMarks.get(2);
            DimensionMark markRight = openMarks.get(3);
            if (markTop != null && markTop.values != null && markTop.points != null) {
                for (int i = 0; i < markTop.values.length; i++) {
                    if (markTop.values[i] >= 20) {
                        float x1, x2, y1, y2;
                        x1 = markTop.points[i * 2];
                        y1 = markTop.points[i * 2 + 1];
                        x2 = markTop.points[i * 2 + 2];
                        y2 = markTop.points[i * 2 + 3];
                        Path p = new Path();
                        p.moveTo(x1, y1);
                        p.lineTo(x2, y2);
                        // A 20-unit tick at the segment's end marks each break in the chain;
                        // values under 500 have their label path passed through scaleLine.
                        canvas.drawLine(x2, y2, x2 + 20, y2, linePaint);
                        if (markTop.values[i] < 500) {
                            scaleLine(p, 1, 100);
                        }
                        canvas.drawTextOnPath(String.valueOf((int) markTop.values[i]), p, 0f, -10, textPaint);
                    }
                }
            }
            if (markBottom != null && markBottom.values != null && markBottom.points != null) {
                for (int i = 0; i < markBottom.values.length; i++) {
                    if (markBottom.values[i] >= 20) {
                        float x1, x2, y1, y2;
                        x1 = markBottom.points[i * 2];
                        y1 = markBottom.points[i * 2 + 1];
                        x2 = markBottom.points[i * 2 + 2];
                        y2 = markBottom.points[i * 2 + 3];
                        Path p = new Path();
                        // This path runs from the far point back to the near one. drawTextOnPath
                        // places the -10 offset and the reading direction by the path's direction,
                        // so both differ from the other loops.
                        p.moveTo(x2, y2);
                        p.lineTo(x1, y1);
                        canvas.drawLine(x2, y2, x2 - 20, y2, linePaint);
                        if (markBottom.values[i] < 500) {
                            scaleLine(p, 1, 100);
                        }
                        canvas.drawTextOnPath(String.valueOf((int) markBottom.values[i]), p, 0f, -10, textPaint);
                    }
                }
            }
            if (markLeft != null && markLeft.values != null && markLeft.points != null) {
                for (int i = 0; i < markLeft.values.length; i++) {
                    if (markLeft.values[i] >= 20) {
                        float x1, x2, y1, y2;
                        x1 = markLeft.points[i * 2];
                        y1 = markLeft.points[i * 2 + 1];
                        x2 = markLeft.points[i * 2 + 2];
                        y2 = markLeft.points[i * 2 + 3];
                        Path p = new Path();
                        p.moveTo(x1, y1);
                        p.lineTo(x2, y2);
                        canvas.drawLine(x2, y2, x2, y2 + 20, linePaint);
                        if (markLeft.values[i] < 500) {
                            scaleLine(p, 100, 1);
                        }
                        // Only this loop offsets its text by +30, which puts it on the other side
                        // of its path from the -10 used elsewhere.
                        canvas.drawTextOnPath(String.valueOf((int) markLeft.values[i]), p, 0f, 30, textPaint);
                    }
                }
            }
            if (markRight != null && markRight.values != null && markRight.points != null) {
                for (int i = 0; i < markRight.values.length; i++) {
                    if (markRight.values[i] >= 20) {
                        float x1, x2, y1, y2;
                        x1 = markRight.points[i * 2];
                        y1 = markRight.points[i * 2 + 1];
                        x2 = markRight.points[i * 2 + 2];
                        y2 = markRight.points[i * 2 + 3];
                        Path p = new Path();
                        p.moveTo(x1, y1);
                        p.lineTo(x2, y2);
                        canvas.drawLine(x2, y2, x2, y2 - 20, linePaint);
                        if (markRight.values[i] < 500) {
                            scaleLine(p, 100, 1);
                        }
                        canvas.drawTextOnPath(String.valueOf((int) markRight.values[i]), p, 0f, -10, textPaint);
                    }
                }
            }
        }
    }

    /**
     * Replaces a path with one straight segment from the start of its first contour to that
     * contour's end, then scales both ends about their midpoint. Only the first contour is
     * measured, so for a marker path, whose end ticks are added after the main line, the result is
     * the main line alone. Example: (0,50)-(40,50) with sx 100 and sy 1 pivots at (20,50) and
     * becomes (-1980,50)-(2020,50).
     */
    public void scaleLine(Path path, float sx, float sy) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        float[] start = new float[2];
        float[] end = new float[2];
        pathMeasure.getPosTan(0, start, null);
        pathMeasure.getPosTan(length, end, null);

        Matrix mMatrix = new Matrix();
        mMatrix.setScale(sx, sy, (start[0] + end[0]) / 2, (start[1] + end[1]) / 2);
        mMatrix.mapPoints(start);
        mMatrix.mapPoints(end);

        path.reset();
        path.moveTo(start[0], start[1]);
        path.lineTo(end[0], end[1]);
    }

    /**
     * Only the first wall of the list is laid out, through layoutWalls. A null or empty list shows
     * a toast and hides the view. A null layout, as for a wall with zero width, leaves the
     * previous drawing in place.
     */
    public void setWallModels(ArrayList<WallModel> models) {
        if (IdGenerator.isNullOrEmptyList(models)) {
            showToast("数据异常");
            setVisibility(View.GONE);
            return;
        }
        wallModels = models;

        HashMap<String, Object> layout = layoutCalculator.layoutWalls(models);
        applyLayout(layout);
    }


    /**
     * Same flow for a single wall. The layout reads drawModel at this moment, so setDrawMode must
     * come first for openings to show.
     */
    public void setWallModel(WallModel model) {

        if (IdGenerator.isNullOrEmptyList(model)) {
            showToast("数据异常");
            setVisibility(View.GONE);
            return;
        }
        wallModel = model;

        HashMap<String, Object> layout = layoutCalculator.layoutWall(model);
        applyLayout(layout);
    }

    /**
     * Keys missing from the map become null fields, so a wall without openings clears the previous
     * wall's openings and marks. area is always present, because layoutWall puts it into every map
     * it returns.
     */
    private void applyLayout(HashMap<String, Object> layout) {
        if (layout != null) {
            wall = (Path) layout.get("wall");
            leftLine = (MeasuredLine) layout.get("leftLine");
            rightLine = (MeasuredLine) layout.get("rightLine");
            topLine = (MeasuredLine) layout.get("topLine");
            bottomLine = (MeasuredLine) layout.get("bottomLine");

            openPaths = (ArrayList<Path>) layout.get("openPaths");
            openMarks = (ArrayList<DimensionMark>) layout.get("openMarks");

            area = (Float) layout.get("area");
            invalidate();
        }
    }

    /**
     * Builds every shape for one wall in view pixels. Geometry in wall units is moved so that the
     * wall's centre sits on the view centre, then scaled about that centre by one factor. It reads
     * the outer view's center, size and drawModel, so it works only inside a measured view.
     */
    public class WallLayout {
        /**
         * Fraction of each view side that the wall plus a 100-unit margin may fill.
         */
        private float widthRatio = 0.7f;
        private float heightRatio = 0.7f;

        public HashMap<String, Object> layoutWall(WallModel wallModel) {
            if (wallModel == null) {
                return null;
            }
            float width = wallModel.distance;
            float height = wallModel.height;
            // A wall without a positive width or height yields null, which applyLayout ignores.
            if (width <= 0 || height <= 0) {
                return null;
            }

            RectF rectF = new RectF(0, 0, width, height);
            Path wall = new Path();
            wall.addRect(rectF, Path.Direction.CW);

            // The smaller factor keeps both sides inside the view. Example: for a 1000 by 800 view
            // and a 3000 by 2800 wall, 700/3100 ≈ 0.226 and 560/2900 ≈ 0.193, so 0.193 is used.
            float scaleX = viewWidth * widthRatio / (width + 100);
            float scaleY = viewHeight * heightRatio / (100 + height);
            float scale = Math.min(scaleX, scaleY);

            //leftLine
            Path leftLine = new Path();
            // The offsets are divided by scale, so after the final scaling each marker sits 70
            // pixels outside the wall whatever the wall size. The left marker runs from the wall
            // height to 0 and the right one from 0 to the height, so drawTextOnPath follows
            // opposite directions on them.
            buildVerticalMarker(leftLine, height, 0, 0, height / 2, height, scale).
                    offset(-70 / scale, 0);

            //topLine
            Path topLine = new Path();
            buildHorizontalMarker(topLine, 0, width, width / 2, 0, width, scale).
                    offset(0, -70 / scale);

            //rightLine
            Path rightLine = new Path();
            buildVerticalMarker(rightLine, 0, height, width, height / 2, height, scale).
                    offset(70 / scale, 0);

            //bottomLine
            Path bottomLine = new Path();
            buildHorizontalMarker(bottomLine, width, 0, width / 2, height, width, scale).
                    offset(0, 70 / scale);

            //translate to center and scale
            wall.offset(center.x - width / 2, center.y - height / 2);
            leftLine.offset(center.x - width / 2, center.y - height / 2);
            rightLine.offset(center.x - width / 2, center.y - height / 2);
            topLine.offset(center.x - width / 2, center.y - height / 2);
            bottomLine.offset(center.x - width / 2, center.y - height / 2);
            // Each path has been moved by center minus half the wall size, which puts the wall's
            // middle on the view centre; scaling about that same centre keeps it there. All five
            // paths get both steps, so they stay aligned.
            Matrix m1 = new Matrix();
            m1.setScale(scale, scale, center.x, center.y);
            wall.transform(m1);
            leftLine.transform(m1);
            rightLine.transform(m1);
            topLine.transform(m1);
            bottomLine.transform(m1);

            HashMap<String, Object> map = new HashMap<>();
            map.put("wall", wall);
            // Lengths are stored in wall units, so the labels show the wall's own measures rather
            // than pixels.
            MeasuredLine leftMeasuredLine = new MeasuredLine(leftLine, height);
            MeasuredLine rightMeasuredLine = new MeasuredLine(rightLine, height);
            MeasuredLine topMeasuredLine = new MeasuredLine(topLine, width);
            MeasuredLine bottomMeasuredLine = new MeasuredLine(bottomLine, width);
            map.put("leftLine", leftMeasuredLine);
            map.put("rightLine", rightMeasuredLine);
            map.put("topLine", topMeasuredLine);
            map.put("bottomLine", bottomMeasuredLine);

            //add doors and windows
            ArrayList<OpeningModel> openings = fetchDoors(wallModel);
            // Corner windows are rebuilt as ordinary openings on this wall and added to the doors
            // list, which is created here if fetchDoors returned null. Corners that cannot be
            // rebuilt are dropped.
            ArrayList<OpeningModel> cornerWindows = fetchCornerWindows(wallModel);
            if (cornerWindows != null && cornerWindows.size() > 0) {
                if (openings == null) {
                    openings = new ArrayList<>();
                }
                for (OpeningModel cornerWindow : cornerWindows) {
                    OpeningModel corner = createCornerOpening(cornerWindow, wallModel);
                    if (corner != null) {
                        openings.add(corner);
                    }
                }
            }
            if (!IdGenerator.isNullOrEmptyList(openings)) {
                // openMap adds openPaths, plus openMarks when any marks were built.
                HashMap<String, Object> openMap = buildOpenings(wallModel, openings, rectF, scale);
                map.putAll(openMap);
            }
            // The net area includes the rebuilt corner openings. Dividing by 1,000,000 scales the
            // product down to the figure shown with ㎡: a 3000 by 2800 wall with one 900 by 1500
            // opening gives (8,400,000 - 1,350,000) / 1,000,000 = 7.05.
            float area = calcWallArea(wallModel, openings) / 1000000;
            map.put("area", area);

            return map;
        }

        /**
         * Rebuilds a corner window as a four-sided opening on this wall. A is the wall end that
         * the window is centred on. B is whichever of points 5 or 9 lies on the wall, and C is its
         * neighbour 6 or 8. (0,0) serves as the unset value, so if A, B or C stays at (0,0), even
         * a point genuinely at the origin, null is returned.
         */
        private OpeningModel createCornerOpening(OpeningModel cornerWindow, WallModel wallModel) {
            if (cornerWindow != null && wallModel != null) {
                PointF start = wallModel.startCorner.convertToPoint();
                PointF end = wallModel.endCorner.convertToPoint();

                PointF A = new PointF(0f, 0f); //角点
                PointF B = new PointF(0f, 0f);
                PointF C = new PointF(0f, 0f);
                PointF D = new PointF(0f, 0f);
                PointF Dp1 = new PointF(0f, 0f);
                PointF Dp2 = new PointF(0f, 0f);

                if (cornerWindow.centerPoint.equals(start)) {
                    A.set(start.x, start.y);
                } else if (cornerWindow.centerPoint.equals(end)) {
                    A.set(end.x, end.y);
                }

                if (GeometryUtils.isOnSegment(start, end, cornerWindow.points.get(5))) {
                    B.set(cornerWindow.points.get(5));
                    C.set(cornerWindow.points.get(6));
                } else if (GeometryUtils.isOnSegment(start, end, cornerWindow.points.get(9))) {
                    B.set(cornerWindow.points.get(9));
                    C.set(cornerWindow.points.get(8));
                }

                if (A.equals(0f, 0f) || B.equals(0f, 0f) || C.equals(0f, 0f)) {
                    return null;
                }

                // D = A + (C - B) completes the parallelogram. Example: A (0,100), B (20,100), C
                // (20,90) give D (0,90), Dp1 (0,95) and Dp2 (20,95).
                D.set(A.x + C.x - B.x, A.y + C.y - B.y);
                Dp1.set((A.x + D.x) / 2, (A.y + D.y) / 2);
                Dp2.set((B.x + C.x) / 2, (B.y + C.y) / 2);

                OpeningModel newCornerOpening = new OpeningModel(1001);
                newCornerOpening.name = IdGenerator.randomUuid();
                newCornerOpening.points = new ArrayList<>();

                // The order A, B, Dp1, Dp2, D, C puts the two mid-depth points at indices 2 and 3,
                // which buildOpenings averages as the opening centre: (10,95) in the example.
                newCornerOpening.points.add(A);
                newCornerOpening.points.add(B);
                newCornerOpening.points.add(Dp1);
                newCornerOpening.points.add(Dp2);
                newCornerOpening.points.add(D);
                newCornerOpening.points.add(C);

                // The cast truncates the distance before the multiplication, so 45.7 becomes 45
                // and the width becomes 450. The factor 10 matches the one buildOpenings applies
                // to plan distances.
                newCornerOpening.width = (int) GeometryUtils.distance(A, B) * 10;
                newCornerOpening.height = cornerWindow.height;
                newCornerOpening.offGroundHeight = cornerWindow.offGroundHeight;
                newCornerOpening.step = 0;

                return newCornerOpening;
            }
            return null;
        }

        /**
         * Places every opening along the wall from its plan coordinates, turns each into a scaled
         * model outline and builds the dimension chains. The measuring direction is fixed once
         * from the first opening and is used for all of them.
         */
        private HashMap<String, Object> buildOpenings(WallModel wallModel, ArrayList<OpeningModel> openings, RectF wallRect, float scale) {
            HashMap<String, Object> map = new HashMap<>();

            PointF start = wallModel.startCorner.convertToPoint();
            PointF end = wallModel.endCorner.convertToPoint();

            // The wall direction, rotated by rotateInverse(90) and normalized, is compared below
            // with the first opening's facing.
            Vector2 normalVector2 = new Vector2(end.x - start.x, end.y - start.y).rotateInverse(90).normalize();
            Vector2 openingVector = new Vector2();
            int firstOpeningTopLeftIndex, firstOpeningTopRightIndex;
            OpeningModel firstOpening = openings.get(0);
            ArrayList<PointF> fp = firstOpening.points;
            // If point 4 of the first opening lies on the wall, points 4 and 5 form the reference
            // edge; otherwise points 0 and 1 do.
            if (GeometryUtils.isOnSegment(new PointF(wallModel.startCorner.x, wallModel.startCorner.y),
                    new PointF(wallModel.endCorner.x, wallModel.endCorner.y), firstOpening.points.get(4))) {
                firstOpeningTopLeftIndex = 4;
                firstOpeningTopRightIndex = 5;
            } else {
                firstOpeningTopLeftIndex = 0;
                firstOpeningTopRightIndex = 1;
            }

            // The vector runs from the midpoint of that reference pair to the midpoint of points 2
            // and 3, or of points 6 and 7 for type 1002.
            if (firstOpening.openingType == 1002) {
                openingVector.setXYFromPair((fp.get(6).x + fp.get(7).x - fp.get(firstOpeningTopLeftIndex).x - fp.get(firstOpeningTopRightIndex).x) / 2,
                        (fp.get(6).y + fp.get(7).y - fp.get(firstOpeningTopLeftIndex).y - fp.get(firstOpeningTopRightIndex).y) / 2);
            } else {
                openingVector.setXYFromPair((fp.get(2).x + fp.get(3).x - fp.get(firstOpeningTopLeftIndex).x - fp.get(firstOpeningTopRightIndex).x) / 2,
                        (fp.get(2).y + fp.get(3).y - fp.get(firstOpeningTopLeftIndex).y - fp.get(firstOpeningTopRightIndex).y) / 2);
            }

            openingVector.normalize();
            float dot = openingVector.dot(normalVector2);

            PointF filteredStart;
            PointF filteredEnd;
            // A dot product within 0.001 of -1 means the vector points against the normal. Start
            // and end are then swapped, so distances are measured from the other wall end: -0.9995
            // swaps them, while 0 or 1 keeps the order.
            if (Math.abs(dot + 1) < 0.001) {
                filteredStart = end;
                filteredEnd = start;
            } else {
                filteredStart = start;
                filteredEnd = end;
            }

            ArrayList<Path> openPaths = new ArrayList<>();
            Matrix matrix = new Matrix();
            ArrayList<PointF> openingCenters = new ArrayList<>();
            for (OpeningModel opening : openings) {
                float width = opening.width;
                float height = opening.height;
                float offGroundHeight = opening.offGroundHeight;
                ArrayList<PointF> op = opening.points;
                PointF openingCenter = new PointF(
                        (op.get(2).x + op.get(3).x) / 2,
                        (op.get(2).y + op.get(3).y) / 2);
                // The opening centre is the midpoint of points 2 and 3, projected onto the wall
                // line. Its distance from the chosen start, times 10, is its horizontal position
                // in wall units.
                PointF filterCenter = GeometryUtils.projectOntoLine(openingCenter, filteredStart, filteredEnd);

                float startDistance = GeometryUtils.distance(filterCenter, filteredStart) * 10;
                // Every opening is compared with the first opening's half width plus step and
                // snapped to that value when within 2. With width 900 and step 100 the target is
                // 550, so 551.3 becomes 550.
                if (Math.abs((firstOpening.width / 2f + firstOpening.step) - startDistance) < 2) {
                    startDistance = firstOpening.width / 2f + firstOpening.step;
                }
                // y counts down from the wall top: a wall height of 2800, an off-ground height of
                // 900 and an opening height of 1500 put the centre at 2800 - 1650 = 1150.
                PointF openingPosition = new PointF(startDistance, wallModel.height - (offGroundHeight + height / 2));

                //origin model size
                int originModelWidth = 50, originModelHeight = 54;
                // These sizes must match getModelSize, because addOpeningPath divides by them to
                // stretch the loaded outline to the opening's size.
                if (opening.openingType == 1003 || opening.openingType == 1005) {
                    originModelWidth = 31;
                    originModelHeight = 66;
                } else if (opening.openingType == 1004) {
                    originModelWidth = 24;
                    originModelHeight = 24;
                }
                // Type 1006 is drawn with the outline of type 1001.
                int openingType = opening.openingType == 1006 ? 1001 : opening.openingType;

                // The shared matrix is scratch space that addOpeningPath, and later
                // buildDimensionMarks, reset before each use.
                addOpeningPath(opening, getModelPath(openingType), wallModel, scale, openPaths, width, height, openingPosition, matrix, originModelWidth, originModelHeight);

                openingCenters.add(openingPosition);
            }

            //fetch dimension marks
            ArrayList<DimensionMark> openMarks = buildDimensionMarks(wallModel, scale, matrix, openings, openingCenters);

            if (!IdGenerator.isNullOrEmptyList(openMarks)) {
                map.put("openMarks", openMarks);
            }

            map.put("openPaths", openPaths);
            return map;
        }

        //left,top,right,bottom
        private ArrayList<DimensionMark> buildDimensionMarks(WallModel wallModel, float scale, Matrix matrix,
                ArrayList<OpeningModel> openings, ArrayList<PointF> openingCenters) {
            // Returns null when there are no openings or when the two lists differ in length;
            // otherwise it returns four marks, one for each side of the wall.
            if (IdGenerator.isNullOrEmptyList(openingCenters) || IdGenerator.isNullOrEmptyList(openings) || openings.size() != openingCenters.size() || wallModel == null) {
                return null;
            }

            // With n openings each chain has 2n + 2 points: the two wall ends plus two edges per
            // opening. That gives pointNumber = 4n + 4 floats and 2n + 1 segment values, so one
            // opening gives 8 floats and 3 values.
            int oriLineCount = 2;
            int dimensionMarkCount = openings.size() * 2 + oriLineCount;
            int pointNumber = dimensionMarkCount * 2;
            float[] points_top = new float[pointNumber];
            float[] points_bottom = new float[pointNumber];
            float[] points_left = new float[pointNumber];
            float[] points_right = new float[pointNumber];
            float[] values_top = new float[pointNumber / 2 - 1];
            float[] values_bottom = new float[pointNumber / 2 - 1];
            float[] values_left = new float[pointNumber / 2 - 1];
            float[] values_right = new float[pointNumber / 2 - 1];
            float[] openingY = new float[openings.size() * 2];
            float[] openingX = new float[openings.size() * 2];

            // The first and last pairs are fixed at the two wall corners of each side, so every
            // chain spans the full side and the opening edges fill the pairs in between.
            points_left[0] = 0;
            points_left[1] = 0;
            points_left[pointNumber - 2] = 0;
            points_left[pointNumber - 1] = wallModel.height;

            points_right[0] = wallModel.distance;
            points_right[1] = 0;
            points_right[pointNumber - 2] = wallModel.distance;
            points_right[pointNumber - 1] = wallModel.height;

            points_top[0] = 0;
            points_top[1] = 0;
            points_top[pointNumber - 2] = wallModel.distance;
            points_top[pointNumber - 1] = 0;

            points_bottom[0] = 0;
            points_bottom[1] = wallModel.height;
            points_bottom[pointNumber - 2] = wallModel.distance;
            points_bottom[pointNumber - 1] = wallModel.height;

            //opening edges
            for (int i = 0; i < openingCenters.size(); i++) {
                PointF center = openingCenters.get(i);
                // Edges are in wall units: x comes from the centre and width, and y is measured
                // from the wall top, with the top edge at wall height minus opening height minus
                // off-ground height.
                openingX[2 * i] = center.x - openings.get(i).width / 2f;
                openingX[2 * i + 1] = center.x + openings.get(i).width / 2f;
                openingY[2 * i] = wallModel.height - openings.get(i).height - openings.get(i).offGroundHeight;
                openingY[2 * i + 1] = wallModel.height - openings.get(i).offGroundHeight;
            }
            // Sorting orders the edges of all openings along each side, so each value is the gap
            // between neighbouring edges even when openings overlap. Example: a wall 3000 wide
            // with one opening centred at 1000 and 800 wide gives top points at x 0, 600, 1400 and
            // 3000, and values 600, 800 and 1600.
            IdGenerator.quickSortFloats(openingX, 0, openingX.length - 1);
            IdGenerator.quickSortFloats(openingY, 0, openingY.length - 1);

            //left-right
            for (int i = 0; i < openingY.length; i++) {
                points_left[2 * i + 2] = 0;
                points_left[2 * i + 3] = openingY[i];
                points_right[2 * i + 2] = wallModel.distance;
                points_right[2 * i + 3] = openingY[i];
            }
            //top-bottom
            for (int i = 0; i < openingX.length; i++) {
                points_top[2 * i + 2] = openingX[i];
                points_top[2 * i + 3] = 0;
                points_bottom[2 * i + 2] = openingX[i];
                points_bottom[2 * i + 3] = wallModel.height;
            }

            //build values
            for (int i = 0; i < pointNumber / 2 - 1; i++) {
                // Values are computed before any transform, so they stay in wall units while the
                // points are moved to pixels below.
                values_left[i] = GeometryUtils.distanceBetween(points_left[2 * i], points_left[2 * i + 1],
                        points_left[2 * i + 2], points_left[2 * i + 3]);
                values_right[i] = GeometryUtils.distanceBetween(points_right[2 * i], points_right[2 * i + 1],
                        points_right[2 * i + 2], points_right[2 * i + 3]);
                values_top[i] = GeometryUtils.distanceBetween(points_top[2 * i], points_top[2 * i + 1],
                        points_top[2 * i + 2], points_top[2 * i + 3]);
                values_bottom[i] = GeometryUtils.distanceBetween(points_bottom[2 * i], points_bottom[2 * i + 1],
                        points_bottom[2 * i + 2], points_bottom[2 * i + 3]);
            }

            // This is the same pipeline as the side markers in layoutWall: centre on the view,
            // push each side 70/scale outwards, then scale about center. Each chain therefore
            // lands 70 pixels outside the wall.
            float translateX = center.x - wallModel.distance / 2f;
            float translateY = center.y - wallModel.height / 2f;
            //translate to center
            matrix.reset();
            matrix.setTranslate(translateX, translateY);
            matrix.mapPoints(points_left);
            matrix.mapPoints(points_right);
            matrix.mapPoints(points_top);
            matrix.mapPoints(points_bottom);

            //convert marks outside
            float offset = 70 / scale;
            //left
            matrix.reset();
            matrix.setTranslate(-offset, 0);
            matrix.mapPoints(points_left);
            //right
            matrix.reset();
            matrix.setTranslate(offset, 0);
            matrix.mapPoints(points_right);
            //top
            matrix.reset();
            matrix.setTranslate(0, -offset);
            matrix.mapPoints(points_top);
            //bottom
            matrix.reset();
            matrix.setTranslate(0, offset);
            matrix.mapPoints(points_bottom);

            //convert to viewMatrix
            matrix.reset();
            matrix.setScale(scale, scale, center.x, center.y);
            matrix.mapPoints(points_left);
            matrix.mapPoints(points_right);
            matrix.mapPoints(points_top);
            matrix.mapPoints(points_bottom);

            DimensionMark topMark = new DimensionMark(points_top, values_top);
            DimensionMark bottomMark = new DimensionMark(points_bottom, values_bottom);
            DimensionMark leftMark = new DimensionMark(points_left, values_left);
            DimensionMark rightMark = new DimensionMark(points_right, values_right);


            ArrayList<DimensionMark> marks = new ArrayList<>();
            marks.add(leftMark);
            marks.add(topMark);
            marks.add(rightMark);
            marks.add(bottomMark);
            return marks;
        }

        private void addOpeningPath(OpeningModel opening, Path path, WallModel wallModel,
                float scale, ArrayList<Path> openPaths,
                float width, float height, PointF openingPosition, Matrix matrix,
                int originModelWidth, int originModelHeight) {
            //scale
            matrix.reset();
            // The loaded outline measures origin width by origin height, so these factors stretch
            // it to the opening: 900 by 1500 over 50 by 54 gives 18 and about 27.8.
            matrix.setScale(width / originModelWidth, height / originModelHeight, 0, 0);
            path.transform(matrix);

            //position
            path.offset(openingPosition.x - opening.width / 2f, openingPosition.y - opening.height / 2f);
            // The first offset puts the outline's top-left corner half a size before the opening
            // centre; the second moves it into the frame centred on the view, as for the wall.
            path.offset(center.x - wallModel.distance / 2f, center.y - wallModel.height / 2f);

            //convert to viewMatrix
            matrix.reset();
            // Scaling about center, exactly as for the wall, keeps the outline aligned with it.
            matrix.setScale(scale, scale, center.x, center.y);
            path.transform(matrix);

            openPaths.add(path);
        }

        /**
         * Without a DrawModel from setDrawMode, both fetch methods return null and the wall is
         * drawn without openings.
         */
        private ArrayList<OpeningModel> fetchDoors(WallModel wallModel) {
            if (wallModel != null && drawModel != null) {
                return drawModel.getDoorByWall(wallModel, true);
            }
            return null;
        }

        private ArrayList<OpeningModel> fetchCornerWindows(WallModel wall) {
            if (wall != null && drawModel != null) {
                return drawModel.getCornerWindowsOnWall(wall);
            }
            return null;
        }

        /**
         * Builds a vertical line at x 20 with ticks at both ends, 20/scale to each side so that
         * they span 40 pixels after scaling. It then shifts the line to x = left; the ends keep
         * startY and endY when top is half of width, which is how layoutWall calls it.
         */
        public Path buildVerticalMarker(Path path, float startY, float endY, float left, float top, float width, float scale) {
            int lineOffset = 20;
            path.moveTo(lineOffset, startY);
            path.lineTo(lineOffset, endY);
            Path arrow = new Path();
            float lineOffsetScale = lineOffset / scale;
            arrow.moveTo(lineOffset - lineOffsetScale, startY);
            arrow.lineTo(lineOffset + lineOffsetScale, startY);
            path.addPath(arrow);

            //arrow bottom
            arrow.reset();
            arrow.moveTo(lineOffset - lineOffsetScale, endY);
            arrow.lineTo(lineOffset + lineOffsetScale, endY);
            path.addPath(arrow);

            //in position
            path.offset(left - 20f, top - width / 2);

            return path;
        }

        //horizontal
        public Path buildHorizontalMarker(Path path, float startX, float endX, float left, float top, float width, float scale) {
            // The vertical marker turned sideways: a line at y 100 with end ticks of 20/scale,
            // shifted to y = top. x keeps startX and endX when left is half of width.
            int lineOffset = 100;
            path.moveTo(startX, lineOffset);
            path.lineTo(endX, lineOffset);
            Path arrow = new Path();
            float lineOffsetScale = 20 / scale;
            arrow.moveTo(startX, lineOffset - lineOffsetScale);
            arrow.lineTo(startX, lineOffset + lineOffsetScale);
            path.addPath(arrow);

            //arrow bottom
            arrow.reset();
            arrow.moveTo(endX, lineOffset - lineOffsetScale);
            arrow.lineTo(endX, lineOffset + lineOffsetScale);
            path.addPath(arrow);

            //in position
            path.offset(left - width / 2, top - 100);

            return path;
        }


        /**
         * Only the first wall of the list is used; a null or empty list returns null.
         */
        public HashMap<String, Object> layoutWalls(ArrayList<WallModel> models) {
            if (IdGenerator.isNullOrEmptyList(models)) {
                return null;
            }

            return layoutWall(models.get(0));
        }

        //单面墙面面积=长*宽 - sum(开口面积)
        public float calcWallArea(WallModel wallModel, ArrayList<OpeningModel> openings) {
            // Wraps the single wall in a list for calcWallsArea.
            ArrayList<WallModel> models = new ArrayList<>();
            models.add(wallModel);
            return calcWallsArea(models, openings);
        }

        /**
         * An arc wall counts its arc length from drawModel times its height and subtracts no
         * openings, so drawModel must be set when one is passed. A straight wall counts length
         * times height minus the area of the whole openings list, once for each wall in the list.
         */
        public float calcWallsArea(ArrayList<WallModel> models, ArrayList<OpeningModel> openings) {
            float area = 0f;
            for (WallModel model : models) {
                if (model.isArcwall == 1) {
                    float arcLength = drawModel.getArcLength(model.distance, model.stretchLength);
                    area += arcLength * model.height;
                } else {
                    float openingArea = calcOpeningArea(openings);
                    area += model.distance * model.height - openingArea;
                }
            }
            return area;
        }

        public float calcOpeningArea(ArrayList<OpeningModel> openings) {
            float openingArea = 0f;
            if (openings == null) {
                return openingArea;
            }

            // Starting with a comma lets the first name match the same ",name," pattern as the
            // others: after "a" the text is ",a,".
            StringBuilder openingNames = new StringBuilder(",");
            for (int i = 0; i < openings.size(); i++) {
                OpeningModel opening = openings.get(i);
                // An opening whose name already appears in the joined list is counted only once,
                // and the test is a whole-name match. Type 1004 adds no area.
                if (!openingNames.toString().contains("," + opening.name + ",")) {
                    openingNames.append(opening.name);
                    openingNames.append(",");
                    if (opening.openingType != 1004) {
                        openingArea += opening.height * opening.width;
                    }
                }
            }
            return openingArea;
        }

    }

    /**
     * A marker path in view pixels, paired with the length in wall units that its label shows.
     */
    public class MeasuredLine {
        public Path path;
        public float length;

        public MeasuredLine(Path path, float length) {
            this.path = path;
            this.length = length;
        }
    }

    /**
     * points holds x,y pairs in view pixels for one side's chain; values holds the gap between
     * each pair of neighbouring points, so it has one entry fewer than there are pairs. The empty
     * constructor leaves both null, and drawScene skips such marks.
     */
    public class DimensionMark {
        public float[] points;
        public float[] values;

        public DimensionMark(float[] points, float[] values) {
            this.points = points;
            this.values = values;
        }

        public DimensionMark() {
        }
    }

    /**
     * Fades the given view, which need not be this one, from opaque to clear over 500 ms.
     * fillAfter is not set, so the view shows at full alpha again once the animation ends.
     */
    public void fadeOut(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        view.setAnimation(animation);
        animation.startNow();
    }

    /**
     * A null or empty message shows nothing.
     */
    private void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Supplies doors, corner windows and arc lengths to later layouts; calling it after a wall is
     * set changes nothing on screen until the wall is set again.
     */
    public void setDrawMode(DrawModel model) {
        drawModel = model;
    }

    /**
     * Drops the layout and the zoom but keeps drawModel and the model cache; onDraw draws nothing
     * once wall is null. No invalidate is made here, so the old picture stays until something
     * triggers a redraw.
     */
    public void resetState() {
        matrix = new Matrix();
        scale = 1f;
        startScale = 0;
        wall = null;
        leftLine = null;
        rightLine = null;
        topLine = null;
        bottomLine = null;
        openPaths = null;
        wallModel = null;
        wallModels = null;
        openPaths = null;
        openMarks = null;
        area = 0f;
    }

    /**
     * Loads a model outline once per type and returns a copy each time, because addOpeningPath
     * transforms the path it receives. A failed load is logged and not cached, so the next call
     * tries again.
     */
    public Path getModelPath(int type) {
        Path cachePath = modelPathCache.get(type);
        if (cachePath == null) {
            String filePath = "flatmodel/" + getModelFileName(type);
            float[] modelSize = getModelSize(type);
            cachePath = PathLoader.loadPath(context, filePath, modelSize);
            if (cachePath == null) {
                Logger.d(TAG, "sparse xml fail , modelType is " + type);
            } else {
                modelPathCache.put(type, cachePath);
            }
        }
        return new Path(cachePath);
    }

    /**
     * Sizes for each type, with the width and height pair given twice; they must agree with the
     * origin sizes in buildOpenings.
     */
    float[] getModelSize(int openingType) {
        float[] modelSize;
        switch (openingType) {
            case 1003:
            case 1005:
                modelSize = new float[]{31, 66, 31, 66};
                break;
            case 1004:
                modelSize = new float[]{24, 24, 24, 24};
                break;
            default:
                modelSize = new float[]{50, 54, 50, 54};
                break;
        }
        return modelSize;
    }

    /**
     * Types 1001 and 1002 share a file, as do 1003 and 1005; for example, 1003 gives
     * "ic_model_men.xml". Any other type gets no file name.
     */
    public String getModelFileName(int openingType) {
        final String ic_model_file_format = "ic_model_%s.xml";
        String modelName;
        switch (openingType) {
            case 1001:
            case 1002:
                modelName = "chuanghu";
                break;
            case 1003:
            case 1005:
                modelName = "men";
                break;
            case 1004:
                modelName = "strong_box";
                break;
            default:
                return "";
        }

        return String.format(ic_model_file_format, modelName);
    }

    /**
     * Every event is consumed, so the view keeps receiving the rest of the gesture. Each move
     * rebuilds the matrix from savedMatrix, so a drag or pinch applies its total change once,
     * measured from where it began.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                savedMatrix.set(matrix);
                downPoint.set(event.getX(), event.getY());
                touchMode = STATE_DRAG;
            }
            break;
            case MotionEvent.ACTION_UP: {
                touchMode = STATE_NONE;
                invalidate();
            }
            break;
            // Lifting either finger of a pinch ends the gesture; the remaining finger does not
            // drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: {
                touchMode = STATE_NONE;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == STATE_ZOOM) {
                    zoomDistance = getSpan(event, zoomCenter);
                    // The ratio of the current half-span to the starting one: 100 to 150 pixels
                    // gives 1.5, so a startScale of 2 becomes 3. The clamp resets the ratio so
                    // that startScale times it stays within minScale and maxScale. From 2500, a
                    // ratio of 1.5 would give 3750, so it is cut to 1.2, which gives 3000.
                    float newScale = zoomDistance / zoomStartDistance;
                    if (startScale * newScale < minScale) {
                        newScale = minScale / startScale;
                    } else if (startScale * newScale > maxScale) {
                        newScale = maxScale / startScale;
                    }
                    scale = startScale * newScale;

                    matrix.set(savedMatrix);
                    matrix.postScale(newScale, newScale, zoomCenter.x, zoomCenter.y);

                } else if (touchMode == STATE_DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                }
                invalidate();
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Snapshots the matrix so the pinch starts from the current view, whether it was
                // dragged or zoomed. Only a second finger starts zoom mode; a third changes
                // nothing but this snapshot.
                savedMatrix.set(matrix);
                if (event.getPointerCount() == 2) {
                    touchMode = STATE_ZOOM;
                    downPoint.set(event.getX(0), event.getY(0));
                    startScale = scale;
                    zoomCenter = midPoint(event);
                    zoomStartDistance = getSpan(event, zoomCenter);
                }
            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * Midpoint of the first two pointers in screen pixels, used as the pivot of the pinch.
     */
    private PointF midPoint(MotionEvent event) {
        return GeometryUtils.midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Distance from the first finger to the midpoint, which is half the finger spread: fingers 200
     * pixels apart give 100. Only the ratio of two such spans is used, so the halving does not
     * change the zoom.
     */
    private float getSpan(MotionEvent event, PointF point) {
        return GeometryUtils.distanceBetween(event.getX(0), event.getY(0), point.x, point.y);
    }
}
