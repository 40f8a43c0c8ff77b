/*
 * Exercises the core layer beneath the public SDK: path building, login and session persistence,
 * token-authenticated calls, error delivery, log reports and logout, all against the recording
 * PlatformServer that PPTestBase provides as server. Each test starts an asynchronous PPCore call
 * with an Answer callback and blocks until the callback fires. It then checks both the result and
 * the last request the server recorded for that path. Most tests log in first, because token calls
 * and logout read the access token that login leaves in PPCore.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brareno.PPTestBase;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestHelper;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SMSMessage;

import org.junit.Test;

import java.util.Map;

import standin.PlatformServer;

public class CoreLayerTest extends PPTestBase {

	/**
	 * Holds one callback outcome for a test to wait on. The fields are volatile so the test thread
	 * sees values a callback thread wrote. Each callback sets done last, so a reader that sees
	 * done also sees the result or error written before it. An Answer serves a single call, since
	 * done is never cleared.
	 */
	private static class Answer<T> extends ApiCallbackAdapter<T> {
		volatile T result;
		volatile Throwable error;
		volatile boolean done;

		@Override
		public void onSuccess(T result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onError(Throwable e) {
			error = e;
			done = true;
		}

		/**
		 * Polls through PPTestBase.await until either callback has set done, then returns itself
		 * so the call site can chain .result or .error.
		 */
		Answer<T> await() {
			PPTestBase.await(() -> done);
			return this;
		}
	}

	/**
	 * Keeps overwriting found while scanning, so the latest request whose path ends with pathEnd
	 * wins. Returns null when none matches.
	 */
	private PlatformServer.Recorded last(String pathEnd) {
		PlatformServer.Recorded found = null;
		for (PlatformServer.Recorded r : server.requests()) {
			if (r.path.endsWith(pathEnd)) {
				found = r;
			}
		}
		return found;
	}

	@Test
	public void pathVariablesAreFilledAndUsedUp() {
		// app_id and pay_id match the two placeholders and other matches none, so only other
		// should stay in the map.
		Map<String, Object> params = Util.newMap("app_id", 7, "pay_id", "a b", "other", "x");
		// The integer 7 is filled in as its text, and the space in "a b" comes back as %20.
		assertEquals("/onestore/7/payment/a%20b", RequestHelper.setPathVariables("/onestore/{app_id}/payment/{pay_id}", params, true));
		// Each filled key is consumed from params, leaving only the key no placeholder named.
		assertEquals(Util.newMap("other", "x"), params);
	}

	@Test
	public void loginSendsAppAuthInTheBodyAndKeepsTheSessionAcrossStarts() {
		Answer<Member> login = new Answer<Member>();
		PPCore.getInstance().login("guest", "device-1", Util.newMap(), login);
		Member member = login.await().result;
		PlatformServer.Recorded request = last("/login");
		assertEquals("POST", request.method);
		assertEquals("/api/member/1/login", request.path);
		// The app is identified by the app_secret header alone. credential and device_cd arrive as
		// body parameters and nothing goes in the query, which sets login apart from the token
		// call tested below.
		assertEquals("secret", request.headers.get("app_secret"));
		assertNull(request.headers.get("app_key"));
		assertEquals("device-1", request.params.get("credential"));
		assertEquals("ANDROID", request.params.get("device_cd"));
		assertNull(request.query);

		// Re-running PPCore.init with the same config acts as a fresh start. The token and member
		// id must come back the same, so they have to come from what login kept, not from this
		// call.
		String token = PPCore.getInstance().getAccessToken();
		PPCore.init(activity, PPCore.getInstance().getConfig());
		assertEquals(token, PPCore.getInstance().getAccessToken());
		assertEquals(member.getMemberId(), PPCore.getInstance().getMemberId());
	}

	@Test
	public void tokenCallsSendTheAccessTokenAndGetParamsInTheQuery() {
		Answer<Member> login = new Answer<Member>();
		PPCore.getInstance().login("guest", "device-2", Util.newMap(), login);
		login.await();
		Answer<SMSMessage> message = new Answer<SMSMessage>();
		PPCore.getInstance().getContactInvitationMessage(true, false, message);
		assertTrue(message.await().result.getMessage().length() > 0);
		PlatformServer.Recorded request = last("/invitation/message");
		assertEquals("GET", request.method);
		assertEquals(PPCore.getInstance().getAccessToken(), request.headers.get("access_token"));
		// The first boolean passed above shows up as is_local_sms=Y in the query. A GET carries
		// its parameters there and leaves the body empty.
		assertTrue(request.query.contains("is_local_sms=Y"));
		assertEquals("", request.body);
	}

	@Test
	public void failuresReachOnErrorAsTheirException() {
		// Only the next request fails, with HTTP 503, and onError must receive it as a
		// RequestFailException carrying that status code.
		server.failNextRequests(1);
		Answer<Member> unavailable = new Answer<Member>();
		PPCore.getInstance().login("guest", "device-3", Util.newMap(), unavailable);
		assertEquals(503, ((RequestFailException) unavailable.await().error).statusCode);

		// A refusal by the platform is a different exception: ApiFailException with the platform's
		// result code. A failed token login leaves no access token behind.
		Answer<Member> badToken = new Answer<Member>();
		PPCore.getInstance().login("token", "no-such-token", Util.newMap(), badToken);
		assertEquals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, ((ApiFailException) badToken.await().error).resultCode);
		assertNull(PPCore.getInstance().getAccessToken());
	}

	@Test
	public void logReportsTravelAsCompositeBodies() {
		// The report is sent asynchronously, so the test waits until the server has parsed a log.
		PPCore.getInstance().executeElk_CustomSend("level_up", "{\"level\":3}");
		await(() -> !server.logs().isEmpty());
		assertEquals("level_up", server.logs().get(0).get("event_name"));
		// The raw body holds a quoted "+event_name" key rather than plain form fields.
		assertTrue(last("/log/elk").body.contains("\"+event_name\""));
	}

	@Test
	public void logoutEndsTheSessionOnlyWhenThePlatformAgrees() {
		Answer<Member> login = new Answer<Member>();
		PPCore.getInstance().login("guest", "device-4", Util.newMap(), login);
		login.await();
		// A failed logout request must leave the session intact: onError gets a
		// RequestFailException and the access token stays set.
		server.failNextRequests(1);
		Answer<Boolean> failed = new Answer<Boolean>();
		PPCore.getInstance().logout(failed);
		assertTrue(failed.await().error instanceof RequestFailException);
		assertTrue(PPCore.getInstance().getAccessToken() != null);
		// A successful logout clears both the core member and the PPImpl login flag, so the two
		// layers agree.
		Answer<Boolean> logout = new Answer<Boolean>();
		PPCore.getInstance().logout(logout);
		assertTrue(logout.await().result);
		assertNull(PPCore.getInstance().getLoginMember());
		assertFalse(((com.brareno.ui.PPImpl) pp).isLogin());
	}
}
