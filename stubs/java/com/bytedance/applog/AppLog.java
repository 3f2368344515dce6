// Stand-in for Ocean Engine's AppLog SDK (an ad platform, not served here): logs each call.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    public static void setEncryptAndCompress(boolean enable) {
        Log.d("AppLog", "setEncryptAndCompress " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.d("AppLog", "init appId=" + config.appId + " channel=" + config.channel);
    }

    public static void setUserUniqueID(String id) {
        Log.d("AppLog", "setUserUniqueID " + id);
    }
}
