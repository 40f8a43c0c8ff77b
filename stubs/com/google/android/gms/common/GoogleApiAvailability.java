// Stand-in for Google Play services base, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() { return INSTANCE; }
	/** Play services count as present here. */
	public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
