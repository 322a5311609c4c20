package com.mob.pushsdk.connection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lua.AppTestBase;
import org.cocos2dx.lua.UZApplication;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's push client, bound to MobService at the start, with a listener that keeps its intents. */
public abstract class PushTestBase extends AppTestBase {
	/**
	 * Set in listen(), which JUnit runs after AppTestBase.startApp, so the application and its
	 * push service already exist.
	 */
	protected PushSocketService client;
	protected final LinkedBlockingQueue<Intent> intents = new LinkedBlockingQueue<Intent>();

	@Before
	public void listen() {
		client = ((UZApplication) RuntimeEnvironment.getApplication()).pushSocketService;
		client.setListener(new PushListener() {
			public boolean isActive() {
				return true;
			}

			public void onReceive(Context context, Intent intent) {
				// The queue is unbounded and thread-safe, so add never blocks, whichever thread
				// delivers the intent.
				intents.add(intent);
			}
		});
	}

	/** The device joins Wi-Fi, the one network that the push connection uses. */
	protected void wifi() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Receivers learn of the change only from this broadcast, and lua() idles the main looper
		// so they have run before wifi() returns.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		lua();
	}

	/** For each live connect thread of the service's push task, how often connectSocket is on its stack. */
	protected static List<Long> connectSocketFrames() {
		Object task = ServiceDelegate.clientTasks.get(PushSocketService.class.getName());
		List<Long> frames = new ArrayList<Long>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The owner is compared by identity, so connect threads left over from an earlier
			// test's task are not counted.
			if (thread.getKey() instanceof ConnectThread && ((ConnectThread) thread.getKey()).owner == task) {
				// A count above 1 means connectSocket is nested on that thread's stack.
				frames.add(Arrays.stream(thread.getValue()).filter(f -> "connectSocket".equals(f.getMethodName())).count());
			}
		}
		return frames;
	}

	/** The next intent with this action that the listener gets, within 10 s. */
	protected Intent next(String action) throws InterruptedException {
		// 100 rounds of a 100 ms poll make the 10 s limit. Intents with another action are taken
		// off the queue and dropped.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Intent intent = intents.poll(100, TimeUnit.MILLISECONDS);
			if (intent != null && action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("the listener got no " + action);
	}
}
