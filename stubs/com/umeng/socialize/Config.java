// Stand-in for Umeng share's com.umeng.socialize.Config (Umeng share is not on Maven Central).
package com.umeng.socialize;

public class Config {
    /** Whether a shared link is loaded to fetch its page; nothing is shared here. */
    public static boolean isloadUrl;
}
