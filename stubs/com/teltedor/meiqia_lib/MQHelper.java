// Stand-in for the maker's Meiqia module com.teltedor.meiqia_lib.MQHelper, a wrapper over the
// Meiqia chat SDK (neither can be had). There is no chat service here: opening a conversation
// tells the user that the online service is unavailable.
package com.teltedor.meiqia_lib;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class MQHelper {

    public static void conversationWrapper(Context context, HashMap<String, String> clientInfo) {
        Toast.makeText(context, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
