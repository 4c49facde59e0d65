package com.teltedor.measure.model;

import java.util.List;

/**
 * Home page configuration: customer service contacts, the VR entry, the banners and the makes of
 * rangefinder the app may pair with.
 */
public class CustomServiceInfo {
    public String wechat_id;
    public String qq_group_id;
    public String qq_group_key;
    public String phone;
    public List<String> instrument_limit;
    public String vr_title;
    public String vr_url;
    public boolean android_show_3d;
    public List<Banner> banners;
}
