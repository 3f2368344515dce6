/*
 * Receives WebView download requests, logs the URL, and starts an ACTION_VIEW intent for it from
 * the held activity so another app handles the download.
 */
package sdk.fenberex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

/**
 * 页面中的下载交给系统浏览器处理
 */
public class MyDownLoadListener implements DownloadListener {
	private Activity activity;

	public MyDownLoadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Log.e("qijian", "下载地址：" + url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
