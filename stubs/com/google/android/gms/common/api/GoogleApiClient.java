// Stand-in for Google Play services base, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.common.api;

/**
 * Empty here; the Play services class declares connect and disconnect.
 */
public abstract class GoogleApiClient {
}
