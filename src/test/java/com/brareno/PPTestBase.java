package com.brareno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brareno.core.PPCallback;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Starts the platform stand-in and the SDK the way a game does: PPImpl's start, setProperties with
 * the DEV settings pointing at the stand-in, and a delegate that records every call as
 * "method json".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PPTestBase {
	protected PlatformServer server;
	protected Activity activity;
	protected PP pp;
	protected final List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void startSdk() throws Exception {
		server = PlatformServer.start();
		// Clears the PPImpl singleton so every test starts a fresh SDK.
		resetStatic(PPImpl.class, "instance");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pp = PPImpl.getInstance(activity);
		pp.setProperties(properties(""));
		// The proxy answers null, so it suits only void delegate methods.
		pp.setMainDelegate((PPDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PPDelegate.class },
				(proxy, method, args) -> {
					// Only the first argument is recorded; a call with no arguments is recorded by
					// name alone.
					events.add(method.getName() + (args == null ? "" : " " + args[0]));
					return null;
				}));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String properties(String extra) {
		return "{\"app_id\":1,\"app_key\":\"key\",\"app_secret\":\"secret\",\"target_server\":0,\"log_level\":0,"
				+ "\"develop_env_server_host\":\"127.0.0.1\",\"develop_env_server_port\":" + server.getPort()
				+ ",\"develop_env_server_urlprefix\":\"/api\"" + extra + "}";
	}

	protected static void resetStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// Works only for reference and boolean fields; other primitives cannot take null.
		field.set(null, field.getType() == boolean.class ? (Object) false : null);
	}

	/**
	 * Runs the main looper, its clock going on with real time, until the condition holds
	 * (background HTTP calls answer meanwhile).
	 */
	protected static void await(BooleanSupplier condition) {
		// Ten seconds at most before the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor moves the looper clock on so delayed posts run; the sleep gives background
			// threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the first delegate call of that name and returns its JSON argument. */
	protected JSONObject awaitEvent(String name) throws Exception {
		// Events stay until cleared, so an earlier call of the same name is found first.
		await(() -> events.stream().anyMatch(e -> e.startsWith(name + " ")));
		String event = events.stream().filter(e -> e.startsWith(name + " ")).findFirst().get();
		return new JSONObject(event.substring(name.length() + 1));
	}

	/** Builds the activity that from started for a result, with the intent it was started with. */
	protected static <T extends Activity> T startedForResult(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	protected static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected JSONObject loginAsGuest() throws Exception {
		pp.loginByGuest(activity, null);
		JSONObject login = awaitEvent("onLogin");
		// Waiting for the retry to end keeps the steps after login from landing in the test's own
		// events.
		await(() -> events.contains("onRetryUnfinishedPurchaseEnd")); // the steps after login are over
		events.clear();
		return login;
	}

	/** A PPCallback that keeps its one answer. */
	public static class Result implements PPCallback {
		public volatile JSONObject success;
		public volatile JSONObject fail;

		@Override
		public void onSuccess(String response) {
			success = json(response);
		}

		@Override
		public void onFail(String response) {
			fail = json(response);
		}

		private static JSONObject json(String response) {
			try {
				return new JSONObject(response);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		public JSONObject await() {
			PPTestBase.await(() -> success != null || fail != null);
			// Success wins if both answers arrived.
			return success != null ? success : fail;
		}
	}
}
