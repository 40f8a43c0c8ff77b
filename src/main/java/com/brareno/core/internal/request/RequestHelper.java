package com.brareno.core.internal.request;

import android.net.Uri;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for building request URLs from a template and a parameter map.
 */
public class RequestHelper {
	/**
	 * Matches {name}; group 1 is the name, which may hold any character but '}'.
	 */
	private static final Pattern PATH_VARIABLE = Pattern.compile("\\{([^}]+)\\}");

	/**
	 * Fills each {name} of rawUrl with the URL-encoded parameter of that name; with remove, the
	 * used parameters leave the map so they are not sent again.
	 */
	public static String setPathVariables(String rawUrl, Map<String, Object> params, boolean remove) {
		Matcher m = PATH_VARIABLE.matcher(rawUrl);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			Object value = params.get(name);
			// A missing or null parameter fails the whole URL rather than leaving the braces in
			// it.
			if (value == null) {
				throw new IllegalArgumentException("no value for path variable " + name + " of " + rawUrl);
			}
			// The value is URL-encoded and inserted literally, e.g. {id} with "a b" becomes a%20b.
			m.appendReplacement(sb, Matcher.quoteReplacement(Uri.encode(value.toString())));
			// Removal happens per match, so with remove set a name used twice in rawUrl finds no
			// value the second time.
			if (remove) {
				params.remove(name);
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
