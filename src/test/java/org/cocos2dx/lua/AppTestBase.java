package org.cocos2dx.lua;

import android.os.Environment;
import android.os.Message;

import com.mob.pushsdk.connection.MessengerClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Starts the app as the program does and collects the Lua callbacks that the engine stand-in prints. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppActivity activity;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void startApp() {
		// This is set before the activity is built, so start-up code sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stdout = System.out;
		// Autoflush puts each printed line into out at once. The buffer is never reset during a
		// test, so lua() returns everything printed so far.
		System.setOut(new PrintStream(out, true));
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void endProcess() throws Exception {
		// System.out is restored first, so it comes back even if the reflection below throws.
		System.setOut(stdout);
		// the next test is a new process: this one's push service tasks stop and go, and so do the singletons
		Map<?, ?> tasks = (Map<?, ?>) processStatic("com.mob.pushsdk.connection.ServiceDelegate", "clientTasks").get(null);
		for (Object task : tasks.values()) {
			Message stop = new Message();
			stop.what = 2001;
			((MessengerClient) task).handleMessage(stop);
		}
		tasks.clear();
		for (String singleton : new String[]{"PushDispatcher", "PushReporter", "NotificationManager"}) {
			processStatic("com.mob.pushsdk.connection." + singleton, "instance").set(null, null);
		}
		// the FileProvider's roots, which hold this test's data folder
		((Map<?, ?>) processStatic("android.support.v4.content.FileProvider", "sCache").get(null)).clear();
	}

	private static Field processStatic(String className, String name) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** What Lua has been called with so far, after the posted work has run. */
	protected String lua() {
		ShadowLooper.idleMainLooper();
		return out.toString();
	}

	/** Waits for a worker thread's message to reach the main looper. */
	protected String luaAfter(String expected) throws InterruptedException {
		// Waits at most 100 × 50 ms = 5 s. If the text never appears, the output is still
		// returned, so the caller must assert on it.
		for (int i = 0; i < 100 && !lua().contains(expected); i++) {
			Thread.sleep(50);
		}
		return lua();
	}
}
