/*
 * The dialog is built and shown inside a Runnable posted to sdk.context's UI thread, so either
 * constructor may be called from any thread. The one flag sets both the dialog's cancelability and
 * whether a cancel button exists.
 */
package sdk.fenberex.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 退出对话框：确定后退出应用；仅 isShowCancel 时有取消按钮，否则无法关闭
 */
public class Exit {

	public Exit(Context context, fenberexSDK sdk, String title, String msg) {
		// Defaults to a dialog that can only be confirmed.
		this(context, sdk, title, msg, false);
	}

	public Exit(final Context context, fenberexSDK sdk, final String title, final String msg, final boolean isShowCancel) {
		sdk.context.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
						.setCancelable(isShowCancel)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}
						});
				if (isShowCancel) {
					builder.setNegativeButton("取消", null);
				}
				builder.show();
			}
		});
	}
}
