package com.mob.pushsdk.connection;

import android.os.Handler;
import android.os.Message;

/** The connection's keep-alive: 1 starts it, 2 stops it, 3 pings. */
class HandlerCallback implements Handler.Callback {
    final PushSocketService owner;

    HandlerCallback(PushSocketService owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            owner.startKeepAlive();
        } else if (msg.what == 2) {
            owner.unregisterPingReceiver();
        } else if (msg.what == 3) {
            owner.sendPing();
        }
        return false;
    }
}
