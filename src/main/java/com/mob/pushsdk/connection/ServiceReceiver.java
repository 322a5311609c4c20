package com.mob.pushsdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mob.tools.MobLog;
import com.mob.tools.utils.DeviceHelper;

class ServiceReceiver extends BroadcastReceiver {
	final ServiceDelegate delegate;
	ServiceReceiver(ServiceDelegate delegate){
		this.delegate = delegate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals("com.mob.action.S_DESTROY")) {
				String packageName = intent.getStringExtra("packageName");
				String className = intent.getStringExtra("className");
				MobLog.getInstance().d("service receiver className " + className);
				delegate.scheduleRestart(packageName, className);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				String network = DeviceHelper.getInstance(context).getNetworkType();
				MobLog.getInstance().d("service receiver network " + network);
				int networkType = 0;
				if ("wifi".equalsIgnoreCase(network)) {
					networkType = 1;
				} else if ("4G".equalsIgnoreCase(network)) {
					networkType = 4;
				} else if ("3G".equalsIgnoreCase(network)) {
					networkType = 3;
				} else if ("2G".equalsIgnoreCase(network)) {
					networkType = 2;
				}
				delegate.dispatchToTasks(6, networkType);
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
	}
}
