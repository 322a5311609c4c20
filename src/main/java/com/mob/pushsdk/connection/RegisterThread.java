package com.mob.pushsdk.connection;

import android.os.Message;

import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.biz.PushLogger;

/** Asks the service for the registration id (what 3001), waiting for the binding. */
class RegisterThread extends Thread {
    final PushSocketService owner;
    final MobPushCallback<String> callback;

    RegisterThread(PushSocketService owner, MobPushCallback<String> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void run() {
        boolean sent = false;
        try {
            Message msg = new Message();
            msg.what = 3001;
            sent = owner.sendToServiceWithRetry(msg, 10 * 1000);
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
        }
        if (!sent && callback != null) {
            owner.callbacks.remove(callback);
            callback.onCallback(null);
        }
    }
}
