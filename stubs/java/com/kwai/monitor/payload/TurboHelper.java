// Stand-in for Kuaishou Turbo's channel reader (not served here): the text of the installed APK's
// META-INF/turbo_channel entry, null when absent.
package com.kwai.monitor.payload;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

public class TurboHelper {
    public static String getChannel(Context context) {
        return HumeSDK.readApkEntry(context, "META-INF/turbo_channel");
    }
}
