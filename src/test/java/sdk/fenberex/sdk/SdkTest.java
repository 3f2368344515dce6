package sdk.fenberex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdk.fenberex.activity.SDKActivity;
import standin.StandInServer;

/** Test host: the stand-in server, a game activity, and the screens the SDK starts, launched as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    public static final List<SDKActivity> launched = new ArrayList<>();
    protected Application app;
    protected Activity game;

    @Before
    public void host() throws Exception {
        StandInServer.start();
        Field pending = SDKActivity.class.getDeclaredField("isdk");
        pending.setAccessible(true);
        pending.set(null, null);
        launched.clear();
        // A frame moves the clock by 1 ms, so a started screen is up before a request delayed 5 ms runs.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(1));
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, launching each started screen, until cond holds (10 s at most). */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SDKActivity.class.getName())) {
                    launched.add(Robolectric.buildActivity(SDKActivity.class, intent).setup().get());
                }
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    protected fenberexSDK init() {
        final fenberexSDK[] made = new fenberexSDK[1];
        fenberexSDK.Init(game, sdk -> made[0] = sdk);
        return made[0];
    }

    /** An initialised SDK as a login leaves it, on the stand-in server. */
    protected fenberexSDK loggedIn() {
        fenberexSDK sdk = init();
        sdk.base_url = StandInServer.BASE_URL;
        sdk.sdk_url = StandInServer.BASE_URL;
        sdk.down_url = StandInServer.BASE_URL + "/down";
        sdk.user_token = "tok";
        return sdk;
    }

    public static AlertDialog dialog() throws Exception {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the main looper run what an action posted, a frame included. */
    public static void settle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** The view of that name on the newest screen that has one. */
    public static View view(String name) {
        for (int i = launched.size() - 1; i >= 0; i--) {
            View view = launched.get(i).findViewByName(name);
            if (view != null) return view;
        }
        return null;
    }

    public View byName(View root, String name) {
        return root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** The floating button's window, null while none is shown. */
    public View floating() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (byName(view, "Button01") != null) return view;
        }
        return null;
    }

    /** The web view of that name once its page is loaded. */
    public static WebView loaded(String name) throws Exception {
        until(() -> view(name) != null && ((WebView) view(name)).getUrl() != null);
        return (WebView) view(name);
    }

    /** Calls the page bridge ("Android") of the web view as the page's script does. */
    public static void page(String webView, String method, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) view(webView)).getJavascriptInterface("Android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        settle();
    }

    /** Installs an APK with these META-INF files (name, text, ...) and, unless null, a walle channel block. */
    protected void apk(String walleJson, String... metaInf) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < metaInf.length; i += 2) {
                zip.putNextEntry(new ZipEntry("META-INF/" + metaInf[i]));
                zip.write(metaInf[i + 1].getBytes("UTF-8"));
            }
        }
        byte[] data = bytes.toByteArray();
        if (walleJson != null) {
            ByteBuffer zipped = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = data.length - 22, centralDir = zipped.getInt(eocd + 16);
            byte[] json = walleJson.getBytes("UTF-8");
            ByteBuffer block = ByteBuffer.allocate(8 + 12 + json.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(block.capacity() - 8).putLong(4 + json.length).putInt(0x71777777).put(json);
            block.putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes("US-ASCII"));
            ByteBuffer out = ByteBuffer.allocate(data.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            out.put(data, 0, centralDir).put(block.array()).put(data, centralDir, data.length - centralDir);
            out.putInt(eocd + block.capacity() + 16, centralDir + block.capacity());
            data = out.array();
        }
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs action and gives the status it exits the app with, or null where it doesn't. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Action action) throws Exception {
        final Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
            settle();
        } catch (Exception e) {
            if (status[0] == null) throw e;
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
