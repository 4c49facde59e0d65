/*
 * Represents one wall of a floor plan: length, height, spacing, type, end corners, outline points,
 * a direction vector and, for curved walls, arc data. wallModelToJson writes the corners only by
 * name. The constructor taking a corner list re-links the wall to those shared CornerModel objects
 * by name, while the single-string constructor reads embedded corner objects or falls back to
 * empty ones. Most arc fields are read and written only when isArcwall is 1. Equality and hashing
 * use the name alone, so lists and sets treat same-named walls as one.
 */
package com.teltedor.measure.model;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装墙数据
 */
public class WallModel implements Serializable{

    public float length;// 墙体线段长度

    public float distance;// 墙体间距

    public float height;// 墙高

    public int type;// 类型

    public boolean isDismantle; // 是否可拆墙

    public int hasOwnHeight; // 是否独立墙高

    public String backwardRoomName;// 背面房间名称

    public String forwardRoomName;// 正面房间名称

    public String startCornerName;// 起始顶点名字

    public String stopCornerName;// 结束顶点名字

    // 墙名称
    public String name;

    /**
     * When the wall is built from a corner list, these fields point at CornerModel objects shared
     * with other walls, so changing a corner through one wall changes it for every wall that holds
     * it.
     */
    public CornerModel startCorner; // 起始点角实体
    public CornerModel endCorner;   // 末尾点角实体


    // 用于墙体排序
    public float sortParam;
    /**
     * 向量的旋转角度
     */
    public float rotationAngle;
    // 墙顶部左点
    public PointF topLeftPoint;
    // 墙顶部右点
    public PointF topRightPoint;
    // 墙底部左点
    public PointF bottomLeftPoint;
    // 墙底部右点
    public PointF bottomRightPoint;
    //线的中点
    public PointF topMiddlePoint;
    public PointF bottomMiddlePoint;

    /**
     * deepCopy copies this into a new Vector2, and it is serialized through
     * IdGenerator.offsetToJson.
     */
    public Vector2 vector;  // 向量

    // 墙是否是弧形墙 0:不是，1:是
    public int isArcwall;


    //所在房间名称
    public String roomName;

    //弧形墙锚点
    public PointF arcwallAnchorPoint;

    // 弧形墙渐近线上点1
    public PointF asymptotePoint1;

    // 弧形墙渐近线上点2
    public PointF asymptotePoint2;

    // 弧形墙弯曲长度
    public float stretchLength;

    // 步长
    public float step;

    // 弧形墙控制点
    public PointF arcControlPoint;

    /**
     * Leaves every corner, outline point and the vector non-null, but leaves the arc points and
     * roomName null. isDismantle starts true here. The single-string constructor reads it as false
     * when the key is missing, and the corner-list constructor never reads it at all.
     */
    public WallModel() {
        length = 0;
        distance = 0;
        height = 0;
        type = 0;
        isDismantle = true;
        hasOwnHeight = 0;
        backwardRoomName = "";
        forwardRoomName = "";
        startCornerName = "";
        stopCornerName = "";
        name = "";
        startCorner = new CornerModel();
        endCorner = new CornerModel();

        //没有计算前是0
        topLeftPoint = new PointF();
        topRightPoint = new PointF();
        bottomLeftPoint = new PointF();
        bottomRightPoint = new PointF();
        topMiddlePoint = new PointF();
        bottomMiddlePoint = new PointF();
        vector = new Vector2(0.0F, 0.0F);

        isArcwall = 0;//默认墙不是弧形墙
    }

    /**
     * Returns "" when serialization fails, for instance when a float field is NaN, because
     * org.json rejects non-finite numbers.
     */
    public String wallModelToString() {

        JSONObject obj = wallModelToJson(0);
        if (obj == null) {
            return "";
        }

        return obj.toString();
    }

    @Override
    public String toString() {
        return "WallModel{" +
                "length=" + length +
                ", distance=" + distance +
                ", height=" + height +
                ", type=" + type +
                ", isDismantle=" + isDismantle +
                ", startCornerName='" + startCornerName + '\'' +
                ", stopCornerName='" + stopCornerName + '\'' +
                ", name='" + name + '\'' +
                ", startCorner=" + startCorner +
                ", endCorner=" + endCorner +
                ", isArcwall=" + isArcwall +
                ", arcwallAnchorPoint=" + arcwallAnchorPoint +
                ", asymptotePoint1=" + asymptotePoint1 +
                ", asymptotePoint2=" + asymptotePoint2 +
                ", arcControlPoint=" + arcControlPoint +
                '}';
    }

    /**
     * 功能：原理：根据传入的json串解析出所需参数,并赋值给变量
     *
     * @param string json串
     */
    public WallModel(String string) {
        // This constructor does not run the no-argument one. If the string is not valid JSON, the
        // catch leaves every field at its Java default, with null corners, points and vector.
        // Missing numeric keys become NaN through optDouble, missing ints become 0, missing
        // strings become "" and a missing isDismantle becomes false.
        try {
            JSONObject obj = new JSONObject(string);
            length = (float) obj.optDouble("length");
            distance = (float) obj.optDouble("distance");
            height = (float) obj.optDouble("height");
            type = obj.optInt("type");
            isDismantle = obj.optBoolean("isDismantle");
            hasOwnHeight = obj.optInt("hasOwnHeight");
            backwardRoomName = obj.optString("backwardRoomName");
            forwardRoomName = obj.optString("forwardRoomName");
            startCornerName = obj.optString("startCornerName");
            stopCornerName = obj.optString("stopCornerName");
            name = obj.optString("name");
            roomName = obj.optString("roomName");

            // opt yields null for an absent key, and a present corner object is turned back into
            // text and parsed by CornerModel's string constructor.
            if (obj.opt("startCorner") != null) {
                startCorner = new CornerModel(obj.opt("startCorner").toString());
            } else {
                startCorner = new CornerModel();
            }

            if (obj.opt("endCorner") != null) {
                endCorner = new CornerModel(obj.opt("endCorner").toString());
            } else {
                endCorner = new CornerModel();
            }

            topLeftPoint = new PointF();
            topRightPoint = new PointF();
            bottomLeftPoint = new PointF();
            bottomRightPoint = new PointF();
            topMiddlePoint = new PointF();
            bottomMiddlePoint = new PointF();

            if (obj.has("isArcwall")) {
                isArcwall = obj.optInt("isArcwall");
            } else {
                isArcwall = 0;
            }

            // The anchor is read whenever the key is present, even for a straight wall, while
            // wallModelToJson writes it only for curved walls.
            if (obj.has("arcwallAnchorPoint")) {

                arcwallAnchorPoint = IdGenerator.jsonToPoint(obj.optString("arcwallAnchorPoint"));
            }

            // For straight walls the arc points stay null, and stretchLength and step stay 0.
            if (isArcwall == 1) {
                asymptotePoint1 = IdGenerator.jsonToPoint(obj.optString("asymptotePoint1"));
                asymptotePoint2 = IdGenerator.jsonToPoint(obj.optString("asymptotePoint2"));
                stretchLength = (float) obj.optDouble("stretchLength");
                step = (float) obj.optDouble("step");
                arcControlPoint = IdGenerator.jsonToPoint(obj.optString("arcControlPoint"));
            }

            // rotationAngle and sortParam are not in the JSON, so they stay 0 after parsing.
            vector = IdGenerator.jsonToOffset(obj.optString("vector").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets only the two corners, and every other object field, including the strings, outline
     * points and vector, stays null, unlike the no-argument constructor.
     */
    public WallModel(CornerModel startCorner, CornerModel endCorner) {
        this.startCorner = startCorner;
        this.endCorner = endCorner;
    }

    /**
     * 解析WallModel的Json
     *
     * @param string Json
     * @param corners 角点对象集合
     */
    public WallModel(String string, ArrayList<CornerModel> corners) {
        // Parses like the single-string constructor, except that isDismantle is never read and so
        // stays false.
        try {
            JSONObject obj = new JSONObject(string);
            length = (float) obj.optDouble("length");
            distance = (float) obj.optDouble("distance");
            height = (float) obj.optDouble("height");
            type = obj.optInt("type");
            hasOwnHeight = obj.optInt("hasOwnHeight");
            backwardRoomName = obj.optString("backwardRoomName");
            forwardRoomName = obj.optString("forwardRoomName");
            startCornerName = obj.optString("startCornerName");
            stopCornerName = obj.optString("stopCornerName");
            name = obj.optString("name");
            roomName = obj.optString("roomName");
            vector = IdGenerator.jsonToOffset(obj.optString("vector").toString());

            // With a list, any embedded corner objects in the JSON are ignored and corners are
            // matched by name instead. This matches what wallModelToJson writes, since it carries
            // only the names.
            if (corners != null) {

                // 开始顶点是否已找到
                boolean startCornerRollback = false;
                // 结束顶点是否已找到
                boolean endCornerRollback = false;

                // 遍历角点集合，将墙的起始和结束顶点对象注入
                for (CornerModel corner : corners) {

                    // The first corner whose name matches wins, the flags skip later duplicates,
                    // and the loop stops once both ends are found. For corners named A, B, A with
                    // startCornerName "A", the first A is used.
                    if (!startCornerRollback && corner.name.equals(startCornerName)) {
                        startCorner = corner;
                        startCornerRollback = true;
                    }

                    if (!endCornerRollback && corner.name.equals(stopCornerName)) {
                        endCorner = corner;
                        endCornerRollback = true;
                    }

                    if (startCornerRollback && endCornerRollback) {
                        break;
                    }

                }

                // An unmatched name gets a fresh empty corner rather than null, so both ends are
                // non-null after a successful parse.
                if (!startCornerRollback) {
                    startCorner = new CornerModel();
                }

                if (!endCornerRollback) {
                    endCorner = new CornerModel();
                }

            } else {

                if (obj.opt("startCorner") != null) {
                    startCorner = new CornerModel(obj.opt("startCorner").toString());
                } else {
                    startCorner = new CornerModel();
                }

                if (obj.opt("endCorner") != null) {
                    endCorner = new CornerModel(obj.opt("endCorner").toString());
                } else {
                    endCorner = new CornerModel();
                }

            }

            topLeftPoint = new PointF();
            topRightPoint = new PointF();
            bottomLeftPoint = new PointF();
            bottomRightPoint = new PointF();
            topMiddlePoint = new PointF();
            bottomMiddlePoint = new PointF();

            if (obj.has("isArcwall")) {
                isArcwall = obj.optInt("isArcwall");
            } else {
                isArcwall = 0;
            }

            if (obj.has("arcwallAnchorPoint")) {
                arcwallAnchorPoint = IdGenerator.jsonToPoint(obj.optString("arcwallAnchorPoint"));
            }

            if (isArcwall == 1) {
                asymptotePoint1 = IdGenerator.jsonToPoint(obj.optString("asymptotePoint1"));
                asymptotePoint2 = IdGenerator.jsonToPoint(obj.optString("asymptotePoint2"));
                arcControlPoint = IdGenerator.jsonToPoint(obj.optString("arcControlPoint"));
                stretchLength = (float) obj.optDouble("stretchLength");
                step = (float) obj.optDouble("step");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对墙对象的各个属性合并为json串
     *
     * @param filed 未使用
     * @return json对象，出错时为null
     */
    public JSONObject wallModelToJson(int filed) {
        // Writes the scalars, the names and the vector, but not isDismantle, rotationAngle,
        // sortParam, the corner objects or the outline points, so a round trip resets those. A
        // JSONException, for example from putting a NaN length, discards the partial object and
        // returns null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("length", length);
            obj.put("height", height);
            obj.put("hasOwnHeight", hasOwnHeight);
            obj.put("backwardRoomName", backwardRoomName);
            obj.put("forwardRoomName", forwardRoomName);
            obj.put("startCornerName", startCornerName);
            obj.put("stopCornerName", stopCornerName);
            obj.put("name", name);
            obj.put("roomName", roomName);

            obj.put("isArcwall", isArcwall);

            // Arc data is written only when isArcwall is 1, which matches the readers, since they
            // skip it otherwise.
            if (isArcwall == 1) {
                obj.put("asymptotePoint1", IdGenerator.pointToJson(asymptotePoint1));
                obj.put("asymptotePoint2", IdGenerator.pointToJson(asymptotePoint2));
                obj.put("arcControlPoint", IdGenerator.pointToJson(arcControlPoint));
                obj.put("stretchLength", stretchLength);
                obj.put("step", step);
                if (arcwallAnchorPoint != null)
                    obj.put("arcwallAnchorPoint", IdGenerator.pointToJson(arcwallAnchorPoint));
            }

            obj.put("distance", distance);
            obj.put("type", type);
            obj.put("vector", IdGenerator.offsetToJson(vector));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * String fields are shared because strings are immutable. Corners, outline points, arc points
     * and the vector are copied, so the copy can be edited without touching this wall.
     */
    public WallModel deepCopy() {
        try {
            WallModel model = new WallModel();
            model.length = this.length;
            model.distance = this.distance;
            model.height = this.height;
            model.type = this.type;
            model.isDismantle = this.isDismantle;
            model.hasOwnHeight = this.hasOwnHeight;
            model.backwardRoomName = this.backwardRoomName;
            model.forwardRoomName = this.forwardRoomName;
            model.startCornerName = this.startCornerName;
            model.stopCornerName = this.stopCornerName;
            model.name = this.name;

            if (this.startCorner != null)
                model.startCorner = this.startCorner.deepCopy();

            if (this.endCorner != null)
                model.endCorner = this.endCorner.deepCopy();

            model.topLeftPoint = new PointF(this.topLeftPoint);
            model.topRightPoint = new PointF(this.topRightPoint);
            model.bottomLeftPoint = new PointF(this.bottomLeftPoint);
            model.bottomRightPoint = new PointF(this.bottomRightPoint);
            model.topMiddlePoint = new PointF(this.topMiddlePoint);
            model.bottomMiddlePoint = new PointF(this.bottomMiddlePoint);

            model.rotationAngle = this.rotationAngle;
            model.vector = new Vector2(this.vector);
            model.sortParam = this.sortParam;

            model.isArcwall = this.isArcwall;
            model.stretchLength = this.stretchLength;
            model.step = this.step;

            model.roomName = this.roomName;

            // 弧形墙数据复制
            model.arcwallAnchorPoint = new PointF(this.arcwallAnchorPoint);
            model.asymptotePoint1 = new PointF(this.asymptotePoint1);
            model.asymptotePoint2 = new PointF(this.asymptotePoint2);
            model.arcControlPoint = new PointF(this.arcControlPoint);

            return model;
        } catch (Exception e) {
            // ignore
        }
        // This line is reached only when copying threw an exception, which is swallowed, so the
        // caller gets null instead of a partial copy.
        return null;
    }

    /**
     * Returns an empty list for null input and deep-copies each element otherwise. A wall whose
     * copy fails adds null, so the result keeps the input's size and order.
     */
    public static ArrayList<WallModel> copyWalls(ArrayList<WallModel> walls) {
        ArrayList<WallModel> models = new ArrayList<>();
        if (walls == null) {
            return models;
        }
        for (WallModel wall : walls) {
            models.add(wall.deepCopy());
        }
        return models;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WallModel)) {
            return false;
        }
        WallModel wall = (WallModel) obj;
        // Two walls are equal when their names are equal or both null, whatever their geometry.
        // For example, two walls both named W1 with different lengths are equal, so
        // ArrayList.remove drops whichever comes first.
        return this.name == null ? wall.name == null : this.name.equals(wall.name);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the name, and returns 0 for a null name.
        return name == null ? 0 : name.hashCode();
    }

}
