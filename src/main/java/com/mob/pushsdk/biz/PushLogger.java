package com.mob.pushsdk.biz;

import android.util.Log;

public class PushLogger {
	private static final String TAG = "MobPush";
	private static final PushLogger INSTANCE = new PushLogger();

	public static PushLogger getInstance() {
		return INSTANCE;
	}

	public void d(String message) {
		Log.d(TAG, message);
	}

	public void d(Throwable t) {
		Log.d(TAG, "", t);
	}
}
