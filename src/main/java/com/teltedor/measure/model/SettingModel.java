/*
 * Holds drawing settings: wall height and length defaults, scale, unit scale, background photo, a
 * type and the app version. The default constructor takes its values from AppConfig and the
 * running app. settingModelToJson and the string constructor carry the same fields to and from
 * JSON.
 */
package com.teltedor.measure.model;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel implements Serializable {

    public float wallHeight;// 当前的墙面高度

    public String version;  // 应用版本

    public float wallLength;// 默认墙长度

    public String backgroundPhoto; // 当前测量的背景图片

    public float scale;   // 当前测量的缩放比例

    public int type;

    public float unitScale;

    public SettingModel() {
        wallHeight = AppConfig.DEFAULT_WALL_HEIGHT;
        wallLength = AppConfig.CANVAS_WIDTH_LIMIT;
        scale = 1;
        unitScale = 10;
        version = AppUtils.getVersionName(FWApplication.getInstance());
        backgroundPhoto = "";
        type = 1;
    }

    /**
     * Missing numeric keys come back as NaN through optDouble, and a missing type comes back as 0
     * through optInt. Text that is not JSON leaves every field at its Java default.
     */
    public SettingModel(String str) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            wallHeight = (float) jsonObject.optDouble("wallHeight");
            wallLength = (float) jsonObject.optDouble("wallLength");
            scale = (float) jsonObject.optDouble("scale");
            version = jsonObject.optString("version");
            backgroundPhoto = jsonObject.optString("backgroundPhoto");
            type = jsonObject.optInt("type");
            unitScale = (float) jsonObject.optDouble("unitScale");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "SettingModel{" +
                "wallHeight=" + wallHeight +
                ", wallLength=" + wallLength +
                ", scale=" + scale +
                ", version='" + version + '\'' +
                ", backgroundPhoto='" + backgroundPhoto + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * The type parameter shadows the field, so this.type is needed to write the stored value. A
     * failed put returns null.
     */
    public JSONObject settingModelToJson(int type) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("wallHeight", wallHeight);
            jsonObject.put("wallLength", wallLength);
            jsonObject.put("scale", scale);
            jsonObject.put("version", version);
            jsonObject.put("unitScale", unitScale);
            jsonObject.put("type", this.type);
            jsonObject.put("backgroundPhoto", backgroundPhoto);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    /**
     * Serialises through settingModelToJson and returns an empty string when that call returns
     * null.
     */
    public String openingModelToString() {
        JSONObject jsonObject = settingModelToJson(0);
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Runs the default constructor first, which also looks up the app version, and then overwrites
     * every field with this object's values.
     */
    public SettingModel deepCopy() {
        SettingModel settingModel = new SettingModel();
        settingModel.wallHeight = wallHeight;
        settingModel.wallLength = wallLength;
        settingModel.scale = scale;
        settingModel.version = version;
        settingModel.backgroundPhoto = backgroundPhoto;
        settingModel.type = type;
        settingModel.unitScale = unitScale;
        return settingModel;
    }
}
