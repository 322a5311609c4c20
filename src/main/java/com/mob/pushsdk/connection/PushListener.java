package com.mob.pushsdk.connection;

import android.content.Context;
import android.content.Intent;

/** Gets the push intents of a PushSocketService client. */
public interface PushListener {
    boolean isActive();

    void onReceive(Context context, Intent intent);
}
