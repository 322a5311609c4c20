package com.mob.pushsdk.connection;

import android.os.Message;
import android.text.TextUtils;

import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;

class MessageHandleTask implements Runnable {
    final ServiceDelegate owner;
    final Message message;

    MessageHandleTask(ServiceDelegate owner,Message message){
        this.owner = owner;
        this.message = message;
    }
    public void run() {
        try {
            String className = message.getData().getString("className");
            if (TextUtils.isEmpty(className)) {
                MobLog.getInstance().d(String.format("handleMessage className %s", className));
                return;
            }
            synchronized (ServiceDelegate.clientTasks) {
                MessengerClient task = ServiceDelegate.clientTasks.get(className);
                MobLog.getInstance().d(String.format("handleMessage task %s", task));
                if (task == null) {
                    if (message.what != 100) {
                        MobLog.getInstance().d(String.format("handleMessage task %s not found", className));
                        return;
                    }
                    Class<?> clazz = ReflectHelper.importClass(className);
                    if (clazz == null || !MessengerClient.class.isAssignableFrom(clazz)) {
                        MobLog.getInstance().d(String.format("handleMessage className %s is not a MessengerClient", className));
                        return;
                    }
                    task = (MessengerClient) ReflectHelper.newInstance(clazz);
                    if (task == null) {
                        MobLog.getInstance().d(String.format("handleMessage className %s newInstance failed", className));
                        return;
                    }
                    ServiceDelegate.clientTasks.put(className, task);

                    // pass the client's message on to the new task
                    if (message.replyTo != null) {
                        Message msg = Message.obtain();
                        msg.copyFrom(message);
                        task.sendToSelf(msg);
                    }

                    // let the task run
                    task.sendWhat(1);

                    owner.scheduleRestoreCheck();
                } else {
                    MobLog.getInstance().d(String.format("handleMessage clientMessenger %s", message.replyTo));
                    if (message.replyTo != null) {
                        Message msg = Message.obtain();
                        msg.copyFrom(message);

                        task.sendToSelf(msg);
                    }
                }
            }
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }
    }
}
