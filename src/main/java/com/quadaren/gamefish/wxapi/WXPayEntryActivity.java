package com.quadaren.gamefish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.util.UZUtil;
import org.cocos2dx.lua.util.wpUitl;

/**
 * Entry activity that the WeChat open SDK calls with the pay result. It passes the result on and
 * then finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.api = WXAPIFactory.createWXAPI(this, AppActivity.getWXAPPID());
        this.api.handleIntent(getIntent(), this);
    }

    /**
     * The activity can get a new intent while it is still alive. setIntent makes getIntent return
     * the newest intent, and that intent needs handling too.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        finish();
    }

    public void onResp(BaseResp resp) {
        // Only pay responses reach Lua, with errCode as a decimal string. Every other response
        // just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            UZUtil.RefreshByGL(wpUitl.payCallback, String.valueOf(resp.errCode));
        }
        finish();
    }
}
