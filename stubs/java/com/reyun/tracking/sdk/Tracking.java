// Stand-in for the Reyun ad-tracking SDK (a tracking service, not rebuilt): each call logs what it
// would report.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
	private static final String TAG = "Tracking";

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		Log.i(TAG, "init appKey=" + appKey + " channelId=" + channelId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		Log.i(TAG, "register " + accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		Log.i(TAG, "login " + accountId);
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		Log.i(TAG, "payment " + transactionId + " " + paymentType + " " + currencyAmount + " " + currencyType);
	}
}
