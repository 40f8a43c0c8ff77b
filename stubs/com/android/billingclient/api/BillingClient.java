// Stand-in for Google Play Billing Library v4, written for this SDK so its code runs here; not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import org.json.JSONObject;

/**
 * One in-process store shared by all clients: a catalog, the owned purchases (with their sku type) and the armed
 * result of the next purchase. Nothing is bought unless a test arms it with standInNextPurchaseResult(OK).
 */
public class BillingClient {
	public interface BillingResponseCode {
		int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp", SUBS = "subs";
	}

	private static final Map<String, SkuDetails> CATALOG = new LinkedHashMap<>();
	private static final Map<Purchase, String> OWNED = new LinkedHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static Integer nextResult;

	private final Context context;
	private final PurchasesUpdatedListener listener;
	/**
	 * Only isReady reads this in this stub; the other calls go ahead without a connection, whereas
	 * the Play Billing Library answers SERVICE_DISCONNECTED before one is set up.
	 */
	private volatile boolean ready;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) { return new Builder(context); }

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) { this.context = context; }
		public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
		/**
		 * This has no effect here, and build does not require it, unlike the Play Billing Library
		 * v4, whose build throws IllegalArgumentException when pending purchases were not enabled.
		 */
		public Builder enablePendingPurchases() { return this; }

		public BillingClient build() {
			if (context == null || listener == null) throw new IllegalArgumentException("context and listener are required");
			return new BillingClient(context, listener);
		}
	}

	/** Stand-in only, for tests: adds (or replaces) a product in the catalog. */
	public static synchronized void standInAddSku(String sku, String type, String price, long priceAmountMicros,
			String currencyCode, String title) {
		try {
			CATALOG.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", type).put("price", price)
					.put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
					.put("title", title).toString()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stand-in only, for tests: the response code of the next launchBillingFlow (OK buys the item). */
	public static synchronized void standInNextPurchaseResult(int responseCode) { nextResult = responseCode; }

	/** Stand-in only, for tests: empties the catalog and the owned purchases and disarms the next result. */
	public static synchronized void standInReset() {
		CATALOG.clear();
		OWNED.clear();
		nextResult = null;
	}

	/**
	 * Setup always reports OK here and onBillingServiceDisconnected is never called, while the
	 * real service can fail to connect or drop the connection.
	 */
	public void startConnection(final BillingClientStateListener stateListener) {
		post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
			}
		});
	}

	public boolean isReady() { return ready; }

	/** Returns OK when the flow starts; its outcome goes to the PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		SkuDetails sku = params.getSkuDetails();
		final List<Purchase> bought = new ArrayList<>();
		final int code;
		synchronized (BillingClient.class) {
			if (SkuType.INAPP.equals(sku.getType()) && owned(SkuType.INAPP, sku.getSku())) {
				code = BillingResponseCode.ITEM_ALREADY_OWNED;
			} else {
				code = nextResult == null ? BillingResponseCode.USER_CANCELED : nextResult;
				nextResult = null;
				if (code == BillingResponseCode.OK) {
					bought.add(newPurchase(sku));
					OWNED.put(bought.get(0), sku.getType());
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() { listener.onPurchasesUpdated(result(code), bought.isEmpty() ? null : bought); }
		});
		return result(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
		final List<Purchase> list = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (Map.Entry<Purchase, String> e : OWNED.entrySet()) {
				if (e.getValue().equals(skuType)) list.add(e.getKey());
			}
		}
		post(new Runnable() {
			@Override
			public void run() { responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list); }
		});
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
		final String token = params.getPurchaseToken();
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		synchronized (BillingClient.class) {
			for (Iterator<Purchase> it = OWNED.keySet().iterator(); it.hasNext(); ) {
				if (it.next().getPurchaseToken().equals(token)) {
					it.remove();
					code = BillingResponseCode.OK;
					break;
				}
			}
		}
		final BillingResult result = result(code);
		post(new Runnable() {
			@Override
			public void run() { responseListener.onConsumeResponse(result, token); }
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> list = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (String sku : params.skus) {
				SkuDetails details = CATALOG.get(sku);
				if (details != null && details.getType().equals(params.type)) list.add(details);
			}
		}
		post(new Runnable() {
			@Override
			public void run() { responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), list); }
		});
	}

	private static BillingResult result(int code) { return new BillingResult(code, ""); }

	private static boolean owned(String type, String sku) {
		for (Map.Entry<Purchase, String> e : OWNED.entrySet()) {
			if (e.getValue().equals(type) && e.getKey().getSkus().contains(sku)) return true;
		}
		return false;
	}

	private Purchase newPurchase(SkuDetails sku) {
		String orderId = "GPA.";
		for (int i = 0; i < 20; i++) orderId += RANDOM.nextInt(10);
		byte[] token = new byte[24];
		RANDOM.nextBytes(token);
		try {
			JSONObject json = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
					.put("productId", sku.getSku()).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("purchaseToken", hex(token)).put("developerPayload", "").put("acknowledged", false);
			if (SkuType.SUBS.equals(sku.getType())) json.put("autoRenewing", true);
			String text = json.toString();
			// The signature is a hex SHA-256 digest of the JSON, not the RSA signature Google Play
			// gives, so it cannot be checked with the app's public license key.
			return new Purchase(text, hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
