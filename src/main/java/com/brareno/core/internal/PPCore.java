/*
 * Keeps one process-wide instance, replaced on each init, that owns the request processor, a
 * main-thread Handler and a cached thread pool. Each API method describes its call as a UrlRequest
 * (method, path template, auth type, result Type) plus a parameter map and hands both to call.
 * call runs RequestProcessor.execV2 on a pool thread and posts the result or the thrown error to
 * the callback on the main thread. login stores the returned token and member in fields and saves
 * the raw response in the pp_shared cache; init reads it back, and logout and unregister clear
 * both on success.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.Member;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.push.api.model.PushTopic;
import com.brareno.ui.internal.Utility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK core: configuration, the platform session (access token and login member, kept across
 * starts) and every platform API call. Calls run off the main thread and answer their
 * ApiCallbackAdapter on the main thread.
 */
public class PPCore {
	/**
	 * Set by init and read by getInstance; a second init builds a new instance rather than reusing
	 * this one.
	 */
	private static PPCore instance;

	private final Context ctx;
	private final PPConfig config;
	private final RequestProcessor requestProcessor;
	/**
	 * Results are posted here, so every ApiCallbackAdapter runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Cached pool: each request runs on an idle thread or a new one, so concurrent calls do not
	 * queue behind each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Volatile because login and sessionEnd write the session from main-thread callbacks while
	 * other threads may read it.
	 */
	private volatile String accessToken;
	private volatile Member loginMember;
	private String externalPlatformCode;
	private String externalSessionId;
	/**
	 * Filled only by a successful getProfileArea; null until then.
	 */
	private String areaName;

	private PPCore(Context ctx, PPConfig config) {
		// Keeps the application context, so holding the singleton does not hold the Activity
		// passed in.
		this.ctx = ctx.getApplicationContext();
		this.config = config;
		PPConfig.OptionalConfig opt = config.optionalConfig;
		// The DEV server is addressed by host, URL prefix and port from the optional config; any
		// other target is handed to RequestProcessor as is.
		if (config.targetServer == PPConfig.ApiServer.DEV) {
			requestProcessor = new RequestProcessor(opt.developEnvServerHost, opt.developEnvUrlPrefix, opt.developEnvServerPort);
		} else {
			requestProcessor = new RequestProcessor(config.targetServer);
		}
		PPLog.setLevel(opt.logLevel);
	}

	public static synchronized void init(Context ctx, PPConfig config) {
		instance = new PPCore(ctx, config);
		// The cached text is the whole login response saved by login, so access_token and member
		// are read back from the fields the server returned.
		String loginInfo = PPDataCacheManager.getString(Utility.KEY_SHARED_LOGIN_INFO, null);
		if (loginInfo != null) {
			JsonObject info = Util.getGson().fromJson(loginInfo, JsonObject.class);
			instance.accessToken = info.get("access_token").getAsString();
			instance.loginMember = Util.getGson().fromJson(info.get("member"), Member.class);
		}
	}

	/**
	 * @throws IllegalStateException before PP.setProperties has initialised the SDK
	 */
	public static PPCore getInstance() {
		if (instance == null) {
			throw new IllegalStateException("PPCore is not initialised: call setProperties first");
		}
		return instance;
	}

	public PPConfig getConfig() {
		return config;
	}

	public Context getCtx() {
		return ctx;
	}

	public Handler getHandler() {
		return handler;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Member getLoginMember() {
		return loginMember;
	}

	public long getMemberId() {
		// 0 means no member is logged in.
		return loginMember == null ? 0 : loginMember.getMemberId();
	}

	public String getAreaName() {
		return areaName;
	}

	/**
	 * Stores the external platform's code and session id as given; nothing here checks or clears
	 * them.
	 */
	public void setExternalPlatform(String platformCode, String sessionId) {
		externalPlatformCode = platformCode;
		externalSessionId = sessionId;
	}

	public String getExternalPlatformCode() {
		return externalPlatformCode;
	}

	public String getExternalSessionId() {
		return externalSessionId;
	}

	public String getPhoneNumber() {
		try {
			// Without the phone-state permission this throws SecurityException and yields null;
			// the platform may also return null or an empty string.
			return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public YN isRootedDevice() {
		// Reports Y as soon as an su binary exists in any of these four directories, N otherwise.
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/" }) {
			if (new File(dir + "su").exists()) {
				return YN.Y;
			}
		}
		return YN.N;
	}

	/**
	 * Lets each call site fix the result type T explicitly, as in PPCore.<Boolean>api(...).
	 */
	private static <T> UrlRequest<T, String> api(HttpMethod method, String rawUrl, ApiAuthType authType, Type resultType) {
		return new UrlRequest<T, String>(method, rawUrl, authType, resultType);
	}

	private Map<String, Object> appParams(Object... keyValues) {
		Map<String, Object> params = Util.newMap(keyValues);
		// app_id is put last, so it overrides any app_id passed in keyValues.
		params.put(RequestProcessor.PARAM_APP_ID, config.appId);
		return params;
	}

	/**
	 * Runs the request through execV2 off the main thread and answers on the main thread.
	 */
	private <T> void call(final UrlRequest<T, String> req, final Map<String, Object> params, final ApiCallbackAdapter<T> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking request on the pool thread; params may be null, as several API
					// methods pass.
					final T result = requestProcessor.execV2(req, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (final Throwable e) {
					PPLog.e(req + " failed", e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		});
	}

	/**
	 * Clears memory and the cached login, so the next init starts logged out.
	 */
	private void clearSession() {
		accessToken = null;
		loginMember = null;
		PPDataCacheManager.remove(Utility.KEY_SHARED_LOGIN_INFO);
	}

	/**
	 * Logs in with one kind of credential (guest, token, sns, extern, gameplay, choice); on success
	 * the access token and member are kept, here and across starts.
	 */
	public void login(String loginType, String credential, Map<String, Object> extra, final ApiCallbackAdapter<Member> callback) {
		// extra must be non-null, since putAll runs on it; its keys are added after login_type and
		// credential and can replace them.
		Map<String, Object> params = appParams("login_type", loginType, "credential", credential);
		params.putAll(extra);
		call(PPCore.<JsonObject>api(HttpMethod.POST, "/member/{app_id}/login", ApiAuthType.APP_AUTH, JsonObject.class), params,
				new ApiCallbackAdapter<JsonObject>() {
					@Override
					public void onSuccess(JsonObject result) {
						// Runs on the main thread; the token and member are set before the
						// caller's onSuccess, so the caller already sees the new session through
						// getAccessToken and getLoginMember.
						accessToken = result.get("access_token").getAsString();
						loginMember = Util.getGson().fromJson(result.get("member"), Member.class);
						// The raw response is saved so init can restore the session on the next
						// start.
						PPDataCacheManager.putString(Utility.KEY_SHARED_LOGIN_INFO, result.toString());
						callback.onSuccess(loginMember);
					}

					@Override
					public void onError(Throwable e) {
						// On failure any previous session is left as it was.
						callback.onError(e);
					}
				});
	}

	/**
	 * Shared by logout and unregister: the local session and its cached copy are cleared only when
	 * the server call succeeds, and stay on error.
	 */
	private void sessionEnd(String rawUrl, Map<String, Object> params, final ApiCallbackAdapter<Boolean> callback) {
		call(PPCore.<Boolean>api(HttpMethod.POST, rawUrl, ApiAuthType.TOKEN_AUTH, Boolean.class), params, new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				clearSession();
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		});
	}

	public void logout(ApiCallbackAdapter<Boolean> callback) {
		sessionEnd("/member/logout", null, callback);
	}

	public void unregister(ApiCallbackAdapter<Boolean> callback) {
		sessionEnd("/member/unregister", null, callback);
	}

	/**
	 * Unlike logout, revoke leaves the local session in place.
	 */
	public void revoke(String provider, ApiCallbackAdapter<Boolean> callback) {
		call(PPCore.<Boolean>api(HttpMethod.POST, "/member/revoke", ApiAuthType.TOKEN_AUTH, Boolean.class),
				Util.newMap("provider", provider), callback);
	}

	public void checkOldMember(String token1, String token2, ApiCallbackAdapter<JsonObject> callback) {
		// Uses app credentials, so it works without a logged-in member.
		call(PPCore.<JsonObject>api(HttpMethod.POST, "/member/{app_id}/check", ApiAuthType.APP_AUTH, JsonObject.class),
				Util.newMap("token1", token1, "token2", token2), callback);
	}

	public void connect(String provider, String credential, boolean force, ApiCallbackAdapter<JsonObject> callback) {
		// force is sent as the YN constant's name.
		call(PPCore.<JsonObject>api(HttpMethod.POST, "/member/connect", ApiAuthType.TOKEN_AUTH, JsonObject.class),
				Util.newMap("provider", provider, "credential", credential, "force", YN.getYN(force).name()), callback);
	}

	public void getProfileAll(ApiCallbackAdapter<ProfileAll> callback) {
		call(PPCore.<ProfileAll>api(HttpMethod.GET, "/profile/all", ApiAuthType.TOKEN_AUTH, ProfileAll.class), null, callback);
	}

	public void getProfileNickname(ApiCallbackAdapter<HashMap<String, String>> callback) {
		call(PPCore.<HashMap<String, String>>api(HttpMethod.GET, "/profile/nickname", ApiAuthType.TOKEN_AUTH,
				new TypeToken<HashMap<String, String>>() {}.getType()), null, callback);
	}

	public void getProfileGender(ApiCallbackAdapter<HashMap<String, String>> callback) {
		call(PPCore.<HashMap<String, String>>api(HttpMethod.GET, "/profile/gender", ApiAuthType.TOKEN_AUTH,
				new TypeToken<HashMap<String, String>>() {}.getType()), null, callback);
	}

	public void getProfileArea(final ApiCallbackAdapter<MyArea> callback) {
		call(PPCore.<MyArea>api(HttpMethod.GET, "/profile/area", ApiAuthType.TOKEN_AUTH, MyArea.class), null, new ApiCallbackAdapter<MyArea>() {
			@Override
			public void onSuccess(MyArea result) {
				// Caches the area name for getAreaName before passing the result on.
				areaName = result.getAreaName();
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		});
	}

	public void getContactInvitationMessage(boolean isLocalSms, boolean isReview, ApiCallbackAdapter<SMSMessage> callback) {
		call(PPCore.<SMSMessage>api(HttpMethod.GET, "/invitation/message", ApiAuthType.TOKEN_AUTH, SMSMessage.class),
				Util.newMap("is_local_sms", YN.getYN(isLocalSms).name(), "is_review", YN.getYN(isReview).name()), callback);
	}

	public void contactInvite(ApiCallbackAdapter<ContactInvitation> callback, boolean rewardOnly, String snsUserSrl, String rewardId,
			boolean isReview) {
		call(PPCore.<ContactInvitation>api(HttpMethod.POST, "/invitation/contact", ApiAuthType.TOKEN_AUTH, ContactInvitation.class),
				Util.newMap("reward_only", YN.getYN(rewardOnly).name(), "sns_user_srl", snsUserSrl, "reward_id", rewardId, "is_review",
						YN.getYN(isReview).name()), callback);
	}

	public void agreeAdvertise(boolean advertise, boolean advertiseNight, String extra, ApiCallbackAdapter<JsonObject> callback) {
		// This path template names appId, supplied in params as config.appId, rather than the
		// app_id that appParams adds.
		call(PPCore.<JsonObject>api(HttpMethod.POST, "/eula/{appId}/agree", ApiAuthType.TOKEN_AUTH, JsonObject.class),
				Util.newMap("appId", config.appId, "advertise", YN.getYN(advertise).name(), "advertise_night",
						YN.getYN(advertiseNight).name(), "extra", extra), callback);
	}

	public void getBanners(String bannerType, ApiCallbackAdapter<JsonArray> callback) {
		call(PPCore.<JsonArray>api(HttpMethod.GET, "/banner/{app_id}", ApiAuthType.TOKEN_AUTH, JsonArray.class),
				appParams("banner_type", bannerType), callback);
	}

	public void registerPushToken(String pushToken, boolean pushAllow, ApiCallbackAdapter<RegisterTokenResult> callback) {
		call(PPCore.<RegisterTokenResult>api(HttpMethod.POST, "/gcm/{app_id}/register/2", ApiAuthType.TOKEN_AUTH, RegisterTokenResult.class),
				appParams("push_token", pushToken, "push_allow", YN.getYN(pushAllow).name()), callback);
	}

	public void getPushTopics(ApiCallbackAdapter<List<PushTopic>> callback) {
		call(PPCore.<List<PushTopic>>api(HttpMethod.GET, "/gcm/{app_id}/topics", ApiAuthType.TOKEN_AUTH,
				new TypeToken<List<PushTopic>>() {}.getType()), appParams(), callback);
	}

	public void setPushTopic(String topicName, boolean subscribe, ApiCallbackAdapter<Boolean> callback) {
		call(PPCore.<Boolean>api(HttpMethod.POST, "/gcm/{app_id}/topic", ApiAuthType.TOKEN_AUTH, Boolean.class),
				appParams("topic_name", topicName, "subscribe", YN.getYN(subscribe).name()), callback);
	}

	public void requestOnestoreIapPayload(String inAppId, String userPayload, String tid, ApiCallbackAdapter<IAPRequest> callback) {
		call(PPCore.<IAPRequest>api(HttpMethod.POST, "/onestore/{app_id}/payload", ApiAuthType.TOKEN_AUTH, IAPRequest.class),
				appParams("inapp_id", inAppId, "user_payload", userPayload, "tid", tid), callback);
	}

	public void requestOnestoreVerifyAfterPayment(String applicationId, IAPRequest iapRequest, String txid, String receipt,
			ApiCallbackAdapter<IAPResult> callback) {
		// pay_id is taken from the IAPRequest given in.
		call(PPCore.<IAPResult>api(HttpMethod.POST, "/onestore/{app_id}/verify", ApiAuthType.TOKEN_AUTH, IAPResult.class),
				appParams("application_id", applicationId, "pay_id", iapRequest.getPayId(), "txid", txid, "receipt", receipt), callback);
	}

	/**
	 * Asks the platform about a payment saved on the device.
	 */
	public void requestOnestoreVerify(String applicationId, String payId, ApiCallbackAdapter<IAPResult> callback) {
		// A GET with application_id and pay_id as parameters; pay_id has the same name as the
		// path's {pay_id} placeholder.
		call(PPCore.<IAPResult>api(HttpMethod.GET, "/onestore/{app_id}/payment/{pay_id}", ApiAuthType.TOKEN_AUTH, IAPResult.class),
				appParams("application_id", applicationId, "pay_id", payId), callback);
	}

	public void finishPurchase(String payId, ApiCallbackAdapter<Boolean> callback) {
		call(PPCore.<Boolean>api(HttpMethod.POST, "/payment/{app_id}/finish", ApiAuthType.TOKEN_AUTH, Boolean.class),
				appParams("pay_id", payId), callback);
	}

	public void registerProductOfGooglePlayMarketV3(String elk, String orders, ApiCallbackAdapter<List<GoogleIAPResult>> callback) {
		// The result is a list, typed through TypeToken so Gson builds GoogleIAPResult elements.
		call(PPCore.<List<GoogleIAPResult>>api(HttpMethod.POST, "/googleplay/{app_id}/register/3", ApiAuthType.TOKEN_AUTH,
				new TypeToken<List<GoogleIAPResult>>() {}.getType()), appParams("elk", elk, "orders", orders), callback);
	}

	/**
	 * The game's own call to a platform path; tokenAuth sends the member's access token, otherwise
	 * the app's credentials.
	 */
	public void request(HttpMethod method, String url, Map<String, Object> params, boolean tokenAuth, ApiCallbackAdapter<String> callback) {
		// The CustomUrlRequest answers a String, so the game gets the data JSON unparsed.
		call(new CustomUrlRequest(method, url, tokenAuth ? ApiAuthType.TOKEN_AUTH : ApiAuthType.APP_AUTH), params, callback);
	}

	public void executeElk_CustomSend(String eventName, String message) {
		// Fire and forget: the plain ApiCallbackAdapter ignores success and only logs errors;
		// member_id is 0 before login.
		call(new CompositeUrlRequest<Boolean>(HttpMethod.POST, "/log/elk", ApiAuthType.APP_AUTH, Boolean.class),
				Util.newMap("event_name", eventName, "message", message, "member_id", getMemberId()), new ApiCallbackAdapter<Boolean>());
	}

	public void executeGraylog(int level, String tag, String message, Map<String, Object> extra) {
		// Same fire-and-forget pattern as executeElk_CustomSend; extra is sent as a nested map
		// value.
		call(new CompositeUrlRequest<Boolean>(HttpMethod.POST, "/log/graylog", ApiAuthType.APP_AUTH, Boolean.class),
				Util.newMap("level", level, "tag", tag, "message", message, "extra", extra), new ApiCallbackAdapter<Boolean>());
	}
}
