/*
 * Static helpers that report device, storage, telephony and app-version facts, and that drive
 * vibration, media indexing and screen-on requests. Most methods read the context held in
 * UZUtil.sContext, and isPortrait reads UZUtil.sActivity, so UZUtil.setContext must have run
 * first. Many lookups catch exceptions and fall back to an empty string or zero. keepScreenOn does
 * not act directly but forwards its request as a message through UZUtil.sendMsg.
 */
package org.cocos2dx.lua.util;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class DeviceUtil {
	private static String TAG = "DeviceUtil";

	/**
	 * Returns the versionCode of the named installed package, or 0 when the package manager
	 * reports it is not installed; other exceptions are not caught.
	 */
	public static int getPackageVersion(String packageName) {
		try {
			return UZUtil.sContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Same lookup for this app's own package, giving 0 only on NameNotFoundException.
	 */
	public static int getClientVersion() {
		try {
			return UZUtil.sContext.getPackageManager().getPackageInfo(UZUtil.sContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Falls back to an empty string, not null, when the package is not found.
	 */
	public static String getVersionName() {
		try {
			return UZUtil.sContext.getPackageManager().getPackageInfo(UZUtil.sContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the external storage root only when the state is mounted; any other state, or an
	 * exception, yields an empty string.
	 */
	public static String getExternalStorageDirectory() {
		String dirPath = "";
		try {
			File storageDir = null;
			String state = Environment.getExternalStorageState();
			if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				storageDir = Environment.getExternalStorageDirectory();
			}
			if (storageDir != null) {
				dirPath = storageDir.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirPath;
	}

	/**
	 * Defaults to true when no activity is registered. Only the two portrait request constants
	 * count, so an activity that requested SCREEN_ORIENTATION_UNSPECIFIED or reverse portrait
	 * reports false.
	 */
	public static boolean isPortrait() {
		boolean isPortrait = true;
		if (null != UZUtil.sActivity) {
			int orientation = UZUtil.sActivity.getRequestedOrientation();
			isPortrait = (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return isPortrait;
	}

	/**
	 * Reads system-wide available RAM in bytes from ActivityManager.MemoryInfo and widens the long
	 * to float, so large values are rounded to float precision.
	 */
	public static float getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) UZUtil.sContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * Maximum heap this VM will try to use, in bytes, returned as a decimal string.
	 */
	public static String getMaxMemory() {
		return String.valueOf(Runtime.getRuntime().maxMemory());
	}

	public static int getSysSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Unlike getExternalStorageDirectory, this falls back to the app's internal files directory
	 * when storage is not mounted, and returns null only if an exception is thrown.
	 */
	public static String getExternalStoragePath() {
		try {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				return sdCardDir.getAbsolutePath();
			} else {
				return UZUtil.sContext.getFilesDir().getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Subscriber ID from the telephony service. A null service, a null ID or an exception such as
	 * a SecurityException all give an empty string.
	 */
	public static String getIMSI(){
		String s_sub_id = "";
		Log.d(TAG, "getIMSI");
		try {
			TelephonyManager tm = (TelephonyManager) UZUtil.sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				s_sub_id = tm.getSubscriberId();
			}
			if (s_sub_id == null) {
				s_sub_id = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getIMSI=%d"+s_sub_id);
		return s_sub_id;
	}
	//获取IMEI号，android系统中直接返回设备号  
	public static String getRealIMEI(){
		// Uses the same null-and-exception handling as getIMSI, so the result is never null.
		String s_imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) UZUtil.sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				s_imei = tm.getDeviceId();
			}
			if (s_imei == null) {
				s_imei = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s_imei;
	}

	/**
	 * An exception anywhere, including a null WifiManager or WifiInfo, leaves the empty string.
	 * The result is upper-cased, so hex letters come back as A to F.
	 */
	public static String getRealMacAddress(){
		String s_macadress = "";
		try {
			WifiManager wifiMgr=(WifiManager)UZUtil.sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo=wifiMgr.getConnectionInfo();  
			//getMacAddress()获取的是mac地址  
			s_macadress = wifiInfo.getMacAddress();
			if (s_macadress == null) {
				s_macadress = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s_macadress.toUpperCase();
	}

	/**
	 * Delegates to NetworkUtil.getOperator, which maps the SIM operator code to a label.
	 */
	public static String getOperator(){
		return NetworkUtil.getOperator();
	}

	public static String getDeviceModel(){
		return Build.MODEL;
	}

	public static String getDeviceBrand(){
		return Build.BRAND;
	}

	public static String getDeviceProduct(){
		return Build.PRODUCT;
	}

	//获取ICCID
	public static String getICCID(){
		// Reads the SIM serial number with the same fallback to an empty string as the other
		// telephony getters.
		String s_iccid = "";
		try {
			TelephonyManager tm = (TelephonyManager) UZUtil.sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				s_iccid = tm.getSimSerialNumber();
			}
			if (s_iccid == null) {
				s_iccid = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s_iccid;
	}

	/**
	 * Formats the display metrics as width x height in pixels, for example 1080x1920.
	 */
	public static String getScreenSize(){
		return UZUtil.sContext.getResources().getDisplayMetrics().widthPixels + "x" + UZUtil.sContext.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getSysVersion(){
		Log.d(TAG, "getSysVersion=" + Build.VERSION.RELEASE);
		return Build.VERSION.RELEASE;
	}
	public static String getPackageName(){
		return UZUtil.sContext.getPackageName();
	}

	/**
	 * Does not touch the window itself. It posts message type 3 to UZUtil's handler with a boolean
	 * stored under the key keepSceenOn, and nothing happens if no handler is set.
	 */
	public static void keepScreenOn(boolean isOn){
		Bundle bundle = new Bundle();
		bundle.putBoolean("keepSceenOn", isOn);
		UZUtil.sendMsg(3, bundle);
	}

	/**
	 * Builds a JSON object by string concatenation, holding free and total bytes for external
	 * storage (only when mounted) and for the data partition. For example, with 4096-byte blocks
	 * and 1000 available data blocks, phonesize is 4096000. With no mounted card the result holds
	 * only phonesize and originalphonesize.
	 */
	public  static  String getStorageSize(){
		long sdSize = 0l;
		long sdfreeSize = 0l;
		long phoneSize = 0l;
		long phonefreeSize = 0l;
		String result = "{";

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist)
		{
			File sdcardDir =Environment.getExternalStorageDirectory();//获取跟目录
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();   //获取块大小
			long blockCount = sf.getBlockCount();  //获取block总数
			long availCount = sf.getAvailableBlocks();  //获取可用的block总数
			sdSize = blockCount*blockSize;  //原始总空间
			Log.d("", "block大小:"+ blockSize+",block数目:"+ blockCount+",总大小:"+blockSize*blockCount/1024+"KB");
			sdfreeSize = availCount * blockSize;   //可用空间
			Log.d("", "可用的block数目：:"+ availCount+",剩余空间:"+ availCount*blockSize/1024+"KB");
			// Ends with a comma so the data-partition fields can be appended. SDsize is the free
			// space and originalSDsize is the total.
			result = "{\"SDsize\":"+sdfreeSize+",\"originalSDsize\":"+sdSize+",";
		}

		// The data partition is measured whether or not a card is mounted.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		phoneSize = totalBlocks * blockSize;
		Log.d("", "block大小:"+ blockSize+",block数目:"+ totalBlocks+",总大小:"+totalBlocks*blockSize/1024+"KB");
		phonefreeSize =  availableBlocks*blockSize;
		Log.d("", "可用的block数目：:"+ availableBlocks+",可用大小:"+ availableBlocks*blockSize/1024+"KB");

		result = result + "\"phonesize\":" + phonefreeSize+",\"originalphonesize\":"+phoneSize + "}";
		Log.d("", result);


		return result;
	}

	/**
	 * Parses a comma-separated list of millisecond durations, alternating off and on, and hands it
	 * to Vibrator.vibrate; "0,200,100,200" becomes {0,200,100,200}. repeat is the index to loop
	 * from, and -1 plays the pattern once. A non-numeric entry, or a space around a number, makes
	 * Long.valueOf throw NumberFormatException before anything vibrates.
	 */
	public static void vibrate(String pattern, int repeat) {
		Log.i("DeviceUtil", "vibrate, pattern = " + pattern + ", repeat = " + repeat);
		Vibrator vibrator = (Vibrator)UZUtil.sContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator) {
			String[] strArr = pattern.split(",");
			long[] patternArr = new long[strArr.length];
			for (int i = 0; i < strArr.length; i++) {
				patternArr[i] = Long.valueOf(strArr[i]);

			}

			vibrator.vibrate(patternArr, repeat);
		}
	}

	/**
	 * Stops any pattern started by vibrate.
	 */
	public static void cancelVibrate() {
		Vibrator vibrator = (Vibrator) UZUtil.sContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator) {
			vibrator.cancel();
		}
	}

	/**
	 * Inserts an existing file into MediaStore's external images table. The title is the name up
	 * to its first dot, so a.b.jpg gets the title a. The MIME type is always image/jpeg and
	 * DATE_MODIFIED is in seconds. Any exception is swallowed, so a failure leaves no trace.
	 */
	public static void updateDcimFile(String path) {
		Context context = UZUtil.sContext;
		File file;

		try {
			file = new File(path);
			ContentValues values = new ContentValues(6);
			String name = file.getName();
			String title = name.contains(".") ? name.substring(0, name.indexOf(".")) : name;
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.MediaColumns.DATE_MODIFIED,
					System.currentTimeMillis() / 1000);
			values.put(MediaStore.Images.Media.SIZE, file.length());

			String mimeType = "image/jpeg";
			values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

			context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (final Exception e) {
		}
	}

	/**
	 * Phone number from getLine1Number, where a null result becomes an empty string, as in the
	 * other telephony getters.
	 */
	public static String getPhoneNum(){
		String s_phonenum = "";
		try {
			TelephonyManager tm = (TelephonyManager) UZUtil.sContext.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				s_phonenum = tm.getLine1Number();
			}
			if (s_phonenum == null) {
				s_phonenum = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s_phonenum;
	}

	/**
	 * Returns the public DCIM directory path only if that directory already exists, otherwise an
	 * empty string; it does not create the directory.
	 */
	public static String getDcimPath(){
		File localFile = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (null != localFile && localFile.exists()) {
			Log.d("DeviceUtil", "localFile" + localFile.getAbsolutePath());
			return localFile.getAbsolutePath();
		}
		return "";
	}
}
