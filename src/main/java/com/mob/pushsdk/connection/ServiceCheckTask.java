package com.mob.pushsdk.connection;

import android.os.Handler;
import android.os.Message;

/** Answers a service check with whether the service answered it. */
class ServiceCheckTask implements Runnable {
    final MessengerClient owner;
    final Message msg;
    final Handler.Callback callback;

    ServiceCheckTask(MessengerClient owner, Message msg, Handler.Callback callback) {
        this.owner = owner;
        this.msg = msg;
        this.callback = callback;
    }

    public void run() {
        msg.obj = owner.serviceAlive;
        callback.handleMessage(msg);
    }
}
