/*
 * Static entry point for Lua that owns a single HostPluginConnection and the WX, QQ and share
 * settings given to init. Each share or pay call fills in the stored ids, page URL, title, summary
 * and host name. Flags arrive as strings and are turned into booleans with Boolean.parseBoolean,
 * so anything other than a case-insensitive "true" means false.
 */
package org.cocos2dx.lua.plugin;

import android.app.Activity;
import android.util.Log;

public class PluginProxy {

	private static HostPluginConnection connection;
	private static String wx_app_id;
	private static String wx_mch_id;
	private static String wx_api_key;
	private static String qq_app_id;
	private static String webpage_url;
	private static String shareTitle;
	private static String shareSummary;
	public static String hostPackageName;
	
	public static void init(Activity context, int version, String wx_app_id, String wx_mch_id, String wx_api_key, 
			String qq_app_id, String webpage_url, String shareTitle, String shareSummary, String hostPackageName) {
		// Only the first call has any effect; later calls, even with different settings, are
		// ignored.
		if (connection == null) {
			connection = new HostPluginConnection(context, version);
			PluginProxy.wx_app_id = wx_app_id;
			PluginProxy.wx_mch_id = wx_mch_id;
			PluginProxy.wx_api_key = wx_api_key;
			PluginProxy.qq_app_id = qq_app_id;
			PluginProxy.webpage_url = webpage_url;
			PluginProxy.shareTitle = shareTitle;
			PluginProxy.shareSummary = shareSummary;
			PluginProxy.hostPackageName = hostPackageName;
		}
	}

	public static void setShareResultCallback(int shareResultCallBackId) {
		// init must have run first, because connection is null until then and every share or pay
		// method dereferences it.
		connection.registerShareResultReceiver(shareResultCallBackId);
	}

	public static void shareWebPageToWX(String imgPath, String isTimeline) {
		connection.shareWebPageToWX(wx_app_id, imgPath, webpage_url, shareTitle, shareSummary, Boolean.parseBoolean(isTimeline), hostPackageName);
	}
	
	public static void shareImgToWX(String imgPath, String isTimeline) {
		connection.shareImgToWX(wx_app_id, imgPath, Boolean.parseBoolean(isTimeline), hostPackageName);
	}
	
	public static void shareWebPageToQQ(String imgPath, String isQzone) {
		connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary, imgPath, Boolean.parseBoolean(isQzone), hostPackageName);
	}
	
	public static void shareImgToQQ(String imgPath, String isQzone) {
		// Qzone shares go out as a web page share with the image path in the imageUrl slot; other
		// QQ targets use the plain image share.
		boolean qzone = Boolean.parseBoolean(isQzone);
		if (qzone) {
			connection.shareWebPageToQQ(qq_app_id, shareTitle, webpage_url, shareSummary, imgPath, qzone, hostPackageName);
		} else {
			connection.shareImgToQQ(qq_app_id, imgPath, qzone, hostPackageName);
		}
	}

	public static void on_click_wx(String iGoodPrice, String good_price, String good_name, String remark,
								   String product_id, String good_id) {
		payByWX(product_id, remark, good_name, good_price, good_id);
		Log.i("WXPayWrapper", good_price);
	}
	
	private static void payByWX(String product_id, String remark, String good_name, String good_price, String good_id) {
		// The price must parse as a whole int: "050" is sent as "50", while "12.5" throws
		// NumberFormatException before any request is built.
		connection.payByWX(wx_app_id, wx_mch_id, wx_api_key, good_id, product_id, remark, good_name, String.valueOf(Integer.parseInt(good_price)));
    }
	
	/**
	 * True once init has created the connection, whether or not the plugin service is actually
	 * bound.
	 */
	public static boolean isWXPluginConnectionRun() {
		if (connection != null) {
			return true;
		}
		return false;
	}
}
