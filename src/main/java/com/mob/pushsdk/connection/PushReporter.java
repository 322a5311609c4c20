package com.mob.pushsdk.connection;

import android.os.Handler;
import android.text.TextUtils;

import com.mob.pushsdk.biz.PushLogger;
import com.mob.pushsdk.biz.PushTokenProvider;
import com.mob.tools.MobHandlerThread;

import java.util.ArrayList;

/** Acks of received and opened messages, sent to the push server every reportAckTime seconds. */
class PushReporter implements Runnable {
    private static PushReporter instance;

    private final Handler handler;
    private final ArrayList<String> received = new ArrayList<String>();
    private final ArrayList<String> opened = new ArrayList<String>();
    private int reportAckTime = 60;

    static synchronized PushReporter getInstance() {
        if (instance == null) {
            instance = new PushReporter();
        }
        return instance;
    }

    private PushReporter() {
        MobHandlerThread thread = new MobHandlerThread();
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    void setReportAckTime(int seconds) {
        reportAckTime = seconds;
    }

    synchronized void reportMessage(String messageId, boolean isReceived) {
        if (messageId == null) {
            return;
        }
        if (received.isEmpty() && opened.isEmpty()) {
            handler.postDelayed(this, reportAckTime * 1000L);
        }
        (isReceived ? received : opened).add(messageId);
    }

    public void run() {
        ArrayList<String> sentReceived;
        ArrayList<String> sentOpened;
        synchronized (this) {
            sentReceived = new ArrayList<String>(received);
            sentOpened = new ArrayList<String>(opened);
            received.clear();
            opened.clear();
        }
        try {
            PushTokenProvider.post("/ack", "token", PushTokenProvider.getToken(),
                    "received", TextUtils.join(",", sentReceived), "opened", TextUtils.join(",", sentOpened));
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
            synchronized (this) {
                if (received.isEmpty() && opened.isEmpty()) {
                    handler.postDelayed(this, reportAckTime * 1000L);
                }
                received.addAll(sentReceived);
                opened.addAll(sentOpened);
            }
        }
    }
}
