// Stand-in for Ocean Engine's Hume channel reader (not served here): the text of the installed APK's
// META-INF/hume_channel entry, null when absent.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        return readApkEntry(context, "META-INF/hume_channel");
    }

    public static String readApkEntry(Context context, String name) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(name);
            if (entry == null) {
                return null;
            }
            InputStream in = apk.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
