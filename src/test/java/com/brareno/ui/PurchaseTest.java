/*
 * Tests purchases through the ONE store and Google Play billing paths: delivery to the game,
 * refusal before login, the user-cancel case, and the unfinished-purchase bookkeeping. That
 * bookkeeping makes each login retry a purchase until the game calls finishPurchase. The billing
 * classes' standIn calls set the next store reply before a purchase starts.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.brareno.PPTestBase;
import com.brareno.ui.activity.PPPurchaseOnestoreInputActivity;
import com.brareno.ui.activity.PPPurchasePopActivity;
import com.brareno.ui.internal.Utility;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

public class PurchaseTest extends PPTestBase {

	/**
	 * purchase returns true once the flow starts. The input activity is built from the intent it
	 * launched and left to finish on its own.
	 */
	private JSONObject buyOnestore(String inappId) throws Exception {
		assertTrue(pp.purchase(activity, inappId, "payload-1"));
		PPPurchaseOnestoreInputActivity input = Robolectric.buildActivity(PPPurchaseOnestoreInputActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		await(input::isFinishing);
		// The trailing space in "onPurchase " keeps onPurchaseFail from matching. The outcome is
		// whichever of the two events was recorded.
		return events.stream().anyMatch(e -> e.startsWith("onPurchase ")) ? awaitEvent("onPurchase") : awaitEvent("onPurchaseFail");
	}

	/** The game has not finished the purchase: the next login counts it first, then retries it. */
	private void loginRetriesOneUnfinishedPurchase() {
		// Clearing events limits the compared sequence to this login. The regex strips each
		// event's JSON payload, leaving names plus the count after onUnfinishedPurchaseItemCount.
		events.clear();
		pp.loginByGuest(activity, null);
		await(() -> events.contains("onRetryUnfinishedPurchaseEnd"));
		assertEquals(Arrays.asList("onLogin", "onUnfinishedPurchaseItemCount 1", "onRetryUnfinishedPurchaseStart", "onRetryPurchase",
				"onRetryUnfinishedPurchaseEnd"), events.stream().map(e -> e.replaceAll(" \\{.*", "")).collect(Collectors.toList()));
	}

	@Test
	public void onestorePaidPurchaseIsDeliveredAndRetriedUntilFinished() throws Exception {
		// Target market 5 selects ONE store, as in the settings test.
		pp.setProperties(properties(",\"android_target_market\":5,\"android_onestore_application_id\":\"OA001\""));
		loginAsGuest();
		// The next ONE store reply is marked paid, so the purchase succeeds with a purchase token.
		IapPlugin.standInNextReplyPaid();
		JSONObject purchase = buyOnestore("gem_100");
		assertEquals(0, purchase.getInt("result_code"));
		assertEquals("gem_100", purchase.getString("inapp_id"));
		assertEquals("payload-1", purchase.getString("user_payload"));
		assertFalse(purchase.getString("purchase_token").isEmpty());

		// The purchase is still unfinished, so the next login counts one item and retries it with
		// the same pay_id.
		loginRetriesOneUnfinishedPurchase();
		assertEquals(purchase.getString("pay_id"), awaitEvent("onRetryPurchase").getString("pay_id"));

		// Finishing empties the transaction list, after which an explicit retry finds no
		// purchases.
		pp.finishPurchase(purchase.toString());
		await(() -> Utility.getTransactionListMap().isEmpty());
		Result retry = new Result();
		pp.retryUnfinishedPurchase(retry);
		assertEquals(0, retry.await().getJSONArray("purchases").length());
	}

	@Test
	public void onestoreUnpaidReplyIsAUserCancelAndPurchaseBeforeLoginIsRefused() throws Exception {
		pp.setProperties(properties(",\"android_target_market\":5,\"android_onestore_application_id\":\"OA001\""));
		// Before login, purchase returns false at once and fails as UNKNOWN.
		assertFalse(pp.purchase(activity, "gem_100"));
		assertEquals(PP.PP_RESPONSE_CODE_UNKNOWN, awaitEvent("onPurchaseFail").getInt("result_code"));

		loginAsGuest();
		// Without the paid mark, the ONE store reply counts as a user cancel.
		JSONObject fail = buyOnestore("gem_100");
		assertEquals(PP.PP_RESPONSE_CODE_USER_CANCEL, fail.getInt("result_code"));
		assertEquals("gem_100", fail.getString("inapp_id"));
	}

	@Test
	public void googlePlayPurchaseIsDeliveredAfterANetworkFailureThenConsumed() throws Exception {
		pp.setProperties(properties(",\"android_target_market\":0"));
		loginAsGuest();
		BillingClient.standInReset();
		// One INAPP SKU is registered, so price localization answers with its formatted price.
		BillingClient.standInAddSku("gem_10", BillingClient.SkuType.INAPP, "$0.99", 990000, "USD", "Gems");
		pp.getPriceLocalization(activity, new String[] { "gem_10" });
		assertEquals("$0.99", awaitEvent("onPriceLocalization").getJSONArray("prices").getJSONObject(0).getString("price"));

		BillingClient.standInNextPurchaseResult(BillingClient.BillingResponseCode.OK);
		pp.purchase(activity, "gem_10");
		// The OK billing result starts PPPurchasePopActivity from the application context. The
		// test waits for it there and builds it itself.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent delivery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first delivery request fails, so register/3 is hit twice before onPurchase arrives.
		server.failNextRequests(1);
		Robolectric.buildActivity(PPPurchasePopActivity.class, delivery).setup();
		JSONObject purchase = awaitEvent("onPurchase"); // the delivery is retried after 3 seconds
		assertEquals("gem_10", purchase.getString("inapp_id"));
		assertEquals(2, server.requests().stream().filter(r -> r.path.endsWith("/register/3")).count());

		// The unconsumed purchase is retried on the next login, as on ONE store, until
		// finishPurchase consumes it.
		loginRetriesOneUnfinishedPurchase();

		pp.finishPurchase(purchase.toString());
		Result retry = new Result();
		pp.retryUnfinishedPurchase(retry);
		assertEquals(0, retry.await().getJSONArray("purchases").length());
	}
}
