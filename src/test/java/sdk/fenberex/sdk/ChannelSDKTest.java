/*
 * Checks fenberexSDK against the test server: how channel configuration and device ids are read,
 * the heartbeat and exit dialog, the agent-id lookup, ad-platform event calls, the permission
 * dialog and role uploads. apk(...) sets the packaged channel data, a JSON block first and then
 * META-INF key/value pairs. init() or loggedIn() build the SDK from it.
 */
package sdk.fenberex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class ChannelSDKTest extends SdkTest {
    @Test
    public void channelConfigReadsWalleFirstThenMetaInfAndCollectsDeviceIds() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "oaid-9");
        // The JSON block's 77 wins over META-INF's 55, and the game id loses its trailing space.
        // fenberex_bg "1011" sets the login, account and pay flags from its first three digits and
        // commonBg from the last.
        apk("{\"fenberex_channelid\":\"77\",\"fenberex_bg\":\"1011\"}", "fenberex_channelid", "55", "fenberex_gameid", "9001 ");
        fenberexSDK sdk = init();
        assertEquals("77", sdk.qid);
        assertEquals("9001", sdk.gameId);
        assertTrue(sdk.isLoginBg);
        assertFalse(sdk.isAccountBg);
        assertTrue(sdk.isPayBg);
        assertEquals("1", sdk.commonBg);
        assertEquals(DeviceIdentifier.getGUID(app), sdk.guid);
        assertFalse(sdk.pseudoid.isEmpty());
        assertTrue(sdk.supported);
        assertEquals("oaid-9", sdk.oaid);
        assertEquals("oaid-9", sdk.oaidaaid);
        // netip is filled by a separate request, so it is awaited.
        until(() -> "127.0.0.1".equals(sdk.netip));
    }

    @Test
    public void channelConfigDefaultsWhenTheApkHasNone() {
        fenberexSDK sdk = init();
        // Without any channel data the ids fall back to 0 and 6122, and every flag is off.
        assertEquals("0", sdk.qid);
        assertEquals("6122", sdk.gameId);
        assertEquals("0000", sdk.fenberex_bg);
        assertFalse(sdk.isLoginBg || sdk.isAccountBg || sdk.isPayBg || sdk.isjuliang || sdk.iskuaishou);
        // A key absent from META-INF reads as null.
        assertNull(fenberexSDK.META_INF(app, "fenberex_channelid"));
    }

    @Test
    public void heartbeatEveryFiveMinutesShowsTheExitDialogWhenTheTrialIsOver() throws Exception {
        fenberexSDK sdk = loggedIn();
        // Within 15 seconds of login the first heartbeat is logged, and no dialog appears yet.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(logged("upLoginTime", "upLoginTime"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sdk.user_id("u1");
        // With user id u1, the next beat five minutes on brings up the trial-over dialog, which
        // cannot be cancelled.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        AlertDialog exit = dialog();
        assertEquals("试玩结束", shadowOf(exit).getTitle());
        assertEquals("试玩时间已到，请下载完整版", shadowOf(exit).getMessage());
        assertFalse(shadowOf(exit).isCancelable());
    }

    @Test
    public void exitDialogExitsOnConfirmAndCancelsOnlyWhenAsked() throws Exception {
        fenberexSDK sdk = init();
        sdk.exit("标题", "内容");
        AlertDialog exit = dialog();
        assertEquals("标题", shadowOf(exit).getTitle());
        assertEquals("内容", shadowOf(exit).getMessage());
        assertFalse(shadowOf(exit).isCancelable());
        // The default form hides the negative button. exitStatus captures System.exit's code,
        // which is 0 for the confirm button.
        assertEquals(View.GONE, exit.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(Integer.valueOf(0), exitStatus(() -> exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        new Exit(game, sdk, "t", "m", true);
        AlertDialog cancelable = dialog();
        assertTrue(shadowOf(cancelable).isCancelable());
        // Cancelling gives no exit status and just dismisses the dialog.
        assertNull(exitStatus(() -> cancelable.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
        assertFalse(cancelable.isShowing());
    }

    @Test
    public void agentIdReplacesTheChannelIdOnlyWhenTheServiceNamesOne() throws Exception {
        apk(null, "fenberex_jlappid", "jl1", "hume_channel", "123");
        fenberexSDK juliang = init();
        // With fenberex_jlappid and hume_channel 123, the agent-id lookup replaces qid with 123.
        until(() -> "123".equals(juliang.qid));

        ShadowLog.clear();
        apk(null, "fenberex_ksappid", "ks1", "turbo_channel", "abc");
        fenberexSDK kuaishou = init();
        until(() -> logged("dgm", "newQid:"));
        // With fenberex_ksappid and turbo_channel abc, the lookup completes (newQid: is logged)
        // but qid stays 0.
        assertEquals("0", kuaishou.qid);
    }

    @Test
    public void adPlatformsAreInitialisedAndToldOfRegisterAndPurchase() throws Exception {
        apk(null, "fenberex_jlappid", "jl1", "fenberex_ksappid", "ks1", "fenberex_ksappname", "游戏");
        fenberexSDK sdk = loggedIn();
        // Both ad SDKs are initialised from the META-INF app ids.
        assertTrue(logged("AppLog", "init appId=jl1 channel=auto_"));
        assertTrue(logged("TurboAgent", "init appId=ks1 appName=游戏 debug=true"));

        new Login(game, sdk, (userId, name) -> { });
        loaded("webView2");
        assertTrue(logged("TurboAgent", "onAppActive"));
        // registernotify from the login page reports the registration, with user id u1, to both
        // platforms.
        page("webView2", "registernotify", "u1", "player");
        assertTrue(logged("AppLog", "onEventRegister wechat true"));
        assertTrue(logged("AppLog", "setUserUniqueID u1"));
        assertTrue(logged("TurboAgent", "onRegister"));

        sdk.pay(6f, "1", "r1", "hero", "p1", "A1", code -> { });
        until(() -> view("webView1") != null);
        page("webView1", "paynotify");
        // paynotify reports the purchase of 6, the order's amount, to both.
        assertTrue(logged("AppLog", "onEventPurchase 元宝 p1 p1 1 wechat ¥ true 6"));
        assertTrue(logged("TurboAgent", "onOrderPayed 6.0"));
        assertTrue(logged("TurboAgent", "onPay 6.0"));
    }

    @Test
    public void permissionDialogRequestsThenReadsTheDevice() throws Exception {
        fenberexSDK sdk = init();
        sdk.showAlertDialog();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming asks for these two permissions. Until READ_PHONE_STATE is granted,
        // checkPermission is false and the model stays unread.
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertFalse(sdk.checkPermission());
        assertNull(sdk.Android);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(sdk.checkPermission());
        // Once the permission is granted, checkPermission succeeds and Android holds Build.MODEL.
        assertEquals(Build.MODEL, sdk.Android);
    }

    @Test
    public void createPlayerReportsBehindTheLoadingScreen() throws Exception {
        fenberexSDK sdk = loggedIn();
        sdk.createPlayer("r1", "勇者", 3);
        until(() -> view("textView") != null);
        // createPlayer shows the loading text first; the success toast comes after the upload.
        assertTrue(((TextView) view("textView")).getText().toString().startsWith("正在创建角色。。。"));
        until(() -> "角色上报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("zhaosysdk", "phoneinfo:"));
    }

    @Test
    public void upRoleAnswersAnErrorCodeForEachInvalidField() throws Exception {
        fenberexSDK sdk = loggedIn();
        List<String> answers = new ArrayList<>();
        fenberexSDK.ISDKUpRole answer = answers::add;
        // Each call breaks one field of an otherwise valid upload, and the answers are JSON
        // strings checked in call order.
        sdk.upRole("r", null, "1", "S", 3, 1, 0, "0", "", answer);
        sdk.upRole("r", "n", "1", "", 3, 1, 0, "0", "", answer);
        sdk.upRole("r", "n", "1", "S", 3, -1, 0, "0", "", answer);
        sdk.upRole("r", "n", "1", "S", 3, 1, -1, "0", "", answer);
        sdk.upRole("r", "n", "1", "S", 0, 1, 0, "0", "", answer);
        sdk.upRole("r", "n", "1", "S", 5, 1, 0, "0", "", answer);
        sdk.upRole("r", "n", "0", "S", 3, 1, 0, "0", "", answer);
        sdk.upRole("0", "n", "1", "S", 3, 1, 0, "0", "", answer);
        until(() -> answers.size() == 8);
        // A null role name or empty server name gives 101, and a negative sixth or seventh
        // argument gives 104 or 105. Event 0 or 5 gives 106 and server id "0" gives 103, while a
        // role id of "0" is still accepted with 200.
        int[] codes = {101, 101, 104, 105, 106, 106, 103, 200};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(answers.get(i), codes[i], new JSONObject(answers.get(i)).getInt("code"));
        }
        assertEquals("server_id 参数非法！", new JSONObject(answers.get(6)).getString("msg"));
        assertEquals("0", new JSONObject(answers.get(7)).getString("data"));
    }
}
