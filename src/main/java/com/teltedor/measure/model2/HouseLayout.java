/*
 * Maps one saved floor-plan record onto the ORMLite table "houselayout". The record's drawing
 * data, areas, owner details and quotation data are mostly kept as strings. copyFrom copies record
 * content between objects, and toContentValues turns a record into column values. toMap builds a
 * key-value map for sending, with some keys renamed. loadFromAssets reads a bundled JSON sample
 * and rebinds its number and user id to the given user. It then stamps both times with the current
 * time and inserts the record through BaseDao.
 */
package com.teltedor.measure.model2;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "houselayout")
public class HouseLayout {
    public HouseLayout() {
    }

    /**
     * The COLUMN_ constants are also the annotation column names. A few fields (uuid, hl_desc,
     * city_id, mobile, detail_info, origin) repeat the same text as literals, so renaming one of
     * those constants does not rename its column.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NO = "no";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_HOUSE_TYPE = "house_type";
    public static final String COLUMN_AREA = "area";
    public static final String COLUMN_YUN_FLAG = "yun_flag";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_MODIFY_TIME = "modify_time";
    public static final String COLUMN_COMMUNITY_NAME = "community_name";
    public static final String COLUMN_REGION_NAME = "region_name";
    public static final String COLUMN_HL_DESC = "hl_desc";
    public static final String COLUMN_CITY_ID = "city_id";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_OWNERNAME = "ownername";
    public static final String COLUMN_DETAIL_INFO = "detail_info";
    public static final String COLUMN_ORIGIN = "origin";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_SOFTDATA = "softdata";
    public static final String COLUMN_QUOTATION_DATA = "quotation_data";
    public static final String COLUMN_DETAIL_AREA = "detail_area";
    public static final String COLUMN_FLAT_DATA = "flatData";
    public static final String COLUMN_MATERIALS = "materials";

    /**
     * The database assigns the id when a row is inserted. copyFrom and toContentValues both leave
     * it out, so copying or updating never changes a row's key.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = COLUMN_NO)
    private String no;
    @DatabaseField(columnName = COLUMN_STATE)
    private String state;
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;
    @DatabaseField(columnName = COLUMN_USER_ID)
    private int userid;
    @DatabaseField(columnName = COLUMN_HOUSE_TYPE)
    private int house_type;
    @DatabaseField(columnName = COLUMN_AREA)
    private float area;
    @DatabaseField(columnName = COLUMN_YUN_FLAG)
    private int yun_flag;
    @DatabaseField(columnName = COLUMN_DATA)
    private String data;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField(columnName = COLUMN_CREATE_TIME)
    private String create_time;
    @DatabaseField(columnName = COLUMN_MODIFY_TIME)
    private String modify_time;
    @DatabaseField(columnName = COLUMN_COMMUNITY_NAME)
    private String community_name;
    @DatabaseField(columnName = COLUMN_REGION_NAME)
    private String region_name;
    @DatabaseField(columnName = "hl_desc")
    private String hl_desc;
    @DatabaseField(columnName = "city_id")
    private String city_id;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = COLUMN_OWNERNAME)
    private String ownername;//业主姓名
    @DatabaseField(columnName = "detail_info")
    private String detail_info;
    @DatabaseField(columnName = "origin")
    private String origin;
    @DatabaseField(columnName = COLUMN_VERSION)
    private String version;
    @DatabaseField(columnName = COLUMN_SOFTDATA)
    private String softdata;  //参照楼层
    @DatabaseField(columnName = COLUMN_QUOTATION_DATA)
    private String quotation_data;
    @DatabaseField(columnName = COLUMN_DETAIL_AREA)
    private String detail_area; //各区域面积
    @DatabaseField(columnName = COLUMN_FLAT_DATA)
    private String flatData;
    @DatabaseField(columnName = COLUMN_MATERIALS)
    private String materials; //户型材料

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getHouse_type() {
        return house_type;
    }

    public String getDetail_area() {
        return detail_area;
    }

    public void setDetail_area(String detail_area) {
        this.detail_area = detail_area;
    }

    public String getFlatData() {
        return flatData;
    }

    public void setFlatData(String flatData) {
        this.flatData = flatData;
    }

    /**
     * House types 1 to 9 map to fixed labels, and any other value, including 0, falls through to
     * "其他". For example, house_type 5 gives "三室两厅".
     */
    public String getHouseTypeText() {
        String text = "其他";
        switch (house_type) {
            case 1:
                text = "一室一厅";
                break;
            case 2:
                text = "两室一厅";
                break;
            case 3:
                text = "两室两厅";
                break;
            case 4:
                text = "三室一厅";
                break;
            case 5:
                text = "三室两厅";
                break;
            case 6:
                text = "四室两厅";
                break;
            case 7:
                text = "五室两厅";
                break;
            case 8:
                text = "LOFT";
                break;
            case 9:
                text = "复式";
                break;
            default:
                break;
        }

        return text;
    }

    public void setHouse_type(int house_type) {
        this.house_type = house_type;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }

    public int getYun_flag() {
        return yun_flag;
    }

    public void setYun_flag(int yun_flag) {
        this.yun_flag = yun_flag;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getHl_desc() {
        return hl_desc;
    }

    public void setHl_desc(String hl_desc) {
        this.hl_desc = hl_desc;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getDetail_info() {
        return detail_info;
    }

    public void setDetail_info(String detail_info) {
        this.detail_info = detail_info;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getSoftdata() {
        return softdata;
    }

    public void setSoftdata(String softdata) {
        this.softdata = softdata;
    }

    public String getQuotation_data() {
        return quotation_data;
    }

    public void setQuotation_data(String quotation_data) {
        this.quotation_data = quotation_data;
    }

    public String getMaterials() {
        return materials;
    }

    public void setMaterials(String materials) {
        this.materials = materials;
    }

    /**
     * Every column field except id, no and detail_info is copied, so the target keeps its own key,
     * number and detail text. A null argument throws NullPointerException on the first field read.
     */
    public void copyFrom(HouseLayout h) {
        this.state = h.state;
        this.name = h.name;
        this.userid = h.userid;
        this.house_type = h.house_type;
        this.area = h.area;
        this.yun_flag = h.yun_flag;
        this.data = h.data;
        this.uuid = h.uuid;
        this.create_time = h.create_time;
        this.modify_time = h.modify_time;
        this.community_name = h.community_name;
        this.region_name = h.region_name;
        this.hl_desc = h.hl_desc;
        this.city_id = h.city_id;
        this.mobile = h.mobile;
        this.ownername = h.ownername;
        this.origin = h.origin;
        this.version = h.version;
        this.softdata = h.softdata;
        this.quotation_data = h.quotation_data;
        this.detail_area = h.detail_area;
        this.flatData = h.flatData;
        this.materials = h.materials;
    }

    /**
     * The method reads the argument rather than this object. A null argument gives empty
     * ContentValues. id, no, uuid and, when null, the last four columns are left out.
     */
    public ContentValues toContentValues(HouseLayout houseLayout) {
        ContentValues values = new ContentValues();
        if (houseLayout != null) {
            values.put(COLUMN_STATE, houseLayout.state);
            values.put(COLUMN_NAME, houseLayout.name);
            values.put(COLUMN_USER_ID, houseLayout.userid);
            values.put(COLUMN_HOUSE_TYPE, houseLayout.house_type);
            values.put(COLUMN_AREA, houseLayout.area);
            values.put(COLUMN_YUN_FLAG, houseLayout.yun_flag);
            values.put(COLUMN_DATA, houseLayout.data);
            values.put(COLUMN_CREATE_TIME, houseLayout.create_time);
            values.put(COLUMN_MODIFY_TIME, houseLayout.modify_time);
            values.put(COLUMN_COMMUNITY_NAME, houseLayout.community_name);
            values.put(COLUMN_REGION_NAME, houseLayout.region_name);
            values.put(COLUMN_HL_DESC, houseLayout.hl_desc);
            values.put(COLUMN_CITY_ID, houseLayout.city_id);
            values.put(COLUMN_MOBILE, houseLayout.mobile);
            values.put(COLUMN_OWNERNAME, houseLayout.ownername);
            values.put(COLUMN_ORIGIN, houseLayout.origin);
            values.put(COLUMN_VERSION, houseLayout.version);
            values.put(COLUMN_SOFTDATA, houseLayout.softdata);
            values.put(COLUMN_QUOTATION_DATA, houseLayout.quotation_data);
            // Only these four columns are put when they are non-null. An update built from these
            // values leaves them unchanged when they are unset. The string fields above are put
            // even when null, which writes NULL into their columns.
            if (houseLayout.detail_area != null) {
                values.put(COLUMN_DETAIL_AREA, houseLayout.detail_area);
            }
            if (houseLayout.detail_info != null) {
                values.put(COLUMN_DETAIL_INFO, houseLayout.detail_info);
            }
            if (houseLayout.flatData != null) {
                values.put(COLUMN_FLAT_DATA, houseLayout.flatData);
            }
            if (houseLayout.materials != null) {
                values.put(COLUMN_MATERIALS, houseLayout.materials);
            }
        }
        return values;
    }

    /**
     * The map's uuid comes from the parameter, not the field. The house type is sent under
     * "houseType", not "house_type".
     */
    public Map<String, Object> toMap(String uuid) {
        Map<String, Object> m = new HashMap<>();
        m.put("uuid", uuid);
        m.put("no", getNo());
        m.put("name", getName());
        m.put("user_id", getUserid());
        m.put("data", getData());
        m.put("houseType", getHouse_type());
        m.put("area", getArea());
        m.put("region_name", getRegion_name());
        m.put("yun_flag", getYun_flag());
        m.put("community_name", getCommunity_name());
        m.put("city_id", getCity_id());
        m.put("hl_desc", getHl_desc());
        m.put("ownername", getOwnername());
        m.put("mobile", getMobile());
        // Concatenating with "" turns a null version, origin or softdata into the four-letter
        // string "null" rather than a null value. detail_info is the only key skipped when it is
        // null, and the others may carry null values.
        m.put("version", getVersion() + "");
        m.put("origin", getOrigin() + "");
        m.put("softdata", getSoftdata() + "");
        m.put("quotation_data", getQuotation_data());
        if (getDetail_info() != null) {
            m.put("detail_info", getDetail_info());
        }
        m.put("detail_area", getDetail_area());
        m.put("flatData", getFlatData());
        m.put("materials", getMaterials());
        return m;
    }

    /**
     * The asset file is expected to hold the JSON form of this class. Any failure is printed and
     * gives null.
     */
    public static HouseLayout loadFromAssets(Context context,
                                             String fileName,
                                             String user_id) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            InputStream is = context.getAssets().open(fileName);
            int lent = -1;
            byte[] b = new byte[1024];
            // read returns how many bytes arrived, and only those lent bytes of the 1024-byte
            // buffer are written, so a short final read adds no stale bytes. The whole file is
            // buffered in memory before it is decoded as UTF-8.
            while ((lent = is.read(b)) != -1) {
                outputStream.write(b, 0, lent);
            }
            is.close();
            String content = new String(outputStream.toByteArray(), "utf-8");
            Gson gson = new Gson();
            HouseLayout houseLayout = gson.fromJson(content, HouseLayout.class);
            // The last user_id.length() characters of the sample number are replaced with the user
            // id. For example, no "HL0001000" with user_id "123" becomes "HL0001" + "123" =
            // "HL0001123". A number shorter than the id throws StringIndexOutOfBoundsException,
            // and a null number throws NullPointerException. The catch below turns either into a
            // null result.
            String newNo = houseLayout.getNo().substring(0, houseLayout.getNo().length() - user_id.length()) + user_id;
            houseLayout.setDetail_info(null);
            houseLayout.setNo(newNo);
            // A user id that is not numeric throws NumberFormatException here. Nothing has been
            // inserted yet, so the failure leaves no row behind.
            houseLayout.setUserid(Integer.parseInt(user_id));
            houseLayout.setYun_flag(0);

            // Both times are stamped with the same 14-digit yyyyMMddHHmmss string, so a freshly
            // loaded sample shows identical creation and modification times.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = dateFormat.format(new Date(System.currentTimeMillis()));
            houseLayout.setCreate_time(time);
            houseLayout.setModify_time(time);
            // The insert runs only after every field has been set. A failure in any step above
            // returns null without saving a record.
            new BaseDao<>().insert(houseLayout);
            return houseLayout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
