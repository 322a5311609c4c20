package com.mob.pushsdk.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

/** Binding of a client task to MobService: registers the task with the service (what 100). */
class ServiceBindConnection implements ServiceConnection {
    final MessengerClient owner;
    final MessengerClient.BindCallback callback;

    ServiceBindConnection(MessengerClient owner, MessengerClient.BindCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.serviceMessenger = new Messenger(service);
        owner.clientId = String.format("%s%s", Process.myPid(), owner.looper.getThread().getId());
        Message msg = Message.obtain();
        msg.what = 100;
        boolean registered = owner.deliverToService(msg);
        if (callback != null) {
            if (registered) {
                callback.onBound();
            } else {
                callback.onBindFailed();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.serviceMessenger = null;
    }
}
