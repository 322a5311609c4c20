package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lua.ali.Keys;
import org.cocos2dx.lua.plugin.PluginProxy;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.KeyPairGenerator;

public class PayAndShareTest extends AppTestBase {

	/**
	 * This builds the WeChat callback activity and hands it the response, as WeChat would on
	 * return.
	 */
	private void answer(Class<? extends Activity> entry, BaseResp resp, int errCode) {
		resp.errCode = errCode;
		((IWXAPIEventHandler) Robolectric.buildActivity(entry).setup().get()).onResp(resp);
	}

	@Test
	public void shareResultGoesToTheWebShareCallback() {
		// These calls register no Lua callback, so their OK answer prints nothing. The image paths
		// need not exist.
		AndroidInterface.shareText("text", "title", 0);
		AndroidInterface.shareImage("/no/such.png", "title", 1, true);
		AndroidInterface.shareImage("/no/such.png", "title", 1, false);
		answer(com.quadaren.gamefish.wxapi.WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
		assertEquals("", lua());
		// Answers that reach either entry activity go to the same callback, printed as OK or
		// CANCEL.
		AndroidInterface.shareWeb("http://game", "title", "desc", "/no/icon.png", "31", 1);
		answer(com.quadaren.gamefish.wxapi.WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
		answer(com.quadaren.gamecenter.wxapi.WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("lua function 31 <- OK\nlua function 31 <- CANCEL\n", lua());
	}

	@Test
	public void loginCodeGoesToTheLastCallback() {
		// Only the latest of WXLogin and getCode gets the code. The denied answer adds no line.
		AndroidInterface.WXLogin(41);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "code-1";
		answer(com.quadaren.gamefish.wxapi.WXEntryActivity.class, resp, BaseResp.ErrCode.ERR_OK);
		AndroidInterface.getCode("snsapi_base", "state", 42);
		resp.code = "code-2";
		answer(com.quadaren.gamecenter.wxapi.WXEntryActivity.class, resp, BaseResp.ErrCode.ERR_OK);
		answer(com.quadaren.gamecenter.wxapi.WXEntryActivity.class, resp, BaseResp.ErrCode.ERR_AUTH_DENIED);
		assertEquals("lua function 41 <- code-1\nlua function 42 <- code-2\n", lua());
	}

	@Test
	public void wechatPayResultGoesToLua() {
		assertEquals("YOUR_WX_APP_ID", AndroidInterface.getWXAPPID());
		assertEquals("YOUR_WX_MCH_ID", AndroidInterface.getWXmchId());
		assertEquals("YOUR_WX_KEY", AndroidInterface.getWXKEY());
		AndroidInterface.WXPay("prepay-1", 51);
		// The pay result reaches Lua as its errCode: -2 for cancel, 0 for OK. A response that is
		// not a PayResp prints nothing.
		answer(com.quadaren.gamefish.wxapi.WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL);
		AndroidInterface.WXWPay("prepay-2", 52);
		answer(com.quadaren.gamefish.wxapi.WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_OK);
		answer(com.quadaren.gamefish.wxapi.WXPayEntryActivity.class, new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
		assertEquals("lua function 51 <- -2\nlua function 52 <- 0\n", lua());
	}

	@Test
	public void alipayWithARealKeyAnswersUnpaid() throws Exception {
		// getEncoded gives the private key as PKCS#8 bytes. NO_WRAP keeps the Base64 text on one
		// line.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
		Keys.initKeys("2088-partner", "seller@shop", key);
		assertEquals("2088-partner", AndroidInterface.getAliID());
		AndroidInterface.doAliPay("gold", "100 gold", "6.00", "order-1", "http://notify", 61);
		// Payment runs off the main thread, so luaAfter waits. PayTask answers 6001, which goes to
		// Lua and shows the failure toast.
		assertTrue(luaAfter("lua function 61").contains("lua function 61 <- 6001\n"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayKeyThatCannotSignFailsAtOnce() {
		// A key that cannot sign makes the payment fail at once with 4000, with no waiting.
		Keys.initKeys("2088-partner", "seller@shop", "YOUR_PRIVATE_KEY");
		AndroidInterface.doAliPay("gold", "100 gold", "6.00", "order-2", "http://notify", 62);
		assertEquals("lua function 62 <- 4000\n", lua());
	}

	@Test
	public void pluginPromptsInstallAndPassesShareResults() {
		// With the plugin not installed, starting it prompts for install. Accepting copies
		// uzPlugin.apk into the files dir and opens it through the FileProvider.
		AndroidInterface.startPluginService("2", "wx", "mch", "key", "qq", "http://page", "title", "summary", "com.quadaren.gamefish");
		assertTrue(AndroidInterface.isWXPluginRun());
		lua();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为了更好地游戏体验，请安装游戏功能插件", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		lua();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File copied = new File(activity.getFilesDir(), "uzPlugin.apk");
		assertEquals("content://com.quadaren.gamefish.fileprovider/files/uzPlugin.apk", install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(copied.length() > 0);

		PluginProxy.shareImgToWX("/img.png", "true");
		lua();
		// Sharing through the plugin shows a dialog other than the first prompt.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() == prompt);

		PluginProxy.setShareResultCallback(71);
		// The share result arrives as this broadcast, and its "type" extra is passed to Lua as it
		// is.
		activity.sendBroadcast(new Intent("com.quadaren.share").putExtra("type", "success"));
		assertTrue(lua().contains("lua function 71 <- success\n"));
	}

	@Test
	public void trackingReportsRegisterLoginAndPurchase() {
		AndroidInterface.reyun_regist("player 1");
		AndroidInterface.reyun_login("player 1");
		// The price set here is what reyun_purchase reports, logged as 30.0 CNY.
		AndroidInterface.getPrice(30);
		AndroidInterface.reyun_purchase(2);
		String logs = ShadowLog.getLogsForTag("Tracking").toString();
		assertTrue(logs.contains("register player 1"));
		assertTrue(logs.contains("login player 1"));
		assertTrue(logs.matches("(?s).*payment \\d+ 2 30.0 CNY.*"));
	}
}
