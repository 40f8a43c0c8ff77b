package com.brareno.core.internal.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the SDK; gson is the single instance all model parsing uses.
 */
public class Util {
	/**
	 * Prefixed to ANDROID_ID before hashing; changing it changes every device id the SDK sends.
	 */
	private static final String SECURE_ID_SALT = "pplus_secure_id";

	/** Server field names are snake_case; the models' fields are camelCase. */
	private static final Gson gson = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	/** Locale codes the platform knows, sent as local_cd. */
	public enum LocaleCode {
		KO, EN, JA, ZH, TH, ES, DE, FR
	}

	/**
	 * @param keyValues alternating keys and values
	 */
	public static Map<String, Object> newMap(Object... keyValues) {
		// LinkedHashMap keeps the pairs in the order given.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Stops at i + 1 < length, so a trailing key without a value is dropped: newMap("a", 1,
		// "b") gives {a=1}. A key that is not a String makes the cast throw.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static Map<String, Object> copyMap(Map<String, Object> map) {
		// A shallow copy: the values are shared with map.
		return new LinkedHashMap<String, Object>(map);
	}

	/** The name in Build.VERSION_CODES of this device's SDK level, or the level itself when none has it. */
	public static String getSdkName() {
		// The first public constant whose value equals SDK_INT gives the name.
		for (Field field : Build.VERSION_CODES.class.getFields()) {
			try {
				if (field.getInt(null) == Build.VERSION.SDK_INT) {
					return field.getName();
				}
			} catch (IllegalAccessException e) {
				// public constants: cannot happen
			}
		}
		// Falls back to the bare number, e.g. "34", when no constant matches.
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static Gson getGson() {
		return gson;
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// Close failures are logged at debug level only and never thrown.
			PPLog.d("close failed: " + e);
		}
	}

	public static LocaleCode getLocaleCode() {
		try {
			// Only the language counts, so ko_KR and ko_US both give KO; Locale.ROOT keeps the
			// upper-casing independent of the device's locale.
			return LocaleCode.valueOf(Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			// Languages outside LocaleCode fall back to EN.
			return LocaleCode.EN;
		}
	}

	/**
	 * The device id, salted and hashed, so the raw id never leaves the device.
	 */
	public static String getSaltSecureId(Context ctx) {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// The salt goes before the id; a null androidId is concatenated as the text null.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((SECURE_ID_SALT + androidId).getBytes("UTF-8"));
			// %064x pads the 256-bit digest to 64 hex digits, keeping leading zeros BigInteger
			// drops; signum 1 keeps the value positive.
			return String.format("%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			// SHA-256 and UTF-8 are required on every Java platform, so this is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The e-mail of the first Google account on the device, or null when there is none or the
	 * accounts may not be read.
	 */
	public static String getEmail(Context ctx) {
		try {
			Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
			// Only the first account is used, in the order AccountManager returns them.
			return accounts.length > 0 ? accounts[0].name : null;
		} catch (SecurityException e) {
			// Being refused the accounts yields null, the same as having none.
			return null;
		}
	}

	public static String getAppVersion(Context ctx) {
		try {
			String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			// Never returns null: a missing version name or any lookup failure gives "".
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
