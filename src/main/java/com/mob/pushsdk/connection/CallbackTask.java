package com.mob.pushsdk.connection;

import android.os.Handler;
import android.os.Message;

import com.mob.pushsdk.MobPushCallback;

import java.util.ArrayList;

/** Gives the registration id in the service's reply to the waiting callbacks. */
class CallbackTask implements Handler.Callback {
    final PushSocketService owner;
    final Message response;

    CallbackTask(PushSocketService owner, Message response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String registrationId = response.getData().getString("registrationId");
        for (MobPushCallback<String> callback : new ArrayList<MobPushCallback<String>>(owner.callbacks)) {
            owner.callbacks.remove(callback);
            callback.onCallback(registrationId);
        }
        return false;
    }
}
