/*
 * Exercises the SDK's screens and helpers on Robolectric: the splash with its privacy dialog, the
 * login, account, pay and loading screens, the floating button, Http and Tick. Main-looper time is
 * advanced with ShadowLooper to reach delays without waiting, while network answers arrive on
 * other threads and are awaited with until. Started intents are read through opened(), and views
 * in a layout are looked up by resource name.
 */
package sdk.fenberex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbeto.sdk.union.plugin.ChannelSplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdk.fenberex.activity.SDKActivity;
import sdk.fenberex.utils.Http;
import sdk.fenberex.utils.Tick;
import standin.StandInServer;

public class ScreensTest extends SdkTest {
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    /**
     * Pops the next started activity's data URI, so each call consumes one intent, and null means
     * nothing was started.
     */
    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void splashAsksForPrivacyOnFirstStartAndRemembersTheAgreement() throws Exception {
        apk(null, "fenberex_gameid", "9001", "fenberex_privacy_show", "1");
        Activity splash = Robolectric.buildActivity(ChannelSplashActivity.class).setup().get();
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View content = shadowOf(privacy).getView();
        // YongHu and YinSi open the two agreement pages, agreement_id 2 and 1, each through a view
        // intent.
        byName(content, "YongHu").performClick();
        assertEquals("http://pages.example/active/gameAndDown?agreement_id=2&agent_id=99104", opened());
        byName(content, "YinSi").performClick();
        assertEquals("http://pages.example/active/gameAndDown?agreement_id=1&agent_id=99104", opened());
        // The return button leaves the dialog open and the splash running; only but_ok closes
        // both.
        byName(content, "but_return").performClick();
        assertTrue(privacy.isShowing());
        assertFalse(splash.isFinishing());
        byName(content, "but_ok").performClick();
        assertFalse(privacy.isShowing());
        assertTrue(splash.isFinishing());

        Activity again = Robolectric.buildActivity(ChannelSplashActivity.class).setup().get();
        // A second start shows no new dialog, so the agreement was stored, and it closes after the
        // two-second delay.
        assertEquals(privacy, ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashClosesAfterTwoSecondsWhenTheApkAsksForNoDialog() throws Exception {
        apk("{\"fenberex_gameid\":\"9001\"}");
        Activity splash = Robolectric.buildActivity(ChannelSplashActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no privacy flag the splash finishes between 1.9 and 2.1 seconds.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginPageTakesCallsOnlyFromTheSdkPage() throws Exception {
        fenberexSDK sdk = init();
        new Login(game, sdk, (userId, name) -> got.add(userId));
        WebView web = loaded("webView2");
        // While the page is outside sdk_url, its backToApp and registernotify calls are dropped.
        web.loadUrl("https://other.example/other/login.html");
        page("webView2", "backToApp", "u1", "player", "", "", "t");
        page("webView2", "registernotify", "u1", "player");
        assertTrue(got.isEmpty());
        assertFalse(logged("dgm", "msg == 3 ok"));

        // Once the page is under sdk_url, backToApp delivers the user id and stores the token.
        web.loadUrl(sdk.sdk_url + "/other/login.html");
        page("webView2", "backToApp", "u1", "player", "", "", "t");
        assertEquals(Collections.singletonList("u1"), got);
        assertEquals("t", sdk.user_token);
    }

    @Test
    public void loginTellsTheUserWhenItsInitAnswerIsUnreadable() throws Exception {
        fenberexSDK sdk = init();
        // With the server stopped, the login init answer cannot be read, so only the toast appears
        // and no user is reported.
        StandInServer.stop();
        new Login(game, sdk, (userId, name) -> got.add(userId));
        until(() -> "初始化失败！请检查网络后，重启应用！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(got.isEmpty());
    }

    @Test
    public void screenKeepsItsPageOnRotationAndARestoredEmptyScreenCloses() throws Exception {
        // An SDKActivity restored from state with no starting intent finishes at once.
        assertTrue(Robolectric.buildActivity(SDKActivity.class).setup(new Bundle()).get().isFinishing());

        new Login(game, init(), (userId, name) -> got.add(userId));
        ActivityController<SDKActivity> screen =
                Robolectric.buildActivity(SDKActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SDKActivity before = screen.get();
        Configuration turned = new Configuration(before.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape keeps the same instance and its webView2.
        screen.configurationChange(turned);
        assertSame(before, screen.get());
        assertFalse(before.isFinishing());
        assertNotNull(before.findViewByName("webView2"));
    }

    @Test
    public void loadingCountsDownBeforeItsRequestAndItsButtonCloses() throws Exception {
        Loading loading = new Loading(game, "等待");
        until(() -> view("textView") != null);
        // The 2 is the countdown. At 1.05 s the text shows 等待(1), and the answer is still absent
        // at 2.95 s, so it is awaited from the network thread.
        loading.http(StandInServer.BASE_URL + "/channel/geturl", "app_id=1", got::add, 2);
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        assertEquals("等待(1)", ((TextView) view("textView")).getText().toString());
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertTrue(got.isEmpty());
        until(() -> !got.isEmpty());
        assertTrue(got.get(0), got.get(0).contains("\"status\":100"));
        // Once the answer arrives, the loading screen finishes.
        assertTrue(launched.get(0).isFinishing());

        // setButtonEvent makes textView2 a visible button with the given label, and a click runs
        // the listener and closes the screen.
        new Loading(game, "失败").setButtonEvent("重试", v -> got.add("retry"));
        until(() -> launched.size() == 2);
        TextView button = (TextView) view("textView2");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("重试", button.getText().toString());
        button.performClick();
        assertEquals("retry", got.get(1));
        assertTrue(launched.get(1).isFinishing());
    }

    @Test
    public void httpHandsOnTheErrorBodyOrEmptyJsonOnFailure() throws Exception {
        // An error response hands on its body, while an unreachable host gives "{}". The answers
        // may come in either order.
        new Http(StandInServer.BASE_URL + "/nothing", "a=1", got::add);
        new Http("https://unknown.invalid/x", "a=1", got::add);
        until(() -> got.size() == 2);
        assertTrue(got.toString(), got.contains("{\"msg\":\"not found\"}"));
        assertTrue(got.toString(), got.contains("{}"));
    }

    @Test
    public void tickCancelsRestartsAndKeepsARestartFromItsOwnRun() {
        final int[] runs = {0};
        // Each run restarts the tick with 10 ms while runs % 10 is below 3.
        Tick tick = new Tick() {
            public void run() {
                if (++runs[0] % 10 < 3) start(10);
            }
        };
        tick.start(100);
        // Cancelling before the 100 ms are up means no run.
        tick.cancel();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0, runs[0]);
        assertFalse(tick.isRun());

        tick.start(100);
        // After the double start the counter reaches 3: runs 1 and 2 each restart, run 3 does not
        // since 3 % 10 is 3, and isRun is then false.
        tick.start(100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(3, runs[0]);
        assertFalse(tick.isRun());

        runs[0] = 10;
        // Starting from 10 with a zero delay, runs 11 and 12 restart and run 13 stops.
        tick.start(0);
        settle();
        assertEquals(13, runs[0]);
    }

    @Test
    public void floatingButtonTogglesItsMenuSnapsHalfHidesAndHides() throws Exception {
        fenberexSDK sdk = loggedIn();
        fenberexSDK.loadImgUrl();
        // showFloatIcon is called only after the button images have loaded.
        until(() -> sdk.bmp_button4 != null);
        sdk.showFloatIcon();
        View root = floating();
        View menu = byName(root, "Button01"), account = byName(root, "Button02"), hide = byName(root, "Button03");
        assertEquals(View.GONE, account.getVisibility());
        // Button01 toggles Button02 and Button03 together, while Button04 stays hidden.
        menu.performClick();
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.VISIBLE, hide.getVisibility());
        assertEquals(View.GONE, byName(root, "Button04").getVisibility());
        menu.performClick();
        assertEquals(View.GONE, account.getVisibility());

        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A drag moves the window through its layout params: a move to 300,100 sets x to 300 and y
        // to 160.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 100, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(300, params.x);
        assertEquals(160, params.y);
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After release the window snaps to the right edge and the run view shows. The run view
        // goes after five seconds, while the button stays partly offset.
        assertTrue(params.x >= game.getWindowManager().getDefaultDisplay().getWidth() - root.getWidth());
        assertEquals(View.VISIBLE, byName(root, "run").getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, byName(root, "run").getVisibility());
        assertNotEquals(0f, menu.getX());
        // A click on the offset button only brings it back to 0 and does not open the menu.
        menu.performClick();
        assertEquals(0f, menu.getX(), 0);
        assertEquals(View.GONE, account.getVisibility());

        // Button02 opens the account page, and Button03 removes the floating window.
        account.performClick();
        assertTrue(loaded("webView2").getUrl().startsWith(sdk.sdk_url + "/other/float/float.html?"));
        hide.performClick();
        assertNull(floating());
    }

    @Test
    public void accountPageGoesBackHidesTheFloatAndExits() throws Exception {
        fenberexSDK sdk = loggedIn();
        sdk.user_id("u1");
        sdk.showFloatIcon();
        new Account(game, sdk);
        // The account page gets the user name, id and token as query parameters.
        assertTrue(loaded("webView2").getUrl().startsWith(sdk.sdk_url + "/other/float/float.html?user_name=&user_id=u1&user_token=tok&"));
        // exitApp with the third flag true shows a dialog with a cancel button. With the fourth
        // flag true, it exits with status 0 during the call.
        page("webView2", "exitApp", "退出", "确定退出游戏？", true, false);
        AlertDialog exit = dialog();
        assertEquals("确定退出游戏？", shadowOf(exit).getMessage());
        assertEquals(View.VISIBLE, exit.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(Integer.valueOf(0), exitStatus(() -> page("webView2", "exitApp", "", "", false, true)));

        // hideFloat and backToApp both clear isAccount and finish the account screen; hideFloat
        // also removes the floating window.
        sdk.isAccount = true;
        page("webView2", "hideFloat");
        assertNull(floating());
        assertFalse(sdk.isAccount);
        assertTrue(launched.get(0).isFinishing());

        launched.clear();
        new Account(game, sdk);
        loaded("webView2");
        sdk.isAccount = true;
        page("webView2", "backToApp");
        assertFalse(sdk.isAccount);
        assertTrue(launched.get(0).isFinishing());
    }

    @Test
    public void pageLinksOpenTheAppItsDownloadPageOrTheBrowser() throws Exception {
        fenberexSDK sdk = loggedIn();
        new Account(game, sdk);
        WebView account = loaded("webView2");
        assertTrue(shadowOf(account).getWebViewClient().shouldOverrideUrlLoading(account, "fenberex://open"));
        assertEquals(sdk.down_url, opened());
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fenberex://open"));
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
        shadowOf(account).getWebViewClient().shouldOverrideUrlLoading(account, "fenberex://open");
        assertEquals("fenberex://open", opened());
        shadowOf(account).getWebViewClient().shouldOverrideUrlLoading(account, "openinbrowser://https://www.example.com/a");
        assertEquals("https://www.example.com/a", opened());
        // A page under sdk_url loads in the same WebView and starts nothing.
        shadowOf(account).getWebViewClient().shouldOverrideUrlLoading(account, sdk.sdk_url + "/other/next.html");
        assertEquals(sdk.sdk_url + "/other/next.html", account.getUrl());
        assertNull(opened());

        sdk.pay(1f, "1", "r1", "hero", "p1", "A1", code -> { });
        WebView pay = loaded("webView1");
        shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "fenberex://open");
        assertEquals("fenberex://open", opened());
        shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "openinbrowser://https://www.example.com/b");
        assertEquals("https://www.example.com/b", opened());
        page("webView1", "backToPay", "https://www.example.com/c");
        assertNull(opened());
        page("webView1", "backToPay", "alipays://platformapi/startapp");
        assertEquals("alipays://platformapi/startapp", opened());

        new Login(game, sdk, (userId, name) -> { });
        WebView login = loaded("webView2");
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "openinbrowser://https://www.example.com/d");
        assertEquals("https://www.example.com/d", opened());
    }

    @Test
    public void screensWithTheirBgFlagSetLoadTheirBackground() throws Exception {
        // "1110" sets the login, account and pay background flags.
        apk("{\"fenberex_bg\":\"1110\"}");
        fenberexSDK sdk = loggedIn();
        new Login(game, sdk, (userId, name) -> { });
        WebView login = loaded("webView2");
        until(() -> login.getBackground() instanceof BitmapDrawable);

        new Account(game, sdk);
        // The account WebView is a new view, so it is told apart from the login one before its
        // background is checked.
        until(() -> view("webView2") != login && view("webView2").getBackground() instanceof BitmapDrawable);

        sdk.pay(1f, "1", "r1", "hero", "p1", "A1", code -> { });
        until(() -> view("webView1") != null && view("webView1").getBackground() instanceof BitmapDrawable);
    }
}
