package com.teltedor.measure.model;

/**
 * Authorization state holder; is_expire and is_popups are strings, not ints.
 */
public class ExpireInfo {
    //是否授权
    public int current_state;
    //如果授权时间过期 则提示需要续费用的信息
    public String state_message;
    public long register_date;
    //是否可以使用蓝牙
    public int bluetooth_enabled;
    //用户类型
    public int usertype;
    //激活剩余时间
    public String active_expired_time;
    //用户是否被激活
    public int is_user_active;
    //是否已过期
    public String is_expire;
    //是否显示效果图弹框
    public String is_popups;
}
