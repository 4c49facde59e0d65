/*
 * Holds one opening in a floor plan, such as a window, door opening or similar feature chosen by
 * openingType, together with its outline points, corner markers, guide points and reference wall.
 * It also moves, copies and converts that data to and from JSON. The JSON constructors rebuild an
 * opening from the object openingModelToJson writes. The variant that takes corner and wall lists
 * then swaps the parsed corners and scale wall for the list entries with the same names, so those
 * objects are shared with the caller. changeOpenPosition and translationOpenPoints both shift the
 * geometry in place but touch different fields, and deepCopy builds a separate object graph.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and mutable; equals and hashCode use name alone, so the name is what
 * identifies an opening in sets and hash maps.
 */
public class OpeningModel implements Serializable {

    /**
     * Starts at 0 in every constructor and is neither written to JSON nor carried over by
     * deepCopy.
     */
    public float oldThick;
    public float x;
    public float y;
    public float z;
    public float height;
    public float width;
    public float offGroundHeight;
    public float stretchLength;
    /**
     * getTypeFromOpeningType also handles 1004 to 1007, 2002 and 2003, and the list-binding
     * constructor gives 1006 an extra wall binding.
     */
    public int openingType;// 开洞类型 1001：直窗  1002：飘窗  1003：门洞
    public float rotationZ;
    public String name;
    public String wallName; // 关联墙体名称
    public String connectWallName; // 连接墙体名称
    public String sOpeningNo;// 开洞编号
    /**
     * Read from JSON only when the key is present, otherwise 0, so JSON without thick loads as 0
     * rather than the NaN that optDouble would give.
     */
    public float thick;
    public float anotherWidth;
    /**
     * Written to JSON and copied by deepCopy, but neither JSON constructor reads it back, so it is
     * 0 after a round trip.
     */
    public float tempDistance;

    /**
     * Required in JSON: both JSON constructors read it with get, which throws on a missing key,
     * and the catch then leaves every field read after it unset.
     */
    public PointF centerPoint;

    /**
     * Both guide points move with the outline in both move methods; a missing JSON key reads back
     * as (0, 0).
     */
    public PointF asymptotePoint1;
    public PointF asymptotePoint2;

    public boolean editFlag;

    /**
     * Moved by changeOpenPosition but not by translationOpenPoints, and not written by
     * openingModelToJson, so a JSON round trip gives an empty list.
     */
    public ArrayList<PointF> tempPoints;

    /**
     * changeOpenPosition treats entries 0 and 1 as the positions of startCorner and endCorner, and
     * the list-binding constructor builds missing corners from them.
     */
    public ArrayList<PointF> points;

    public CornerModel startCorner;

    public CornerModel endCorner;

    /**
     * Shifted by translationOpenPoints but left in place by changeOpenPosition; the list-binding
     * constructor may replace it with a shared corner of the same name.
     */
    public CornerModel referCorner;
    /**
     * In the list-binding constructor this becomes the caller's wall with the same name, when one
     * exists.
     */
    public WallModel scaleReferWall;
    public String roomName;
    public String openingName;

    public String ownWallName;

    /**
     * Shifts the opening by (centerX, centerY): x, y, every outline point, the center, both guide
     * points and every temp point move by the offset. The start and end corners are not offset
     * themselves; they are set to the already moved points 0 and 1. referCorner does not move.
     * Example: x 10 with offset (2, -3) becomes 12, and an outline point (0, 0) becomes (2, -3).
     */
    public void changeOpenPosition(float centerX, float centerY) {
        x += centerX;
        y += centerY;
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                translatePointPosition(points.get(i), centerX, centerY);
            }
            // Guards outlines with fewer than two points: with one point startCorner is still set
            // before get(1) throws, and with none neither corner changes; the rest of the geometry
            // still moves afterwards.
            try {
                if (startCorner != null) {
                    startCorner.set(points.get(0).x, points.get(0).y);
                }
                if (endCorner != null) {
                    endCorner.set(points.get(1).x, points.get(1).y);
                }
            } catch (Exception e) {

            }
        }

        translatePointPosition(centerPoint, centerX, centerY);
        translatePointPosition(asymptotePoint1, centerX, centerY);
        translatePointPosition(asymptotePoint2, centerX, centerY);
        if (tempPoints != null) {
            for (int i = 0; i < tempPoints.size(); i++) {
                translatePointPosition(tempPoints.get(i), centerX, centerY);
            }
        }

    }

    /**
     * Adds the offsets to a corner's x and y in place; a null corner is left alone.
     */
    private void translateCornerPosition(CornerModel cornerModel, float centerX, float centerY) {
        if (cornerModel != null) {
            cornerModel.x += centerX;
            cornerModel.y += centerY;
        }
    }

    /**
     * Adds the offsets to a point in place; null points such as an unset guide point are skipped.
     */
    private void translatePointPosition(PointF point, float centerX, float centerY) {
        if (point != null) {
            point.x += centerX;
            point.y += centerY;
        }
    }

    public float step;

    /**
     * Not part of the JSON. Only the list-binding constructor sets it, and only for openingType
     * 1006, to the listed wall whose name equals wallName. deepCopy copies it instead of sharing
     * it.
     */
    public WallModel wallModel;


    /**
     * Gives every reference field an empty object, list or string, except connectWallName and
     * wallModel, which stay null, so the geometry fields can be read without meeting null;
     * editFlag starts true.
     */
    public OpeningModel() {
        this.asymptotePoint1 = new PointF();
        this.startCorner = new CornerModel();
        this.asymptotePoint2 = new PointF();
        this.name = "";
        this.referCorner = new CornerModel();
        this.endCorner = new CornerModel();
        this.x = 0f;
        this.y = 0f;
        this.z = 0f;
        this.height = 0;
        this.width = 0;
        this.offGroundHeight = 0f;
        this.stretchLength = 0f;
        this.sOpeningNo = "";
        this.editFlag = true;
        this.openingType = 0;
        this.height = 0f;
        this.roomName = "";
        this.width = 0f;
        this.step = 0;
        this.x = 0f;
        this.y = 0f;
        this.z = 0f;
        this.wallName = "";
        this.rotationZ = 0f;
        this.points = new ArrayList<>();
        this.centerPoint = new PointF(0.0f, 0.0f);
        this.tempPoints = new ArrayList<>();
        this.openingName = "";
        this.scaleReferWall = new WallModel();
        this.ownWallName = "";
        this.thick = 0;
        this.anotherWidth = 0;
    }

    /**
     * Same defaults as the no-argument constructor, but openingType comes from the argument.
     */
    public OpeningModel(int oropenType) {
        this.asymptotePoint1 = new PointF();
        this.startCorner = new CornerModel();
        this.asymptotePoint2 = new PointF();
        this.name = "";
        this.referCorner = new CornerModel();
        this.endCorner = new CornerModel();
        this.x = 0f;
        this.y = 0f;
        this.z = 0f;
        this.height = 0;
        this.width = 0;
        this.offGroundHeight = 0f;
        this.stretchLength = 0f;
        this.sOpeningNo = "";
        this.editFlag = true;
        this.openingType = oropenType;
        this.height = 0f;
        this.roomName = "";
        this.width = 0f;
        this.step = 0;
        this.x = 0f;
        this.y = 0f;
        this.z = 0f;
        this.wallName = "";
        this.rotationZ = 0f;
        this.points = new ArrayList<>();
        this.tempPoints = new ArrayList<>();

        this.centerPoint = new PointF(0.0f, 0.0f);
        this.openingName = "";
        this.scaleReferWall = new WallModel();

        this.ownWallName = "";
        this.thick = 0;
        this.anotherWidth = 0;
    }

    /**
     * Rebuilds an opening from the form openingModelToJson writes. Missing string keys become
     * empty strings, and missing nested objects become fresh defaults. If the text cannot be
     * parsed, the JSONException is printed and swallowed, and every field keeps its Java default
     * from the failing step on, including null lists and corners.
     */
    public OpeningModel(String jsonString) {
        try {
            JSONObject jObj = new JSONObject(jsonString);
            // opt returns null for a missing key, so an absent guide point becomes a new (0, 0)
            // point instead of an error.
            if (jObj.opt("asymptotePoint1") != null) {
                this.asymptotePoint1 = IdGenerator.jsonToPoint(jObj.opt("asymptotePoint1").toString());
            } else {
                this.asymptotePoint1 = new PointF();
            }
            // optDouble gives NaN for a missing key and the cast keeps it NaN; the same holds for
            // every plain optDouble read below.
            this.stretchLength = (float) jObj.optDouble("stretchLength");
            if (jObj.opt("asymptotePoint2") != null) {
                this.asymptotePoint2 = IdGenerator.jsonToPoint(jObj.opt("asymptotePoint2").toString());
            } else {
                this.asymptotePoint2 = new PointF();
            }

            this.name = jObj.optString("name");
            this.offGroundHeight = (float) jObj.optDouble("offGroundHeight");
            this.sOpeningNo = jObj.optString("sOpeningNo");
            this.editFlag = jObj.optBoolean("editFlag");
            this.openingType = jObj.optInt("openingType");
            this.height = (float) jObj.optDouble("height");
            this.roomName = jObj.optString("roomName");
            this.width = (float) jObj.optDouble("width");
            this.step = (float) jObj.optDouble("step");
            if (jObj.has("anotherWidth")) {
                this.anotherWidth = (float) jObj.optDouble("anotherWidth");
            } else {
                this.anotherWidth = 0;
            }
            this.ownWallName = jObj.optString("ownWallName");
            // A missing key or a value that is not an array leaves an empty list, never null.
            JSONArray points = jObj.optJSONArray("points");
            this.points = new ArrayList<PointF>();

            if (points != null) {
                for (int i = 0; i < points.length(); i++) {
                    this.points.add(IdGenerator.jsonToPoint(points.get(i).toString()));
                }
            }

            JSONArray tempPoints = jObj.optJSONArray("tempPoints");
            this.tempPoints = new ArrayList<PointF>();
            if (tempPoints != null) {
                for (int i = 0; i < tempPoints.length(); i++) {
                    this.tempPoints.add(IdGenerator.jsonToPoint(tempPoints.get(i).toString()));
                }
            }
            this.x = (float) jObj.optDouble("x");
            this.y = (float) jObj.optDouble("y");

            if (jObj.opt("referCorner") != null) {
                this.referCorner = new CornerModel(jObj.opt("referCorner").toString());
            } else {
                this.referCorner = new CornerModel();
            }

            if (jObj.opt("endCorner") != null) {
                this.endCorner = new CornerModel(jObj.opt("endCorner").toString());
            } else {
                this.endCorner = new CornerModel();
            }
            if (jObj.opt("startCorner") != null) {
                this.startCorner = new CornerModel(jObj.opt("startCorner").toString());
            } else {
                this.startCorner = new CornerModel();
            }

            if (jObj.opt("scaleReferWall") != null) {
                this.scaleReferWall = new WallModel(jObj.opt("scaleReferWall").toString());
            } else {
                this.scaleReferWall = new WallModel();
            }

            // z mirrors offGroundHeight and the JSON z key is ignored; this matches the
            // serializer, which writes z from offGroundHeight.
            this.z = (float) jObj.optDouble("offGroundHeight");
            this.wallName = jObj.optString("wallName");
            this.connectWallName = jObj.optString("connectWallName");
            this.rotationZ = (float) jObj.optDouble("rotationZ");
            // Uses get rather than opt, so a missing centerPoint throws here and openingName and
            // thick below stay null and 0.
            this.centerPoint = IdGenerator.jsonToPoint(jObj.get("centerPoint").toString());
            this.openingName = jObj.optString("openingName");
            if (jObj.has("thick")) {
                this.thick = (float) jObj.optDouble("thick");
            } else {
                this.thick = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the same way as the single-argument constructor, then binds the opening to the
     * caller's model. The start, end and refer corners are replaced by the entries of corners with
     * the same names, and scaleReferWall by the first wall with the same name. After this, moving
     * this opening's corners also moves those shared objects.
     */
    public OpeningModel(String jsonString, ArrayList<CornerModel> corners, ArrayList<WallModel> walls) {
        try {
            JSONObject jObj = new JSONObject(jsonString);
            if (jObj.opt("asymptotePoint1") != null) {
                this.asymptotePoint1 = IdGenerator.jsonToPoint(jObj.opt("asymptotePoint1").toString());
            } else {
                this.asymptotePoint1 = new PointF();
            }
            this.stretchLength = (float) jObj.optDouble("stretchLength");
            if (jObj.opt("asymptotePoint2") != null) {
                this.asymptotePoint2 = IdGenerator.jsonToPoint(jObj.opt("asymptotePoint2").toString());
            } else {
                this.asymptotePoint2 = new PointF();
            }

            this.name = jObj.optString("name");
            this.offGroundHeight = (float) jObj.optDouble("offGroundHeight");
            this.sOpeningNo = jObj.optString("sOpeningNo");
            this.editFlag = jObj.optBoolean("editFlag");
            this.openingType = jObj.optInt("openingType");
            this.height = (float) jObj.optDouble("height");
            this.roomName = jObj.optString("roomName");
            this.width = (float) jObj.optDouble("width");
            this.step = (float) jObj.optDouble("step");
            if (jObj.has("anotherWidth")) {
                this.anotherWidth = (float) jObj.optDouble("anotherWidth");
            } else {
                this.anotherWidth = 0;
            }
            this.ownWallName = jObj.optString("ownWallName");
            this.connectWallName = jObj.optString("connectWallName");
            JSONArray points = jObj.optJSONArray("points");
            this.points = new ArrayList<PointF>();
            if (points != null) {
                for (int i = 0; i < points.length(); i++) {
                    this.points.add(IdGenerator.jsonToPoint(points.get(i).toString()));
                }
            }

            JSONArray tempPoints = jObj.optJSONArray("tempPoints");
            this.tempPoints = new ArrayList<PointF>();
            if (tempPoints != null) {
                for (int i = 0; i < tempPoints.length(); i++) {
                    this.tempPoints.add(IdGenerator.jsonToPoint(tempPoints.get(i).toString()));
                }
            }
            this.x = (float) jObj.optDouble("x");
            this.y = (float) jObj.optDouble("y");

            if (jObj.opt("referCorner") != null) {
                this.referCorner = new CornerModel(jObj.opt("referCorner").toString());
            } else {
                this.referCorner = new CornerModel();
            }

            if (jObj.opt("endCorner") != null) {
                this.endCorner = new CornerModel(jObj.opt("endCorner").toString());
            } else {
                // There is no empty default here: with fewer than two points the corner stays
                // null, and the binding below then skips that slot.
                if (this.points.size() >= 2) {
                    endCorner = new CornerModel(this.points.get(1).x, this.points.get(1).y);
                }
            }
            if (jObj.opt("startCorner") != null) {
                this.startCorner = new CornerModel(jObj.opt("startCorner").toString());
            } else {
                if (this.points.size() >= 2) {
                    startCorner = new CornerModel(this.points.get(0).x, this.points.get(0).y);
                }
            }

            if (corners != null) {
                // Each flag makes the first matching name win for its slot, and a single corner
                // may fill several slots. The loop stops once all three slots are bound. A slot
                // with no match keeps its parsed copy.
                boolean binded0 = false, binded1 = false, binded2 = false;
                for (CornerModel corner : corners) {
                    if (corner != null && corner.name != null) {
                        if (!binded0 && startCorner != null && corner.name != null && corner.name.equals
                                (startCorner.name)) {
                            binded0 = true;
                            startCorner = corner;
                        }
                        if (!binded1 && endCorner != null && corner.name != null && corner.name.equals
                                (endCorner.name)) {
                            binded1 = true;
                            endCorner = corner;
                        }
                        if (!binded2 && referCorner != null && corner.name != null && corner.name.equals
                                (referCorner.name)) {
                            binded2 = true;
                            referCorner = corner;
                        }
                        if (binded0 && binded1 && binded2) {
                            break;
                        }
                    }
                }
            }


            if (jObj.opt("scaleReferWall") != null) {
                this.scaleReferWall = new WallModel(jObj.opt("scaleReferWall").toString());
            } else {
                this.scaleReferWall = new WallModel();
            }

            // The first wall whose name equals the parsed wall's name replaces it; with no match,
            // the parsed copy stays.
            if (walls != null) {
                for (WallModel wallModel : walls) {
                    if (wallModel.name.equals(scaleReferWall.name)) {
                        scaleReferWall = wallModel;
                        break;
                    }
                }
            }


            this.z = (float) jObj.optDouble("offGroundHeight");
            this.wallName = jObj.optString("wallName");
            this.rotationZ = (float) jObj.optDouble("rotationZ");
            this.centerPoint = IdGenerator.jsonToPoint(jObj.get("centerPoint").toString());
            this.openingName = jObj.optString("openingName");

            // 弧形窗
            if (openingType == 1006) {
                if (!TextUtils.isEmpty(wallName) && wallModel == null && walls != null) {
                    for (WallModel wall : walls) {
                        if (wall != null && wallName.equals(wall.name)) {
                            wallModel = wall;
                            break;
                        }
                    }
                }
            }
            if (jObj.has("thick")) {
                this.thick = (float) jObj.optDouble("thick");
            } else {
                this.thick = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Json序列化
    public JSONObject openingModelToJson(int type) {
        // Writes every persisted field and uses an empty string in place of any null reference.
        // Corners and scaleReferWall are nested through their own converters, so a reader that
        // needs shared instances must rebind them by name, as the list-binding constructor does.
        // Returns null if a put throws.
        JSONObject jObj = new JSONObject();
        try {
            if (this.centerPoint != null) {
                jObj.put("centerPoint", IdGenerator.pointToJson(this.centerPoint));
            } else {
                jObj.put("centerPoint", "");
            }
            jObj.put("tempDistance", this.tempDistance);

            jObj.put("asymptotePoint2", IdGenerator.pointToJson(this.asymptotePoint2));

            jObj.put("name", this.name);
            jObj.put("offGroundHeight", this.offGroundHeight);
            jObj.put("sOpeningNo", this.sOpeningNo);
            jObj.put("openingType", this.openingType);
            jObj.put("height", this.height);
            jObj.put("name", this.name);
            jObj.put("width", this.width);
            jObj.put("anotherWidth", this.anotherWidth);
            jObj.put("x", this.x);
            jObj.put("y", this.y);
            jObj.put("openingName", this.openingName);
            // z is taken from offGroundHeight, not from the z field; both constructors read it
            // back into z the same way.
            jObj.put("z", this.offGroundHeight);
            jObj.put("wallName", this.wallName);
            jObj.put("connectWallName", this.connectWallName);
            jObj.put("rotationZ", this.rotationZ);
            jObj.put("thick", this.thick);
            jObj.put("stretchLength", this.stretchLength);
            jObj.put("step", this.step);
            jObj.put("ownWallName", this.ownWallName);
            if (this.startCorner != null) {
                jObj.put("startCorner", this.startCorner.cornerModelToJson(0));
            } else {
                jObj.put("startCorner", "");
            }
            if (this.endCorner != null) {
                jObj.put("endCorner", this.endCorner.cornerModelToJson(0));
            } else {
                jObj.put("endCorner", "");
            }
            // editFlag is always written as true whatever the field holds, so every reloaded
            // opening has editFlag true.
            jObj.put("editFlag", true);
            jObj.put("roomName", roomName);
            JSONArray jArr = new JSONArray();
            if (this.points != null) {
                for (PointF point : this.points) {
                    jArr.put(IdGenerator.pointToJson(point));
                }
                jObj.put("points", jArr);
            } else {
                jObj.put("points", "");
            }
            if (this.scaleReferWall != null) {
                jObj.put("scaleReferWall", this.scaleReferWall.wallModelToJson(0));
            } else {
                jObj.put("scaleReferWall", "");
            }
            if (this.referCorner != null) {
                jObj.put("referCorner", this.referCorner.cornerModelToJson(0));
            } else {
                jObj.put("referCorner", "");
            }

            if (this.asymptotePoint1 != null) {
                jObj.put("asymptotePoint1", IdGenerator.pointToJson(this.asymptotePoint1));
            } else {
                jObj.put("asymptotePoint1", "");
            }

            if (this.asymptotePoint2 != null) {
                jObj.put("asymptotePoint2", IdGenerator.pointToJson(this.asymptotePoint2));
            } else {
                jObj.put("asymptotePoint2", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jObj;
    }

    // 返回字符串表现形式
    public String openingModelToString() {
        JSONObject jObj = openingModelToJson(0);
        // A failed serialization becomes an empty string, so this method never returns null.
        if (jObj == null) {
            return "";
        } else {
            return jObj.toString();
        }
    }

    // 根据开洞类型返回类型名称
    public String getTypeFromOpeningType() {
        // Maps openingType to a fixed display label. 1004 returns openingName instead, and any
        // code not listed, including the default 0, returns the empty string.
        String type = "";
        switch (this.openingType) {
            case 1002: {
                type = "飘窗";
            }
            break;
            case 1003: {
                type = "门洞";
            }
            break;
            case 1004: {
                type = openingName;
            }
            break;
            case 1001: {
                type = "直窗";
            }
            break;
            case 1005: {
                type = "垛口";
            }
            break;
            case 1006: {
                type = "弧形窗";
            }
            break;
            case 1007: {
                type = "拐角飘窗";
            }
            break;
            case 2003: {
                type = "房梁";
            }
            break;
            case 2002: {
                type = "风烟道";
            }
            break;
        }
        return type;
    }

    public OpeningModel deepCopy() {
        // Starts from the no-argument constructor, so a reference that is null on this object
        // comes out as that constructor's default rather than null; for example, a null
        // startCorner is copied as a new CornerModel. Outline and temp points go through PointF
        // copies, which also turn NaN coordinates into 0. Corners, scaleReferWall and wallModel
        // come from their own deepCopy calls rather than being the originals, and oldThick is not
        // carried over.
        OpeningModel opening = new OpeningModel();
        opening.x = this.x;
        opening.y = this.y;
        opening.z = this.z;
        opening.height = this.height;
        opening.width = this.width;
        opening.offGroundHeight = this.offGroundHeight;
        opening.stretchLength = this.stretchLength;
        opening.openingType = this.openingType;
        opening.rotationZ = this.rotationZ;
        opening.name = this.name;
        opening.wallName = this.wallName;
        opening.connectWallName = this.connectWallName;
        opening.sOpeningNo = this.sOpeningNo;
        opening.wallName = this.wallName;
        opening.points = PointF.copyPoints(this.points);
        if (centerPoint != null) {
            opening.centerPoint = new PointF(centerPoint);
        }
        if (asymptotePoint1 != null) {
            opening.asymptotePoint1 = new PointF(asymptotePoint1);
        }

        if (asymptotePoint2 != null) {
            opening.asymptotePoint2 = new PointF(asymptotePoint2);
        }

        opening.step = this.step;
        if (tempPoints != null) {
            opening.tempPoints = PointF.copyPoints(this.tempPoints);
        }
        opening.tempDistance = this.tempDistance;
        opening.editFlag = this.editFlag;
        opening.roomName = this.roomName;
        opening.openingName = this.openingName;
        opening.ownWallName = this.ownWallName;
        opening.thick = this.thick;
        opening.anotherWidth = this.anotherWidth;
        if (startCorner != null) {
            opening.startCorner = this.startCorner.deepCopy();
        }

        if (endCorner != null) {
            opening.endCorner = this.endCorner.deepCopy();
        }

        if (referCorner != null) {
            opening.referCorner = this.referCorner.deepCopy();
        }

        if (scaleReferWall != null) {
            opening.scaleReferWall = this.scaleReferWall.deepCopy();
        }

        if (wallModel != null) {
            opening.wallModel = this.wallModel.deepCopy();
        }

        return opening;
    }

    /**
     * Equality depends on the name alone: openings with equal names are equal whatever their
     * geometry, and hashCode hashes only that field.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpeningModel)) {
            return false;
        }
        OpeningModel openingModel = (OpeningModel) obj;
        if (openingModel.name.equals(this.name)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    public static ArrayList<OpeningModel> copyOpenings(ArrayList<OpeningModel> openings) {
        // Returns deepCopy results in the same order; a null list gives an empty list.
        ArrayList<OpeningModel> newOpenings = new ArrayList<OpeningModel>();
        if (openings == null) {
            return newOpenings;
        }
        for (OpeningModel OpeningModel : openings) {
            newOpenings.add(OpeningModel.deepCopy());
        }
        return newOpenings;
    }

    /**
     * 整体平移点坐标
     *
     * @param deltPoint 偏移值
     */
    public void translationOpenPoints(Vector2 deltPoint) {
        // A null delta does nothing. Unlike changeOpenPosition, every corner, referCorner
        // included, is shifted by the delta directly, while x, y and tempPoints stay where they
        // are. Corners bound from a shared list move for every holder of that list.
        if (deltPoint == null) {
            return;
        }

        if (points != null) {
            for (PointF pointf : points) {
                translationPoint(pointf, deltPoint);
            }
        }

        if (startCorner != null) {
            translatoinCorner(startCorner, deltPoint);
        }

        if (endCorner != null) {
            translatoinCorner(endCorner, deltPoint);
        }

        if (centerPoint != null) {
            translationPoint(centerPoint, deltPoint);
        }

        if (asymptotePoint1 != null) {
            translationPoint(asymptotePoint1, deltPoint);
        }

        if (asymptotePoint2 != null) {
            translationPoint(asymptotePoint2, deltPoint);
        }

        if (referCorner != null) {
            translatoinCorner(referCorner, deltPoint);
        }
    }

    /**
     * Callers check for null first; the corner is changed in place.
     */
    private void translatoinCorner(CornerModel corner, Vector2 deltPoint) {
        corner.x += deltPoint.x;
        corner.y += deltPoint.y;
    }

    /**
     * Adds the delta to one point in place; callers skip null points.
     */
    private void translationPoint(PointF point, Vector2 deltPoint) {
        point.x += deltPoint.x;
        point.y += deltPoint.y;
    }

}
