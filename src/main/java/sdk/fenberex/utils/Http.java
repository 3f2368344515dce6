/*
 * Sends a form-encoded HTTP request on a background thread that starts as soon as it is
 * constructed. It then hands the response body to an IHttp callback. The callback is posted
 * through a Handler created at construction, so it runs on the constructing thread's looper. Any
 * exception reports the string "{}" instead. createConnection and inputBuffer are overridable
 * hooks for opening the connection and decoding the stream.
 */
package sdk.fenberex.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http extends Thread {
	public static final String CHARSET = "UTF-8";
	private static boolean POST = true;

	public Http(String url, String param, IHttp iHttp) {
		super();
		this.url = url;
		this.param = param;
		this.iHttp = iHttp;
		// start() comes last so url, param and iHttp are set before run() reads them on the new
		// thread.
		start();
	}

	/**
	 * Bound to the looper of the thread that calls the constructor, so that thread must have a
	 * Looper.
	 */
	private Handler handler = new Handler();
	private String url;
	private String param;
	private IHttp iHttp;

	protected HttpURLConnection createConnection(URL url) throws Exception {
		return (HttpURLConnection) url.openConnection();
	}

	protected BufferedReader inputBuffer(InputStream is) throws Exception {
		return new BufferedReader(new InputStreamReader(is, CHARSET));
	}

	@Override
	public void run() {
		String result = "";
		HttpURLConnection conn = null;
		try {
			if (!POST) {
				if (param != null) {
					url = url + "?" + param;
				}
			}
			conn = createConnection(new URL(url));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestMethod(POST ? "POST" : "GET");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			if (POST) {
				if (param != null) {
					out.print(new String(param.getBytes(), CHARSET));
				}
			}
			out.flush();
			out.close();
			InputStream is = null;
			try {
				try {
					is = conn.getInputStream();
				} catch (IOException e) {
					// non-2xx responses deliver their body on the error stream
					is = conn.getErrorStream();
				}
			} finally {
				// A null error stream makes the reader throw, which ends in the "{}" callback.
				BufferedReader in = inputBuffer(is);
				try {
					String line;
					while ((line = in.readLine()) != null) {
						// Lines are joined without separators, so a body of "a\nb" arrives as
						// "ab".
						result += line;
					}
					result(result);
				} finally {
					in.close();
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			result("{}");
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void result(final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				iHttp.onHttp(data);
			}
		});
	}

	public interface IHttp {
		public void onHttp(String data);

	}

}
