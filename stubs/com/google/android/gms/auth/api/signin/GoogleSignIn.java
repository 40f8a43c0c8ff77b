// Stand-in for Google Play services auth, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The sign-in screen is an activity result the caller supplies: extras "id_token" and "status_code". */
public final class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String idToken = data == null ? null : data.getStringExtra("id_token");
		if (idToken != null && !idToken.isEmpty()) {
			return Tasks.forResult(new GoogleSignInAccount(idToken));
		}
		return Tasks.forException(new ApiException(data == null ? 12500 : data.getIntExtra("status_code", 12500)));
	}
}
