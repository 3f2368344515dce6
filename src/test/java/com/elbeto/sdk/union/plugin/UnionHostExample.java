package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.fenberex.Screens;
import standin.StandInServer;

/**
 * The start: plays the union SDK and the game around the plug-in, against the stand-in server.
 * Run with: mvn test -Dtest=UnionHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnionHostExample {
    private final StringBuilder results = new StringBuilder();

    private void print(String line) {
        System.out.println(line);
        results.append(line).append('\n');
    }

    @Test
    public void run() throws Exception {
        StandInServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            YiYiYouSDKPlugin plugin = new YiYiYouSDKPlugin(app);
            plugin.setOnLoginListener(new AbsSDKPlugin.OnLoginListener() {
                public void onLoginSuccess(UserInfo userInfo) { print("login success: user_id=" + userInfo.getUserId()); }
                public void onLoginFailed(String msg) { print("login failed: " + msg); }
            });
            plugin.setOnPayListener(new AbsSDKPlugin.OnPayListener() {
                public void onPaySuccess() { print("pay success"); }
                public void onPayFailed(String msg) { print("pay failed: " + msg); }
            });
            plugin.setOnSdkLogoutListener(data -> print("logout: the game is told"));
            plugin.onApplicationCreate(app);
            plugin.onUSDKInit();
            plugin.onCreate(game);

            // The host shows the splash over the game; first start asks for the privacy agreement.
            Robolectric.buildActivity(ChannelSplashActivity.class).setup();
            AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
            if (privacy != null && privacy.isShowing()) {
                int ok = app.getResources().getIdentifier("but_ok", "id", app.getPackageName());
                ((TextView) privacy.findViewById(ok)).performClick();
                print("splash: privacy agreed");
            }

            plugin.login(game);
            Screens.until(() -> Screens.view("webView2") != null && ((WebView) Screens.view("webView2")).getUrl() != null);
            print("login page: " + ((WebView) Screens.view("webView2")).getUrl());
            Screens.page("webView2", "backToApp", "10001", "player1", "", "", "token-abc");
            Screens.until(() -> results.indexOf("login ") >= 0);

            plugin.onReportRoleInfo(new RoleInfo(3, "1", "S1", "r1", "hero", "10", "100"));
            Screens.until(() -> logged("上传角色"));

            plugin.pay(game, new PayInfo("{\"sum\":6,\"order_number\":\"A1\"}", "元宝", "p1", "", "", ""));
            Screens.until(() -> Screens.view("webView1") != null);
            print("pay page: " + ((WebView) Screens.view("webView1")).getUrl());
            Screens.page("webView1", "backToApp");

            plugin.logout(game);
            Screens.until(() -> results.indexOf("logout") >= 0);

            plugin.exit(game, null, () -> print("exit: the game is told"));
            print("game finishing: " + game.isFinishing());
        } finally {
            StandInServer.stop();
        }
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("USDK")) {
            if (item.msg.contains(text)) {
                print("role report: " + item.msg);
                return true;
            }
        }
        return false;
    }
}
