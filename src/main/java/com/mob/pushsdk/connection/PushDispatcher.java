package com.mob.pushsdk.connection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.biz.PushLogger;
import com.mob.pushsdk.biz.PushState;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

/**
 * Hands the pushed messages on: a custom message to the clients (1001), a notification shown -
 * unless push is disabled - and told to the clients (1002).
 */
class PushDispatcher {
    private static final String CHANNEL = "mobpush";
    private static PushDispatcher instance;

    private PushSocketService service;
    private HashMap<String, Object> config;

    static synchronized PushDispatcher getInstance() {
        if (instance == null) {
            instance = new PushDispatcher();
        }
        return instance;
    }

    void bind(PushSocketService service) {
        this.service = service;
    }

    void setConfig(HashMap<String, Object> config) {
        this.config = config;
    }

    /** A message body: {"id", "type": "message" or "notification", "title", "content"}. */
    void dispatch(byte[] body) throws Exception {
        HashMap<String, Object> msg = new Hashon().fromJson(new String(body, "UTF-8"));
        if (msg == null) {
            return;
        }
        String id = (String) msg.get("id");
        String content = (String) msg.get("content");
        if ("notification".equals(msg.get("type"))) {
            notify(id.hashCode(), id, (String) msg.get("title"), content);
            PushReporter.getInstance().reportMessage(id, true);
        } else {
            Message custom = new Message();
            custom.what = 1001;
            custom.getData().putSerializable("msg", new MobPushCustomMessage(id, content));
            send(custom);
        }
    }

    void notify(int notificationId, String messageId, String title, String content) {
        Bundle extras = new Bundle();
        extras.putString("messageId", messageId);
        extras.putString("title", title);
        extras.putString("content", content);
        if (!PushState.isDisabled()) {
            Context context = MobSDK.getContext();
            android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "push", android.app.NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            Intent opened = new Intent("com.mob.push.intent.NOTIFICATION_OPENED").setPackage(context.getPackageName()).putExtras(extras);
            int defaults = 0;
            if (config != null && ResHelper.forceCast(config.get("sound"), false)) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (config != null && ResHelper.forceCast(config.get("vibrate"), false)) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(content)
                    .setDefaults(defaults).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(context, notificationId, opened,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            nm.notify(notificationId, builder.build());
            PushLogger.getInstance().d("notification shown: " + title);
        }
        Message received = new Message();
        received.what = 1002;
        received.setData(extras);
        send(received);
    }

    private void send(Message msg) {
        try {
            if (service != null) {
                service.sendToAllClients(msg);
            }
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
        }
    }

    /**
     * The clients' task was removed or the service destroyed. Each message goes to the clients as it
     * comes, so none is pending here; the dispatcher stays joined to its running service.
     */
    void clear() {
    }
}
