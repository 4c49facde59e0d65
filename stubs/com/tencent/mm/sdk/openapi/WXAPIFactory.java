// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (SDK not served under this
// package). Billing: there is no WeChat payment here, so no pay request is ever sent and nothing
// gets paid; registering needs the WeChat app installed. Only a test may put its own api in place
// (setApiForTest).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static IWXAPI testApi;

    /** For tests only: the api createWXAPI returns, or null for the unpaid one. */
    public static void setApiForTest(IWXAPI api) {
        testApi = api;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        if (testApi != null) {
            return testApi;
        }
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return id != null && !id.isEmpty();
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
