// Stand-in for Kuaishou Turbo's SDK (an ad platform, not served here): logs each call.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    public static void init(TurboConfig config) {
        Log.d("TurboAgent", "init appId=" + config.appId + " appName=" + config.appName + " debug=" + config.enableDebug);
    }

    public static void onAppActive() { Log.d("TurboAgent", "onAppActive"); }
    public static void onRegister() { Log.d("TurboAgent", "onRegister"); }
    public static void onOrderPayed(double amount) { Log.d("TurboAgent", "onOrderPayed " + amount); }
    public static void onPay(double amount) { Log.d("TurboAgent", "onPay " + amount); }
}
