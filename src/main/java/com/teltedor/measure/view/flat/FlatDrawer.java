/*
 * Draws the floor plan in three passes: white room fills with gray borders and room names, then
 * gray outlines of openings, then a final outline pass. Each path is built from the draw model on
 * first use, kept in model coordinates, and on every draw transformed by the view's current matrix
 * into a fresh path, so panning and zooming never rebuild geometry. The single fillPaint is reset
 * and reconfigured between passes, so its set call must come before the drawPath that uses it.
 * Cached paths are built only once, and nothing in this class rebuilds them.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.teltedor.measure.R;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.util.AppUtils2;

/**
 * 绘制平面图中的房间、名称和线框
 */
public class FlatDrawer {

    private Context context;
    private FLDrawView view;

    private Paint fillPaint;
    private Paint strokePaint;

    private int grayColor;
    private int backgroundColor;

    private float strokeWidth;

    private Path furniturePath;
    private Path outlinePath;
    private Path wallPath;

    public FlatDrawer(FLDrawView view) {
        this.view = view;
        // The application context is used only for resources and the dp conversion.
        this.context = view.getContext().getApplicationContext();
        initPaints();
    }

    private void initPaints() {
        grayColor = context.getResources().getColor(R.color.c666);
        backgroundColor = Color.WHITE;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // One dp converted to pixels for the device density; both border strokes use this width.
        strokeWidth = AppUtils2.dpToPx(1, context);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(grayColor);
    }

    /**
     * 绘制方法
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        if (canvas == null) return;
        DrawModel model = view.getDrawModel();
        if (model == null || model.getRooms() == null || model.getRooms().size() == 0)
            return;
        drawWallsAndLabels(canvas, model);
        drawFurniture(canvas, model);
        drawOutlines(canvas, model);
    }

    /**
     * 绘制房间填充、边线和名称
     */
    private void drawWallsAndLabels(Canvas canvas, DrawModel model) {
        Matrix mt = view.getCurrentMatirx();
        // The untransformed path is cached; only its transformed copy is rebuilt each frame.
        if (wallPath == null) {
            wallPath = new Path();
            FlatPathBuilder.addRoomPaths(wallPath, model);
        }
        Path destPath = new Path();
        wallPath.transform(mt, destPath);
        setFillPaint();
        canvas.drawPath(destPath, fillPaint);
        // The same path is drawn again with fillPaint switched to a gray stroke, so the borders
        // sit over the white fill.
        resetStrokePaint();
        canvas.drawPath(destPath, fillPaint);
        // draw label
        setTextPaint();
        canvas.save();
        // Replacing the canvas matrix with the view matrix places text in model coordinates, so
        // labels pan and zoom with the plan; text size 20 and the -20 x offset are in model units.
        // restore returns the canvas to its previous matrix.
        canvas.setMatrix(mt);
        for (int i = 0; i < model.getRooms().size(); i++) {
            canvas.drawText(model.getRooms().get(i).funcName, model.getRooms().get(i).labelX - 20, model.getRooms().get(i).labelY, fillPaint);
        }
        canvas.restore();
    }

    /**
     * 绘制线框
     */
    private void drawOutlines(Canvas canvas, DrawModel model) {
        Matrix mt = view.getCurrentMatirx();
        if (outlinePath == null) {
            outlinePath = new Path();
            FlatPathBuilder.addRoomPaths(outlinePath, model, context);
        }
        canvas.save();
        Path destPath = new Path();
        outlinePath.transform(mt, destPath);
        canvas.drawPath(destPath, strokePaint);
        canvas.restore();
    }

    /**
     * 绘制灰色框线
     */
    private void drawFurniture(Canvas canvas, DrawModel model) {
        Path shadowPath = new Path();
        if (furniturePath == null) {
            furniturePath = new Path();
            // The openings and their shadow shapes are merged into one cached path and drawn with
            // the gray stroke paint.
            FlatPathBuilder.addOpenings(furniturePath, shadowPath, null, model, false);
            furniturePath.addPath(shadowPath);
        }
        canvas.save();
        Matrix mt = view.getCurrentMatirx();
        Path destPath = new Path();
        furniturePath.transform(mt, destPath);
        canvas.drawPath(destPath, strokePaint);
        canvas.restore();
    }

    /**
     * Turns fillPaint, not strokePaint, into a gray stroke of strokeWidth for the room borders.
     */
    private void resetStrokePaint() {
        fillPaint.reset();
        fillPaint.setColor(grayColor);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Text is filled gray at size 20, a size the view matrix then scales.
     */
    public void setTextPaint() {
        fillPaint.reset();
        fillPaint.setColor(grayColor);
        fillPaint.setTextSize(20);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setFillPaint() {
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);
    }

}
