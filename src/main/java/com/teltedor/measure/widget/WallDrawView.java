/*
 * Draws an unfolded elevation of either one wall or a run of walls laid side by side: the wall
 * becomes a rectangle scaled to fit the view, each opening becomes an inner rectangle, boxes of
 * one type become pairs of dashed vertical lines, and the wall area net of openings is printed at
 * the top. Callers give the model with setDrawMode and the walls with setSingalWall or
 * setWallsInRoom; onDraw then scales the canvas, builds the outline, draws openings and boxes, and
 * rebuilds the bottom edge as dimension segments split at each opening's bottom corners. The
 * corners list is shared scratch state: drawOpening and onDraw push bottom corners into it,
 * sortCorners orders them by x, and onDraw empties it. The openings list gathers every opening
 * drawn so getWallArea can subtract them, and only reset or a draw with no wall set empties it.
 * Model lengths become outline units by multiplying by 0.05 and passing the result through
 * AppUtils2.twiceDimen.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 绘制墙体的view，也包括墙体中的门窗线、墙体线
 */
public class WallDrawView extends View {
    /**
     * View centre in pixels, set in onMeasure. Every outline is built around it and scaleCanvas
     * keeps it fixed, so the view must be measured before the first draw.
     */
    private PointF center;
    /**
     * Integer halves, so an odd height such as 1081 gives 540.
     */
    private int halfHeight;
    private int halfWidth;
    /**
     * When non-null it is drawn on its own, and getWallArea uses it in preference to walls.
     */
    private WallModel singleWall;
    /**
     * Walls shown unfolded in one rectangle whose width is the sum of their distances. If both
     * this and singleWall are set, onDraw draws both onto the same canvas.
     */
    private ArrayList<WallModel> walls;
    /**
     * Supplies openings, doors and boxes per wall, plus the arc length of curved walls. It is used
     * without a null check while drawing and computing area, so it must be set before any wall is
     * drawn.
     */
    private DrawModel drawMode;
    /**
     * Openings met while drawing, with repeats kept out by contains. computeWallArea subtracts
     * them, so the opening pass of a draw must run before drawWallArea reads this list.
     */
    private ArrayList<OpeningModel> openings;

    /**
     * Scratch list of bottom corners in outline units, used to split the bottom edge into
     * dimension segments. Each branch of onDraw that fills it also empties it before returning.
     */
    private ArrayList<CornerModel> corners = new ArrayList<>();

    /**
     * Both constructors create the openings list, so getWallArea and reset never find it null.
     */
    public WallDrawView(Context context) {
        super(context);
        initOpenings();
    }

    public WallDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOpenings();
    }

    private void initOpenings() {
        openings = new ArrayList<>();
    }

    /**
     * Recomputes the centre on every measure pass. For example, a 1080×1920 view gives a centre of
     * (540, 960).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        halfHeight = getMeasuredHeight() / 2;
        halfWidth = getMeasuredWidth() / 2;
        center = new PointF(halfWidth, halfHeight);
    }

    /**
     * The save/restore pair limits the scale to the walls, openings and boxes. The area text drawn
     * after restore therefore stays at pixel size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (singleWall != null) {//独立墙布局

            scaleCanvas(canvas, computeScaleForWall(singleWall));
            //生成墙体矩形
            ArrayList<WallModel> wallOutline = buildWallOutline(canvas, singleWall);
            // 4个方向的墙体，将矩形底边的两点单独保存，用来标注
            CornerModel startCorner = wallOutline.get(3).startCorner.deepCopy();
            // Copies are needed because sortCorners rewrites x values in place. The outline's
            // corner objects are shared by adjacent sides, so sorting the originals would bend the
            // sides that are still drawn.
            CornerModel endCorner = wallOutline.get(3).endCorner.deepCopy();
            corners.add(startCorner);
            corners.add(endCorner);
            //绘制门窗洞线
            boolean isContainopening = drawOpeningsOnWall(canvas, singleWall, wallOutline, false);
            //绘制柜子
            drawBoxesOnWall(canvas, singleWall, wallOutline);
            // With no openings the four-sided outline is drawn unchanged.
            if (!isContainopening) {
                DrawHelper.drawWallLines(canvas, wallOutline);
            } else {//绘制墙体上的标注线
                // Index 3 is the bottom side. It is replaced by segments between consecutive
                // sorted x values, all at the y of the first corner. Example: outline corners at x
                // 100 and 300 plus an opening with bottom corners at 180 and 220 give the segments
                // 100–180, 180–220 and 220–300.
                wallOutline.remove(3);
                sortCorners(corners);
                for (int i = 0; i < corners.size() - 1; i++) {
                    WallModel wall = new WallModel();
                    wall.startCorner = new CornerModel(corners.get(i).x, corners.get(0).y);
                    wall.endCorner = new CornerModel(corners.get(i + 1).x, corners.get(0).y);
                    // The stored distance is the segment's length in outline units, before the
                    // canvas scale, multiplied by 10. A segment from 180 to 220 gets 400.
                    wall.distance = GeometryUtils.distance(new PointF(corners.get(i).x, corners.get(0).y), new PointF(corners.get(i + 1).x, corners.get(0).y)) / 1.0f * 10;
                    wallOutline.add(wall);
                }
                DrawHelper.drawWallLines(canvas, wallOutline);
            }
            corners.clear();
        }
        if (walls != null) {//多面墙体布局
            // A one-wall room takes the same path as singleWall. Passing false to
            // drawOpeningsOnWall places openings from the nearer wall end rather than always from
            // the left.
            if (walls.size() == 1) { //如果是里面就一个边的话，跟上面的一样

                scaleCanvas(canvas, computeScaleForWall(walls.get(0)));
                //生成墙体矩形
                ArrayList<WallModel> wallOutline = buildWallOutline(canvas, walls.get(0));
                // 4个方向的墙体，将矩形底边的两点单独保存，用来标注
                CornerModel startCorner = wallOutline.get(3).startCorner.deepCopy();
                CornerModel endCorner = wallOutline.get(3).endCorner.deepCopy();
                corners.add(startCorner);
                corners.add(endCorner);
                //绘制门窗洞线
                boolean isContainopening = drawOpeningsOnWall(canvas, walls.get(0), wallOutline, false);
                //绘制柜子
                drawBoxesOnWall(canvas, walls.get(0), wallOutline);
                if (!isContainopening) {
                    DrawHelper.drawWallLines(canvas, wallOutline);
                } else {//绘制墙体上的标注线
                    wallOutline.remove(3);
                    sortCorners(corners);
                    for (int i = 0; i < corners.size() - 1; i++) {
                        WallModel wall = new WallModel();
                        wall.startCorner = new CornerModel(corners.get(i).x, corners.get(0).y);
                        wall.endCorner = new CornerModel(corners.get(i + 1).x, corners.get(0).y);
                        wall.distance = GeometryUtils.distance(new PointF(corners.get(i).x, corners.get(0).y), new PointF(corners.get(i + 1).x, corners.get(0).y)) / 1.0f * 10;
                        wallOutline.add(wall);
                    }
                    DrawHelper.drawWallLines(canvas, wallOutline);
                    corners.clear();
                }
            } else {
                // With several walls, the openings of every wall go on one shared outline, and
                // each is measured from that outline's left edge.
                scaleCanvas(canvas, computeScaleForWalls(walls));
                //生成墙体矩形
                ArrayList<WallModel> wallOutline = buildRoomOutline(canvas, walls);
                //绘制门窗洞线
                int count = 0;
                for (int i = 0; i < walls.size(); i++) {
                    boolean isContainopening = drawOpeningsOnWall(canvas, walls.get(i), wallOutline, true);
                    drawBoxesOnWall(canvas,walls.get(i),wallOutline);
                    if (isContainopening) {
                        count++;
                    }
                }
                // count only shows whether any wall had an opening; its value beyond zero is not
                // used.
                if (count == 0) {
                    DrawHelper.drawWallLines(canvas, wallOutline);
                } else {
                    //将矩形里面最低的线的两点单独保存，用来标注
                    CornerModel startCorner = wallOutline.get(3).startCorner.deepCopy();
                    CornerModel endCorner = wallOutline.get(3).endCorner.deepCopy();
                    corners.add(startCorner);
                    corners.add(endCorner);
                    wallOutline.remove(3);
                    sortCorners(corners);
                    for (int i = 0; i < corners.size() - 1; i++) {
                        WallModel wall = new WallModel();
                        wall.startCorner = new CornerModel(corners.get(i).x, startCorner.y);
                        wall.endCorner = new CornerModel(corners.get(i + 1).x, startCorner.y);
                        wall.distance = GeometryUtils.distance(new PointF(corners.get(i).x, startCorner.y), new PointF(corners.get(i + 1).x, startCorner.y)) / 1.0f * 10;
                        wallOutline.add(wall);
                    }
                    DrawHelper.drawWallLines(canvas, wallOutline);
                    corners.clear();
                }
            }
            // This clear also handles a one-wall room with no openings, where the two outline
            // corners were added but the inner clear was skipped.
            corners.clear();
        }

        canvas.restore();

        //绘制墙体面积
        drawWallArea(canvas);
    }


    /**
     * 绘制墙面面积
     */

    private void drawWallArea(Canvas canvas) {
        float wallArea = getWallArea();
        //绘制墙面位置的面积
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Locale.US keeps '.' as the decimal separator, so Float.parseFloat can read the formatted
        // text back. Example: -12.3456 becomes 12.3456, is formatted as "12.35" and parsed as
        // 12.35.
        float abswallArea = Float.parseFloat(df.format(Math.abs(wallArea)));
        //创建路径
        Path mPath = new Path();
        Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint.setColor(Color.WHITE);
        tagPaint.setTextSize(30);
        tagPaint.setStyle(Paint.Style.STROKE);
        tagPaint.setTextAlign(Paint.Align.CENTER);
        // The path is horizontal with its baseline at y 30, equal to the text size, and runs from
        // x 0 to the width minus 30.
        mPath.moveTo(0, tagPaint.getTextSize());
        mPath.lineTo(getWidth() - 30, tagPaint.getTextSize());

        canvas.drawTextOnPath("墙面面积:" + abswallArea + "㎡", mPath, 0, 0, tagPaint);
    }

    /**
     * 设置画布平移和缩放
     */
    private void scaleCanvas(Canvas canvas, float[] scales) {
        // Translating before scaling keeps the view centre fixed. With width 1080, centre x 540
        // and scale 2, the shift is -(1080 − 540) = -540, and x 540 maps to -540 + 2×540 = 540.
        canvas.translate(-(getMeasuredWidth() * scales[0] / 2 - center.x),
                -(getMeasuredHeight() * scales[1] / 2 - center.y));
        canvas.scale(scales[0], scales[1]);
    }

    /**
     * 计算多个墙体的缩放比例
     */
    private float[] computeScaleForWalls(ArrayList<WallModel> roomWalls) {
        // The width fit uses the summed distances of all walls, and the height fit uses the
        // tallest wall.
        float totleLength = 0, totalHeight = 0;
        for (WallModel wall : roomWalls) {
            totleLength += wall.distance;
            if (wall.height > totalHeight) {
                totalHeight = wall.height;
            }
        }
        // Uses the same 0.05 and twiceDimen conversion as the outline builders, so the fit is
        // measured against the size actually drawn.
        totleLength *= 0.05f;
        totleLength = AppUtils2.twiceDimen(totleLength, FWApplication.getInstance());
        totalHeight *= 0.05f;
        totalHeight = AppUtils2.twiceDimen(totalHeight, FWApplication.getInstance());

        float scales[] = new float[2];
        // Leaves a 200 px margin, then shrinks by 0.9 across and 0.6 down. Example: width 1080 and
        // converted length 440 give 880 / 440 = 2, times 0.9 = 1.8.
        float scaleX = (getWidth() - 200) / totleLength;
        float scaleY = (getHeight() - 200) / totalHeight;
        scales[0] = scaleX * 0.9f;
        scales[1] = scaleY * 0.6f;

        // The cap of 2 stops short walls from being blown up. In a view taller than 200 px, a zero
        // converted height gives float infinity, which the cap turns into 2.
        if (scales[0] > 2) {
            scales[0] = 2;
        }
        if (scales[1] > 2) {
            scales[1] = 2;
        }
        return scales;
    }

    /**
     * 计算单墙时缩放比例
     */
    private float[] computeScaleForWall(WallModel wall) {
        // Same fit as computeScaleForWalls, but from one wall's distance and height.
        float scales[] = new float[2];
        float totleLength = wall.distance;
        totleLength *= 0.05f;
        totleLength = AppUtils2.twiceDimen(totleLength, FWApplication.getInstance());
        float totalHeight = wall.height;
        totalHeight *= 0.05f;
        totalHeight = AppUtils2.twiceDimen(totalHeight, FWApplication.getInstance());

        float scaleX = (getWidth() - 200) / totleLength;
        float scaleY = (getHeight() - 200) / totalHeight;
        scales[0] = scaleX * 0.9f;
        scales[1] = scaleY * 0.6f;

        if (scales[0] > 2) {
            scales[0] = 2;
        }
        if (scales[1] > 2) {
            scales[1] = 2;
        }
        return scales;
    }

    /**
     * 创建多面墙体展开后的矩形
     */
    private ArrayList<WallModel> buildRoomOutline(Canvas canvas, ArrayList<WallModel> roomWalls) {
        // Only the total length is used, so the walls merge into one rectangle with no dividers
        // between them.
        float totalWallsLength = 0.0f;

        for (int i = 0; i < roomWalls.size(); i++) {
            WallModel wallModel = roomWalls.get(i);
            totalWallsLength = totalWallsLength + wallModel.distance;
        }
        // Height comes from the first wall only, and an empty list throws here.
        float roomHeight = roomWalls.get(0).height;

        float width;
        //定义墙体的长度和高度分别是取值
        if (totalWallsLength >= 6000) {
            width = AppUtils2.twiceDimen(totalWallsLength * 0.05f, FWApplication.getInstance()) * 1;
        } else {
            width = AppUtils2.twiceDimen(totalWallsLength * 0.05f, FWApplication.getInstance()) * 1;
        }
        float higth = AppUtils2.twiceDimen(0.05f * roomHeight, FWApplication.getInstance()) * 1;

        // Sides run clockwise from the top-left: left side top to bottom, top, right side top to
        // bottom, then bottom from right to left. onDraw, drawOpening and drawBoxesOnWall rely on
        // indexes 0, 2 and 3. Adjacent sides share corner objects. distance keeps the model
        // length, while corners are in outline units.
        WallModel wall0 = new WallModel();
        wall0.distance = roomHeight;
        wall0.startCorner = new CornerModel(center.x - width / 2, center.y - higth / 2);
        wall0.endCorner = new CornerModel(center.x - width / 2, center.y + higth / 2);

        WallModel wall1 = new WallModel();
        wall1.distance = totalWallsLength;
        wall1.startCorner = wall0.startCorner;
        wall1.endCorner = new CornerModel(center.x + width / 2, center.y - higth / 2);

        WallModel wall2 = new WallModel();
        wall2.distance = roomHeight;
        wall2.startCorner = wall1.endCorner;
        wall2.endCorner = new CornerModel(center.x + width / 2, center.y + higth / 2);

        WallModel wall3 = new WallModel();
        wall3.distance = totalWallsLength;
        wall3.startCorner = wall2.endCorner;
        wall3.endCorner = wall0.endCorner;

        ArrayList<WallModel> roomOutline = new ArrayList<>();
        roomOutline.add(wall0);
        roomOutline.add(wall1);
        roomOutline.add(wall2);
        roomOutline.add(wall3);

        return roomOutline;
    }


    /**
     * 绘制墙体上的门窗洞线，返回墙体上是否有门窗洞
     */
    private boolean drawOpeningsOnWall(Canvas canvas, WallModel wall, ArrayList<WallModel> roomOutline, boolean isInRoom) {

        // drawMode must be set before the first draw. Doors not yet in fwOpenings are merged in,
        // so each door appears once. sumOpeningArea skips
        // repeated names when summing.
        ArrayList<OpeningModel> fwOpenings = drawMode.getOpeningsWithWallName(wall.name);
        // Doors are compared with contains, so a door already listed under the wall's name is not
        // added a second time.
        ArrayList<OpeningModel> fwdoors = drawMode.getDoorByWall(wall);
        for (OpeningModel openingModel : fwdoors) {
            if (fwOpenings.contains(openingModel)) {
                continue;
            } else {
                fwOpenings.add(openingModel);
            }
        }
        for (OpeningModel openingModel : fwOpenings) {//将一个墙体的门窗洞添加到一个总的集合中，后面用来计算面积
            // Across draws, contains keeps each opening in the area list only once.
            if (!openings.contains(openingModel)) {
                openings.add(openingModel);
            }
        }

        boolean isHasOpeing;
        // Openings are drawn against a fresh list that holds the same side objects as roomOutline.
        ArrayList<WallModel> boxModelOutLine = new ArrayList<>();
        for (WallModel wallModel : roomOutline) {//将所有的墙体放到一个集合中
            boxModelOutLine.add(wallModel);
        }
        if (fwOpenings != null && fwOpenings.size() > 0) {
            isHasOpeing = true;
        } else {
            isHasOpeing = false;
        }
        // Every opening found, by name or as a door, is drawn. The result tells onDraw whether to
        // split the bottom edge.
        if (isHasOpeing) {
            for (int i = 0; i < fwOpenings.size(); i++) {
                drawOpening(canvas, fwOpenings.get(i), wall, boxModelOutLine, isInRoom);
            }
        }
        return isHasOpeing;
    }

    /**
     * 在墙体上绘制柜子
     */
    private void drawBoxesOnWall(Canvas canvas, WallModel wall, ArrayList<WallModel> roomOutline) {
       // Only boxes with boxesType 2002 are drawn, as two dashed vertical lines spanning the
       // outline's full height. They sit at step and at step plus width from the left edge when
       // the box's asymptotePoint2 is nearer the wall's start corner, otherwise from the right
       // edge. Example: left edge x 100 with converted step 20 and width 60 gives lines at x 120
       // and 180.
       ArrayList<BoxModel> fwboxes=drawMode.getBoxsWithWallName(wall.name);
        if (fwboxes!=null&&fwboxes.size()>0){
            for (BoxModel boxModel:fwboxes){
                float width=boxModel.width;
                float height=boxModel.height;
                float step=boxModel.step;
                // Same conversion as openings, so boxes and openings share one scale with the
                // outline.
                width*= 0.05f;
                width= AppUtils2.twiceDimen(width,FWApplication.getInstance())*1.0f;
                height*= 0.05f;
                height= AppUtils2.twiceDimen(height,FWApplication.getInstance())*1.0f;
                step*= 0.05f;
                step= AppUtils2.twiceDimen(step,FWApplication.getInstance())*1.0f;

                float leftDist;
                float rightDist;

                if (boxModel.boxesType==2002){

                    leftDist = GeometryUtils.distance(boxModel.asymptotePoint2, new PointF(wall.startCorner.x, wall.startCorner.y));
                    rightDist = GeometryUtils.distance(boxModel.asymptotePoint2, new PointF(wall.endCorner.x, wall.endCorner.y));
                    // A tie goes to the left edge.
                    if (leftDist<=rightDist){

                        WallModel wall_height=new WallModel();
                        // distance holds the converted box height, while the line ends come from
                        // the outline's top and bottom corners.
                        wall_height.distance=height;
                        wall_height.startCorner=new CornerModel(roomOutline.get(0).startCorner.x+step,roomOutline.get(0).startCorner.y);
                        wall_height.endCorner=new CornerModel(roomOutline.get(0).endCorner.x+step,roomOutline.get(0).endCorner.y);

                        WallModel wall_width=new WallModel();
                        wall_width.distance=height;
                        wall_width.startCorner=new CornerModel(roomOutline.get(0).startCorner.x+step+width,roomOutline.get(0).startCorner.y);
                        wall_width.endCorner=new CornerModel(roomOutline.get(0).endCorner.x+step+width,roomOutline.get(0).endCorner.y);
                        ArrayList<WallModel> roomOutline_line=new ArrayList<>();
                        roomOutline_line.add(wall_height);
                        roomOutline_line.add(wall_width);
                        DrawHelper.drawDashedWalls(canvas, roomOutline_line);
                    }else {
                        //如果是终点的话，就同样的方法
                        WallModel wall_height=new WallModel();
                        wall_height.distance=height;
                        wall_height.startCorner=new CornerModel(roomOutline.get(2).startCorner.x-step,roomOutline.get(2).startCorner.y);
                        wall_height.endCorner=new CornerModel(roomOutline.get(2).endCorner.x-step,roomOutline.get(2).endCorner.y);

                        WallModel wall_width=new WallModel();
                        wall_width.distance=height;
                        wall_width.startCorner=new CornerModel(roomOutline.get(2).startCorner.x-step-width,roomOutline.get(2).startCorner.y);
                        wall_width.endCorner=new CornerModel(roomOutline.get(2).endCorner.x-step-width,roomOutline.get(2).endCorner.y);
                        ArrayList<WallModel> roomOutline_line=new ArrayList<>();
                        roomOutline_line.add(wall_height);
                        roomOutline_line.add(wall_width);
                        DrawHelper.drawDashedWalls(canvas,roomOutline_line);
                    }
                }

            }
        }

    }

    /**
     * 绘制单个门窗洞线
     *
     * @param opening      开洞模型
     * @param wall         墙体模型
     * @param roomOutline  内墙体带开洞的的矩形
     * @param canvas       画板
     * @param isInRoomView 是不是多面画板
     */
    private void drawOpening(Canvas canvas, OpeningModel opening, WallModel wall,
                             ArrayList<WallModel> roomOutline, boolean isInRoomView) {
        // Converts the opening's four sizes to outline units and places a rectangle at step from
        // one edge, raised by the off-ground height above the bottom. It then records the
        // rectangle's bottom corners in corners and draws its name and frame.
        float openingHeight = opening.height;
        float openingWidth = opening.width;
        float openingOffGroundHeight = opening.offGroundHeight;
        float openingDistance = opening.step;

        openingHeight *= 0.05f;
        openingHeight = AppUtils2.twiceDimen(openingHeight, FWApplication.getInstance());
        openingHeight = openingHeight * 1.0f;


        openingWidth *= 0.05f;
        openingWidth = AppUtils2.twiceDimen(openingWidth, FWApplication.getInstance());
        openingWidth = openingWidth * 1.0f;

        openingOffGroundHeight *= 0.05f;
        openingOffGroundHeight = AppUtils2.twiceDimen(openingOffGroundHeight, FWApplication.getInstance());
        openingOffGroundHeight = openingOffGroundHeight * 1.0f;

        openingDistance *= 0.05f;
        openingDistance = AppUtils2.twiceDimen(openingDistance, FWApplication.getInstance());
        openingDistance = openingDistance * 1.0f;
        //多面时的位置确定
        if (walls != null && isInRoomView) {

            // In the room view the step is recomputed from geometry. The start point is the free
            // endpoint nearer to (0, 0), and the step is its distance to the nearer of the
            // opening's two reference points. pointFS.get(1) requires at least two free ends, so a
            // closed loop of walls yields an empty list and the opening is not drawn.
            ArrayList<CornerModel> pointFS = getMutilWallPoints();
            if (pointFS == null || pointFS.size() < 2) {
                return;
            }
            PointF openingPoint = null;
            float leftDist = 0.0f;
            float rightDist = 0.0f;
            // Of the first two free ends, the one closer to (0, 0) becomes the start; on a tie the
            // second is taken.
            if (GeometryUtils.distance(new PointF(pointFS.get(0).x, pointFS.get(0).y), new PointF(0, 0))
                    < GeometryUtils.distance(new PointF(pointFS.get(1).x, pointFS.get(1).y), new PointF(0, 0))) {
                openingPoint = new PointF(pointFS.get(0).x, pointFS.get(0).y);

            } else {
                openingPoint = new PointF(pointFS.get(1).x, pointFS.get(1).y);

            }
            // Type 1003 openings take their reference points at indexes 4 and 5, all others at 0
            // and 1, so points must hold enough entries.
            if (opening.openingType == 1003) {
                leftDist = GeometryUtils.distance(openingPoint, opening.points.get(4));
                rightDist = GeometryUtils.distance(openingPoint, opening.points.get(5));
            } else {
                leftDist = GeometryUtils.distance(openingPoint, opening.points.get(0));
                rightDist = GeometryUtils.distance(openingPoint, opening.points.get(1));
            }
            // The smaller of the two distances becomes the step.
            if (leftDist < rightDist) {
                openingDistance = leftDist;
            } else {
                openingDistance = rightDist;
            }
        }
        //从哪边开始绘制开洞
        WallModel wallLeft = new WallModel();
        float leftDist = 0.0f;
        float rightDist = 0.0f;

        if (isInRoomView) {
            leftDist = 0;
            rightDist = 0;
        } else {
            // On a single wall, the opening is measured from whichever wall end its
            // asymptotePoint2 is nearer; a tie goes to the left.
            leftDist = GeometryUtils.distance(opening.asymptotePoint2, new PointF(wall.startCorner.x, wall.startCorner.y));
            rightDist = GeometryUtils.distance(opening.asymptotePoint2, new PointF(wall.endCorner.x, wall.endCorner.y));
        }
        if (isInRoomView) {
            //左侧
            wallLeft.distance = opening.height;
            // From the left edge, the bottom-left corner is at left x plus step and bottom y minus
            // off-ground height. Example: left x 100, bottom y 500, step 40, off-ground 0, height
            // 200 and width 80 give corners (140,500), (140,300), (220,300) and (220,500).
            wallLeft.endCorner = new CornerModel(roomOutline.get(0).endCorner.x + openingDistance, roomOutline.get(0).endCorner.y - openingOffGroundHeight);
            wallLeft.startCorner = new CornerModel(wallLeft.endCorner.x, wallLeft.endCorner.y - openingHeight);
        } else if (leftDist <= rightDist) {
            //左侧
            wallLeft.distance = opening.height;//左侧墙高度
            wallLeft.endCorner = new CornerModel(roomOutline.get(0).endCorner.x + openingDistance, roomOutline.get(0).endCorner.y - openingOffGroundHeight);
            wallLeft.startCorner = new CornerModel(wallLeft.endCorner.x, wallLeft.endCorner.y - openingHeight);
        } else {
            //右侧
            wallLeft.distance = opening.height;//左侧墙高度
            // From the right edge, the rectangle's left side sits at right x minus step minus
            // width, so step is the gap between the opening's right side and the outline's right
            // edge.
            wallLeft.endCorner = new CornerModel(roomOutline.get(2).endCorner.x - openingDistance - openingWidth, roomOutline.get(2).endCorner.y - openingOffGroundHeight);
            wallLeft.startCorner = new CornerModel(wallLeft.endCorner.x, wallLeft.endCorner.y - openingHeight);
        }

        // As in the outlines, consecutive sides share corner objects.
        WallModel wallTop = new WallModel();
        wallTop.startCorner = wallLeft.startCorner;
        wallTop.endCorner = new CornerModel(wallTop.startCorner.x + openingWidth, wallTop.startCorner.y);

        WallModel wallRight = new WallModel();
        wallRight.startCorner = wallTop.endCorner;
        wallRight.endCorner = new CornerModel(wallRight.startCorner.x, wallRight.startCorner.y + openingHeight);

        WallModel wallBottom = new WallModel();
        wallBottom.startCorner = wallRight.endCorner;
        wallBottom.endCorner = wallLeft.endCorner;

        //封装到一个门窗洞的矩形框内
        ArrayList<WallModel> openingWallRect = new ArrayList<>();
        openingWallRect.add(wallLeft);
        openingWallRect.add(wallTop);
        openingWallRect.add(wallRight);
        openingWallRect.add(wallBottom);

        // Copies are pushed because sortCorners later rewrites x values in place. wallBottom
        // starts at the right-hand corner, so that corner goes in first, though the order stops
        // mattering once sorted.
        CornerModel bottomLeftCorner = wallBottom.startCorner.deepCopy();
        CornerModel bottomRightCorner = wallBottom.endCorner.deepCopy();
        corners.add(bottomLeftCorner);
        corners.add(bottomRightCorner);
        //绘制门窗洞口名称
        drawOpeningName(canvas, wallLeft, wallTop, wallRight, opening);
        //绘制门窗洞的矩形框
        DrawHelper.drawWallLines(canvas, openingWallRect);

    }


    /**
     * 获取多面墙体中只出现一次的端点
     */
    private ArrayList<CornerModel> getMutilWallPoints() {
        // Toggles each corner: it is added on first sight and removed on the next, as judged by
        // contains and remove, so only corners used an odd number of times remain, in first-seen
        // order. Example: walls A→B and B→C leave [A, C]; three walls meeting at one corner would
        // keep that corner.
        ArrayList<CornerModel> pointFS = new ArrayList<>();
        if (walls != null) {
            for (WallModel wallModel : walls) {
                if (!pointFS.contains(wallModel.startCorner)) {
                    pointFS.add(wallModel.startCorner);
                } else {
                    pointFS.remove(wallModel.startCorner);
                }
                if (!pointFS.contains(wallModel.endCorner)) {
                    pointFS.add(wallModel.endCorner);
                } else {
                    pointFS.remove(wallModel.endCorner);
                }
            }
        }
        return pointFS;
    }

    /**
     * 绘制门窗洞口名称
     *
     * @param wallLeft  开洞左墙体
     * @param wallTop   开洞顶墙体
     * @param wallRight 开洞右墙体
     * @param opening   开洞模型
     */
    private void drawOpeningName(Canvas canvas, WallModel wallLeft, WallModel wallTop, WallModel wallRight, OpeningModel opening) {
        //开洞左右两侧的中点位置，为了绘制开洞名称提供初始点
        PointF wallLeftCenter = new PointF((wallLeft.startCorner.x + wallLeft.endCorner.x) / 2,
                (wallLeft.startCorner.y + wallLeft.endCorner.y) / 2);
        // The text point is the midpoint between the midpoints of the two sides, which is the
        // rectangle's centre.
        PointF wallRightCenter = new PointF((wallRight.startCorner.x + wallRight.endCorner.x) / 2,
                (wallRight.startCorner.y + wallRight.endCorner.y) / 2);
        //中点位置，文字中心点
        PointF textCenterPoint = new PointF((wallLeftCenter.x + wallRightCenter.x) / 2,
                (wallLeftCenter.y + wallRightCenter.y) / 2);

        // Type 1004 openings are labelled 10 units above the middle of the top edge instead,
        // measured in canvas units before the scale.
        if (opening.openingType == 1004) {
            //顶边中点上方，文字中心点
            PointF wallTopCenter = new PointF((wallTop.startCorner.x + wallTop.endCorner.x) / 2,
                    (wallTop.startCorner.y + wallTop.endCorner.y) / 2);
            textCenterPoint = new PointF(wallTopCenter.x, wallTopCenter.y-10);

        }
        DrawHelper.drawLabel(canvas, textCenterPoint, opening.openingName);
    }

    /**
     * 创建单面墙体的矩形
     */
    private ArrayList<WallModel> buildWallOutline(Canvas canvas, WallModel wall) {

        // Builds the same rectangle as buildRoomOutline, sized from one wall: sides are left, top,
        // right and bottom, with the bottom at index 3 running right to left.
        float wallWidth = wall.distance;
        float wallHeight = wall.height;
        wallWidth *= 0.05f;
        wallHeight *= 0.05f;
        wallWidth = AppUtils2.twiceDimen(wallWidth, FWApplication.getInstance());
        wallWidth = wallWidth * 1.0f;
        wallHeight = AppUtils2.twiceDimen(wallHeight, FWApplication.getInstance());
        wallHeight = wallHeight * 1.0f;

        //4个方向的墙体
        WallModel wall0 = new WallModel();//墙左
        wall0.distance = wall.height;
        wall0.startCorner = new CornerModel(center.x - wallWidth / 2, center.y - wallHeight / 2);
        wall0.endCorner = new CornerModel(center.x - wallWidth / 2, center.y + wallHeight / 2);

        WallModel wall1 = new WallModel();//墙顶
        wall1.distance = wall.distance;
        wall1.startCorner = wall0.startCorner;
        wall1.endCorner = new CornerModel(center.x + wallWidth / 2, center.y - wallHeight / 2);

        WallModel wall2 = new WallModel();//墙右
        wall2.distance = wall.height;
        wall2.startCorner = wall1.endCorner;
        wall2.endCorner = new CornerModel(center.x + wallWidth / 2, center.y + wallHeight / 2);

        WallModel wall3 = new WallModel();//墙底
        wall3.distance = wall.distance;
        wall3.startCorner = wall2.endCorner;
        wall3.endCorner = wall0.endCorner;

        ArrayList<WallModel> wallOutline = new ArrayList<>();
        wallOutline.add(wall0);
        wallOutline.add(wall1);
        wallOutline.add(wall2);
        wallOutline.add(wall3);

        return wallOutline;
    }

    /**
     * 淡出
     */
    public void startFadeOut(final View view) {
        // Fades the view passed in, not this one, from opaque to transparent over 500 ms;
        // setAnimation with startNow runs it at once.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        view.setAnimation(alphaAnimation);
        alphaAnimation.startNow();
    }

    /**
     * Passing null leaves single-wall mode. onDraw checks singleWall before walls, and both can be
     * drawn if both are set.
     */
    public void setSingalWall(WallModel wall) {
        singleWall = wall;
    }

    /**
     * The list is stored rather than copied, so later changes to it appear on the next draw.
     */
    public void setWallsInRoom(ArrayList<WallModel> walls) {
        this.walls = walls;
    }

    /**
     * Must be set before the first draw that has a wall.
     */
    public void setDrawMode(DrawModel drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * 对存入的门头角点进行排序，需要将x点进行排序
     */

    public void sortCorners(ArrayList<CornerModel> corners) {
        // Insertion sort over x values only: x values move between the objects while each object
        // keeps its own y, which is why callers push copies and use one y for every segment.
        // Example: x values 300, 100, 180, 220 become 100, 180, 220, 300.
        int n = corners.size();
        for (int i = 1; i < n; i++) {
            float temp = corners.get(i).x;
            int j = i;
            while (j > 0 && temp < corners.get(j - 1).x) {
                corners.get(j).x = corners.get(j - 1).x;
                j--;
            }
            corners.get(j).x = temp;
        }
        // Runs on every draw that splits the bottom edge.
        Logger.e("sort", corners.toString());
    }


    /**
     * 取出墙体集合在同一方向上的最小点和最大点，组成一个墙体
     */
    public WallModel getBoundingWall(ArrayList<WallModel> walls) {

        // The first wall decides the axis. If its two x values are equal, the walls are compared
        // by y; otherwise by x. The result runs from the smallest to the largest endpoint, uses
        // copies and leaves distance unset. Example: (0,300)–(0,1500) and (0,100)–(0,800) give
        // (0,100)–(0,1500). An empty list throws.
        WallModel rectWall = new WallModel();
        if (walls.get(0).startCorner.x == walls.get(0).endCorner.x) {//那这个墙体就是从上到下画的比如 0，300  0，1500
            CornerModel selMi = walls.get(0).startCorner;
            CornerModel selLa = walls.get(0).endCorner;
            CornerModel miniPointOfRectPoint = null;
            CornerModel LargestPointOfRectPoint = null;
            if (selMi.y < selLa.y) {
                LargestPointOfRectPoint = selLa.deepCopy();
            } else {
                LargestPointOfRectPoint = selMi.deepCopy();
            }
            if (selMi.y > selLa.y) {
                miniPointOfRectPoint = selLa.deepCopy();
            } else {
                miniPointOfRectPoint = selMi.deepCopy();
            }

            // Later walls are compared only on the chosen axis, whatever their own direction.
            for (int i = 1; i < walls.size(); i++) {
                WallModel wallModel = walls.get(i);
                if (miniPointOfRectPoint.y > wallModel.startCorner.y) {
                    miniPointOfRectPoint = wallModel.startCorner.deepCopy();
                }
                if (miniPointOfRectPoint.y > wallModel.endCorner.y) {
                    miniPointOfRectPoint = wallModel.endCorner.deepCopy();
                }

                if (LargestPointOfRectPoint.y < wallModel.startCorner.y) {
                    LargestPointOfRectPoint = wallModel.startCorner.deepCopy();
                }
                if (LargestPointOfRectPoint.y < wallModel.endCorner.y) {
                    LargestPointOfRectPoint = wallModel.endCorner.deepCopy();
                }
            }
            rectWall.startCorner = miniPointOfRectPoint;
            rectWall.endCorner = LargestPointOfRectPoint;
        } else {
            CornerModel selMi = walls.get(0).startCorner;
            CornerModel selLa = walls.get(0).endCorner;
            CornerModel miniPointOfRectPoint = null;
            CornerModel LargestPointOfRectPoint = null;
            if (selMi.x > selLa.x) {
                LargestPointOfRectPoint = selMi.deepCopy();
            } else {
                LargestPointOfRectPoint = selLa.deepCopy();
            }
            if (selMi.x < selLa.x) {
                miniPointOfRectPoint = selMi.deepCopy();
            } else {
                miniPointOfRectPoint = selLa.deepCopy();
            }

            for (int i = 1; i < walls.size(); i++) {
                WallModel wallModel = walls.get(i);
                if (miniPointOfRectPoint.x > wallModel.startCorner.x) {
                    miniPointOfRectPoint = wallModel.startCorner.deepCopy();
                }
                if (miniPointOfRectPoint.x > wallModel.endCorner.x) {
                    miniPointOfRectPoint = wallModel.endCorner.deepCopy();
                }

                if (LargestPointOfRectPoint.x < wallModel.startCorner.x) {
                    LargestPointOfRectPoint = wallModel.startCorner.deepCopy();
                }
                if (LargestPointOfRectPoint.x < wallModel.endCorner.x) {
                    LargestPointOfRectPoint = wallModel.endCorner.deepCopy();
                }
            }
            rectWall.startCorner = miniPointOfRectPoint;
            rectWall.endCorner = LargestPointOfRectPoint;
        }
        return rectWall;


    }

    /**
     * Scales pr's distance from outWall's start by the ratio of innerWall's length to outWall's
     * length, then offsets that far in +x from innerWall's end, keeping that end's y. Example:
     * outWall 1000 long, innerWall 500 and pr 400 from outWall's start give innerWall.end.x + 200.
     * A zero-length outWall divides by zero, giving an infinite or NaN x.
     */
    public CornerModel projectCorner(WallModel outWall, WallModel innerWall, CornerModel pr) {

        float lengthOutWall = GeometryUtils.distance(new PointF(outWall.startCorner.x, outWall.startCorner.y), new PointF(outWall.endCorner.x, outWall.endCorner.y));
        float lengthInnerWall = GeometryUtils.distance(new PointF(innerWall.startCorner.x, innerWall.startCorner.y), new PointF(innerWall.endCorner.x, innerWall.endCorner.y));
        float lengthproject = GeometryUtils.distance(new PointF(outWall.startCorner.x, outWall.startCorner.y), new PointF(pr.x, pr.y));

        lengthproject = lengthInnerWall * lengthproject;
        lengthproject /= lengthOutWall;
        CornerModel projectCorner = new CornerModel(innerWall.endCorner.x + lengthproject, innerWall.endCorner.y);
        return projectCorner;
    }


    /**
     * singleWall wins when both are set. The openings list is created in the constructors and
     * never nulled, so control reaches the clear below only when no wall is set.
     */
    public float getWallArea() {
        if (singleWall != null) {
            if (openings != null) {
                return computeSingleWallArea(singleWall, openings) / 1000000;//将面积单位换成平方米
            }
        } else {
            if (walls != null && walls.size() > 0) {
                if (openings != null) {
                    return computeWallArea(walls, openings) / 1000000;//将面积单位换成平方米
                }
            }
        }
        openings.clear();
        return 0.0f;

    }

    /**
     * 计算单面墙面积
     */
    public float computeSingleWallArea(WallModel singleWall, ArrayList<OpeningModel> openings) {
        // Wraps the wall in a one-element list so computeWallArea handles it.
        ArrayList<WallModel> singlewall = new ArrayList<>();
        singlewall.add(singleWall);
        return computeWallArea(singlewall, openings);
    }

    /**
     * 计算多面墙体面积
     */
    public float computeWallArea(ArrayList<WallModel> walls, ArrayList<OpeningModel> openings) {
        // Example: straight walls of 3000×2500 and 4000×2500 give 17,500,000; one 900×2100 opening
        // removes 1,890,000, leaving 15,610,000, which getWallArea turns into 15.61.
        float wallSizes = 0;
        float openingSize = 0;
        for (WallModel wall : walls) {
            if (wall.isArcwall == 1) {
                // Arc walls take their width from the arc length that drawMode computes from
                // distance and stretchLength.
                wallSizes += drawMode.getArcLength(wall.distance, wall.stretchLength) * wall.height;
            } else {
                // If any wall is straight, the sum over the whole openings list that was passed in is subtracted once.
                openingSize = sumOpeningArea(openings);
                wallSizes += wall.distance * wall.height;
            }
        }
        wallSizes -= openingSize;
        return wallSizes;
    }

    /**
     * 门窗洞面积相加之和
     */
    public float sumOpeningArea(ArrayList<OpeningModel> fwopenings) {
        // The leading comma lets each name be tested as ",name,". After "D1" the text is ",D1,",
        // so "D12" does not match and is still counted.
        StringBuilder str = new StringBuilder(",");
        float sum = 0.0f;
        for (int i = 0; i < fwopenings.size(); i++) {
            OpeningModel openingModel = fwopenings.get(i);
            // Only the first entry with a given name is counted, and the test is a whole-name match
            // on the comma-joined names built so far.
            if (!str.toString().contains("," + openingModel.name + ",")) {//now fwopenings contains two item which has the same name
                str.append(openingModel.name);
                str.append(",");
                if (openingModel.openingType != 1004) {//类型1004的开洞不计入面积
                    // Multiplies the model height by the model width, without the screen
                    // conversion.
                    sum += openingModel.height * openingModel.width;
                }

            }
        }
        return sum;
    }

    /**
     * drawMode and corners are kept. A draw after this shows only the area label, which reads 0
     * because no wall is set.
     */
    public void reset() {
        singleWall = null;
        walls = null;
        openings.clear();
    }

}
