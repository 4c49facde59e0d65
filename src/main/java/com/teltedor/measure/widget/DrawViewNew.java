/*
 * Renders a floor-plan sketch held in a DrawModel onto a SurfaceView, then layers the transient
 * editing state on top: pending, deleted or edited openings, boxes, callouts and arc walls, a
 * quick-room preview, snap and close markers, and measuring guides. A SketchTouchListener owns the
 * pan/zoom matrix, and the setters here are called to change what the next frame shows. redraw
 * locks the surface canvas, fits the house to the view on the first frame, and has
 * FloorPlanRenderer paint the model before drawContent adds the overlays. Nothing is drawn until
 * surfaceCreated has stored the holder. EventBus action 26 reloads the model, and detaching saves
 * it as JSON in preferences.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.WallGroup;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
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
import com.teltedor.measure.view.draw.SketchActivity;
import com.teltedor.measure.view.draw.SketchFragment;
import com.teltedor.measure.view.draw.SketchTouchListener;

import java.util.ArrayList;

public class DrawViewNew extends SurfaceView implements SurfaceHolder.Callback, EventBus.EventListener {

    private static final String TAG = "DrawViewNew";
    /**
     * Cached in onLayout; while either is zero, fitHouseToView and addCenterDoor return false and
     * do nothing.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * 是否已经缩放
     */
    public boolean scaleApplied = false;
    /**
     * Runs EventBus work on the looper of the thread that built the view.
     */
    private Handler handler = new Handler();
    private int touchState = 0;
    /**
     * Valid only between lockCanvas and unlockCanvasAndPost inside redraw; drawContent and its
     * helpers draw into it.
     */
    private Canvas canvas;
    private int backgroundColor;
    private DrawModel drawModel;
    private SurfaceHolder surfaceHolder;
    private FloorPlanRenderer painter;
    private Handler uiHandler = new Handler();
    private boolean needRedraw = false;
    /**
     * Corner the line being measured starts from; paired with endPoint, and both must be set for
     * drawStartLabel to draw anything.
     */
    private CornerModel startPoint;
    private float[] asymPLine;
    /**
     * Set on each frame by drawCornerHighlight; when true, the opening endpoint circles are
     * skipped for that frame.
     */
    private boolean cornerHighlighted;
    private boolean showQuickMeasureLine = true;
    private boolean showNumber = true;
    private WallModel diagonalWall;
    /**
     * Passed through to drawWallMarkBox and drawRoom; this class never changes it.
     */
    public float zoomRatio = 0;
    private PointF endPoint;
    private boolean isTouched = false;
    private WallModel deleteWall;
    private OpeningModel tempOpeningModel;
    private OpeningModel deleteOpeningModel;
    private PointF closePoint;
    /**
     * Raw list whose items are ArrayList<PointF>, one per closing candidate; item i matches
     * closeRects entry i.
     */
    private ArrayList tempCloseList;
    private ArrayList<PointF> quickCloseLine;
    /**
     * Rebuilt on each frame by drawCloseLines in the same order as tempCloseList, so a tap inside
     * rect i maps to getCloseList(i).
     */
    public ArrayList<RectF> closeRects;
    /**
     * Holds the two measure-button hit rects drawn on the last frame: left then right, or top then
     * bottom.
     */
    public ArrayList<RectF> measureRects;
    public SketchModelPropertyView modelPropertyView;
    private SketchFragment fragment;
    private int currentLineLength;

    /**
     * Value returned by painter.drawLength on the last frame that drew a measuring line; 0 until
     * one has been drawn.
     */
    public int getCurrentLineLength() {
        return currentLineLength;
    }

    private BoxModel tempBoxModel;
    private BoxModel deleteBoxModel;
    private OpeningModel editOpeningModel;
    private BoxModel editBoxModel;
    private TextModel tempTextModel;
    private TextModel deleteTextModel;
    private TextModel editTextModel;
    private WallModel tempArcWall;
    private WallModel deleteArcWall;

    private RoomModel tempQuickRoom;
    private RoomModel editWallOfRoom;
    private boolean quickRoomFlag;
    private ArrayList quickErrorWalls;
    private ArrayList<WallModel> pillarWalls;
    public ArrayList<WallGroup> tWallModels;

    private String unusedText;
    private boolean unusedFlag;
    public PointF lastPoint;

    public DrawViewNew(Context context) {
        this(context, null);
        init();
    }

    public DrawViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public DrawViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private SketchTouchListener touchListener;

    /**
     * The touch listener must exist before the renderer, because getCurrentMatirx reads its
     * matrix. The trailing redraw returns at once while no surface holder has been received.
     */
    private void init() {
        getHolder().addCallback(this);
        touchListener = new SketchTouchListener(this.getContext(), this);
        this.setOnTouchListener(touchListener);

        painter = new FloorPlanRenderer(getContext(), FWApplication.getInstance().getDrawModel()
                , this.getCurrentMatirx());
        backgroundColor = getResources().getColor(R.color.bg_flat_layout);

        drawModel = FWApplication.getInstance().getDrawModel();
        closeRects = new ArrayList<>();
        redraw();
    }

    /**
     * Layout is the only place the size is cached; surfaceChanged leaves it alone.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }

    /**
     * Storing the holder is what lets redraw draw; the redraw here gives the first real frame.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        Logger.e(TAG, "surfaceCreated");
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Swaps in a model but redraws only if fitHouseToView succeeds, so before layout the new model
     * appears on the next redraw.
     */
    public void showDrawModel(DrawModel model) {
        drawModel = model;
        if (fitHouseToView()) {
            redraw();
        }
    }

    /**
     * Sets the touch matrix once so the house is centred and fits inside margins of 70 px left and
     * right and 175 px top and bottom; later calls return true without touching the matrix until
     * reset clears scaleApplied. For example, a 1000×800 house in a 1080×1920 view gives sx =
     * 940/1000 = 0.94 and sy = 1570/800 ≈ 1.96, so the scale is 0.94. Returns false with no model
     * or before layout.
     */
    private boolean fitHouseToView() {
        if (drawModel == null) {
            return false;
        }

        if (viewWidth > 0 && viewHeight > 0) {
            if (scaleApplied) {
                return true;
            }
            float[] size = drawModel.getHouseSize();

            float width = size[0];
            float height = size[1];
            float scale = 1;
            // If only one side is zero, dividing by it gives +Infinity, and the smaller ratio from
            // the other axis wins. A negative ratio, from a view smaller than its margins, falls
            // back to 1.
            if (width != 0 || height != 0) {
                float marginX = 70;
                float marginY = 175;

                float sx = (viewWidth - marginX * 2) / width;
                sx = sx <= 0 ? 1 : sx;
                float sy = (viewHeight - marginY * 2) / height;
                sy = sy <= 0 ? 1 : sy;
                scale = (sx < sy ? sx : sy);
            }

            PointF p = drawModel.getCenterPoint();
            // Integer halves of the view size; translating by the negated offset moves the house
            // centre to the view centre before scaling.
            float newX = p.x - viewWidth / 2;
            float newY = p.y - viewHeight / 2;
            // With an empty house, a fixed zoom of 3 is used and 20 is added to the vertical
            // translation.
            if (width == 0 && height == 0) {

                scale = 3;
                newY -= 20;
            }
            // Resets the inverse matrix first, so the translation and scale replace the old
            // pan/zoom instead of adding to it.
            touchListener.inverseMatrix.reset();
            touchListener.translateBy(-newX, -newY);
            touchListener.scaleAtCenter(scale);
            scaleApplied = true;
            return true;
        }
        return false;
    }


    /**
     * Locks the canvas, clears it to the background colour and posts it. The model is drawn only
     * once a fit has been applied; otherwise a blank frame is posted.
     */
    public void redraw() {
        if (surfaceHolder == null) {
            return;
        }

        // Locking on the class object serialises redraws from any thread and any instance of this
        // view.
        synchronized (DrawViewNew.class) {
            canvas = surfaceHolder.lockCanvas();
            // lockCanvas can return null when the surface is not ready; then the frame is skipped.
            if (canvas != null) {
                canvas.drawColor(backgroundColor);
                if (!scaleApplied && drawModel == null) {
                    // Each early return still unlocks and posts, so the surface is never left
                    // locked.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    return;
                }
                if (!scaleApplied) {
                    if (!fitHouseToView()) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                        return;
                    }
                }

                // The renderer gets the current pan/zoom before drawing, so the frame matches the
                // latest touch transform.
                painter.setMatrix(getCurrentMatirx());
                drawContent();
                surfaceHolder.unlockCanvasAndPost(canvas);


            }
        }
    }

    /**
     * Paints the base plan and then the overlays in a fixed order, each layer over the ones
     * before. The context is cast to SketchActivity, so the view must live in one.
     */
    private void drawContent() {
        if (drawModel == null) {
            return;
        }

        if (((SketchActivity) this.getContext()).isDataChanged()) {
            // When the activity reports changed data, the renderer's cached state is cleared
            // before drawing.
            painter.clear();
        }

        painter.draw(canvas, false, showNumber);
        if (drawModel != null && drawModel.getWalls().size() > 0) {
            cornerHighlighted = drawCornerHighlight(canvas, drawModel.getWalls());
        } else {
            cornerHighlighted = false;
        }

        ArrayList<OpeningModel> openings = drawModel.getOpenings();
        if (openings != null && !cornerHighlighted) {
            for (OpeningModel o : openings) {
                // Only openings of types 1003 and 1005 get circles, on points 4 and 5, when
                // checkIfDrawRedPoint says so. The points are mapped to screen coordinates first,
                // since drawPointCircle draws at the coordinates it is given.
                if (o.openingType == 1003 ||
                        o.openingType == 1005) {
                    boolean isInsideRoom = drawModel.checkIfDrawRedPoint(o);
                    if (isInsideRoom) {
                        float[] points = {o.points.get(4).x, o.points.get(4).y};
                        getCurrentMatirx().mapPoints(points);
                        painter.drawPointCircle(canvas, points);
                        float[] points2 = {o.points.get(5).x, o.points.get(5).y};
                        getCurrentMatirx().mapPoints(points2);
                        painter.drawPointCircle(canvas, points2);
                    }
                }
            }
        }
        painter.drawDimensions(canvas, drawModel.getWalls()
                , this.drawModel);
        drawStartLabel(canvas);

        if (diagonalWall != null) {
            painter.drawSelectedWall(canvas, diagonalWall);
        }
        // While a finger is down, the marker follows the live end point; otherwise it sits on the
        // start corner.
        if (isTouched && endPoint != null) {
            painter.drawCornerMarker(canvas, endPoint);
        } else {
            if (startPoint != null) {
                painter.drawPointMarker(canvas, new PointF(startPoint.x, startPoint.y));
            }
        }
        if (deleteWall != null) {
            painter.drawWallLine(canvas, deleteWall);
        }
        if (tempOpeningModel != null) {
            painter.drawOpening(canvas, tempOpeningModel, true, false);
        }
        if (deleteOpeningModel != null) {
            painter.drawOpening(canvas, deleteOpeningModel, false, true);
        }
        if (editOpeningModel != null) {
            painter.drawOpening(canvas, editOpeningModel, true, true);
        }
        if (tempBoxModel != null) {
            painter.drawBox(canvas, tempBoxModel, getContext(), true, false, true);
        }
        if (deleteBoxModel != null) {
            painter.drawBox(canvas, deleteBoxModel, getContext(), false, true, false);
        }
        if (editBoxModel != null) {
            painter.drawBox(canvas, editBoxModel, getContext(), true, true, false);
        }
        if (tempTextModel != null) {
            painter.drawCallout(canvas, tempTextModel, false, false, -1);
        }
        if (deleteTextModel != null) {
            painter.drawCallout(canvas, deleteTextModel, true, true, -1);
        }
        if (editTextModel != null) {
            painter.drawCallout(canvas, editTextModel, true, true, -1);
        }
        // Closing candidates or measuring guides are drawn after the callouts and before the
        // arc-wall and room previews.
        drawCloseLines(canvas, isTouched);
        if (tempArcWall != null) {
            painter.drawWall(canvas, tempArcWall, true, false);
        }
        if (deleteArcWall != null) {
            painter.drawWall(canvas, deleteArcWall, false, true);
        }
        if (tempQuickRoom != null) {
            painter.drawRoom(canvas, tempQuickRoom, quickRoomFlag, zoomRatio, quickErrorWalls);
        }
        if (editWallOfRoom != null) {
            painter.drawRoomNumbers(canvas, editWallOfRoom);
        }
        if (pillarWalls != null) {
            painter.drawWallLines(canvas, pillarWalls);
        }
        // Wall groups are the last layer, so they sit over everything else.
        if (tWallModels != null) {
            painter.drawWallGroups(canvas, tWallModels);
        }
    }

    /**
     * Uses the touch listener's model for the door lookup. Walls are scanned from the newest back;
     * the first type-0 wall whose end corner has exactly one door-begin wall gets a screen-space
     * circle, and the scan stops there.
     */
    protected boolean drawCornerHighlight(Canvas canvas, ArrayList<WallModel> walls) {
        DrawModel drawModel = this.getTouchListener().getDrawModel();
        if (drawModel == null) {
            return false;
        }
        CornerModel p;
        // 出入口和墙角相连 要高亮墙角
        for (int i = walls.size() - 1; i >= 0; i--) {
            if (walls.get(i).type == 0) {
                p = walls.get(i).endCorner;
                ArrayList<WallModel> wallModels = drawModel.getDoorBeginWallByCorner(p);
                if (wallModels != null && wallModels.size() == 1) {
                    float[] points = {p.x, p.y};
                    getCurrentMatirx().mapPoints(points);
                    painter.drawPointCircle(canvas, points);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both branches measure the length to endPoint. Only the angle changes: when a snap point is
     * set, the angle is drawn toward closePoint. The dashed helper line is drawn only when
     * asymPLine is non-empty.
     */
    private void drawStartLabel(Canvas canvas) {
        //画吸附到哪个点上
        if (endPoint != null && startPoint != null) {
            if (closePoint != null) {
                //画角度
                drawCornerAngle(canvas, new PointF(startPoint.x, startPoint.y), closePoint,
                        startPoint.name);
                //画数字
                currentLineLength = painter
                        .drawLength(canvas, new PointF(startPoint.x, startPoint.y), endPoint);
            } else {
                //画角度
                drawCornerAngle(canvas, new PointF(startPoint.x, startPoint.y), endPoint,
                        startPoint.name);
                //画数字
                currentLineLength = painter
                        .drawLength(canvas, new PointF(startPoint.x, startPoint.y), endPoint);
            }
            if (asymPLine != null && asymPLine.length > 0) {
                painter.drawDashedLine(canvas, asymPLine);
            }
        }
    }

    /**
     * Finds the wall that owns the named corner and takes its far end as the reference direction,
     * so the angle is between that wall and the new line. Without such a wall, a start point equal
     * to an opening's point 4 or 5 uses the opening's other end instead. An angle of 0 or less
     * draws nothing.
     */
    private void drawCornerAngle(Canvas canvas, PointF startPoint, PointF endPoint, String name) {
        DrawModel drawModel = touchListener.getDrawModel();
        WallModel wallModel = drawModel.getWallByCornerName(name);
        if (wallModel != null) {
            PointF point2;

            if (name.equals(wallModel.startCornerName)) {
                point2 = wallModel.endCorner.convertToPoint();
            } else {
                point2 = wallModel.startCorner.convertToPoint();
            }
            int angle = drawModel.getTwoLineAngle(startPoint, point2, startPoint, endPoint);
            if (angle > 0) {
                painter.drawAngle(canvas, angle, new PointF(startPoint), new PointF(point2),
                        new PointF(startPoint), new PointF(endPoint));
            }

        } else {
            OpeningModel objectOpening = this.drawModel.isOpeningPoint(startPoint);
            if (objectOpening != null) {
                PointF point2;

                if (startPoint.equals(objectOpening.points.get(4))) {
                    point2 = objectOpening.points.get(5);
                } else {
                    point2 = objectOpening.points.get(4);
                }
                int angle = drawModel.getTwoLineAngle(startPoint, endPoint, startPoint, point2);
                if (angle > 0) {
                    painter.drawAngle(canvas, angle, new PointF(startPoint), new PointF(point2),
                            new PointF(startPoint), new PointF(endPoint));
                }
            }
        }
    }


    /**
     * Draws either the closing candidates with their hit boxes or, when there are none, the
     * horizontal or vertical measuring guides at the end of the last wall.
     */
    private void drawCloseLines(Canvas canvas, boolean isTouched) {
        if (tempCloseList != null && tempCloseList.size() > 0) {
            // The boxes are rebuilt here only; when there are no candidates, closeRects keeps its
            // old entries until clearTempLists runs.
            closeRects.clear();
            for (int i = 0; i < tempCloseList.size(); i++) {
                ArrayList list = (ArrayList) tempCloseList.get(i);
                float[] inPoints = GeometryUtils.mapPointsToArray(getCurrentMatirx(), list);
                ArrayList<PointF> id = IdGenerator.floatsToPoints(inPoints);
                RectF rectF = DrawHelper.drawWallMarkBox(canvas, id, zoomRatio);
                closeRects.add(rectF);
            }
            // the quick way to close: a dashed line from the last corner back to the first
            if (quickCloseLine != null && quickCloseLine.size() >= 2) {
                PointF from = new PointF(quickCloseLine.get(0).x, quickCloseLine.get(0).y);
                PointF to = new PointF(quickCloseLine.get(1).x, quickCloseLine.get(1).y);
                GeometryUtils.transformPoint(from, getCurrentMatirx());
                GeometryUtils.transformPoint(to, getCurrentMatirx());
                DrawHelper.drawDashedLine(canvas, from, to);
            }
        } else { // 没有闭合的点时，从终点画虚线，两侧加按钮
            // Guides are hidden while touching, when turned off, with no model or walls, or with
            // no start corner.
            if (isTouched) {
                return;
            }
            if (!showQuickMeasureLine) {
                return;
            }
            if (touchListener.getDrawModel() == null) {
                return;
            }

            ArrayList<WallModel> models = touchListener.getDrawModel().getWalls();

            if (models == null || models.size() < 1 || this.getStartPoint() == null) {
                return;
            }

            WallModel lastModel = models.get(models.size() - 1);
            // Guides appear only when the measuring line starts at the newest wall's end corner
            // and that wall's type is not 1. Walls that are neither exactly vertical nor exactly
            // horizontal get no guide.
            if (this.getStartPoint().equals(lastModel.endCorner) && lastModel.type != 1) {

                if (lastModel.startCorner.x == lastModel.endCorner.x) {
                    // 垂直线
                    drawVerticalMeasure(canvas, lastModel);
                } else if (lastModel.startCorner.y == lastModel.endCorner.y) {
                    // 水平线
                    drawHorizontalMeasure(canvas, lastModel);
                }
            }
        }
    }

    /**
     * For a vertical wall, draws dashed lines to the left and right of its end corner, with a
     * measure button at each tip. The points are built in model units and only then mapped to the
     * screen, so the guide length follows the zoom. The button offset (-50, -40) is in screen
     * pixels. measureRects is cleared first, then rects are added left first, then right.
     */
    private void drawVerticalMeasure(Canvas canvas, WallModel wallModel) {
        if (measureRects == null) {
            measureRects = new ArrayList<>();
        }
        measureRects.clear();
        int size = (int) AppUtils2.twiceDimen(100, this.getContext());
        PointF endPoint = wallModel.endCorner.convertToPoint();
        PointF horizonalPoint1 = new PointF(endPoint.x - size, endPoint.y);
        PointF horizonalPoint2 = new PointF(endPoint.x + size, endPoint.y);
        GeometryUtils.transformPoint(endPoint, getCurrentMatirx());
        GeometryUtils.transformPoint(horizonalPoint1, getCurrentMatirx());
        GeometryUtils.transformPoint(horizonalPoint2, getCurrentMatirx());
        DrawHelper.drawDashedLine(canvas, endPoint, horizonalPoint1);
        RectF rectF = DrawHelper.drawMeasureButton(canvas, horizonalPoint1.x - 50, horizonalPoint1
                .y - 40);
        measureRects.add(rectF);
        DrawHelper.drawDashedLine(canvas, endPoint, horizonalPoint2);
        rectF = DrawHelper.drawMeasureButton(canvas, horizonalPoint2.x - 50, horizonalPoint2
                .y - 40);
        measureRects.add(rectF);
    }

    /**
     * Mirror of drawVerticalMeasure for a horizontal wall: dashed lines above and below the end
     * corner, built in model units and then mapped to the screen, with measure buttons offset by
     * (-50, -40) pixels. measureRects is cleared and then filled top first, then bottom.
     */
    private void drawHorizontalMeasure(Canvas canvas, WallModel wallModel) {
        if (measureRects == null) {
            measureRects = new ArrayList<>();
        }
        measureRects.clear();
        int size = (int) AppUtils2.twiceDimen(100, this.getContext());
        PointF endPoint = wallModel.endCorner.convertToPoint();
        PointF verticalPoint1 = new PointF(endPoint.x, endPoint.y - size);
        PointF verticalPoint2 = new PointF(endPoint.x, endPoint.y + size);
        GeometryUtils.transformPoint(endPoint, getCurrentMatirx());
        GeometryUtils.transformPoint(verticalPoint1, getCurrentMatirx());
        GeometryUtils.transformPoint(verticalPoint2, getCurrentMatirx());
        DrawHelper.drawDashedLine(canvas, endPoint, verticalPoint1);
        RectF rectF = DrawHelper.drawMeasureButton(canvas, verticalPoint1.x - 50, verticalPoint1
                .y - 40);
        measureRects.add(rectF);
        DrawHelper.drawDashedLine(canvas, endPoint, verticalPoint2);
        rectF = DrawHelper.drawMeasureButton(canvas, verticalPoint2.x - 50, verticalPoint2
                .y - 40);
        measureRects.add(rectF);
    }

    /**
     * Reads the touch listener's live matrix on each call, so callers always get the latest
     * pan/zoom.
     */
    public Matrix getCurrentMatirx() {
        return touchListener.getCurrentMatrix();
    }

    public DrawModel getDrawModel() {
        return drawModel;
    }


    /**
     * Keeps the renderer on the same model; the null check covers calls made before init has built
     * the renderer.
     */
    public void setDrawModel(DrawModel drawModel) {
        this.drawModel = drawModel;
        if (painter != null) {
            painter.setDrawModel(this.drawModel);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles action 26, the id registered in onAttachedToWindow, on the handler's thread. It
     * resets the pan/zoom, reloads the application's model, and adds a centre door if the model
     * has no corners. It then updates the renderer, the application and the touch listener, and
     * resets undo history before redrawing. resetView runs after the redraw, and only if a door
     * was added. scaleApplied is left as it is, so this redraw does not refit.
     */
    @Override
    public void onEvent(int action, EventBus.Event event) {

        if (action == 26) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    touchListener.inverseMatrix.reset();
                    touchListener.scale = 1;
                    drawModel = FWApplication.getInstance().getDrawModel();
                    boolean needReset = false;
                    if (drawModel.getCorners().size() == 0) {
                        boolean b = addCenterDoor();
                        if (b) {
                            needReset = true;
                        }
                    }
                    painter.setDrawModel(drawModel);
                    FWApplication.getInstance().setDrawModel(drawModel);
                    touchListener.loadDrawModel();
                    touchListener.resetHistory(drawModel);
                    redraw();

                    if (needReset) {
                        touchListener.resetView();
                    }
                }
            });
        }
    }

    /**
     * On a background thread at maximum priority, stores the touch listener's model as JSON under
     * "sketch_data", then saves its history; does nothing without a model.
     */
    private void saveSketch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                if (DrawViewNew.this.touchListener.getDrawModel() != null) {
                    String encode = DrawViewNew.this.touchListener.getDrawModel().modelToJson(true)
                            .toString();
                    PreferenceStore.getInstance().putString("sketch_data", encode);
                    DrawViewNew.this.touchListener.saveHistory();
                }
            }
        }).start();

    }

    public void clearRenderer() {
        if (painter != null) {
            painter.clear();
        }
    }

    /**
     * Saves first, then unregisters action 26 to pair with onAttachedToWindow, so no reload is
     * posted after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        saveSketch();
        super.onDetachedFromWindow();
        EventBus.unregister(26, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(26, this);
    }

    /**
     * Clearing scaleApplied and the renderer cache makes the next redraw refit the house from
     * scratch. The centre door is added before the refit, so the fit includes it.
     */
    public void reset() {
        addCenterDoor();
        scaleApplied = false;
        touchListener.inverseMatrix.reset();
        touchListener.scale = 1;
        touchListener.touchPoint = null;
        clearRenderer();
        redraw();
    }

    /**
     * Passes the view centre in view pixels, using integer halves; a 1080×1920 view gives (540,
     * 960). Returns true only after layout and with a model present.
     */
    public boolean addCenterDoor() {
        if (viewHeight == 0 || viewWidth == 0) {
            return false;
        }
        PointF point = new PointF();
        point.x = viewWidth / 2;
        point.y = viewHeight / 2;
        if (drawModel != null) {
            drawModel.addEntranceDoor(point);
            return true;
        }
        return false;
    }

    public CornerModel getStartPoint() {
        return startPoint;
    }

    /**
     * 测量线的终点
     */
    public void setEndPoint(PointF p) {
        this.endPoint = p;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setStartPoint(CornerModel p) {
        this.startPoint = p;
    }

    public void setClosePoint(PointF p) {
        this.closePoint = p;
    }

    public PointF getClosePoint() {
        return this.closePoint;
    }

    /**
     * True selects the end-point marker and hides the measuring guides.
     */
    public void setIsTouched(boolean isTouched) {
        this.isTouched = isTouched;
    }

    public void setAsymPLine(float[] asymPLine) {
        this.asymPLine = asymPLine;
    }

    public void setDeleteWall(WallModel wallModel) {
        deleteWall = wallModel;
    }


    public void setTempOpendingMode(OpeningModel tempOpeningModel) {
        this.tempOpeningModel = tempOpeningModel;
    }

    public OpeningModel getTempOpeningModel() {
        return this.tempOpeningModel;
    }

    public void setDeleteOpeningModel(OpeningModel openingModel) {
        this.deleteOpeningModel = openingModel;
    }

    /**
     * Takes the caller's list by reference; clearTempLists later empties that same list.
     */
    public void setTempCloseList(ArrayList closeList) {
        this.tempCloseList = closeList;
    }

    public ArrayList<RectF> getCloseRects() {
        return closeRects;
    }

    /**
     * Index comes from the hit rect in closeRects; an index out of range throws, and the unchecked
     * cast assumes each item is a PointF list.
     */
    public ArrayList<PointF> getCloseList(int rectIndex) {
        if (tempCloseList != null) {
            return (ArrayList<PointF>) tempCloseList.get(rectIndex);
        }
        return null;
    }

    /**
     * Clears in place, so any list handed to setTempCloseList is emptied too, and the hit rects go
     * with it.
     */
    public void clearTempLists() {
        if (tempCloseList != null) {
            tempCloseList.clear();
        }
        if (closeRects != null) {
            closeRects.clear();
        }
        if (measureRects != null) {
            measureRects.clear();
        }
    }

    public void setTempBoxMode(BoxModel boxModel) {
        tempBoxModel = boxModel;
    }

    public BoxModel getTempBoxModel() {
        return tempBoxModel;
    }

    public void setDeleteBoxModel(BoxModel boxModel) {
        deleteBoxModel = boxModel;
    }

    public void setEditOpeningModel(OpeningModel openingModel) {
        editOpeningModel = openingModel;
    }

    public OpeningModel getEditOpeningModel() {
        return editOpeningModel;
    }

    public void setEditBoxModel(BoxModel boxModel) {
        editBoxModel = boxModel;
    }

    public void setTempTextMode(TextModel textModel) {
        tempTextModel = textModel;
    }

    public TextModel getTempTextModel() {
        return tempTextModel;
    }

    public void setDeleteTextModel(TextModel textModel) {
        deleteTextModel = textModel;
    }

    public void setEditTextModel(TextModel textModel) {
        editTextModel = textModel;
    }

    public TextModel getEditTextModel() {
        return editTextModel;
    }

    public SketchTouchListener getTouchListener() {
        return this.touchListener;
    }

    public void setDiagoanlWall(WallModel dw) {
        diagonalWall = dw;
    }

    public void setTempArcWall(WallModel tempArcWall){
        this.tempArcWall = tempArcWall;
    }

    public WallModel getTempArcWall(){
        return this.tempArcWall;
    }
    public void setDeleteArcWall(WallModel deleteArcWall){
        this.deleteArcWall = deleteArcWall;
    }

    public void setTempQuickRoom(RoomModel tempQuickRoom){
        this.tempQuickRoom = tempQuickRoom;
    }

    public RoomModel getTempQuickRoom(){
        return this.tempQuickRoom;
    }

    public void setQuickRoomFlag(boolean flag){
        this.quickRoomFlag = flag;
    }

    /**
     * Drawn only while tempCloseList has entries, and only its first two points are used.
     */
    public void setQuickCloseLine(ArrayList<PointF> quickCloseLine) {
        this.quickCloseLine = quickCloseLine;
    }

    public void setShowQuickMeasureLine(boolean show) {
        this.showQuickMeasureLine = show;
    }

    public void setQuickErrorWalls(ArrayList quickErrorWalls){
        this.quickErrorWalls = quickErrorWalls;
    }

    public ArrayList getQuickErrorWalls(){
        return this.quickErrorWalls;
    }

    /**
     * Creates the list on first use and appends, so the new candidate gets the next index in both
     * tempCloseList and closeRects.
     */
    public void addCloseList(ArrayList<PointF> closeList) {
        if (this.tempCloseList == null) {
            tempCloseList = new ArrayList();
        }
        tempCloseList.add(closeList);
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public void setModelPropertyView(SketchModelPropertyView modelPropertyView) {
        this.modelPropertyView = modelPropertyView;
    }

    public WallModel getDeleteWall() {
        return deleteWall;
    }

    public WallModel getDeleteArcWall(){
        return deleteArcWall;
    }

    public void setEditWallOfRoom(RoomModel editWallOfRoom){
        this.editWallOfRoom = editWallOfRoom;
    }


    public void setPillarWalls(ArrayList<WallModel> pillarWalls){
        this.pillarWalls = pillarWalls;
    }
    public void setTWallModes(ArrayList<WallGroup> wallGroups) {
        this.tWallModels = wallGroups;
    }
    public void setFragment(SketchFragment fragment){
        this.fragment = fragment;
    }
    /**
     * setFragment must have been called first, or fragment is null here.
     */
    public void setFragmentVisible(boolean visible){
        this.fragment.switchMeasureMode(visible);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
