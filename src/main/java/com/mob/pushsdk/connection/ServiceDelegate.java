package com.mob.pushsdk.connection;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.commons.LockAction;
import com.mob.pushsdk.MobService;
import com.mob.tools.MobHandlerThread;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceDelegate implements Handler.Callback {
	static HashMap<String, MessengerClient> clientTasks = new HashMap<String, MessengerClient>();
	MobService service;

	private SharePrefrenceHelper prefs;
	private Context context;

	private Messenger messenger;
	private BroadcastReceiver receiver;
	private MobHandlerThread handlerThread;
	private boolean enabled = true;
	Lock lock = new ReentrantLock();

	public ServiceDelegate(MobService service) {
		this.service = service;
		context = service.getApplicationContext();
		if (Build.VERSION.SDK_INT < 18) {
			// below Android 4.3 the service is kept in the foreground
			Notification notification = new Notification();
			service.startForeground(1001, notification);
		}

		receiver = createReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mob.action.S_DESTROY");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		service.registerReceiver(receiver, filter);

		handlerThread = new MobHandlerThread();
		handlerThread.start();
		Handler handler = new Handler(handlerThread.getLooper(), this);
		messenger = new Messenger(handler);
	}

	private BroadcastReceiver createReceiver() {
		return new ServiceReceiver(this);
	}

	/** Binder of the service messenger handed to bound clients. */
	public IBinder onBind(Intent intent) {
		return messenger == null ? null : messenger.getBinder();
	}

	public boolean handleMessage(Message msg) {
		runWithWakeLock(context, new MessageHandleTask(this, msg));
		return false;
	}

	/**
	 * Restores the cached tasks when the service is restarted, then starts the services of other apps.
	 * @param intent may be null
	 * @param flags start flags
	 * @param startId id of this start request
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// restarted without intent or by a rework request: resend the cached tasks
		if (intent == null
				|| (intent.getBooleanExtra("TASK_REWORK", false) && startId == 1)) {
			try {
				ArrayList<String> cachedStickyTasks = loadCachedTasks();
				MobLog.getInstance().d("onStartCommand cachedStickyTasks = "
						+ (cachedStickyTasks == null ? null
								: cachedStickyTasks.size()));
				if (cachedStickyTasks != null) {
					for (String className : cachedStickyTasks) {
						if (!TextUtils.isEmpty(className)) {
							Message msg = Message.obtain();
							msg.what = 100;
							Bundle data = new Bundle();
							data.putString("className", className);
							msg.setData(data);
							try {
								messenger.send(msg);
							} catch (Throwable ignore) {
								MobLog.getInstance().d(ignore);
							}
						}
					}
				}
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			}
		}

		startThirdPartyServices(context);
		return Service.START_STICKY;
	}

	void scheduleRestart(String pkgName, String className) {
		runLocked(new ServiceRestartTask (this,className, pkgName));
	}

	/** Starts the MobService of other apps listed in the shared cache. */
	private void startThirdPartyServices(Context context) {
		runLocked(new ThirdPartyStartTask(this,context));

	}

	boolean isCachedTask(String pkgName) {
		if (pkgName == null) {
			return false;
		}
		try {
			String filePath = new File(
					ResHelper.getCacheRoot(MobSDK.getContext()),
					".slc").getPath();
			ArrayList<String> pkgNames = (ArrayList<String>) ResHelper
					.readObjectFromFile(filePath);
			if (pkgNames != null && pkgNames.size() > 0) {
				for (String cachedPkgName : pkgNames) {
					if (pkgName.equals(cachedPkgName)) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return false;
	}

	private void runLocked(Runnable r) {
		if (!enabled || !lock.tryLock()) {
			return;
		}
		lock.unlock();
		new FileLockThread(this,r).start();
	}

	private synchronized void initPrefs() {
		if (prefs == null) {
			prefs = new SharePrefrenceHelper(context);
			prefs.open("MOB_SERVICE", 1);
		}
	}

	/** Whether the current process is the push process and not the main one. */
	public static boolean isInPushProcess() {
		return MobService.isNotInMainButInPushProcess();
	}

	final void scheduleRestoreCheck() {
		try {
			ArrayList<String> tasks = loadCachedTasks();
			if (tasks == null || tasks.size() == 0) {
				new EmptyTasksThread(this).start();
			} else {
				Handler handler = new Handler(service.getMainLooper());
				handler.postDelayed(new DelayedTaskCheck(this), 5 * 60 * 1000);
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
	}

	final void saveTasks() {
		initPrefs();
		synchronized (clientTasks) {
			ArrayList<String> cacheTasks = new ArrayList<String>();
			Iterator<Entry<String, MessengerClient>> iter = clientTasks.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, MessengerClient> entry = iter.next();
				if (entry != null) {
					MessengerClient client = entry.getValue();
					if (client != null && client.getStopPolicy() !=2) {
						cacheTasks.add(entry.getKey());
					}
				}
			}
			prefs.put("tasks",cacheTasks);
		}
	}
	
	private ArrayList<String> loadCachedTasks() {
		initPrefs();
		return (ArrayList<String>) prefs.get("tasks");
	}

	public void onServiceDestroy() {
		MobLog.getInstance().d("onDestroy");
		dispatchToTasks(4);
		releaseReceiver();
		saveTasks();
		handlerThread.quitSafely();
	}

	public void onTaskRemoved(Intent rootIntent) {
		MobLog.getInstance().d("onTaskRemoved 1");
		dispatchToTasks(5);
		MobLog.getInstance().d("onTaskRemoved 2");
		releaseReceiver();
		MobLog.getInstance().d("onTaskRemoved 3");
		saveTasks();
		MobLog.getInstance().d("onTaskRemoved 4");
	}

	private void releaseReceiver() {
		try {
			service.unregisterReceiver(receiver);
		} catch (Throwable ignore) {}
		try {
			Intent intent = new Intent("com.mob.action.S_DESTROY");
			intent.putExtra("packageName", context.getPackageName());
			intent.putExtra("className", MobService.class.getName());
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			context.sendBroadcast(intent);
		} catch (Throwable ignore) {}
	}

	public boolean onUnbind(Intent intent) {
		MobLog.getInstance().d("onUnbind");
		return true;
	}

	/** Called when a client binds again after unbinding. */
	public void onRebind(Intent intent) {
		MobLog.getInstance().d("onRebind");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		MobLog.getInstance().d("onConfigurationChanged");
	}

	public void onLowMemory() {
		MobLog.getInstance().d("onLowMemory");
		dispatchToTasks(2);
	}

	public void onTrimMemory(int level) {
		MobLog.getInstance().d("onTrimMemory level = " + level);
		dispatchToTasks(3, level);
	}

	void dispatchToTasks(int what, int... extras) {
		Iterator<Entry<String, MessengerClient>> iter = clientTasks.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, MessengerClient> entry = iter.next();
			if (entry != null && entry.getValue() != null) {
				entry.getValue().sendWhat(what, extras);
			}
		}
	}

	/** Runs the task while holding a partial wake lock when the permission is granted. */
	private void runWithWakeLock(Context context, Runnable r) {
		WakeLock wakeLock = null;
		try {
			if (DeviceHelper.getInstance(MobSDK.getContext()).checkPermission(android.Manifest.permission.WAKE_LOCK)) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "good-lock");
			}
		} catch(Throwable t) {
			MobLog.getInstance().d(t);
		}
		try {
			if (wakeLock != null) {
				try {
					wakeLock.acquire();
				} catch(Throwable t) {
					MobLog.getInstance().d(t);
				}
			}
			r.run();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		} finally {
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	}

	void lockFileAndRun(File lockFile, LockAction l) {
		try {
			if (!lockFile.getParentFile().exists()) {
				lockFile.getParentFile().mkdirs();
			}
			if (!lockFile.exists()) {
				lockFile.createNewFile();
			}
			FileLocker fl = new FileLocker();
			fl.setLockFile(lockFile.getAbsolutePath());
			if (fl.lock(false)) {
				boolean keepLocked = l.run(fl);
				if (!keepLocked) {
					fl.release();
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}
}
