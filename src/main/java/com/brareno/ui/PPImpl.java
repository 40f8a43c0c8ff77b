/*
 * Implements the game-facing SDK on top of PPCore, Utility, JSONManager and the store and SNS
 * helpers. setProperties turns a JSON property string into a PPConfig, initializes PPCore and
 * marks the singleton valid, and most other methods rely on that having happened. Server calls run
 * through PPCore with ApiCallbackAdapter callbacks, whose results reach the game's PPCallback
 * through JSONManager, usually as JSON. Several pieces of state carry across calls: the kept SNS
 * provider and token, the pending connect token, the game-play popup flag, and the delegate that
 * learns unfinished purchase counts.
 */
package com.brareno.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.internal.PPPushRemoteImpl;
import com.brareno.sns.GoogleAdid;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPPurchaseOnestoreInputActivity;
import com.brareno.ui.activity.PPSnsLoginActivity;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The SDK behind PP. The game takes its instance with getInstance(context), calls setProperties
 * once and sets its PPDelegate; until setProperties succeeded getInstanceIfValid refuses.
 */
public class PPImpl implements PP {
	/**
	 * Created once by getInstance and kept for the life of the process.
	 */
	private static PPImpl instance;

	/**
	 * The application context, so the singleton holds no Activity; calls that need an Activity
	 * take one as a parameter.
	 */
	private final Context ctx;
	private PPDelegate delegate;
	/**
	 * The property map of the last successful setProperties, with its enum values already
	 * converted.
	 */
	private Map<String, Object> purchaseInitMap;
	/**
	 * Set only at the end of setProperties, after PPCore.init has returned; getInstanceIfValid
	 * checks it.
	 */
	private boolean valid;
	private final Random random = new Random();
	private final PPPushRemoteImpl pushRemote = new PPPushRemoteImpl();
	/**
	 * Sent as popup_yn, Y or N, with every game-play login.
	 */
	private boolean gamePlayPopup;
	/**
	 * The SNS token of the last connect, reused when connectwithchoice lets the logged-in member
	 * take the account over.
	 */
	private String pendingConnectToken;

	private PPImpl(Context ctx) {
		this.ctx = ctx.getApplicationContext();
	}

	/**
	 * The context of the first call decides ctx; later calls get the same instance whatever
	 * context they pass.
	 */
	public static synchronized PP getInstance(Context ctx) {
		if (instance == null) {
			instance = new PPImpl(ctx);
		}
		return instance;
	}

	/**
	 * @throws IllegalStateException until setProperties has succeeded
	 */
	public static PP getInstanceIfValid() {
		if (instance == null || !instance.valid) {
			throw new IllegalStateException("PP is not ready: call getInstance and setProperties first");
		}
		return instance;
	}

	public PPDelegate getDelegate() {
		return delegate;
	}

	public Map<String, Object> getPurchaseInitMap() {
		return purchaseInitMap;
	}

	public boolean isLogin() {
		// Needs both a kept access token and a loaded member, so a token alone does not count as
		// logged in.
		return PPCore.getInstance().getAccessToken() != null && PPCore.getInstance().getLoginMember() != null;
	}

	/**
	 * A new id for each purchase, which the platform also takes as the payment's pay id.
	 */
	public String generateTransactionID() {
		// Built from a T, the current time in milliseconds and four zero-padded random digits, so
		// time 1234 with random 42 gives T12340042. Two calls in the same millisecond differ only
		// in the random part.
		return "T" + System.currentTimeMillis() + String.format("%04d", random.nextInt(10000));
	}

	@Override
	public void setMainDelegate(PPDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void setProperties(String properties) {
		// The instanceof tests below depend on this step having turned property values into the
		// enum types they check.
		Map<String, Object> map = Utility.convertJSONString(properties);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			entry.setValue(Utility.checkEnumProperties(entry.getKey(), entry.getValue()));
		}
		// Options start from the defaults of OptionalConfig. A property of the wrong type is
		// skipped and keeps its default.
		PPConfig.OptionalConfig opt = new PPConfig.OptionalConfig();
		if (map.get(PPProperties.ANDROID_SCREEN_ORIENTATION) instanceof PPConfig.ScreenOrientation) {
			opt.screenOrientation = (PPConfig.ScreenOrientation) map.get(PPProperties.ANDROID_SCREEN_ORIENTATION);
		}
		if (map.get(PPProperties.ANDROID_CSBOARD_ORIENTATION) instanceof PPConfig.ScreenOrientation) {
			opt.csboardOrientation = (PPConfig.ScreenOrientation) map.get(PPProperties.ANDROID_CSBOARD_ORIENTATION);
		}
		if (map.get(PPProperties.ANDROID_TARGET_MARKET) instanceof PPConfig.PG) {
			opt.pg = (PPConfig.PG) map.get(PPProperties.ANDROID_TARGET_MARKET);
		}
		if (map.get(PPProperties.LOG_LEVEL) instanceof LogLevel) {
			opt.logLevel = (LogLevel) map.get(PPProperties.LOG_LEVEL);
		}
		// string and bool fall back to the value passed in, here the option's own default, when
		// the key is absent. bool also falls back when the value is not a Boolean.
		opt.gcmSenderId = string(map, PPProperties.ANDROID_GCM_SENDER_ID, opt.gcmSenderId);
		opt.serverclientid = string(map, PPProperties.ANDROID_SERVER_CLIENT_ID, opt.serverclientid);
		opt.checkCrackTools = bool(map, PPProperties.ANDROID_CHECK_CRACK_TOOLS, opt.checkCrackTools);
		opt.useRetryUnfinishedPurchaseOnlogin = bool(map, PPProperties.USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN,
				opt.useRetryUnfinishedPurchaseOnlogin);
		opt.allowVm = bool(map, PPProperties.ALLOW_VM, opt.allowVm);
		opt.shareUdid = bool(map, PPProperties.SHARE_UDID, opt.shareUdid);
		opt.isDsa = bool(map, PPProperties.IS_DSA, opt.isDsa);
		opt.useAnalytics = bool(map, PPProperties.USE_ANALYTICS, opt.useAnalytics);
		opt.useImei = bool(map, PPProperties.USE_IMEI, opt.useImei);
		opt.developEnvServerHost = string(map, PPProperties.DEVELOP_ENV_SERVER_HOST, opt.developEnvServerHost);
		opt.developEnvUrlPrefix = string(map, PPProperties.DEVELOP_ENV_SERVER_URLPFX, opt.developEnvUrlPrefix);
		// Any JSON number is accepted for the port and cut to an int, so 8080.0 becomes 8080.
		if (map.get(PPProperties.DEVELOP_ENV_SERVER_PORT) instanceof Number) {
			opt.developEnvServerPort = ((Number) map.get(PPProperties.DEVELOP_ENV_SERVER_PORT)).intValue();
		}
		// Without a TARGET_SERVER of the right type, the REAL server is used.
		PPConfig.ApiServer targetServer = map.get(PPProperties.TARGET_SERVER) instanceof PPConfig.ApiServer
				? (PPConfig.ApiServer) map.get(PPProperties.TARGET_SERVER) : PPConfig.ApiServer.REAL;
		// APP_ID must be present and numeric. A missing id becomes "null", Long.parseLong throws,
		// and the method stops before valid is set.
		PPConfig config = new PPConfig(Long.parseLong(String.valueOf(map.get(PPProperties.APP_ID))),
				string(map, PPProperties.APP_KEY, null), string(map, PPProperties.APP_SECRET, null), targetServer,
				bool(map, PPProperties.REQUIRE_AGE_VERIFICATION, false), opt);

		// PPCore must be initialized here, because PPCore.getInstance is used for the external
		// platform right after.
		PPCore.init(ctx, config);
		if (map.get(PPProperties.EXTERNAL_PLATFORM_CODE) instanceof PlatformCode) {
			PPCore.getInstance().setExternalPlatform(((PlatformCode) map.get(PPProperties.EXTERNAL_PLATFORM_CODE)).platformCode,
					string(map, PPProperties.EXTERNAL_PLATFORM_SESSION_ID, null));
		}
		// The map and the flag are set last, so an exception in any earlier step leaves them as
		// they were.
		purchaseInitMap = map;
		valid = true;
		PPLog.d("pplus", "setProperties done, target:" + targetServer);
	}

	private static String string(Map<String, Object> map, String key, String defValue) {
		Object value = map.get(key);
		// Any non-null value is turned into text, so the number 5 becomes "5".
		return value == null ? defValue : String.valueOf(value);
	}

	private static boolean bool(Map<String, Object> map, String key, boolean defValue) {
		Object value = map.get(key);
		// Only real Boolean values count, so the text "true" falls back to defValue.
		return value instanceof Boolean ? (Boolean) value : defValue;
	}

	/**
	 * Adapts a PPCallback for PPCore calls. The result is serialized with the snake_case Gson and
	 * sent with invokeResult, and errors go to invokeFail.
	 */
	private static <T> ApiCallbackAdapter<T> answer(final PPCallback callback) {
		return new ApiCallbackAdapter<T>() {
			@Override
			public void onSuccess(T result) {
				JSONManager.invokeResult(Util.getGson().toJson(result), callback);
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeFail(e, callback);
			}
		};
	}

	private static PPException toPPException(Throwable e) {
		// Keeps a PPException as it is and wraps any other Throwable, so callers see one failure
		// type.
		return e instanceof PPException ? (PPException) e : new PPException(e);
	}

	// ---- start, device and policies ----

	@Override
	public int checkNetworkStatus() {
		return Utility.checkNetworkStatus();
	}

	@Override
	public boolean checkSMSEnable(Activity activity) {
		return Utility.checkSMSEnabled(activity);
	}

	@Override
	public void vibrate(long milliseconds) {
		Utility.vibrate(milliseconds);
	}

	@Override
	public void vibrateCancel() {
		Utility.vibrateCancel();
	}

	@Override
	public void vibratePattern(long[] pattern, int repeat) {
		Utility.vibratePattern(pattern, repeat);
	}

	@Override
	public void registerAlarm(int id, long time, String message) {
		Utility.registerAlarm(ctx, id, time, message);
	}

	@Override
	public void registerAlarm_fcm(int id, long time, String message) {
		Utility.registerAlarm_fcm(ctx, id, time, message);
	}

	@Override
	public void cancelAlarm(int id) {
		Utility.cancelAlarm(id);
	}

	@Override
	public void cancelAlarm_fcm(int id) {
		Utility.cancelAlarm_fcm(id);
	}

	@Override
	public boolean isLocalPushAllow() {
		return Utility.isLocalPushAllow();
	}

	@Override
	public void setLocalPushAllow(boolean allow) {
		Utility.saveLocalPushAllow(allow);
	}

	/**
	 * @return the offset of the device's time zone from UTC now, as "+09:00"
	 */
	@Override
	public String getTimeZoneOffset() {
		// Uses the offset at this moment, so daylight saving time is included; milliseconds are
		// divided down to whole minutes.
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		// The sign and the absolute minutes are formatted apart, so 540 minutes gives +09:00 and
		// -210 gives -03:30. Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/**
	 * @param value one of model, os_version, app_version, device_id, locale, network, timezone,
	 *            sdk_version
	 * @return that fact of the device, or null for an unknown name
	 */
	@Override
	public String getInfoFromDevice(String value) {
		if ("model".equals(value)) {
			return Build.MODEL;
		} else if ("os_version".equals(value)) {
			return Build.VERSION.RELEASE;
		} else if ("app_version".equals(value)) {
			return Util.getAppVersion(ctx);
		} else if ("device_id".equals(value)) {
			// Returns the salted SHA-256 hash from Util, not the raw Android id.
			return Util.getSaltSecureId(ctx);
		} else if ("locale".equals(value)) {
			return Util.getLocaleCode().name();
		} else if ("network".equals(value)) {
			// The numeric status from checkNetworkStatus, as text.
			return Integer.toString(checkNetworkStatus());
		} else if ("timezone".equals(value)) {
			return getTimeZoneOffset();
		} else if ("sdk_version".equals(value)) {
			return UIHelper.getSDKVersion();
		}
		return null;
	}

	@Override
	public void getAdid_absolute(Context context, final PPCallbackAdapter<String> callback) {
		GoogleAdid.getId(context, new GoogleAdid.Listener() {
			@Override
			public void onComplete(Exception exception, String adid, boolean isLat) {
				if (exception != null) {
					// Failures reach the callback as a PPException through toPPException.
					callback.onFail(toPPException(exception));
				} else {
					callback.onSuccess(adid);
				}
			}
		});
	}

	@Override
	public void setPublisherPolicy(boolean agree) {
		Utility.setAgreePublisherPolicy(agree);
	}

	@Override
	public void checkPublisherPolicy(Activity activity, PPCallback callback) {
		checkPublisherPolicy(activity, callback, null);
	}

	/**
	 * @param type "privacy", "mobile_service" or "all"; any other value asks for the publisher policy
	 */
	@Override
	public void checkPublisherPolicy(Activity activity, PPCallback callback, String type) {
		boolean agree;
		// A null or unknown type falls to the last branch, the publisher policy.
		if ("privacy".equals(type)) {
			agree = Utility.isAgreePrivacyEula();
		} else if ("mobile_service".equals(type)) {
			agree = Utility.isAgreeMobileServiceEula();
		} else if ("all".equals(type)) {
			agree = Utility.isAgreeAllEula();
		} else {
			agree = Utility.isAgreePublisherEula();
		}
		// The answer is a JSON object with one key, such as {"agree":true}.
		JSONManager.invokeResult(Util.getGson().toJson(Util.newMap("agree", agree)), callback);
	}

	@Override
	public void setAdvertisePolicy(boolean advertise, boolean nightAdvertise) {
		setAdvertisePolicy(advertise, nightAdvertise, false);
	}

	@Override
	public void setAdvertisePolicy(boolean advertise, boolean nightAdvertise, boolean flag) {
		setAdvertisePolicy(advertise, nightAdvertise, flag, null);
	}

	/**
	 * Sends the member's advertising consent to the platform and keeps it with the platform's time.
	 *
	 * @param flag also agree to the mobile service and privacy policies
	 * @param extra passed on to the platform
	 */
	@Override
	public void setAdvertisePolicy(final boolean advertise, final boolean nightAdvertise, final boolean flag, String extra) {
		PPCore.getInstance().agreeAdvertise(advertise, nightAdvertise, extra, new ApiCallbackAdapter<JsonObject>() {
			@Override
			public void onSuccess(JsonObject result) {
				// The consent is stored only after the platform has accepted it, stamped with the
				// platform's agree_dt rather than the device clock.
				Utility.setAgreeAdvertise(advertise, nightAdvertise, result.get("agree_dt").getAsLong());
				if (flag) {
					Utility.setAgreePolicyMobilePrivacy(true);
				}
			}
		});
	}

	@Override
	public void setAdvertisePolicyLocal(boolean advertise, boolean nightAdvertise) {
		// Keeps the consent on the device only. It is stamped with the device clock and is never
		// sent to the platform.
		Utility.setAgreeAdvertiseLocal(advertise, nightAdvertise, System.currentTimeMillis());
	}

	@Override
	public boolean isAdvertiseTerm() {
		return Utility.isAdvertiseTerm();
	}

	@Override
	public boolean isAdvertiseNightTerm() {
		return Utility.isAdvertiseNightTerm();
	}

	/**
	 * Reports the referrer the activity was started with (extra or query parameter "referrer").
	 */
	@Override
	public void setExternReferrer(Activity activity) {
		Intent intent = activity.getIntent();
		// The intent extra wins. The URI query parameter is read only when the extra is absent and
		// the intent has data.
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null && intent.getData() != null) {
			referrer = intent.getData().getQueryParameter("referrer");
		}
		// Nothing is sent when neither source holds a referrer.
		if (referrer != null) {
			PPCore.getInstance().executeElk_CustomSend("extern_referrer", Util.getGson().toJson(Util.newMap("referrer", referrer)));
		}
	}

	@Override
	public void logTrackingEvent(String eventName, String eventValue) {
		PPCore.getInstance().executeElk_CustomSend(eventName, eventValue);
	}

	@Override
	public void request(String method, String url, String params, boolean flag, String extra, final PPCallback callback) {
		// params is a JSON object string. extra, when not empty, is added as the user-agent
		// parameter.
		Map<String, Object> requestParams = Utility.convertJSONString(params);
		if (!TextUtils.isEmpty(extra)) {
			requestParams.put(RequestProcessor.PARAM_USER_AGENT, extra);
		}
		HttpMethod httpMethod;
		try {
			// The method name is matched without regard to case, so "post" becomes POST. An
			// unknown name fails the callback at once and no request is made.
			httpMethod = HttpMethod.valueOf(method.toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			JSONManager.invokeOnRequestFail(e, callback);
			return;
		}
		PPCore.getInstance().request(httpMethod, url, requestParams, flag, new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String result) {
				JSONManager.invokeOnRequest(result, callback);
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnRequestFail(e, callback);
			}
		});
	}

	// ---- login ----

	private void login(String loginType, String credential, Map<String, Object> extra, final PPCallback callback) {
		PPCore.getInstance().login(loginType, credential, extra, new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member member) {
				// The game hears of the login first. The follow-up steps are posted to PPCore's
				// handler, so they run after this callback has returned.
				JSONManager.invokeOnLogin(member, callback);
				PPCore.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						loginPostProcessWithGlobal();
					}
				});
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnLoginFail(e, callback);
			}
		});
	}

	private void guestLogin(String credential, PPCallback callback, Object... extra) {
		// extra holds alternating keys and values for Util.newMap.
		login("guest", credential, Util.newMap(extra), callback);
	}

	private void gamePlayLogin(String gamePlayId, PPCallback callback, Object... extra) {
		Map<String, Object> params = Util.newMap(extra);
		// Put after the extras, so popup_yn always follows gamePlayPopup even when an extra used
		// the same key.
		params.put("popup_yn", YN.getYN(gamePlayPopup).name());
		login("gameplay", gamePlayId, params, callback);
	}

	/**
	 * The steps after every login: the unfinished purchases are counted and retried when
	 * useRetryUnfinishedPurchaseOnlogin is set, and the push token is registered when a sender id
	 * is set.
	 */
	@Override
	public void loginPostProcessWithGlobal() {
		PPConfig.OptionalConfig opt = PPCore.getInstance().getConfig().optionalConfig;
		// For Google Play the owned purchases are counted asynchronously, while other stores take
		// the count of stored transactions. Both paths end in retryUnfinishedPurchaseOnLogin.
		if (opt.useRetryUnfinishedPurchaseOnlogin && opt.pg == PPConfig.PG.GOOGLEPLAY) {
			GoogleplayUtil.countOwnedPurchases(new ApiCallbackAdapter<Integer>() {
				@Override
				public void onSuccess(Integer count) {
					retryUnfinishedPurchaseOnLogin(count);
				}
			});
		} else if (opt.useRetryUnfinishedPurchaseOnlogin) {
			retryUnfinishedPurchaseOnLogin(Utility.getValidTransactionCountByUser());
		}
		if (opt.gcmSenderId != null) {
			// The registration result goes to an empty adapter, and the login has already been
			// reported by then.
			pushRemote.registerPushToken(ctx, new PPCallbackAdapter<Boolean>());
		}
	}

	/** The count comes before the retry, which Utility starts after a short delay. */
	private void retryUnfinishedPurchaseOnLogin(int count) {
		// Without a delegate the count goes unreported, but the retry still starts.
		if (delegate != null) {
			delegate.onUnfinishedPurchaseItemCount(count);
		}
		Utility.checkUnfinishedTransaction();
	}

	/**
	 * Logs in again with the access token kept from the last login.
	 */
	@Override
	public void login(Activity activity, PPCallback callback) {
		String accessToken = PPCore.getInstance().getAccessToken();
		if (accessToken == null) {
			// With no access token kept, the login fails with code 1001 without contacting the
			// platform.
			JSONManager.invokeOnLoginFail(new ApiFailException(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, "no login is kept"), callback);
		} else {
			loginByAccessToken(accessToken, callback);
		}
	}

	@Override
	public void loginByAccessToken(String accessToken, PPCallback callback) {
		login("token", accessToken, Util.newMap(), callback);
	}

	@Override
	public void autologinwithconnect(Activity activity, PPCallback callback) {
		login(activity, callback);
	}

	@Override
	public void loginByGuest(Activity activity, PPCallback callback) {
		// The guest is identified by the salted device hash, so the same device stays the same
		// guest.
		guestLogin(Util.getSaltSecureId(ctx), callback);
	}

	@Override
	public void loginByGlobalGuest(Activity activity, PPCallback callback) {
		guestLogin(Util.getSaltSecureId(ctx), callback, "global_yn", YN.Y.name());
	}

	/**
	 * @param token the device id another game of the same maker shares
	 */
	@Override
	public void loginByGuest_share(String token, Activity activity, PPCallback callback) {
		guestLogin(token, callback, "share_yn", YN.Y.name());
	}

	@Override
	public void loginByGuest_share_tq(Activity activity, PPCallback callback) {
		guestLogin(Util.getSaltSecureId(ctx), callback, "share_yn", YN.Y.name());
	}

	@Override
	public boolean isAvailableGuestLogin() {
		// Stays true until the device is marked used, which a successful connect does.
		return !Utility.isDeviceUsed();
	}

	@Override
	public void resetDevice() {
		Utility.unsetDeviceUsed();
	}

	@Override
	public void SetGamePlayPopup(boolean popup) {
		gamePlayPopup = popup;
	}

	@Override
	public void loginByGamePlayId(String gamePlayId, Activity activity, PPCallback callback) {
		gamePlayLogin(gamePlayId, callback);
	}

	@Override
	public void loginByGamePlayIdGuest(Activity activity, PPCallback callback) {
		gamePlayLogin(Util.getSaltSecureId(ctx), callback);
	}

	/**
	 * @return the guest game play id of this device, which the login uses
	 */
	@Override
	public String loginByGamePlayIdGuestCache(Activity activity, PPCallback callback) {
		// The caller gets exactly the id that the login sends.
		String gamePlayId = Util.getSaltSecureId(ctx);
		gamePlayLogin(gamePlayId, callback);
		return gamePlayId;
	}

	@Override
	public void loginByGamePlayIdGuest_DMQ(Activity activity, PPCallback callback) {
		gamePlayLogin(Util.getSaltSecureId(ctx), callback, "dmq_yn", YN.Y.name());
	}

	@Override
	public void loginByGamePlayId_DMQ(Activity activity, PPCallback callback) {
		PPCore core = PPCore.getInstance();
		// A logged-in member uses its own member id as the game-play id; otherwise the device hash
		// is used.
		gamePlayLogin(core.getLoginMember() == null ? Util.getSaltSecureId(ctx) : Long.toString(core.getMemberId()), callback, "dmq_yn",
				YN.Y.name());
	}

	@Override
	public void loginByMemberChoice(Activity activity, Long memberId, PPCallback callback) {
		login("choice", String.valueOf(memberId), Util.newMap(), callback);
	}

	@Override
	public void loginByExternProvider(String providerCode, String sessionId, String accessToken, String nickname, String profileImgUrl,
			PPCallback callback) {
		// The external platform is set on PPCore before the login request starts.
		PPCore.getInstance().setExternalPlatform(providerCode, sessionId);
		// sessionId is the credential, and the external access token, nickname and image URL go
		// along as parameters.
		login("extern", sessionId, Util.newMap("provider", providerCode, "external_access_token", accessToken, "nickname", nickname,
				"profile_img_url", profileImgUrl), callback);
	}

	@Override
	public void loginBySNS(Activity activity, String snsType, PPCallback callback) {
		snsLoginActivity(activity, snsType, false, callback);
	}

	@Override
	public void loginBySNS(Activity activity, String snsType, String token, PPCallback callback) {
		snsLogin(snsType, token, null, false, callback);
	}

	/**
	 * Like loginBySNS, with the device id shared between the games of the same maker.
	 */
	@Override
	public void loginBySNS_share(Activity activity, String snsType, PPCallback callback) {
		snsLoginActivity(activity, snsType, true, callback);
	}

	private void snsLoginActivity(Activity activity, final String snsType, final boolean share, final PPCallback callback) {
		PPSnsLoginActivity.start(activity, snsType, "login", new PPCallbackAdapter<String[]>() {
			@Override
			public void onSuccess(String[] result) {
				// result[0] is the SNS token and result[1] is the profile image URL from the login
				// activity.
				snsLogin(snsType, result[0], result[1], share, callback);
			}

			@Override
			public void onFail(PPException e) {
				JSONManager.invokeOnLoginFail(e, callback);
			}
		});
	}

	/**
	 * Logs in with an SNS token and keeps provider and token for autologinWithSNS.
	 */
	private void snsLogin(String snsType, String token, String profileImgUrl, boolean share, PPCallback callback) {
		// The provider and token are stored before the login runs, so they stay kept even when the
		// login fails.
		Utility.setSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER, snsType);
		Utility.setSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, token);
		Map<String, Object> params = Util.newMap("provider", snsType, "profile_img_url", profileImgUrl);
		if (share) {
			params.put("share_yn", YN.Y.name());
		}
		login("sns", token, params, callback);
	}

	/**
	 * Logs in with the SNS provider and token kept from the last SNS login.
	 */
	@Override
	public void autologinWithSNS(Activity activity, PPCallback callback) {
		autologinWithSNS(false, callback);
	}

	@Override
	public void autologinWithSNS_share(Activity activity, PPCallback callback) {
		autologinWithSNS(true, callback);
	}

	private void autologinWithSNS(boolean share, PPCallback callback) {
		String provider = Utility.getSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER);
		String token = Utility.getSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN);
		// If either value is missing, the login fails at once with a PPException and no request is
		// made.
		if (provider == null || token == null) {
			JSONManager.invokeOnLoginFail(new PPException("no SNS login is kept"), callback);
		} else {
			snsLogin(provider, token, null, share, callback);
		}
	}

	@Override
	public void checkOldMember(String token1, String token2, PPCallback callback) {
		PPCore.getInstance().checkOldMember(token1, token2, PPImpl.<JsonObject>answer(callback));
	}

	/**
	 * Links an SNS account to the logged-in member. When the account already belongs to another
	 * member, the login fails with that member's id; connectwithchoice then settles it.
	 */
	@Override
	public void connect(Activity activity, final String externPlatformCode, final PPCallback callback) {
		PPSnsLoginActivity.start(activity, externPlatformCode, "register", new PPCallbackAdapter<String[]>() {
			@Override
			public void onSuccess(String[] result) {
				// Kept so that connectwithchoice can repeat this connect with force set.
				pendingConnectToken = result[0];
				connectSns(externPlatformCode, result[0], false, callback);
			}

			@Override
			public void onFail(PPException e) {
				JSONManager.invokeOnLoginFail(e, callback);
			}
		});
	}

	private void connectSns(final String provider, final String token, boolean force, final PPCallback callback) {
		PPCore.getInstance().connect(provider, token, force, new ApiCallbackAdapter<JsonObject>() {
			@Override
			public void onSuccess(JsonObject result) {
				// connected false means the SNS account belongs to another member, whose id comes
				// back as member_id.
				if (result.get("connected").getAsBoolean()) {
					// After a connect the device counts as used, which ends isAvailableGuestLogin.
					// The SNS login is also kept for autologinWithSNS.
					Utility.setDeviceUsed(true);
					Utility.setSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER, provider);
					Utility.setSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, token);
					JSONManager.invokeOnLogin(PPCore.getInstance().getLoginMember(), callback);
				} else {
					long owner = result.get("member_id").getAsLong();
					// The owner's id reaches the game as member_id next to the 1003 failure, so
					// the game can offer connectwithchoice.
					JSONManager.invokeOnLoginFail(new ApiFailException(ErrorCode.API_ERR_AUTH_MEMBER.code,
							"the account belongs to member " + owner), callback, "member_id", owner);
				}
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnLoginFail(e, callback);
			}
		});
	}

	/**
	 * Settles a connect whose SNS account belongs to another member.
	 *
	 * @param idx the member id to keep: the logged-in member takes the account over; the other
	 *            member is logged in instead
	 * @param type the SNS provider of the connect
	 */
	@Override
	public void connectwithchoice(String idx, String type) {
		// Member ids are compared as text, so a logged-in id 42 matches idx "42" and forces the
		// connect with the kept token.
		if (String.valueOf(PPCore.getInstance().getMemberId()).equals(idx)) {
			connectSns(type, pendingConnectToken, true, null);
		} else {
			// Any other idx logs that member in by choice instead.
			login("choice", idx, Util.newMap(), null);
		}
	}

	// ---- logout, unregister, revoke ----

	@Override
	public void logout(PPCallback callback) {
		Utility.logout(callback);
	}

	@Override
	public void logoutByExternProvider(String providerCode, PPCallback callback) {
		// The external platform is cleared before the logout.
		PPCore.getInstance().setExternalPlatform(null, null);
		Utility.logout(callback);
	}

	private void forgetSns(Activity activity) {
		String provider = Utility.getSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER);
		// Facebook logs out through its LoginManager. Google sign-out needs an Activity, so with
		// null only the stored values are removed.
		if (PPSnsLoginActivity.SNS_FACEBOOK.equals(provider)) {
			LoginManager.getInstance().logOut();
		} else if (PPSnsLoginActivity.SNS_GOOGLE.equals(provider) && activity != null) {
			GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
		}
		// The provider and token are removed in every case, so autologinWithSNS fails afterwards.
		Utility.removeSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER);
		Utility.removeSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN);
	}

	@Override
	public void logoutWithSNS(Activity activity, PPCallback callback) {
		forgetSns(activity);
		Utility.logout(callback);
	}

	@Override
	public void logoutWithGooglePlay(Activity activity, PPCallback callback) {
		GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
		Utility.logout(callback);
	}

	@Override
	public void logoutWithConnect(String type) {
		// The kept SNS login is dropped only when type names the kept provider, but the logout
		// happens in every case.
		if (type != null && type.equals(Utility.getSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER))) {
			forgetSns(null);
		}
		Utility.logout(null);
	}

	@Override
	public void unregisterAnonymousUser(PPCallback callback) {
		PPCore.getInstance().unregister(PPImpl.<Boolean>answer(callback));
	}

	@Override
	public void unregisterBySNS(PPCallback callback) {
		forgetSns(null);
		PPCore.getInstance().unregister(PPImpl.<Boolean>answer(callback));
	}

	@Override
	public void unregisterMemberByExternProvider(String providerCode, PPCallback callback) {
		PPCore.getInstance().setExternalPlatform(null, null);
		PPCore.getInstance().unregister(PPImpl.<Boolean>answer(callback));
	}

	@Override
	public void revokeBySNS(PPCallback callback) {
		// The provider is read before forgetSns removes it, so the revoke can still name it.
		String provider = Utility.getSnsOAuthProvider(Utility.KEY_SHARED_SNS_OAUTH_PROVIDER);
		forgetSns(null);
		PPCore.getInstance().revoke(provider, PPImpl.<Boolean>answer(callback));
	}

	@Override
	public void revokeMemberByExternProvider(String providerCode, PPCallback callback) {
		PPCore.getInstance().revoke(providerCode, PPImpl.<Boolean>answer(callback));
	}

	// ---- purchase ----

	@Override
	public boolean purchase(Activity activity, String productId) {
		return purchase(activity, productId, (String) null);
	}

	@Override
	public boolean purchase(Activity activity, String productId, String extra) {
		return startPurchase(activity, productId, extra, false);
	}

	/**
	 * @param flag the product is a subscription
	 */
	@Override
	public boolean purchase(Activity activity, String productId, boolean flag) {
		return startPurchase(activity, productId, null, flag);
	}

	/**
	 * @param param1 the user payload, with param2 and param3 appended after "|" when given
	 */
	@Override
	public boolean purchase(Activity activity, String productId, boolean flag, String param1, String param2, String param3) {
		// param1 starts the payload, and each non-null of param2 and param3 follows after a bar.
		// So a, null, c gives a|c, and null, b, null gives |b.
		StringBuilder payload = new StringBuilder(param1 == null ? "" : param1);
		for (String param : new String[] { param2, param3 }) {
			if (param != null) {
				payload.append('|').append(param);
			}
		}
		return startPurchase(activity, productId, payload.toString(), flag);
	}

	/**
	 * Starts the purchase in the configured store; refused before login.
	 */
	private boolean startPurchase(Activity activity, String productId, String userPayload, boolean subscription) {
		// The failure goes through the same purchase-fail callback as store failures, stamped with
		// the current time.
		if (!Utility.checkValidInstance(true)) {
			JSONManager.invokeOnPurchaseFail(productId, System.currentTimeMillis(), new PPException("purchase needs a logged-in member"));
			return false;
		}
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		if (pg == PPConfig.PG.ONESTORE) {
			// A ONE store purchase starts in an input activity that gets the product id, the
			// payload and a type of auto for subscriptions or inapp otherwise.
			activity.startActivity(new Intent(activity, PPPurchaseOnestoreInputActivity.class).putExtra("INAPP_ID", productId)
					.putExtra("USER_PAYLOAD", userPayload).putExtra("PRODUCT_TYPE", subscription ? "auto" : "inapp"));
		} else if (pg == PPConfig.PG.GOOGLEPLAY) {
			GoogleplayUtil.purchase(activity, productId, subscription);
		} else {
			// A pg with no store fails with API_ERR_UNKNOWN and returns false. A true result only
			// means a store flow has started, and its outcome comes later by callback.
			JSONManager.invokeOnPurchaseFail(productId, System.currentTimeMillis(),
					new MarketFailException(ErrorCode.API_ERR_UNKNOWN, Util.newMap("description", "no store for pg " + pg)));
			return false;
		}
		return true;
	}

	/**
	 * @param purchaseInfo the JSON of onPurchase (or onRetryPurchase) of the purchase the game has
	 *            delivered
	 */
	@Override
	public void finishPurchase(String purchaseInfo) {
		Map<String, Object> purchase = Utility.convertJSONString(purchaseInfo);
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		// Google Play purchases are finished by purchase_token, while other stores remove the
		// stored transaction by pay_id. purchaseInfo must therefore hold the key its store needs.
		if (pg == PPConfig.PG.GOOGLEPLAY) {
			GoogleplayUtil.finishPurchase((String) purchase.get("purchase_token"));
		} else {
			Utility.removeTransaction((String) purchase.get("pay_id"));
		}
	}

	@Override
	public void finishPurchase(String purchaseInfo, String extra) {
		finishPurchase(purchaseInfo);
	}

	@Override
	public void retryUnfinishedPurchase(PPCallback callback) {
		Utility.checkUnfinishedTransaction(callback);
	}

	@Override
	public void getPriceLocalization(Activity activity, String[] productIds) {
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		// Price lookup exists only for Google Play; every other store gets a fail callback.
		if (pg == PPConfig.PG.GOOGLEPLAY) {
			GoogleplayUtil.getPriceLocalization(activity, productIds);
		} else {
			JSONManager.invokeOnPriceLocalizationFail(
					new MarketFailException(ErrorCode.API_ERR_UNKNOWN, Util.newMap("description", "no price query for pg " + pg)));
		}
	}

	// ---- views ----

	@Override
	public boolean openCustomerCenter(Activity activity) {
		return openCustomerCenter(activity, null);
	}

	/**
	 * @param param the nation code of the help pages
	 */
	@Override
	public boolean openCustomerCenter(Activity activity, String param) {
		activity.startActivity(new Intent(activity, PPCustomerCenter.class).putExtra("nation_cd", param));
		return true;
	}

	@Override
	public boolean openDashboard(Activity activity, int viewKind) {
		// Each view kind opens a page, a banner or the customer center. An unknown kind opens
		// nothing and returns false.
		switch (viewKind) {
		case PP_VIEW_KIND_DASHBOARD_LEADERBOARD_ACHIEVEMENT:
			openWebPage(activity, "/mobile/dashboard");
			return true;
		case PP_VIEW_KIND_PROMOTION_BANNER:
			return openPromotionBanner(activity, "promotion", null);
		case PP_VIEW_KIND_INSPECTION_BANNER:
			return openPromotionBanner(activity, "inspection", null);
		case PP_VIEW_KIND_CUSTOMER_CENTER:
			return openCustomerCenter(activity);
		case PP_VIEW_KIND_FRIEND_BLOCK:
			openFriendBlock(activity);
			return true;
		case PP_VIEW_KIND_PROFILE_CHANGE:
			openWebPage(activity, "/mobile/profile");
			return true;
		default:
			return false;
		}
	}

	private String openWebPage(Context context, String path) {
		// Builds the base plus the path with app_id and member_id appended, such as
		// /mobile/profile?app_id=7&member_id=42. The path must not hold a query string of its own,
		// since "?" is appended.
		String url = PPCustomerCenter.getWebBaseUrl() + path + "?app_id=" + PPCore.getInstance().getConfig().appId + "&member_id="
				+ PPCore.getInstance().getMemberId();
		UIHelper.openUrl(context, url);
		return url;
	}

	@Override
	public void openFriendBlock(Context context) {
		openWebPage(context, "/mobile/friend/block");
	}

	@Override
	public void openMemberApprove(Activity activity) {
		openWebPage(activity, "/mobile/member/approve");
	}

	@Override
	public void openMergeToPmangID(Activity activity) {
		openWebPage(activity, "/mobile/member/merge");
	}

	@Override
	public void openProfile(Context context, String memberId, PPCallback callback) {
		// memberId is URL-encoded into the path, and the opened URL is returned to the game as
		// {"url": ...}.
		String url = openWebPage(context, "/mobile/profile/" + Uri.encode(memberId));
		JSONManager.invokeResult(Util.getGson().toJson(Util.newMap("url", url)), callback);
	}

	@Override
	public void openTermsAndPolicy(Activity activity) {
		openWebPage(activity, "/mobile/policies/tos");
	}

	@Deprecated
	@Override
	public boolean openPromotionBanner(Activity activity, String bannerType) {
		return openPromotionBanner(activity, bannerType, null);
	}

	/**
	 * Shows the first banner of that type the member has not hidden for today; "not today" hides
	 * it until tomorrow.
	 *
	 * @param param the payload kept for the game's banner links
	 */
	@Override
	public boolean openPromotionBanner(final Activity activity, String bannerType, String param) {
		if (param != null) {
			// A null param keeps the payload stored earlier.
			Utility.setPromotionBannerPayload(param);
		}
		Utility.initPromotionBannerUserSet(ctx);
		// Any type other than inspection is reported under the promotion view kind.
		final int viewKind = "inspection".equals(bannerType) ? PP_VIEW_KIND_INSPECTION_BANNER : PP_VIEW_KIND_PROMOTION_BANNER;
		PPCore.getInstance().getBanners(bannerType, new ApiCallbackAdapter<JsonArray>() {
			@Override
			public void onSuccess(JsonArray banners) {
				for (JsonElement element : banners) {
					JsonObject banner = element.getAsJsonObject();
					// Only the first banner allowed today is shown. If none is allowed, the view
					// is reported closed at once.
					if (Utility.canPopupBanner(ctx, banner.get("banner_id").getAsLong())) {
						showBanner(activity, banner, viewKind);
						return;
					}
				}
				JSONManager.invokeOnViewClose(viewKind);
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeViewError(e.getMessage());
			}
		});
		// Returns before the banners arrive; the outcome comes through the view callbacks.
		return true;
	}

	private void showBanner(final Activity activity, JsonObject banner, final int viewKind) {
		final long bannerId = banner.get("banner_id").getAsLong();
		// A JSON-null link_url means the dialog gets no continue button.
		final String linkUrl = banner.get("link_url").isJsonNull() ? null : banner.get("link_url").getAsString();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(banner.get("title").getAsString())
				.setMessage(banner.get("message").getAsString()).setPositiveButton(R.string.pp_close, null)
				.setNegativeButton(R.string.pp_banner_not_today, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utility.savePromotionBannerUserSet(ctx, bannerId, Utility.getTotalDays());
					}
				});
		if (linkUrl != null) {
			builder.setNeutralButton(R.string.pp_btn_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UIHelper.openUrl(activity, linkUrl);
				}
			});
		}
		// Every way of closing the dialog, each button included, reports the view closed once.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				JSONManager.invokeOnViewClose(viewKind);
			}
		}).show();
	}

	// ---- profile, invitations, contacts ----

	/**
	 * @param memberId the profile field to read: nickname, gender, image or area
	 */
	@Override
	public void getProfile(String memberId, PPCallback callback) {
		Utility.getProfile(memberId, callback);
	}

	@Override
	public void getProfileAll(PPCallback callback) {
		Utility.getProfileAll(callback);
	}

	/**
	 * @param target the phone number to invite
	 * @param message the invitee's SNS user serial
	 * @param extra the reward id
	 * @param flag the invitation comes from a review
	 */
	@Override
	public void sendInvitation(Activity activity, String target, String message, String extra, boolean flag, PPCallback callback) {
		// The callback is parked in CallbackManager under SEND_INVITATION, so the invitation flow
		// can answer it later.
		CallbackManager.put(CallbackManager.SEND_INVITATION, callback);
		Utility.sendInvitation(activity, target, message, extra, flag);
	}

	@Override
	public void shareInvitation(Activity activity, boolean flag, PPCallback callback) {
		CallbackManager.put(CallbackManager.SHARE_INVITATION, callback);
		Utility.shareInvitation(activity, flag);
	}

	/**
	 * @throws SecurityException without the READ_CONTACTS permission
	 */
	private Cursor queryContacts() {
		// Checked first so that a missing permission becomes a SecurityException, which the
		// callers catch and report.
		if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("READ_CONTACTS permission required");
		}
		// The columns come in the order id, name, has-phone-number, and exportContacts reads them
		// by index 0 to 2.
		return ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER },
				null, null, null);
	}

	@Override
	public void checkDeviceContacts(Activity activity) {
		try {
			Cursor cursor = queryContacts();
			// A null cursor counts as zero contacts.
			JSONManager.invokeOnCheckDeviceContacts(cursor == null ? 0 : cursor.getCount());
			Util.closeQuietly(cursor);
		} catch (SecurityException e) {
			JSONManager.invokeOnCheckDeviceContactsFail(e);
		}
	}

	/**
	 * @return the number of contacts exported, -1 when they may not be read
	 */
	@Override
	public long exportContacts(PPCallback callback) {
		try {
			Cursor cursor = queryContacts();
			JSONArray contacts = new JSONArray();
			while (cursor != null && cursor.moveToNext()) {
				// has_phone_number is true only when the column holds 1.
				contacts.put(new JSONObject(Util.newMap("contact_id", cursor.getString(0), "name", cursor.getString(1), "has_phone_number",
						cursor.getInt(2) == 1)));
			}
			Util.closeQuietly(cursor);
			JSONManager.invokeOnExportContacts(contacts, callback);
			// The count equals the number of rows read, so no rows gives an empty array and 0.
			return contacts.length();
		} catch (SecurityException e) {
			JSONManager.invokeOnExportContactsFail(e, callback);
			return -1;
		}
	}

	@Override
	public Bitmap getContactsProfileImage(String contactId) {
		try {
			// contactId is appended to the contacts URI as its last path segment.
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
					Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
			// A contact without a photo gives a null stream and so a null bitmap.
			Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			Util.closeQuietly(in);
			return bitmap;
		} catch (SecurityException e) {
			PPLog.e("contacts photo needs READ_CONTACTS: " + e);
			return null;
		}
	}

	// ---- push ----

	@Override
	public boolean isPushAllow() {
		return pushRemote.isPushAllow();
	}

	@Override
	public void setPushAllow(boolean allow) {
		pushRemote.updatePushAllow(allow);
	}

	@Override
	public String getGcmRegistrationId() {
		return pushRemote.getPushToken();
	}

	@Override
	public void getpushgroup(final PPCallback callback) {
		pushRemote.getSubscribedToTopicPush(new PPCallbackAdapter<List<PushTopic>>() {
			@Override
			public void onSuccess(List<PushTopic> result) {
				// Topics are serialized with the snake_case Gson, so each item has the keys
				// topic_name and subscribed.
				JSONManager.invokeResult(Util.getGson().toJson(result), callback);
			}

			@Override
			public void onFail(PPException e) {
				JSONManager.invokeFail(e, callback);
			}
		});
	}

	/**
	 * @param group the topic
	 * @param value "Y" or "true" to listen to it, anything else to stop
	 */
	@Override
	public void setpushgroup(final PPCallback callback, final String group, String value) {
		// Matching ignores case, so Y, y, TRUE or true subscribe, while N, yes or null
		// unsubscribe.
		final boolean subscribe = "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		// The platform is updated first, and the device's FCM topic changes only after that
		// succeeds. A failure therefore leaves the local topic as it was.
		PPCore.getInstance().setPushTopic(group, subscribe, new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if (subscribe) {
					pushRemote.subscribeToTopic(group);
				} else {
					pushRemote.unsubscribeFromTopic(group);
				}
				// The platform's Boolean is passed on as text, such as "true".
				JSONManager.invokeResult(String.valueOf(result), callback);
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeFail(e, callback);
			}
		});
	}

	private String promotionTopic() {
		// One topic per app, so app id 7 gives promotion_7.
		return "promotion_" + PPCore.getInstance().getConfig().appId;
	}

	@Override
	public void registerpromotion(Activity activity, PPCallback callback) {
		setpushgroup(callback, promotionTopic(), YN.Y.name());
	}

	@Override
	public void unregisterpromotion(Activity activity) {
		setpushgroup(null, promotionTopic(), YN.N.name());
	}
}
