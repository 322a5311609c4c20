package com.mob.pushsdk.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Message;
import android.os.Messenger;

import com.mob.pushsdk.MobService;
import com.mob.tools.utils.ResHelper;
import com.mob.tools.utils.SharePrefrenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushServiceTest extends PushTestBase {
	/**
	 * The client task that the service saves under "tasks" and restores.
	 */
	private static final String TASK = PushSocketService.class.getName();
	/**
	 * The package/class form that startedServices builds.
	 */
	private static final String OTHER = "com.other.game/" + MobService.class.getName();
	private static final String GAMEFISH_ASSIST = "com.quadaren.gamefish/com.quadaren.gamefish.assist.AssistService";
	private static final String GAMECENTER_ASSIST = "com.quadaren.gamefish/com.quadaren.gamecenter.assist.AssistService";

	private final Application app = RuntimeEnvironment.getApplication();

	/** The services started so far, as package/class, waiting up to 5 s for the expected one. */
	private List<String> startedServices(String expected) throws InterruptedException {
		List<String> started = new ArrayList<String>();
		for (int i = 0; i < 50 && !started.contains(expected); i++) {
			lua();
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				started.add(intent.getComponent().getPackageName() + "/" + intent.getComponent().getClassName());
			}
			Thread.sleep(100);
		}
		return started;
	}

	@Test
	public void tasksAreSavedAndRestoredAfterARestart() throws Exception {
		SharePrefrenceHelper prefs = new SharePrefrenceHelper(app);
		prefs.open("MOB_SERVICE", 1);
		// The tasks are saved in the background, so this waits up to 5 s.
		for (int i = 0; i < 50 && prefs.get("tasks") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList(TASK), prefs.get("tasks"));

		// Clearing the map acts as a new process. A null intent is what the system sends when
		// restarting a sticky service.
		ServiceDelegate.clientTasks.clear();
		Robolectric.buildService(MobService.class).create().get().onStartCommand(null, 0, 1);
		for (int i = 0; i < 50 && !ServiceDelegate.clientTasks.containsKey(TASK); i++) {
			Thread.sleep(100);
		}
		assertTrue(ServiceDelegate.clientTasks.get(TASK) instanceof PushSocketService);
	}

	@Test
	public void onlyMessengerClientsBecomeTasks() throws Exception {
		Messenger service = new Messenger(Robolectric.buildService(MobService.class).create().get().onBind(null));
		for (String className : new String[]{"java.lang.String", "org.cocos2dx.lua.NoSuchTask"}) {
			Message msg = Message.obtain();
			// what 100 registers a task by class name. String is no messenger client and
			// NoSuchTask does not exist, so neither is added.
			msg.what = 100;
			msg.getData().putString("className", className);
			msg.replyTo = new Messenger(new android.os.Handler());
			service.send(msg);
		}
		// A fixed wait, since nothing is expected to arrive.
		Thread.sleep(500);
		assertEquals(Arrays.asList(TASK), new ArrayList<String>(ServiceDelegate.clientTasks.keySet()));
	}

	@Test
	public void otherAppsServicesAreStartedAndRestarted() throws Exception {
		ServiceInfo other = new ServiceInfo();
		other.packageName = "com.other.game";
		other.name = MobService.class.getName();
		other.exported = true;
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = other;
		// The other app must both answer the service action and be listed in the ".slc" cache
		// before it is started.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.mob.intent.MOB_SERVICE"), resolved);
		ResHelper.saveObjectToFile(new File(ResHelper.getCacheRoot(app), ".slc").getPath(),
				new ArrayList<String>(Arrays.asList("com.other.game")));

		Robolectric.buildService(MobService.class).create().startCommand(0, 1);
		assertTrue(startedServices(OTHER).contains(OTHER));

		Intent destroyed = new Intent("com.mob.action.S_DESTROY").putExtra("className", MobService.class.getName());
		// putExtra replaces packageName on the same intent. A package missing from the cache is
		// not restarted.
		app.sendBroadcast(destroyed.putExtra("packageName", "com.not.cached"));
		assertFalse(startedServices("com.not.cached/" + MobService.class.getName()).toString().contains("com.not.cached"));
		app.sendBroadcast(destroyed.putExtra("packageName", "com.other.game"));
		assertTrue(startedServices(OTHER).contains(OTHER));
	}

	@Test
	public void otherAppsInTheCacheFileAreStartedWhenTheServiceQueryFails() throws Exception {
		ResHelper.saveObjectToFile(new File(ResHelper.getCacheRoot(app), ".ser").getPath(),
				new ArrayList<String>(Arrays.asList("com.other.game")));
		// If the package manager throws, the packages come from the ".ser" cache file instead.
		Context queryFails = new ContextWrapper(app) {
			@Override
			public PackageManager getPackageManager() {
				throw new IllegalStateException("the package manager has died");
			}
		};
		new ThirdPartyStartTask(null, queryFails).run();
		assertTrue(startedServices(OTHER).contains(OTHER));
	}

	@Test
	public void keepAliveRestartsBothServicePairs() throws Exception {
		// the system hands the boot to each receiver that the manifest declares
		new com.quadaren.gamefish.assist.AssistReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		new com.quadaren.gamecenter.assist.AssistReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<String> started = startedServices(GAMECENTER_ASSIST);
		assertTrue(started.contains(GAMEFISH_ASSIST));
		assertTrue(started.contains(GAMECENTER_ASSIST));

		// Once the gamefish AssistService exists, a time tick restarts its own pair only.
		Robolectric.buildService(com.quadaren.gamefish.assist.AssistService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		started = startedServices(GAMEFISH_ASSIST);
		assertTrue(started.contains(GAMEFISH_ASSIST));
		assertTrue(started.contains("com.quadaren.gamefish/" + MobService.class.getName()));
		assertFalse(started.contains(GAMECENTER_ASSIST));
	}
}
