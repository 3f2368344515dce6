/*
 * Runs one full host session in a single test: app start, splash, login, role report, pay, logout
 * and exit. Each outcome is printed to stdout and to results. The waits poll results or the log,
 * and the finally block stops the server even when a step throws.
 */
package com.elbeto.sdk.union.plugin;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.fenberex.sdk.SdkTest;
import standin.StandInServer;

/**
 * The start: plays the union SDK and the game around the plug-in, against the stand-in server.
 * Run with: mvn test -Dtest=UnionHostExample
 */
public class UnionHostExample extends SdkTest {
    /**
     * Every printed line is also kept here so the waits below can search for a listener's text.
     */
    private final StringBuilder results = new StringBuilder();

    private void print(String line) {
        System.out.println(line);
        results.append(line).append('\n');
    }

    @Test
    public void run() throws Exception {
        try {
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
            // The privacy dialog is present only on a first start; otherwise the splash goes
            // straight on.
            if (privacy != null && privacy.isShowing()) {
                // The confirm button is found by its resource name in the app's package.
                int ok = app.getResources().getIdentifier("but_ok", "id", app.getPackageName());
                ((TextView) privacy.findViewById(ok)).performClick();
                print("splash: privacy agreed");
            }

            plugin.login(game);
            print("login page: " + loaded("webView2").getUrl());
            page("webView2", "backToApp", "10001", "player1", "", "", "token-abc");
            // Waits for either outcome, so a failed login still lets the run continue.
            until(() -> results.indexOf("login success") >= 0 || results.indexOf("login failed") >= 0);

            plugin.onReportRoleInfo(new RoleInfo(3, "1", "S1", "r1", "hero", "10", "100"));
            until(() -> logged("USDK", "上传角色"));
            // Prints the newest USDK log message, which holds the upload result.
            print("role report: " + ShadowLog.getLogsForTag("USDK").get(ShadowLog.getLogsForTag("USDK").size() - 1).msg);

            plugin.pay(game, new PayInfo("{\"sum\":6,\"order_number\":\"A1\"}", "元宝", "p1", "", "", ""));
            until(() -> view("webView1") != null);
            print("pay page: " + ((WebView) view("webView1")).getUrl());
            // backToApp on the pay page reports the payment as successful.
            page("webView1", "backToApp");

            plugin.logout(game);
            until(() -> results.indexOf("logout") >= 0);

            plugin.exit(game, null, () -> print("exit: the game is told"));
            // exit finishes the game activity, so this prints true.
            print("game finishing: " + game.isFinishing());
        } finally {
            StandInServer.stop();
        }
    }
}
