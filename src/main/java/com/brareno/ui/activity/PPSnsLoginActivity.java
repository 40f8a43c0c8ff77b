/*
 * Bridges a caller to one provider's login screen. start checks the provider, keeps the callback
 * in a static field and opens this activity, which opens the provider's login activity for a
 * result and reports back once. The static block gives both providers the same result keys, so
 * results from either provider are read with FacebookLogin's key names. A second start before a
 * result replaces the stored callback, and the first one is then never called.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.sns.FacebookLogin;
import com.brareno.sns.NewGoogleLogin;

/**
 * Runs the SNS login activity of one provider for its result and hands the token (and profile
 * image URL, when the provider gives one) to the pending callback.
 */
public class PPSnsLoginActivity extends PPBaseActivity {
	public static final String SNS_FACEBOOK = "facebook";
	public static final String SNS_GOOGLE = "google";
	private static final String EXTRA_SNS_TYPE = "sns_type";
	private static final String EXTRA_SNS_ACTION = "sns_action";
	private static final int REQUEST_SNS_LOGIN = 1;

	/**
	 * Set by start and cleared on the first result; it is static because the callback must outlive
	 * the call that opens a new activity instance.
	 */
	private static PPCallbackAdapter<String[]> pendingCallback;

	static {
		// onActivityResult reads Google results with FacebookLogin's keys, which works only
		// because of these shared assignments.
		FacebookLogin.BUNDLE_KEY_ACCESS_TOKEN = NewGoogleLogin.BUNDLE_KEY_ACCESS_TOKEN = "access_token";
		FacebookLogin.BUNDLE_KEY_PROFILE_IMG_URL = NewGoogleLogin.BUNDLE_KEY_PROFILE_IMG_URL = "profile_img_url";
		FacebookLogin.BUNDLE_KEY_ERROR_DETAIL = NewGoogleLogin.BUNDLE_KEY_ERROR_DETAIL = "error_detail";
		FacebookLogin.BUNDLE_KEY_SNS_ACTION = NewGoogleLogin.BUNDLE_KEY_SNS_ACTION = EXTRA_SNS_ACTION;
	}

	/**
	 * @param action "login" reuses a cached SNS login; "register" lets the user pick the account
	 * @param callback onSuccess with {token, profile image URL or null}
	 */
	public static void start(Activity activity, String snsType, String action, PPCallbackAdapter<String[]> callback) {
		// Unknown types fail at once, with no activity started and the pending callback left as it
		// was.
		if (!SNS_FACEBOOK.equals(snsType) && !SNS_GOOGLE.equals(snsType)) {
			callback.onFail(new PPException("unsupported sns type: " + snsType));
			return;
		}
		pendingCallback = callback;
		activity.startActivity(new Intent(activity, PPSnsLoginActivity.class).putExtra(EXTRA_SNS_TYPE, snsType)
				.putExtra(EXTRA_SNS_ACTION, action));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any type other than google opens Facebook; start has already rejected unknown types.
		Class<?> loginActivity = SNS_GOOGLE.equals(getIntent().getStringExtra(EXTRA_SNS_TYPE)) ? NewGoogleLogin.class : FacebookLogin.class;
		startActivityForResult(new Intent(this, loginActivity).putExtra(EXTRA_SNS_ACTION, getIntent().getStringExtra(EXTRA_SNS_ACTION)),
				REQUEST_SNS_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback is cleared before it is called, so a repeated result finds null and
		// returns.
		PPCallbackAdapter<String[]> callback = pendingCallback;
		pendingCallback = null;
		finish();
		if (callback == null) {
			return;
		}
		String token = data == null ? null : data.getStringExtra(FacebookLogin.BUNDLE_KEY_ACCESS_TOKEN);
		// RESULT_OK without a token is not a success and falls through to the failure branch.
		if (resultCode == RESULT_OK && token != null) {
			callback.onSuccess(new String[] { token, data.getStringExtra(FacebookLogin.BUNDLE_KEY_PROFILE_IMG_URL) });
		} else if (resultCode == RESULT_CANCELED || resultCode == FacebookLogin.RESULT_USER_CANCEL) {
			callback.onFail(new PPCancelException("sns login canceled"));
		} else {
			// When data exists but holds no error detail, the message ends in "null".
			callback.onFail(new PPException("sns login failed: "
					+ (data == null ? "no detail" : data.getStringExtra(FacebookLogin.BUNDLE_KEY_ERROR_DETAIL))));
		}
	}
}
