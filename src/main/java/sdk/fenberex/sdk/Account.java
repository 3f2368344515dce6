/*
 * Shows an account page in a WebView inside the host activity. onCreate builds the page URL from
 * the sdk object's user and sub-account fields plus phone info, exposes a JavaScript bridge named
 * Android, and routes link clicks. A background thread may fetch a background image. The page
 * closes the screen through backToApp or hideFloat, both of which clear sdk.isAccount, as does
 * onDestroy.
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
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sdk.fenberex.activity.ISDKActivity;

public class Account extends ISDKActivity {

	private fenberexSDK sdk;
	private WebView webview;
	private String TAG = "qijian";
	private Context context;
	private ProgressDialog mProgressDialog;

	public Account(Context context,fenberexSDK sdk) {
        super(context);
		this.context = context;
		this.sdk = sdk;
	}

	@Override
	public void onResume() {
		// Dismisses any still-showing progress dialog when the screen comes back, for example
		// after a link opened another app.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	 public void onDestroy() {
		 // Clears the flag however the screen closes.
		 sdk.isAccount=false;
	 }
	
	public void loadwebviewbg(){	
		new Thread(new Runnable() {
		    public void run() {
		   	 try {
		   		 URL picUrl ;
		   		 // commonBg values 1 and 2 pick shared images; any other value uses a per-game
		   		 // path built from gameId.
		   		 if(fenberexSDK.it.commonBg.equals("1")){
		   			picUrl = new URL("http://agentsdk.example/gamebg/bg_l_account.png"); 
		   		}else if(fenberexSDK.it.commonBg.equals("2")){
		   			picUrl = new URL("http://agentsdk.example/gamebg/bg_h_account.png"); 
		   		}else{
		   			picUrl = new URL("http://agentsdk.example/gamebg/" + sdk.gameId + "/bg_account.png"); 
		   		}
				InputStream in = picUrl.openStream();
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				final BitmapDrawable bd = new BitmapDrawable(bm);
				// The download and decode run on the worker thread, but the view may only be
				// changed on the UI thread.
				fenberexSDK.it.context.runOnUiThread(new Runnable() {
					public void run() {
						webview.setBackgroundDrawable(bd);
					}
				});
	
		   	  } catch (MalformedURLException e) 
			  {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}
		    }}).start();
	}

	@Override
	protected void onCreate() {

	    activity.setLayout("customer_service_layout");
		View relative = activity.findViewByName("RelativeLayout01");
		ViewGroup.LayoutParams params =  relative.getLayoutParams();
		// Setting this container's height to zero hides it while keeping it in the layout.
		params.height = 0;
		relative.setLayoutParams(params);
		mProgressDialog = new ProgressDialog(activity);
		// The current time is appended as timeStamp, so each opening requests a distinct address.
		long timeStamp = System.currentTimeMillis();
		String url = sdk.sdk_url + "/other/float/float.html?user_name="
				+ sdk.username() + "&user_id=" + sdk.user_id + "&user_token="
				+ sdk.user_token + "&sub_id=" + sdk.sub_id + "&sub_name="
				+ sdk.sub_name + "&timeStamp=" + timeStamp;

		url = url + "&" + sdk.getPhoneInfo();
		webview = (WebView)activity.findViewByName("webView2") ;
		webview.getSettings().setTextZoom(100);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach WebAppInterface as window.Android; only its @JavascriptInterface
		// methods are callable.
		webview.addJavascriptInterface(new WebAppInterface(), "Android");  
		webview.getSettings().setDomStorageEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getBackground().setAlpha(0);
		webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webview.loadUrl(url);
		// The background is fetched only when isAccountBg is set; otherwise the WebView stays
		// transparent.
		if(sdk.isAccountBg){
			loadwebviewbg();
		}
		webview.setDownloadListener(new MyDownLoadListener(activity));
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This scheme opens a matching app if any activity resolves the intent, otherwise
				// it opens down_url; returning false on an exception lets the WebView handle the
				// URL itself.
				if(url.startsWith("fenberex://")) {
					try{
						PackageManager packageManager = activity.getPackageManager();
						Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
						boolean valid = !infoList.isEmpty();
						if(valid) {
							Log.e(TAG, "转发访问的url地址：" + url);
							activity.startActivity(intent);
						}else{
							Log.e(TAG, "跳转下载地址：" + sdk.down_url);
							activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(sdk.down_url)));
						}
						return true;
					}catch (Exception e) {
						return false;
					}
				}else if(url.startsWith("openinbrowser://")) {
					try{
						String webUrl = url.substring(url.indexOf("openinbrowser://")+"openinbrowser://".length());
						Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
						activity.startActivity(intent);
						return true;
					}catch (Exception e) {
						return false;
					}
				}else{
					// Any other URL stays inside this WebView.
					view.loadUrl(url);
					return true;
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressDialog.hide();
			}
		});
	}

	 class Client extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
	 }
	 /**
	  * Methods called from page JavaScript; they run off the UI thread.
	  */
	 private class WebAppInterface
	   {
		// 必须标注@JavascriptInterface，指明此方法可供js访问
		@JavascriptInterface
	     public void backToApp(){
	    	 if(mProgressDialog !=null && mProgressDialog.isShowing()){
	    		 mProgressDialog.dismiss();
				}
	    	// The flag is cleared before finish, so the sdk object sees the screen as closed.
	    	sdk.isAccount=false;
	    	finish();	    
	     }		
		@JavascriptInterface
	     public void hideFloat(){
	    	 sdk.hideFloatview();
	    	sdk.isAccount=false;
	    	finish();	    
	     }		
		@JavascriptInterface
		public void exitApp(String title,String exitmsg,boolean isShowCancel, boolean noDialog){
	    	if(mProgressDialog !=null && mProgressDialog.isShowing()){
	    		 mProgressDialog.dismiss();
			}
	    	// noDialog ends the process at once; otherwise Exit is constructed with the page's
	    	// title, message and cancel option.
	    	if(noDialog){
	    		System.exit(0);
	    	}else{
	    		new Exit(context,sdk,title,exitmsg,isShowCancel);	
	    	}
		}
	}
}
