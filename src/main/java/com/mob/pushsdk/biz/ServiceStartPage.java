package com.mob.pushsdk.biz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.mob.tools.MobUIShell;

import java.util.HashMap;

/** The page that another app's MobUIShell opens to start its own, not exported, MobService. */
public class ServiceStartPage implements MobUIShell.Page {
	@Override
	public void show(Activity shell, HashMap<String, Object> extras) {
		Intent intent = new Intent("com.mob.intent.MOB_SERVICE");
		intent.setComponent(new ComponentName(String.valueOf(extras.get("packageName")), String.valueOf(extras.get("className"))));
		intent.putExtra("TASK_REWORK", true);
		shell.startService(intent);
		shell.finish();
	}
}
