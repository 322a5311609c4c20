/*
 * Runs once per process, before any activity is created. It first registers itself with
 * UZUtil.setContext so that static helpers can reach a Context. It then initialises MobSDK, binds
 * a PushSocketService kept in a public field, and initialises the Tracking SDK.
 */
package org.cocos2dx.lua;

import android.app.Application;

import com.mob.MobSDK;
import com.mob.pushsdk.connection.PushSocketService;
import com.reyun.tracking.sdk.Tracking;

import org.cocos2dx.lua.util.UZUtil;

public class UZApplication extends Application {
    public PushSocketService pushSocketService;

    public void onCreate() {
        super.onCreate();
        UZUtil.setContext(this);
        initThirdSDK();
    }

    private void initThirdSDK()
    {
        MobSDK.init(this,"YOUR_MOB_APP_KEY","YOUR_MOB_APP_SECRET");
        pushSocketService = new PushSocketService();
        pushSocketService.bindToService(this, null);
        Tracking.initWithKeyAndChannelId(this, "YOUR_REYUN_APP_KEY", "_default_");
    }
}
