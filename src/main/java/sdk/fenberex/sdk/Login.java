/*
 * Runs the SDK login screen. It first fetches configuration through a `Loading` screen and stores
 * the base, SDK and download URLs on the SDK object. Then it loads the login page from `sdk_url`
 * in a WebView exposing a JavaScript bridge. Bridge calls are packed into messages for `handler`,
 * which ignores them unless the WebView is still on the SDK origin. It then records the user on
 * the SDK, shows the float icon, calls the login callback and finishes. Registration notices are
 * reported to the ad-attribution libraries when they are enabled.
 */
package sdk.fenberex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.fenberex.activity.ISDKActivity;
import sdk.fenberex.utils.Http;

public class Login extends ISDKActivity{
	private ProgressDialog mProgressDialog;
	private WebView webview;
	private String TAG = "fenberex_login";
	private fenberexSDK sdk;
	private fenberexSDK.ISDKLogin onLogin;
	private Context context;
	public Login(Context context, fenberexSDK it, fenberexSDK.ISDKLogin callback) {
		super(context);
		this.context = context;
		sdk = it;
		onLogin = callback;				
	}	
	/**
	 * On a non-100 status or unparsable JSON it only shows a toast, and the login page is never
	 * loaded.
	 */
	public void getUrl(){
		String url = "https://api.gamesdk.example/channel/geturl";
		String data  = sdk.getPhoneInfo();
        final Loading loading = new Loading(activity, "初始化...");
		// The URLs are cleared first, so a failed fetch leaves them empty rather than holding
		// older values.
		sdk.base_url = "";
		sdk.sdk_url = "";
		sdk.down_url = "";
		// `http2` with delay 0 sends the request after about 5 ms behind the loading screen, which
		// finishes itself before this callback runs.
		loading.http2(url, data,new Http.IHttp() {
			@Override
			public void onHttp(String result) {
				try {
					JSONObject info = new JSONObject(result);
					// `getInt`/`getString` throw JSONException for missing keys, which the catch
					// below turns into the same failure toast.
					int status = info.getInt("status");
					if(status != 100){
						toast("初始化失败！请检查网络后，重启应用！");
						return;
					}
					String msg = info.getString("msg");
					sdk.base_url = info.getString("base_url");
					sdk.sdk_url = info.getString("sdk_url");
					sdk.down_url = info.getString("down_url");
				    // The login page is loaded only after all three URLs were stored.
				    startUrl();
				} catch (JSONException e) {
					e.printStackTrace();
					toast("初始化失败！请检查网络后，重启应用！");
				}
			}
		},0);	
	}	
	//online set login background
	public void loadwebviewbg(){
		 // Downloads on a separate thread because it does network I/O; the drawable is applied to
		 // the WebView back on the UI thread. `commonBg` "1" or "2" picks a shared image; anything
		 // else picks a per-game image by `gameId`.
		 new Thread(new Runnable(){
		 			 public void run(){
                         try {
                             URL picUrl;
                             if(fenberexSDK.it.commonBg.equals("1")){
                                 picUrl = new URL("http://static.gamesdk.example/gamebg/bg_l_login.png");
                             }else if(fenberexSDK.it.commonBg.equals("2")){
                                 picUrl = new URL("http://static.gamesdk.example/gamebg/bg_h_login.png");
                             }else{
                                 picUrl = new URL("http://static.gamesdk.example/gamebg/"+ sdk.gameId +"/bg_login.png");
                             }
                             InputStream in = picUrl.openStream();
                             Bitmap bm = BitmapFactory.decodeStream(in);
                             in.close();
                             final BitmapDrawable bd = new BitmapDrawable(bm);
                             fenberexSDK.it.context.runOnUiThread(new Runnable() {
                                 public void run() {
                                     webview.setBackgroundDrawable(bd);
                                 }
                             });
                         } catch (MalformedURLException e) {
                             e.printStackTrace();
                         } catch (IOException e) {
                             e.printStackTrace();
                         }


		 			 }
		 
		 }).start();
	}
	public void startUrl(){
		// Created here so that `onPageFinished` and `backToApp` have a dialog to hide or dismiss.
		mProgressDialog = new ProgressDialog(activity); 
		long timeStamp = System.currentTimeMillis();
		fenberexSDK.loadImgUrl();
		String geturl = sdk.sdk_url + "/other/login.html?timeStamp=" + timeStamp;
		geturl += "&";
		geturl += sdk.getPhoneInfo();
		webview = (WebView) activity.findViewByName("webView2");
		webview.getSettings().setTextZoom(100);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page JavaScript reaches `WebAppInterface` as `window.Android`; only its
		// @JavascriptInterface methods are callable.
		webview.addJavascriptInterface(new WebAppInterface(), "Android");
		webview.getSettings().setDomStorageEnabled(true);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		webview.loadUrl(geturl);
		//设置背景图
		if(sdk.isLoginBg) {
			loadwebviewbg();
		}
		//WebViewClient主要帮助WebView处理各种通知、请求事件的
		webview.setWebViewClient(new WebViewClient(){
					            @Override
					            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
									Log.e(TAG, "访问的url地址：" + url);
									// Payment-app, mail and phone schemes are handed to the system
									// with ACTION_VIEW. If no app can open them, `startActivity`
									// throws and false lets the WebView handle the URL itself.
									if (url.startsWith("alipays://") || url.startsWith("alipay://")
											|| url.startsWith("weixin://") || url.startsWith("weixins://")
											|| url.startsWith("mailto://") || url.startsWith("tel://")) {
										try {
											Log.e(TAG, "转发访问的url地址：" + url);
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
											return true;
										} catch (Exception e) {
											return false;
										}
									}else if(url.startsWith("openinbrowser://")){
										try {
											String uri = "openinbrowser://";
											String urlnew = url.substring(url.indexOf(uri)+ uri.length());
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlnew)));
											return true;
										} catch (Exception e) {
											return false;
										}
									}else{
										// Every other URL stays inside this WebView.
										view.loadUrl(url);
										return true;
									}
					            }
							    @Override
								public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
									// The same schemes are also checked for resource requests,
									// which launch the external view and then fall through to
									// default loading.
									if (url.startsWith("alipays://") || url.startsWith("alipay://")
											|| url.startsWith("weixin://") || url.startsWith("weixins://")
											|| url.startsWith("mailto://") || url.startsWith("tel://")) {
										try {
											Log.e(TAG, "转发访问的url地址：" + url);
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
										} catch (Exception e) {
										}
									}
									return super.shouldInterceptRequest(view, url);
								}
					            @Override
					            public void onPageStarted(WebView view, String url, Bitmap favicon) {
					                super.onPageStarted(view, url, favicon);
					            } 
					            @Override
					            public void onPageFinished(WebView view, String url) {
					                super.onPageFinished(view, url);
					            	/**进度消失*/
									mProgressDialog.hide();
					            } 
					        }); 
				if(sdk.iskuaishou){
                    //注册应用激活时间
                    TurboAgent.onAppActive();
                }
									
	}	
	class Client extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;			
		}
	}
	/**
	 * WebView calls these methods off the main thread, so each one only packs its arguments into a
	 * Message for `handler` to process.
	 */
	private class WebAppInterface {
		@JavascriptInterface
		public void backToApp(String user_id,String user_name, String sub_id,String sub_name,String user_token) {
		    if(mProgressDialog !=null && mProgressDialog.isShowing()){
		    	mProgressDialog.dismiss();
			}
		    // Only `sub_id` is trimmed; the other values are passed on as given.
		    String subd = sub_id.trim();
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("user_id", user_id);
			data.putString("user_name", user_name);
			data.putString("sub_id", subd);
			data.putString("sub_name", sub_name);
			data.putString("user_token", user_token);
			message.setData(data);
			// 2 marks a completed login with a sub-account; 3 marks a registration notice.
			message.what = 2;
			handler.sendMessage(message);
		}
		@JavascriptInterface
		public void registernotify(String user_id,String user_name) {

			Log.e("dgm", "registernotify ok" );				
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("user_id", user_id);
			data.putString("user_name", user_name);

			message.setData(data);
			message.what = 3;
			handler.sendMessage(message);
		}
	}
	/**
	 * 1 logs in the main account without a sub-account, 2 logs in with sub-account data and a
	 * token, and 3 only reports a registration.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages 2 and 3 are dropped unless the WebView is currently on the scheme, host and
			// port of `sdk_url`. Pages the WebView navigated to elsewhere therefore cannot
			// complete login through the bridge. Message 1 skips this check.
			if ((msg.what == 2 || msg.what == 3) && !isSdkPage()) {
				return;
			}
			if (msg.what == 1) {
				Bundle data = msg.getData();
				String user_id = data.getString("user_id");
				String user_name = data.getString("user_name");
				onLogin(user_id, user_name, "",sdk.qid,sdk.gameId);
			} else if(msg.what == 2){
				Bundle data = msg.getData();
				String user_id = data.getString("user_id");
				String user_name = data.getString("user_name");
				String sub_id = data.getString("sub_id");
				String sub_name = data.getString("sub_name");
				// The token is stored before `onLogin`, so it is already set when the callback
				// runs.
				sdk.user_token = data.getString("user_token");
			    onLogin(user_id,user_name,sub_id,sub_name,sdk.qid,sdk.gameId);
			}else if(msg.what == 3){
				  Log.e("dgm", "msg == 3 ok" );

					//juliang
					if(sdk.isjuliang){
						Log.e("dgm", "jl_register" );
						Bundle data = msg.getData();
						String user_id = data.getString("user_id");
						String user_name = data.getString("user_name");
            			// When enabled, reports the registration to the ByteDance game reporting
            			// helper and sets the AppLog user id.
            			GameReportHelper.onEventRegister("wechat",true);

						//用户ID上报，务必保证每位用户的ID的唯一性
						AppLog.setUserUniqueID(user_id);

						Log.e("dgm", "jl_register ok" );				
					}
					//kuaishou
					if (sdk.iskuaishou) {					
						Log.e("dgm", "ks_register" );
						//注册上报
						TurboAgent.onRegister();
						Log.e("dgm", "ks_register ok" );
					}
			}
		}
	};
	
	private boolean isSdkPage(){
		if (webview == null || sdk.sdk_url == null) return false;
		String current = webview.getUrl();
		if (current == null) return false;
		Uri page = Uri.parse(current);
		Uri base = Uri.parse(sdk.sdk_url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getPort() == page.getPort();
	}

	@Override
	public void onDestroy(){
		// `isLogin` is cleared whenever this screen is destroyed, including after either login
		// path finishes it.
		sdk.isLogin = false;
	}
	@Override
	public boolean onBackKey(){
		return true;
	}
	@Override
	protected void onCreate() {
		// Reuses the customer-service layout and collapses its RelativeLayout01 to zero height.
		activity.setLayout("customer_service_layout");
		View layout = activity.findViewByName("RelativeLayout01");
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.height = 0;
		layout.setLayoutParams(params);
		webview = (WebView) activity.findViewByName("webView2");
		//设置背景透明
		webview.setBackgroundColor(Color.TRANSPARENT);
		// After `setBackgroundColor`, the background is a color drawable, and its alpha is forced
		// to 0 as well.
		webview.getBackground().setAlpha(0);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		// Starts the configuration fetch; the login page loads only if it succeeds.
		getUrl();
	}
	/**
	 * Stores the account with the given password, shows the float icon, notifies the callback,
	 * then finishes the screen; `isLogin` is reset later by `onDestroy`.
	 */
	private void onLogin(String user_id,String user_name,String user_password,String q_id,String game_id){
		sdk.user_id(user_id);
		sdk.username(user_name);
		sdk.password(user_password);
		sdk.showFloatIcon();
		onLogin.onSDK(user_id, user_name);
		toast(user_name + "登录成功！");
		activity.finish();
	}
	private void onLogin(String user_id,String user_name,String sub_id,String sub_name,String q_id,String game_id){
		sdk.user_id(user_id);
		sdk.username(user_name);
		sdk.password("");
		sdk.showFloatIcon();
		sdk.sub_id(sub_id);
		sdk.sub_name(sub_name);
		// Only when both sub-account fields are empty does the callback get the main account;
		// otherwise the sub-account id and name are passed as the player identity. Example: sub_id
		// "" and sub_name "" give onSDK(user_id, user_name).
		if("".equals(sub_id) && "".equals(sub_name)){
			onLogin.onSDK(user_id, user_name);
			toast(user_name + "登录成功！" + " 小号：" +  sub_name);
		}else{
			onLogin.onSDK(sub_id, sub_name);
			toast("小号：" + sub_name + "，登录游戏成功！");
		}
		// The flag is cleared before finishing, so it no longer waits on `onDestroy`.
		sdk.isLogin = false;
		activity.finish();
		
	}
}
