// Stand-in for Firebase Cloud Messaging, written for this SDK so its code runs here; not the real library.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

/** The token is made once per install and kept in preferences; topic subscriptions are kept in memory. */
public class FirebaseMessaging {
	private static FirebaseMessaging instance;
	private final FirebaseApp app;
	private final Set<String> topics = new LinkedHashSet<>();

	private FirebaseMessaging(FirebaseApp app) { this.app = app; }

	public static synchronized FirebaseMessaging getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
		return instance;
	}

	/**
	 * The token is 64 random hex digits kept in preferences; Firebase gets it from its servers.
	 */
	public synchronized Task<String> getToken() {
		SharedPreferences prefs = app.getApplicationContext()
				.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) hex.append(String.format("%02x", b));
			token = hex.toString();
			prefs.edit().putString("token", token).commit();
		}
		return Tasks.forResult(token);
	}

	public synchronized Task<Void> subscribeToTopic(String topic) {
		topics.add(checked(topic));
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> unsubscribeFromTopic(String topic) {
		topics.remove(checked(topic));
		return Tasks.forResult(null);
	}

	/** Stand-in only, for tests: a copy of the subscribed topics. */
	public synchronized Set<String> standInSubscribedTopics() { return new LinkedHashSet<>(topics); }

	private static String checked(String topic) {
		if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
			throw new IllegalArgumentException("Invalid topic name: " + topic
					+ " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
		}
		return topic;
	}
}
