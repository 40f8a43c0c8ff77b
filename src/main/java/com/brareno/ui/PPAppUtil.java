package com.brareno.ui;

import android.content.Context;

/**
 * Reads the host app's resources by name.
 */
public class PPAppUtil {

	/**
	 * The app's string resource of that name, or null when the app has none.
	 */
	public static String getString(Context ctx, String name) {
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		// getIdentifier returns 0 when the app has no string of that name.
		return id == 0 ? null : ctx.getString(id);
	}
}
