package com.mob.pushsdk.connection;

import android.os.Handler;
import android.os.Message;

import com.mob.tools.MobLog;

/** Sends the service task's reply to a client request on to the clients. */
class ClientRequestCallback implements Handler.Callback {
    final MessengerClient owner;

    ClientRequestCallback(MessengerClient owner, Message request) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message reply) {
        try {
            owner.sendToAllClients(reply);
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }
        return false;
    }
}
