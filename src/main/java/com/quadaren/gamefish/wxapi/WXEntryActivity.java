/*
 * Handles the WeChat SDK's callbacks for this app by relaying them to the main activity from
 * UZUtil.getActivity(). Both onCreate and onNewIntent feed the intent to an IWXAPI, which calls
 * onReq or onResp. A successful login sends the auth code to handlerCode, and a successful or
 * cancelled share sends "OK" or "CANCEL" to handlerShareResult. The activity then finishes.
 * Nothing is relayed while no main activity is registered.
 */
package com.quadaren.gamefish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lua.util.UZUtil;

public class WXEntryActivity
        extends Activity
        implements IWXAPIEventHandler
{
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        this.api = WXAPIFactory.createWXAPI(this, APP_ID);
        this.api.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        // The main activity's api takes over when one is registered; otherwise the api from
        // onCreate handles the intent.
        if (UZUtil.getActivity() != null) {
            this.api = UZUtil.getActivity().getWXApi();
        }
        this.api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req)
    {
        // Any request from WeChat simply closes this activity.
        switch (req.getType())
        {
            default:
                finish();
        }
    }

    public void onResp(BaseResp resp)
    {
        switch (resp.errCode)
        {
            // Send failures and communication errors fall in with unlisted codes and report
            // nothing to the game.
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
            default:
                break;

            case BaseResp.ErrCode.ERR_OK:  //成功
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)  //登陆
                {
                    // The type check above guarantees a SendAuth.Resp here; handlerCode finishes
                    // the activity too.
                    handlerCode(((SendAuth.Resp)resp).code);
                }
                else if ((resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) && (UZUtil.getActivity() != null))
                {
                    UZUtil.getActivity().handlerShareResult("OK");
                }
                break;
            // As the last case it leaves the switch without a break and reaches finish like the
            // rest.
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //取消操作
                if ((resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) && (UZUtil.getActivity() != null)) {
                    UZUtil.getActivity().handlerShareResult("CANCEL");
                }
        }
        finish();
    }

    private void handlerCode(String code)
    {
        if (UZUtil.getActivity() != null) {
            UZUtil.getActivity().handlerCode(code);
        }
        finish();
    }
}
