package com.mob.pushsdk.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/** Whether push is stopped and whether its notifications are disabled, kept in SharedPreferences. */
public class PushState {
	private static SharedPreferences prefs() {
		return MobSDK.getContext().getSharedPreferences("mob_push_state", Context.MODE_PRIVATE);
	}

	public static void setStopped(boolean stopped) {
		prefs().edit().putBoolean("stopped", stopped).commit();
	}

	public static boolean isStopped() {
		return prefs().getBoolean("stopped", false);
	}

	public static void setDisabled(boolean disabled) {
		prefs().edit().putBoolean("disabled", disabled).commit();
	}

	public static boolean isDisabled() {
		return prefs().getBoolean("disabled", false);
	}
}
