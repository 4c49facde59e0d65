/*
 * Describes one client appointment that ORMLite stores in the "schedule" table, keyed by the no
 * column, which also alone decides equality and hashing. The column-name constants feed the
 * @DatabaseField annotations, and Gson builds lists of models from JSON text. The remind_type
 * codes listed in RemindType become a lead time in seconds through getAdvanceTime, or become
 * display labels and back through the RemindType helpers.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.teltedor.measure.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "schedule")
public class ScheduleModel implements Serializable {

    public static final String TAG = "ScheduleModel";

    /**
     * Annotation values must be compile-time constants, so the column names live in these public
     * static final strings, which other code can also reference.
     */
    public static final String NO = "no";
    public static final String CLIENT_NAME = "client_name";
    public static final String CLIENT_ADDRESS = "client_address";
    public static final String SCHEDULE_TIME = "schedule_time";
    public static final String REMARK = "remark";
    public static final String REMIND_TYPE = "remind_type";
    public static final  String USER_ID = "user_id";
    public static final  String DEL_FLAG = "delete_flag";
    public static final  String YUN_FLAG = "yun_flag";
    public static final  String CREATE_TIME = "create_time";
    public static final String MODIFY_TIME = "modify_time";


    /**
     * Schedule ID
     */
    @DatabaseField(columnName = NO, dataType = DataType.STRING, id = true)
    public String no;

    /**
     * Client Name
     */
    @DatabaseField(columnName = CLIENT_NAME, dataType = DataType.STRING)
    public String client_name;

    /**
     * Client Address
     */
    @DatabaseField(columnName = CLIENT_ADDRESS, dataType = DataType.STRING)
    public String client_address;

    /**
     * Schedule Time
     */
    @DatabaseField(columnName = SCHEDULE_TIME, dataType = DataType.STRING)
    public String schedule_time;

    /**
     * 提醒类型
     */
    @DatabaseField(columnName = REMIND_TYPE, dataType = DataType.INTEGER)
    public int remind_type;

    /**
     * Remark
     */
    @DatabaseField(columnName = REMARK, dataType = DataType.STRING)
    public String remark;

    /**
     * user ID
     */
    @DatabaseField(columnName = USER_ID, dataType = DataType.STRING)
    public String user_id;

    /**
     * Del Flag
     */
    @DatabaseField(columnName = DEL_FLAG, dataType = DataType.INTEGER)
    public int del_flag;

    /**
     * 同步标志
     */
    @DatabaseField(columnName = YUN_FLAG, dataType = DataType.INTEGER)
    public int yun_flag;

    /**
     * 创建时间
     */
    @DatabaseField(columnName = CREATE_TIME, dataType = DataType.STRING)
    public String create_time;

    /**
     * 修改时间
     */
    @DatabaseField(columnName = MODIFY_TIME, dataType = DataType.STRING)
    public String modify_time;

    /**
     * Sets every stored column except del_flag and yun_flag, which keep the int default 0. The
     * argument order differs from the field order: the id comes first and user_id last.
     */
    public ScheduleModel(String id, String client_name, String client_address, String schedule_time,
                         int remind_type, String remark,String create_time,String modify_time,
                         String user_id) {
        this.no = id;
        this.client_address = client_address;
        this.client_name = client_name;
        this.schedule_time = schedule_time;
        this.remark = remark;
        this.remind_type = remind_type;
        this.user_id = user_id;
        this.modify_time = modify_time;
        this.create_time = create_time;
    }

    /**
     * ORMLite needs a no-argument constructor to create an empty object before setting each
     * annotated field from a row.
     */
    public ScheduleModel() {

    }

    /**
     * Returns how long before the scheduled time to remind, in seconds. It gives 0 for an on-time
     * reminder and -1 for code 0 (no reminder), so callers can tell the two apart. For example,
     * remind_type 6 gives 60 * 60 * 2 = 7200. A code outside 0 to 10 matches no case and returns
     * 0, the same as on-time.
     */
    public long getAdvanceTime() {
            long time = 0;

            switch (remind_type) {
                case 1:// 正点提醒
                    time = 0;
                    break;
                case 2:
                    time = 5 * 60;// 提前5分钟
                    break;
                case 3:
                    time = 15 * 60;// 提前15分钟
                    break;
                case 4:
                    time = 30 * 60;// 提前30分钟
                    break;
                case 5:
                    time = 60 * 60;// 提前1小时
                    break;
                case 6:
                    time = 60 * 60 * 2;// 提前2小时
                    break;
                case 7:
                    time = 60 * 60 * 3;// 提前3小时
                    break;
                case 8:
                    time = 60 * 60 * 24;// 提前1天
                    break;
                case 9:
                    time = 60 * 60 * 24 * 2;// 提前2天
                    break;
                case 10:
                    time = 60 * 60 * 24 * 7;// 提前1周
                    break;

                case 0:// 不提醒
                    time = -1;
                    break;
            }
            return time;
        }

    /**
     * Returns null for a null or empty string and for any exception Gson throws, so a null result
     * can mean either case.
     */
    public static List<ScheduleModel> parseScheduleModels(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        List<ScheduleModel> scheduleModels = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<ScheduleModel> at
            // runtime, which Gson needs to build elements of this class rather than generic maps.
            Type listType = new TypeToken<ArrayList<ScheduleModel>>() {
            }.getType();
            scheduleModels = gson.fromJson(jsonString, listType);
        } catch (Exception e) {
            return null;
        }
        return scheduleModels;
    }

    /**
     * Includes every column, both flags among them, so each line logList writes shows a full
     * record.
     */
    @Override
    public String toString() {
        return "ScheduleModel{" +
                "no='" + no + '\'' +
                ", client_name='" + client_name + '\'' +
                ", client_address='" + client_address + '\'' +
                ", schedule_time='" + schedule_time + '\'' +
                ", remind_type=" + remind_type +
                ", remark='" + remark + '\'' +
                ", user_id='" + user_id + '\'' +
                ", create_time='" + create_time + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", yun_flag=" + yun_flag +
                ", del_flag=" + del_flag +
                '}';
    }

    /**
     * Writes one line per model through Logger.e; a null list writes nothing.
     */
    public static void logList(List<ScheduleModel> scheduleModels) {
        if (scheduleModels != null) {
            for (ScheduleModel scheduleModel : scheduleModels) {
                Logger.e(TAG, scheduleModel.toString());
            }
        }
    }

    /**
     * Equality depends only on no. TextUtils.equals treats two nulls as equal, so any two models
     * whose no is null compare equal, and hashCode gives both of them 0.
     */
    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (!(o instanceof ScheduleModel)) {
            return false;
        }

        String idC = ((ScheduleModel)o).no;

        if (TextUtils.equals(no, idC)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return no != null ? no.hashCode() : 0;
    }

    /**
     * Named remind_type codes. The switches in getAdvanceTime and in the helpers below use the
     * same numbers as literals, so a new code has to be added to each of them.
     */
    public static class RemindType {
        public static int TYPE_NO = 0; // 不提醒
        public static int TYPE_NORMAL = 1; // 正点提醒
        public static int TYPE_FIVE_MIN = 2; // 提前5分钟
        public static int TYPE_FIFTEEN_MIN = 3;// 提前15分钟
        public static int TYPE_THIRTY_MIN = 4;// 提前30分钟
        public static int TYPE_ONE_HOUR = 5;// 提前1小时
        public static int TYPE_TWO_HOUR = 6;// 提前2小时
        public static int TYPE_THREE_HOUR = 7;// 提前3小时
        public static int TYPE_ONE_DAY = 8;// 提前1天
        public static int TYPE_TWO_DAY = 9;// 提前两天
        public static int TYPE_ONE_WEEK = 10;// 提前1周

        /**
         * Maps a code to its display label. A code without a case, such as 11 or -1, falls back to
         * the no-reminder label set before the switch.
         */
        public static String getTypeStr(int remindType) {
            String remind = "不提醒";
            switch (remindType) {
                case 1: // 正点
                    remind = "正点提醒";
                    break;
                case 0: // 不提醒
                    remind = "不提醒";
                    break;
                case 2:// 提前5分钟
                    remind = "提前5分钟";
                    break;

                case 3:// 提前15分钟
                    remind = "提前15分钟";
                    break;
                case 4:// 提前30分钟
                    remind = "提前30分钟";
                    break;
                case 5:// 提前1小时
                    remind = "提前1小时";
                    break;
                case 6:// 提前2小时
                    remind = "提前2小时";
                    break;

                case 7:// 提前3小时
                    remind = "提前3小时";
                    break;
                case 8:// 提前1天
                    remind = "提前1天";
                    break;
                case 9:// 提前2天
                    remind = "提前2天";
                    break;
                case 10:// 提前1周
                    remind = "提前1周";
                    break;

            }
            return remind;
        }


        /**
         * Inverse of getTypeStr for its eleven labels; an unknown label gives 0, the no-reminder
         * code. A null string throws NullPointerException, because a switch on a String calls
         * hashCode on it.
         */
        public static int getTypeValue(String remindStr) {
            int remind = 0;
            switch (remindStr) {
                case "不提醒": // 不提醒
                    remind = 0;
                    break;
                case "正点提醒": // 正点
                    remind = 1;
                    break;
                case "提前5分钟":// 提前5分钟
                    remind = 2;
                    break;

                case "提前15分钟":// 提前15分钟
                    remind = 3;
                    break;
                case "提前30分钟":// 提前30分钟
                    remind = 4;
                    break;
                case "提前1小时":// 提前1小时
                    remind = 5;
                    break;
                case "提前2小时":// 提前2小时
                    remind = 6;
                    break;

                case "提前3小时":// 提前3小时
                    remind = 7;
                    break;
                case "提前1天":// 提前1天
                    remind = 8;
                    break;

                case "提前2天":// 提前2天
                    remind = 9;
                    break;
                case "提前1周":// 提前1周
                    remind = 10;
                    break;

            }
            return remind;
        }

        /**
         * Despite the name, this returns the lead time in seconds, using the same numbers as
         * getAdvanceTime but keyed by label; for example "提前1天" gives 24 * 60 * 60 = 86400. Unlike
         * getAdvanceTime, the no-reminder label gives 0 rather than -1. Unknown labels also give
         * 0, and a null string throws.
         */
        public static long getTypeTimeMills(String remindStr) {
            long mills = 0;
            switch (remindStr) {
                case "不提醒": // 不提醒
                case "正点提醒": // 正点
                    mills = 0;
                    break;
                case "提前5分钟":// 提前5分钟
                    mills = 5 * 60;
                    break;

                case "提前15分钟":// 提前15分钟
                    mills = 15 * 60;
                    break;
                case "提前30分钟":// 提前30分钟
                    mills = 30 * 60;
                    break;
                case "提前1小时":// 提前1小时
                    mills = 60 * 60;
                    break;
                case "提前2小时":// 提前2小时
                    mills = 2 * 60 * 60 ;
                    break;

                case "提前3小时":// 提前3小时
                    mills = 3 * 60 * 60;
                    break;
                case "提前1天":// 提前1天
                    mills = 24 * 60 * 60;
                    break;

                case "提前2天":// 提前2天
                    mills = 24 * 60 * 60 * 2;
                    break;
                case "提前1周":// 提前1周
                    mills = 24 * 60 * 60 * 7;
                    break;
            }
            return mills;
        }
    }
}
