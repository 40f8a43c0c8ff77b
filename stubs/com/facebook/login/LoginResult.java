// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }
	public AccessToken getAccessToken() { return accessToken; }
	@Override
	public String toString() { return "LoginResult{accessToken=" + (accessToken == null ? "null" : "set") + "}"; }
}
