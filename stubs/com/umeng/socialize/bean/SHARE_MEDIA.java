// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (not on Maven Central): the
// platforms the app offers, with the app package each needs and its name on the share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信朋友圈"),
    QQ("com.tencent.mobileqq", "QQ");

    public final String appPackage;
    public final String showWord;

    SHARE_MEDIA(String appPackage, String showWord) {
        this.appPackage = appPackage;
        this.showWord = showWord;
    }
}
