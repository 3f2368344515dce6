// Replacement for Android_CN_OAID (not served here): reads the OAID that a vendor's system keeps in the
// global settings ("pps_oaid"); a device without it has no OAID service.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceID {
    private static String vendorOAID(Context context) {
        return Settings.Global.getString(context.getContentResolver(), "pps_oaid");
    }

    public static boolean supportedOAID(Context context) {
        return !TextUtils.isEmpty(vendorOAID(context));
    }

    public static void getOAID(Context context, IGetter getter) {
        String oaid = vendorOAID(context);
        if (TextUtils.isEmpty(oaid)) {
            getter.onOAIDGetError(new IllegalStateException("no OAID service on this device"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
