// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/** The login screen is an activity result the caller supplies (LOGIN_ACTION, EXTRA_ACCESS_TOKEN). */
public class LoginManager {
	public static final String LOGIN_ACTION = "com.facebook.stand_in.LOGIN";
	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final LoginManager INSTANCE = new LoginManager();
	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

	public static LoginManager getInstance() { return INSTANCE; }
	/**
	 * Only the current access token is cleared in this stub; the Facebook SDK's logOut also clears
	 * the current Profile.
	 */
	public void logOut() { AccessToken.setCurrentAccessToken(null); }

	public synchronized void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		callbacks.put(manager, callback);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	/** Stand-in plumbing: the CallbackManager made by CallbackManager.Factory hands its results to this. */
	public boolean standInHandleResult(CallbackManager manager, int requestCode, int resultCode, Intent data) {
		FacebookCallback<LoginResult> callback;
		synchronized (this) { callback = callbacks.get(manager); }
		if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
			AccessToken accessToken = new AccessToken(token);
			AccessToken.setCurrentAccessToken(accessToken);
			callback.onSuccess(new LoginResult(accessToken));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(new FacebookException("login failed, result code " + resultCode));
		}
		return true;
	}
}
