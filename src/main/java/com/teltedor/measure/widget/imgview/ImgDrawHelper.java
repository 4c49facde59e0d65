/*
 * Draws measurement marks onto a Canvas: lines with an arrowhead at each end and an optional
 * number box, round number signs with a text callout beside them, and a framed magnifier bitmap in
 * a top corner. Every size comes from a dp value converted in init. One anti-aliased Paint and one
 * arrow Path are shared by all draw calls, so each step first sets the style, color or stroke it
 * needs, and some steps rely on what an earlier step left in the paint. drawLineModel and
 * drawMeasureLineSimple both go through drawMeasureLine, which hands the number to drawLineLabel;
 * drawTextSign ends by calling drawSignLabel.
 */
package com.teltedor.measure.widget.imgview;

import com.teltedor.measure.util.AppUtils2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.WindowManager;

import com.teltedor.measure.model.ImgMeasureModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

/**
 * 绘制辅助类
 */
public class ImgDrawHelper {

    /**线宽*/
    private int strokeWidth;
    /**线颜色*/
    private int lineColor;
    /**红点半径*/
    private int endpointRadius;
    /**预览图大小*/
    private int previewSize;
    /**数字标志半径*/
    private float signRadius;
    /**测量线标注框的厚度*/
    private  int signSpacing;
    /**文字框宽度*/
    private int textBoxWidth;
    /**文字框高度*/
    private int textBoxHeight;
    /**文字大小*/
    private float textSize;

    // 绘图需要的一些配置
    private Paint paint;
    private Context context;
    /** 箭头的路径 */
    private Path arrowPath;
    /**
     * Display width in pixels, read once in init; drawSignLabel checks the label's right end
     * against it to choose which side the label goes.
     */
    private int screenWidth;

    /** 测量线标注框沿线段方向的最大长度 */
    private int arrowLengthLimit;

    private static final String TAG = "ImgDrawHelper";

    public ImgDrawHelper(Context context) {
        this.context = context;
        init();
    }

    /**
     * Converts each size from dp to pixels for the current display, so a mark has the same
     * physical size at any density. Called again, it keeps the existing paint but always replaces
     * the arrow path.
     */
    protected void init() {
        endpointRadius = AppUtils2.dpToPx(10, context);
        strokeWidth = AppUtils2.dpToPx(2, context);
        lineColor = Color.parseColor("#fd5a5b");
        previewSize = AppUtils2.dpToPx(80, context);
        signRadius = AppUtils2.dpToPx(8, context);
        textBoxWidth = AppUtils2.dpToPx(100, context);
        textBoxHeight = AppUtils2.dpToPx(28, context);
        arrowLengthLimit = AppUtils2.dpToPx(70, context);
        signSpacing = AppUtils2.dpToPx(18, context);
        textSize = AppUtils2.dpToPx(14, context);

        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        arrowPath = new Path();
        // getDefaultDisplay().getWidth() is the width of the whole display, not of this view, so
        // labels flip when they near the screen edge.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * 绘制两端带箭头的测量线，lineContent 大于 0 时在线段中间绘制标注
     */
    public void drawMeasureLine(Canvas canvas, PointF currentPoint,
                                PointF nextPoint, long lineContent, boolean isEdit) {
        // If either endpoint is missing, nothing is drawn, not even the edit circles.
        if (currentPoint == null || nextPoint == null) {
            return;
        }
        // An earlier call may have left the shared paint in fill style, white, or at another
        // width, so it is reset here before the endpoint circles.
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // 绘制红点
        if (isEdit) {
            // In edit mode, hollow circles of endpointRadius mark both ends as drag handles.
            canvas.drawCircle(currentPoint.x, currentPoint.y, endpointRadius, paint);
            canvas.drawCircle(nextPoint.x, nextPoint.y, endpointRadius, paint);
        }

        // The direction from next to current is measured against the x-axis. The angle, in
        // degrees, sets how far both arrowheads turn, and the sign of the cross product picks one
        // of the two rotation formulas below.
        Vector2 vectorStartPos = new Vector2(currentPoint.x - nextPoint.x, currentPoint.y - nextPoint.y);
        Vector2 vectorXAxis = new Vector2(1, 0);
        float angle = (float) Math.toDegrees(vectorStartPos.angleTo(vectorXAxis));
        int isFromRightToLeft = 0;//是否从右向左画线
        isFromRightToLeft = vectorStartPos.cross(new Vector2(1, 0)) < 0 ? 1 : 0;

        // Each arrowhead is a triangle built unrotated: tip 10 px above the endpoint and a 30 px
        // base 10 px below. canvas.rotate then turns it about the endpoint, and save/restore keeps
        // the rotation off later draws. The two ends turn 180 degrees apart, so the heads point
        // opposite ways.
        if (isFromRightToLeft == 1) {
            canvas.save();
            canvas.rotate(angle + 90, currentPoint.x, currentPoint.y);
            arrowPath.reset();
            arrowPath.moveTo(currentPoint.x, currentPoint.y - 10);
            arrowPath.lineTo(currentPoint.x - 15, currentPoint.y + 10);
            arrowPath.lineTo(currentPoint.x + 15, currentPoint.y + 10);
            arrowPath.lineTo(currentPoint.x, currentPoint.y - 10);
            // Fill is set once here; the second arrowhead and the line drawn afterwards reuse it.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrowPath, paint);
            canvas.restore();

            //画第二个点的箭头
            canvas.save();
            canvas.rotate(angle + 270, nextPoint.x, nextPoint.y);
            arrowPath.reset();
            arrowPath.moveTo(nextPoint.x, nextPoint.y - 10);
            arrowPath.lineTo(nextPoint.x - 15, nextPoint.y + 10);
            arrowPath.lineTo(nextPoint.x + 15, nextPoint.y + 10);
            arrowPath.lineTo(nextPoint.x, nextPoint.y - 10);
            canvas.drawPath(arrowPath, paint);
            canvas.restore();
        } else {
            canvas.save();
            canvas.rotate(90 - angle, currentPoint.x, currentPoint.y);
            arrowPath.reset();
            arrowPath.moveTo(currentPoint.x, currentPoint.y - 10);
            arrowPath.lineTo(currentPoint.x - 15, currentPoint.y + 10);
            arrowPath.lineTo(currentPoint.x + 15, currentPoint.y + 10);
            arrowPath.lineTo(currentPoint.x, currentPoint.y - 10);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrowPath, paint);
            canvas.restore();
            canvas.save();
            canvas.rotate(270 - angle, nextPoint.x, nextPoint.y);
            arrowPath.reset();
            arrowPath.moveTo(nextPoint.x, nextPoint.y - 10);
            arrowPath.lineTo(nextPoint.x - 15, nextPoint.y + 10);
            arrowPath.lineTo(nextPoint.x + 15, nextPoint.y + 10);
            arrowPath.lineTo(nextPoint.x, nextPoint.y - 10);
            canvas.drawPath(arrowPath, paint);
            canvas.restore();
        }

        // A positive value goes to drawLineLabel, which draws the line as two segments around the
        // label box. A value of zero, as passed by drawMeasureLineSimple, or a negative value gets
        // one plain line instead.
        if (lineContent > 0) {
            drawLineLabel(canvas, currentPoint, nextPoint, lineContent);
        } else {
            //绘制一条直线
            canvas.drawLine(currentPoint.x, currentPoint.y, nextPoint.x, nextPoint.y, paint);
        }
    }

    /**
     * 绘制不带标注的测量线
     */
    public void drawMeasureLineSimple(Canvas canvas, PointF currentPoint,
                                      PointF nextPoint, boolean isEdit) {
        drawMeasureLine(canvas, currentPoint, nextPoint, 0, isEdit);
    }

    /**
     * 绘制测量线的标注
     */
    private void drawLineLabel(Canvas canvas, PointF currentPoint, PointF nextPoint, long lineContent) {
        // Length of the box along the line. Example at 3x density: the limit is 210 px; a 150 px
        // line shrinks the box to 135 px, which leaves 7.5 px of line showing at each end.
        float actureArrowLengthLimit = arrowLengthLimit;
        //两点距离小于限定长度时缩短标注框
        float len = GeometryUtils.distance(currentPoint, nextPoint);
        if (len < arrowLengthLimit) {
            actureArrowLengthLimit = len - 15;
        }
        PointF centerPoint = new PointF(
                (currentPoint.x + nextPoint.x) / 2.0f,
                (currentPoint.y + nextPoint.y) / 2.0f);
        // M lies half the box length from the midpoint toward currentPoint, and N the same
        // distance toward nextPoint, so M to N is the box's long axis, centered on the midpoint.
        Vector2 vectorM = new Vector2(currentPoint.x - centerPoint.x,
                currentPoint.y - centerPoint.y);
        vectorM = vectorM.normalized();
        vectorM = vectorM.scaled(actureArrowLengthLimit / 2);
        PointF vectorMPoint = new PointF(vectorM.getX() + centerPoint.x,
                vectorM.getY() + centerPoint.y);

        Vector2 vectorN = vectorM.rotated(180);
        PointF vectorNPoint = new PointF(vectorN.getX() + centerPoint.x,
                vectorN.getY() + centerPoint.y);

        // The direction along the line is turned 90 degrees and scaled to half of signSpacing,
        // using integer division. This gives corners CF and DF on either side of M, so the box is
        // signSpacing thick.
        Vector2 vectorCF = new Vector2(currentPoint.x - vectorMPoint.x,
                currentPoint.y - vectorMPoint.y);
        vectorCF = vectorCF.rotated(90);
        vectorCF = vectorCF.normalized();
        vectorCF = vectorCF.scaled(signSpacing / 2);

        PointF vectorCFPoint = new PointF(vectorCF.getX() + vectorMPoint.x,
                vectorCF.getY() + vectorMPoint.y);

        Vector2 vectorDF = vectorCF.rotated(180);
        PointF vectorDFPoint = new PointF(vectorDF.getX() + vectorMPoint.x,
                vectorDF.getY() + vectorMPoint.y);

        // 复用该向量求标注框沿线段方向的偏移
        vectorDF.setX(nextPoint.x - currentPoint.x);
        vectorDF.setY(nextPoint.y - currentPoint.y);
        Vector2 vectorEF = vectorDF.normalized();
        vectorEF = vectorEF.scaled(actureArrowLengthLimit);
        PointF vectorEFPoint = new PointF(vectorEF.getX() + vectorCFPoint.x, vectorEF.getY() + vectorCFPoint.y);
        PointF vectorHFPoint = new PointF(vectorEF.getX() + vectorDFPoint.x, vectorEF.getY() + vectorDFPoint.y);

        //绘制标注框两侧的线段
        canvas.drawLine(currentPoint.x, currentPoint.y, vectorMPoint.x, vectorMPoint.y, paint);
        canvas.drawLine(vectorNPoint.x, vectorNPoint.y, nextPoint.x, nextPoint.y, paint);

        //绘制中间的矩形部分
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(vectorCFPoint.x, vectorCFPoint.y);
        path.lineTo(vectorDFPoint.x, vectorDFPoint.y);
        path.lineTo(vectorHFPoint.x, vectorHFPoint.y);
        path.lineTo(vectorEFPoint.x, vectorEFPoint.y);
        path.lineTo(vectorCFPoint.x, vectorCFPoint.y);

        canvas.drawPath(path, paint);

        //绘制中间矩形的边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineColor);
        canvas.drawPath(path, paint);

        // The path is reused as the text baseline from M to N, so the number runs along the line
        // and turns with it.
        path.reset();

        //绘制文字
        path.moveTo(vectorMPoint.x, vectorMPoint.y);
        path.lineTo(vectorNPoint.x, vectorNPoint.y);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        Rect bound = new Rect();
        String lineText = String.valueOf(lineContent);
        paint.getTextBounds(lineText, 0, lineText.length(), bound);
        // Center alignment with zero horizontal offset puts the text at the middle of M to N. A
        // vertical offset of half the text height drops the baseline, so the digits sit centered
        // on the line.
        int height = bound.height();
        canvas.drawTextOnPath(String.valueOf(lineContent), path, 0, height / 2, paint);
    }

    /**
     * 绘制预览图到画布上
     */
    public void drawPreview(Canvas canvas, Bitmap bitmap, PointF ptCurrent, int ivlft, int ivtop, int ivrgh, int ivbtm) {
        // The frame uses twice the normal stroke width.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 2);
        paint.setColor(lineColor);
        // Corner 2 puts the preview against the right edge ivrgh and posts 41; corner 1 puts it at
        // the top-left and posts 42, so a listener can tell which side is covered.
        if (getPreviewCorner(ptCurrent, ivlft, ivtop, ivrgh, ivbtm) == 2) {
            canvas.drawRect(ivrgh - previewSize - strokeWidth,
                    0,
                    ivrgh - strokeWidth,
                    previewSize + strokeWidth * 2, paint);
            canvas.drawBitmap(bitmap, ivrgh - previewSize - strokeWidth, strokeWidth * 2, null);
            // 通知预览图显示在右侧
            EventBus.post(41);
        } else if (getPreviewCorner(ptCurrent, ivlft, ivtop, ivrgh, ivbtm) == 1) {
            canvas.drawRect(0, 0,
                    previewSize + strokeWidth, previewSize + strokeWidth, paint);
            canvas.drawBitmap(bitmap, strokeWidth, strokeWidth, null);
            // 通知预览图显示在左侧
            EventBus.post(42);
        }
    }

    /**
     * Returns 2 only when the touch falls in a square of side previewSize * 3 / 2 + 15 px at the
     * view's top-left, and 1 in every other case, so the preview moves right when the finger is
     * near the top-left. Example: a previewSize of 160 px gives a 255 px square. ptCurrent.y is
     * shifted by ivtop to match the square's coordinates; x is compared as it is.
     */
    public int getPreviewCorner(PointF ptCurrent, int ivlft, int ivtop, int ivrgh, int ivbtm) {
        RectF reft = new RectF(ivlft, ivtop, ivlft + previewSize * 3 / 2 + 15,
                previewSize * 3 / 2 + ivtop + 15);
        if (reft.contains(ptCurrent.x, ptCurrent.y + ivtop)) {
            return 2;
        }
        reft = new RectF(ivrgh - previewSize * 3 / 2 - 15, ivtop, ivrgh,
                ivtop + previewSize * 3 / 2 + 15);
        if (reft.contains(ptCurrent.x, ptCurrent.y + ivtop)) {
            return 1;
        }
        return 1;
    }

    /**
     * 绘制一条测量线
     */
    public void drawLineModel(Canvas canvas, ImgMeasureModel.LineModel lineModel, boolean isEdit) {
        // Null models are skipped. An exception while drawing one line is logged rather than
        // passed to the caller.
        if (lineModel == null) {
            return;
        }

        try {
            drawMeasureLine(canvas, lineModel.startPoint, lineModel.endPoint, lineModel.lineContent, isEdit);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * 绘制数字标签
     */
    public void drawTextSign(Canvas canvas,
                             ImgMeasureModel.TextSignModel textSignModel, int number) {
        if (textSignModel == null || textSignModel.centerPoint == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        // While the sign is being edited, a half-transparent halo 8 px wider than the sign is
        // drawn first. Alpha then goes back to full before the solid circle.
        if (textSignModel.isEdit) {
            paint.setAlpha(125);
            canvas.drawCircle(textSignModel.centerPoint.x,
                              textSignModel.centerPoint.y,
                              signRadius + 8,
                              paint);
        }
        paint.setAlpha(255);
        canvas.drawCircle(textSignModel.centerPoint.x, textSignModel.centerPoint.y, signRadius, paint);
        // A number above zero is drawn in white along the circle's horizontal diameter, centered
        // the same way as line labels; the color goes back to lineColor afterwards.
        if (number > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            Path path = new Path();
            path.moveTo(textSignModel.centerPoint.x - signRadius, textSignModel.centerPoint.y);
            path.lineTo(textSignModel.centerPoint.x + signRadius, textSignModel.centerPoint.y);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bound = new Rect();
            String lineText = String.valueOf(number);
            paint.getTextBounds(lineText, 0, lineText.length(), bound);
            int height = bound.height();
            canvas.drawTextOnPath(String.valueOf(number), path, 0, height / 2, paint);
            paint.setColor(lineColor);
        }
        drawSignLabel(canvas, textSignModel);
    }

    /**
     * 绘制标注文本内容
     */
    private void drawSignLabel(Canvas canvas,
                               ImgMeasureModel.TextSignModel textSignModel) {
        String textContent = textSignModel.textContent;

        // Null text becomes empty, so the callout box is still drawn.
        if (textContent == null) {
            textContent = "";
        }

        // 靠近屏幕右边缘时文字框向左绘制
        int mode = 1;
        if (screenWidth < textSignModel.centerPoint.x + textBoxWidth + 25) {
            mode = -1;
        }

        // The outline is a pointer whose tip lies signRadius + 3 px from the center. It widens
        // into a textBoxWidth by textBoxHeight box that starts signRadius + 11 px out, and is
        // filled with translucent black using the fill style left by drawTextSign.
        Path path = new Path();
        path.moveTo(textSignModel.centerPoint.x + (signRadius + 3) * mode, textSignModel.centerPoint.y);
        path.lineTo(textSignModel.centerPoint.x + (signRadius + 11) * mode, textSignModel.centerPoint.y - textBoxHeight / 2);
        path.lineTo(textSignModel.centerPoint.x + (signRadius + 11 + textBoxWidth) * mode, textSignModel.centerPoint.y - textBoxHeight / 2);
        path.lineTo(textSignModel.centerPoint.x + (signRadius + 11 + textBoxWidth) * mode, textSignModel.centerPoint.y + textBoxHeight / 2);
        path.lineTo(textSignModel.centerPoint.x + (signRadius + 11) * mode, textSignModel.centerPoint.y + textBoxHeight / 2);
        path.lineTo(textSignModel.centerPoint.x + (signRadius + 3) * mode, textSignModel.centerPoint.y);
        paint.setColor(Color.parseColor("#99000000"));
        canvas.drawPath(path, paint);

        path.reset();
        // Text longer than 20 px less than the box width is cut with an ellipsis, measured with a
        // copy of the paint as it stands at this point.
        int fixWidth =  textBoxWidth - 20;
        CharSequence ellipse = TextUtils.ellipsize(textContent, new TextPaint(paint), fixWidth, TextUtils.TruncateAt.END);
        textContent = ellipse.toString();
        // On the left side the baseline runs from the far edge toward the sign, so the path still
        // goes left to right and the text is not drawn upside down.
        if(mode == 1){
            path.moveTo(textSignModel.centerPoint.x + (signRadius + 13) * mode, textSignModel.centerPoint.y);
            path.lineTo(textSignModel.centerPoint.x + (signRadius + 11 + textBoxWidth) * mode, textSignModel.centerPoint.y);
        }else{
            path.moveTo(textSignModel.centerPoint.x + (signRadius + 11 + textBoxWidth) * mode, textSignModel.centerPoint.y);
            path.lineTo(textSignModel.centerPoint.x + (signRadius + 13) * mode, textSignModel.centerPoint.y);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // The text is centered on the baseline path and shifted 10 px down.
        canvas.drawTextOnPath(textContent == null ? "" : textContent, path, 0, 10, paint);
    }

}
