package com.mob.pushsdk.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPushLocalNotification;

import java.util.ArrayList;
import java.util.HashMap;

/** Local notifications, shown at their time as pushed ones are; remove and clear cancel them. */
class NotificationManager {
    private static NotificationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, Runnable> scheduled = new HashMap<Integer, Runnable>();

    static synchronized NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    synchronized void addLocalNotification(final MobPushLocalNotification notification) {
        removeLocalNotification(notification.getId());
        Runnable show = new Runnable() {
            public void run() {
                PushDispatcher.getInstance().notify(notification.getId(), null, notification.getTitle(), notification.getContent());
            }
        };
        scheduled.put(notification.getId(), show);
        handler.postDelayed(show, Math.max(0, notification.getTime() - System.currentTimeMillis()));
    }

    synchronized void removeLocalNotification(int id) {
        Runnable show = scheduled.remove(id);
        if (show != null) {
            handler.removeCallbacks(show);
        }
        ((android.app.NotificationManager) MobSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    synchronized void clearLocalNotifications() {
        for (Integer id : new ArrayList<Integer>(scheduled.keySet())) {
            removeLocalNotification(id);
        }
    }
}
