package com.mob.pushsdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.pushsdk.biz.PushLogger;
import com.mob.pushsdk.biz.PushTokenProvider;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Client requests answered through the push server: 3001 the registration id, 3002-3004 the alias
 * (set, delete, clean), 3005-3008 the tags (add, clean, delete, list). The reply has the same what
 * and an errorCode, 0 when the server answered.
 */
class MessageHandler {

    boolean handle(Message msg, Handler.Callback callback) {
        if (msg.what < 3001 || msg.what > 3008) {
            return false;
        }
        Message reply = new Message();
        reply.what = msg.what;
        Bundle data = new Bundle();
        try {
            String token = (String) PushTokenProvider.requestToken(false).get("token");
            if (msg.what == 3001) {
                data.putString("registrationId", token);
            } else if (msg.what <= 3004) {
                String alias = msg.what == 3002 ? msg.getData().getString("alias") : "";
                HashMap<String, Object> res = new Hashon().fromJson(
                        PushTokenProvider.post("/alias", "token", token, "alias", alias));
                data.putString("alias", (String) res.get("alias"));
            } else {
                String op = msg.what == 3005 ? "add" : msg.what == 3006 ? "clean" : msg.what == 3007 ? "delete" : "list";
                String[] tags = msg.getData().getStringArray("tags");
                HashMap<String, Object> res = new Hashon().fromJson(PushTokenProvider.post("/tags",
                        "token", token, "op", op, "tags", tags == null ? null : TextUtils.join(",", tags)));
                data.putStringArray("tags", ((ArrayList<?>) res.get("tags")).toArray(new String[0]));
            }
            data.putInt("errorCode", 0);
        } catch (Throwable t) {
            PushLogger.getInstance().d(t);
            data.putInt("errorCode", -1);
        }
        reply.setData(data);
        callback.handleMessage(reply);
        return true;
    }
}
