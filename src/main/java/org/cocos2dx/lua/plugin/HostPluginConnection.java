/*
 * Connects the game to a separately installed plugin app that carries out WX and QQ sharing and WX
 * payment through a bound AIDL service. The constructor checks whether that package is installed
 * at the required version. If it is, the service is bound. If not, a package-install receiver is
 * registered and a dialog offers to install the APK bundled in assets. Each share or pay method
 * packs a Bundle tagged with a Request code and passes it to sendRequestToPlugin. That method
 * rechecks the install state and, while the service is unbound, queues requests as a chained
 * TimerTask that runs once onServiceConnected fires. Share results come back as broadcasts and are
 * forwarded to a Lua function on the GL thread.
 */
package org.cocos2dx.lua.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.quadaren.gamecenter.aidl.PluginInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class HostPluginConnection {

	private static final String TAG = "HostPluginConnection";
	private static final String PLUGIN_PACKAGE_NAME = "com.quadaren.gamecenter";
	private static final String PLUGIN_FILE_NAME = "uzPlugin.apk";
	private static final String SERVICE_FILTER = "com.quadaren.gamecenter.Service";
	private static final String SHARE_ACTION = "com.quadaren.share";
	
	/**
	 * The three values readPluginServiceState can return: package absent, installed below the
	 * required version, or at or above it.
	 */
	private static final int PLUGIN_SERVICE_STATE_UNAVAILABLE = 0;
	private static final int PLUGIN_SERVICE_STATE_OLD = 1;
	private static final int PLUGIN_SERVICE_STATE_LASTEST = 2;

    /**
     * Static, so all instances answer the same Lua function; -1 means none is registered, and
     * callbackLuaFunc skips ids that are not positive.
     */
    private static int shareResultCallBackId = -1;

	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; requests go straight to
	 * the service only while it is set.
	 */
	private PluginInterface mService;
	private int pluginServiceState = PLUGIN_SERVICE_STATE_UNAVAILABLE;
	private PluginServiceConnection connection = new PluginServiceConnection();
	private Timer timer = new Timer();
	/**
	 * The newest link in the chain of requests made while unbound; null when nothing is waiting.
	 */
	private TimerTask timerTask;
	private ShareResultReceiver shareResultReceiver;
	/**
	 * Minimum versionCode the installed plugin must have to count as current.
	 */
	private int pluginServiceVersion;
	private Activity context;
	
	public HostPluginConnection(Activity context, int pluginServiceVersion) {
		this.pluginServiceVersion = pluginServiceVersion;
		this.context = context;
		connectToPlugin();
	}
	
	private void connectToPlugin() {
		// The state is read again here and stored, so sendRequestToPlugin and the receivers start
		// from a fresh value.
		pluginServiceState = readPluginServiceState();
		Log.d(TAG, "pluginServiceState %d" + pluginServiceState);
		switch (pluginServiceState) {
		case PLUGIN_SERVICE_STATE_UNAVAILABLE:
		case PLUGIN_SERVICE_STATE_OLD:
			registerPluginInstallReceiver();
			alertToInstallPlugin(pluginServiceState);
			break;

		case PLUGIN_SERVICE_STATE_LASTEST:
			startPluginService();
			break;
		}
	}

	public int getpluginServiceState() {
		return readPluginServiceState();
	}
	
	private void alertToInstallPlugin(int pluginServiceState) {
		// The message chosen depends on the state: the unavailable state asks for an install, the
		// old state asks for an update.
		final String installContent = pluginServiceState == PLUGIN_SERVICE_STATE_UNAVAILABLE ? ("为了更好地游戏体验，请安装游戏功能插件") : ("为了更好地游戏体验，请更新游戏功能插件");
		final int state = pluginServiceState;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle("提示").setMessage(installContent)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both states lead to the same action, installing the APK bundled
								// in assets over whatever is present.
								if (state == PLUGIN_SERVICE_STATE_UNAVAILABLE) {
									installPluginApk();
								} else if (state == PLUGIN_SERVICE_STATE_OLD) {
									installPluginApk();
								}
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});
	}

	private void startPluginService() {
		Intent intent = new Intent(SERVICE_FILTER);
		intent.setPackage(PLUGIN_PACKAGE_NAME);
		// BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later in
		// PluginServiceConnection, not from this call.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void shareWebPageToWX(String appId, String imgPath, String webpageUrl, String title, String description, boolean isTimeline, String host) {
		Bundle bnd = new Bundle();
		bnd.putInt("request", Request.REQUEST_WX_WEBPAGE_SHARE);
		bnd.putString("app_id", appId);
		bnd.putBoolean("isTimeline", isTimeline);
		bnd.putString("img_path", imgPath);
		bnd.putString("webpageUrl", webpageUrl);
		bnd.putString("host", host);
		// For the timeline target, title and description trade places before they are sent.
		if (!isTimeline) {
			bnd.putString("title", title);
			bnd.putString("description", description);
		} else {
			bnd.putString("title", description);
			bnd.putString("description", title);
		}
		sendRequestToPlugin(bnd);
	}
	
	public void shareImgToWX(String appId, String imgPath, boolean isTimeline, String host) {
		Bundle bnd = new Bundle();
		bnd.putInt("request", Request.REQUEST_WX_IMG_SHARE);
		bnd.putString("app_id", appId);
		bnd.putBoolean("isTimeline", isTimeline);
		bnd.putString("img_path", imgPath);
		bnd.putString("host", host);
		sendRequestToPlugin(bnd);
	}
	
	public void shareWebPageToQQ(String appId, String title, String targetUrl, String summary, String imageUrl, boolean isQzone, String host) {
		Bundle bnd = new Bundle();
		bnd.putString("app_id", appId);
		bnd.putString("title", title);
		bnd.putString("targetUrl", targetUrl);
		bnd.putString("summary", summary);
		bnd.putString("imageUrl", imageUrl);
		bnd.putInt("request", Request.REQUEST_QQ_WEBPAGE_SHARE);
		bnd.putBoolean("isQzone", isQzone);
		bnd.putString("host", host);
		sendRequestToPlugin(bnd);
	}

	public void shareImgToQQ(String appId, String imageUrl, boolean isQzone, String host) {
		Bundle bnd = new Bundle();
		bnd.putString("app_id", appId);
		bnd.putString("imageUrl", imageUrl);
		bnd.putInt("request", Request.REQUEST_QQ_IMG_SHARE);
		bnd.putBoolean("isQzone", isQzone);
		bnd.putString("host", host);
		sendRequestToPlugin(bnd);
	}
	
	public void payByWX(String appId, String mchId, String apiKey, String notifyUrl, String body, String attach, String outTradeNo, String totalFee) {
		Bundle bnd = new Bundle();
		bnd.putString("app_id", appId);
		bnd.putString("mch_id", mchId);
		bnd.putString("api_key", apiKey);
		bnd.putString("notify_url", notifyUrl);
		bnd.putString("body", body);
		bnd.putString("attach", attach);
		bnd.putString("out_trade_no", outTradeNo);
		bnd.putString("total_fee", totalFee);
		bnd.putInt("request", Request.REQUEST_WX_PAY);
		sendRequestToPlugin(bnd);
	}
	
	public void sendRequestToPlugin(final Bundle bnd) {
		// The install state is read again on every request, so a plugin removed after startup
		// sends the user to the install dialog instead of a dead binder.
		pluginServiceState = readPluginServiceState();
		if (pluginServiceState != PLUGIN_SERVICE_STATE_LASTEST) {
			alertToInstallPlugin(pluginServiceState);
			return;
		}
		if (mService != null) {
			try {
				mService.sendRequest(bnd);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// Each request made while unbound asks to bind again; the request itself waits in the
			// task chain below.
			startPluginService();
			// 服务连接成功后再发送请求
			final TimerTask previous = timerTask; // requests made before the connection go in order
			// Example: requests A then B arrive before the connection. B's task holds A's task as
			// previous, so running B's task first runs A's task, which sends A, and then sends B.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (previous != null) {
						// previous is invoked directly rather than scheduled, so the whole chain
						// runs on the one timer thread in arrival order.
						previous.run();
					}
					// Re-entering sendRequestToPlugin means each request goes through the state
					// check again and reaches mService once it is set.
					sendRequestToPlugin(bnd);
				}
			};
		}
	}

	private class PluginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = PluginInterface.Stub.asInterface(service);
			Log.w(TAG, "onServiceConnected");
			if (timerTask != null) {
				// The chain runs 18 ms later on the Timer's background thread. The field is
				// cleared because a TimerTask can be scheduled only once, and a later connection
				// must not schedule it again.
				timer.schedule(timerTask, 18);
				timerTask = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect the next request binds again and waits in a new chain.
			mService = null;
			Log.w(TAG, "onServiceDisconnected");
		}
	}
	
	/**
	 * Scans installed packages for a case-insensitive name match. For example, with 3 required,
	 * versionCode 2 gives the old state and 3 or higher the latest. No match, or any exception
	 * during the scan, counts as unavailable.
	 */
	private int readPluginServiceState () {
		try {
			PackageManager manager = context.getPackageManager();
			List<PackageInfo> infoList = manager.getInstalledPackages(0);
			for (int index = 0; index < infoList.size(); index++) {
				PackageInfo info = infoList.get(index);
				if (info.packageName.equalsIgnoreCase(PLUGIN_PACKAGE_NAME)) {
					if (info.versionCode < pluginServiceVersion) {
						return PLUGIN_SERVICE_STATE_OLD;
					} else {
						Log.d(TAG, "packageName %s" + info.packageName);
						return PLUGIN_SERVICE_STATE_LASTEST;
					}
				}
			}
			return PLUGIN_SERVICE_STATE_UNAVAILABLE;
		} catch (Exception e) {
			e.printStackTrace();
			return PLUGIN_SERVICE_STATE_UNAVAILABLE;
		}
	}
	
	/**
	 * Copies the bundled APK from assets into the app's private files directory, then opens the
	 * system installer on it. It returns true once the installer intent has started and false if
	 * any step throws.
	 */
	private boolean installPluginApk() {
		try {
			InputStream is = context.getAssets().open(PLUGIN_FILE_NAME);// 把apk文件放到assets
			File file = new File(context.getFilesDir(), PLUGIN_FILE_NAME);
			FileOutputStream fos = context.openFileOutput(PLUGIN_FILE_NAME, Context.MODE_PRIVATE);// 在手机安装目录生成uzPlugin.apk
			
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			
			chmod("644", file.getAbsolutePath());
	        Intent intent = new Intent("android.intent.action.VIEW");  
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
	        if (Build.VERSION.SDK_INT >= 24) { // a file:// link to another app throws from Android 7 on
	        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        	// getUriForFile needs a FileProvider registered under this authority that covers
	        	// the files directory; otherwise it throws and the method returns false.
	        	uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	        }
	        intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        context.startActivity(intent);
	        
	        return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void registerPluginInstallReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		PluginStateReceiver receiver = new PluginStateReceiver();
		// A new receiver is registered on each call; it is not kept in a field.
		context.registerReceiver(receiver, filter);
	}

    public void registerShareResultReceiver(int callbackId) {
        shareResultCallBackId = callbackId;
        if (shareResultReceiver != null) {
            return; // registered once; it answers the latest callback id
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHARE_ACTION);
        shareResultReceiver = new ShareResultReceiver();
        context.registerReceiver(shareResultReceiver, filter);
    }
	
	private class PluginStateReceiver extends BroadcastReceiver {
		/**
		 * A package broadcast's data string is "package:" followed by the name, and that prefix is
		 * 8 characters long.
		 */
		private static final int PACKAGE_NAME_START_INDEX = 8;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
					|| intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String packageName = intent.getDataString().substring(PACKAGE_NAME_START_INDEX);
				if (packageName.equals(PLUGIN_PACKAGE_NAME)) {
					// Any add or replace of the plugin package is treated as current without
					// checking its versionCode again.
					pluginServiceState = PLUGIN_SERVICE_STATE_LASTEST;
					startPluginService();
				}
			}
		}
	}

    /**
     * Hops to the GL thread because the Lua bridge is called from there; a non-positive funcId,
     * such as the initial -1, is skipped.
     */
    private static void callbackLuaFunc(final int funcId, final String param) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (funcId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, param);
                }
            }
        });
    }

    private class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SHARE_ACTION)) {
                // The "type" extra is passed to Lua as is, and may be null if the sender omitted
                // it.
                String type = intent.getStringExtra("type");
                callbackLuaFunc(shareResultCallBackId, type);
            }
        }
    }
}
