package com.brareno.push.util;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.exception.PPException;

/**
 * Firebase Cloud Messaging helpers.
 */
public class PPFcmUtil {

	/**
	 * Blocks until Firebase hands out the token, so it must run off the main thread.
	 */
	public static String getFcmToken(Context ctx) throws PPException {
		// Makes sure a default Firebase app exists before FirebaseMessaging.getInstance below.
		if (FirebaseApp.getApps(ctx).isEmpty()) {
			FirebaseApp.initializeApp(ctx);
		}
		try {
			// Tasks.await throws IllegalStateException on the main thread; any failure,
			// interruption included, becomes PPException.
			return Tasks.await(FirebaseMessaging.getInstance().getToken());
		} catch (Exception e) {
			throw new PPException("fail to get the FCM token", e);
		}
	}
}
