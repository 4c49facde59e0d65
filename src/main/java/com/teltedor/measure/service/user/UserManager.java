/*
 * Keeps the signed-in user's state in the private SharedPreferences file "LFB_CONFIG" and keeps
 * Umeng push aliases in step with it. saveUserInfo stores a JSON snapshot plus separate keys for
 * id, active flag, token and avatar, sets the login flag, then binds an alias; logout removes the
 * alias before clearing id, flag and token. Per-user flags append the current user id to their
 * key, so they read differently once the id is cleared. Membership values are written with commit
 * and always read back from prefs, the instance fields only mirroring the last value.
 */
package com.teltedor.measure.service.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.model.UserInfo;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 用户管理类
 */
public class UserManager {

    // 用户id
    private static final String USER_ID_KEY = "user_id";
    /**
     * Holds the whole UserInfo as JSON; when it is empty, getUserInfo rebuilds it from older
     * separate keys.
     */
    private static final String USER_INFO_KEY = "user_info";
    //登陆标记位
    private static final String LOGIN_FLAG_KEY = "login_flag";
    //用户激活标记位 1:激活
    private static final String USER_ACTIVE_KEY = "user_active";

    private static final String USER_BLUETOOTH_ENABLE = "USER_BLUETOOTH_ENABLE";

    //登录token
    private static final String LOGIN_TOKEN_KEY = "login_token";
    // 用户设备token
    private static final String DEVICE_TOKEN_KEY = "device_token";
    // 设备激活别名
    public static final String ALIAS_ACTIVED = "IFUWO_LFB_ACTIVED";
    // 设备未激活别名
    public static final String ALIAS_NO_ACTIVE = "IFUWO_LFB_NO_ACTIVE";

    /**
     * These membership keys are written synchronously with commit, unlike most other keys here,
     * which use apply.
     */
    private static final String USER_TYPE = "USER_TYPE";
    private static final String USER_EXPIRE = "USER_EXPIRE";
    private static final String USER_EXPIRE_TIME = "USER_EXPIRE_TIME";

    private SharedPreferences prefs;
    private Context appContext;

    private int userType;
    private int expire;
    private String expireTime;
    private int bluetoothEnable;

    private static final String TAG = "UserManager";

    /**
     * Keeps the application context rather than the caller's, for the version-code lookup in
     * forceLogoutOnVersion.
     */
    public UserManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences("LFB_CONFIG", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string, not null, when no id is stored, including after logout.
     */
    public String getUserId() {
        return prefs.getString(USER_ID_KEY, "");
    }

    public void setUserId(String userId) {
        prefs.edit().putString(USER_ID_KEY, userId).apply();
    }

    /**
     * A null argument is ignored, and any exception is swallowed, so callers get no signal that
     * saving failed.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        try {
            String userInfoString = new Gson().toJson(userInfo);
            //保存用户信息
            prefs.edit().putString(USER_INFO_KEY, userInfoString).apply();
            //保存userId
            setUserId(userInfo.getUserId());
            // Also written under the older "userId" key, which the fallback path of getUserInfo
            // reads.
            prefs.edit().putString("userId", userInfo.getUserId()).apply();
            //保存激活状态
            prefs.edit().putInt(USER_ACTIVE_KEY, userInfo.if_active).apply();
            //保存LOGIN_TOKEN_KEY
            prefs.edit().putString(LOGIN_TOKEN_KEY, userInfo.token).apply();
            //保存头像
            prefs.edit().putString("avatar", userInfo.avatar_url).apply();
            //标记登陆状态
            setLoggedIn();
            //绑定别名
            bindAlias(userInfo.if_active);
        } catch (Exception e) {}
    }


    /**
     * With no JSON stored, builds a UserInfo from the older keys with defaults (sex "M", city_id
     * "-1") and saves it as JSON, so the next call parses JSON instead. A parse failure returns
     * null.
     */
    public UserInfo getUserInfo() {
        try {
            String userInfoString = prefs.getString(USER_INFO_KEY, "");
            if (TextUtils.isEmpty(userInfoString)) {
                UserInfo userInfo = new UserInfo();
                //版本兼容问题
                userInfo.mobile = prefs.getString("mobile", "");
                userInfo.email = prefs.getString("email", "");
                userInfo.first_name = prefs.getString("name", "示例网友");
                userInfo.province_name = prefs.getString("province", "");
                userInfo.city = prefs.getString("city", "");
                userInfo.sex = prefs.getString("sex", "M");
                userInfo.user_id = prefs.getString("userId", "");
                userInfo.city_id = prefs.getString("cityId", "-1");
                //保存
                String userInfoJson = new Gson().toJson(userInfo);
                prefs.edit().putString(USER_INFO_KEY, userInfoJson).apply();
                return userInfo;
            } else {
                return new Gson().fromJson(userInfoString, UserInfo.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断用户是否已经登录
     */
    public boolean isLoggedIn() {
        // The flag is a string; anything other than "1", including the default "0", means logged
        // out.
        String loginFlag = prefs.getString(LOGIN_FLAG_KEY, "0");
        return "1".equals(loginFlag);
    }

    /**
     * 标记登陆状态为已登录
     */
    public void setLoggedIn() {
        try {
            prefs.edit().putString(LOGIN_FLAG_KEY, "1").apply();
        } catch (Exception e) {}
    }

    public void logout() {
        // Runs before the lines below clear user_id, so the alias is removed for the current
        // user id and active state rather than an empty id.
        removeAlias2(getUserActive());
        try {
            // One editor and a single apply, so these four values change together. user_info, the
            // active flag and the avatar are left in place.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(USER_ID_KEY, "");
            editor.putString(LOGIN_FLAG_KEY, "0");
            editor.putLong("last_refresh_time", 0);
            editor.putString(LOGIN_TOKEN_KEY, "");
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断功能权限是否充足
     */
    public boolean isVipType() {
        // Types 2 and 3 count as VIP; an unset type reads as 1 and does not.
        int userType = getUserType();
        return (userType == 2) || (userType == 3);
    }

    /**
     * 体验版用户（类型 1），体验期未过
     */
    public boolean isDemoUser() {
        // isExpired() is true while the membership is valid (stored 1), as CadHomeFragment reads it.
        return getUserType() == 1 && isExpired();
    }

    /**
     * 获取用户激活标志状态
     */
    public int getUserActive() {
        // -1 when never saved; the alias methods treat every value except 1 as not active.
        return prefs.getInt(USER_ACTIVE_KEY, -1);
    }

    /**
     * 设备激活
     */
    public void activate() {
        // Goes through saveUserActive, whose commit writes before returning.
        saveUserActive(1);
    }

    /**
     * 保存用户激活状态到SP
     */
    public void saveUserActive(int userActive) {
        //保存到SP
        prefs.edit().putInt(USER_ACTIVE_KEY, userActive).commit();
    }

    /**
     * Runs on a new thread and returns before it finishes; a uuid is generated only when none is
     * stored, so repeated calls keep the first one.
     */
    public void ensureUuid() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getUuid())) {
                    prefs.edit().putString("uuid", IdGenerator.randomUuid()).apply();
                }
            }
        }).start();
    }

    private String getUuid() {
        return prefs.getString("uuid", "");

    }

    public String getLoginToken() {
        return prefs.getString(LOGIN_TOKEN_KEY, "");
    }

    public void setSketchGuideShown() {
        // With the user id cleared after logout, every logged-out session shares the key
        // "sketch_guide_".
        prefs.edit().putBoolean("sketch_guide_" + getUserId(), true).apply();
    }

    public boolean isSketchGuideShown() {
        return prefs.getBoolean("sketch_guide_" + getUserId(), false);
    }

    public boolean isHouseLayoutTableCreated() {
        return prefs.getBoolean("house_layout_table_create_" + getUserId(), false);
    }

    public void setHouseLayoutTableCreated() {
        prefs.edit().putBoolean("house_layout_table_create_" + getUserId(), true).apply();
    }

    public void saveDeviceToken(String token) {
        // Null or empty tokens are skipped, leaving the previously saved token.
        if (!TextUtils.isEmpty(token)) {
            prefs.edit().putString(DEVICE_TOKEN_KEY, token).apply();
        }
    }

    /**
     * 绑定用户别名
     */
    public void bindAlias(int ifActive) {
        String userId = getUserId();
        if (userId == null) {
            Logger.d(TAG, "userId is null when setAlias ");
            return;
        }
        PushAgent umAgent = PushAgent.getInstance(FWApplication.getInstance());
        // An ifActive of 1 selects ALIAS_ACTIVED and any other value selects ALIAS_NO_ACTIVE. The
        // callback only logs the result.
        umAgent.addAlias(userId, ifActive == 1 ? ALIAS_ACTIVED : ALIAS_NO_ACTIVE, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Logger.e(TAG, "umeng callback :" + message);
            }
        });
    }

    /**
     * 解绑用户别名
     */
    public void removeAlias2(int ifActive) {
        String userId = getUserId();
        if (userId == null) {
            Logger.d(TAG, "userId is null when removeAlias ");
            return;
        }
        PushAgent umAgent = PushAgent.getInstance(FWApplication.getInstance());
        // Removes the same alias type that bindAlias would add for this active state, so pass the
        // state that was bound.
        umAgent.removeAlias(userId, ifActive == 1 ? ALIAS_ACTIVED : ALIAS_NO_ACTIVE, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Logger.e(TAG, "umeng callback :" + message);
            }
        });
    }

    public String getDeviceToken() {
        return prefs.getString(DEVICE_TOKEN_KEY, "");
    }

    public void removeNoActiveAlias() {
        try {
            String userId = getUserId();
            if (userId == null) {
                Logger.d(TAG, "userId is null when removeAlias ");
                return;
            }
            PushAgent umAgent = PushAgent.getInstance(FWApplication.getInstance());
            // When the removal callback fires, bindAlias(1) runs without checking isSuccess,
            // moving the user to the activated alias.
            umAgent.removeAlias(userId, ALIAS_NO_ACTIVE, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    Logger.e(TAG, "umeng callback :" + message);
                    //绑定新的用户别名
                    bindAlias(1);
                }
            });

        } catch (Exception e) {}
    }

    /**
     * The argument is a minimum version code. Example: argument 30, installed version 32 logs out
     * once and sets "hasLogout_32"; later launches on 32 skip it, while version 33 uses a new key
     * and logs out again.
     */
    public void forceLogoutOnVersion(int array) {
        int versionCode = AppUtils.getVersionCode(appContext);
        if (versionCode >= array && !prefs.getBoolean("hasLogout_" + versionCode, false)) {
            logout();
            prefs.edit().putBoolean("hasLogout_" + versionCode, true).apply();
        }
    }

    public void setExpire(int expire) {
        this.expire = expire;
        // Sets the field and the stored value. getExpire returns only the field, which stays 0 in
        // a new instance until this runs.
        prefs.edit().putInt(USER_EXPIRE, expire).commit();
    }

    public boolean isExpired() {
        // True only when the stored value is 1; the default -1 reads as false.
        return prefs.getInt(USER_EXPIRE, -1) == 1;
    }

    public int getExpire() {
        return expire;
    }

    public void setUserType(int type) {
        this.userType = type;
        prefs.edit().putInt(USER_TYPE, type).commit();
    }

    public int getUserType() {
        // An unset type reads as 1, the trial type that isDemoUser checks.
        userType = prefs.getInt(USER_TYPE, 1);
        return userType;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
        prefs.edit().putString(USER_EXPIRE_TIME, expireTime).commit();
    }

    public String getExpireTime() {
        // Returns an empty string when no expiry time is stored.
        expireTime = prefs.getString(USER_EXPIRE_TIME, "");
        return expireTime;
    }

    public void setBluetoothEnable(int enable) {
        this.bluetoothEnable = enable;
        prefs.edit().putInt(USER_BLUETOOTH_ENABLE, enable).commit();
    }

    public int getBluetoothEnable() {
        // An unset value reads as 1.
        bluetoothEnable = prefs.getInt(USER_BLUETOOTH_ENABLE, 1);
        return bluetoothEnable;
    }
}
