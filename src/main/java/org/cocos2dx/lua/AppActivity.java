package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.account.FileSdcard;
import org.cocos2dx.lua.ali.Keys;
import org.cocos2dx.lua.permission.UZPermissionManager;
import org.cocos2dx.lua.plugin.PluginProxy;
import org.cocos2dx.lua.util.UZUtil;
import org.cocos2dx.lua.util.wpUitl;

/**
 * Lua calls the static methods here. They reach the live activity and handler through UZUtil, so
 * onCreate must have run before any of them is called.
 */
public class AppActivity extends Cocos2dxActivity {
	private static final String TAG = "AppActivity";

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_MCH_ID = "YOUR_WX_MCH_ID";
	private static final String WX_KEY = "YOUR_WX_KEY";
	private static final String ACCOUNT_FILE = "account";
	private static final int THUMB_SIZE = 150;

	private static String account = "";
	/**
	 * Each of these static fields keeps only the latest caller. A second request before the reply
	 * overwrites the field, and the reply goes to the newer caller.
	 */
	private static String shareCallback;
	private static int codeCallback;
	private static int aliCallback;
	private static int price;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UZUtil.setActivity(this);
		UZUtil.setHandler(new ActivityHandler(this));
		// registerApp must come before any sendReq, or the WeChat client rejects the requests.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		UZPermissionManager.doByPermissionRequestResult(requestCode, permissions, grantResults);
	}

	public IWXAPI getWXApi() {
		return api;
	}

	public static String getWXAPPID() {
		return WX_APP_ID;
	}

	public static String getWXmchId() {
		return WX_MCH_ID;
	}

	public static String getWXKEY() {
		return WX_KEY;
	}

	public static String getAliID() {
		return Keys.DEFAULT_PARTNER;
	}

	public void requestLandScape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void requestPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	//*************************************** WeChat share **********************************************

	private static int scene(int type) {
		// Type 1 shares to the timeline. Any other value shares to a chat session.
		return type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	}

	private static boolean sendShare(String kind, WXMediaMessage message, int type) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is the kind followed by the current milliseconds. Two shares of one kind in the
		// same millisecond get the same tag.
		req.transaction = kind + System.currentTimeMillis();
		req.message = message;
		req.scene = scene(type);
		// Uses the activity held by UZUtil, not this one, so static callers work too.
		return UZUtil.getActivity().api.sendReq(req);
	}

	private static void setThumb(WXMediaMessage message, Bitmap bmp) {
		if (bmp != null) {
			// Scaled to 150x150 without keeping the aspect ratio. A file that fails to decode
			// gives no thumb.
			message.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		}
	}

	public void shareText(String text, String title, int type) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage message = new WXMediaMessage(textObject);
		message.title = title;
		message.description = text;
		sendShare("text", message, type);
	}

	public static void WXshareImageforlua(String path, String title, int type, boolean showLocalPic) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		WXImageObject imageObject = new WXImageObject();
		// With showLocalPic the image is sent by path. Otherwise the decoded bitmap is embedded.
		// If decoding fails the image object stays empty.
		if (showLocalPic) {
			imageObject.setImagePath(path);
		} else if (bmp != null) {
			imageObject = new WXImageObject(bmp);
		}
		WXMediaMessage message = new WXMediaMessage(imageObject);
		message.title = title;
		setThumb(message, bmp);
		sendShare("img", message, type);
	}

	public static void WXshareWebforlua(String url, String title, String desc, String icoPath, String sharecallback, int type) {
		// Kept as a string. handlerShareResult parses it as an int, so it must be a decimal
		// integer. Null or empty means no callback.
		shareCallback = sharecallback;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = desc;
		setThumb(message, BitmapFactory.decodeFile(icoPath));
		sendShare("webpage", message, type);
	}

	public void handlerShareResult(String result) {
		Log.d(TAG, "share result " + result);
		if (!TextUtils.isEmpty(shareCallback)) {
			UZUtil.RefreshByGL(Integer.parseInt(shareCallback), result);
		}
	}

	//*************************************** WeChat login and pay **********************************************

	public void WXLogin(int callback) {
		getCode("snsapi_userinfo", "wechat_sdk_login", callback);
	}

	public void getCode(String scope, String state, int callback) {
		codeCallback = callback;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		api.sendReq(req);
	}

	public void handlerCode(String code) {
		UZUtil.RefreshByGL(codeCallback, code);
	}

	public static void WXPayforlua(String prepayId, int callback) {
		wpUitl.WPayforlua(prepayId, callback, UZUtil.getActivity(), UZUtil.sContext);
	}

	//*************************************** Alipay **********************************************

	public static void on_click_alipay(String subject, String body, String price, String outTradeNo, String notifyUrl, int callback) {
		aliCallback = callback;
		// The signature covers exactly these bytes in UTF-8, and sign and sign_type are appended
		// after them. Any change to the fields or their order must happen before signing.
		String orderInfo = "partner=\"" + Keys.DEFAULT_PARTNER + "\""
				+ "&seller_id=\"" + Keys.DEFAULT_SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		final String payInfo;
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(Keys.PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(orderInfo.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 on one line. URL encoding then escapes its '+', '/' and
			// '='.
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			Log.e(TAG, "alipay sign failed", e);
			// The same callback gets status 4000, so Lua hears of a failed sign the same way it
			// hears a pay result. No pay thread starts.
			UZUtil.RefreshByGL(aliCallback, "4000");
			return;
		}
		// PayTask.pay blocks, so it runs on its own thread. The result comes back through
		// UZUtil.sHandler as what 1.
		final AppActivity activity = UZUtil.getActivity();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = new PayTask(activity).pay(payInfo, true);
				UZUtil.sHandler.sendMessage(msg);
			}
		}).start();
	}

	public void alipay_msg_handler(Message msg) {
		String result = (String) msg.obj;
		String status = "";
		// Takes the text between "resultStatus={" and the next "}". For example,
		// "resultStatus={9000};memo={}" gives "9000". Without that key the status stays empty, and
		// the third toast shows.
		int start = result.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			status = result.substring(start, result.indexOf("}", start));
		}
		String tip = "9000".equals(status) ? "支付成功" : "8000".equals(status) ? "支付结果确认中" : "支付失败";
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
		UZUtil.RefreshByGL(aliCallback, status);
	}

	//*************************************** account **********************************************

	public static void saveAccount(String account) {
		try {
			// Write failures are only logged. The caller is not told.
			FileSdcard.writeFile(account, ACCOUNT_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void readSdcardAccount() {
		try {
			// If the read fails, account keeps its earlier value.
			account = FileSdcard.readFile(ACCOUNT_FILE).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAccount() {
		return account;
	}

	//*************************************** plug-in, tracking, restart **********************************************

	public static void startPluginService(String version, String wx_app_id, String wx_mch_id, String wx_api_key, String qq_app_id, String webpage_url, String shareTitle, String shareSummary, String hostPackageName) {
		// version must be a decimal integer string, or parseInt throws.
		PluginProxy.init(UZUtil.getActivity(), Integer.parseInt(version), wx_app_id, wx_mch_id, wx_api_key, qq_app_id, webpage_url, shareTitle, shareSummary, hostPackageName);
	}

	/**
	 * Must be called before reyun_purchase. Until then the purchase reports 0 or the last price
	 * set.
	 */
	public static void getPrice(int price) {
		AppActivity.price = price;
	}

	public static void reyun_purchase(int payType) {
		// The current milliseconds serve as the transaction id.
		Tracking.setPayment(String.valueOf(System.currentTimeMillis()), String.valueOf(payType), "CNY", price);
	}

	public static void reyun_regist(String accountId) {
		Tracking.setRegisterWithAccountID(accountId);
	}

	public static void reyun_login(String accountId) {
		Tracking.setLoginSuccessBusiness(accountId);
	}

	public void restart() {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// FLAG_CANCEL_CURRENT replaces an earlier pending restart. FLAG_IMMUTABLE is required when
		// targeting Android 12 or later.
		PendingIntent pending = PendingIntent.getActivity(this, 0, launch,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm relaunches the app 500 ms from now, after exitApp has ended it. RTC does not
		// wake a sleeping device.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pending);
		UZUtil.exitApp();
	}
}
