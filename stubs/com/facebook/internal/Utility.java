// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class Utility {
	/** The application meta-data "com.facebook.sdk.ApplicationId", or null when absent. */
	public static String getMetadataApplicationId(Context context) {
		try {
			Bundle meta = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
