package com.mob.pushsdk.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.mob.pushsdk.MobService;
import com.mob.pushsdk.biz.ServiceStartPage;
import com.mob.tools.MobLog;
import com.mob.tools.MobUIShell;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the MobService of other installed apps found in the shared cache.
 */
class ThirdPartyStartTask implements Runnable {
    final ServiceDelegate owner;
    final Context context;
    ThirdPartyStartTask (ServiceDelegate owner,Context context){
        this.owner = owner;
        this.context  = context;
    }
    public void run() {
        try {
            Intent intent = new Intent("com.mob.intent.MOB_SERVICE");
            List<ResolveInfo> ris = context.getPackageManager()
                    .queryIntentServices(intent, 0);
            if (ris != null) {
                String myName = context.getPackageName();
                for (ResolveInfo ri : ris) {
                    String packageName = ri.serviceInfo.packageName;
                    String className = ri.serviceInfo.name;
                    boolean exported = ri.serviceInfo.exported;
                    if (MobService.class.getName().equals(className)) {
                        if (!myName.equals(packageName)) {
                            if (owner.isCachedTask(packageName)) {
                                try {
                                    MobLog.getInstance().d(String.format("start3rd %s %s", exported, packageName));
                                    if (exported) {
                                        intent.putExtra("TASK_REWORK", true);
                                        ComponentName componentName = new ComponentName(packageName, className);
                                        intent.setComponent(componentName);
                                        context.startService(intent);
                                    } else if (Build.VERSION.SDK_INT<24){
                                        // not exported: start it through the other app's MobUIShell
                                        HashMap<String, Object> activityIntent = new HashMap<String, Object>();
                                        activityIntent.put("packageName", packageName);
                                        activityIntent.put("className", className);
                                        String cls = ServiceStartPage.class.getName();
                                        Uri intentUri = MobUIShell.toMobUIShellUri(cls, activityIntent);
                                        Intent shellIntent = new Intent();
                                        shellIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        shellIntent.setComponent(new ComponentName(packageName, MobUIShell.class.getName()));
                                        shellIntent.setData(intentUri);
                                        context.startActivity(shellIntent);
                                    }
                                } catch (Throwable t) {
                                    MobLog.getInstance().d(t);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
            try {
                String filePath = new File(
                        ResHelper.getCacheRoot(context),
                        ".ser").getPath();
                String myName = context.getPackageName();
                boolean shouldAdd = true;

                ArrayList<String> pkgNames = (ArrayList<String>) ResHelper
                        .readObjectFromFile(filePath);
                if (pkgNames == null) {
                    pkgNames = new ArrayList<String>();
                } else {
                    for (String pkgName : pkgNames) {
                        if (myName.equals(pkgName)) {
                            shouldAdd = false;
                            continue;
                        }
                        MobLog.getInstance().d(String.format(
                                "start3rd file %s", pkgName));
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(pkgName,
                                MobService.class.getName()));
                        intent.putExtra("TASK_REWORK", true);
                        context.startService(intent);
                    }
                }
                if (shouldAdd) {
                    pkgNames.add(myName);
                }
                ResHelper.saveObjectToFile(filePath, pkgNames);
            } catch (Throwable t1) {
                MobLog.getInstance().d(t1);
            }
        }
    }
}
