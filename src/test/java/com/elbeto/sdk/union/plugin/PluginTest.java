/*
 * Drives the channel plug-in through the host's calls against the test server and checks what it
 * reports back. Every listener appends a line to the synchronized list told, because callbacks may
 * arrive off the test thread, so each test compares that list after a wait. The login helper walks
 * a full login first, since pay, role reports and logout only act once a user is logged in.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.webkit.WebView;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import sdk.fenberex.sdk.SdkTest;
import sdk.fenberex.sdk.fenberexSDK;

public class PluginTest extends SdkTest {
    private final List<String> told = Collections.synchronizedList(new ArrayList<>());
    private YiYiYouSDKPlugin plugin;

    @Before
    public void plugin() {
        plugin = new YiYiYouSDKPlugin(app);
        plugin.setOnLoginListener(new AbsSDKPlugin.OnLoginListener() {
            public void onLoginSuccess(UserInfo userInfo) { told.add("login " + userInfo.getUserId()); }
            public void onLoginFailed(String msg) { told.add("login failed " + msg); }
        });
        plugin.setOnPayListener(new AbsSDKPlugin.OnPayListener() {
            public void onPaySuccess() { told.add("paid"); }
            public void onPayFailed(String msg) { told.add("pay failed " + msg); }
        });
        plugin.setOnSdkLogoutListener(data -> told.add("logout"));
    }

    /**
     * Clears both lists so each call's result stands alone. It then answers the login page's
     * backToApp with the user id, a name, the sub-account id (tagged "sub" only when one is given)
     * and the token, and waits for any listener line.
     */
    private void login(String userId, String subId, String token) throws Exception {
        told.clear();
        launched.clear();
        plugin.login(game);
        loaded("webView2");
        page("webView2", "backToApp", userId, "player", subId, subId.isEmpty() ? "" : "sub", token);
        until(() -> !told.isEmpty());
    }

    private String payPage() throws Exception {
        // The pay screen opens asynchronously, so the URL is read only once webView1 exists.
        until(() -> view("webView1") != null);
        return ((WebView) view("webView1")).getUrl();
    }

    @Test
    public void appStartRegistersOaidInTheMainProcessOnly() {
        // A value under pps_oaid comes back from DeviceIdentifier.getOAID once the plug-in has
        // registered in the main process.
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "oaid-1");
        plugin.onApplicationCreate(app);
        assertEquals("oaid-1", DeviceIdentifier.getOAID(app));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Makes this pid look like a ":push" secondary process, so MainProcessUtil answers false
        // and the second start does not register again. The OAID stays oaid-1 although the setting
        // now says oaid-2.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", Process.myPid(), null)));
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "oaid-2");
        plugin.onApplicationCreate(app);
        assertEquals("oaid-1", DeviceIdentifier.getOAID(app));
    }

    @Test
    public void lifecycleCallsAreRelayedToTheLog() {
        plugin.onUSDKInit();
        plugin.onCreate(game);
        plugin.onStart(game);
        plugin.onRestart(game);
        plugin.onPause(game);
        plugin.onResume(game);
        plugin.onStop(game);
        plugin.onDestroy(game);
        plugin.onNewIntent(game, new Intent());
        plugin.onActivityResult(game, 1, 2, null);
        for (String call : new String[]{"onUSDKInit", "onCreate", "onStart", "onRestart", "onPause", "onResume",
                "onStop", "onDestroy", "onNewIntent", "onActivityResult"}) {
            assertTrue(call, logged("USDK", call));
        }
    }

    @Test
    public void loginTellsTheGameTheVerifiedUserOrSubAccount() throws Exception {
        login("10001", "", "tok");
        assertEquals(Collections.singletonList("login 10001"), told);
        assertTrue(plugin.isLogin());
        // The login screen, first of the launched screens, finishes after success, and the
        // floating button appears.
        assertTrue(launched.get(0).isFinishing());
        assertNotNull(floating());

        // With a sub-account id the game is told that id, 20002, rather than the player's 10001.
        login("10001", "20002", "tok");
        assertEquals(Collections.singletonList("login 20002"), told);
    }

    @Test
    public void loginFailsWhenTheTokenCheckFails() throws Exception {
        login("", "", "tok");
        assertEquals(Collections.singletonList("login failed user_id 为空"), told);
        login(null, "", "tok");
        assertEquals(Collections.singletonList("login failed 登录失败."), told);
        assertFalse(plugin.isLogin());
    }

    @Test
    public void failedInitIsRetriedByTheNextLogin() throws Exception {
        // Calls the stored init callback with null by reflection to act as a failed channel init.
        // A pay before login then fails because no channel SDK is held, yet the next login still
        // succeeds.
        Field init = YiYiYouSDKPlugin.class.getDeclaredField("mISDKInit");
        init.setAccessible(true);
        ((fenberexSDK.ISDKInit) init.get(plugin)).onInit(null);
        plugin.pay(game, new PayInfo("{\"sum\":1}", "", "", "", "", ""));
        assertEquals(Collections.singletonList("pay failed ChannelSDK is null"), told);

        login("10001", "", "tok");
        assertEquals(Collections.singletonList("login 10001"), told);
    }

    @Test
    public void roleReportsMapTheTypeToTheChannelEvent() throws Exception {
        plugin.onReportRoleInfo(new RoleInfo(3, "1", "S1", "r0", "hero", "10", "100"));
        assertTrue(logged("USDK", "ignore reportRoleInfo"));
        login("10001", "", "tok");

        // Pairs of role-info type and the role-event the channel log shows: 1 maps to 2, 2 to 1, 3
        // and 4 both to 3, and 5 to 4.
        int[][] typeToEvent = {{1, 2}, {2, 1}, {3, 3}, {4, 3}, {5, 4}};
        for (int[] pair : typeToEvent) {
            plugin.onReportRoleInfo(new RoleInfo(pair[0], "1", "S1", "r" + pair[0], "hero", "10", "100"));
            assertTrue(logged("zhaosysdk", "role-role_id=r" + pair[0] + "&role-role_name=hero&role-server_id=1&role-server_name=S1&role-event=" + pair[1] + "&"));
        }
        // Event 2 (create role) waits behind the loading screen.
        assertTrue(logged("zhaosysdk", "role-event=2"));
        until(() -> view("textView") != null);
        until(() -> logged("USDK", "上传角色成功"));

        // A level of "ten" and an empty last field cannot be parsed, and the channel log shows 0
        // for role_level, role_vip and combat_num.
        plugin.onReportRoleInfo(new RoleInfo(3, "1", "S1", "r9", "hero", "ten", ""));
        assertTrue(logged("zhaosysdk", "role-role_id=r9&role-role_name=hero&role-server_id=1&role-server_name=S1&role-event=3&role-role_level=0&role-role_vip=0&role-combat_num=0&"));
    }

    @Test
    public void payOpensThePayPageWithTheCachedRoleAndTellsTheResult() throws Exception {
        login("10001", "", "tok");
        // This report is cached and supplies the role fields of the first pay URL, whose PayInfo
        // leaves them empty.
        plugin.onReportRoleInfo(new RoleInfo(3, "7", "S7", "r7", "勇者", "10", "100"));
        told.clear();
        plugin.pay(game, new PayInfo("{\"sum\":6,\"order_number\":\"A1\"}", "", "", "", "", ""));
        String url = payPage();
        assertTrue(url, url.startsWith(standin.StandInServer.BASE_URL + "/game/payh5/?token=tok&"));
        // A sum of 6 becomes the price 6.0, and an empty product name falls back to 游戏充值.
        assertTrue(url, url.contains("&product_price=6.0&product_id=游戏充值&"));
        // 勇者 appears UTF-8 percent-encoded, server_name carries the id 7 rather than S7, and
        // order_number comes from the JSON.
        assertTrue(url, url.contains("&role_id=r7&role_name=%E5%8B%87%E8%80%85&mem_name=&server_id=7&server_name=7&order_number=A1&"));
        page("webView1", "backToApp");
        assertEquals(Collections.singletonList("paid"), told);

        told.clear();
        launched.clear();
        // Here PayInfo gives its own product name, server id, role id and role name, which replace
        // the cached role. With no order_number in the JSON, that field is empty.
        plugin.pay(game, new PayInfo("{\"sum\":3}", "钻石", "", "8", "r8", "名"));
        url = payPage();
        assertTrue(url, url.contains("&product_price=3.0&product_id=钻石&"));
        assertTrue(url, url.contains("&role_id=r8&role_name=%E5%90%8D&mem_name=&server_id=8&server_name=8&order_number=&"));
        // Closing with the back button also counts as paid and finishes the pay screen.
        view("backBtn").performClick();
        assertEquals(Collections.singletonList("paid"), told);
        assertTrue(launched.get(0).isFinishing());
    }

    @Test
    public void payFailsAtOnceOnMissingDataSdkOrJson() throws Exception {
        plugin.pay(game, new PayInfo("", "", "", "", "", ""));
        plugin.pay(game, new PayInfo("{\"sum\":6}", "", "", "", "", ""));
        // Missing pay data is rejected before the SDK check, and with no login there is no channel
        // SDK.
        assertEquals(java.util.Arrays.asList("pay failed server pay data is null", "pay failed ChannelSDK is null"), told);

        login("10001", "", "tok");
        told.clear();
        plugin.pay(game, new PayInfo("not json", "", "", "", "", ""));
        assertEquals(1, told.size());
        // Unparsable JSON hands the JSON exception's message to the game.
        assertTrue(told.get(0), told.get(0).startsWith("pay failed Value not of type java.lang.String cannot be converted to JSONObject"));
    }

    @Test
    public void logoutClearsTheUserOnlyOnCode200() throws Exception {
        plugin.logout(game);
        assertTrue(logged("USDK", "ignore logout"));

        // With an empty token the logout answer fails, so the user stays logged in and the game
        // hears nothing.
        login("10001", "", "");
        told.clear();
        plugin.logout(game);
        until(() -> logged("USDK", "玩家登出失败"));
        assertTrue(plugin.isLogin());
        assertTrue(told.isEmpty());

        login("10001", "", "tok");
        told.clear();
        plugin.logout(game);
        until(() -> !told.isEmpty());
        assertEquals(Collections.singletonList("logout"), told);
        assertFalse(plugin.isLogin());
    }

    @Test
    public void exitHandsOnToTheUnionSdk() {
        // The exit callback runs before exit returns, and the game activity is finished.
        plugin.exit(game, null, () -> told.add("exit"));
        assertEquals(Collections.singletonList("exit"), told);
        assertTrue(game.isFinishing());
    }
}
