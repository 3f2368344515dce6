package sdk.fenberex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sdk.fenberex.activity.SDKActivity;

/** Test host: launches the screens the SDK starts, as Android would, and runs the main looper. */
public class Screens {
    public static final List<SDKActivity> launched = new ArrayList<>();
    public static final List<Intent> others = new ArrayList<>();

    /** Runs the main looper, launching each started screen, until cond holds (10 s at most). */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SDKActivity.class.getName())) {
                    launched.add(Robolectric.buildActivity(SDKActivity.class, intent).setup().get());
                } else {
                    others.add(intent);
                }
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** The view of that name on the newest screen that has one. */
    public static View view(String name) {
        for (int i = launched.size() - 1; i >= 0; i--) {
            View view = launched.get(i).findViewByName(name);
            if (view != null) return view;
        }
        return null;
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
