// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (SDK not served under this
// package): a pay request built from the server's order.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
