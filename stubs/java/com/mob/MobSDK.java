// Stand-in for the push vendor's common library entry point: keeps the context, app key and secret.
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;
	private static String appKey;
	private static String appSecret;

	public static void init(Context context, String appKey, String appSecret) {
		MobSDK.context = context.getApplicationContext();
		MobSDK.appKey = appKey;
		MobSDK.appSecret = appSecret;
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppkey() {
		return appKey;
	}
}
