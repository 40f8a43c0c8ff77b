/*
 * Checks remote push and local alarms. For push: login registering the Firebase token with the
 * platform, following the platform's topics, topic and permission switches, and PPReceiver
 * handling incoming messages. For alarms: scheduling, cancelling, showing and restoring them
 * through AlarmManager and Utility's saved alarm data.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brareno.PPReceiver;
import com.brareno.PPTestBase;
import com.brareno.ui.internal.Utility;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;

import standin.PlatformServer;

public class PushAndAlarmTest extends PPTestBase {

	@Test
	public void loginRegistersThePushTokenAndFollowsThePlatformTopics() throws Exception {
		// A sender id in the properties enables push. The test waits for both the token and the
		// topic subscription, since both complete asynchronously after login.
		pp.setProperties(properties(",\"android_gcm_sender_id\":\"12345\""));
		loginAsGuest();
		await(() -> pp.getGcmRegistrationId() != null && FirebaseMessaging.getInstance().standInSubscribedTopics().contains("promotion_1"));
		// The push token sent to register/2 must be the one pp reports.
		PlatformServer.Recorded register = server.requests().stream().filter(r -> r.path.endsWith("/register/2")).findFirst().get();
		assertEquals(pp.getGcmRegistrationId(), register.params.get("push_token"));
		assertTrue(FirebaseMessaging.getInstance().standInSubscribedTopics().containsAll(Arrays.asList("notice_1", "promotion_1")));

		// Unregistering promotion drops only that topic. The platform's group list then marks only
		// notice_1 as subscribed.
		pp.unregisterpromotion(activity);
		await(() -> !FirebaseMessaging.getInstance().standInSubscribedTopics().contains("promotion_1"));
		Result groups = new Result();
		pp.getpushgroup(groups);
		JSONArray topics = groups.await().getJSONArray("data");
		HashSet<String> subscribed = new HashSet<>();
		for (int i = 0; i < topics.length(); i++) {
			if (topics.getJSONObject(i).getBoolean("subscribed")) {
				subscribed.add(topics.getJSONObject(i).getString("topic_name"));
			}
		}
		assertEquals(new HashSet<>(Arrays.asList("notice_1")), subscribed);

		// With push disallowed, rerunning the post-login step unsubscribes every topic. Once push
		// is allowed again, a C2DM receive intent reaches the game as onReceiveNotification.
		pp.setPushAllow(false);
		assertFalse(pp.isPushAllow());
		pp.loginPostProcessWithGlobal();
		await(() -> FirebaseMessaging.getInstance().standInSubscribedTopics().isEmpty());
		pp.setPushAllow(true);
		assertTrue(pp.isPushAllow());
		new PPReceiver().onReceive(activity, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Event")
				.putExtra("message", "Double gold"));
		assertEquals("Double gold", awaitEvent("onReceiveNotification").getJSONObject("notification").getString("message"));
	}

	@Test
	public void localAlarmIsScheduledCanceledAndShownOnlyWhenAllowed() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		String message = "{\"title\":\"Energy\",\"message\":\"Your energy is full\"}";
		// start is read before registering, so the trigger time must be at least 60000 ms after
		// it.
		long start = System.currentTimeMillis();
		pp.registerAlarm(7, 60000, message);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= start + 60000);
		// Cancelling removes both the scheduled alarm and its saved data.
		pp.cancelAlarm(7);
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertTrue(Utility.loadAlarmData(activity).isEmpty());

		pp.registerAlarm(7, 60000, message);
		// The intent the alarm would deliver is taken from its PendingIntent and passed to
		// PPReceiver directly.
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// With local push disallowed, the fired alarm shows nothing, yet its saved data is still
		// removed.
		pp.setLocalPushAllow(false);
		new PPReceiver().onReceive(activity, fired);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(Utility.loadAlarmData(activity).isEmpty());

		pp.setLocalPushAllow(true);
		// After allowing local push, the same intent shows the message as the notification text.
		new PPReceiver().onReceive(activity, fired);
		assertEquals("Your energy is full", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

		// Saved data for alarm 8, due in an hour, is rescheduled on boot. The scheduled list is
		// emptied first so only the restored alarm counts.
		Utility.saveAlarmData(activity, 8, 60000, System.currentTimeMillis() + 3600000, message);
		alarms.getScheduledAlarms().clear();
		new PPReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
