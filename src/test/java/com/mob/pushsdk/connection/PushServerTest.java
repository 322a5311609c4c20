package com.mob.pushsdk.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobService;
import com.mob.pushsdk.biz.PushTokenProvider;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pushserver.PushServer;

/** The app against the push server stand-in, started here on the address that the manifest gives. */
public class PushServerTest extends PushTestBase {
	private PushServer server;

	@Before
	public void startServer() throws Exception {
		server = new PushServer(1);
		server.start();
	}

	@After
	public void stopServer() throws InterruptedException {
		server.stop();
	}

	/** The operator's push, sent again until the device has logged in to take it; @return the message id. */
	private String push(String to, String type, String title, String content) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 s. A push is taken only while a device is logged
		// in.
		for (int i = 0; i < 100; i++) {
			HashMap<String, Object> answer = new Hashon().fromJson(
					PushTokenProvider.post("/push", "to", to, "type", type, "title", title, "content", content));
			// A missing "delivered" counts as 0, so the push is sent again.
			if (ResHelper.forceCast(answer.get("delivered"), 0) > 0) {
				return (String) answer.get("id");
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no device took the push to " + to);
	}

	private String registrationId() throws Throwable {
		final LinkedBlockingQueue<String> ids = new LinkedBlockingQueue<String>();
		client.addCallback(id -> ids.add(id));
		for (int i = 0; i < 100; i++) {
			lua();
			String id = ids.poll(100, TimeUnit.MILLISECONDS);
			if (id != null) {
				return id;
			}
		}
		throw new AssertionError("no registration id");
	}

	@Test
	public void pushedNotificationShowsAndCustomMessageReachesTheListenerAndIsAcked() throws Throwable {
		wifi();
		client.setAlias("fish");
		assertEquals("fish", next("com.mob.push.intent.OPERATE_ALIAS").getStringExtra("alias"));

		String notificationId = push("alias:fish", "notification", "Gift", "a gift for you");
		assertEquals(notificationId, next("com.mob.push.intent.NOTIFICATION_RECEIVED").getStringExtra("messageId"));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A pushed notification's id is the hash code of its message id.
		Notification shown = shadowOf(nm).getNotification(notificationId.hashCode());
		assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
		// the keep-alive's ping and IP check alarms, which an app that targets Android 12 or later must make immutable
		AlarmManager am = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Exactly these two alarms. A third would also fail here.
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			assertTrue(shadowOf(alarm.operation).isImmutable());
		}

		String messageId = push("alias:fish", "message", "", "custom text");
		assertEquals("custom text", nextMessage(messageId));

		// acks go to the server every reportAckTime, 1 s from this server
		String token = PushTokenProvider.getToken();
		for (int i = 0; i < 100 && !server.receivedBy(messageId).contains(token); i++) {
			// Each round moves the main looper 1 s, so the ack timer can fire.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(100);
		}
		assertTrue(server.receivedBy(messageId).contains(token));
		// Both the custom message and the notification must have been acked.
		assertTrue(server.receivedBy(notificationId).contains(token));
	}

	@Test
	public void unknownTokenIsAnswered4006AndRefreshed() throws Throwable {
		wifi();
		String first = registrationId();
		push("token:" + first, "message", "", "hello");

		// a server that knows no token: the next ping is answered with status 4006
		server.stop();
		// The new server knows no tokens, so the next ping is answered with status 4006.
		server = new PushServer(1);
		server.start();
		activity.sendBroadcast(new Intent("com.mob.push.intent.PING"));
		lua();
		// Waits up to 10 s for the token to change.
		for (int i = 0; i < 100 && first.equals(PushTokenProvider.getToken()); i++) {
			Thread.sleep(100);
		}
		String second = registrationId();
		assertNotEquals(first, second);
		push("token:" + second, "message", "", "hello again");
		// the reconnect runs on a new thread: the stack does not grow with each one
		assertEquals(Long.valueOf(1), Collections.max(connectSocketFrames()));
	}

	@Test
	public void networkChangesWhileATokenIsRequestedStartNoSecondConnection() throws Throwable {
		// Holding this lock keeps the token request blocked, so the network drops and returns
		// while one connect thread waits.
		synchronized (PushTokenProvider.class) { // the connect thread waits for its token
			wifi();
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			lua();
			wifi();
			// Gives a second connect thread up to 1 s to appear before checking that none did.
			for (int i = 0; i < 10 && connectSocketFrames().size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(1, connectSocketFrames().size());
		}
		// Once the lock is released, the single connection still delivers.
		assertEquals("after the changes", nextMessage(push("all", "message", "", "after the changes")));
	}

	/** The content of the next custom message that the listener gets, checked to be this one. */
	private String nextMessage(String messageId) throws InterruptedException {
		MobPushCustomMessage message = (MobPushCustomMessage) next("com.mob.push.intent.MESSAGE_RECEIVED").getSerializableExtra("msg");
		assertEquals(messageId, message.getMessageId());
		return message.getContent();
	}

	@Test
	public void stopAndResumeKeepTheAlias() throws Throwable {
		wifi();
		client.setAlias("fish");
		assertEquals("fish", next("com.mob.push.intent.OPERATE_ALIAS").getStringExtra("alias"));
		String first = PushTokenProvider.getToken();
		client.stopPush();
		client.resumePush();
		// Stop and resume bring a new token, yet the alias push below must still arrive.
		for (int i = 0; i < 100 && first.equals(PushTokenProvider.getToken()); i++) {
			Thread.sleep(100);
		}
		assertNotEquals(first, PushTokenProvider.getToken());
		assertEquals("after resume", nextMessage(push("alias:fish", "message", "", "after resume")));
	}

	@Test
	public void clientBoundAgainAfterTheTaskIsRemovedGetsPushedMessages() throws Throwable {
		wifi();
		registrationId();
		// A removed task followed by a rebind must restore delivery.
		Robolectric.buildService(MobService.class).create().get().onTaskRemoved(null);
		client.bindToService(activity, null);
		lua();
		assertEquals("after removal", nextMessage(push("all", "message", "", "after removal")));
	}

	@Test
	public void tagsAndAliasAreKeptByTheServer() throws Throwable {
		client.addTags(new String[]{"vip", "fish", "night"});
		// Tags come back sorted and without regard to the order they were added.
		assertArrayEquals(new String[]{"fish", "night", "vip"}, next("com.mob.push.intent.OPERATE_TAGS").getStringArrayExtra("tags"));
		client.deleteTags(new String[]{"night"});
		assertArrayEquals(new String[]{"fish", "vip"}, next("com.mob.push.intent.OPERATE_TAGS").getStringArrayExtra("tags"));
		client.listTags();
		assertArrayEquals(new String[]{"fish", "vip"}, next("com.mob.push.intent.OPERATE_TAGS").getStringArrayExtra("tags"));
		client.cleanTags();
		assertArrayEquals(new String[0], next("com.mob.push.intent.OPERATE_TAGS").getStringArrayExtra("tags"));

		client.setAlias("fish");
		assertEquals("fish", next("com.mob.push.intent.OPERATE_ALIAS").getStringExtra("alias"));
		client.deleteAlias();
		Intent deleted = next("com.mob.push.intent.OPERATE_ALIAS");
		assertEquals("", deleted.getStringExtra("alias"));
		// The default of -1 makes a missing errorCode fail, so 0 has to be sent.
		assertEquals(0, deleted.getIntExtra("errorCode", -1));
	}
}
