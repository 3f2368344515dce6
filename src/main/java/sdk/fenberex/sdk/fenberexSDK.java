/*
 * Acts as the central hub of a game SDK. The static Init builds one shared instance, kept in `it`,
 * whose constructor gathers device identifiers, reads channel, game and background settings packed
 * into the APK, optionally starts the juliang and kuaishou attribution libraries, and schedules a
 * periodic heartbeat. Server requests append the query string built by getPhoneInfo, so the qid,
 * gameId and identifier fields filled during construction flow into the login-time, role and
 * logout reports. Several values arrive asynchronously (public IP, OAID, server-remapped qid), so
 * a request sent early can carry "null" or the default qid. Login, pay and exit flows are handed
 * to other classes that receive this instance.
 */
package sdk.fenberex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.fenberex.activity.ISDKActivity;
import sdk.fenberex.utils.Encode;
import sdk.fenberex.utils.Http;

public class fenberexSDK {
	/**
	 * Must be set before Init, because the constructor hands this value to Encode.init once, and
	 * later URLEncode calls depend on that.
	 */
	public static String KEY = "YOUR_ENCODE_KEY";

	/**
	 * Prefix of the /v8/user endpoints used below; the request methods read it through `it`, so
	 * they use the shared instance's value.
	 */
	String base_url;
	String sdk_url;
	String down_url;

	String version = "3.0.0";
	String version_time = "20240515";

	String user_id, user_token, sub_id, sub_name, qid, gameId;

	// 头部文件中的界面背景配置
	String fenberex_bg;

	/**
	 * Replaced on every Init call; the static loadImgUrl and the request methods reach URLs and
	 * state through it.
	 */
	static fenberexSDK it;

	public Activity context;

	private SharedPreferences sp;

	/**
	 * Built with the no-argument Handler, so the heartbeat runs on the looper of the thread that
	 * constructs the SDK.
	 */
	private Handler handler = new Handler();
	/**
	 * Reposts itself before calling upLoginTime, so after the first run at 15 seconds it repeats
	 * every 5 × 60000 = 300000 ms.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			handler.postDelayed(this, 5 * 60000);// 设定所需的时间，单位是毫秒
			upLoginTime();
		}
	};

	String Device_Id, Android, telno, softVersion, netOperator, host, release, screen, Serial;

	String networkType, udid;

	// 悬浮窗按钮图片
	Bitmap bmp_button0, bmp_button1, bmp_button2, bmp_button4;

	// 各种手机信息
	String brand, model, manufacturer, systemVersion, imei, androidId, widevineid, pseudoid, guid;
	int level;
	boolean supported;
	String oaid, oaidaaid;
	// 巨量平台相关
	boolean isjuliang = false;
	String julingid = "";
	String qid_douyin;
	// 快手相关
	boolean iskuaishou = false;
	String kuaishouid = "";
	String kuaishouappname = "";
	String qid_kuaishou;

	String os_version, phone_mode;

	String netip;

	/**
	 * Re-entry guards: login and the float-sum pay return at once while their flag is already
	 * true.
	 */
	boolean isLogin = false;
	boolean isAccount = false;
	boolean isPay = false;

	/**
	 * Filled by setViewBg from the four-character fenberex_bg value read in the constructor.
	 */
	boolean isLoginBg = false;
	boolean isAccountBg = false;
	boolean isPayBg = false;
	String commonBg = "0";

	private FloatView floatView;

	/**
	 * Always builds a new instance and replaces `it`, then hands it to the callback synchronously,
	 * before the IP, OAID and qid lookups have finished.
	 */
	public static void Init(Activity context, ISDKInit init) {
		(it = new fenberexSDK(context)).init(init);
	}

	private fenberexSDK(Activity context) {
		this.context = context;
		Encode.init(KEY);

		sp = context.getSharedPreferences("fenberexSDK", Activity.MODE_PRIVATE);
		try { // for ip
			// Only starts a background thread, so netip is still null when the constructor
			// returns.
			getNetIP();
		} catch (Exception e) {
		}

		try { // 各种机器码
			// Registration comes before the identifier getters below, which read through the same
			// DeviceIdentifier class.
			DeviceIdentifier.register(context.getApplication());

			brand = Build.BRAND;
			model = Build.MODEL;
			manufacturer = Build.MANUFACTURER;
			systemVersion = Build.VERSION.RELEASE;
			level = Build.VERSION.SDK_INT;
			imei = DeviceIdentifier.getIMEI(context);
			androidId = DeviceIdentifier.getAndroidID(context);
			widevineid = DeviceIdentifier.getWidevineID();
			pseudoid = DeviceIdentifier.getPseudoID();
			guid = DeviceIdentifier.getGUID(context);
			supported = DeviceID.supportedOAID(context);
			// oaid is the synchronous read; oaidaaid is filled later by the callback below and
			// stays null until it fires.
			oaid = DeviceIdentifier.getOAID(context);
			// getOAID异步回调方法
			DeviceID.getOAID(context, new IGetter() {
				@Override
				public void onOAIDGetComplete(final String result) {
					// result就是获取到的OAID/AAID/VAID
					oaidaaid = result;

					// The string getPhoneInfo returns is discarded here, so this call only logs
					// the values current at callback time.
					getPhoneInfo(); // 拿到结果后刷新一次设备信息
				}

				@Override
				public void onOAIDGetError(final Exception error) {
					// 获取oaid/aaid失败
					getPhoneInfo(); // 失败时同样刷新一次设备信息
				}
			});
		} catch (Exception e) {
		}

		try { // 读头部文件
			// Each value comes from META_INF; a missing key falls back to a default, a present one
			// is trimmed of surrounding whitespace.
			String q = META_INF(context, "fenberex_channelid");
			String g = META_INF(context, "fenberex_gameid");
			String bg = META_INF(context, "fenberex_bg");
			if (q == null)
				qid = "0";
			else
				qid = q.trim();

			if (g == null)
				gameId = "6122";
			else
				gameId = g.trim();

			// The default "0000" leaves all three background flags false and commonBg "0".
			if (bg == null)
				fenberex_bg = "0000";
			else
				fenberex_bg = bg.trim();

			// Runs inside this try, so a malformed fenberex_bg that makes substring throw is only
			// logged, and the flags set before the throw are kept.
			setViewBg();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 巨量 和 快手
		try {
			String jl_appid = META_INF(context, "fenberex_jlappid"); // 头部文件读取
			// The presence of fenberex_jlappid alone turns on the juliang path and its isjuliang
			// flag, which later gates the qid remap.
			if (jl_appid != null) {
				isjuliang = true;
				julingid = jl_appid;
				String jl_channel = HumeSDK.getChannel(context);
				// A missing or empty channel becomes "auto_" before it is handed to InitConfig.
				if (jl_channel == null) {
					jl_channel = "auto_";
				} else {
					if (jl_channel.equals("")) {
						jl_channel = "auto_";
					}
				}
				Log.e("dgm", "jl_appid:" + jl_appid);
				Log.e("dgm", "jl_channel:" + jl_channel);
				final InitConfig config = new InitConfig(jl_appid, jl_channel);

				config.setUriConfig(0);
				config.setImeiEnable(false);
				config.setAutoTrackEnabled(true);
				config.setLogEnable(false);
				config.setEnablePlay(true); // 开启广告投放调试工具
				AppLog.setEncryptAndCompress(true);
				AppLog.init(context, config);

				Log.e("dgm", "jl_init ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String ks_appid = META_INF(context, "fenberex_ksappid"); // 头部文件读取
			String ks_appname = META_INF(context, "fenberex_ksappname"); // 头部文件读取
			// Only the id is tested; ks_appname may still be null and is stored and passed to the
			// builder as it is.
			if (ks_appid != null) {
				iskuaishou = true;
				kuaishouid = ks_appid;
				kuaishouappname = ks_appname;
				Log.e("dgm", "ks_init");
				TurboConfig config = TurboConfig.TurboConfigBuilder.create(context)
						.setAppId(ks_appid) // 快手分发的AppId
						.setAppName(ks_appname) // App名称，与AppId一一对应
						.setEnableDebug(true) // Debug模式会输出关键日志
						.build();
				TurboAgent.init(config);
				Log.e("dgm", "ks_init ok");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			String channel = HumeSDK.getChannel(context); // 获得头上的 channel
			qid_douyin = channel;
			// The remap runs only when juliang is on and the APK carries a non-empty channel; the
			// reply sets qid asynchronously, so the qid logged just after is still the old one.
			if (isjuliang && qid_douyin != null && !qid_douyin.equals("")) {
				getQidFromExtendid();
				Log.e("dgm", "qid_douyin:" + qid_douyin);
			}
			Log.e("dgm", "qid:" + qid);

			// 得到快手渠道号
			String ksChannel = TurboHelper.getChannel(context);
			qid_kuaishou = ksChannel;
			// If both integrations apply, two remap requests go out, and whichever reply arrives
			// last decides qid.
			if (iskuaishou && qid_kuaishou != null && !qid_kuaishou.equals("")) {
				getQidFromExtendid();
				Log.e("dgm", "qid_kuaishou:" + qid_kuaishou);
			}
			Log.e("dgm", "qid:" + qid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		sp = context.getSharedPreferences("fenberexSDK", Activity.MODE_PRIVATE);
		// The heartbeat's first run is delayed 15 seconds; later runs reschedule themselves.
		handler.postDelayed(task, 15000);// 15秒后再开始定时上报
	}

	/**
	 * Sends the current qid, both channel strings, gameId and the two flags without URL encoding.
	 * A reply with code 200 and non-empty data makes data the new qid; any other code only logs
	 * msg, and an unparseable reply leaves qid unchanged.
	 */
	public void getQidFromExtendid() {
		String url = "https://api.channel-service.example/channel/get_agent_id";
		String data = "";
		data += "agent_id=" + qid;
		data += "&juliang_id=" + qid_douyin; // 巨量
		data += "&kuaishou_id=" + qid_kuaishou; // 快手
		data += "&app_id=" + gameId; // 游戏ID
		data += "&is_juliang=" + isjuliang; // 巨量
		data += "&is_kuaishou=" + iskuaishou; // 快手
		data += "&format=json";
		Log.e("dgm", "geturl:" + data);
		Loading.httpReq(url, data, new Http.IHttp() {
			@Override
			public void onHttp(String str) {
				try {
					Log.e("dgm", "result:" + str);
					JSONObject json = new JSONObject(str);
					Integer code = json.getInt("code");
					String msg = json.getString("msg");
					if (code == 200) {
						String _newQid = json.getString("data");
						Log.e("dgm", "newQid:" + _newQid);
						if (!_newQid.equals("")) {
							qid = _newQid;
							Log.e("dgm", "qid:" + qid);
						}
					} else {
						Log.e("fenberex", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("dgm", "catch");
				}
			}
		});
	}

	/**
	 * Reads a packed setting: first through WalleChannelReader, and if that yields null, by
	 * scanning the installed APK as a zip. Returns null when neither source has the key or the
	 * scan throws IOException; the zip is closed in finally on every path.
	 */
	public static String META_INF(Context context, String key) {
		String channel = WalleChannelReader.get(context, key);
		if (channel != null) {
			return channel;
		}
		// 未取到时，从安装包中以 META-INF/key 开头的文件读取内容

		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				// A prefix match, so an entry named META-INF/ plus the key plus any suffix also
				// qualifies, and the first one in enumeration order wins.
				if (entryName.startsWith("META-INF/" + key)) {
					long size = entry.getSize();
					// The buffer is sized from the entry's recorded size, and readFully fills
					// exactly that many bytes before they are decoded as UTF-8.
					byte[] buffer = new byte[(int) size];
					InputStream inputStream = zipfile.getInputStream(entry);
					new DataInputStream(inputStream).readFully(buffer);
					return new String(buffer, "UTF-8");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public String toString() {
		return "渠道ID:" + this.qid + " 游戏ID:" + this.gameId + //
				" Device_Id:" + this.Device_Id //
				+ " Android:" + this.Android //
				+ " telno: " + this.telno + //
				" softVersion: " + this.softVersion + //
				" netOperator: " + this.netOperator + //
				" brand: " + this.brand + //
				" host: " + this.host + //
				" release: " + this.release + //
				" screen: " + this.screen + //
				" Serial: " + this.Serial;
	}

	/**
	 * Reads telephony and display values; any exception, such as a missing phone-state permission,
	 * abandons the remaining steps of the try silently.
	 */
	public void getAllDeviceInfo() {
		try {
			Log.e("err", "getAllDeviceInfo");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
			// 手机号码
			telno = tm.getLine1Number();
			// 软件版本
			softVersion = tm.getDeviceSoftwareVersion();
			// 网络运营商名字
			netOperator = tm.getNetworkOperatorName();
			// sim卡的序列号
			Serial = tm.getSimSerialNumber();
			// 屏幕尺寸
			DisplayMetrics dm = new DisplayMetrics();
			// Stored as height then width, e.g. a 1080×2400 portrait display gives "2400 * 1080".
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screen = dm.heightPixels + " * " + dm.widthPixels;
			// 品牌
			brand = android.os.Build.BRAND;
			host = android.os.Build.HOST;
			release = android.os.Build.VERSION.RELEASE;

			// 手机模组
			phone_mode = android.os.Build.BRAND + " " + android.os.Build.MODEL;
			// 手机系统版本
			os_version = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {

		}

		// Outside the try, so Android is set even when a telephony call throws.
		Android = android.os.Build.MODEL;

	}

	/**
	 * Needs at least four characters. A "1" at positions 0, 1 or 2 sets the login, account or pay
	 * flag, and the fourth character is copied to commonBg; e.g. "1010" sets login and pay, leaves
	 * account false, and sets commonBg "0". Flags are only ever set true here.
	 */
	public void setViewBg() {
		if (fenberex_bg.substring(0, 1).equals("1")) {
			isLoginBg = true;
		}
		if (fenberex_bg.substring(1, 2).equals("1")) {
			isAccountBg = true;
		}
		if (fenberex_bg.substring(2, 3).equals("1")) {
			isPayBg = true;
		}

		commonBg = fenberex_bg.substring(3, 4);
	}

	/**
	 * Starts a lookup only while netip is null or empty; because the result lands later on another
	 * thread, a second call before it finishes starts another lookup.
	 */
	public void getNetIP() {

		if (TextUtils.isEmpty(netip)) {
			initNetIP();
		}

	}

	private void initNetIP() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String _ip = getNetExtraNetIpAddress();
					netip = _ip;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Blocking network call, so it runs off the main thread from initNetIP. It returns the first
	 * dotted-quad found in the response body, or "" on a non-200 status, no match or any
	 * exception.
	 */
	public static String getNetExtraNetIpAddress() {
		String ip = "";
		try {
			URL infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
			URLConnection connection = infoUrl.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				reader.close();
				httpConnection.disconnect();
				// Each of the four octets must be a number from 0 to 255, tried as 250–255,
				// 200–249, 100–199, then one or two digits.
				Pattern pattern = Pattern.compile(
						"((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
				Matcher matcher = pattern.matcher(strber.toString());
				if (matcher.find()) {
					ip = matcher.group();
					return ip;
				}
			}
		} catch (Exception e) {
			Log.e("getNetExtraNetIpAddress", "获取IP地址时出现异常，异常信息是：" + e.toString());
		}
		return ip;
	}

	/**
	 * Runs the callback synchronously on the caller's thread with the new instance.
	 */
	private void init(ISDKInit init) {
		init.onInit(this);
	}

	public interface ISDKInit {
		void onInit(fenberexSDK fenberexSDK);
	}

	/**
	 * Creates the float view once; later calls do nothing while floatView is set.
	 */
	void showFloatIcon() {
		if (floatView == null) {
			floatView = new FloatView(context);
		}
	}

	public interface ISDKLogin {
		public void onSDK(String userid, String token);
	}

	/**
	 * The first call sets isLogin and opens Login; later calls return silently while the flag
	 * stays true.
	 */
	public void login(ISDKLogin mLoginInter) {
		if (isLogin)
			return;
		isLogin = true;
		new Login(context, this, mLoginInter);
	}

	public interface ISDKPay {
		public void onPay(int code);
	}

	/**
	 * Guarded by isPay like login, so a second call is ignored while the flag stays set.
	 */
	public void pay(float sum, String server_id, String role_id, String role_name, String product_id,
			String project_name, ISDKPay mCallback) {
		if (isPay)
			return;
		isPay = true;
		new Pay(context, this, sum, server_id, role_id, role_name, product_id, project_name, mCallback);
	}

	/**
	 * Unlike the float overload, this one neither checks nor sets isPay, so each call constructs a
	 * new Pay.
	 */
	public void pay(int sum, int server_id, String role_id, String role_name, String product_id, String project_name,
			ISDKPay mCallback) {
		new Pay(context, this, sum, server_id, role_id, role_name, product_id, project_name, mCallback);
	}

	public void exit(String t, String m) {
		new Exit(context, this, t, m);
	}

	public void intoGame() {
	}

	public void close() {
	}

	/**
	 * Scans from the last character backwards; an empty string returns true, and Character.isDigit
	 * also accepts non-ASCII digits.
	 */
	public boolean isNumeric(String str) {
		int i = str.length();

		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads four float-button bitmaps one after another on a new thread; a failure on any of them
	 * skips the rest, leaving those fields as they were.
	 */
	public static void loadImgUrl() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL picUrl = new URL(it.sdk_url + "/other/images/float/button0.png");
					InputStream in = picUrl.openStream();
					it.bmp_button0 = BitmapFactory.decodeStream(in);
					in.close();

					picUrl = new URL(it.sdk_url + "/other/images/float/button1.png");
					in = picUrl.openStream();
					it.bmp_button1 = BitmapFactory.decodeStream(in);
					in.close();

					picUrl = new URL(it.sdk_url + "/other/images/float/yc.png");
					in = picUrl.openStream();
					it.bmp_button2 = BitmapFactory.decodeStream(in);
					in.close();

					picUrl = new URL(it.sdk_url + "/other/images/float/button4.png");
					in = picUrl.openStream();
					it.bmp_button4 = BitmapFactory.decodeStream(in);
					in.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public interface ISDKUpRole {
		public void onUpRole(String data);
	}

	ISDKUpRole iSDKUpRole;

	/**
	 * Toasts the message, then reports to the stored upRole listener with a JSON body of code, msg
	 * and empty data, so callers get one shape for both local and server errors.
	 */
	public void errorUpRole(int code, String str) {
		ISDKActivity.Toast(context, str);

		JSONObject jsonRes = new JSONObject();
		try {
			jsonRes.put("code", code);
			jsonRes.put("msg", str);
			jsonRes.put("data", "");
			iSDKUpRole.onUpRole(jsonRes.toString());

			System.out.println(jsonRes.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the numeric server id to a string, so 0 becomes "0" and is rejected by the check in
	 * the string overload.
	 */
	public void upRole(String role_id, String role_name, int server_id, String server_name, int role_event,
			int role_level, int role_vip, String combat_num, String extra, ISDKUpRole mISDKUpRole) {

		this.upRole(role_id, role_name, Integer.toString(server_id), server_name, role_event, role_level, role_vip, combat_num, extra,
				mISDKUpRole);
	}

	/**
	 * Stores the listener first, so validation errors and server replies both reach it; a later
	 * call replaces the listener that an earlier pending reply will use.
	 */
	public void upRole(String role_id, String role_name, String server_id, String server_name, int role_event,
			int role_level, int role_vip, String combat_num, String extra, ISDKUpRole mISDKUpRole) {

		iSDKUpRole = mISDKUpRole;

		if (role_id == null || role_name == null || server_name == null || combat_num == null) {
			errorUpRole(101, "参数非法！");
			return;
		}

		if (role_id.isEmpty() || role_name.isEmpty() || server_name.isEmpty() || combat_num.isEmpty()) {
			errorUpRole(101, "参数非法！");
			return;
		}

		if (role_level < 0) {
			errorUpRole(104, "role_level 参数非法！");
			return;
		}

		if (role_vip < 0) {
			errorUpRole(105, "role_vip 参数非法！");
			return;
		}

		// Only events 1 to 4 are accepted; e.g. 0 or 5 fail with code 106.
		if (role_event <= 0 || role_event > 4) {
			errorUpRole(106, "role_event 参数非法！");
			return;
		}

		// Only the literal "0" is rejected; a null server_id passes this check.
		if ("0".equals(server_id)) {
			errorUpRole(103, "server_id 参数非法！");
			return;
		}

		// The body starts with "&"; each string argument is URL-encoded, while the numeric fields
		// are appended as they are.
		String _url = it.base_url + "/v8/user/uprole";

		String data = "";
		data += "&role-role_id=" + Encode.URLEncode(role_id);
		data += "&role-role_name=" + Encode.URLEncode(role_name);
		data += "&role-server_id=" + Encode.URLEncode(server_id);
		data += "&role-server_name=" + Encode.URLEncode(server_name);
		data += "&role-event=" + role_event;
		data += "&role-role_level=" + role_level;
		data += "&role-role_vip=" + role_vip;
		data += "&role-combat_num=" + Encode.URLEncode(combat_num);

		// user_token is appended raw; extra is encoded like the other strings.
		data += "&token=" + user_token + "&format=json&extra=" + Encode.URLEncode(extra);

		data += "&";
		data += it.getPhoneInfo();
		Log.e("zhaosysdk", "uprole:" + data);

		// Event 2 goes through a Loading dialog and toasts the server's msg; other events are sent
		// quietly and only forwarded to the listener.
		if (role_event == 2) {
			Loading loading = new Loading(context, "正在创建角色...");
			loading.http2(_url, data, new Http.IHttp() {

				@Override
				public void onHttp(String str) {
					JSONObject json;
					try {
						json = new JSONObject(str);
						String msg = json.getString("msg");
						ISDKActivity.Toast(context, msg);
						iSDKUpRole.onUpRole(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 2);
		} else {
			Loading.httpReq(_url, data, new Http.IHttp() {

				@Override
				public void onHttp(String str) {
					JSONObject json;
					try {
						json = new JSONObject(str);
						String msg = json.getString("msg");
						// Replies that are not JSON or lack msg throw before the listener is
						// called, so the caller gets no callback for them.
						iSDKUpRole.onUpRole(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	public interface ISDKLogout {
		public void onLogout(String data);
	}

	ISDKLogout iSDKLogout;

	/**
	 * Builds the body as device info first, then token; the listener is called only when the reply
	 * parses and has a msg field.
	 */
	public void logout(ISDKLogout mISDKLogout) {

		iSDKLogout = mISDKLogout;

		String _url = it.base_url + "/v8/user/logout";
		String data = it.getPhoneInfo();
		data += "&token=" + user_token + "&format=json";

		Loading.httpReq(_url, data, new Http.IHttp() {

			@Override
			public void onHttp(String str) {
				JSONObject json;
				try {
					json = new JSONObject(str);
					String msg = json.getString("msg");
					iSDKLogout.onLogout(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sends a fixed creation event (event 2, level 1, vip 0) with the server number used as both
	 * id and name; the values are not URL-encoded.
	 */
	public void createPlayer(String roleid, String name, int server) {

		Loading loading = new Loading(context, "正在创建角色。。。");
		String _url = it.base_url + "/v8/user/uprole";
		String data = "role-role_id=" + roleid//
				+ "&role-role_name=" + name//
				+ "&role-server_id=" + server//
				+ "&role-server_name=" + server //
				+ "&token=" + user_token //
				+ "&role-event=2&role-role_level=1&role-role_vip=0&format=json";
		data += "&";
		data += it.getPhoneInfo();
		loading.http2(_url, data, new Http.IHttp() {

			@Override
			public void onHttp(String str) {
				JSONObject json;
				try {
					json = new JSONObject(str);
					String msg = json.getString("msg");
					ISDKActivity.Toast(context, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 2);
	}

	/**
	 * Concatenates identifiers without URL encoding; any null field is written as the text "null",
	 * e.g. ip before the background lookup finishes.
	 */
	public String getPhoneInfo() {
		String data = "";
		data += "q_id=" + this.qid;
		data += "&client_id=" + this.qid;
		data += "&app_id=" + this.gameId;
		data += "&game_id=" + this.gameId;
		data += "&sdkversion=" + this.version;
		data += "&deviceType=andsdk";
		data += "&ip=" + this.netip;

		data += "&bradn=" + this.brand;
		data += "&model=" + this.model;
		data += "&manufactruer=" + this.manufacturer;
		data += "&systemversion=" + this.systemVersion;
		data += "&level=" + this.level;
		data += "&imei=" + this.imei;
		data += "&android=" + this.androidId;
		data += "&widevineid=" + this.widevineid;
		data += "&pseudoid=" + this.pseudoid;
		data += "&guid=" + this.guid;
		data += "&supported=" + this.supported;
		data += "&oaid=" + this.oaid;
		data += "&oaidaaid=" + this.oaidaaid;

		data += "&isjuliang=" + this.isjuliang;
		data += "&julingid=" + this.julingid;
		data += "&iskuaishou=" + this.iskuaishou;
		data += "&kuaishouid=" + this.kuaishouid;
		data += "&kuaishouappname=" + this.kuaishouappname;

		Log.e("zhaosysdk", "phoneinfo:" + data);
		return data;
	}

	/**
	 * Skips silently until gameId, qid and user_id are all non-null; user_id is only set through
	 * user_id(String), so heartbeats before that send nothing.
	 */
	public void upLoginTime() {
		Log.i("upLoginTime", "upLoginTime");
		if (this.gameId == null)
			return;
		if (this.qid == null)
			return;
		if (this.user_id == null)
			return;

		String _url = it.base_url + "/v8/user/logintime";

		String data = "&userid=" + this.user_id;
		data += "&subid=" + this.sub_id;
		data += "&subname=" + this.sub_name;
		data += "&token=" + this.user_token;
		data += "&" + it.getPhoneInfo();

		Loading.httpReq(_url, data, new Http.IHttp() {

			@Override
			public void onHttp(String str) {
				try {
					JSONObject json = new JSONObject(str);
					String msg = json.getString("msg");
					Integer code = json.getInt("code");
					Log.e("dgm upLoginTime", "result:" + str);
					// A reply code of 4000 opens Exit with the reply's title and msg; other codes
					// are only logged.
					if (code == 4000) { // 如果试玩结束
						String title = json.getString("title");
						exit(title, msg); // 直接退出
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Stored under fixed keys in the private "fenberexSDK" preferences; commit writes
	 * synchronously before returning.
	 */
	void username(String name) {
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putString("username", name);
		spEd.commit();
	}

	void password(String password) {
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putString("password", password);
		spEd.commit();
	}

	void beOpen(boolean beopen) {
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putBoolean("beopen", beopen);
		spEd.commit();
	}

	/**
	 * The getters return "" and false when nothing has been stored yet.
	 */
	String username() {
		return sp.getString("username", "");
	}

	String password() {
		return sp.getString("password", "");
	}

	boolean beOpen() {
		return sp.getBoolean("beopen", false);
	}

	public void user_id(String id) {
		this.user_id = id;
	}

	public void sub_id(String id) {
		this.sub_id = id;
	}

	public void sub_name(String name) {
		this.sub_name = name;
	}

	public void hideFloatview() {
		if (floatView == null)
			return;
		floatView.hideFloatView();
	}

	/**
	 * Checks INTERNET and READ_PHONE_STATE; if both are granted it collects device info, otherwise
	 * it asks for both with request code 1.
	 */
	public void checkPermissionAndRequest() {
		Log.e("err", "检查权限");
		int targetSdkVersion = 0;
		String[] PermissionString = {
				Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, };
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the lookup fails, targetSdkVersion stays 0 and the check below is skipped
			// entirely.
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
			Log.e("err", "检查权限");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("err", "检查权限_err0");
		}

		// On devices or targets below M nothing happens, not even getAllDeviceInfo.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
			boolean isAllGranted = checkPermissionAllGranted(PermissionString);
			if (isAllGranted) {
				getAllDeviceInfo();
				Log.e("err", "所有权限已经授权！");
				return;
			}
			ActivityCompat.requestPermissions(context, PermissionString, 1);
		}
	}

	// 同意了，就返回 true
	public boolean checkPermission() {
		// Only checks READ_PHONE_STATE and never prompts; it returns false on devices or targets
		// below M, and on grant also collects device info.
		Log.e("err", "检查权限");
		int targetSdkVersion = 0;
		String[] PermissionString = {
				Manifest.permission.READ_PHONE_STATE, };
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
			Log.e("err", "检查权限");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("err", "检查权限_err0");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
			boolean isAllGranted = checkPermissionAllGranted(PermissionString); // 有权限没同意，就返回false
			if (isAllGranted) {
				getAllDeviceInfo();
				Log.e("err", "所有权限已经授权！");
				return true;
			}
		}
		return false;
	}

	// 校验是否已具有全部所列权限
	private boolean checkPermissionAllGranted(String[] permissions) {
		// Stops at the first permission not granted; an empty array returns true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Explains the permissions first; only the agree button goes on to checkPermissionAndRequest,
	 * and the other button just closes the dialog.
	 */
	public void showAlertDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("权限说明").setMessage(
				"为了提供优质的游戏服务，我们将可能获取以下基础权限授权\n\n读取手机状态和身份:\n用于账号识别，设备激活和数据统计等\n\n网络权限:\n用于网络通讯，保证应用正常运行")
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkPermissionAndRequest();
					}
				}).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

}
