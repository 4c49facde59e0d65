/*
 * Renders an editable floor plan on a view much larger than the screen, shifted so that only part
 * of it is visible. A DrawTouchListener created in init owns the DrawModel and handles gestures.
 * It pushes transient editing state into this view through the setters: start, end and close
 * points, temporary, deleting and editing objects, and close lists. onDraw paints the model's
 * rooms, walls, openings, boxes and texts, then those overlays, all under one canvas rotation
 * about the model's center. Layout centers the view once, and resetView recenters it and resets
 * scale. The view receives event ids 18 and 26 from init until it is detached.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.a.a.af;
import com.a.c.a_2;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.view.draw.DrawTouchListener;

import java.util.ArrayList;

/**
 * 画房产图View
 */
public class DrawView extends View implements EventBus.EventListener {

    public DrawView(Context context) {
        super(context);
        init();
    }

    public DrawView(Context context, AttributeSet atr) {
        super(context, atr);
        init();
    }

    /**
     * Replaced by resetTouchListener and built on demand by ensureTouchListener; onDraw and the
     * draw helpers call getDrawModel on it without a null check, so it must exist before the first
     * draw.
     */
    DrawTouchListener touchListener;

    private final String logTag = "DrawView";

    /**
     * Screen pixel size, read once in init; onMeasure uses it to size the view, and the centering
     * code uses it to find the on-screen middle.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Compared with the last wall's end corner to decide whether quick measure lines are drawn;
     * shown as the start marker until touched is set and an end point exists.
     */
    CornerModel startPoint;//起绘点
    private PointF endPoint;//终绘点
    /**
     * When set, drawEndPointMeasure measures the angle and the line to this point instead of to
     * endPoint.
     */
    private PointF closePoint;//闭合点

    private WallModel deleteWall;//待删除的墙

    private WallModel diagonalWall;

    private OpeningModel deleteOpening;//用来标记哪个开口物要删除

    /**
     * The temp, delete and edit objects in these fields are only held for display: onDraw paints
     * each one after the model items in its own style and never adds it to the model.
     */
    private OpeningModel editOpening;

    private OpeningModel tempOpening;

    private BoxModel tempBox;//临时框柱物

    private BoxModel deleteBox;

    private BoxModel editBox;

    private TextModel tempText;

    private TextModel deleteText;

    private TextModel editText;

    private WallModel tempArcWall;//临时弧形墙

    private WallModel deleteArcWall;//删除弧形墙时用的

    private RoomModel tempQuickRoom;

    /**
     * Passed unchanged, together with tempQuickRoom and quickRoomMode, to drawQuickRoom.
     */
    private ArrayList quickErrorWalls;

    /**
     * Raw list whose elements are each cast to ArrayList<PointF>; one close rect is drawn per
     * element.
     */
    private ArrayList tempCloseList;//临时闭合框点集合

    /**
     * Drawn only when it is non-null and non-empty, and only while both the start point and the
     * end point exist.
     */
    private float[] asymLine;//平行垂线

    private boolean pendingFlag = false;

    private boolean touched = false;//是否点击过关键点

    private boolean youhuaState = true;

    private boolean quickRoomMode;//快速封闭模式，默认false

    /**
     * Index i holds the rect drawn for the list that getCloseList(i) returns, because both follow
     * tempCloseList's order.
     */
    public ArrayList<RectF> closeRects;

    /**
     * Created on the first quick measure draw; it holds the two label rects of the latest such
     * draw, the left or top one first, then the right or bottom one.
     */
    public ArrayList<RectF> quickMeasureRects;

    private boolean showQuickMeasureLine = true;//是否显示闭合时端点的测量线

    /**
     * Set by drawWalls, which runs before drawOpenings in onDraw, so the door end marks use this
     * frame's result; it keeps its earlier value when there are no walls.
     */
    private boolean doorCornerFound;

    /**
     * Filled by getCenterPointOffset and read by getCenterPoints, so both stay zero until that
     * first call.
     */
    private int measuredWidth, measuredHeight;//测量宽高
    /**
     * Reapplied on every layout pass; after the first centering they hold the view's left and top.
     */
    int offsetX = 0, offsetY = 0;//平移偏移量

    private boolean viewOffsetSet = false;//View偏移量标记，布局时只计算一次offset 即刚显示在屏幕中心的初始值

    private int counter = 0;

    private String label;

    /**
     * Refreshed from the model on every draw and used as the pivot of the canvas rotation.
     */
    public PointF centerPoint;

    /**
     * Created with the view, so it posts to the looper of the thread that constructed the view.
     */
    private Handler handler = new Handler();

    private boolean readyFlag = false;

    /**
     * In degrees, since it goes straight to Canvas.rotate; it is also passed to the room, text and
     * quick room drawing.
     */
    public float rotation = 0;//旋转角度

    int mode = 0;

    private void init() {
        // The listener is attached before the event ids are registered, and initialize runs last,
        // after the screen size and closeRects exist.
        touchListener = new DrawTouchListener(getContext(), this);
        this.setOnTouchListener(touchListener);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth =  wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // closeRects is created here, while quickMeasureRects stays null until its first draw.
        closeRects = new ArrayList<RectF>();

        //监听msg_id
        EventBus.register(18, this);
        EventBus.register(26, this);

        touchListener.initialize();
    }

    public void resetTouchListener() {
        // Only replaces the field; ensureTouchListener is what attaches whichever listener is
        // current.
        touchListener = new DrawTouchListener(getContext(), this);
    }

    /**
     * Sizes the view far beyond the screen regardless of the specs: a 1080 x 1920 screen takes the
     * else branch and gives 13080 x 14920, and a 720 x 1280 screen gives 12220 x 14280.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        if (screenHeight<1920) {
            setMeasuredDimension(screenWidth + 11500, screenHeight + 13000);
        }else{
            setMeasuredDimension(screenWidth + 12000, screenHeight + 13000);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        applyLayoutOffset(left, top);

    }

    /**
     * 应用屏幕中心位移偏移量
     */
    public void applyLayoutOffset(int left, int top) {
        // A layout pass puts the view back at its laid-out bounds, so the stored offsets are
        // applied again to keep the pan. Centering runs once: it is skipped while both left and
        // top are nonzero, and after it runs, viewOffsetSet blocks later passes and the resulting
        // left and top become the stored offsets.
        this.offsetLeftAndRight(offsetX);
        this.offsetTopAndBottom(offsetY);

        if (!viewOffsetSet) {
            if (left != 0 && top != 0) {//无效的参数
            } else {
                applyCenterOffset();

                //高密度屏幕时放大界面
                if (AppUtils2.getScaleRatio(FWApplication.getInstance())/2f >1 && getScaleX()<=1) {
                    // The ratio from getScaleRatio, halved, must exceed 1: a ratio of 3 gives 1.5
                    // and enlarges to 1.2, while 2 does not. A view already scaled above 1 is left
                    // as it is.
                    setScaleX(1.2f);
                    setScaleY(1.2f);
                }

                viewOffsetSet = true;
                offsetX = this.getLeft();
                offsetY = this.getTop();

            }
        }
    }

    /**
     * 居中画房界面位置
     */
    private void applyCenterOffset() {
        // A model with no corners centers the view's own middle on the screen through
        // getCenterPointOffset. A model with corners is centered on its drawing center. With no
        // model the view stays put and an error is logged.
        if (touchListener.getDrawModel() != null && touchListener.getDrawModel().getCorners().size() == 0) {
            int[] centerPointOffset = getCenterPointOffset();
            this.offsetLeftAndRight(-centerPointOffset[0]);
            this.offsetTopAndBottom(-centerPointOffset[1]);
        }else if (touchListener.getDrawModel() != null) {
            centerView();
        }else {
            Logger.e("draw", "setViewOffset -----------drawmodel is null ");
        }
    }

    /**
     * 以绘图中心点居中
     */
    public void centerView() {
        if (touchListener.getDrawModel() != null) {
            PointF point = touchListener.getDrawModel().getCenterPoint();

            // With left at -6000, screen width 1080 and model center x 6200: dx = 6000 + 540 -
            // 6200 = 340, so left becomes -5660 and the point lands at -5660 + 6200 = 540, the
            // screen middle. The absolute value assumes left is zero or negative.
            float dx = Math.abs(getLeft()) + screenWidth / 2 - point.x;
            float dy = Math.abs(getTop()) + screenHeight / 2 - point.y;

            offsetLeftAndRight((int) dx);
            offsetTopAndBottom((int) dy);
        }
    }

    /**
     * Order matters. Rooms go under walls, walls go before openings so doorCornerFound is current,
     * and model items go before the temp, delete and edit overlays so those paint on top.
     * Everything sits between save and restore, so the rotation does not leak past this draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (touchListener.getDrawModel() != null) {//防止空指针

            canvas.save();
            centerPoint = touchListener.getDrawModel().getCenterPoint();

            canvas.rotate(rotation, centerPoint.x, centerPoint.y);

            //绘制房间
            drawRooms(canvas);

            //====绘制墙线
            drawWalls(canvas);
            drawOpenings(canvas);
            drawBoxes(canvas);
            drawTexts(canvas);
            //绘制起终点辅助测量
            drawEndPointMeasure(canvas);

            //绘制斜墙
            if (diagonalWall != null) DrawUtil.drawDiagonalWall(canvas, diagonalWall);

            //1，绘制未完成墙体的开始顶点
            if (!touched || endPoint == null) {
                // Before a touch, or while no end point exists, only the start marker shows; after
                // that only the end marker is drawn.
                if (startPoint != null) {
                    DrawUtil.drawStartPoint(canvas, new PointF(startPoint.x, startPoint.y));
                }
            }else{//已经出现红点，即touched==true
                if (endPoint != null)
                    DrawUtil.drawEndPoint(canvas, endPoint);
            }

            //标记出准备删除的墙
            if (deleteWall != null) {
                DrawUtil.drawDeleteWall(canvas, deleteWall);
            }

            //开口物
            if (tempOpening != null) {
                drawOpening(canvas, tempOpening, true, false);
            }

            //准备删除的开口物
            if (deleteOpening != null) {
                drawOpening(canvas, deleteOpening, false, true);
            }

            if (editOpening != null) {
                drawOpening(canvas, editOpening, true, true);
            }

            if (tempBox != null) {
                drawBox(canvas, tempBox, true, false, true);
            }

            if (deleteBox != null) {
                drawBox(canvas, deleteBox, false, true, false);
            }

            if (editBox != null) {
                drawBox(canvas, editBox, true, true, false);
            }

            if (tempText != null) {
                DrawUtil.drawText(canvas, tempText, false, false, -1, rotation);
            }

            if (deleteText != null) {
                DrawUtil.drawText(canvas, deleteText, true, true, -1, rotation);
            }

            if (editText != null) {
                DrawUtil.drawText(canvas, editText, true, true, -1, rotation);
            }

            //绘制2个闭合框
            if (touched) {
                // Passing touched lets drawCloseRects suppress the quick measure lines once a key
                // point has been touched.
                drawCloseRects(canvas, true);
            }else{
                drawCloseRects(canvas, false);
            }

            if (tempArcWall != null) {
                drawWall(canvas, tempArcWall, true, false);
            }

            if (deleteArcWall != null) {
                drawWall(canvas, deleteArcWall, false, true);
            }

            if (tempQuickRoom != null) {
                DrawUtil.drawQuickRoom(canvas, tempQuickRoom, quickRoomMode, rotation, quickErrorWalls);
            }

            canvas.restore();
        }
    }

    /**
     * 绘制弧形墙，或者故意标红的墙
     */
    private void drawWall(Canvas canvas, WallModel wall, boolean isShow, boolean isDelete) {
        DrawUtil.drawMarkedWall(canvas, wall, isShow, isDelete);
    }

    /**
     * 绘制文字标签
     */
    private void drawTexts(Canvas canvas) {
        // Model texts are numbered from 1 in list order, while the overlay texts in onDraw get -1.
        ArrayList<TextModel> texts = touchListener.getDrawModel().getTexts();
        if (texts.size() > 0) {
            for (int i = 0; i < texts.size(); i++) {
                DrawUtil.drawText(canvas, texts.get(i), true, false, i + 1, rotation);
            }
        }
    }

    private void drawBoxes(Canvas canvas) {

        // Model boxes are drawn with every flag false, the plain non-temporary style.
        ArrayList<BoxModel> boxes = touchListener.getDrawModel().getBoxes();
        if (boxes.size() > 0) {
            for (BoxModel box : boxes) {
                   drawBox(canvas, box, false, false, false);
            }
        }
    }

    /**
     * The parameter shadows the field. When close lists exist, it draws them and rebuilds
     * closeRects. Otherwise it draws quick measure lines, which need: not touched,
     * showQuickMeasureLine on, a start point equal to the last wall's end corner, and that wall's
     * type not 1.
     */
    private void drawCloseRects(Canvas canvas, boolean touched) {

        if (tempCloseList != null && tempCloseList.size() > 0) {

            closeRects.clear();
            for (int i = 0; i < tempCloseList.size(); i++) {
                // Each element is cast here, so an element that is not an ArrayList fails with
                // ClassCastException during drawing.
                RectF rectf = DrawUtil.drawCloseRect(canvas, (ArrayList<PointF>) tempCloseList.get(i), rotation);
                // Each draw appends the rect returned for every close list. closeRects is emptied
                // at the start of each draw and by clearLists.
                closeRects.add(rectf);
            }
        } else {
            //快速封闭时的2根测量线
            if (!touched && showQuickMeasureLine) {
                ArrayList<WallModel> walls = touchListener.getDrawModel().getWalls();
                if (walls != null && walls.size() >= 1 && getStartPoint() != null) {
                    WallModel wall = walls.get(walls.size() - 1);
                    if (getStartPoint().equals(wall.endCorner) && wall.type != 1) {
                        // A vertical last wall (same x at both ends) gets horizontal lines to its
                        // left and right, and a horizontal one (same y) gets vertical lines. A
                        // slanted wall gets none and leaves quickMeasureRects as it was last
                        // filled.
                        if (wall.startCorner.x == wall.endCorner.x) {
                            drawEndMeasureHorizontal(canvas, wall);
                        } else if (wall.startCorner.y == wall.endCorner.y) {
                            drawEndMeasureVertical(canvas, wall);
                        }
                    }
                }

            }
        }


    }

    /**
     * 绘制门窗
     */
    private void drawOpenings(Canvas canvas) {
        // The type selects the draw call, and unlisted types are skipped. Only doors (1003) and
        // closed doors (1005) can also get end marks, and only when drawWalls found no door corner
        // this frame.
        ArrayList<OpeningModel> openings = touchListener.getDrawModel().getOpenings();

        if (openings != null && openings.size() > 0) {
            for (OpeningModel opening : openings) {
                if (opening.openingType == 1001) {//窗户
                    //绘制窗户
                    DrawUtil.drawBasicOpening(canvas, opening, false, false, false);
                } else if (opening.openingType == 1002) {//门洞
                    DrawUtil.drawDoorway(canvas, opening, false, false, false);
                } else if (opening.openingType == 1004) {
                    DrawUtil.drawCornerWindow(canvas, opening, false, false, false);
                } else if (opening.openingType == 1003) {//门
                    DrawUtil.drawBasicOpening(canvas, opening, false, false, false);
                    if (!doorCornerFound) {
                        drawOpeningMeasure(canvas, opening);
                    }
                } else if (opening.openingType == 1005) {//封闭门
                    DrawUtil.drawClosedDoor(canvas, opening, false, false, false);
                    if (!doorCornerFound) {
                        drawOpeningMeasure(canvas, opening);
                    }
                } else if (opening.openingType == 1006) {//开口物
                    DrawUtil.drawOpeningObject(canvas, opening, false, false, false);
                }
            }
        }

    }

    /**
     * 开口物外侧不在任何房间内时，标记其两个端点
     */
    private void drawOpeningMeasure(Canvas canvas, OpeningModel opening) {

        // Needs at least six points. It takes the midpoint of points 4 and 5 and pushes it further
        // by the vector from point 0 to point 4. With point 0 at (0,0), point 4 at (0,10) and
        // point 5 at (100,10), the probe is (50,20). If the probe lies inside any room polygon
        // nothing is drawn; otherwise points 4 and 5 get end marks.
        DrawModel drawModel = getTouchListener().getDrawModel();

        float midX = (opening.points.get(4).x + opening.points.get(5).x)/2;
        float midY = (opening.points.get(4).y + opening.points.get(5).y)/2;
        PointF openingP = new PointF(midX, midY);

        float d_x = opening.points.get(4).x-opening.points.get(0).x;
        float d_y = opening.points.get(4).y-opening.points.get(0).y;
        Vector2 offset = new Vector2(d_x, d_y);

        float x = openingP.x+offset.x, y = openingP.y+offset.y;
        PointF p = new PointF(x, y);

        ArrayList<RoomModel> rooms = drawModel.getRooms();
        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                if (GeometryUtils.isPointInPolygon(rooms.get(i).points, p)) {
                    return;
                }
            }
        }

        DrawUtil.drawOpeningEndMark(canvas, opening.points.get(4));
        DrawUtil.drawOpeningEndMark(canvas, opening.points.get(5));

    }

    /**
     * The overlay form of drawOpenings: the flags style the shape, and no end marks are drawn.
     */
    private void drawOpening(Canvas canvas, OpeningModel opening, boolean isShow, boolean isDelete) {
        if (opening.openingType == 1001) {//窗户
            //绘制窗户
            DrawUtil.drawBasicOpening(canvas, opening, isShow, isDelete, false);
        } else if (opening.openingType == 1005) {//封闭门
            //绘制封闭门
            DrawUtil.drawClosedDoor(canvas, opening, isShow, isDelete, false);
        } else if (opening.openingType == 1002) {//门洞
            DrawUtil.drawDoorway(canvas, opening, isShow, isDelete, false);
        } else if (opening.openingType == 1004) {//转折窗户
            DrawUtil.drawCornerWindow(canvas, opening, false, isShow, isDelete);
        } else if (opening.openingType == 1003) {//门
            DrawUtil.drawBasicOpening(canvas, opening, isShow, isDelete, false);
        } else if (opening.openingType == 1006) {//开口物
            DrawUtil.drawOpeningObject(canvas, opening, isShow, isDelete, false);
        }
    }

    /**
     * 绘制框柱物
     *
     * @param canvas
     * @param isShow   闭合框
     * @param isDelete 删除状态
     * @param isTemp   是否是临时绘对象，框柱类型标识或临时变量
     */
    private void drawBox(Canvas canvas, BoxModel boxModel, boolean isShow, boolean isDelete, boolean isTemp) {
        // Types 2003 and 2004 draw the same way whether temporary or not. For 2001 and 2002,
        // isTemp selects a simpler shape, and a non-temporary 2002 box chooses its shape from
        // boxName.
        DrawModel drawModel = touchListener.getDrawModel();
        if (boxModel.boxesType == 2003) {
            DrawUtil.drawBoxOutline(canvas, boxModel, isShow, isDelete, false);
        } else if (boxModel.boxesType == 2001) {//壁柜
            if (isTemp) {
                DrawUtil.drawShapedBox(canvas, boxModel, isShow, isDelete, false, drawModel);
            } else {
                DrawUtil.drawCabinet(canvas, boxModel, isShow, isDelete, false, drawModel);
            }

        } else if (boxModel.boxesType == 2002) {//框柱
            if (isTemp) {//标识临时变量，半透明显示
                DrawUtil.drawPillar(canvas, boxModel, isShow, isDelete, false, false);
            } else {
                if ("圆柱".equals(boxModel.boxName) || "裸管道".equals(boxModel.boxName)) {
                    DrawUtil.drawRoundPillar(canvas, boxModel, isShow, isDelete, false, false);//圆圈表示
                } else if ("方柱、风道、包管道".contains(boxModel.boxName)) {
                    DrawUtil.drawSquarePillar(canvas, boxModel, isShow, isDelete, false, false);//锤头表示
                } else {
                    DrawUtil.drawPillar(canvas, boxModel, isShow, isDelete, false, false);
                }
            }

        } else if (boxModel.boxesType == 2004) {//异形柱
            DrawUtil.drawShapedBox(canvas, boxModel, isShow, isDelete, false, drawModel);
        }
    }

    private void drawRooms(Canvas canvas) {
        // Each room is drawn with the model and the current rotation.
        if (touchListener.getDrawModel() != null && touchListener.getDrawModel().getRooms().size() > 0) {
            ArrayList<RoomModel> rooms = touchListener.getDrawModel().getRooms();

            for (RoomModel room:rooms) {
                DrawUtil.drawRoom(canvas, room, true, touchListener.getDrawModel(), rotation);
            }
        }
    }

    //绘制起始、终端点的墙长和角度
    private void drawEndPointMeasure(Canvas canvas) {
        // Runs only while both the start point and the end point exist; when closePoint is set, it
        // replaces endPoint as the far end of both the angle and the measure line.
        if (endPoint != null && startPoint != null) {

            if (closePoint != null) {
                drawCornerAngle(canvas, new PointF(startPoint.x, startPoint.y), closePoint, startPoint.name);
                DrawUtil.drawMeasureLine(canvas, new PointF(startPoint.x, startPoint.y), closePoint);
            } else {
                drawCornerAngle(canvas, new PointF(startPoint.x, startPoint.y), endPoint, startPoint.name);
                DrawUtil.drawMeasureLine(canvas, new PointF(startPoint.x, startPoint.y), endPoint);
            }

            if (asymLine != null && asymLine.length > 0) {
                DrawUtil.drawAsymLine(canvas, asymLine);
            }

        }
    }

    /**
     * 绘制顶点所在墙与当前线段的夹角
     */
    private void drawCornerAngle(Canvas canvas, PointF endPointP, PointF centerPoint, String corenrName) {
        // The parameter named centerPoint is the far end of the current segment, not the field.
        // The wall found by the corner name supplies its other end. The angle between start→that
        // end and start→far end is drawn only when positive, and nothing is drawn when no wall
        // matches the name.
        int angle = 0;
        DrawModel drawModel = touchListener.getDrawModel();
        WallModel tempWall = drawModel.getWallByCornerName(corenrName);
        PointF cornerPoint;
        if (tempWall != null) {

                if (corenrName.equals(tempWall.startCornerName)) {
                    cornerPoint = tempWall.endCorner.convertToPoint();
                }else{
                    cornerPoint = tempWall.startCorner.convertToPoint();
                }

            angle = drawModel.getTwoLineAngle(endPointP, cornerPoint, endPointP, centerPoint);

                if (angle>0) {
                    DrawUtil.drawAngle(canvas, angle, endPointP, cornerPoint, endPointP, centerPoint, rotation);
                }
            }

    }

    /**
     * 绘制所有墙线
     */
    private void drawWalls(Canvas canvas) {
        // Each wall is passed through getNewWall before drawing, while the first-wall highlight
        // uses the stored wall itself.
        ArrayList<WallModel> walls = touchListener.getDrawModel().getWalls();
        if (walls != null && walls.size() > 0) {

            for (int i = 0; i < walls.size(); i++) {

                WallModel wall = touchListener.getDrawModel().getNewWall(walls.get(i));
                    DrawUtil.drawWall(canvas, wall, touchListener.getDrawModel(), false);
                if (i == 0) {
                    DrawUtil.drawFirstWall(canvas, walls.get(i));//第一堵墙高亮显示
                }
            }

            // Only updated when walls exist, and read by drawOpenings later in the same draw.
            doorCornerFound = drawDoorCorner(canvas, walls);
        }
    }

    /**
     * 门洞墙的端点高亮显示,逆序找到第一个房门
     * @param walls
     */
    protected boolean drawDoorCorner(Canvas canvas, ArrayList<WallModel> walls) {
        // Scans from the last wall back. The first type 0 wall whose end corner yields exactly one
        // wall from getDoorBeginWallByCorner gets the marker, and the scan stops there. Returns
        // false for an empty list or when no wall matches.
        boolean isFound = false;
        for (int i = walls.size() - 1; i >= 0; i--) {
            if (walls.get(i).type == 0) {
                DrawModel drawModel = getTouchListener().getDrawModel();
                CornerModel corner = walls.get(i).endCorner;
                ArrayList<WallModel> outWalls = drawModel.getDoorBeginWallByCorner(corner);
                if (outWalls!=null && outWalls.size() == 1) {
                    isFound = true;
                    DrawUtil.drawDoorCorner(canvas, corner);
                    break;
                }
            }
        }
        return isFound;
    }


    /**
     * 获取屏幕中心在View坐标系中的点的偏移量
     */
    public int[] getCenterPointOffset() {

        // Gives how far the view's middle lies right of and below the screen's middle. A 13080 x
        // 14920 view on a 1080 x 1920 screen gives 6540 - 540 = 6000 and 7460 - 960 = 6500. It
        // also stores the measured size for getCenterPoints.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        int offx = measuredWidth / 2 - (screenWidth / 2);
        int offy = measuredHeight / 2 - (screenHeight / 2);

        Logger.e("DrawView", "offx:" + offx + ";offy" + offy);
        return new int[]{offx, offy};
    }

    /**
     * 获取起始点
     */
    public CornerModel getStartPoint() {
        return startPoint;
    }

    /**
     * 设置终点红点位置
     *
     * @param point
     */
    public void setEndPoint(PointF point) {
        endPoint = point;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    /**
     * 设置起始点
     *
     * @param sp
     */
    public void setStartPoint(CornerModel sp) {
        startPoint = sp;
    }


    /**
     * 设置点击红点标记
     *
     * @param t
     */
    public void setIsTouched(boolean t) {
        this.touched = t;
    }

    /**
     * 设置平行延长线对象
     *
     * @param koef
     */
    public void setAsymPLine(float[] koef) {
        this.asymLine = koef;
    }

    /**
     * 设置待删除的墙
     *
     * @param wall
     */
    public void setDeleteWall(WallModel wall) {
        this.deleteWall = wall;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setClosePoint(PointF point) {
        closePoint = point;
    }

    public PointF getClosePoint() {
        return closePoint;
    }

    /**
     * 初始化起始点的坐标
     */
    public void getCenterPoints() {
        // Replaces startPoint with a new corner at the view's middle, 150 px lower, with a random
        // name and type 1. It uses the size stored by getCenterPointOffset, so if called before
        // that the corner lands at (0, 150).
        startPoint = new CornerModel();
        startPoint.x = measuredWidth / 2;
        startPoint.y = measuredHeight / 2 + 150;
        startPoint.name = IdGenerator.randomUuid();
        startPoint.type = 1;
    }

    /**
     * 设置临时开口物对象
     *
     * @param tempOpening
     */
    public void setTempOpendingMode(OpeningModel tempOpening) {
        this.tempOpening = tempOpening;
    }

    /**
     * 获取临时开口物对象
     */
    public OpeningModel getTempOpeningModel() {
        return this.tempOpening;
    }


    /**
     * 重置画房界面，恢复居中等操作
     */
    public void resetView() {

        // Sets left to -offx whatever the current pan is. From left -5000 with offx 6000, the
        // shift is -6000 + 5000 = -1000, which leaves left at -6000. The first call also stores
        // the size that getCenterPoints needs at the end.
        int[] points = getCenterPointOffset();//居中
        int viewLeft = getLeft();
        int viewTop = getTop();
        this.offsetLeftAndRight(-points[0] - viewLeft);
        this.offsetTopAndBottom(-points[1] - viewTop);

        //恢复board原始大小
        resetScale();

        //重置起始点坐标
        getCenterPoints();
    }

    private void resetScale() {
        a_2.g(this, 1);
        a_2.h(this, 1);
        touchListener.resetScale();
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreentHeight() {
        return screenHeight;
    }

    public void setDeleteOpeningModel(OpeningModel opening) {
        deleteOpening = opening;
    }

    public void setTempCloseList(ArrayList list) {
        tempCloseList = list;
    }

    public ArrayList<RectF> getCloseRects() {
        return closeRects;
    }

    /**
     * Returns null when no list was set; an index outside the list throws.
     */
    public ArrayList<PointF> getCloseList(int id) {
        if (tempCloseList != null) {
            return (ArrayList<PointF>) tempCloseList.get(id);
        }else{
            return null;
        }
    }

    /**
     * Empties the lists in place rather than dropping them, so a list handed to setTempCloseList
     * is emptied for every holder of it.
     */
    public void clearLists() {

        if (tempCloseList != null)
            tempCloseList.clear();
        if (closeRects != null)
            closeRects.clear();
        if (quickMeasureRects != null)
            quickMeasureRects.clear();

    }

    /**
     * Unregisters the same two ids that init registered.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //注销msg_id
        EventBus.unregister(18, this);
        EventBus.unregister(26, this);
        touchListener.release();

    }

    @Override
    public void onEvent(int msgId, EventBus.Event event) {
        // For 18, a new Handler on the calling thread runs ShowLineRunnable after 1200 ms. For 26,
        // the listener is reset first, then PostMessageRunnable is posted on the view's handler.
        // Any other id does nothing.
        switch (msgId) {
            case 18:
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new ShowLineRunnable(this), 1200);
                break;
            case 26:
                touchListener.reset();
                handler.post(new PostMessageRunnable(this));
                break;
        }
    }

    final void runInBackground() {
        // Starts a new thread on every call.
        Thread thread = new Thread(new BackgroundRunnable(this));
        thread.start();
    }

    public void setTempBoxMode(BoxModel boxModel) {
        this.tempBox = boxModel;
    }

    public BoxModel getTempBoxModel() {
        return tempBox;
    }

    public void setDeleteBoxModel(BoxModel boxModel) {
        this.deleteBox = boxModel;
    }

    public void setEditOpeningModel(OpeningModel opening) {
        this.editOpening = opening;
    }

    public void setEditBoxModel(BoxModel boxModel) {
        this.editBox = boxModel;
    }

    public void setTempTextMode(TextModel tempTextModel) {
        this.tempText = tempTextModel;
    }

    public TextModel getTempTextModel() {
        return tempText;
    }

    public void setDeleteTextModel(TextModel deltedText) {
        this.deleteText = deltedText;
    }

    public void setEditTextModel(TextModel editText) {
        this.editText = editText;
    }

    public TextModel getEditTextModel() {
        return this.editText;
    }

    public DrawTouchListener getTouchListener() {
        return this.touchListener;
    }

    public void setDiagoanlWall(WallModel wall) {
        this.diagonalWall = wall;
    }

    public void setTempArcWall(WallModel wall) {
        this.tempArcWall = wall;
    }

    public WallModel getTempArcWall() {

        return this.tempArcWall;
    }

    public void setDeleteArcWall(WallModel wall) {
        this.deleteArcWall = wall;
    }

    /**
     * 是否已有多于一个顶点
     */
    public boolean hasMultipleCorners() {
        // True only with two or more corners; a null corner list gives false.
        return touchListener.getDrawModel().getCorners() != null && touchListener.getDrawModel().getCorners().size() > 1;
    }

    /**
     * 左转
     */
    public void rotateLeft(final ImageView icon, AnimUtil.AnimatorEndListener callback) {

        // The value pair runs from the current rotation to 90 less. This method does not write
        // rotation itself; RotateLeftListener, given this view and the icon, and the caller's
        // callback are both handed to the animator.
        af animator = af.b(new float[]{rotation, rotation -90});
        animator.d(500);
        animator.a(new RotateLeftListener(this, icon));
        animator.a(callback);
        animator.a();//开始动画
    }

    /**
     * 右转
     */
    public void rotateRight(final ImageView icon, AnimUtil.AnimatorEndListener callback) {
        // Mirrors rotateLeft, toward rotation + 90, with RotateRightListener.
        af animator = af.b(new float[]{rotation, rotation + 90});
        animator.d(500);
        animator.a(new RotateRightListener(this, icon));
        animator.a(callback);
        animator.a();//开始动画
    }

    public float getRorate() {
        return rotation;
    }

    public void setTempQuickRoom(RoomModel roomModel) {
        this.tempQuickRoom = roomModel;
    }

    public RoomModel getTempQuickRoom() {
        return tempQuickRoom;
    }

    public void setQuickRoomMode(boolean b) {
        this.quickRoomMode = b;
    }

    public void ensureTouchListener() {
        // Keeps an existing listener and builds one only when the field is null; the listener is
        // attached in both cases.
        if (touchListener == null) {
            touchListener = new DrawTouchListener(getContext(), this);
        }
        this.setOnTouchListener(touchListener);
    }

    public void setQuickErrorWalls(ArrayList arr) {
        this.quickErrorWalls = arr;
    }

    public ArrayList getQuickErrorWalls() {
        return this.quickErrorWalls;
    }

    private void drawEndMeasureHorizontal(Canvas canvas, WallModel wall) {

        // step is dpToPx of 100, cast to int. Lines run from the wall's end corner to the left and
        // to the right. The left label is placed 60 px left of and 20 px above the left line's
        // end, and the right label 20 px above the right line's end.
        if (quickMeasureRects == null)
            quickMeasureRects = new ArrayList<RectF>();
        quickMeasureRects.clear();

        int step = (int) AppUtils2.dpToPx(100, getContext());

        PointF p1 = wall.endCorner.convertToPoint();

        //左边测量线
        PointF p2 = new PointF(p1.x - step, p1.y);
        DrawUtil.drawQuickMeasureLine(canvas, p1, p2);

        float d_x = 60;
        float d_y = -20;
        RectF r = DrawUtil.drawQuickMeasureRect(canvas, p2.x - d_x, p2.y + d_y);
        quickMeasureRects.add(r);


        //右边测量线
        p2 = new PointF(p1.x + step, p1.y);
        DrawUtil.drawQuickMeasureLine(canvas, p1, p2);
        r = DrawUtil.drawQuickMeasureRect(canvas, p2.x, p2.y + d_y);
        quickMeasureRects.add(r);


    }

    private void drawEndMeasureVertical(Canvas canvas, WallModel wall) {
        // Uses the same step upward and downward. The top label is placed 30 px left of and 40 px
        // above the top end, and the bottom label 30 px left of the bottom end.
        if (quickMeasureRects == null)
            quickMeasureRects = new ArrayList<RectF>();
        quickMeasureRects.clear();


        int step = (int) AppUtils2.dpToPx(100, getContext());
        PointF p1 = wall.endCorner.convertToPoint();

        //上边的测量线
        PointF p2 = new PointF(p1.x, p1.y - step);
        DrawUtil.drawQuickMeasureLine(canvas, p1, p2);

        float d_x = -30;
        float d_y = -40;
        RectF r = DrawUtil.drawQuickMeasureRect(canvas, p2.x + d_x, p2.y + d_y);
        quickMeasureRects.add(r);

        //下边的测量线
        p2 = new PointF(p1.x, p1.y + step);
        DrawUtil.drawQuickMeasureLine(canvas, p1, p2);

        d_x = -30;
        d_y = 0;
        r = DrawUtil.drawQuickMeasureRect(canvas, p2.x + d_x, p2.y + d_y);
        quickMeasureRects.add(r);

    }

    public void setShowQuickMeasureLine(boolean b) {
        this.showQuickMeasureLine = b;
    }

    public void setYouhuaState(boolean b) {
        this.youhuaState = b;
    }

    public boolean getYouhuaState() {
        return this.youhuaState;
    }

    //维护闭合框+快速封闭列表对象
    public void addCloseList(ArrayList<PointF> corners) {
        // Creates the list on first use; each added list becomes one close rect, at the same
        // index, on the next draw.
        if (tempCloseList == null) {
            tempCloseList = new ArrayList<ArrayList<PointF>>();
        }
        tempCloseList.add(corners);
    }
}
