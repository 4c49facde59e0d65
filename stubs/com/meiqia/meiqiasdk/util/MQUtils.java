// Stand-in for the Meiqia chat SDK's com.meiqia.meiqiasdk.util.MQUtils (SDK not on Maven Central).
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.widget.Toast;

public class MQUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
