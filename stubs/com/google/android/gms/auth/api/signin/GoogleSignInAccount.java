// Stand-in for Google Play services auth, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String idToken;
	private final String email;

	GoogleSignInAccount(String idToken, String email) {
		this.idToken = idToken;
		this.email = email;
	}

	public String getIdToken() { return idToken; }
	public String getEmail() { return email; }
}
