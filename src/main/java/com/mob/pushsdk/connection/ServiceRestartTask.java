package com.mob.pushsdk.connection;

import android.content.ComponentName;
import android.content.Intent;

import com.mob.pushsdk.MobService;
import com.mob.tools.MobLog;

class ServiceRestartTask implements Runnable {
    final ServiceDelegate owner;
    final String className;
    final String packageName;

    ServiceRestartTask(ServiceDelegate owner,String className, String packageName){
        this.owner = owner;
        this.className = className;
        this.packageName = packageName;
    }
    public void run() {
        try {
            if (MobService.class.getName().equals(className)) {
                if (owner.isCachedTask(packageName)) {
                    Intent intent = new Intent("com.mob.intent.MOB_SERVICE");
                    intent.putExtra("TASK_REWORK", true);

                    ComponentName componentName = new ComponentName(packageName, className);
                    intent.setComponent(componentName);
                    owner.service.startService(intent);
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }
    }
}
