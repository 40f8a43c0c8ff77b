// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	/**
	 * Does nothing here; the real call initializes the SDK.
	 */
	public static void sdkInitialize(Context context) {}
}
