/*
 * Turns three broadcasts into notifications or bookkeeping: a local alarm firing, device boot, and
 * an incoming remote message. A local alarm carries its text in the message extra, as plain text
 * or as JSON with a title and a message or body. After it fires, the matching saved alarm records
 * are dropped, and on boot all alarm handling goes to Utility.reviveAlarm. Remote messages are
 * shown and their extras forwarded as JSON to the game through JSONManager, and all display goes
 * through notify.
 */
package com.brareno;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.brareno.core.internal.model.AlarmSavedData;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.push.internal.PPPushRemoteImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import org.json.JSONObject;

import java.util.Map;

/**
 * Local alarms (registered by Utility.registerAlarm / registerAlarm_fcm), their revival after a
 * reboot, and remote pushes, shown as notifications.
 */
public class PPReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "pp_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String message = intent.getStringExtra("message");
		// Without a push_id extra the id is the message's hash, so a repeated message replaces its
		// earlier notification; a null message gives 0.
		int id = intent.getIntExtra("push_id", message == null ? 0 : message.hashCode());
		PPLog.d("PPReceiver: " + action + " " + message);

		if ("com.brareno.push.local".equals(action)) {
			if (Utility.isLocalPushAllow(context)) {
				String title = null;
				String text = message;
				try {
					// A missing title stays null so notify uses the app label; the text comes from
					// message, or from body when message is absent; if parsing fails the raw
					// message is shown as is.
					JSONObject json = new JSONObject(message);
					title = json.optString("title", null);
					text = json.has("message") ? json.optString("message") : json.optString("body");
				} catch (Exception e) {
					// plain text (or none)
				}
				notify(context, id, title, text);
			}
			// Runs even when local pushes are disallowed: every saved alarm whose message equals
			// this one is removed, with two nulls counting as equal.
			for (Map.Entry<Integer, AlarmSavedData> entry : Utility.loadAlarmData(context).entrySet()) {
				if (TextUtils.equals(entry.getValue().getJsonMessage(), message)) {
					Utility.removeAlarmData(context, entry.getKey());
				}
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Utility.reviveAlarm(context);
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			// Needs an initialised SDK and push permission; otherwise the message is dropped
			// without a notification or a callback.
			if (Utility.checkValidInstance(false) && new PPPushRemoteImpl().isPushAllow()) {
				notify(context, id, intent.getStringExtra("title"), message);
				Map<String, Object> push = Util.newMap();
				Bundle extras = intent.getExtras();
				if (extras != null) {
					for (String key : extras.keySet()) {
						push.put(key, extras.get(key));
					}
				}
				JSONManager.invokeOnReceiveNotification(new JSONObject(push).toString());
			}
		}
	}

	/**
	 * Posts a notification that opens the app; a null title becomes the app label.
	 */
	private static void notify(Context ctx, int id, String title, String text) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android O and later needs a channel; creating one again with the same id does not
			// make a second channel.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		int icon = ctx.getApplicationInfo().icon;
		if (title == null) {
			title = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
		}
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);

		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (launch != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			// FLAG_IMMUTABLE exists from API 23; newer Android versions reject a PendingIntent
			// that states no mutability.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
			// PendingIntent, updated each time.
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, flags));
		}
		nm.notify(id, builder.build());
	}
}
