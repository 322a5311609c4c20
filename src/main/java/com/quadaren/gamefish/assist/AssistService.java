package com.quadaren.gamefish.assist;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Sticky service that registers AssistReceiver for the minute tick (which only a registered
 * receiver gets), so that the receiver keeps restarting whichever service has stopped.
 */
public class AssistService extends Service
{
    private AssistReceiver receiver;

    public void onCreate()
    {
        super.onCreate();
        receiver = new AssistReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    public void onDestroy()
    {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
