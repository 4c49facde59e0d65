/*
 * Gson-mapped data classes for a coin account: the balance, spending records, recharge orders with
 * payment payloads, and exchange rates. castJson2Account and castJson2FcoinRecords parse JSON and
 * return null when parsing throws. castJson2Instructions instead starts from an empty list.
 */
package com.teltedor.measure.model.fuwomoney;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FcoinModel {

    public static class Account {
        public int fcoin_remain;
    }

    public static class FcoinRemainResp {
        public String account;
    }

    public static class FcoinInstructionResp {
        public String instruction;
    }

    public static class FcoinRecordsResp {
        public String query_time;
        public String records;
    }

    public static class FcoinRecord {
        public String title;
        public String type;
        public int fcost;
        public String date;
        public long query_time;

        /**
         * Overwrites title, type, fcost and date with fixed sample values and returns this for
         * chaining; query_time is left unchanged.
         */
        public FcoinRecord test() {
            title = "示例小区1期1栋";
            type = "1";
            fcost = 340;
            date = "2016-12-23";
            return this;
        }
    }

    public static class FcoinOrderRequest {
        public String count;
        public String method;
    }

    public static class FcoinRechargeStatusResp {
        public String order_no;
        public String status;
    }

    public static class FcoinRechargeResp {
        public String order_no;
        public String order_alipay;
        public String order_wechat;
        public String method;
    }

    public static class FcoinExchangeResp {
        public String fcoin_count;
        public String money;
    }

    public static class OrderWechat {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * Gson matches keys to field names, so this field is filled only from a JSON key spelled
         * "pkg".
         */
        public String pkg;
        public String timestamp;
        public String noncestr;
        public String sign;
    }

    public static Account castJson2Account(String j) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(j, Account.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<FcoinRecord> castJson2FcoinRecords(String j) {
        try {
            // The TypeToken keeps the FcoinRecord element type, so Gson builds record objects
            // rather than maps.
            Type type = new TypeToken<ArrayList<FcoinRecord>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(j, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the empty list when Gson throws. A null or empty j makes Gson return null, which
     * replaces that list, so the result can still be null.
     */
    public static ArrayList<String> castJson2Instructions(String j) {
        ArrayList<String> instructions = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // With the raw ArrayList.class, Gson keeps the JSON element types as they are: strings
            // stay strings, but numbers become Double despite the declared ArrayList<String>.
            instructions = gson.fromJson(j, ArrayList.class);
        } catch (Exception e) {
        }
        return instructions;
    }
}
