/*
 * Checks for AssistService and the push SDK's MobService on every broadcast received and starts
 * whichever one is absent from the running-service list. isServiceRunning matches class names
 * exactly.
 */
package com.quadaren.gamefish.assist;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mob.pushsdk.MobService;

import java.util.Iterator;

public class AssistReceiver
        extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        // The broadcast's action and extras play no part in this; any delivery triggers both
        // checks.
        if (!isServiceRunning(context, "com.quadaren.gamefish.assist.AssistService")) {
            context.startService(new Intent(context, AssistService.class));
        }
        if (!isServiceRunning(context, "com.mob.pushsdk.MobService")) {
            context.startService(new Intent(context, MobService.class));
        }
    }

    private boolean isServiceRunning(Context context, String className)
    {
        Iterator<ActivityManager.RunningServiceInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
        // An empty or fully scanned list gives false; the first entry whose class name equals
        // className gives true.
        do
        {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (!className.equals(iterator.next().service.getClassName()));
        return true;
    }
}
