/*
 * Connects the app's push setup to Firebase Cloud Messaging and the platform core. requestFcmToken
 * fetches a token off the caller's path through a PPTask. registerPushToken then caches the token
 * with its update time and sends it to PPCore together with the stored push-allow flag. The topic
 * lists in PPCore's reply drive subscribeToTopic and unsubscribeFromTopic. The token, its time and
 * the allow flag are strings in PPDataCacheManager under fixed keys, so the getters, setters and
 * removers here share one store. Topic calls initialize Firebase on demand and report synchronous
 * failures through executeElk_CustomSend.
 */
package com.brareno.push.internal;

import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.Util;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.util.PPFcmUtil;

import java.util.List;

import org.json.JSONObject;

public class PPPushRemoteImpl implements PPPushRemote {
	/**
	 * The token and its time are removed together by deletePushToken, while the allow flag is
	 * cleared only by removePushAllow.
	 */
	private static final String KEY_PUSH_TOKEN = "pp_push_token";
	private static final String KEY_PUSH_TOKEN_UPT_DT = "pp_push_token_upt_dt";
	private static final String KEY_PUSH_ALLOW = "isPushAllow";

	private static PPLogger logger = PPLoggerManager.getLogger(PPPushRemote.class);

	/**
	 * Gets the FCM token, keeps it with its time and registers it with the platform, then listens
	 * to the topics the platform names and stops listening to the ones it drops.
	 */
	public void registerPushToken(Context ctx, final PPCallbackAdapter<Boolean> callback) {
		requestFcmToken(ctx, new PPCallbackAdapter<String>() {
			@Override
			public void onSuccess(String token) {
				// The cache is written before the platform call, so the new token stays stored
				// even if registration fails; the time is epoch milliseconds as a decimal string.
				PPDataCacheManager.putString(KEY_PUSH_TOKEN, token);
				PPDataCacheManager.putString(KEY_PUSH_TOKEN_UPT_DT, Long.toString(System.currentTimeMillis()));
				// The allow flag is read at this moment; updatePushAllow only writes the cache, so
				// a later change reaches the platform only on the next registration.
				PPCore.getInstance().registerPushToken(token, isPushAllow(), new ApiCallbackAdapter<RegisterTokenResult>() {
					@Override
					public void onSuccess(RegisterTokenResult result) {
						logger.i("registerPushToken, result : %s", result);
						// Subscriptions are requested before unsubscriptions, and topic errors are
						// caught inside those methods, so the callback reports isRegister whatever
						// the topic calls did.
						for (String topic : result.getSubscription()) {
							subscribeToTopic(topic);
						}
						for (String topic : result.getUnsubscription()) {
							unsubscribeFromTopic(topic);
						}
						callback.onSuccess(result.isRegister());
					}

					@Override
					public void onError(Throwable e) {
						// Non-PPException errors are wrapped so the caller's onFail always
						// receives a PPException.
						callback.onFail(e instanceof PPException ? (PPException) e : new PPException(e));
					}
				});
			}

			@Override
			public void onFail(PPException e) {
				callback.onFail(e);
			}
		});
	}

	/**
	 * Returns null when nothing is cached, for example before the first successful fetch or after
	 * deletePushToken.
	 */
	public String getPushToken() {
		return PPDataCacheManager.getString(KEY_PUSH_TOKEN, null);
	}

	public void deletePushToken() {
		PPDataCacheManager.remove(KEY_PUSH_TOKEN);
		PPDataCacheManager.remove(KEY_PUSH_TOKEN_UPT_DT);
	}

	@Override
	public void updatePushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        setPushAllow(allow);
	}

	/**
	 * Firebase푸시설정 조회
	 * 기본 푸시 알림을 허용한다.
	 */
	@Override
	public boolean isPushAllow() {
		// A missing key defaults to "true", so push counts as allowed until set otherwise; any
		// stored value other than exactly "true" reads as false.
		String allow = PPDataCacheManager.getString(KEY_PUSH_ALLOW, "true");
		return ("true".equals(allow));
	}

	/**
	 * 푸시 토픽 구독리스트
	 */
	@Override
	public void getSubscribedToTopicPush(final PPCallbackAdapter<List<PushTopic>> callback) {
		// Passes the server's list straight through, with the same error wrapping as
		// registerPushToken.
		PPCore.getInstance().getPushTopics(new ApiCallbackAdapter<List<PushTopic>>() {
			@Override
			public void onSuccess(List<PushTopic> result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				callback.onFail(e instanceof PPException ? (PPException) e : new PPException(e));
			}
		});
	}

	/**
	 * 푸시 토픽 구독
	 */
	@Override
	public void subscribeToTopic(String topicName) {
		// Initializes the default Firebase app with the core context when none exists yet, so
		// FirebaseMessaging.getInstance has an app to bind to.
		if (FirebaseApp.getApps(PPCore.getInstance().getCtx()).isEmpty()) {
			FirebaseApp.initializeApp(PPCore.getInstance().getCtx());
		}

		try {
			// Only exceptions thrown synchronously are caught here; the outcome of the returned
			// Firebase task is not observed.
			FirebaseMessaging.getInstance().subscribeToTopic(topicName);
		}catch(Exception e) {
			e.printStackTrace();
			try {
				// Names the release from VERSION_CODES; any exception here, including
				// e.getMessage() being null below, falls to the inner catch and the report is dropped.
				final String deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Util.getSdkName();
				// The report holds member id, exception message and device string, and is sent
				// under the tag "subscribeFromTopic".
				JSONObject elkmessage = new JSONObject();
				elkmessage.put("member_id",PPCore.getInstance().getMemberId());
				elkmessage.put("error_message",e.getMessage().toString());
				elkmessage.put("device_info",deviceinfo);
				PPCore.getInstance().executeElk_CustomSend("subscribeFromTopic",String.valueOf(elkmessage));
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}

	/**
	 * 푸시 토픽 구독 취소
	 */
	@Override
	public void unsubscribeFromTopic(String topicName) {
		if (FirebaseApp.getApps(PPCore.getInstance().getCtx()).isEmpty()) {
			FirebaseApp.initializeApp(PPCore.getInstance().getCtx());
		}
		try {
			// Mirrors subscribeToTopic, with the report tagged "unsubscribeFromTopic".
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
		}catch(Exception e) {
			e.printStackTrace();
			try {
				final String deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Util.getSdkName();
				JSONObject elkmessage = new JSONObject();
				elkmessage.put("member_id",PPCore.getInstance().getMemberId());
				elkmessage.put("error_message",e.getMessage().toString());
				elkmessage.put("device_info",deviceinfo);
				PPCore.getInstance().executeElk_CustomSend("unsubscribeFromTopic",String.valueOf(elkmessage));
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}

	private void setPushAllow(boolean allow) {
        // Boolean.toString yields "true" or "false", matching the exact string comparison in
        // isPushAllow.
        PPDataCacheManager.putString(KEY_PUSH_ALLOW, Boolean.toString(allow));
	}

	public void removePushAllow() {
		// After removal isPushAllow falls back to its default of true.
		PPDataCacheManager.remove(KEY_PUSH_ALLOW);
	}

	@Override
	public void requestFcmToken(Context ctx, final PPCallbackAdapter<String> callback) {
		// PPTask runs doWork on the default task pool and hands the token or the thrown
		// PPException to the callback.
		PPTask<Context, String> pushTask = new PPTask<Context, String>(callback) {
			@Override
			protected String doWork(Context ctx) throws PPException {
				return PPFcmUtil.getFcmToken(ctx);
			}
		};
		pushTask.executeDefaultTaskPool(ctx);
	}

}
