// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

public class AccessToken {
	private static volatile AccessToken current;
	private final String token;

	public AccessToken(String token) { this.token = token; }
	public String getToken() { return token; }
	public static AccessToken getCurrentAccessToken() { return current; }
	public static void setCurrentAccessToken(AccessToken accessToken) { current = accessToken; }
}
