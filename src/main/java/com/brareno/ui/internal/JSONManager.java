/*
 * Each public invoke method builds one result object with success or fail and passes it to
 * deliver, together with the PPDelegate method to call, so every answer shares one shape and one
 * delivery path. success adds result_code to the given fields. fail derives result_code from the
 * exception's type through getResultCode and adds the message and any error_code. Callbacks not
 * passed in directly are fetched from CallbackManager with take, which frees their key. Methods
 * that pass null to deliver, such as those for purchases, prices and notifications, only answer
 * the delegate.
 */
package com.brareno.ui.internal;

import android.os.Handler;
import android.os.Looper;

import com.brareno.base.exception.PPCancelException;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the result JSON of each PP call and hands it, on the main thread, to the PPCallback given
 * with the call or else to the matching PPDelegate method. Every result holds result_code
 * (PP.PP_RESPONSE_CODE_*); a failure adds result_msg and, from the platform or the store,
 * error_code.
 */
public class JSONManager {
	private static final String KEY_RESULT_CODE = "result_code";
	private static final String KEY_RESULT_MSG = "result_msg";

	/**
	 * Names the PPDelegate method that answers a result when no callback was given; each invoke
	 * method supplies one as an anonymous class, or null when there is none.
	 */
	private abstract static class DelegateCall {
		abstract void call(PPDelegate delegate, String json);
	}

	/**
	 * Serializes json at once, so changes made to it after the call don't reach the answer. A
	 * non-null callback gets the answer and the delegate is skipped; otherwise the delegate is
	 * looked up only when the delivery runs.
	 */
	private static void deliver(final PPCallback callback, final boolean success, final JSONObject json, final DelegateCall delegateCall) {
		final String result = json.toString();
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					if (success) {
						callback.onSuccess(result);
					} else {
						callback.onFail(result);
					}
					return;
				}
				PPDelegate delegate = null;
				// If getInstanceIfValid throws a RuntimeException, there is no instance to answer,
				// so the result is logged and dropped.
				try {
					delegate = ((PPImpl) PPImpl.getInstanceIfValid()).getDelegate();
				} catch (RuntimeException e) {
					PPLog.e("no valid PP instance for the result: " + result);
				}
				// With no callback and no delegate method, as from invokeResult or invokeFail, the
				// result goes nowhere.
				if (delegate != null && delegateCall != null) {
					delegateCall.call(delegate, result);
				}
			}
		};
		// On the main thread the answer goes out at once, keeping its order with the delegate calls
		// Utility makes directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			delivery.run();
		} else {
			// Off the main thread the delivery is posted, so it runs after whatever the main
			// looper already holds.
			new Handler(Looper.getMainLooper()).post(delivery);
		}
	}

	/**
	 * keyValues alternate keys and values, as passed to Util.newMap; for example json("count", 3)
	 * gives {"count":3}.
	 */
	private static JSONObject json(Object... keyValues) {
		return new JSONObject(Util.newMap(keyValues));
	}

	private static JSONObject success(Object... keyValues) {
		JSONObject json = json(keyValues);
		// result_code is added last, so it always ends as success even if keyValues named it.
		put(json, KEY_RESULT_CODE, PP.PP_RESPONSE_CODE_SUCCESS);
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		// JSONObject.put throws for a null key or a NaN or infinite number; the field is then left
		// out and the error logged.
		try {
			json.put(key, value);
		} catch (JSONException e) {
			PPLog.e("[JSONManager]", e);
		}
	}

	private static Object parse(String json) {
		try {
			// JSON text becomes an object, array, number or boolean, so the text {"a":1} ends up
			// nested in the result instead of as an escaped string.
			return new JSONTokener(json).nextValue();
		} catch (JSONException e) {
			// Text that isn't valid JSON is kept as the plain string.
			return json;
		}
	}

	/**
	 * PP's response code for a failure, chosen by its type.
	 */
	private static int getResultCode(Throwable e) {
		// The first matching type wins; a null e matches none of them and gives
		// PP_RESPONSE_CODE_UNKNOWN.
		if (e instanceof TimeoutException) {
			return PP.PP_RESPONSE_CODE_TIMEOUT;
		} else if (e instanceof RequestFailException) {
			return PP.PP_RESPONSE_CODE_HTTP_STATUS_FAIL;
		} else if (e instanceof ApiFailException) {
			return PP.PP_RESPONSE_CODE_LOGIC_FAIL;
		} else if (e instanceof MarketFailException) {
			// A store failure counts as a user cancel only when its resultCode equals
			// API_ERR_PAY_USER_CANCEL's code; any other resultCode, null included, is a market
			// failure.
			return ErrorCode.API_ERR_PAY_USER_CANCEL.code.equals(((MarketFailException) e).resultCode)
					? PP.PP_RESPONSE_CODE_USER_CANCEL : PP.PP_RESPONSE_CODE_MARKET_FAIL;
		} else if (e instanceof PPCancelException) {
			return PP.PP_RESPONSE_CODE_USER_CANCEL;
		} else if (e instanceof SecurityException) {
			return PP.PP_RESPONSE_CODE_PERMISSION_REQUIRED;
		}
		return PP.PP_RESPONSE_CODE_UNKNOWN;
	}

	private static JSONObject fail(Throwable e, String message) {
		// message wins over e's own message, and with neither e nor message the text is "unknown
		// error"; for example fail(null, "sms not sent") gives result_code UNKNOWN with that text.
		JSONObject json = json(KEY_RESULT_CODE, getResultCode(e), KEY_RESULT_MSG,
				message != null ? message : e == null ? "unknown error" : e.getMessage());
		// Only these two exception types carry an error_code from the platform or the store.
		if (e instanceof ApiFailException) {
			put(json, "error_code", ((ApiFailException) e).resultCode);
		} else if (e instanceof MarketFailException) {
			put(json, "error_code", ((MarketFailException) e).resultCode);
		}
		return json;
	}

	private static JSONObject fail(Throwable e) {
		return fail(e, null);
	}

	/**
	 * Answers a call that has no PPDelegate method: only its callback hears of it.
	 *
	 * @param data the result as JSON text
	 */
	public static void invokeResult(String data, PPCallback callback) {
		deliver(callback, true, success("data", parse(data)), null);
	}

	public static void invokeFail(Throwable e, PPCallback callback) {
		// Like invokeResult, this failure reaches only the callback; with no callback it is
		// dropped.
		deliver(callback, false, fail(e), null);
	}

	public static void invokeOnLogin(Member member, PPCallback callback) {
		// The member goes through Gson and back through parse, so its serialized fields sit at top
		// level beside result_code and access_token; the cast expects Gson to produce an object.
		JSONObject json = (JSONObject) parse(Util.getGson().toJson(member));
		put(json, KEY_RESULT_CODE, PP.PP_RESPONSE_CODE_SUCCESS);
		put(json, "access_token", PPCore.getInstance().getAccessToken());
		deliver(callback, true, json, new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onLogin(json);
			}
		});
	}

	/**
	 * @param keyValues more fields of the failure, such as the member id that owns an SNS account
	 */
	public static void invokeOnLoginFail(Throwable e, PPCallback callback, Object... keyValues) {
		String message = null;
		if (e instanceof ApiFailException) {
			// Platform failures get a login message from Utility; other failures keep the
			// exception's own message.
			message = Utility.getLoginErrorString(PPCore.getInstance().getCtx(), (ApiFailException) e);
		}
		JSONObject json = fail(e, message);
		// keyValues is read as key, value pairs with String keys and put after the failure fields,
		// so a pair can replace result_code or result_msg.
		for (int i = 0; i < keyValues.length; i += 2) {
			put(json, (String) keyValues[i], keyValues[i + 1]);
		}
		deliver(callback, false, json, new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onLoginFail(json);
			}
		});
	}

	public static void invokeOnLogout() {
		// take removes the stored callback, so each logout answer uses it only once; when none is
		// stored, the delegate's onLogout gets the answer.
		deliver(CallbackManager.take(CallbackManager.LOGOUT), true, success(), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onLogout(json);
			}
		});
	}

	public static void invokeOnLogoutFail(Throwable e) {
		deliver(CallbackManager.take(CallbackManager.LOGOUT), false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onLogoutFail(json);
			}
		});
	}

	public static void invokeOnRequest(String data, PPCallback callback) {
		deliver(callback, true, success("data", parse(data)), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onRequest(json);
			}
		});
	}

	public static void invokeOnRequestFail(Throwable e, PPCallback callback) {
		deliver(callback, false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onRequestFail(json);
			}
		});
	}

	public static void invokeOnProfile(String profileType, String data, PPCallback callback) {
		deliver(callback, true, success("profile_type", profileType, "profile", parse(data)), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onProfile(json);
			}
		});
	}

	/**
	 * @param canceled the user canceled, so the failure is reported as a user cancel
	 */
	public static void invokeOnProfileFail(String profileType, boolean canceled, Throwable e, PPCallback callback) {
		JSONObject json = fail(e);
		put(json, "profile_type", profileType);
		// canceled replaces the result_code that fail derived from e, keeping e's message and
		// error_code.
		if (canceled) {
			put(json, KEY_RESULT_CODE, PP.PP_RESPONSE_CODE_USER_CANCEL);
		}
		deliver(callback, false, json, new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onProfileFail(json);
			}
		});
	}

	public static void invokeOnProfileAll(String data, PPCallback callback) {
		deliver(callback, true, success("profile", parse(data)), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onProfileAll(json);
			}
		});
	}

	public static void invokeOnProfileAllFail(Throwable e, PPCallback callback) {
		deliver(callback, false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onProfileAllFail(json);
			}
		});
	}

	public static void invokeOnCheckDeviceContacts(int count) {
		// Delegate only: the contact check has no callback.
		deliver(null, true, success("count", count), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onCheckDeviceContacts(json);
			}
		});
	}

	public static void invokeOnCheckDeviceContactsFail(Throwable e) {
		deliver(null, false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onCheckDeviceContactsFail(json);
			}
		});
	}

	public static void invokeOnExportContacts(JSONArray contacts, PPCallback callback) {
		deliver(callback, true, success("contacts", contacts), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onExportContacts(json);
			}
		});
	}

	public static void invokeOnExportContactsFail(Throwable e, PPCallback callback) {
		deliver(callback, false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onExportContactsFail(json);
			}
		});
	}

	public static void invokeOnSendInvitation() {
		// As with logout, the callback stored under SEND_INVITATION is taken once, or else the
		// delegate answers.
		deliver(CallbackManager.take(CallbackManager.SEND_INVITATION), true, success(), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onSendInvitation(json);
			}
		});
	}

	/**
	 * Both failure forms use this, so each takes the stored callback the same way.
	 */
	private static void sendInvitationFail(JSONObject json) {
		deliver(CallbackManager.take(CallbackManager.SEND_INVITATION), false, json, new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onSendInvitationFail(json);
			}
		});
	}

	public static void invokeOnSendInvitationFail(Throwable e) {
		sendInvitationFail(fail(e));
	}

	/**
	 * @param smsResultCode the SmsManager result of the invitation SMS
	 */
	public static void invokeOnSendInvitationFail(int smsResultCode) {
		// With no exception, result_code is PP_RESPONSE_CODE_UNKNOWN, and error_code holds the SMS
		// result code instead of a platform code.
		JSONObject json = fail(null, "sms not sent");
		put(json, "error_code", smsResultCode);
		sendInvitationFail(json);
	}

	public static void invokeOnShareInvitation() {
		deliver(CallbackManager.take(CallbackManager.SHARE_INVITATION), true, success(), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onShareInvitation(json);
			}
		});
	}

	public static void invokeOnShareInvitationFail(Throwable e) {
		deliver(CallbackManager.take(CallbackManager.SHARE_INVITATION), false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onShareInvitationFail(json);
			}
		});
	}

	/**
	 * @param viewKind the PP.PP_VIEW_KIND_* of the closed view
	 */
	public static void invokeOnViewClose(int viewKind) {
		deliver(null, true, success("view_kind", viewKind), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onViewClose(json);
			}
		});
	}

	public static void invokeViewError(String error) {
		// The error text becomes result_msg under PP_RESPONSE_CODE_UNKNOWN and goes to the
		// delegate only.
		deliver(null, false, fail(null, error), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onViewError(json);
			}
		});
	}

	/**
	 * Builds the fields that purchase and retry answers share; the LinkedHashMap keeps them in the
	 * order they are put.
	 */
	public static Map<String, Object> makePurchaseItem(String inappId, String orderId, String productType, String payId,
			String developerPayload, String userPayload, String purchaseToken, long time, boolean isTest) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("inapp_id", inappId);
		item.put("order_id", orderId);
		item.put("product_type", productType);
		item.put("pay_id", payId);
		item.put("developer_payload", developerPayload);
		item.put("user_payload", userPayload);
		item.put("purchase_token", purchaseToken);
		item.put("time", time);
		item.put("is_test", isTest);
		return item;
	}

	public static void invokeOnPurchase(String inappId, String orderId, String productType, String payId, String developerPayload,
			String userPayload, String purchaseToken, long time, String subsAutoRenewingYn, String subsStartDatetime,
			String subsExpireDatetime, boolean isTest) {
		Map<String, Object> item = makePurchaseItem(inappId, orderId, productType, payId, developerPayload, userPayload, purchaseToken,
				time, isTest);
		// The subscription fields and result_code are added to the map itself before it becomes
		// JSON.
		item.put("subs_auto_renewing_yn", subsAutoRenewingYn);
		item.put("subs_start_datetime", subsStartDatetime);
		item.put("subs_expire_datetime", subsExpireDatetime);
		item.put(KEY_RESULT_CODE, PP.PP_RESPONSE_CODE_SUCCESS);
		// Purchases always answer the delegate; no callback is taken.
		deliver(null, true, new JSONObject(item), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onPurchase(json);
			}
		});
	}

	public static void invokeOnPurchaseFail(String inappId, long time, Throwable e) {
		JSONObject json = fail(e);
		// The product and time are added so the delegate can tell which purchase failed.
		put(json, "inapp_id", inappId);
		put(json, "time", time);
		deliver(null, false, json, new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onPurchaseFail(json);
			}
		});
	}

	/**
	 * Answers one retried purchase as a flat object, whereas the list form below wraps items in a
	 * purchases array, so onRetryPurchase receives two shapes.
	 */
	public static void invokeOnRetryPurchase(String inappId, String orderId, String productType, String payId, String developerPayload,
			String userPayload, String purchaseToken, long time, boolean isTest) {
		JSONObject json = new JSONObject(makePurchaseItem(inappId, orderId, productType, payId, developerPayload, userPayload,
				purchaseToken, time, isTest));
		put(json, KEY_RESULT_CODE, PP.PP_RESPONSE_CODE_SUCCESS);
		deliver(null, true, json, new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onRetryPurchase(json);
			}
		});
	}

	/**
	 * @param items the retried purchases, null for none
	 */
	public static void invokeOnRetryPurchase(List<Map<String, Object>> items, PPCallback callback) {
		// A null items gives an empty purchases array, never a missing field.
		JSONArray purchases = new JSONArray();
		if (items != null) {
			for (Map<String, Object> item : items) {
				purchases.put(new JSONObject(item));
			}
		}
		deliver(callback, true, success("purchases", purchases), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onRetryPurchase(json);
			}
		});
	}

	public static void invokeOnPriceLocalization(JSONArray prices) {
		deliver(null, true, success("prices", prices), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onPriceLocalization(json);
			}
		});
	}

	public static void invokeOnPriceLocalizationFail(Throwable e) {
		deliver(null, false, fail(e), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onPriceLocalizationFail(json);
			}
		});
	}

	public static void invokeOnReceiveNotification(String notification) {
		// The notification text is parsed, so a JSON payload arrives nested.
		deliver(null, true, success("notification", parse(notification)), new DelegateCall() {
			@Override
			void call(PPDelegate delegate, String json) {
				delegate.onReceiveNotification(json);
			}
		});
	}
}
