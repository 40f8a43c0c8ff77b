/*
 * Covers the login paths the PP facade offers and how sessions end: guest, kept token, external
 * provider, game-play id, member choice, Facebook and Google through the SNS activities, account
 * linking, logout, unregistering and revoking. Activities are driven by hand with Robolectric.
 * Each one is built from the intent its caller started, fed a result, and has its own result
 * handed back with returnResult. Answers arrive in a Result, or as named events when the callback
 * is null.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPTestBase;
import com.brareno.core.internal.PPCore;
import com.brareno.sns.FacebookLogin;
import com.brareno.sns.NewGoogleLogin;
import com.brareno.ui.activity.PPSnsLoginActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends PPTestBase {

	@Test
	public void guestLoginKeepsOneMemberPerDevice() throws Exception {
		JSONObject first = loginAsGuest();
		assertEquals(0, first.getInt("result_code"));
		assertEquals("guest", first.getString("reg_path"));
		assertTrue(((PPImpl) pp).isLogin());

		// A second guest login on the same device must map to the same member, so the guest
		// identity follows the device rather than the call.
		Result again = new Result();
		pp.loginByGuest(activity, again);
		assertEquals(first.getLong("member_id"), again.await().getLong("member_id"));
		assertTrue(again.success.getString("access_token").endsWith("|KR"));
	}

	@Test
	public void keptTokenLogsInAgainAndABadOneFailsWithThePlatformCode() throws Exception {
		// Before any login there is no kept token, so login fails with platform code 1001.
		Result none = new Result();
		pp.login(activity, none);
		assertEquals("1001", none.await().getString("error_code"));

		long memberId = loginAsGuest().getLong("member_id");
		Result kept = new Result();
		pp.login(activity, kept);
		assertEquals(memberId, kept.await().getLong("member_id"));

		// An explicit bad token fails as LOGIC_FAIL. It carries the platform's error code and the
		// auto-login message from the app resources.
		pp.loginByAccessToken("no-such-token", null);
		JSONObject fail = awaitEvent("onLoginFail");
		assertEquals(PP.PP_RESPONSE_CODE_LOGIC_FAIL, fail.getInt("result_code"));
		assertEquals("1001", fail.getString("error_code"));
		assertEquals(activity.getString(R.string.pp_pmang_error_msg_auto_login_auth_member), fail.getString("result_msg"));
	}

	@Test
	public void externGamePlayAndMemberChoiceLogins() throws Exception {
		Result extern = new Result();
		// An external-provider login stores the given session id in PPCore alongside the member.
		pp.loginByExternProvider("KAKAO", "session-1", "kakao-token", "Nick", null, extern);
		assertEquals("KAKAO", extern.await().getString("reg_path"));
		assertEquals("session-1", PPCore.getInstance().getExternalSessionId());

		Result gamePlay = new Result();
		// A game-play id yields a member separate from the external one.
		pp.loginByGamePlayId("gp-1", activity, gamePlay);
		assertNotEquals(extern.success.getLong("member_id"), gamePlay.await().getLong("member_id"));

		// Choosing an existing member logs in as that member, while an unknown id fails with code
		// 1003.
		Result choice = new Result();
		pp.loginByMemberChoice(activity, extern.success.getLong("member_id"), choice);
		assertEquals(extern.success.getLong("member_id"), choice.await().getLong("member_id"));
		Result unknown = new Result();
		pp.loginByMemberChoice(activity, 999L, unknown);
		assertEquals("1003", unknown.await().getString("error_code"));
	}

	/** Drives PPSnsLoginActivity and FacebookLogin; the stand-in's login screen answers with loginUi. */
	private FacebookLogin facebook(int resultCode, Intent loginUi) {
		// Order matters here. First, the SNS activity is built from the intent that loginBySNS or
		// connect just started. Next comes the Facebook activity it started for result. Only after
		// the login screen's result is received and FacebookLogin finishes can that result be
		// returned, which then finishes the SNS activity too.
		PPSnsLoginActivity sns = (PPSnsLoginActivity) Robolectric.buildActivity(PPSnsLoginActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		FacebookLogin facebook = startedForResult(sns, FacebookLogin.class);
		Intent login = shadowOf(facebook).getNextStartedActivityForResult().intent;
		shadowOf(facebook).receiveResult(login, resultCode, loginUi);
		await(facebook::isFinishing);
		returnResult(facebook, sns);
		assertTrue(sns.isFinishing());
		return facebook;
	}

	@Test
	public void facebookLoginRunsThroughTheSnsActivitiesAndAutologinReusesIt() throws Exception {
		// Logging out of the Facebook SDK first keeps a token left from earlier from skipping the
		// login screen.
		LoginManager.getInstance().logOut();
		pp.loginBySNS(activity, "facebook", null);
		FacebookLogin facebook = facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
		// FacebookLogin passes the screen's token back under its own bundle key. The profile image
		// URL it returns is what the final onLogin event reports.
		assertEquals("fb-token", shadowOf(facebook).getResultIntent().getStringExtra(FacebookLogin.BUNDLE_KEY_ACCESS_TOKEN));
		JSONObject login = awaitEvent("onLogin");
		assertEquals("facebook", login.getString("reg_path"));
		assertEquals(shadowOf(facebook).getResultIntent().getStringExtra(FacebookLogin.BUNDLE_KEY_PROFILE_IMG_URL),
				login.getString("profile_img_url"));

		// Autologin reuses the Facebook session just made and returns the same member.
		Result auto = new Result();
		pp.autologinWithSNS(activity, auto);
		assertEquals(login.getLong("member_id"), auto.await().getLong("member_id"));
	}

	@Test
	public void canceledFacebookLoginIsAUserCancelAndAGraphErrorAFailure() throws Exception {
		LoginManager.getInstance().logOut();
		pp.loginBySNS(activity, "facebook", null);
		// A canceled login screen makes FacebookLogin finish with RESULT_USER_CANCEL, which
		// reaches the game as PP_RESPONSE_CODE_USER_CANCEL.
		assertEquals(FacebookLogin.RESULT_USER_CANCEL, shadowOf(facebook(Activity.RESULT_CANCELED, null)).getResultCode());
		assertEquals(PP.PP_RESPONSE_CODE_USER_CANCEL, awaitEvent("onLoginFail").getInt("result_code"));

		// Clearing events stops awaitEvent below from matching the earlier onLoginFail.
		events.clear();
		AccessToken.setCurrentAccessToken(new AccessToken("")); // a kept token that the graph call refuses
		// With a token already set, FacebookLogin finishes on its own and no screen result is fed
		// in. The refused call ends as RESULT_FAILED and then as PP_RESPONSE_CODE_UNKNOWN.
		pp.loginBySNS(activity, "facebook", null);
		PPSnsLoginActivity sns = Robolectric.buildActivity(PPSnsLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		FacebookLogin facebook = startedForResult(sns, FacebookLogin.class);
		await(facebook::isFinishing);
		assertEquals(FacebookLogin.RESULT_FAILED, shadowOf(facebook).getResultCode());
		returnResult(facebook, sns);
		assertEquals(PP.PP_RESPONSE_CODE_UNKNOWN, awaitEvent("onLoginFail").getInt("result_code"));
		// Logging out again keeps this token from reaching later tests.
		LoginManager.getInstance().logOut();
	}

	@Test
	public void connectLinksTheSnsAccountToTheGuest() throws Exception {
		// Connecting Facebook to the logged-in guest keeps the guest's member id and makes guest
		// login unavailable afterwards.
		long guestId = loginAsGuest().getLong("member_id");
		assertTrue(pp.isAvailableGuestLogin());
		Result connect = new Result();
		pp.connect(activity, "facebook", connect);
		facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-linked"));
		assertEquals(guestId, connect.await().getLong("member_id"));
		assertFalse(pp.isAvailableGuestLogin());

		Result sns = new Result();
		// The linked token now logs in as the guest's member.
		pp.loginBySNS(activity, "facebook", "fb-linked", sns);
		assertEquals(guestId, sns.await().getLong("member_id"));

		// fb-owned first becomes its own member. Connecting it from a guest session then fails
		// with 1003, and the fail result names the owner. connectwithchoice switches the login to
		// that owner.
		Result owner = new Result();
		pp.loginBySNS(activity, "facebook", "fb-owned", owner);
		long ownerId = owner.await().getLong("member_id");
		loginAsGuest();
		Result conflict = new Result();
		pp.connect(activity, "facebook", conflict);
		facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-owned"));
		assertEquals("1003", conflict.await().getString("error_code"));
		assertEquals(ownerId, conflict.fail.getLong("member_id"));
		pp.connectwithchoice(String.valueOf(ownerId), "facebook");
		assertEquals(ownerId, awaitEvent("onLogin").getLong("member_id"));
	}

	@Test
	public void googleLoginHandsTheIdTokenOnAndCancelIsCanceled() throws Exception {
		// Google sign-in returns an id_token extra that NewGoogleLogin accepts with RESULT_OK. The
		// login then registers with reg_path google.
		pp.loginBySNS(activity, "google", null);
		PPSnsLoginActivity sns = Robolectric.buildActivity(PPSnsLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		NewGoogleLogin google = startedForResult(sns, NewGoogleLogin.class);
		Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
		shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id_token", "google-id-token"));
		assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
		returnResult(google, sns);
		assertEquals("google", awaitEvent("onLogin").getString("reg_path"));

		// NewGoogleLogin is built on its own here. A canceled sign-in passes RESULT_CANCELED
		// through, while an OK reply without id_token becomes RESULT_FAILED. Both cases finish the
		// activity.
		NewGoogleLogin canceled = Robolectric.buildActivity(NewGoogleLogin.class).setup().get();
		shadowOf(canceled).receiveResult(shadowOf(canceled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(canceled).getResultCode());
		assertTrue(canceled.isFinishing());

		NewGoogleLogin failed = Robolectric.buildActivity(NewGoogleLogin.class).setup().get();
		shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(NewGoogleLogin.RESULT_FAILED, shadowOf(failed).getResultCode());
		assertTrue(failed.isFinishing());
	}

	@Test
	public void logoutUnregisterAndRevokeEndTheSession() throws Exception {
		// Logout keeps the guest member on the device, so the next guest login returns it.
		// Unregistering removes it, so the following guest login creates a different member.
		long memberId = loginAsGuest().getLong("member_id");
		Result logout = new Result();
		pp.logout(logout);
		assertEquals(0, logout.await().getInt("result_code"));
		assertFalse(((PPImpl) pp).isLogin());

		assertEquals(memberId, loginAsGuest().getLong("member_id"));
		Result unregister = new Result();
		pp.unregisterAnonymousUser(unregister);
		unregister.await();
		assertFalse(((PPImpl) pp).isLogin());
		assertNotEquals(memberId, loginAsGuest().getLong("member_id"));

		// Revoking KAKAO, which this session never linked, answers data false.
		Result revoke = new Result();
		pp.revokeMemberByExternProvider("KAKAO", revoke);
		assertEquals(false, revoke.await().getBoolean("data"));
		// With a null callback, logout is reported as the onLogout event.
		pp.logout(null);
		awaitEvent("onLogout");
	}
}
