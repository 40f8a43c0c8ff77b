package com.brareno.push;

import android.content.Context;

import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.api.model.PushTopic;

import java.util.List;

/**
 * Remote push: the FCM token, the push-allow flag and the topics the device listens to.
 */
public interface PPPushRemote {

	public void updatePushAllow(boolean allow);

	public boolean isPushAllow();

	public void getSubscribedToTopicPush(PPCallbackAdapter<List<PushTopic>> callback);

	/**
	 * Device-side only: PPImpl.setpushgroup updates the platform first and calls this on success.
	 */
	public void subscribeToTopic(String topicName);

	public void unsubscribeFromTopic(String topicName);

	/**
	 * The token comes back through the callback, not as a return value.
	 */
	public void requestFcmToken(Context ctx, PPCallbackAdapter<String> callback);
}
