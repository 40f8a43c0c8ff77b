/*
 * Runs a single ONE store in-app purchase inside an activity and reports how it ended. onCreate
 * checks the SDK instance, reads the store application id and intent extras, then checkDuplicate
 * searches the store inventory for the same in-app id. If such an item is found and re-verified,
 * the activity closes with RESULT_DUPLICATE. Otherwise a payload is requested from the server and
 * payment() saves a local transaction record keyed by pay id, opens the store payment, and on a
 * successful store response has the server verify the receipt. The outcome is carried in
 * currentResultCode and error, which finish() turns into a success check or a purchase-fail
 * callback, and finish() also resets the static purchasePopuped guard.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.onestore.PPPurchaseOnestore;
import com.brareno.ui.billing.onestore.PaymentResponse;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PPPurchaseOnestoreInputActivity extends PPBaseActivity {

	/**
	 * Set when the inventory already holds a verified item for this in-app id; finish() has no
	 * case for it, so neither the post-purchase check nor the fail callback runs.
	 */
	public static final int RESULT_DUPLICATE = 20047;
	/**
	 * Starts as RESULT_CANCELED, so any finish() before the success path reports a purchase
	 * failure.
	 */
	int currentResultCode = RESULT_CANCELED;
	/**
	 * Failure passed to invokeOnPurchaseFail in finish(); it can still be null there, for example
	 * when the payload request errors.
	 */
	MarketFailException error;

	private String applicationId;
	String payId;
	String userPayload;
	String tid;

	private IapPlugin iapPlugin;
	Gson gson;
	PPPurchaseOnestore purchase;

	String storeInAppId;
	String productType;
	Activity mActivity;
	/**
	 * Static so it spans activity instances: while it is true, payment() sends no store request;
	 * it is cleared at the end of finish().
	 */
	private static boolean purchasePopuped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() repeats this check, so if the instance is still invalid it only closes and the
		// error set here is not reported.
		if (!Utility.checkValidInstance(true)) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_INVAILD_PPSDK, Util.newMap("description", "invalid state"));
			finish();
			return;
		}

		mActivity = this;
		gson = new Gson();
		purchase = new PPPurchaseOnestore();
		// One transaction id per activity; it goes into the payload request and into the saved
		// transaction record.
		tid = ((PPImpl) PPImpl.getInstanceIfValid()).generateTransactionID();

		// Must run before checkDuplicate because it fills applicationId, storeInAppId, userPayload
		// and productType, which the calls below read.
		if (!purchaseInitialize()) {
			error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_APP_SETTING_ERROR, Util.newMap("description", "onestore application id is not set"));
			finish();
			return;
		}

		UIHelper.doRotateScreenIncludingSensorLandscape(this);

		checkDuplicate(mActivity, this.storeInAppId, new PPCallbackAdapter<IAPResult>() {
			@Override
			public void onSuccess(IAPResult result) {
				// Non-null means an owned item for this in-app id was verified again; null means
				// none was found or its verification failed, so a new purchase starts.
				if (result != null) {
					PPLog.e("ITEM DO NOT Purchase. Duplicate ..  " + result.getPayId());
					Utility.verifyStoreAfterPurchase(result);
					currentResultCode = RESULT_DUPLICATE;
					finish();
				} else {
					// The returned IAPRequest supplies the pay id, pay date and payload that
					// payment() saves and sends to the store.
					PPCore.getInstance().requestOnestoreIapPayload(storeInAppId, userPayload, tid, new ApiCallbackAdapter<IAPRequest>() {
						@Override
						public void onSuccess(final IAPRequest iapRequest) {
							payment(iapRequest, new PPCallbackAdapter<IAPRequest>() {
								@Override
								public void onSuccess(IAPRequest result) {
									purchase.requestVerify(mActivity, applicationId, result, new PPCallbackAdapter<IAPResult>() {
										@Override
										public void onSuccess(IAPResult result) {
											PPLog.d("requestVerify Done.");
											finish();
										}

										@Override
										public void onFail(PPException e) {
											if (e instanceof PPCancelException) {
												Utility.removeTransaction(iapRequest.getPayId());
											}
											error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
											finish();
										}
									});
								}
							});
						}

						// currentResultCode is still RESULT_CANCELED, so finish() reports a
						// failure, possibly with a null error.
						@Override
						public void onError(Throwable error) {
							super.onError(error);
							finish();
						}
					});
				}
			}
		});
	}

	/**
	 * Turns the inventory lookup into a yes/no duplicate answer: an existing item is re-verified,
	 * and any verification failure is converted into onSuccess(null) so the caller goes on to a
	 * fresh purchase.
	 */
	private void checkDuplicate(final Activity activity, final String inAppId, final PPCallbackAdapter<IAPResult> callback) {
		queryInventory(inAppId, new PPCallbackAdapter<IAPRequest>() {
			@Override
			public void onSuccess(IAPRequest result) {
				// result: IAPRequest.class

				if (result == null) {
					// no duplicated item
					callback.onSuccess(null);
				} else {
					// payId in iap request
					final String invenPayId = result.getPayId();
					// have duplicated item
					purchase.requestVerify(activity, applicationId, result, new PPCallbackAdapter<IAPResult>(callback) {
						@Override
						public void onFail(PPException e) {
							// Only a cancel removes the stored transaction for the old pay id;
							// other failures keep it.
							if (e instanceof PPCancelException) {
								Utility.removeTransaction(invenPayId);
							}
							super.onSuccess(null);  // continue with a new purchase
						}

						@Override
						public void onError(IAPResult error) {
							super.onSuccess(null);  // continue with a new purchase
						}
					});
				}
			}
		});
	}

	/**
	 * Uses the first inventory entry whose "inapp_id" equals inAppId, converts it with
	 * purchase.getIAPRequest and passes it on; if no entry matches, it passes null.
	 */
	protected void queryInventory(final String inAppId, final PPCallbackAdapter<IAPRequest> callback) {
		Utility.queryInventory(new PPCallbackAdapter<List<TreeMap<String, String>>>() {
			@Override
			public void onSuccess(List<TreeMap<String, String>> result) {
				for (TreeMap<String, String> map : result) {
					if (map.get("inapp_id").equals(inAppId)) {
						IAPRequest iapRequest = purchase.getIAPRequest(map);
						callback.onSuccess(iapRequest);
						return;
					}
				}

				callback.onSuccess(null);
			}
		});
	}

	private void payment(final IAPRequest iapRequest, final PPCallbackAdapter<IAPRequest> callback) {

		// pick the store server mode from the configured api server
		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		// REAL selects the plugin's "release" mode; every other target server selects
		// "development".
		iapPlugin = IapPlugin.getPlugin(this, targetServer == PPConfig.ApiServer.REAL ? "release" : "development");

		// When a payment popup is already marked as open, the method returns without contacting
		// the store or calling back.
		if(!purchasePopuped) {
			PPPurchaseOnestoreInputActivity.purchasePopuped = true;

			//Save transaction.
			payId = iapRequest.getPayId();

			// The record is saved under payId before the store call so that a later cancel can
			// remove it, a successful verification can extend it, and finish() can log it.
			TreeMap<String, String> storeMap = new TreeMap<>();
			storeMap.put("application_id", applicationId);
			storeMap.put("inapp_id", storeInAppId);
			storeMap.put("tid", tid);
			storeMap.put("product_type", productType);
			storeMap.put("user_payload", userPayload);
			storeMap.put("pay_id", payId);
			storeMap.put("pay_dt", iapRequest.getPayDt());
			storeMap.put("current_time", String.valueOf(System.currentTimeMillis()));

			TreeMap<String, String> transactionMap = Utility.generateTransaction(storeMap);
			Utility.saveTransaction(payId, transactionMap);

			// The server pay id is sent as the store tid and the server payload as bpInfo.
			PaymentParams params = new PaymentParams.Builder(applicationId, storeInAppId).addTid(iapRequest.getPayId()).addBpInfo(iapRequest.getPayload()).build();

			String requestId = iapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {

				@Override
				public void onError(String requestId, String errcode, String errmsg) {

					error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ERROR, Util.newMap("description", "sendPaymentRequest() called onError()", "errcode",
							errcode, "errmsg", errmsg, "bpInfo", iapRequest.getPayload()));
					finish();
				}

				@Override
				public void onResponse(IapResponse iapResp) {
					// The plugin is released as soon as any response arrives, before the body is
					// checked.
					iapPlugin.exit();

					if (iapResp == null || iapResp.getContentLength() <= 0) {

						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_RESPONSE_NULL, Util.newMap("description", "[UseType:" + iapRequest.getUseType()
								+ "][InappId:" + iapRequest.getInappId() + "] onResponse() data is null"));
						PPLog.w("onResponse() data is null");
						finish();
						return;
					}

					String respStr = iapResp.getContentToString();
					PPLog.i("sendPaymentRequest() returned: " + respStr);

					PaymentResponse resp = gson.fromJson(respStr, PaymentResponse.class);
					// The code treats "9100" as a user cancel and drops the saved transaction,
					// reports any other code except "0000" as a payment failure with the store
					// code and message, and continues only on "0000".
					if (resp.result.code.equals("9100")) {
						Utility.removeTransaction(payId);
						error = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
						finish();
					} else if (!resp.result.code.equals("0000")) {

						error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_RESULT_FAIL, Util.newMap("description", "sendPaymentRequest() payment fail",
								"errcode", resp.result.code, "errmsg", resp.result.message));
						finish();

					} else if (true == resp.result.code.equals("0000")) {
						// The instance is checked again because this callback runs after the store
						// flow, when the SDK state may have changed.
						if (!Utility.checkValidInstance(true)) {
							error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_INVAILD_PPSDK, Util.newMap("description", "invalid ppsdk instance"));
							finish();
							return;
						}

						final String txid = resp.result.txid;
						final String receipt = resp.result.receipt;
						// The server checks the store txid and receipt; its IAPResult then drives
						// the local record update and the final verify.
						PPCore.getInstance().requestOnestoreVerifyAfterPayment(applicationId, iapRequest, txid, receipt, new ApiCallbackAdapter<IAPResult>() {
							@Override
							public void onSuccess(IAPResult result) {
								PPLog.d("requestOnestoreVerifyAfterPayment onSuccess");
								PPLog.e("Pay ID Check : payId      >>" + payId);
								PPLog.e("Pay ID Check : iapRequest >>" + iapRequest.getPayId());
								PPLog.e("Pay ID Check : iAPResult  >>" + result.getPayId());

								// Reads the record saved before the store call and adds the
								// payload, purchase token, txid and receipt, saving it again under
								// the same pay id.
								TreeMap<String, String> storeMap = Utility.getTransactionMap(iapRequest.getPayId());
								storeMap.put("developer_payload", result.getDeveloperPayload());
								storeMap.put("purchase_token", result.getPurchaseToken());
								storeMap.put("txid", txid);
								storeMap.put("receipt", receipt);

								TreeMap<String, String> transactionMap = Utility.generateTransaction(storeMap);
								Utility.saveTransaction(iapRequest.getPayId(), transactionMap);

								// Only when this verify succeeds is RESULT_OK set, which makes
								// finish() call verifyStoreAfterPurchase(payId).
								purchase.verify(mActivity, result, new PPCallbackAdapter<Void>() {
									@Override
									public void onSuccess(Void result) {
										PPLog.d("verify onSuccess");
										currentResultCode = RESULT_OK;
										finish();
									}

									@Override
									public void onFail(PPException e) {
										error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_PRODUCT_VERIFY_ERROR, Util.newMap("description",
												"purchase verifyStore onError: " + e.toString()));
										finish();
									}
								});
							}

							@Override
							public void onError(Throwable e) {
								PPLog.d("pplus_iap", "verifyStore onError: " + e.toString());
								if (e instanceof RequestFailException) {
								} else if (e instanceof TimeoutException) {
								} else {
								}

								error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR, Util.newMap("description", "verifyStore onError: "
										+ e.toString()));
								finish();
							}
						});
					}
				}

			}, params);

			// An empty request id means the store did not accept the request, so no callback above
			// is expected.
			if (TextUtils.isEmpty(requestId)) {
				error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL, Util.newMap("description", "sendPaymentRequest() failed"));
				finish();
			}
		}
	}

	/**
	 * Returns false, after a toast, when the init map has no store application id; a missing
	 * USER_PAYLOAD becomes "", while INAPP_ID and PRODUCT_TYPE may remain null.
	 */
	protected boolean purchaseInitialize() {

		applicationId = (String) ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap().get("android_onestore_application_id");
		if (applicationId == null) {

			Toast.makeText(this, "Onestore application id is not set", Toast.LENGTH_LONG).show();
			return false;
		}

		Intent intent = getIntent();
		storeInAppId = intent.getStringExtra("INAPP_ID");
		userPayload = intent.getStringExtra("USER_PAYLOAD");

		productType = intent.getStringExtra("PRODUCT_TYPE");

		if (userPayload == null) {
			userPayload = "";
		}

		return true;
	}

	/**
	 * Reports the stored outcome before closing: RESULT_OK runs the post-purchase check,
	 * RESULT_CANCELED logs and sends the fail callback, and other codes only close.
	 */
	@Override
	public void finish() {

		if (!Utility.checkValidInstance(true)) {
			super.finish();
			return;
		}

		switch (currentResultCode) {
			case RESULT_OK:
				Utility.verifyStoreAfterPurchase(payId);
				break;
			case RESULT_CANCELED:
				// Remote logging happens only when the error carries parameters; the fail callback
				// below runs either way.
				if (error != null && error.getErrorParams() != null) {
					PPLog.e(error.resultMsg + "(" + error.resultCode + ") : "
							+ gson.toJson(error.getErrorParams()));

					String logTag = "ONESTORE_PAYMENT_ERROR";
					// Errors raised by the store's onError get a separate log tag from other
					// payment errors.
					if (ErrorCode.API_ERR_PAY_ONESTORE_ERROR.code.equals(error.resultCode)) {
						logTag = "ONESTORE_PAYMENT_REQUEST_ERROR";
					}
					// The saved transaction record for this pay id is sent as the log message.
					Map<String, String> logMsgMap = Utility.getTransactionMap(payId);
					PPCore.getInstance().executeGraylog(5, logTag, logMsgMap.toString(),
							Util.newMap("SDKVERSION", UIHelper.getSDKVersion(), "ERROR",
									error.resultMsg + "(" + error.resultCode + ")", "ERROR_PARAMS", error.getErrorParams()));
				}

				JSONManager.invokeOnPurchaseFail(storeInAppId, System.currentTimeMillis(), error);
				break;
			default:
				break;
		}
		purchasePopuped = false;
		super.finish();
	}
}
