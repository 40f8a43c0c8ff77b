// Stand-in for Firebase, written for this SDK so its code runs here; not the real library.
package com.google.firebase;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** Only the default app exists; initializeApp makes it once. */
public class FirebaseApp {
	private static final List<FirebaseApp> APPS = new ArrayList<>();
	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) { this.applicationContext = applicationContext; }

	public static synchronized List<FirebaseApp> getApps(Context context) { return new ArrayList<>(APPS); }

	/**
	 * Never null here, unlike Firebase without configured options.
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		Context app = context.getApplicationContext();
		if (APPS.isEmpty()) APPS.add(new FirebaseApp(app != null ? app : context));
		return APPS.get(0);
	}

	public static synchronized FirebaseApp getInstance() {
		if (APPS.isEmpty()) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		return APPS.get(0);
	}

	public Context getApplicationContext() { return applicationContext; }
}
