package com.mob.pushsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import com.mob.MobSDK;
import com.mob.pushsdk.connection.ServiceDelegate;
import com.mob.tools.MobLog;

/**
 * The push service: every lifecycle call is handed on to its ServiceDelegate.
 */
public class MobService extends Service {
	private ServiceDelegate delegate;

	@Override
	public void onCreate() {
		super.onCreate();
		delegate = new ServiceDelegate(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return delegate.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return delegate.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		delegate.onServiceDestroy();
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		delegate.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return delegate.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		delegate.onRebind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		delegate.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		delegate.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		delegate.onTrimMemory(level);
	}

	/** Whether this process is the one that the manifest gives MobService, and not the main one. */
	public static boolean isNotInMainButInPushProcess() {
		try {
			Context context = MobSDK.getContext();
			String serviceProcess = context.getPackageManager()
					.getServiceInfo(new ComponentName(context, MobService.class), 0).processName;
			return !context.getPackageName().equals(serviceProcess) && serviceProcess.equals(currentProcessName(context));
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return false;
		}
	}

	private static String currentProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			return Application.getProcessName();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				return info.processName;
			}
		}
		return null;
	}
}
