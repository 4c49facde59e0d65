// Stand-in for Umeng push's com.umeng.message.UTrack (push service not reachable here).
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
