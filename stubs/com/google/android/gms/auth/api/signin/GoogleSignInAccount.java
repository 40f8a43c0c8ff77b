// Stand-in for Google Play services auth, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String idToken;

	GoogleSignInAccount(String idToken) {
		this.idToken = idToken;
	}

	public String getIdToken() { return idToken; }
}
