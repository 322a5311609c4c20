package com.mob.pushsdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.mob.pushsdk.biz.PushLogger;

/** A tapped notification: told to the clients (what 1003) and acked as opened. */
class OpenedReceiver extends BroadcastReceiver {
    final PushSocketService owner;

    OpenedReceiver(PushSocketService owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Message msg = new Message();
            msg.what = 1003;
            if (intent.getExtras() != null) {
                msg.setData(intent.getExtras());
            }
            owner.sendToAllClients(msg);
            PushReporter.getInstance().reportMessage(intent.getStringExtra("messageId"), false);
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
        }
    }
}
