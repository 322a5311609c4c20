/*
 * Holds the process-wide context, activity and handler in static fields that the other utilities
 * read. It also offers helpers for package checks, APK install, foreground detection, exit and MD5
 * hashing. setContext, setActivity and setHandler must run before the calls that depend on them,
 * and sendMsg silently drops messages until a handler is set. Requests meant for the activity,
 * such as keep-screen-on and GL refresh, travel as numbered Handler messages carrying a Bundle.
 */
package org.cocos2dx.lua.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import org.cocos2dx.lua.ActivityHandler;
import org.cocos2dx.lua.AppActivity;

public class UZUtil {

	/**
	 * Read by most helpers here and in DeviceUtil and NetworkUtil; it is null until setContext
	 * runs.
	 */
	public static Context sContext;

	public static ActivityHandler sHandler;

	public static AppActivity sActivity;


	public static boolean sRenderAfterTouch = false;

	public static void setContext(Context context){
		sContext = context;
	}

	/**
	 * Null or empty names return false without a lookup. The GET_UNINSTALLED_PACKAGES flag lets
	 * the query also find packages whose data was kept after uninstall.
	 */
	public static boolean gameExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			sContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Starts the command as a separate process and returns at once, without waiting or reading its
	 * output; launch failures are only printed.
	 */
	public static void execCmd(String cmd){
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void installApk(String filepath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (Build.VERSION.SDK_INT >= 24) {

		   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		   Uri contentUri = FileProvider.getUriForFile(sContext, sContext.getApplicationContext().getPackageName() + ".fileprovider", new File(filepath));

			Log.d("AppActivity", "installApk "+" uri" + contentUri);
			intent.setDataAndType(contentUri,
					"application/vnd.android.package-archive");

		} else {
			intent.setDataAndType(Uri.fromFile(new File(filepath)),
					"application/vnd.android.package-archive");
		}
		sContext.startActivity(intent);

	}

	public static void setActivity(AppActivity activity) {
		sActivity = activity;
	}

	public static AppActivity getActivity(){
		return sActivity;
	}

	public static void setRenderAfterTouch(boolean render) {
		sRenderAfterTouch = render;
	}

	public static void setHandler(ActivityHandler handler) {
		sHandler = handler;
	}

	/**
	 * Messages are dropped when no handler is set. A null bundle sends a message that carries only
	 * its type.
	 */
	public static void sendMsg(int msgType, Bundle bundle) {

		if (null != sHandler) {
			Message msg = sHandler.obtainMessage(msgType);
			if (null != bundle) {
				msg.setData(bundle);
			}

			sHandler.sendMessage(msg);
		}
	}

	/**
	 * Reports background whenever isTopActivity is false, which includes the case where the screen
	 * is off.
	 */
	public static boolean isAppBackground() {
		String appPackageName = sContext.getApplicationInfo().packageName;
		boolean isTop = isTopActivity(appPackageName);
		Log.d("UZtil", "isAppBackground, packageName="+appPackageName+", top="+isTop);
		return !isTop;
	}

	/**
	 * Only when the screen is on does it scan running processes, looking for one named exactly as
	 * the package with IMPORTANCE_FOREGROUND. A process name with a suffix such as :remote does
	 * not match.
	 */
	private static boolean isTopActivity(String packageName) {
		PowerManager powerManager = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		boolean isTop = false;
		if (powerManager.isScreenOn()) {
			isScreenOn = true;
		}
		if (isScreenOn) {
			ActivityManager am = (ActivityManager) sContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list.size() == 0) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo process : list) {
				Log.d("UZUtil",Integer.toString(process.importance));
				Log.d("UZUtil",process.processName);
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName.equals(packageName)) {
					isTop = true;
					break;
				}
			}

		}
		return isTop;
	}

	/**
	 * Finishes the activity and then ends the process with status 0; sActivity must have been set
	 * first.
	 */
	public static void exitApp() {
		sActivity.finish();
		System.exit(0);
	}

	/**
	 * Posts message type 4 with the callback id under callback and the data under jsondata.
	 */
	public static void RefreshByGL(int callback, String jsonData) {
		Bundle bundle = new Bundle();
		bundle.putInt("callback", callback);
		bundle.putString("jsondata", jsonData);
		sendMsg(4, bundle);
	}

	/**
	 * Hashes the UTF-8 bytes and renders them as 32 upper-case hex characters; any failure becomes
	 * a RuntimeException.
	 */
	public static String MD5(String text) {
		try {
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			return toHex(msgDigest.digest(text.getBytes("utf-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each byte yields two characters, high nibble first. Masking with 0x0f after the shift
	 * removes sign extension, so byte -1 (0xFF) gives FF and 0x0A gives 0A.
	 */
	private static String toHex(byte[] bytes) {
		char[] digits = "0123456789ABCDEF".toCharArray();
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			hex.append(digits[(bytes[i] >> 4) & 0x0f]);
			hex.append(digits[bytes[i] & 0x0f]);
		}
		return hex.toString();
	}

}
