package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * PPCallbacks of the calls whose answer comes back without them (logout, invitations). A key is
 * in use from put until JSONManager takes its callback out to answer.
 */
public class CallbackManager {
	public static final String LOGOUT = "logout";
	public static final String SEND_INVITATION = "send_invitation";
	public static final String SHARE_INVITATION = "share_invitation";

	/**
	 * One callback per key: a second put before take replaces the first, which then never hears an
	 * answer.
	 */
	private static final Map<String, PPCallback> callbacks = new HashMap<String, PPCallback>();

	public static synchronized boolean inUse(String key) {
		return callbacks.containsKey(key);
	}

	public static synchronized void put(String key, PPCallback callback) {
		callbacks.put(key, callback);
	}

	/**
	 * Removing here answers each callback at most once; null when the key is not in use.
	 */
	public static synchronized PPCallback take(String key) {
		return callbacks.remove(key);
	}
}
