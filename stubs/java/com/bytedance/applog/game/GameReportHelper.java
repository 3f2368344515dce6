// Stand-in for Ocean Engine's AppLog game events (an ad platform, not served here): logs each call.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        Log.d("AppLog", "onEventRegister " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        Log.d("AppLog", "onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }
}
