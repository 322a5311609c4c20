package com.mob.pushsdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The keep-alive alarms: a ping on the task's thread, or an IP check and the next one. */
class PingReceiver extends BroadcastReceiver {
    final PushSocketService owner;

    PingReceiver(PushSocketService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.mob.push.intent.PING".equals(intent.getAction())) {
            owner.keepAliveHandler.sendEmptyMessage(3);
        } else if ("com.mob.push.intent.CHECK_IP".equals(intent.getAction())) {
            owner.checkIpChanged();
            owner.scheduleIpCheck();
        }
    }
}
