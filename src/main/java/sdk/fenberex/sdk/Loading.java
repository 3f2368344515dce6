/*
 * Shows a loading screen with a message, an image spun 10 degrees every 30 ms through its image
 * matrix, and an optional button. The `http` and `http2` methods count `time` down on a handler,
 * showing it as "(n)" after the message, and then send the request. When the response arrives, the
 * screen is finished before the caller's callback receives the result.
 */
package sdk.fenberex.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.fenberex.activity.ISDKActivity;
import sdk.fenberex.utils.Http;

public class Loading extends ISDKActivity {
    private TextView textView, textView2;
    private ImageView image;
    private String msg;
    private String btnName;
    private View.OnClickListener listener;
    /**
     * -1 means no countdown text is shown; the delayed `http` methods set it and then decrement it
     * on each step.
     */
    private int time = -1;

    public Loading(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    @Override
    protected void onCreate() {
        activity.setLayout("loading_layout");
        image = (ImageView) activity.findViewByName("imageView");
        textView = (TextView) activity.findViewByName("textView");
        textView2 = (TextView) activity.findViewByName("textView2");
        textView2.setVisibility(View.GONE);
        // Re-applies a button set before the views existed, since `setButtonEvent` only stores its
        // arguments while `textView2` is still null.
        setButtonEvent(btnName, listener);
        textView.setText(msg);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            Matrix matrix = new Matrix();

            @Override
            public void run() {
                // Once the image is not shown, the loop returns without reposting, so the spin and
                // countdown text stop for good.
                if (!image.isShown()) {
                    return;
                }
                // Example: msg "Loading" with time 3 shows "Loading(3)".
                if (time >= 0)
                    textView.setText(msg + "(" + time + ")");
                image.setScaleType(ImageView.ScaleType.MATRIX);
                // `postRotate` accumulates on the same matrix, so each frame adds 10 degrees about
                // the image centre.
                matrix.postRotate(10, image.getWidth() / 2, image.getHeight() / 2);
                image.setImageMatrix(matrix);
                handler.postDelayed(this, 30);
            }
        };
        handler.postDelayed(runnable, 30);
    }

    public void setButtonEvent(String btnName, View.OnClickListener listener) {
        this.btnName = btnName;
        this.listener = listener;
        // The arguments are stored even when this returns early, so `onCreate` can apply them
        // later.
        if (textView2 == null || btnName == null || listener == null) return;
        textView2.setVisibility(View.VISIBLE);
        textView2.setText(btnName);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is finished before the listener runs, so the listener works after the
                // loading screen is gone.
                activity.finish();
                listener.onClick(v);
            }
        });
    }

    /**
     * Steps every 1000 ms, and the request goes out on the first step where time drops below 0.
     * Example: delay 3 decrements to 2, 1, 0, -1, sending at about 4 s; delay 0 sends at about 1
     * s.
     */
    public void http(final String url, final String param, final Http.IHttp iHttp, int delay) {
        time = delay;
        final Handler handler = new Handler();
        new Runnable() {
            void start() {
                handler.postDelayed(this, 1000);
            }

            @Override
            public void run() {
                if (--time < 0) {
                    http(url, param, iHttp);
                } else {
                    start();
                }
            }
        }.start();
    }

    /**
     * Same countdown as `http`, but with 5 ms steps, so delay 0 sends after about 5 ms.
     */
    public void http2(final String url, final String param, final Http.IHttp iHttp, int delay) {
        time = delay;
        final Handler handler = new Handler();
        new Runnable() {
            void start() {
                handler.postDelayed(this, 5);
            }

            @Override
            public void run() {
                if (--time < 0) {
                    http(url, param, iHttp);
                } else {
                    start();
                }
            }
        }.start();

    }

    public void http(String url, String param, final Http.IHttp iHttp) {
        new Http(url, param, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                // If the screen is gone or already finishing, the result is dropped and the
                // caller's callback is never invoked.
                if (activity == null || activity.isFinishing()) return;
                activity.finish();
                iHttp.onHttp(result);
            }
        });
    }

    /**
     * Static variant with no screen involved: the result is passed straight to the caller's
     * callback.
     */
    public static void httpReq(String url, String param, final Http.IHttp iHttp) {
        new Http(url, param, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                iHttp.onHttp(result);
            }
        });
    }
}
