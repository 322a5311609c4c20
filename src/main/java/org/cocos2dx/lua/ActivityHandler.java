/*
 * Routes messages by their what code to the AppActivity it holds, on the thread whose Looper was
 * current when it was built. Code 1 goes to the Alipay result handler, 2 shows a toast with
 * msg.obj, and 3 sets or clears the keep-screen-on window flag. Code 4 calls a Lua function on the
 * GL thread. Other codes are ignored.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ActivityHandler extends Handler{
	private AppActivity mActivity;
	public static String TAG = "ActivityHandler";

	public ActivityHandler(AppActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

			case 1:
				mActivity.alipay_msg_handler(msg);
				break;
			case 2:
				Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Bundle bundle = msg.getData();
				// Senders must use this exact key, "keepSceenOn"; if the key is missing,
				// getBoolean gives false and the flag is cleared.
				boolean keepOn = bundle.getBoolean("keepSceenOn");
				Log.d(TAG, "screenOn " + keepOn);
				if( keepOn ) {
					mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
				}
				else {
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				break;
			case 4:
				final int luaFunc = msg.getData().getInt("callback");
				final String jsondata = msg.getData().getString("jsondata");
				mActivity.runOnGLThread(new Runnable() {
					public void run() {
						Log.i("ActivityHandler","callback = "+luaFunc+" jsondata = "+jsondata);
						// A handle of 0, which getInt also gives when "callback" is absent, means
						// there is no Lua function, so nothing is called.
						if (luaFunc != 0) {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jsondata);
						}
					}
				});
				break;
			default:
				break;
		}
	}
}
