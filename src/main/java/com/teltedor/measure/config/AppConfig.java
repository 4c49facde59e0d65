/*
 * Holds the app's shared settings as static members: codes for screen results, request codes and
 * error codes, key names for stored values, layout sizes, server path fragments, and a lookup from
 * numeric room ids to room names. The path fragments are joined onto BASE_URL_OPEN or
 * BASE_URL_HOST. Most members are compile-time constants. Several are plain mutable statics that
 * every class in the process reads and writes in common: the canvas limits, zoom and drawing
 * steps, sync batch values, defaultFloorHeight, ROOM_NAMES and the unit strings. resetCanvasLimits
 * puts the two canvas limits back to their starting numbers. isWallCorrectEnabled reads a stored
 * switch through AppUtils2.
 */
package com.teltedor.measure.config;

import android.content.Context;

import com.teltedor.measure.util.AppUtils2;

import java.util.HashMap;

/**
 * The compiler copies the value of a public static final primitive or String into each class that
 * reads it. Changing one of those values means recompiling its readers. The non-final statics are
 * read at run time.
 */
public class AppConfig {
    /**
     * Together with RESULT_CODE_CANCEL (2001), RESULT_CODE_OK (2002) and RESULT_CODE_RETRY (2004),
     * this fills the range 2001 to 2004 with no gaps. A new result code must not reuse one of
     * these numbers or any request code.
     */
    public static final int RESULT_CODE_ERROR = 2003;

    //自动保存
    public static final boolean ENABLE_AUTO_SAVE = false;

    //上次刷新时间定义
    public static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
    //设置pageSize
    public static final int PAGE_SIZE_SMALL = 20;
    //项目管理中出事默认的Pin
    public static final String DEFAULT_PIN = "11111";


    public static final String KEY_SYNC_TIME_CHARGE_LIST = "_sync_time_charge_list";
    public static final String KEY_SYNC_TIME_SERVICE_SUIT = "_sync_time_service_suit";

    //后台下载客户端新版本
    public static final String KEY_DOWNLOAD_APK_VERSION = "download_apk_version";
    /**
     * The KEY_ strings are the names that values are stored under. Renaming one means anything
     * saved under the old text is no longer found by the new name.
     */
    public static final String KEY_DOWNLOAD_APK_ID = "download_apk_id";
    public static final String KEY_DRAWER_NEW_INDEX = "key_drawer_new_index";
    //最大的Column值
    public static final int LIST_COLUMNS = 33;

    public static final String KEY_PROBATION_REMIND = "probation_remind";

    /**
     * The list is one bracketed, comma-separated string rather than a collection. Any check
     * against it has to work on the text, and a new brand goes inside the brackets with no spaces,
     * like the others.
     */
    public static final String BRAND_WHITELIST =
            "[ifuwo,tairui,xingruida,weichuang,maice]";

    /**
     * Both limits are mutable and start equal to DEFAULT_WALL_HEIGHT (2800) and
     * DEFAULT_WALL_LENGTH (240). resetCanvasLimits writes the same two literals back, so a change
     * to the starting values must be made in both places.
     */
    public static int CANVAS_HEIGHT_LIMIT = 2800;
    public static int CANVAS_WIDTH_LIMIT = 240;

    //默认墙高(毫米)
    public static final int DEFAULT_WALL_HEIGHT = 2800;
    /**
     * The floor height a new sketch starts with. Not final: the floor height dialog and each
     * loaded model with a floor height set it.
     */
    public static int defaultFloorHeight = DEFAULT_WALL_HEIGHT;

    //单一模式定义
    public static final int MODE_SINGLE = 1;

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    //一分钟的毫秒数
    public static final int TIMEOUT_ONE_MINUTE = 60 * 1000;

    //默认墙厚(毫米), the thickness CANVAS_WIDTH_LIMIT starts with
    public static final int DEFAULT_WALL_LENGTH = 240;

    //最大的姓名长度
    public static final int MAX_NAME_LENGTH = 100;
    public static final int PADDING_LARGE = 28;
    public static final int PADDING_EXTRA_LARGE = 30;
    public static final int TEXT_SIZE_SMALL = 14;

    //failed retry max count
    public static final int MAX_RETRY_COUNT = 6;
    //request time out ms
    public static final int REQUEST_TIMEOUT_MS = 4000;

    /**
     * 10 * 60 = 600 seconds, or ten minutes. Unlike the _MS timeouts nearby, this value is in
     * seconds, so it must be multiplied by 1000 before it is passed where milliseconds are
     * expected.
     */
    public static final int CACHE_DURATION_SEC = 10 * 60;
    //gallery thumbnail size
    public static final int THUMBNAIL_SIZE = 80;

    //edit context menu padding
    public static final int PADDING_SMALL = 18;
    //edit default shadow color
    public static final String DEFAULT_SHADOW_COLOR = "#40000000";
    /**
     * ZOOM_MAX, MOVE_STEP, DRAW_LIMIT and the two sync batch values are not final. A write from
     * any class changes them for every later reader, and resetCanvasLimits does not restore them.
     */
    public static int ZOOM_MAX = 2000;

    public static int MOVE_STEP = 300; //每次变化的距离
    public static int DRAW_LIMIT = 2000; //每次画的距离限制
    public static int SYNC_BATCH_SIZE = 1000;
    public static int SYNC_BATCH_COUNT = 100;
    //last make image max size
    public static final int MAX_UPLOAD_BYTES = 200000;

    /**
     * Request codes 1001 to 1007 run in order. A screen tells its results apart only by these
     * numbers, so each code it can receive must be distinct.
     */
    public static final int REQUEST_CODE_LOGIN = 1001;
    public static final int REQUEST_CODE_REGISTER = 1002;
    public static final int REQUEST_CODE_SCAN = 1003;
    public static final int REQUEST_CODE_DETAIL = 1004;

    public static final int REQUEST_CODE_EDIT = 1005;
    public static final int REQUEST_CODE_PICK_IMAGE = 1006;
    public static final int REQUEST_CODE_CAMERA = 1007;

    /**
     * The crop and share request codes continue at 2008 and 2009, above the 2001 to 2004 result
     * codes.
     */
    public static final int REQUEST_CODE_CROP = 2008;

    //分享
    public static final int REQUEST_CODE_SHARE = 2009;

    public static final int RESULT_CODE_CANCEL = 2001;
    public static final int RESULT_CODE_OK = 2002;

    public static final int RESULT_CODE_RETRY = 2004;
    //网络错误
    public static final int ERROR_CODE_NETWORK = 4001;
    //服务器错误
    public static final int ERROR_CODE_SERVER = 3001;
    //身份验证错误
    public static final int ERROR_CODE_AUTH = 3002;

    /**
     * Because ENABLE_DEBUG and ENABLE_AUTO_SAVE are final boolean constants, the compiler drops
     * any branch that tests for the other value. Flipping one therefore needs every class that
     * tests it to be recompiled.
     */
    public static final boolean ENABLE_DEBUG = true;

    public static final float SCALE_STEP = 0.01f;
    public static final int SCREEN_MARGIN = 31;
    public static final int GRID_SPAN = 32;
    /**
     * GRID_SPAN_WIDE is bound to LIST_COLUMNS (33), one more than GRID_SPAN (32), so editing
     * LIST_COLUMNS moves it too.
     */
    public static final int GRID_SPAN_WIDE = LIST_COLUMNS;
    public static final float ROTATE_THRESHOLD = 0.05f;
    public static final int ICON_SIZE = 100;
    public static final int DRAW_STROKE_WIDTH = 6;
    public static final int LABEL_HEIGHT = 45;

    //edit imageView stroke margin
    public static final int STROKE_MARGIN = 25;
    public static final float SCALE_RATIO = 0.94f;
    public static final int TOOLBAR_HEIGHT = 40;
    //dialog item height
    public static final int ITEM_HEIGHT = 100;
    //dialog item width
    public static final int ITEM_WIDTH = 120;
    //image preview dialog width
    public static final int PREVIEW_WIDTH = 300;
    //image preview dialog height
    public static final int PREVIEW_HEIGHT = 250;
    //image thumbnail width
    public static final int THUMB_WIDTH = 200;
    //image max width
    public static final int IMAGE_MAX_WIDTH = 250;
    //image max height
    public static final int IMAGE_MAX_HEIGHT = 110;

    //options dialog max height
    public static final int DIALOG_HEIGHT = 200;
    //options dialog max width
    public static final int DIALOG_WIDTH = 300;
    //room name map
    public static HashMap<String, String> ROOM_NAMES = new HashMap<>();

    static {
        // ROOM_NAMES is a mutable, unsynchronized HashMap keyed by numeric strings from "-1" to
        // "18". Lookups must pass a String: get("4") gives 厨房, but get(4) with an Integer key
        // finds nothing and returns null, as does any id outside this range.
        ROOM_NAMES.put("-1", "房间");
        ROOM_NAMES.put("0", "其它");
        ROOM_NAMES.put("1", "客厅");
        ROOM_NAMES.put("2", "主卧");
        ROOM_NAMES.put("3", "次卧");
        ROOM_NAMES.put("4", "厨房");
        ROOM_NAMES.put("5", "餐厅");
        ROOM_NAMES.put("6", "卫生间");
        ROOM_NAMES.put("7", "书房");
        ROOM_NAMES.put("8", "阳台");
        ROOM_NAMES.put("9", "玄关");
        ROOM_NAMES.put("10", "儿童房");
        ROOM_NAMES.put("11", "储物室");
        ROOM_NAMES.put("12", "客餐厅");
        ROOM_NAMES.put("13", "门厅");
        ROOM_NAMES.put("14", "盥洗室");
        ROOM_NAMES.put("15", "露台");
        ROOM_NAMES.put("16", "入室花园");
        ROOM_NAMES.put("17", "多功能室");
        ROOM_NAMES.put("18", "步入室衣柜");
    }

    /**
     * BASE_URL_OPEN ends in a slash and most relative paths below have no leading slash. For
     * example, BASE_URL_OPEN + URL_LOGIN gives ".../measure/open/accountapi/new-login/" with
     * exactly one slash at the join.
     */
    public static final String BASE_URL_OPEN = "http://measure.example/measure/open/";
    public static final String BASE_URL_HOST = "http://measure.example";
    /**
     * URL_LOAD_CAD is already absolute and ends in "?no=", so the caller appends only the house
     * number.
     */
    public static final String URL_LOAD_CAD = "http://measure.example/measure/admin/mhouselayout/loadcad/?no=";
    public static final String URL_LOGIN = "accountapi/new-login/";
    public static final String URL_SEND_CODE = "sendmessage/validate/code/";
    /**
     * Fragments that end in "?" or "=", such as this one, the list, version-check, share and CAD
     * download paths, expect their query parameters to be appended straight after that character.
     */
    public static final String URL_CHECK_MOBILE = "accountapi/check/mobile?";
    public static final String URL_REGISTER = "accountapi/register/";
    public static final String URL_RESET_PASSWORD = "accountapi/reset/password/";
    public static final String URL_UPDATE_USER_INFO = "accountapi/userInfo/update/";
    public static final String URL_HOUSE_LAYOUT_LIST = "mhouselayout/list/new/?";
    public static final String URL_HOUSE_LAYOUT_DELETE = "mhouselayout/delete/new/";
    public static final String URL_HOUSE_LAYOUT_SAVE = "mhouselayout/save/new/";
    /**
     * This path starts with a slash. It joins cleanly onto BASE_URL_HOST, which has no trailing
     * slash, but after BASE_URL_OPEN it would produce a double slash.
     */
    public static final String URL_UPLOAD_FILE = "/upload/file";
    public static final String URL_UPDATE_AVATAR = "accountapi/avatar/update/";
    public static final String URL_SCENE_UPLOAD = "fieldnotes/sceneinfo/upload/";
    public static final String URL_SCENE_LIST = "fieldnotes/sceneinfo/list/";
    public static final String URL_SCENE_DELETE = "fieldnotes/sceneinfo/delete/";
    public static final String URL_VERSION_CHECK = "version/check?";
    //分享接口
    public static final String URL_SHARE = "share?no=";
    public static final String URL_UPLOAD_THUMB = "upload/uploadthumb/";
    public static final String URL_COURSES = "mhouselayout/courses/";
    public static final String URL_FAQ_LIST = "faq/list/";
    public static final String URL_FEEDBACK = "feedback/";

    /**
     * 10 * 1000 = 10000 ms, two and a half times REQUEST_TIMEOUT_MS (4000 ms). The two values are
     * separate, so changing one leaves the other alone.
     */
    public static final int NETWORK_TIMEOUT_MS = 10 * 1000;

    /**
     * These app-distribution addresses are complete URLs on an external host and are used as they
     * stand, not joined to BASE_URL_OPEN.
     */
    public static final String URL_PGYER_APP_KEY = "http://www.pgyer.com/apiv1/app/getAppKeyByShortcut";

    public static final String URL_PGYER_APP_VIEW = "http://www.pgyer.com/apiv1/app/view";

    /**
     * The concatenation of two constants is itself a compile-time constant. The result is the full
     * URL BASE_URL_OPEN + "version/update/info", and changing BASE_URL_OPEN changes it too.
     */
    public static final String URL_VERSION_UPDATE_INFO = BASE_URL_OPEN + "version/update/info";

    public static final String URL_PGYER_APP_PAGE = "http://www.pgyer.com/measureapp";

    /**
     * 下载项目清单列表
     **/
    public static final String URL_CHARGE_LIST_DOWNLOAD = "quotation/chargelist/download/";
    /**
     * 同步项目清单
     **/
    public static final String URL_CHARGE_LIST_SYNC = "quotation/chargelist/syncdata/";
    /**
     * 查询修改项目 --通用
     **/
    public static final String URL_CHARGE_LIST_MODIFY_TIME = "quotation/chargelist/modifytime/";
    /**
     * 下载报价
     **/
    public static final String URL_DOWNLOAD = "quotation/download/";
    /**
     * 同步报价
     **/
    public static final String URL_QUOTATION_SYNC = "quotation/sync/";
    /**
     * 下载服务套餐列表
     **/
    public static final String URL_SERVICE_SUIT_DOWNLOAD = "quotation/servicesuit/download/";

    public static final String URL_QUOTATION_SHARE = "quotation/share/?no=";

    //获取项目清单的城市列表
    public static final String URL_CHARGE_LIST_CHECK_CITY = "quotation/chargelist/checkcity/";

    //查询重点说明
    public static final String URL_QUOTE_EXPLAIN = "quote/explain/";

    /**
     * 下载外包中改造方案
     **/
    public static final String URL_DESIGN_REQUEST_DOWNLOAD = "designrequest/download/";
    /**
     * 同步外包中方案
     **/
    public static final String URL_DESIGN_REQUEST_SYNC = "designrequest/syncdate/";
    public static final String URL_DESIGN_REVIEW = "design/review/";
    /**
     * 下载外包服务列表
     **/
    public static final String URL_DESIGN_REQUEST_SERVICES = "designrequest/services/";

    /**
     * 分享外包Url
     **/
    public static final String URL_DESIGN_SHARE = "design/share/";
    /**
     * 取消外包申请接口
     **/
    public static final String URL_DESIGN_REQUEST_CANCEL = "designrequest/cancel/";
    /**
     * 上传/修改 开工前评估
     **/
    public static String URL_DESIGN_EVALUATE_UPLOAD = "designevaluate/upload/";
    /**
     * 下载开工前评估
     **/
    public static final String URL_DESIGN_EVALUATE_DOWNLOAD = "designevaluate/download/";
    /**
     * 上传/修改 设计需求说明
     **/
    public static final String URL_DESIGN_DEMAND_UPLOAD = "designdemand/upload/";
    /**
     * 下载设计需求说明
     **/
    public static final String URL_DESIGN_DEMAND_DOWNLOAD = "designdemand/download/";

    /**
     * 提交外包订单
     **/
    public static final String URL_DESIGN_ORDER_SUBMIT = "designorder/submit/";

    /**
     * 取消外包订单
     **/
    public static final String URL_DESIGN_ORDER_CANCEL = "designorder/cancel/";

    /**
     * 支付外包订单
     **/
    public static final String URL_DESIGN_ORDER_PAY = "designorder/pay/";

    /**
     * 下载外包订单设计方案信息
     **/

    public static final String URL_DESIGN = "design/";

    /**
     * 紧急下单
     **/
    public static final String URL_DESIGN_DEMAND_URGENT = "designdemand/urgentUpdate/";
    /**
     * 获得户币充值记录
     **/
    public static final String URL_FCOIN_RECORDS = "fcoin/records/";

    /**
     * 查询剩余户币
     **/
    public static final String URL_FCOIN_REMAIN = "fcoin/remain/";

    /**
     * 获得户币充值
     **/
    public static final String URL_FCOIN_ORDER = "fcoin/order/";
    /**
     * 户币使用说明
     **/
    public static final String URL_FCOIN_INSTRUCTION = "fcoin/instruction/";

    /**
     * 获取户币订单结果
     **/
    public static final String URL_FCOIN_ORDER_STATUS = "fcoin/order/status/";
    /**
     * 户币兑换码兑换
     **/
    public static final String URL_FCOIN_EXCHANGE = "fcoin/exchange";

    /**
     * 上传参考文件
     **/
    public static final String URL_DESIGN_REFERENCE_UPLOAD = "designreference/upload/";
    /**
     * 下载设计需求服务列表
     **/
    public static final String URL_DESIGN_DEMAND_SERVICES = "designdemand/services/";

    /**
     * 查询订单详情
     **/
    public static final String URL_DESIGN_ORDER_DETAIL = "designorder/detail/";

    /**
     * 删除附件
     **/
    public static final String URL_DESIGN_REFERENCE_DELETE = "designreference/delete/";

    /**
     * 查询升级收费规则
     **/
    public static final String URL_DESIGN_DEMAND_INSTRUCTION = "designdemand/instruction/";

    /**
     * 工长激活
     */
    public static final String URL_MUSER_ACTIVE = "accountapi/muser/active/";

    /**
     * 扫二维码激活工长
     */
    public static final String URL_MUSER_ACTIVE_QR = "accountapi/muser/active/QR/";

    /**
     * 下载项目清单列表
     **/
    public static final String URL_NEW_CHARGE_LIST_DOWNLOAD = "new-quotation/chargelist/download/";
    /**
     * 同步项目清单
     **/
    public static final String URL_NEW_CHARGE_LIST_SYNC = "new-quotation/chargelist/syncdata/";
    /**
     * 同步服务套餐
     **/
    public static final String URL_NEW_SERVICE_SUIT_SYNC = "new-quotation/servicesuit/syncdata/";
    /**
     * 下载服务套餐
     **/
    public static final String URL_NEW_SERVICE_SUIT_DOWNLOAD = "new-quotation/servicesuit/download/";

    /**
     * 快速报价重置Url
     **/
    public static final String URL_NEW_QUOTATION_RESET = "new-quotation/reset/";

    /**
     * 日历日程上传
     **/
    public static final String URL_CALENDAR_UPLOAD = "calendar/upload/";

    /**
     * 下载日历上的日程
     **/
    public static final String URL_CALENDAR_DOWNLOAD = "calendar/download/";

    /**
     * 删除日历上的日程
     **/
    public static final String URL_CALENDAR_DELETE = "calendar/delete/";

    /**
     * 上传行为
     **/
    public static final String URL_BEHAVIOR_SYNC = "behavior/sync/";

    /**
     * 工长推荐
     **/
    public static final String URL_FRIEND_INVITE = "friend/invite/?user_id=%s&device_token=%s";


    public static final String URL_OBJ_UPLOAD = "mhouselayout/upload-obj/";

    /**
     * 单一模式开启标记
     **/
    public static final int MODE_ON = 1;
    /**
     * 单一模式关闭标记
     **/
    public static final int MODE_OFF = 0;
    /**
     * 单一模式开启标记
     **/
    public static final int STATUS_ON = 1;
    /**
     * 单一模式关闭标记
     **/
    public static final int STATUS_OFF = 0;
    /**
     * 平法绘制是否需要常量
     **/
    public static final float PI_APPROXIMATION = 3.14f;

    public static final String URL_CONFIG = "config/";
    /**
     * The notice text is a fixed Chinese message shown as it stands; it is not a path or a key.
     */
    public static final String NOTICE_USE_APP = "请去使用抢工长APP";

    /**
     * CAD上传公式
     **/
    public static final String URL_CAD_EXPLAIN = "cad/explain/";

    /**
     * CAD图像上传
     **/
    public static final String URL_CAD_INFO_UPLOAD = "cad_info/upload/";

    /**
     * CAD图像下载
     **/
    public static final String URL_CAD_INFO_DOWNLOAD = "cad_info/download?";

    /**
     * 是否过期
     **/
    public static final String KEY_CODE_EXPIRE = "code_expire";

    /**
     * 下载过期弹框
     **/
    public static final String URL_EXPIRE_POPUPS = "expire_popups?";

    /**
     * 下载材料文件
     **/
    public static final String URL_MATERIALS_XLSX_SHARE = "share/materials/xlsx/?no=";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 恢复画布尺寸限制的默认值
     **/
    public static void resetCanvasLimits() {
        // These literals must match the starting values of CANVAS_HEIGHT_LIMIT and
        // CANVAS_WIDTH_LIMIT. Nothing links them to DEFAULT_WALL_HEIGHT or DEFAULT_WALL_LENGTH,
        // and the method takes no lock, so a concurrent writer can interleave with it.
        CANVAS_HEIGHT_LIMIT = 2800;
        CANVAS_WIDTH_LIMIT = 240;
    }

    /**
     * 关闭或者开启墙壁修正按钮
     **/
    public static boolean isWallCorrectEnabled(Context context) {
        // The stored flag "wall_correct" is read through AppUtils2.getBoolean with the application
        // context rather than the caller's, and with true as the last argument.
        return AppUtils2.getBoolean(context.getApplicationContext(), "wall_correct", true);
    }

    /**
     * 量房中图层标记
     */
    public static final int FLAG_ON = 1;
    /**
     * FLAG_ON/FLAG_OFF, MODE_ON/MODE_OFF and STATUS_ON/STATUS_OFF all equal 1 and 0. Mixing them
     * up compiles and still compares equal, so only the names tell them apart.
     */
    public static final int FLAG_OFF = 0;

    //组件区域名称
    public static String UNIT_QUANTITY = "件个根块次天项";
    /**
     * The unit strings have no separators and are not final. A containment test matches any run of
     * characters, so "米平米㎡".contains("平米") and .contains("米") are both true.
     */
    public static String UNIT_AREA = "米平米㎡";

    /**
     * The names are separated by single spaces; split(" ") yields 26 tokens, among them "客卧书房" and
     * "玄关储物间" as single entries. This list is separate from ROOM_NAMES: 走廊, for example, appears
     * here and not there.
     */
    public static final String ROOM_TYPE_NAMES = "门厅 客厅 餐厅 客餐厅 走廊 主卧 次卧 客卧书房 儿童房 老人房 阳台 露台 主卫 次卫 客卫 厨房 中厨 西厨 玄关储物间 保姆间 衣帽间 影音室 多功能室 入室花园 步入室衣柜 其它";

    /**
     * sharePreferences中的的key值
     **/
    public static final String KEY_HOUSE_NO = "houseNo";  //存储当前户型的No

    /**
     * GlideCache builds its own "/houseimgs/" path from a separate literal, so changing this
     * constant does not move that cache.
     */
    public static final String HOUSE_IMAGES_DIR = "/houseimgs/";

    /**
     * 编辑页面首次进来是否展示3D
     **/
    public static final String KEY_SHOW_3D = "show_3d";

    /**
     * 3D页面首次进来是否展示引导界面
     **/
    public static final String KEY_SKETCH_GUIDE = "sketch_guide";

    /**
     * 建表时保存的标签
     **/
    public static final String KEY_TABLE_CREATE_HOUSE_LAYOUT = "house_layout_table_create";


    // 引导获取微信公众号
    public static final String KEY_WECHAT_OFFICIAL_ACCOUNT = "key_WeChat_official_account";
    //引导加入QQ群

    public static final String KEY_QQ_GROUP_ID = "key_QQ_group_id";  //QQ群的id

    public static final String KEY_QQ_GROUP_KEY = "key_QQ_group_key";  //QQ群的key
    // 提供咨询的客服号码
    public static final String KEY_KEFU_NUMBER = "key_kefu_number";

    // 提供咨询的设备
    public static final String KEY_DEVICE_FACTORY = "device_factory";


    public static final String KEY_QQ_ID = "key_QQ_id";

    public static final String KEY_QQ_KEY = "key_QQ_key";

    /**
     * 放开限制的服务器返回码
     **/
    public static final String EXEMPT_CODES = "10015 10111 10112 10113 10114 10201 10203 10204 10105";

    /**
     * 修改密码URL
     */
    public static final String URL_MODIFY_PASSWORD = "accountapi/modify/password/";
}
