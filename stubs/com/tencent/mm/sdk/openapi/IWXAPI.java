// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (SDK not served under this
// package).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** True when the request was handed to WeChat. */
    boolean sendReq(PayReq req);
}
