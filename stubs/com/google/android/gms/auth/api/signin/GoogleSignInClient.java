// Stand-in for Google Play services auth, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
				.putExtra("server_client_id", options.serverClientId).putExtra("request_email", options.requestEmail);
	}

	/**
	 * Clears nothing here, unlike the real client.
	 */
	public Task<Void> signOut() { return Tasks.forResult(null); }
}
