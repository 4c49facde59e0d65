/*
 * Stores the lines and text markers placed on an image, with Gson conversion, touch hit-testing,
 * and conversion of their points between view pixels and fractions of the view size.
 * getSelectorModel tries markers, by distance and by a label box, before lines, which are hit
 * inside a band around them. saveDataRatio and parseRatioData rewrite every point in place, so
 * they must alternate: running either twice in a row scales the points again.
 */
package com.teltedor.measure.model;

import com.teltedor.measure.util.AppUtils2;

import android.graphics.RectF;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.widget.imgview.MeasureImageView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片测量数据模型
 */
public class ImgMeasureModel implements Serializable {
    private static final String TAG = "ImgMeasureModel";

    /**
     * Points here are view pixels or, after saveDataRatio, fractions of the view size; toJson
     * writes whichever form is current.
     */
    public ArrayList<LineModel> lineArray = new ArrayList<>();
    public ArrayList<TextSignModel> textSignArray = new ArrayList<>();

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Null or empty input gives null, and a parse failure is logged and also gives null.
     */
    public static ImgMeasureModel fromJson(String json) {
        if (TextUtils.isEmpty(json)) return null;
        ImgMeasureModel model;
        try {
            model = new Gson().fromJson(json, ImgMeasureModel.class);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
            model = null;
        }
        return model;
    }

    /**
     * 根据触控点选择模型（线、点）
     */
    public Object getSelectorModel(PointF touchPoint) {
        //1.先判断点击是否在点上，
        for (TextSignModel textSignModel : textSignArray) {
            // Markers are tested first and the first hit in list order wins, so a marker drawn on
            // a line takes the touch.
            if (isTextContasPoint(textSignModel, touchPoint)) {
                return textSignModel;
            }
        }


        //2. 再判断点击是否在线上
        for (LineModel lineModel : lineArray) {
            // Only reached when no marker matched; the first line in list order whose band holds
            // the touch is returned, otherwise null.
            if (isLineContansPoint(lineModel, touchPoint)) {
                return lineModel;
            }
        }

        return null;
    }

    /**
     * 判断触控点是否在文字和点的点击区域
     */
    private boolean isTextContasPoint(TextSignModel textSignModel, PointF point) {
        if (textSignModel == null || point == null || textSignModel.centerPoint == null) {
            return false;
        }
        // Any touch within 40 px of the marker centre is a hit, whichever side the label box lies
        // on.
        if (GeometryUtils.distance(textSignModel.centerPoint, point) < 40f) {
            return true;
        }

        int windowWidth = NetworkUtil.getScreenWidth(FWApplication.getInstance());
        int textWidth = AppUtils2.dpToPx(100, FWApplication.getInstance());
        int textHeight = AppUtils2.dpToPx(28, FWApplication.getInstance());
        // The 100 dp by 28 dp label box sits right of the centre unless its right edge plus a 25
        // px margin would pass the screen width. For example, if dpToPx(100) returns 300 on a 1080
        // px screen, a centre x of 800 gives 1125, so the box spans 500 to 800.
        boolean isRight = (windowWidth < (textSignModel.centerPoint.x + textWidth + 25)) ? false : true;
        RectF textRectf;
        if (isRight) {
            textRectf = new RectF(textSignModel.centerPoint.x,
                    textSignModel.centerPoint.y - textHeight / 2,
                    textSignModel.centerPoint.x + textWidth,
                    textSignModel.centerPoint.y + textHeight / 2);
        } else {
            textRectf = new RectF(textSignModel.centerPoint.x - textWidth,
                    textSignModel.centerPoint.y - textHeight / 2,
                    textSignModel.centerPoint.x,
                    textSignModel.centerPoint.y + textHeight / 2);
        }

        if (textRectf.contains(point.x, point.y)) {
            return true;
        }

        return false;

    }

    /**
     * 判断某个点是否在线内，规则为以线为中心，向两边各做一条平行线，点是否在两条平行线之间的区域内
     */
    public boolean isLineContansPoint(LineModel line, PointF touchPoint) {
        //1.line或point为null直接返回false
        if (line == null || touchPoint == null) return false;


        // The two segments are copies of the line offset by 30 on opposite sides, with the side
        // chosen by the last argument.
        LineSegment rightParallelSeg = GeometryUtils.parallelSegment(30, line.startPoint, line.endPoint, 0);
        LineSegment leftParallelSeg = GeometryUtils.parallelSegment(30, line.startPoint, line.endPoint, 1);

        // Corners go right start, right end, left end, left start, so the outline runs around the
        // band instead of crossing itself.
        ArrayList<PointF> polyLine = new ArrayList<>();
        polyLine.add(rightParallelSeg.start);
        polyLine.add(rightParallelSeg.end);
        polyLine.add(leftParallelSeg.end);
        polyLine.add(leftParallelSeg.start);

        return GeometryUtils.isPointInPolygon(polyLine, touchPoint);

    }


    /**
     * 将所有的PointF改为比例数据
     */
    public void saveDataRatio(MeasureImageView measureImageView) {
        if (measureImageView == null) {
            return;
        }
        // A view that is not laid out yet reports zero size, and toRatio then leaves every point
        // unchanged.
        float width = measureImageView.getWidth();
        float height = measureImageView.getHeight();
        for (int i = 0; i < lineArray.size(); i++) {
            toRatio(lineArray.get(i).startPoint, width, height);
            toRatio(lineArray.get(i).endPoint, width, height);
        }

        for (int i = 0; i < textSignArray.size(); i++) {
            toRatio(textSignArray.get(i).centerPoint, width, height);
        }

    }

    /**
     * 将PointF数据改为（真实值/宽高）的比例值
     */
    private void toRatio(PointF point, float width, float height) {
        if (width <= 0f || height <= 0f || point == null) {
            return;
        }
        float dataX = point.x;
        float dataY = point.y;
        // Each coordinate is divided by the view size and rounded to four decimals, so x 540 on
        // width 1080 becomes 0.5 and y 333 on height 999 becomes 0.3333.
        float ratioX = IdGenerator.roundFourDecimals(dataX / width);
        float ratioY = IdGenerator.roundFourDecimals(dataY / height);
        point.x = ratioX;
        point.y = ratioY;
    }

    /**
     * 解析比例数据，还原为真实值
     */
    public void parseRatioData(MeasureImageView measureImageView) {
        if (measureImageView == null) {
            return;
        }
        float width = measureImageView.getWidth();
        float height = measureImageView.getHeight();
        for (int i = 0; i < lineArray.size(); i++) {
            fromRatio(lineArray.get(i).startPoint, width, height);
            fromRatio(lineArray.get(i).endPoint, width, height);
        }

        for (int i = 0; i < textSignArray.size(); i++) {
            fromRatio(textSignArray.get(i).centerPoint, width, height);
        }
    }

    /**
     * 将PointF比例数据恢复为真实值
     */
    private void fromRatio(PointF point, float width, float height) {
        if (width <= 0f || height <= 0f || point == null) {
            return;
        }
        float ratioX = point.x;
        float ratioY = point.y;
        // Multiplies back without rounding, so values rounded by toRatio come back close but not
        // exact: 0.3333 on height 999 gives 332.9667, not 333.
        point.x = ratioX * width;
        point.y = ratioY * height;
    }

    public static class LineModel implements Serializable {
        public PointF startPoint;
        public PointF endPoint;
        public String no;
        /**
         * Not transient, so unlike TextSignModel.isEdit it is written by toJson.
         */
        public boolean isEdit;
        public long lineContent;

        /**
         * Copies both points, so later changes to the caller's points do not move the line; a new
         * id is drawn and lineContent starts at 0.
         */
        public static LineModel newInstance(PointF startPoint, PointF endPoint) {
            LineModel lineModel = new LineModel();
            lineModel.startPoint = new PointF(startPoint.x, startPoint.y);
            lineModel.endPoint = new PointF(endPoint.x, endPoint.y);
            lineModel.no = IdGenerator.randomUuid();
            lineModel.lineContent = 0;
            lineModel.isEdit = false;
            return lineModel;
        }

        /**
         * Copies both points but keeps the same no, so the copy can be matched to the original by
         * id.
         */
        public LineModel copy() {
            LineModel lineModel = new LineModel();
            lineModel.startPoint = new PointF(startPoint.x, startPoint.y);
            lineModel.endPoint = new PointF(endPoint.x, endPoint.y);
            lineModel.no = no;
            lineModel.lineContent = lineContent;
            lineModel.isEdit = isEdit;
            return lineModel;
        }

    }

    public static class TextSignModel implements Serializable {
        public String no;
        public PointF centerPoint;
        public String textContent;
        /**
         * Transient, so Gson leaves it out of toJson and fromJson leaves it false.
         */
        public transient boolean isEdit;

        public static TextSignModel newInstance(PointF centerPoint) {
            TextSignModel textSignModel = new TextSignModel();
            // Stores the given point itself rather than a copy, so moving that point moves the
            // marker.
            textSignModel.centerPoint = centerPoint;
            textSignModel.no = IdGenerator.randomUuid();
            textSignModel.textContent = "";
            textSignModel.isEdit = false;
            return textSignModel;
        }

        public TextSignModel copy() {
            TextSignModel textSignModel = new TextSignModel();
            textSignModel.no = no;
            textSignModel.centerPoint = new PointF(centerPoint.x, centerPoint.y);
            textSignModel.textContent = textContent;
            textSignModel.isEdit = isEdit;
            return textSignModel;
        }

    }
}
