/*
 * Holds a household's survey and renovation answers as public fields and moves them to and from
 * JSON with Gson.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.teltedor.measure.codec.IdGenerator;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 房屋详细信息
 * <p>
 * 基本信息
 */
public class HouseDetailInfo implements Serializable {
    public String ext_no;
    public int room_type;
    public int family_num;
    public int living_commands;
    public int eating_habit;
    public String owner_hobby;
    public String owner_habit;
    public String other_description;//其他说明
    public int decorate_style;
    public int decorate_type;
    public float decorate_fee;
    public long decorate_time;//装修时间  时间戳
    public int decorate_purpose;
    public int owner_job;
    public long measure_time;//测量日期

    /**
     * Keeps an existing ext_no and assigns a fresh IdGenerator.randomUuid() only when it is null
     * or empty, so repeated calls do not change the id.
     */
    public void initNo() {
        if (TextUtils.isEmpty(ext_no)) {
            ext_no = IdGenerator.randomUuid();
        }
    }


    /**
     * Any Gson failure is swallowed and yields an empty string.
     */
    public String toJson() {
        String jsonStr = "";
        try {
            jsonStr = new Gson().toJson(this);
        } catch (Exception e) {
        }
        return jsonStr;
    }

    /**
     * Null or empty input, and JSON that Gson cannot parse, both yield null.
     */
    public static HouseDetailInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        HouseDetailInfo detailInfo = null;
        try {
            detailInfo = new Gson().fromJson(json, HouseDetailInfo.class);
        } catch (Exception e) {
        }
        return detailInfo;
    }
}
