// Stand-in for Google Play services base, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	private final int statusCode;

	public ApiException(int statusCode) {
		super("status code " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() { return statusCode; }
}
