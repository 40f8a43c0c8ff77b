/*
 * Small Android helpers for the SDK's screens: locking the orientation from the config, a yes/no
 * dialog that must be answered, and opening a URL in another app.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.brareno.core.internal.PPCore;

public class UIHelper {
	private static final String SDK_VERSION = "1.0.0";

	/**
	 * @param configOrientation PPConfig.ScreenOrientation.configOrientation: 2 landscape, 1 portrait,
	 *            3 sensor landscape
	 */
	public static void doRotateScreen(Activity activity, int configOrientation) {
		// Any value other than 1 and 3, including 2 and unknown values, locks landscape.
		switch (configOrientation) {
		case 1:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 3:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		default:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	public static void doRotateScreenIncludingSensorLandscape(Activity activity) {
		doRotateScreen(activity, PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation);
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static AlertDialog makeCustomYesNoDiag(Context ctx, String message, DialogInterface.OnClickListener listener,
			int yesTextId, int noTextId) {
		// Both buttons share listener, which tells them apart by its which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE); setCancelable(false) stops the back key or an
		// outside touch from dismissing the dialog.
		return new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(yesTextId, listener)
				.setNegativeButton(noTextId, listener).setCancelable(false).create();
	}

	public static void openUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
