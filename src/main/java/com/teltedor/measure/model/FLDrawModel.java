/*
 * Serializable holder for the furniture placed in one house drawing, keyed by houseNo and written
 * to and read from JSON with Gson. parseFromJson either builds an instance from stored JSON,
 * repairing non-positive scale values, or creates an empty one stamped with its creation time in
 * seconds. DataConvert.convertFlModelData transforms a model only while its type is 0, then sets
 * it to 1.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FLDrawModel implements Serializable {

    private String houseNo;

    private ArrayList<FurnitureModel> models;

    /**
     * 该模型家具的类型
     */
    private int type = 1;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 修改时间
     */
    private long modifyTime;
    /**
     * 额外字段，存储当前模型家具状态的额外信息。
     */
    private String extras;

    /**
     * Starts with an empty furniture list; createTime and modifyTime stay 0 until set.
     */
    public FLDrawModel(String houseNo) {
        this.houseNo = houseNo;
        models = new ArrayList<>();
    }

    public String toJson() {
        // Serialises every field, including the furniture list, into one JSON string.
        return new Gson().toJson(this);
    }

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public ArrayList<FurnitureModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<FurnitureModel> models) {
        this.models = models;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }


    @Override
    public String toString() {
        return "FLDrawModel{" +
                "houseNo='" + houseNo + '\'' +
                ", models=" + models +
                ", type=" + type +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", extras='" + extras + '\'' +
                '}';
    }

    /**
     * Non-empty JSON is parsed and repaired; empty or null input yields a new model with matching
     * creation and modification times.
     */
    public static FLDrawModel parseFromJson(String houseNo, String extras) {
        if (!TextUtils.isEmpty(extras)) {
            FLDrawModel flDrawModel;
            try {
                flDrawModel = new Gson().fromJson(extras, FLDrawModel.class);
                // A null parse result is returned as is, without repair.
                if (flDrawModel != null) {
                    List<FurnitureModel> furnitureModels = flDrawModel.getModels();
                    if (furnitureModels != null) {
                        for (FurnitureModel model : furnitureModels) {
                            //增加容错 处理异常的家具改造数据
                            model.scale = model.scale <= 0 ? 1 : model.scale;
                            // Missing axis scales fall back to the repaired overall scale; for
                            // example, scale 0 and scaleLength -1 become scale 1 and scaleLength
                            // 1.
                            model.scaleLength = model.scaleLength <= 0 ? model.scale : model.scaleLength;
                            model.scaleWidth = model.scaleWidth <= 0 ? model.scale : model.scaleWidth;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or repairing yields an empty model for this houseNo;
                // unlike the empty-input branch, its timestamps stay 0.
                flDrawModel = new FLDrawModel(houseNo);
            }
            return flDrawModel;
        }else{
            FLDrawModel f = new FLDrawModel(houseNo);
            // Timestamp is stored in whole seconds, not milliseconds.
            f.createTime = System.currentTimeMillis() / 1000;
            f.modifyTime = f.createTime;
            return f;
        }
    }
}
