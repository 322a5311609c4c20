package org.cocos2dx.lua.util;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Random;

import org.cocos2dx.lua.AppActivity;

public class wpUitl {
	private static final String TAG = "wpUitl";

	public static int payCallback;

	public static boolean WPayforlua(String prepayId, int callback, AppActivity activity, Context context) {
		// WXPayEntryActivity reads this when the reply arrives. Only the latest request's callback
		// is kept.
		payCallback = callback;
		PayReq req = new PayReq();
		req.appId = AppActivity.getWXAPPID();
		req.partnerId = AppActivity.getWXmchId();
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 of a random int from 0 to 9999.
		req.nonceStr = UZUtil.MD5(String.valueOf(new Random().nextInt(10000)));
		// In seconds, not milliseconds. The timestamp and nonce are both signed, so they must be
		// set before the sign.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// the fields in the order of their names, then the key
		req.sign = UZUtil.MD5("appid=" + req.appId
				+ "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp
				+ "&key=" + AppActivity.getWXKEY());
		Log.d(TAG, "WXPay prepayId " + prepayId);
		return activity.getWXApi().sendReq(req);
	}
}
