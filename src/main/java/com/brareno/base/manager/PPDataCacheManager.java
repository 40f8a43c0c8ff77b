package com.brareno.base.manager;

import android.content.SharedPreferences;

import com.brareno.core.internal.PPCore;

/**
 * String cache kept in the same SharedPreferences file as ui.internal.Utility ("pp_shared"), so a
 * key such as "isPushAllow" has one store.
 */
public class PPDataCacheManager {
	private static final String PREF_NAME = "pp_shared";

	/**
	 * Needs PPCore initialised first; mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences getPref() {
		return PPCore.getInstance().getCtx().getSharedPreferences(PREF_NAME, 0);
	}

	public static String getString(String key, String defValue) {
		return getPref().getString(key, defValue);
	}

	/**
	 * apply writes to disk later, but getString sees the value at once.
	 */
	public static void putString(String key, String value) {
		getPref().edit().putString(key, value).apply();
	}

	public static void remove(String key) {
		getPref().edit().remove(key).apply();
	}
}
