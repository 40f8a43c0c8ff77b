/*
 * Sells and recovers Google Play in-app products through one shared BillingClient, which
 * whenConnected creates on first use and reconnects whenever it is not ready; every store call
 * runs as a task inside it. purchase looks up the product's details and launches the billing flow.
 * The store's answer comes back to purchasesUpdatedListener, which opens PPPurchasePopActivity for
 * each bought item or reports the failure through JSONManager. registerOwnedPurchases sends owned
 * but unconsumed INAPP purchases to the platform for the two retry paths. finishPurchase consumes
 * a purchase by its token, and getPriceLocalization turns product details into a price list.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPPurchasePopActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Google Play purchases through the billing library; PPPurchasePopActivity delivers a bought item.
 */
public class GoogleplayUtil {

	/**
	 * Built once with purchasesUpdatedListener and kept for the life of the process; every method
	 * reaches the store through it, and only inside a whenConnected task.
	 */
	private static BillingClient billingClient;
	/** The product of the purchase in progress, for the failures onPurchasesUpdated reports. */
	private static String pendingProductId;

	/**
	 * Receives the outcome of each billing flow that purchase launched; an OK answer with a null
	 * purchase list reports nothing at all.
	 */
	private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			int code = billingResult.getResponseCode();
			if (code == BillingClient.BillingResponseCode.OK) {
				if (purchases == null) {
					return;
				}
				// PPCore's context need not be an Activity, which is why FLAG_ACTIVITY_NEW_TASK is
				// added below; one activity is started for each purchase in the list.
				Context ctx = PPCore.getInstance().getCtx();
				for (Purchase purchase : purchases) {
					Intent intent = new Intent(ctx, PPPurchasePopActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("purchase_data", purchase.getOriginalJson());
					intent.putExtra("signature", purchase.getSignature());
					// Only the first SKU of the purchase is passed on as inapp_id.
					intent.putExtra("inapp_id", purchase.getSkus().get(0));
					// A fresh transaction id is made for each purchase; getInstanceIfValid is cast
					// to PPImpl to reach generateTransactionID.
					intent.putExtra("transaction_id", ((PPImpl) PPImpl.getInstanceIfValid()).generateTransactionID());
					intent.putExtra("time", purchase.getPurchaseTime());
					ctx.startActivity(intent);
				}
			} else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
				// pendingProductId holds the product of the most recent purchase call, so the
				// failure report names that product.
				JSONManager.invokeOnPurchaseFail(pendingProductId, System.currentTimeMillis(),
						new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL));
			} else {
				// Any other response code is reported as an unknown error that carries the store's
				// response code and debug message.
				JSONManager.invokeOnPurchaseFail(pendingProductId, System.currentTimeMillis(), new MarketFailException(ErrorCode.API_ERR_UNKNOWN,
						Util.newMap("response_code", code, "debug_message", billingResult.getDebugMessage())));
			}
		}
	};

	/**
	 * Runs the task once connected; after a failed setup too, so the client's answers report it.
	 */
	private static void whenConnected(final Runnable task) {
		// Created lazily on first use, so PPCore must already hold a context.
		if (billingClient == null) {
			billingClient = BillingClient.newBuilder(PPCore.getInstance().getCtx()).setListener(purchasesUpdatedListener)
					.enablePendingPurchases().build();
		}
		// A ready client runs the task at once, on the caller's thread.
		if (billingClient.isReady()) {
			task.run();
			return;
		}
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					PPLog.e("billing setup failed: " + billingResult);
				}
				task.run();
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Only logged; the next whenConnected call finds the client not ready and starts a
				// new connection.
				PPLog.w("billing service disconnected");
			}
		});
	}

	/**
	 * Remembers productId for purchasesUpdatedListener, then queries the product as SUBS or INAPP
	 * and launches the flow with the first detail found; the result of the flow arrives at
	 * purchasesUpdatedListener, not here.
	 */
	public static void purchase(final Activity activity, final String productId, boolean subscription) {
		pendingProductId = productId;
		querySkuDetails(Collections.singletonList(productId), subscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP,
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						// The response code is not consulted, so any null or empty list is
						// reported as an unknown product.
						if (skuDetailsList == null || skuDetailsList.isEmpty()) {
							JSONManager.invokeOnPurchaseFail(productId, System.currentTimeMillis(), new MarketFailException(ErrorCode.API_ERR_UNKNOWN,
									Util.newMap("description", "unknown product " + productId)));
							return;
						}
						// launchBillingFlow's immediate result is only logged; whether the
						// purchase succeeds or fails comes through purchasesUpdatedListener.
						PPLog.d("launchBillingFlow: " + billingClient.launchBillingFlow(activity,
								BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build()));
					}
				});
	}

	private static void querySkuDetails(List<String> skus, String type, final SkuDetailsResponseListener listener) {
		// The params are built on the caller's thread before connecting, so the task only issues
		// the query.
		final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
		whenConnected(new Runnable() {
			@Override
			public void run() {
				billingClient.querySkuDetailsAsync(params, listener);
			}
		});
	}

	/**
	 * Replays each owned purchase the platform accepted as its own onRetryPurchase delegate call.
	 * It then always ends with onRetryUnfinishedPurchaseEnd, also when nothing is owned (results
	 * null) or when registration fails.
	 */
	public static void retryUnfinishedTransaction() {
		registerOwnedPurchases(new ApiCallbackAdapter<List<GoogleIAPResult>>() {
			@Override
			public void onSuccess(List<GoogleIAPResult> results) {
				if (results != null) {
					for (GoogleIAPResult r : results) {
						// Results whose getResult is false are skipped.
						if (r.getResult()) {
							JSONManager.invokeOnRetryPurchase(r.getProductId(), r.getOrderId(), r.getProductType(), r.getPayId(),
									r.getDeveloperPayload(), r.getUserPayload(), r.getPurchaseToken(), r.getTime(), false);
						}
					}
				}
				Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
			}
		});
	}

	/**
	 * In the callback form, the accepted purchases go out together as one purchases array to
	 * callback, or to the delegate when callback is null; no onRetryUnfinishedPurchaseEnd is sent.
	 */
	public static void retryUnfinishedTransaction(final PPCallback callback) {
		registerOwnedPurchases(new ApiCallbackAdapter<List<GoogleIAPResult>>() {
			@Override
			public void onSuccess(List<GoogleIAPResult> results) {
				// Stays null when nothing is owned, which JSONManager turns into an empty
				// purchases array.
				List<Map<String, Object>> items = null;
				if (results != null) {
					items = new ArrayList<Map<String, Object>>();
					for (GoogleIAPResult r : results) {
						if (r.getResult()) {
							items.add(JSONManager.makePurchaseItem(r.getProductId(), r.getOrderId(), r.getProductType(), r.getPayId(),
									r.getDeveloperPayload(), r.getUserPayload(), r.getPurchaseToken(), r.getTime(), false));
						}
					}
				}
				JSONManager.invokeOnRetryPurchase(items, callback);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// The error goes only to callback, because invokeFail has no delegate method; with
				// a null callback it is dropped.
				JSONManager.invokeFail(e, callback);
			}
		});
	}

	/** Sends the owned INAPP purchases to the platform; onSuccess(null) when none is owned. */
	private static void registerOwnedPurchases(final ApiCallbackAdapter<List<GoogleIAPResult>> callback) {
		// The query's response code is not checked; a null or empty list counts as nothing owned.
		queryOwnedPurchases(new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
				if (purchases == null || purchases.isEmpty()) {
					callback.onSuccess(null);
					return;
				}
				JSONArray accArray = new JSONArray();
				for (Purchase purchase : purchases) {
					// Utility.getAccArrayParamsOne adds each purchase's original JSON and
					// signature, and the array it returns is kept for the next purchase.
					accArray = Utility.getAccArrayParamsOne(accArray, purchase.getOriginalJson(), purchase.getSignature());
				}
				// The body sent is {"orders": [...]}; the platform's verdict on each purchase
				// comes back to callback as GoogleIAPResult items.
				String orders = new JSONObject(Util.newMap("orders", accArray)).toString();
				PPCore.getInstance().registerProductOfGooglePlayMarketV3("notelk", orders, callback);
			}
		});
	}

	/** Hands on the number of INAPP purchases that the store holds unconsumed. */
	public static void countOwnedPurchases(final ApiCallbackAdapter<Integer> callback) {
		queryOwnedPurchases(new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
				// A null list counts as 0, and the response code is not checked.
				callback.onSuccess(purchases == null ? 0 : purchases.size());
			}
		});
	}

	private static void queryOwnedPurchases(final PurchasesResponseListener listener) {
		whenConnected(new Runnable() {
			@Override
			public void run() {
				// Only INAPP purchases are queried, so subscriptions are neither counted nor
				// retried.
				billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
			}
		});
	}

	public static void finishPurchase(final String purchaseToken) {
		whenConnected(new Runnable() {
			@Override
			public void run() {
				// Consuming lets the product be bought again; the result is only logged and no
				// caller hears of it.
				billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String token) {
						PPLog.d("consume " + token + ": " + billingResult);
					}
				});
			}
		});
	}

	public static void getPriceLocalization(Activity activity, String[] productIds) {
		// Queries the INAPP details of every id and reports them together as one prices array
		// through JSONManager.
		querySkuDetails(Arrays.asList(productIds), BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				int code = billingResult.getResponseCode();
				// A non-OK code reports a failure with the code under response_code, and no prices
				// are sent.
				if (code != BillingClient.BillingResponseCode.OK) {
					JSONManager.invokeOnPriceLocalizationFail(new MarketFailException(ErrorCode.API_ERR_UNKNOWN, Util.newMap("response_code", code)));
					return;
				}
				JSONArray prices = new JSONArray();
				for (SkuDetails details : skuDetailsList) {
					// price is the store's formatted text; price_amount_micros is the amount times
					// one million, so 1990000 with currency_code USD means 1.99 dollars.
					prices.put(new JSONObject(Util.newMap("product_id", details.getSku(), "price", details.getPrice(),
							"price_amount_micros", details.getPriceAmountMicros(), "currency_code", details.getPriceCurrencyCode(),
							"title", details.getTitle())));
				}
				JSONManager.invokeOnPriceLocalization(prices);
			}
		});
	}
}
