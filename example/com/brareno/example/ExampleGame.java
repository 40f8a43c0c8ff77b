/*
 * Drives the SDK end to end as a game would, inside a Robolectric test. It starts a local
 * PlatformServer and points the SDK's develop-environment settings at it. It then logs in as a
 * guest, reads the nickname, opens the customer center, attempts a purchase, schedules and cancels
 * an alarm, and logs out. Every delegate event and callback goes through answer, which prints it
 * and records its name. waitFor polls that record while pumping the main looper, so each step
 * starts only after the previous one has answered.
 */
package com.brareno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.brareno.core.PPCallback;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPPurchaseOnestoreInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Plays a game's part: starts the platform stand-in, starts the SDK against it and prints what each
 * call brings back. Robolectric is the Android host, so the example launches the activities the SDK
 * starts. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Copy-on-write list, so reads in waitUntil stay consistent with adds made from any thread.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<>();

	private void answer(String name, Object json) {
		System.out.println(name + " " + json);
		answers.add(name);
	}

	private void waitFor(String name) throws InterruptedException {
		waitUntil(() -> answers.contains(name));
	}

	private void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 10 seconds of wall time; when the deadline passes the loop just ends
		// and the test goes on without throwing.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			// Runs main-looper tasks due within the next 10 ms, which is where the SDK posts its
			// callbacks; the sleep gives background request threads real time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private <T extends Activity> T launch(Activity from, Class<T> cls) {
		// Builds the activity from the intent the SDK last started from the given activity, so it
		// receives that intent's extras.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void play() throws Exception {
		PlatformServer server = PlatformServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		PP pp = PPImpl.getInstance(game);
		pp.setProperties("{\"app_id\":1,\"app_key\":\"example-key\",\"app_secret\":\"example-secret\",\"target_server\":0,"
				+ "\"develop_env_server_host\":\"" + server.getHost() + "\",\"develop_env_server_port\":" + server.getPort()
				+ ",\"develop_env_server_urlprefix\":\"/api\",\"android_target_market\":5,"
				+ "\"android_onestore_application_id\":\"OA00000001\"}");
		pp.setMainDelegate((PPDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PPDelegate.class },
				(proxy, method, args) -> {
					// Delegate methods with no arguments pass null args, printed as an empty
					// string; otherwise only the first argument is printed.
					answer("delegate." + method.getName(), args == null ? "" : args[0]);
					return null;
				}));

		pp.loginByGuest(game, null);
		waitFor("delegate.onLogin");

		pp.getProfile("nickname", new PPCallback() {
			@Override
			public void onSuccess(String response) {
				answer("getProfile.onSuccess", response);
			}

			@Override
			public void onFail(String response) {
				answer("getProfile.onFail", response);
			}
		});
		waitFor("getProfile.onSuccess");

		pp.openCustomerCenter(game);
		PPCustomerCenter center = launch(game, PPCustomerCenter.class);
		// The page counts as loaded once the server has recorded a request to /mobile/help; only
		// then is the WebView's last loaded URL printed.
		waitUntil(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/mobile/help")));
		answer("openCustomerCenter: page", shadowOf((WebView) center.findViewById(R.id.pp_customer_webview)).getLastLoadedUrl());
		center.finish();

		pp.purchase(game, "gem_100"); // the ONE store stand-in answers unpaid
		launch(game, PPPurchaseOnestoreInputActivity.class);
		waitFor("delegate.onPurchaseFail");

		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		pp.registerAlarm(1, 60000, "{\"title\":\"Energy\",\"message\":\"Your energy is full\"}");
		// Printing the count before and after cancelAlarm shows whether the cancel removed the
		// alarm from AlarmManager.
		answer("registerAlarm: scheduled alarms", shadowOf(alarms).getScheduledAlarms().size());
		pp.cancelAlarm(1);
		answer("cancelAlarm: scheduled alarms", shadowOf(alarms).getScheduledAlarms().size());

		pp.logout(null);
		waitFor("delegate.onLogout");
		server.stop();
	}
}
