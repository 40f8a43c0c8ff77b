/*
 * Checks the PP facade outside login and purchase: start-up from a properties JSON, advertising
 * and publisher consent, profile lookups, invitation sharing and contact permission, free-form
 * game requests, tracking logs and device helpers. Each test drives pp and waits through Result or
 * awaitEvent from PPTestBase. It then compares what pp reports with what the recording
 * PlatformServer saw.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.brareno.PPTestBase;
import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;

import org.json.JSONObject;
import org.junit.Test;

import java.util.TimeZone;

import standin.PlatformServer;

public class AccountAndDeviceTest extends PPTestBase {

	@Test
	public void setPropertiesStartsTheSdkWithTheGivenSettings() throws Exception {
		// Clearing the cached singleton yields a PPImpl that has not been configured.
		// getInstanceIfValid must throw IllegalStateException until setProperties runs.
		resetStatic(PPImpl.class, "instance");
		PP fresh = PPImpl.getInstance(activity);
		try {
			PPImpl.getInstanceIfValid();
			throw new AssertionError("valid before setProperties");
		} catch (IllegalStateException expected) {
		}
		// The extra keys are appended to the base JSON from properties(). Target market 5 gives
		// PG.ONESTORE, orientation 1 gives PORTRAIT, and the application id is passed into the
		// purchase init map.
		fresh.setProperties(properties(",\"android_target_market\":5,\"android_screen_orientation\":1,\"android_onestore_application_id\":\"OA9\""));
		assertTrue(PPImpl.getInstanceIfValid() == fresh);
		PPConfig config = PPCore.getInstance().getConfig();
		assertEquals(PPConfig.PG.ONESTORE, config.optionalConfig.pg);
		assertEquals(PPConfig.ScreenOrientation.PORTRAIT, config.optionalConfig.screenOrientation);
		assertEquals("OA9", ((PPImpl) fresh).getPurchaseInitMap().get("android_onestore_application_id"));
	}

	@Test
	public void advertiseConsentIsAgreedWithThePlatformAndPoliciesKept() throws Exception {
		loginAsGuest();
		// Agreeing to both terms posts to the eula agree endpoint with advertise=Y. The night flag
		// changes asynchronously, so the test polls it.
		pp.setAdvertisePolicy(true, true);
		await(() -> pp.isAdvertiseNightTerm());
		PlatformServer.Recorded agree = server.requests().get(server.requests().size() - 1);
		assertEquals("/api/eula/1/agree", agree.path);
		assertEquals("Y", agree.params.get("advertise"));
		// Withdrawing general advertising consent also clears the night term, even though true was
		// passed for it.
		pp.setAdvertisePolicy(false, true);
		await(() -> !pp.isAdvertiseTerm());
		assertFalse(pp.isAdvertiseNightTerm());

		pp.setPublisherPolicy(true);
		Result policy = new Result();
		pp.checkPublisherPolicy(activity, policy);
		assertTrue(policy.await().getJSONObject("data").getBoolean("agree"));
		// The local variant is read back at once without waiting.
		pp.setAdvertisePolicyLocal(true, false);
		assertTrue(pp.isAdvertiseTerm());
	}

	@Test
	public void profileFieldsComeFromThePlatform() throws Exception {
		long memberId = loginAsGuest().getLong("member_id");
		Result nickname = new Result();
		// The platform names a guest "Guest" plus its member id, which ties the nickname to the
		// login above.
		pp.getProfile("nickname", nickname);
		assertEquals("Guest" + memberId, nickname.await().getJSONObject("profile").getString("nickname"));
		// With a null callback, the full profile arrives as the onProfileAll event instead,
		// including the member id and area code.
		pp.getProfileAll(null);
		JSONObject all = awaitEvent("onProfileAll").getJSONObject("profile");
		assertEquals(memberId, all.getLong("member_id"));
		assertEquals("EN", all.getJSONObject("area").getString("area_code"));
	}

	@Test
	public void invitationsAndContactsNeedTheirPermission() throws Exception {
		loginAsGuest();
		Result share = new Result();
		// Sharing starts a chooser whose wrapped intent carries text with the guest's nickname.
		pp.shareInvitation(activity, false, share);
		assertEquals(0, share.await().getInt("result_code"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Guest"));

		// Without READ_CONTACTS, the check fails through the event channel with
		// PERMISSION_REQUIRED. After the grant, exportContacts returns 0 at once, and its callback
		// gets an empty contacts array because the device has no contacts.
		pp.checkDeviceContacts(activity);
		assertEquals(PP.PP_RESPONSE_CODE_PERMISSION_REQUIRED, awaitEvent("onCheckDeviceContactsFail").getInt("result_code"));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Result export = new Result();
		assertEquals(0, pp.exportContacts(export));
		assertEquals(0, export.await().getJSONArray("contacts").length());
	}

	@Test
	public void gameRequestsAndTrackingLogsReachThePlatform() throws Exception {
		long memberId = loginAsGuest().getLong("member_id");
		Result echo = new Result();
		// The server echoes the custom request. The lower-case method is sent as POST, the JSON
		// score becomes a text parameter, and the member id shows the session was attached. The
		// given user agent replaces the default, and a cp-ud header is added.
		pp.request("post", "/custom/score", "{\"score\":10}", true, "Game/1.0", echo);
		JSONObject data = echo.await().getJSONObject("data");
		assertEquals("POST", data.getString("method"));
		assertEquals("10", data.getJSONObject("params").getString("score"));
		assertEquals(memberId, data.getLong("member_id"));
		PlatformServer.Recorded request = server.requests().get(server.requests().size() - 1);
		assertEquals("Game/1.0", request.headers.get("user-agent"));
		assertTrue(request.headers.containsKey("cp-ud"));

		// An unknown method with null body and null callback fails as PP_RESPONSE_CODE_UNKNOWN on
		// the onRequestFail event.
		pp.request("FETCH", "/custom/score", null, true, null, null);
		assertEquals(PP.PP_RESPONSE_CODE_UNKNOWN, awaitEvent("onRequestFail").getInt("result_code"));
		pp.logTrackingEvent("stage_clear", "{\"stage\":3}");
		await(() -> !server.logs().isEmpty());
		assertEquals("stage_clear", server.logs().get(0).get("event_name"));
	}

	@Test
	public void deviceHelpersAndAdvertisingId() {
		String[] adid = new String[2];
		// The callback asks again from inside its first onSuccess. It writes the first answer to
		// slot 0 and the second to slot 1. Both must be the same 36-character id, the length of a
		// hyphenated UUID.
		pp.getAdid_absolute(activity, new PPCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {
				adid[adid[0] == null ? 0 : 1] = result;
				if (adid[1] == null) {
					pp.getAdid_absolute(activity, this);
				}
			}

			@Override
			public void onFail(PPException e) {
				throw new AssertionError(e);
			}
		});
		await(() -> adid[1] != null);
		assertEquals(36, adid[0].length());
		assertEquals(adid[0], adid[1]);

		pp.vibrate(200);
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The default zone is swapped only around the offset check and then restored. Kolkata
		// gives +05:30, a signed offset with a half hour.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		assertEquals("+05:30", pp.getTimeZoneOffset());
		TimeZone.setDefault(zone);
		assertEquals(Build.MODEL, pp.getInfoFromDevice("model"));
		// An unknown fact name yields null rather than an error.
		assertNull(pp.getInfoFromDevice("no-such-fact"));
		assertEquals(2, pp.checkNetworkStatus()); // Robolectric's device is on a mobile network
	}
}
