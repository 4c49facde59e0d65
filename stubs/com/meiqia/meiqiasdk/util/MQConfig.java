// Stand-in for the Meiqia chat SDK's com.meiqia.meiqiasdk.util.MQConfig (SDK not on Maven Central).
package com.meiqia.meiqiasdk.util;

public class MQConfig {
    /** Show the client's own avatar in the chat. */
    public static boolean isShowClientAvatar;
}
