/*
 * Shows a payment page in a WebView hosted by an SDK activity and relays what the page does back
 * to the game. onCreate builds a query URL from the SDK session fields and the order parameters,
 * then loads it. It can also fetch a background image on a worker thread. The page calls back
 * through the JavaScript object "Android": backToApp closes the screen, backToPay opens external
 * app links with a fixed set of schemes, and paynotify reports the purchase to the analytics SDKs.
 * The back key, onDestroy and backToApp all reset sdk.isPay to false.
 */
package sdk.fenberex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import sdk.fenberex.activity.ISDKActivity;
import sdk.fenberex.utils.Encode;

/**
 * webview页面支付
 */
public class Pay extends ISDKActivity{
    private fenberexSDK sdk;
    private WebView webview;
    private ProgressDialog mProgressDialog;
    private String sdkorder;//sdk订单号
    private fenberexSDK.ISDKPay iSDKPay;
    private float sum;
    private String server_id;
    private String role_id;
    private String role_name;
    private String goods_id;
    private String order_number;
    private String TAG = "qijian";

    public Pay(Context context, fenberexSDK _sdk, float _sum, String _server_id, String _role_id, String _role_name, String _goods_id, String _order_number,fenberexSDK.ISDKPay _iSDKPay) {
        super(context);
        this.sdk = _sdk;
        this.sum = _sum;
        this.server_id = _server_id;
        this.role_id = _role_id;
        this.role_name = _role_name;
        this.goods_id = _goods_id;
        this.order_number = _order_number;
        this.iSDKPay = _iSDKPay;
    }

    /**
     * This overload takes integer amounts. The sum is widened to float and the server id is turned
     * into its decimal string.
     */
    public Pay(Context context, fenberexSDK _sdk, int _sum, int _server_id,String _role_id, String _role_name, String _goods_id, String _order_number,fenberexSDK.ISDKPay _iSDKPay) {
        super(context);
        this.sdk = _sdk;
        this.sum = _sum;
        this.server_id = Integer.toString(_server_id);
        this.role_id = _role_id;
        this.role_name = _role_name;
        this.goods_id = _goods_id;
        this.order_number = _order_number;
        this.iSDKPay = _iSDKPay;
    }


    /**
     * The WebView is destroyed before the screen finishes, and isPay is reset so the SDK no longer
     * treats a payment as open.
     */
    @Override
    public boolean onBackKey() {
        //webview结束
        webview.destroy();
        sdk.isPay = false;
        finish();
        return true;
    }

    @Override
    public void onDestroy() {
        sdk.isPay = false;
    }

    public void loadwebviewbg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL picUrl;

                    // Background image choice: "1" and "2" pick shared images, and any other value
                    // picks a per-game image path built from sdk.gameId.
                    if(fenberexSDK.it.commonBg.equals("1")){
                        picUrl = new URL("http://assets.example/gamebg/bg_l_pay.png");
                    }else if(fenberexSDK.it.commonBg.equals("2")){
                        picUrl = new URL("http://assets.example/gamebg/bg_h_pay.png");
                    }else{
                        picUrl = new URL("http://assets.example/gamebg/" + sdk.gameId + "/bg_pay.png");
                    }

                    // The image download runs on this worker thread because Android forbids
                    // network I/O on the main thread.
                    InputStream in = picUrl.openStream();
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    in.close();
                    final BitmapDrawable bd = new BitmapDrawable(bm);
                    // The WebView can only be changed on the UI thread, so the finished drawable
                    // is posted there through the SDK's activity context.
                    fenberexSDK.it.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.setBackgroundDrawable(bd);
                        }
                    });
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    protected void onCreate() {

        activity.setLayout("pay_layout");
        sdkorder = UUID.randomUUID().toString();

        activity.findViewByName("backBtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports code 100 to the game's callback before closing, the same
                // code that backToApp sends.
                iSDKPay.onPay(100);
                onBackKey();
            }
        });
        mProgressDialog = new ProgressDialog(activity);
        long timeStamp = System.currentTimeMillis();  //获取当前时间戳

        String pay_url = sdk.base_url + "/game/payh5/?";
        pay_url += "token=" + sdk.user_token;
        pay_url += "&mem_id=" + sdk.sub_id;
        // The float sum is appended as Java formats it, so an amount of 6 is sent as "6.0".
        pay_url += "&product_price=" + sum;
        pay_url += "&product_id=" + goods_id;
        pay_url += "&timeStamp=" + timeStamp;
        pay_url +="&role_id=" + role_id;
        // Only the role and member names are URL-encoded, since they may hold spaces or non-ASCII
        // text. The other values are appended as they are.
        pay_url +="&role_name=" + Encode.URLEncode(role_name);
        pay_url +="&mem_name=" + Encode.URLEncode(sdk.sub_name);
        pay_url +="&server_id=" + server_id;
        // server_name is sent with the server id's value.
        pay_url += "&server_name="+server_id;
        pay_url = pay_url + "&order_number=" + order_number;

        // getPhoneInfo's result is appended as ready-made query text after a separating "&".
        pay_url = pay_url + "&" + sdk.getPhoneInfo();

        webview = (WebView) activity.findViewByName("webView1");
        WebSettings webset = webview.getSettings();
        webset.setTextZoom(100);
        webset.setJavaScriptEnabled(true);//webview开放js入参
        // The page reaches WebAppInterface as window.Android. Its methods run on a WebView
        // background thread, not the UI thread.
        webview.addJavascriptInterface(new WebAppInterface(), "Android");
        webset.setDomStorageEnabled(true);//webview开放Dom存储
        webview.setBackgroundColor(Color.TRANSPARENT);
        // A transparent WebView lets the drawable set by loadwebviewbg show behind the page.
        webview.getBackground().setAlpha(0);

        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件渲染层

        webview.loadUrl(pay_url);//载入主地址

        if(sdk.isPayBg)loadwebviewbg();

        webview.setWebViewClient(new WebViewClient() {  //webview相关回调
            @Override
            public void onPageFinished(WebView webview, String url) {//页面加载完成后隐藏进度框
                super.onPageFinished(webview, url);

                mProgressDialog.hide();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For this custom scheme, the code checks whether any installed app can handle the
                // link. If none can, sdk.down_url is opened instead. Returning true stops the
                // WebView from loading the link itself.
                if (url.startsWith("fenberex://")) {
                    try {
                        PackageManager packageManager = activity.getPackageManager();
                        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                        boolean isIntentSafe = activities.size() > 0;

                        if(isIntentSafe){
                            Log.e(TAG,"转发访问的url地址："+url);
                            activity.startActivity(intent);
                        }else{
                            Log.e(TAG,"跳转下载地址："+ sdk.down_url);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(sdk.down_url)));
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }else if(url.startsWith("openinbrowser://")){
                    //通过系统浏览器打开,用法为webview中的控件绑定openinbrowser://+目标url地址
                    String scheme = "openinbrowser://";
                    try {
                        url = url.substring(url.indexOf(scheme) + scheme.length());
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // Every other URL is loaded into this same WebView, and true is returned
                    // because the load was done by hand.
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }

    /**
     * Keeps every navigation inside the WebView that asked for it.
     */
    class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private class WebAppInterface {
        @JavascriptInterface
        public void backToApp() {
            iSDKPay.onPay(100);
            // The progress dialog is dismissed only when it exists and is showing, so calling this
            // before any dialog is shown is harmless.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            sdk.isPay = false;
            finish();
        }

        @JavascriptInterface
        public void backToPay(String msg) {
                Log.e(TAG,"支付信息："+ msg);
                String url = msg;
                // Only these schemes are handed to the system. Any other message is logged and
                // ignored, and a launch that throws, for example when no app handles the link, is
                // only logged.
                if(url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("weixin://") || url.startsWith("weixins://") || url.startsWith("mailto://") || url.startsWith("tel://")){
                    try{

                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    }catch (Exception e){
                        Log.e(TAG,"error："+e.toString());
                    }
                }

        }

        @JavascriptInterface
        public void paynotify() {
            Log.e("dgm", "paynotify ok");
            if(sdk.isjuliang) {
                Log.e("dgm", "jl_pay");
                // Rounds the float amount to the nearest whole number for the report, so 6.5
                // becomes 7.
                int m = Math.round(sum);
                // The goods id fills both the content-type and name fields, with a quantity of 1
                // and a success flag of true.
                GameReportHelper.onEventPurchase("元宝", goods_id, goods_id, 1, "wechat", "¥", true, m);
                Log.e("dgm", "jl_pay ok");
            }
            // The two analytics checks are independent, so a build with both flags set reports to
            // both SDKs.
            if(sdk.iskuaishou) {
                Log.e("dgm","ks_pay");
                TurboAgent.onOrderPayed(sum);
                TurboAgent.onPay(sum);
                Log.e("dgm","ks_pay ok");
            }
        }
    }
}
