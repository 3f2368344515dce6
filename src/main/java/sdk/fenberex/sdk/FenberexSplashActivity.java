/*
 * Runs a splash screen that reads its settings through META_INF and then either shows a privacy
 * consent dialog or closes itself after a short delay. The dialog appears only on first start, and
 * only when the privacy key is present or the game id is missing. The first-start flag is stored
 * in private SharedPreferences. It is cleared either when the user accepts the dialog or right
 * away on the no-dialog path. Both paths end by calling the subclass's onSplashStop and then
 * finish, and the back key is swallowed the whole time.
 */
package sdk.fenberex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.walle.WalleChannelReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class FenberexSplashActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }

    public void isFirstStart(){

        // Only whether these keys exist matters here; the text of the privacy key is never read.
        String gameId = META_INF(FenberexSplashActivity.this,"fenberex_gameid");
        String privacy_show = META_INF(FenberexSplashActivity.this,"fenberex_privacy_show");
        boolean b_privacy_show = true;

        if(privacy_show == null){
            b_privacy_show = false;
        }

        // A missing game id forces the dialog even when the privacy key is absent. For example,
        // with no game id and no privacy key the dialog still shows.
        if(gameId == null) b_privacy_show = true;

        String url_yonghu = META_INF(FenberexSplashActivity.this,"fenberex_url_yonghu");
        // When no agreement page is configured, built-in default pages are used for both links.
        if(url_yonghu == null)url_yonghu = "http://pages.example/active/gameAndDown?agreement_id=2&agent_id=99104";

        String url_yinsi = META_INF(FenberexSplashActivity.this,"fenberex_url_yinsi");
        if(url_yinsi == null)url_yinsi = "http://pages.example/active/gameAndDown?agreement_id=1&agent_id=99104";

        SharedPreferences preferences = getSharedPreferences("ZSY_FIRST_START",MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first start until one of the two
        // branches below writes false.
        boolean isFirst = preferences.getBoolean("FIRST_START",true);

        if(isFirst && b_privacy_show){

            AlertDialog.Builder build = new AlertDialog.Builder(FenberexSplashActivity.this);

            String packageName = FenberexSplashActivity.this.getPackageName();
            Resources res = getResources();
            // The layout and view ids are looked up by name at runtime, so the host app must ship
            // resources with exactly these names.
            int i_privacy_show = res.getIdentifier("zsy_dialog_privacy_show", "layout", packageName);
            View view = LayoutInflater.from(this).inflate(i_privacy_show, null);
            build.setView(view);
            // Being non-cancelable, together with the swallowed back key, leaves the accept button
            // as the only way past the dialog.
            build.setCancelable(false);
            AlertDialog dialog = build.show();

            // Clearing the window background lets the inflated layout supply its own look.
            dialog.getWindow().getDecorView().setBackground(null);
            int i_but_ok = res.getIdentifier("but_ok", "id", packageName);
            TextView but_ok = view.findViewById(i_but_ok);

            int i_but_return = res.getIdentifier("but_return", "id", packageName);
            TextView but_return = view.findViewById(i_but_return);

            int i_YongHu = res.getIdentifier("YongHu", "id", packageName);
            TextView YongHu = view.findViewById(i_YongHu);
            YongHu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            YongHu.getPaint().setAntiAlias(true);

            int i_YinSi = res.getIdentifier("YinSi", "id", packageName);
            TextView YinSi = view.findViewById(i_YinSi);
            YinSi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            YinSi.getPaint().setAntiAlias(true);

            // Storing the flag first means the dialog is not shown again on later launches.
            but_ok.setOnClickListener(v ->{
                preferences.edit().putBoolean("FIRST_START",false).apply();
                dialog.dismiss();
                onSplashStop();
                finish();
            });

            but_return.setOnClickListener(v -> {

            });

            // These effectively final copies let the click lambdas capture the URLs that were
            // resolved above.
            String finalUrl_yonghu = url_yonghu;
            YongHu.setOnClickListener(v ->{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl_yonghu)));

            });

            String finalUrl_yinsi = url_yinsi;
            YinSi.setOnClickListener(v ->{
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(finalUrl_yinsi)));
            });
        }else{
            // Clearing the flag here too means a later launch also takes this branch, even if the
            // privacy setting changes.
            preferences.edit().putBoolean("FIRST_START",false).apply();
            Handler handler = new Handler();
            // The Handler is created on the UI thread, so after 2000 ms the callback runs there.
            handler.postDelayed(() -> {
                onSplashStop();
                finish();
            }, 2000);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back press, so the user cannot leave the splash before
        // onSplashStop runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;//拦截返回键
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *  开屏界面闪屏完成时的回调
     */
    public abstract void onSplashStop();

    /**
     * 读取渠道配置：优先通过walle读取，否则从apk的META-INF目录中查找对应文件
     */
    public static String META_INF(Context ctx, String keyName) {
        // A Walle channel value wins when it is present. The APK's own META-INF entries are
        // scanned only when Walle returns null.
        String channelId = WalleChannelReader.get(ctx,keyName);
        if(channelId!=null){
            return channelId;
        }else {
            // This is a prefix match, so any entry whose name starts with the key matches, and the
            // first one in zip enumeration order wins.
            final String entryPrefix = "META-INF/" + keyName;

            ApplicationInfo appinfo = ctx.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            ZipFile zipfile = null;

            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<? extends ZipEntry> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName.startsWith(entryPrefix)) {
                        long size = entry.getSize();
                        // The buffer is sized to the entry's uncompressed size, and readFully
                        // fills it completely before the whole content is decoded as UTF-8.
                        byte[] buffer = new byte[(int) size];
                        InputStream is = zipfile.getInputStream(entry);
                        new DataInputStream(is).readFully(buffer);
                        // Returning from inside try still runs the finally block, so the zip file
                        // is closed on this path too.
                        return new String(buffer, "UTF-8");
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Returns null when no entry matches or reading the APK throws an IOException.
            return null;
        }

    }

}
