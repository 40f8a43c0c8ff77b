// Stand-in for Google Play services ads-identifier, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import java.io.IOException;
import java.util.UUID;

/** The id is derived from the device's ANDROID_ID; the flag is the secure setting "limit_ad_tracking". */
public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		ContentResolver resolver = context.getContentResolver();
		String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		// Unlike Play services, this id is fixed by ANDROID_ID and cannot be reset.
		String id = UUID.nameUUIDFromBytes(("adid:" + androidId).getBytes("UTF-8")).toString();
		return new Info(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() { return id; }
		public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
	}
}
