package com.mob.pushsdk.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.protocol.PushProtocol;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Client calls checked against the broadcasts that the listener receives in reply.
 */
public class PushClientTest extends PushTestBase {

	private MobPushLocalNotification local(int id, String title, long delayMillis) {
		MobPushLocalNotification notification = new MobPushLocalNotification();
		notification.setId(id);
		notification.setTitle(title);
		notification.setContent("content of " + title);
		// Absolute time of now plus delay. A delay of 0 makes the notification due at once.
		notification.setTime(System.currentTimeMillis() + delayMillis);
		return notification;
	}

	/** The title of the notification that the system shows under this id, or null. */
	private String shownTitle(int id) {
		Notification notification = shadowOf(notificationManager()).getNotification(id);
		return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void clientGetsItsRepliesThroughTheListener() throws Throwable {
		assertTrue(client.setAlias("fish"));
		// These operations report errorCode -1. The default of 0 makes a missing extra fail.
		assertEquals(-1, next("com.mob.push.intent.OPERATE_ALIAS").getIntExtra("errorCode", 0));
		assertTrue(client.addTags(new String[]{"vip"}));
		assertEquals(-1, next("com.mob.push.intent.OPERATE_TAGS").getIntExtra("errorCode", 0));

		assertTrue(client.addLocalNotification(local(7, "daily gift", 0)));
		Intent shownIntent = next("com.mob.push.intent.NOTIFICATION_RECEIVED");
		assertEquals("daily gift", shownIntent.getStringExtra("title"));
		// A local notification is shown under its own id.
		assertEquals("daily gift", shownTitle(7));

		Bundle bundle = new Bundle();
		bundle.putString("messageId", "m9");
		assertTrue(client.sendBundle(bundle));
		assertEquals("m9", next("com.mob.push.intent.NOTIFICATION_OPENED").getStringExtra("messageId"));

		// An opened broadcast that does not come from the client still reaches the listener.
		activity.sendBroadcast(new Intent("com.mob.push.intent.NOTIFICATION_OPENED").setPackage(activity.getPackageName())
				.putExtra("messageId", "m10"));
		assertEquals("m10", next("com.mob.push.intent.NOTIFICATION_OPENED").getStringExtra("messageId"));
	}

	@Test
	public void localNotificationRemovedOrClearedBeforeItsTimeNeverShows() throws Throwable {
		client.addLocalNotification(local(1, "later", 60_000));
		client.addLocalNotification(local(2, "later too", 60_000));
		client.removeLocalNotification(1);
		// Notification 1 is removed singly, and clearing drops 2.
		client.clearLocalNotifications();
		client.addLocalNotification(local(3, "soon", 1_000));
		Thread.sleep(300);
		// Two minutes of main-looper time covers both the 1 s and the 60 s notifications. A size
		// of 1 therefore proves 1 and 2 never showed.
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals("soon", next("com.mob.push.intent.NOTIFICATION_RECEIVED").getStringExtra("title"));
		assertEquals(1, shadowOf(notificationManager()).size());
		assertNull(shownTitle(1));
	}

	@Test
	public void disabledPushShowsNoNotificationButStillTellsTheClient() throws Throwable {
		client.setPushDisabled(true);
		client.addLocalNotification(local(4, "quiet", 0));
		// The received broadcast still goes out while nothing is posted.
		assertEquals("quiet", next("com.mob.push.intent.NOTIFICATION_RECEIVED").getStringExtra("title"));
		assertEquals(0, shadowOf(notificationManager()).size());
		client.setPushDisabled(false);
		client.addLocalNotification(local(5, "loud", 0));
		next("com.mob.push.intent.NOTIFICATION_RECEIVED");
		assertEquals("loud", shownTitle(5));
	}

	@Test
	public void stopAndResumeAreKept() throws Throwable {
		assertFalse(client.isPushStopped());
		client.stopPush();
		client.listTags();
		// Waiting for the listTags reply makes sure the stop was processed before the state is
		// read.
		next("com.mob.push.intent.OPERATE_TAGS");
		assertTrue(client.isPushStopped());
		client.resumePush();
		client.listTags();
		next("com.mob.push.intent.OPERATE_TAGS");
		assertFalse(client.isPushStopped());
	}

	@Test
	public void reservedWhatIsRefused() {
		Message msg = new Message();
		// what values 1 to 100 are reserved, and 50 falls inside.
		msg.what = 50;
		try {
			client.sendToService(msg);
			fail("what 50 is reserved");
		} catch (Throwable t) {
			assertEquals("msg.what in [1, 100] is the keep field", t.getMessage());
		}
	}

	@Test
	public void packetShorterThanItsHeaderHasNoLength() {
		assertEquals(5, PushProtocol.readType((byte) 5));
		// The header is a type byte followed by a big-endian two-byte length. {5, 1, 2} gives
		// 1*256+2 = 258. Fewer than 3 bytes gives 0.
		assertEquals(0, PushProtocol.readLength(new byte[]{5, 1}, 0));
		assertEquals(258, PushProtocol.readLength(new byte[]{5, 1, 2}, 0));
		// The length bytes are read unsigned, so 0xff 0xff gives 65535, not -1.
		assertEquals(0xffff, PushProtocol.readLength(new byte[]{5, (byte) 0xff, (byte) 0xff, 0}, 0));
	}
}
