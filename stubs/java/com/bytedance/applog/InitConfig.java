// Stand-in for Ocean Engine's AppLog SDK (an ad platform, not served here): keeps and logs the settings.
package com.bytedance.applog;

import android.util.Log;

public class InitConfig {
    final String appId, channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) { Log.d("AppLog", "setUriConfig " + uriConfig); }
    public void setImeiEnable(boolean enable) { Log.d("AppLog", "setImeiEnable " + enable); }
    public void setAutoTrackEnabled(boolean enable) { Log.d("AppLog", "setAutoTrackEnabled " + enable); }
    public void setLogEnable(boolean enable) { Log.d("AppLog", "setLogEnable " + enable); }
    public void setEnablePlay(boolean enable) { Log.d("AppLog", "setEnablePlay " + enable); }
}
