/*
 * Sends form-encoded POST requests to the app's backend scripts and turns their XML replies into
 * lists of strings. Each request method collects its fields and hands them to postData. Most
 * request methods include the stored "internal_id" preference and a checksum from calcTip.
 * postData works on a new thread: it encodes the body, signs it through addSecurityHeaders, sends
 * it, parses the reply with xmlToList and reports to the ServerApiCallback from that same thread.
 */
package com.lanbedex.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanbedex.voicechangeip.GlobalData;
import com.lanbedex.voicechangeip.LanbedexApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerApi {
	private static final String TAG = "ServerApi";
	
	public static final int SUCCESS_CODE=0;
	public static final int ERR_INCORRECT_NUMBER=1;
	public static final int ERR_USER_DOESNT_EXIST=2;
	public static final String ERROR_LOG="https://reg.service.example/voicechange/net_error.php";
	public static final String URL_NEW_USER = "https://reg.service.example/voicechange/new_user3.php";
	/**
	 * Same address as COUNTRYCODE_URL; getCountry posts to COUNTRYCODE_URL.
	 */
	public static final String URL_GET_COUNTRY="https://reg.service.example/sipbilling1/getcountry.php";
	public static final String VER_UPDATE="https://reg.service.example/voicechange/verupdate1.php";
	public static final String GET_BALANCE_URL="https://reg.service.example/voicechange/get_credit.php";
	public static final String UPDATE_CALLER_ID = "https://reg.service.example/voicechange/update_callerid1.php";
	public static final String INIT_URL= "https://reg.service.example/voicechange/init3.php";
	public static final String BUY_SCREEN_URL = "https://reg.service.example/voicechange/buy_screen.php";
	public static final String COUNTRYCODE_URL = "https://reg.service.example/sipbilling1/getcountry.php";
	public static final String NUM_FORMAT_TABLE_URL = "https://reg.service.example/voicechange/numformat/";
	public static final String CAN_CHANGE_CALLER_ID = "https://reg.service.example/voicechange/canchange_callerid.php";
	public static final String UPDATE_EMAIL_URL = "https://reg.service.example/voicechange/update_email.php";
	public static final String EVENT_LOCAL_CREDIT="local_conversation_tik";
	/**
	 * Sent as the "version" field by getBalance, buyscreen, updatecallerid and canChangeCallerid.
	 */
	public static final String VERSION="4";

	/**
	 * Posts an empty form, so the body is zero bytes long and the signature hashes an empty body.
	 */
	public static void getCountry(Activity activity,
			ServerApiCallback cb) {
		postData(COUNTRYCODE_URL, new HashMap<>(), cb, activity, null);
	}
	
	/**
	 * Registers a device without an account id or checksum. The phonemodel field joins
	 * manufacturer, model, SDK level and density bucket, for example "Maker M1 34 xxhdpi", and app
	 * is "vcand" followed by the app version. The country and mccmnc fields come from the
	 * "sel_prefix" and "mcc" preferences.
	 */
	public static void newUser(final Activity activity, 
			ServerApiCallback cb) {
		LanbedexApplication app=(LanbedexApplication)activity.getApplication();		
		String phoneModel=Build.MODEL;
		String phoneType=Build.MANUFACTURER;
		String sdkVersion=String.valueOf(Build.VERSION.SDK_INT);
		String dpi=getDeviceDpi();
		phoneModel=phoneType+" "+phoneModel+" "+sdkVersion+" "+dpi;
		String appVersion=app.getAppVersion();
		String deviceId= Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String app_code="vcand"+appVersion;
		String country=Prefs.getVal(activity, "sel_prefix"); 
		String mcc=Prefs.getVal(activity, "mcc"); 
		Map<String, String> params=new HashMap<String,String>();
		params.put("phonetype","1");
		params.put("phonemodel",phoneModel);
		params.put("token","");
		params.put("app",app_code);
		params.put("appb","vc");
		params.put("country",country);
		params.put("mccmnc",mcc);
		params.put("allowvoip","1");
		params.put("vendor","");
		params.put("adid",deviceId);
		params.put("comment","");
		params.put("existing_keychain","");		
		postData(URL_NEW_USER, params, cb, activity,null);
	}
	
	/**
	 * calcTip runs on the calling thread before postData starts. A null or non-digit "internal_id"
	 * therefore throws to the caller here instead of reaching cb.onFailure; the same holds for
	 * every method that calls calcTip.
	 */
	public static void updatever(final Activity activity, ServerApiCallback cb) {
		LanbedexApplication app=(LanbedexApplication)activity.getApplication();		
		String phoneModel=Build.MODEL;
		String phoneType=Build.MANUFACTURER;
		String sdkVersion=String.valueOf(Build.VERSION.SDK_INT);
		String phone=Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip= String.valueOf(calcTip(phone));
		String dpi=getDeviceDpi();
		String phonemodel=phoneType+" "+phoneModel+" "+sdkVersion+" "+dpi;
		String appVersion=app.getAppVersion();
		String deviceId= Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String app_code="vcand"+appVersion;
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone",phone);
		params.put("tip",tip);
		params.put("appb", "vc");
		params.put("phonemodel",phonemodel);
		params.put("adid",deviceId);
		params.put("ver",app_code);
		postData(VER_UPDATE, params, cb, activity, null);
	}
	
	/**
	 * Asks for the account's credit; is_endcall is always "1" from this method.
	 */
	public static void getBalance(final Activity activity, ServerApiCallback cb) {
		String phone=Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip= String.valueOf(calcTip(phone));
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone",phone);
		params.put("tip",tip);
		params.put("appb", "vc");
		params.put("is_endcall", "1");
		params.put("version", VERSION);
		postData(GET_BALANCE_URL, params, cb, activity,null);
	}

	/**
	 * Reads the price plan from GlobalData at call time, so it sends whatever value was last
	 * stored there.
	 */
	public static void buyscreen(final Activity activity, ServerApiCallback cb) {
		String phone=Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip=String.valueOf(calcTip(phone));
		int plan= GlobalData.getInstance()._pricePlan;
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone", phone);
		params.put("tip", tip);
		params.put("appb", "vc");
		params.put("plan", String.valueOf(plan));
		params.put("version", VERSION);
		postData(BUY_SCREEN_URL, params, cb, activity,null);
	}
	
	/**
	 * Sends the requested caller id with verified fixed at "0".
	 */
	public static void updatecallerid(final Activity activity,
			String callerid, ServerApiCallback cb) {
		String phone=Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip=String.valueOf(calcTip(phone));
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone", phone);
		params.put("tip",tip);
		params.put("appb", "vc");
		params.put("callerid",callerid);
		params.put("verified","0");
		params.put("version", VERSION);
		postData(UPDATE_CALLER_ID, params, cb, activity, null);
	}

	/**
	 * Sends the same plan value that buyscreen sends, read from GlobalData when called.
	 */
	public static void canChangeCallerid(final Activity activity, ServerApiCallback cb) {
		String phone=Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip=String.valueOf(calcTip(phone));
		String plan= String.valueOf(GlobalData.getInstance()._pricePlan);
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone", phone);
		params.put("tip",tip);
		params.put("plan",plan);
		params.put("appb","vc");
		params.put("version", VERSION);
		postData(CAN_CHANGE_CALLER_ID, params, cb, activity, null);
	}
	
	/**
	 * The prefix field carries the "sel_prefix" preference, the same value newUser sends as
	 * country.
	 */
	public static void init(final Activity activity,
			ServerApiCallback cb) {
		String phone=Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip=String.valueOf(calcTip(phone));
		String prefix=Prefs.getVal(activity, "sel_prefix");
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone",phone);
		params.put("tip",tip);
		params.put("appb","vc");
		params.put("prefix",prefix);
		postData(INIT_URL, params, cb, activity, null);
	}
	/**
	 * The account id goes under the "phone" key, as in the other requests, and check_email is
	 * always "1".
	 */
	public static void updateEmail(final Activity activity, String email, ServerApiCallback cb) {
		String acct= Prefs.getVal(activity.getApplicationContext(), "internal_id");
		String tip= String.valueOf(calcTip(acct));
		Map<String, String> params=new HashMap<String,String>();
		params.put("phone", acct);
		params.put("tip", tip);
		params.put("appb", "vc");
		params.put("email", email);
		params.put("check_email", "1");
		postData(UPDATE_EMAIL_URL, params, cb, activity, null);		
	}
	
	/**
	 * Maps the system display density to the smallest standard bucket whose upper bound it does
	 * not exceed. For example, 420 dpi gives "xxhdpi" and 160 gives "mdpi", while anything above
	 * 640 gives "unknown".
	 */
	public static String getDeviceDpi() {
        int dpi = android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;   
        if (dpi <= 120) return "ldpi";
        if (dpi <= 160) return "mdpi";
        if (dpi <= 240) return "hdpi";
        if (dpi <= 320) return "xhdpi";
        if (dpi <= 480) return "xxhdpi";
        if (dpi <= 640) return "xxxhdpi";
        return "unknown";
    }
	
	/**
	 * Returns at once, and all network work and the callback run on a new thread. A callback that
	 * touches views therefore has to post to the UI thread itself. A null cbParam leads to
	 * onSuccess and any other value to onSuccessExtra; every request method here passes null.
	 */
	public static void postData(final String url, final Map<String, String>params, 
			final ServerApiCallback cb, final Activity activity,final Object cbParam) {
		new Thread(() -> {
			try {
				Log.d(TAG, "Making PHP call: "+url+" params: "+params);
				StringBuilder postData=new StringBuilder();
				// Joins encoded key=value pairs with '&'. HashMap iteration order is unspecified,
				// so field order may vary, but the signature is computed over the exact bytes that
				// are sent.
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (postData.length() != 0) postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				// These same bytes give the Content-Length and are hashed into the signature, so
				// nothing may change the body after this point.
				byte[] postDataBytes = postData.toString().getBytes("UTF-8");
				URL u=new URL(url);
				HttpURLConnection conn = (HttpURLConnection)u.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				// Must come after setRequestMethod, because the signature includes the method. It
				// must also come before getOutputStream, because request headers can't be added
				// once the connection is open.
				addSecurityHeaders(conn, postDataBytes);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(postDataBytes);
				}
				// A non-200 reply is read from the error stream and still parsed. If it parses,
				// onSuccess receives whatever string values it holds, so the list alone doesn't
				// reveal the status.
				int code=conn.getResponseCode();
				InputStream is = (code == 200) ? conn.getInputStream()
						: conn.getErrorStream();
				List<String> res=xmlToList(is);
				is.close();
				Log.d(TAG, "PHP success: "+url+" res: "+res);
				if( cbParam == null ) {
					cb.onSuccess(activity, res);				
				} else {
					cb.onSuccessExtra(activity, res, cbParam);
				}
			} catch (Exception e) {
				// Encoding, signing, network and parsing failures all end here, and so does an
				// exception thrown from onSuccess itself, since that call sits inside the try.
				LanbedexApplication.logTrace(TAG,"Server error: "+e.getMessage());				
				cb.onFailure(e);
			}
		}).start();
	}
	
	// Signs the request: HMAC-SHA256 over method, path, timestamp, nonce and body hash
	public static void addSecurityHeaders(HttpURLConnection conn, byte[] postData) throws Exception {
		// The timestamp is in whole seconds, and each request gets a fresh upper-case UUID nonce,
		// so identical bodies still get different signatures.
		long ts = System.currentTimeMillis() / 1000L;
		String tsStr = String.valueOf(ts);
		String nonce = UUID.randomUUID().toString().toUpperCase();
		String method = conn.getRequestMethod();
		// Only the URL path is signed, not the host or query, and an empty path is signed as "/".
		String path = conn.getURL().getPath();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		byte[] body = (postData == null) ? new byte[0] : postData;
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(body);
		String bodyHash = hex(hash);
		// Fields are joined by newlines in this fixed order; changing the order or the separator
		// changes every signature.
		String payload = method + "\n" + path + "\n" + tsStr + "\n" + nonce + "\n" + bodyHash;
		Mac hmac = Mac.getInstance("HmacSHA256");
		// A null key aborts signing with an exception, which postData turns into onFailure.
		String httpKey = LanbedexApplication.ProtectedKey.httpKey();
		if (httpKey == null) {
			throw new Exception("http key decrypt failed");
		}
		hmac.init(new SecretKeySpec(
				httpKey.getBytes(StandardCharsets.UTF_8),
				"HmacSHA256"));
		// The 32-byte HMAC becomes a 64-character lowercase hex string in X-Signature.
		byte[] sig = hmac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
		String signature = hex(sig);
		conn.setRequestProperty("X-Timestamp", tsStr);
		conn.setRequestProperty("X-Nonce", nonce);
		conn.setRequestProperty("X-Signature", signature);
	}

	/**
	 * Each byte is formatted as two lowercase hex digits taken as unsigned, so (byte)-1 becomes
	 * "ff" and a 32-byte digest becomes 64 characters.
	 */
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
	
	/**
	 * Collects the text of every element named "string" anywhere in the document, in document
	 * order, and ignores all other elements. An empty element yields "". If the first child is an
	 * element rather than text, its node value is null and null is added.
	 */
	public static List<String> xmlToList(InputStream input) throws Exception {
		List<String> list = new LinkedList<String>();  	 
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		factory.setValidating(false);
		// Disabling external entities stops the parser from loading outside content named in the
		// reply. A parser that lacks these features still parses with its defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(input));
		// Merges adjacent text nodes so that an element's plain text sits in its first child.
		doc.getDocumentElement().normalize();
		NodeList list1=doc.getElementsByTagName("string");
		for( int i=0; i<list1.getLength(); i++ ) {
			Node child=list1.item(i).getFirstChild();
			if( child == null ) list.add("");
			else list.add(child.getNodeValue());			
		}
		return list;
	}
	
	// Checksum of the account digits, weights alternate 7 and 3
	public static int calcTip(String acc) {
		// Parses one character at a time as a decimal digit, starting with weight 7. Any non-digit
		// character throws NumberFormatException.
		boolean odd = true;
		int tip = 0;
		for (int i = 0; i < acc.length(); i += 1) {
			int n;
			n = Integer.parseInt(acc.substring(i, i + 1));
			if (odd)
				tip += n * 7;
			else
				tip += n * 3;
			odd = !odd;
		}
		// Example for "12": 1*7 + 2*3 = 13, then 13*3 + 5371 = 5410. An empty id skips the loop
		// and gives 5371.
		tip = tip * 3 + 5371;
		return tip;
	}
}
