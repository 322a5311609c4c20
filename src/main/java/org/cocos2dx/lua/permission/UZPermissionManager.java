/*
 * Requests runtime permissions from a fixed list on API 23 and above, asking only for those
 * currently denied, and hands the system's answer back to a registered callback.
 * askAllPermission(int) wraps a Lua function id in a callback and delegates to
 * askAllPermission(callback). That method builds the denied subset, files the callback under a
 * fresh request code and calls ActivityCompat.requestPermissions on UZUtil.sActivity. The
 * activity's result hook must then pass the same code to doByPermissionRequestResult, which fires
 * and drops the callback. All state is static: the code counter, the pending-callback map and the
 * last Lua function id.
 */
package org.cocos2dx.lua.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.util.UZUtil;

public class UZPermissionManager{
	
	private static final String TAG = "UZPermissionManager";

	Context context;
	/**
	 * Incremented before each system request, so the first request uses code 1; each value keys
	 * one entry in cbs.
	 */
	private static int requestCode;
	/**
	 * Pending callbacks keyed by request code; an entry lives from the request until its result is
	 * handled, and calls that need no request never add one.
	 */
	private static Map<Integer, UZPermissionResponseInterface> cbs = new HashMap<Integer, UZPermissionResponseInterface>();

	private static UZPermissionResponseInterface permissionResponseCallback;
	
	/**
	 * 申请全部权限，系统版本 >= 23时有效
	 * @param luaFunc：授权处理完成调用的lua函数
	 * @return 始终返回true
	 */
	private static int luaFunc;
	/**
	 * The Lua id is kept in a static field that the callback reads when it fires, so a second call
	 * before the first result arrives makes both callbacks refresh the newer id. Below API 23 the
	 * Lua function is never called.
	 */
	public static boolean askAllPermission(int luaFunc){
		if(Build.VERSION.SDK_INT >= 23){
			Log.i(TAG, "askPermissionForLua IN !!");
			UZPermissionManager.luaFunc = luaFunc;
			// 提供给lua调用申请权限结果的回调函数
			UZPermissionResponseInterface permissionResponseCallback = new UZPermissionResponseInterface() {
				@Override
				public void doByPermissionCheck(boolean grant) {
					Log.i(TAG, "askPermissionForLua grant = " + grant);
					// Lua is refreshed the same way whether grant is true or false, with an empty
					// string as the argument.
					UZUtil.RefreshByGL(UZPermissionManager.luaFunc, "");
				}
			};
			askAllPermission(permissionResponseCallback);
		} else {
			// 系统版本 < 23无需申请权限
			Log.i(TAG, "askAllPermission target version is low, not need ask permission !!");
		}
		return true;
	}
    
	public static boolean askAllPermission(UZPermissionResponseInterface permissionCheckInterface){
		
		if(Build.VERSION.SDK_INT >= 23){
			Log.i(TAG, "askAllPermission IN !!");
			// Sized for the case where every permission is denied and filled from the front;
			// checkCount counts the used slots, e.g. 25 entries with 3 denied fill slots 0 to 2,
			// which are then copied into an exact-size array.
			String[] permissionList = new String[uzPermissions.length];
			int checkCount = 0;
			
			for(int i=0; i<uzPermissions.length; i++){
				if(ContextCompat.checkSelfPermission(UZUtil.sActivity, uzPermissions[i]) == PackageManager.PERMISSION_DENIED){
					Log.i(TAG, "askAllPermission " + uzPermissions[i]);
					permissionList[checkCount++] = uzPermissions[i];
				}
			}
			
			Log.i(TAG, "askAllPermission checks=" + checkCount);
			
			if(checkCount > 0){
				//申请权限  
				requestCode ++;
				
				// A null callback still triggers the system dialog, but nothing is registered to
				// hear the result.
				if (permissionCheckInterface != null) {
					cbs.put(requestCode, permissionCheckInterface);
				}
				String[] permission = new String[checkCount];
				
				for(int i=0; i < checkCount; i++){
					permission[i] = permissionList[i];
				}
				
				Log.i(TAG, "permission.length=" + permission.length);
				ActivityCompat.requestPermissions(UZUtil.sActivity, permission, requestCode);//注意是一个数组
			} else if (permissionCheckInterface != null) {
				// When nothing is denied the callback runs at once, on the caller's thread, with
				// true and without any system dialog.
				permissionCheckInterface.doByPermissionCheck(true);
			}
		}
		
		return true;
	}
	
	/**
	 * 权限申请结果处理
	 */	
	public static void doByPermissionRequestResult(int requestCode, String[] permissions, int[] grantResults){
		// Results for codes not found in cbs are only logged and otherwise ignored.
		Log.i(TAG, " doByPermissionRequestResult requestCode = " + requestCode);
		
		if(grantResults == null || permissions == null){
			Log.i(TAG, " doByPermissionRequestResult Error!!");
		}
		// requestCode 代表不同的权限请求类型
		if(cbs.containsKey(requestCode)){
			UZPermissionResponseInterface responseCb = cbs.get(requestCode);
			if(responseCb != null){
				
				Log.i(TAG, "permissions.length " + permissions.length);
				for(int i=0; i<permissions.length;i++){
					Log.i(TAG, "permissions " + permissions[i]);
				}
				
				// grant stays true only if every entry is PERMISSION_GRANTED, e.g. [GRANTED,
				// DENIED] gives false; an empty grantResults array leaves it true.
				boolean grant = true;
				
				Log.i(TAG, "grantResults.length " + grantResults.length);
				for(int i=0; i<grantResults.length;i++){
					Log.i(TAG, "grantResults " + grantResults[i]);
					// 如果有一个为未授权
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
						grant = false;
					}
				}
				
				// The entry is removed only after the callback returns, so a second result
				// carrying the same code finds nothing and does nothing.
				responseCb.doByPermissionCheck(grant);
				
				// 执行完回调后，删除insert的缓存
				cbs.remove(requestCode);
			}
		}
	}
	
	
	/*
	 * 权限封装管理
	 */
	private  static String[] uzPermissions = {
	   "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
       "android.permission.INTERNET",
       "android.permission.ACCESS_NETWORK_STATE",
       "android.permission.ACCESS_WIFI_STATE",
       "android.permission.READ_PHONE_STATE",
       "android.permission.VIBRATE",
       "android.permission.WRITE_EXTERNAL_STORAGE",
       "android.permission.READ_EXTERNAL_STORAGE",
       "android.permission.WAKE_LOCK",
       "android.permission.DISABLE_KEYGUARD",
       "android.permission.BATTERY_STATS",
       "android.permission.BROADCAST_STICKY",
       "android.permission.ACCESS_FINE_LOCATION",
       "android.permission.GET_TASKS",
       "android.permission.READ_LOGS",
       "android.permission.WRITE_SETTINGS",
       "android.permission.MODIFY_AUDIO_SETTINGS",
       "android.permission.SYSTEM_ALERT_WINDOW",
       "android.permission.SYSTEM_OVERLAY_WINDOW",
       "android.permission.CHANGE_WIFI_STATE",
	   "android.permission.MANAGE_ACCOUNTS",
	   "android.permission.GET_PACKAGE_SIZE",
       "android.permission.ACCESS_COARSE_LOCATION",
	   "android.permission.RECEIVE_BOOT_COMPLETED",
       "android.permission.ACCESS_MOCK_LOCATION"};
}
