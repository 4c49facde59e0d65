/*
 * Groups Gson-mapped data classes for design demands, orders, styles, instructions, coin costs and
 * image records, with field names matching the snake_case JSON keys. Static castJson2* helpers
 * turn a JSON string into one object, or into an ArrayList via TypeToken, and return null when
 * parsing throws. Some response classes, such as DesignDemandResp and DesignOrderResp, hold their
 * payload as a plain String, which can then be handed to the matching castJson2* helper for a
 * second parse.
 */
package com.teltedor.measure.model.design;

import com.teltedor.measure.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DesignModel implements Serializable {

    /**
     * 设计需求
     */
    public static class DesignDemand implements Serializable {
        public String demand_no;
        public String design_no;
        public String style_no;
        public String category;
        public String special_demand;
        public String special_habit;
        public String urgent;
        /**
         * Gson leaves a list null when its key is absent from the JSON, so callers must check
         * before iterating.
         */
        public ArrayList<DesignSpace> design_spaces;
        public ArrayList<FamilyMember> family_members;
        public ArrayList<ImageUrl> reference_image_urls;
    }

    public static class DesignDemandResp implements Serializable {
        /**
         * Holds the payload as raw text rather than a nested object, so it needs its own parse
         * step.
         */
        public String design_demand;
    }

    public static class DesignOrderResp implements Serializable {
        public String design_order;
        public String demand_no;
    }

    public static class DesignBasicInfo implements Serializable {
        public String styles;

    }

    public static class DesignOrderNoResp implements Serializable {
        public String demand_no;
        public String order_no;
    }

    public static class DesignOrder implements Serializable {
        public DesignInfo design;
        public DesignDemand design_demand;
        public String order_no;
        public String create_time;
        public String modify_time;
        public String order_progress;
        public Fcoin fcoin;
    }

    public static class DesignInstructionResp implements Serializable {
        public String instruction;
    }

    public static class DesignStyle implements Serializable {
        public String name;
        public String image_url;
        public String url;
        public String style_no;
    }

    public static class DesignSpace implements Serializable {
        /**
         * Gson uses this no-arg constructor when deserializing, while the name constructor builds
         * spaces directly in code.
         */
        public DesignSpace() {

        }

        public DesignSpace(String name) {
            this.name = name;
        }

        public String name;
    }

    public static class DesignInstruction implements Serializable {
        public String category;
        public ArrayList<String> desc;
    }


    public static class FamilyMember implements Serializable {
        /**
         * Stays 0 when the JSON has no age key.
         */
        public int age;
        public String title;
    }

    public static class Fcoin implements Serializable {
        public int cost_total;
        public ArrayList<CoinDetail> detail;
    }

    public static class CoinDetail implements Serializable {
        public String category;
        public String title;
        public int fcost;
    }

    public static class DesignInfo implements Serializable {
        public String design_no;
    }


    public static ArrayList<DesignStyle> castJson2DesignStyles(String j) {
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DesignStyle objects; a bare ArrayList.class would give maps instead.
            Type type = new TypeToken<ArrayList<DesignStyle>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(j, type);
        } catch (Exception e) {
            // The result is null on a parse exception. Gson also returns null for null or empty
            // input, so callers must null-check either way.
            return null;
        }
    }

    public static DesignDemand castJson2Demand(String j) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(j, DesignDemand.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static DesignOrder castJson2Order(String j) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(j, DesignOrder.class);
        } catch (Exception e) {
            // Unlike the other helpers, this one logs the exception message before returning null.
            Logger.e("castError", e.getMessage());
            return null;
        }
    }

    public static ArrayList<DesignInstruction> castJson2DesignInstructions(String j) {
        try {
            Type type = new TypeToken<ArrayList<DesignInstruction>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(j, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Three distinct int codes for a design state, starting at 100001, plus two string keys named
     * after them.
     */
    public static final int DESING_STATE_NULL = 100001;
    public static final int DESING_STATE_ORDER = 100002;
    public static final int DESING_STATE_DEMAND = 100003;
    public static final String DESING_STATE = "design_state";
    public static final String DESING_STATE_VALUE = "design_value";

    public static class ImageUrl implements Serializable {
        public int state;
        public String url;
        public String localPath;

        public ImageUrl() {
            // Set to 0 here, the same as the int default. Gson calls this constructor and then
            // overwrites state only when the JSON contains that key.
            state = 0;
        }
    }

    public static class ImageUrlResp implements Serializable {
        public ImageUrl record;
    }
}
