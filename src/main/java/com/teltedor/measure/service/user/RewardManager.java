/*
 * Asks the server to credit the logged-in user with points for a reward event. When the server
 * accepts, a toast names the event and the points added. Each REWARD_ constant is both the type
 * sent to IntegrateApi.addIntegrate and the key into the label table filled in the static block.
 * Failed requests and non-success replies show nothing.
 */
package com.teltedor.measure.service.user;

import android.content.Context;
import android.util.SparseArray;

import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserIntegrate;
import com.teltedor.measure.service.integrate.IntegrateApi;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.widget.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 奖励管理，用户获得积分后回显示
 */
public class RewardManager {

    private static final String TAG = "b";

    private static final boolean ENABLED = true;

    public static final int REWARD_REGISTER = 2;			// 注册
    public static final int REWARD_PROFILE = 3;				// 完善个人资料
    public static final int REWARD_LOGIN = 4;				// 登录
    public static final int REWARD_LOGIN_3_DAYS = 5;		// 连续3天登录
    public static final int REWARD_LOGIN_7_DAYS = 6;		// 连续7天登录
    public static final int REWARD_SHARE_QUOTE = 7;			// 分享报价单
    public static final int REWARD_SHARE_LAYOUT = 8;		// 分享户型
    public static final int REWARD_LAYOUT_DETAIL = 9;		// 完善户型详情
    public static final int REWARD_SYNC_LAYOUT = 10;		// 同步户型
    public static final int REWARD_CASE_RECORD = 11;		// 案场记录
    public static final int REWARD_INVITE_FRIEND = 12;		// 邀请好友
    public static final int REWARD_REGISTER_APP = 13;		// 注册
    public static final int REWARD_SCHEDULE = 14;			// 设置日程
    public static final int REWARD_ACTIVITY = 15;			// 活动奖励
    public static final int REWARD_INVITED_REGISTER = 16;	// 被邀请的好友注册

    /**
     * Maps each REWARD_ code from 2 to 16 to the label shown in the toast; codes 2 and 13 share
     * the same label.
     */
    private static SparseArray<String> rewardMessages = new SparseArray<String>();

    static {
        rewardMessages.append(REWARD_REGISTER, "注册成功");
        rewardMessages.append(REWARD_PROFILE, "完善个人信息");
        rewardMessages.append(REWARD_LOGIN, "登录成功");
        rewardMessages.append(REWARD_LOGIN_3_DAYS, "连续3天登录");
        rewardMessages.append(REWARD_LOGIN_7_DAYS, "连续7天登录");
        rewardMessages.append(REWARD_SHARE_QUOTE, "分享报价单");
        rewardMessages.append(REWARD_SHARE_LAYOUT, "分享户型");
        rewardMessages.append(REWARD_LAYOUT_DETAIL, "完善户型详情");
        rewardMessages.append(REWARD_SYNC_LAYOUT, "同步户型");
        rewardMessages.append(REWARD_CASE_RECORD, "案场记录");
        rewardMessages.append(REWARD_INVITE_FRIEND, "邀请好友");
        rewardMessages.append(REWARD_REGISTER_APP, "注册成功");
        rewardMessages.append(REWARD_SCHEDULE, "设置日程");
        rewardMessages.append(REWARD_ACTIVITY, "活动奖励");
        rewardMessages.append(REWARD_INVITED_REGISTER, "邀请的好友注册成功");
    }

    /**
     * Reads the user id through a UserManager built on the application context, then sends the
     * type. The reply arrives later in the listener below, which uses the caller's context for the
     * toast.
     */
    public static void grantReward(final Context context, final int type) {

        final UserManager userManager = new UserManager(context.getApplicationContext());
        String userId = userManager.getUserId();

        Response.Listener listener = new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                // The untyped listener receives a raw Object, which is cast unchecked to
                // ResultMsg<UserIntegrate>.
                showIntegrate((ResultMsg<UserIntegrate>) response);
            }

            public void showIntegrate(ResultMsg<UserIntegrate> userIntegrate) {
                    // Only result code "10000" counts as success. Example: type REWARD_LOGIN (4)
                    // with an amount of 5 shows "登录成功+5福币".
                    if (userIntegrate != null && "10000".equals(userIntegrate.getcode() )) {
                        String showMessage =  rewardMessages.get(type) +
                                    "+" + userIntegrate.getdata().amount + "福币";
                        showMessage(context, showMessage);
                        Logger.e(TAG, "acme money integrate is add ,type is " +
                                rewardMessages.get(type));
                    }
            }
        };

        // Errors are ignored, so the user sees no message when the request fails.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };

        IntegrateApi.addIntegrate(userId, type, listener, errorListener);

    }

    private static void showMessage(Context context, String message){
        ToastUtil.show(context,message);
    }
}
