/*
 * Represents a text annotation drawn at textPoint with a separate callout point, identified by a
 * name that the default constructor fills from IdGenerator.randomUuid. The string constructor and
 * textModelToJson carry it to and from JSON. getTextRectF gives a fixed-size box around textPoint,
 * and deepCopy and copyTexts duplicate annotations while keeping their names.
 */
package com.teltedor.measure.model;

import android.graphics.RectF;

import com.teltedor.measure.codec.IdGenerator;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TextModel implements Serializable {

    public String textString;
    public int textModelType;

    public PointF textPoint;
    public PointF calloutPoint;  // 标注点
    public String name; // 唯一标记，每个 点 id 不一样
    public int radius; // 半径，解析时最小为 30
    public int index; // 序号

    public TextModel() {
        textString = "";
        textPoint = new PointF(0, 0);
        calloutPoint = new PointF(0, 0);
        name = IdGenerator.randomUuid();
        radius = 30;
        index = 0;
    }


    /**
     * A missing radius reads as 0 through optInt and is raised to 30, and a missing name becomes
     * an empty string. For a missing point key opt returns null, so a new PointF() is used. Text
     * that is not JSON leaves both points null.
     */
    public TextModel(String str) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            index = jsonObject.optInt("index");
            radius = jsonObject.optInt("radius");
            if (radius < 30) {
                radius = 30;
            }
            name = jsonObject.optString("name");
            textModelType = jsonObject.optInt("textModelType");
            textString = jsonObject.optString("textString");
            if (jsonObject.opt("textPoint") != null) {
                textPoint = IdGenerator.jsonToPoint(jsonObject.opt("textPoint").toString());
            } else {
                textPoint = new PointF();
            }

            if (jsonObject.opt("calloutPoint") != null) {
                calloutPoint = IdGenerator.jsonToPoint(jsonObject.opt("calloutPoint").toString());
            } else {
                calloutPoint = new PointF();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null point is written as an empty string, and any failed put makes the method return null.
     */
    public JSONObject textModelToJson() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("name", name);
            jsonObject.put("radius", radius);
            jsonObject.put("index", index);
            jsonObject.put("textModelType", textModelType);
            jsonObject.put("textString", textString);

            if (textPoint != null) {
                jsonObject.put("textPoint", IdGenerator.pointToJson(textPoint));
            } else {
                jsonObject.put("textPoint", "");
            }

            if (calloutPoint != null) {
                jsonObject.put("calloutPoint", IdGenerator.pointToJson(calloutPoint));
            } else {
                jsonObject.put("calloutPoint", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }


    /**
     * The box is a fixed 80 by 80 square centred on textPoint, independent of radius. For example,
     * textPoint (100, 200) gives left 60, top 160, right 140 and bottom 240.
     */
    public RectF getTextRectF() {
        RectF rectF = new RectF();
        rectF.left = textPoint.x - 40;
        rectF.top = textPoint.y - 40;
        rectF.right = textPoint.x + 40;
        rectF.bottom = textPoint.y + 40;
        return rectF;
    }


    public TextModel deepCopy() {
        // The id made by the constructor is replaced with this name. textPoint and calloutPoint
        // are new objects with the same coordinates, so moving one does not move the other.
        TextModel textModel = new TextModel();
        textModel.textString = textString;
        textModel.textModelType = textModelType;
        textModel.name = name;
        textModel.radius = radius;
        textModel.index = index;

        if (textPoint != null) {
            textModel.textPoint = new PointF(textPoint.x, textPoint.y);
        }


        if (calloutPoint != null) {
            textModel.calloutPoint = new PointF(calloutPoint.x, calloutPoint.y);
        }

        return textModel;
    }


    /**
     * A null input yields an empty list. Each entry is copied with deepCopy, so every copy keeps
     * its original name rather than getting a new id.
     */
    public static ArrayList<TextModel> copyTexts(ArrayList<TextModel> modelArrayList) {
        ArrayList<TextModel> modelNew = new ArrayList<>();

        if (modelArrayList == null) {
            return modelNew;
        }

        for (TextModel textModel : modelArrayList) {
            modelNew.add(textModel.deepCopy());
        }

        return modelNew;
    }
}
