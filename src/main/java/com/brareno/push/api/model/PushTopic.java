package com.brareno.push.api.model;

/**
 * A push topic of the app and whether the member listens to it.
 */
public class PushTopic {
	/**
	 * Handed to the game through Util's Gson, as topic_name and subscribed.
	 */
	String topicName;
	boolean subscribed;
}
