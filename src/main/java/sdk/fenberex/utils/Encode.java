package sdk.fenberex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encode {
	private static String key;

	public static void init(String key) {
		Encode.key = key;
	}

	/**
	 * UTF-8 form encoding for URL parameters; null gives an empty string.
	 */
	public static String URLEncode(String str) {
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, Http.CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}
}
