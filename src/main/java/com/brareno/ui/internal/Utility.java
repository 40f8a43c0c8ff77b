/*
 * Static helpers for an Android UI layer. They cover view sizing and text formatting, date and
 * label text, and one private SharedPreferences file. That file holds policy-consent flags,
 * promotion-banner hide days, scheduled local alarms and pending purchase transactions. Most
 * methods reach the application context through PPCore.getInstance(), so the core must be
 * initialised before they run. A pending transaction is a sorted string map serialised with Gson
 * under a key chosen by the configured PG. generateTransaction seals each one with a SHA-1 hash,
 * and checkHash recomputes that hash. Purchase retry, invitation, profile and logout flows finish
 * asynchronously and report through JSONManager or a delegate rather than through return values.
 */
package com.brareno.ui.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AlarmSavedData;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.PPProperties;
import com.brareno.ui.R;
import com.brareno.ui.billing.onestore.PPPurchaseOnestore;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; getLastPlayedTxt uses it to step back from
	 * local midnight one day at a time.
	 */
	static final long oneDayInMilliSeconds = 86400000L;
	/**
	 * Eleven days, 11 × 86,400,000 = 950,400,000 ms. Beyond this age getLastPlayedTxt stops using
	 * relative wording and prints a formatted date.
	 */
	static final long elevenDayInMilliSeconds = 950400000L;
	/**
	 * Suffix placed after a truncated argument in ellipsizeCustom. Its width is reserved before
	 * the argument is cut, so the suffix always fits.
	 */
	private static final String ellipStr = "... ";
	/**
	 * Namespace for AttributeSet lookups in getString, so only android:-prefixed attributes are
	 * read.
	 */
	private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

	/**
	 * Name of the one preference file behind every setPref, getPref and getSharedPref call here.
	 * All keys below share it, so a new key must not reuse an existing name.
	 */
	private static final String KEY_SHARED_PREF = "pp_shared";
	public static final String KEY_SHARED_SNS_OAUTH_PROVIDER = "snsOAuthProvider";
	public static final String KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN = "snsOAuthProviderAccessToken";
	public static final String KEY_SHARED_IS_AGREE_PUBLISHER_POLICY = "isAgreePublisherPolicy";
	public static final String KEY_SHARED_IS_AGREE_PRIVACY_POLICY = "isAgreePrivacyPolicy";
	public static final String KEY_SHARED_IS_AGREE_ADVERTISE = "isAgreeAdvertisePolicy";
	public static final String KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT = "isAgreeAdvertiseNightPolicy";
	public static final String KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";
	public static final String KEY_SHARED_AGREE_ADVERTISE_DATE = "agreeAdvertisePolicyDate";
	public static final String KEY_SHARED_IS_DEVICE_USED = "isDeviceUsed";
	public static final String KEY_SHARED_LOGIN_INFO = "KEY_SHARED_LOGIN_INFO";
	public static final String KEY_SHARED_ALARM = "KEY_SHARED_ALARM";
	public static final String KEY_SHARED_CERTIFICATION_INFO = "KEY_SHARED_CERT_INFO";
	public static final String KEY_SHARED_BANNER_TODAY_HIDE = "KEY_SHARED_BANNER_TODAY_HIDE";
	public static final String KEY_SHARED_BANNER_PAYLOAD = "KEY_SHARED_BANNER_PAYLOAD";

	/**
	 * Preference keys that hold the whole pending-transaction map; sharedPreferenceName picks one
	 * of them from the configured PG.
	 */
	public static final String TOKENKEY_SHARED_TSTORE_TRANSACTION = "tstore_transaction";
	public static final String TOKENKEY_SHARED_ONESTORE_TRANSACTION = "onestore_transaction";
	public static final String TOKENKEY_MEMBER_ID = "member_id";
	public static final String TOKENKEY_INAPP_ID = "inapp_id";
	public static final String TOKENKEY_CURRENT_TIME = "current_time";
	public static final String TOKENKEY_PAY_ID = "pay_id";
	public static final String TOKENKEY_PAY_DT = "pay_dt";
	/**
	 * The private entry goes into the map only while a hash is computed and is removed straight
	 * after. It therefore affects every hash but is never stored with a transaction.
	 */
	public static final String TOKENKEY_PRIVATE_KEY = "private";
	public static final String TOKENKEY_PRIVATE_VALUE = "YOUR_PRIVATE_HASH_SALT";
	public static final String TOKENKEY_HASH = "hash";
	public static final String TOKENKEY_TIME_STAMP  = "time_stamp";
	public static final String TOKENKEY_APPLICATION_ID  = "application_id";
	public static final String TOKENKEY_TID  = "tid";
	public static final String TOKENKEY_PURCHASE_TOKEN  = "purchase_token";
	public static final String TOKENKEY_TXID  = "txid";
	public static final String TOKENKEY_RECEIPT  = "receipt";
	public static final String TOKENKEY_APP_ID = "app_id";
	public static final String TOKENKEY_USER_PAYLOAD = "user_payload";
	public static final String TOKENKEY_DEVELOPER_PAYLOAD = "developer_payload";
	public static final String TOKENKEY_PRODUCT_TYPE = "product_type";
	public static final String TOKENKEY_SECTION_GOOGLE = "section_google";

	public static final String TOKENKEY_SIGNED_DATA = "signed_data";
	public static final String TOKENKEY_SIGNATURE = "signature";
	public static final String TOKENKEY_SECTION_MODE_EXTRA = "extra_payment";
	public static final String TOKENKEY_SECTION_MODE_GOOGLE = "google_payment";

	/**
	 * Field names of each {signedData, signature} object built by getAccArrayParamsOne and
	 * convertToGoogleOrder.
	 */
	public static final String API_CALL_PARAM_SIGNED_DATA = "signedData";  
	public static final String API_CALL_PARAM_SIGNATURE = "signature";

	/**
	 * Typeface that setGlobalFont applies to every TextView it reaches.
	 */
	public static final Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;
	
	/**
	 * Cached display density; -1 means not yet read. The first convertDpToPx call fills it, and
	 * every later call ignores its own Resources argument.
	 */
	private static float dpToPxRatio = -1;

	/**
	 * Sets the list's height to the sum of its rows plus the dividers between them, then requests
	 * layout. It does nothing when no adapter is attached. With isRowHasSameHeight it measures one
	 * header and one content row and multiplies, instead of measuring every row. Each row comes
	 * from getView with a null convertView, so this creates one fresh view per measured row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, boolean isRowHasSameHeight) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;
			if (isRowHasSameHeight) {

				// Header rows come first in the adapter, so the first content row sits at index
				// headerCount.
				int contentRowStartIdx = listView.getHeaderViewsCount();
				int contentRowCount = listAdapter.getCount() - contentRowStartIdx;

				if (listView.getHeaderViewsCount() > 0) {

					// Header height is estimated from row 0 times the header count. Example: 2
					// headers of 40 px, 5 content rows of 60 px and a 1 px divider give 80 + 300 +
					// 1 × 6 = 386 px, since the adapter count is 7.
					totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView)) * listView.getHeaderViewsCount();
				}

				if (contentRowCount > 0) {
					totalHeight += getListViewRowHeight(listAdapter.getView(contentRowStartIdx, null, listView)) * contentRowCount;
				}
				// n rows have n − 1 gaps between them, so only that many divider heights are
				// added.
				totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);

			} else {
				// Without the same-height hint every row is built and measured on its own. This
				// costs time in proportion to the row count but copes with rows of mixed height.
				for (int i = 0; i < listAdapter.getCount(); i++) {
					totalHeight += getListViewRowHeight(listAdapter.getView(i, null, listView));
				}

				totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Returns the natural height of a row view. A view built without a parent has no LayoutParams.
	 * It is given MATCH_PARENT width and its current height, or WRAP_CONTENT when that is
	 * negative, so measure has params to read.
	 */
	private static int getListViewRowHeight(View listItem) {

		if (listItem.getLayoutParams() == null) {

			int height = listItem.getHeight();
			if (height < 0) {
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}

		// measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so the view reports the
		// height it wants with no width limit.
		listItem.measure(0, 0);
		return listItem.getMeasuredHeight();

	}	

	/**
	 * Multiplies by density and rounds to the nearest pixel. Example: density 1.5 and 10 dp give
	 * 15 px; density 2.0 and 12.5 dp give 25 px. The result is logged on every call.
	 */
	public static int convertDpToPx(float dp, Resources r) {
		if (dpToPxRatio < 0) {
			dpToPxRatio = r.getDisplayMetrics().density;
			
		}
		int px = Math.round(dpToPxRatio * dp);
		PPLog.d("pplus", "dp" + dp + "-> px" + px);
		return px;
	}

	/**
	 * Reads android:attrName from XML attributes. A resource reference is resolved to its string.
	 * A literal is returned as written, and an absent attribute yields null from
	 * getAttributeValue. If the referenced string is missing for the current configuration, the
	 * resource entry name is returned instead.
	 */
	public static String getString(Resources res, AttributeSet attrs, String attrName) {
		int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, attrName, -1);
		String text;
		if (resId == -1) {
			text = attrs.getAttributeValue(ANDROID_SCHEMA, attrName);	
		} else {
			try {
				text = res.getString(resId);	
			} catch (Resources.NotFoundException e) {
				// Example: a reference to R.string.title_label with no matching string yields the
				// text "title_label".
				text = res.getResourceEntryName(resId);
				PPLog.d("pplus", "resource not found. need localization?" + text);

			}
		}

		return text;
	}

	/**
	 * will return R.string.id name if resource not found. Otherwise, that
	 * string.
	 * 
	 * @param res
	 * @param resId
	 * @return
	 */
	public static String getResourceSafely(Resources res, int resId) {
		String text;
		try {
			text = res.getString(resId);	
		} catch (Resources.NotFoundException e) {
			text = res.getResourceEntryName(resId);
		}
		return text;
	}

	/**
	 * Configure a TextView to format its text with the given arguments.
	 * The original text is kept in the view's tag as the format string.
	 *
	 * @param view
	 * @param args
	 */
	public static void applyFormatArg(final TextView view, Object... args) {
		// On the first call the view's current text is saved as the tag, and later calls format
		// from that saved template rather than from already formatted text. The tag must be null
		// or a String, or the cast throws ClassCastException.
		String formatStr = (String) view.getTag();
		if (formatStr == null) {
			view.setTag(view.getText().toString());
			formatStr = view.getText().toString();
		}
		view.setText(String.format(formatStr, args));
	}

	/**
	 * Configure a TextView to format the text using a single argument,
	 * ellipsizing the argument if the result does not fit.
	 * Note: The text in the TextView must have a single formatted specifier (ie. '%s')
	 *
	 * @param view
	 * @param arg
	 */
	public static void applyFormatArgWithEllipsize(final TextView view, String arg) {
		// Uses the same tag caching as applyFormatArg. ellipsizeCustom reads the view's measured
		// width, so call this after the view has been laid out.
		String formatStr = (String) view.getTag();
		if (formatStr == null) {
			view.setTag(view.getText().toString());
			formatStr = view.getText().toString();
		}
		view.setText(ellipsizeCustom(view, formatStr, arg));
	}

	public static String getDateStr(Date date) {
		// A null date yields the localized "not found" string instead of throwing.
		return (date == null) ? PPCore.getInstance().getCtx().getResources().getString(R.string.pp_not_found) : date.toLocaleString();
	}

	/**
	 * @return <code>true</code> if and only if the language of locale setting is
	 *         Korean.
	 */
	public static boolean isKoreanLocale() {
		return Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage());
	}

	/**
	 * Ellipsize text for the given pattern string in TextView. Text in pattern
	 * String must be only one. (ex: "My name is %s.")
	 * 
	 * @param tv
	 * @param pattern
	 * @param arg
	 * @return text which is ellipsized.
	 */
	public static String ellipsizeCustom(TextView tv, String pattern, String arg) {
		// Removes every "%s" to leave the fixed part of the template. If the full string does not
		// fit, the space for the argument is what remains after this text and the ellipsis.
		String patternStr = pattern.replaceAll("%s", "");
		String totalStr = String.format(pattern, arg);
		int totalStrCount = totalStr.length();

		// Usable width is the measured width minus horizontal padding. Before the first layout the
		// measured width is 0, so nothing will fit.
		float tvWriteSize = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

		// breakText returns how many characters of totalStr fit in the width. A count below the
		// full length means the formatted text would overflow.
		int strCount = tv.getPaint().breakText(totalStr, true, tvWriteSize, null);
		if (strCount < totalStrCount) {

			float ellipAndPattenWidth = tv.getPaint().measureText(ellipStr + patternStr);
			// Example: pattern "My name is %s." with a long name. The name is cut to as many
			// characters as fit in the width left after "My name is ." and "... ", then "... " is
			// appended before formatting again.
			String ellipArg = arg.substring(0, tv.getPaint().breakText(arg, true, tvWriteSize - ellipAndPattenWidth, null)) + ellipStr;
			totalStr = String.format(pattern, ellipArg);
		}

		return totalStr;
	}

	/**
	 * Builds the "last played" label. A null date counts as today. Anything more than 11 days old
	 * gets a formatted date. Otherwise it is compared with local midnight and labelled today,
	 * yesterday or N days ago.
	 */
	public static String getLastPlayedTxt(Date lastLoginDt) {
		Resources r = PPCore.getInstance().getCtx().getResources();
		String txt;
		if (lastLoginDt == null) {
			txt = r.getString(R.string.pp_lastplay_today);
		} else {
			Calendar cal = Calendar.getInstance();
			long lastLoginTime = lastLoginDt.getTime();
			// Compares elapsed time with the 11-day limit using the current clock, before the
			// calendar is moved to midnight.
			if (cal.getTimeInMillis() - lastLoginTime > elevenDayInMilliSeconds) {
				txt = DateFormat.format(r.getString(R.string.pp_message_format_date), lastLoginDt).toString();
			} else {
				// Moves the calendar to today's 00:00:00 local time so the day buckets line up
				// with calendar days, not 24-hour windows from now.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				long todayStartTime = cal.getTimeInMillis();
				if (lastLoginTime >= todayStartTime) {
					txt = r.getString(R.string.pp_lastplay_today);
				} else if (lastLoginTime >= todayStartTime - oneDayInMilliSeconds) {
					txt = r.getString(R.string.pp_lastplay_yesterday);
				} else {
					// N = floor((midnight − last) / day) + 1. Example: a last login at 15:00 three
					// days ago is 2 days 9 h before midnight, so floor(2.375) + 1 = 3.
					int dayDiff = (int) ((todayStartTime - lastLoginTime) / oneDayInMilliSeconds) + 1;
					// Counting from midnight can reach 11 even when under 11 days have passed
					// since now. That case also falls back to the formatted date, so the labels
					// stop at 10 days ago.
					if (dayDiff >= 11) {
						txt = DateFormat.format(r.getString(R.string.pp_message_format_date), lastLoginDt).toString();
					} else {
						txt = r.getString(R.string.pp_lastplay_ndaysago, dayDiff);
					}
				}
			}
		}

		return txt;
	}

	public static String getAreaNameTxt(Resources r) {
		String areaName = PPCore.getInstance().getAreaName();
		if (areaName == null) {
			areaName = r.getString(R.string.pp_district_unknown);
		}

		return areaName;
	}

	public static BitmapDrawable getBitmapDrawable(int resId, Resources res) {
		return new BitmapDrawable(BitmapFactory.decodeResource(res, resId));
	}

	public static int[] getBigProfileImageCoord(Resources res) {
		int customImgCoordSize = res.getDimensionPixelSize(R.dimen.pp_img_profile_big);
		return new int[] { customImgCoordSize, customImgCoordSize };
	}

	/**
	 * A quantity of 0 is treated as 1. Other values are cast to int, so values outside the int
	 * range wrap.
	 */
	public static int getPPQuantity(long quantity) {
		return (quantity == 0) ? 1 : (int) quantity;
	}

	/**
	 * Opens the asset, decodes it and closes the stream. Returns null when the asset cannot be
	 * opened. If decoding fails, BitmapFactory returns null and the drawable wraps no bitmap.
	 */
	public static BitmapDrawable loadImgToAsset(Context context, String imgPath) {
		AssetManager am = context.getAssets();
		InputStream is;
		try {
			is = am.open(imgPath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));

		Util.closeQuietly(is);
		return drawable;
	}

	/**
	 * Returns true only for an HTTP 200 response. Any other status, a malformed URL or an I/O
	 * failure gives false. This is a blocking network call, so Android forbids it on the main
	 * thread.
	 */
	public static boolean checkHttpConnection(String sURL) {
		try {
			URL url = new URL(sURL);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
			try {
				if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			} finally {
				// Runs on every path after the connection opens, including the early return of
				// true.
				httpCon.disconnect();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * apply() writes to disk asynchronously, but the in-memory value is visible at once. The
	 * read-back logging in the consent setters depends on that.
	 */
	private static void setPref(Context ctx, String key, String val) {
		SharedPreferences.Editor editor = getSharedPref(ctx).edit();
		editor.putString(key, val);
		editor.apply();
	}

	private static String getPref(Context ctx, String key) {
		return getSharedPref(ctx).getString(key, null);
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app's user ID.
	 */
	private static SharedPreferences getSharedPref(Context ctx) {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);

	}	

	/**
	 * Returns the SHA-1 digest of the input as lowercase hex, or null if the algorithm is
	 * unavailable. generateTransaction and checkHash both depend on it giving the same output for
	 * the same string.
	 */
	private static String getSHA1(String input)   {

		String hex = null;
		try { 
			
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");


			// getBytes() uses the platform default charset, so hashes of non-ASCII text depend on
			// that charset being the same when stored and when checked.
			byte[] messageDigest = sha1.digest(input.getBytes());


			// Signum 1 makes the digest a non-negative number, so toString(16) has no minus sign.
			// Leading zero bytes are dropped, which the loop below compensates for.
			hex = new BigInteger(1,messageDigest).toString(16);

			// left-pad with '0' up to 32 characters
			while ( hex.length() < 32 ) {
				hex = "0" + hex;
			}

		} catch  (NoSuchAlgorithmException e)  {
			e.printStackTrace();
		}

		return hex;
	}

	/**
	 * Seals a transaction. The input is copied into a sorted map and any incoming hash is dropped.
	 * App id, member id, current time and the private entry are added, and the map is serialised
	 * and hashed. The hash is then stored and the private entry removed. The caller's map is not
	 * modified. A logged-in member is required, since getLoginMember() is dereferenced directly.
	 */
	public static TreeMap<String, String> generateTransaction(Map<String, String> param) {

		// TreeMap gives a fixed key order, so Gson produces the same JSON for the same entries.
		// checkHash relies on that to rebuild an identical string.
		TreeMap<String, String> tokenMap = new TreeMap<String, String>(param);
		tokenMap.remove(TOKENKEY_HASH);
		String appId = "" + PPCore.getInstance().getConfig().appId;
		// The "" + prefix turns the numeric ids into strings, matching the String values stored in
		// the map.
		String memberId = "" + PPCore.getInstance().getLoginMember().getMemberId();
		String stamp = "" +  System.currentTimeMillis();



		tokenMap.put(TOKENKEY_APP_ID, appId);
		tokenMap.put(TOKENKEY_MEMBER_ID, memberId);
		tokenMap.put(TOKENKEY_TIME_STAMP, stamp);
		// These keys overwrite same-named entries from param, so callers cannot supply their own
		// app id, member id or timestamp.
		tokenMap.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);



		// The JSON here contains the private entry and no hash entry. checkHash must rebuild
		// exactly this shape before comparing.
		String temp = Util.getGson().toJson(tokenMap);
		String hash = getSHA1(temp);

		tokenMap.put(TOKENKEY_HASH, hash);
		// Dropping the private entry after hashing means the saved transaction carries only the
		// hash.
		tokenMap.remove(TOKENKEY_PRIVATE_KEY);

		return tokenMap;
	}

	/**
	 * Loads the whole transaction map, adds or replaces the entry for transactionId, and writes
	 * the map back as one JSON string. The key used depends on the configured PG through
	 * sharedPreferenceName.
	 */
	public static void saveTransaction(String transactionId, TreeMap<String, String> transactionMap) {
		PPLog.i("saveTransaction!");

		TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
		transactionListMap.put(transactionId, transactionMap);
		String newTransactionList = Util.getGson().toJson(transactionListMap);

		String tokenkeySharedTransaction = sharedPreferenceName();						
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, tokenkeySharedTransaction, newTransactionList);

	}

	/**
	 * Asks the server to finish the purchase and deletes the local entry only when the server
	 * reports success. On failure the transaction stays stored so a later retry can find it. A
	 * null payId or an absent core does nothing.
	 */
	public static void removeTransaction(final String payId) {
		PPLog.i("pplus", "removeTransaction!");

		PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e("ppCore is null");
			return;
		}
		
		if(payId == null)
			return;

		// The callback may run later. It reloads the map from preferences rather than reusing any
		// map the caller holds, so it removes from the current stored state.
		PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				PPLog.d("finishPurchase error! pay_id:" + payId);
			}

			@Override
			public void onSuccess(Boolean result) {
				super.onSuccess(result);
				TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
				transactionListMap.remove(payId);
				String newTransactionList = Util.getGson().toJson(transactionListMap);
				Context ctx = PPCore.getInstance().getCtx();
				setPref(ctx,  sharedPreferenceName() , newTransactionList);
				PPLog.d("finishPurchase success! pay_id:" + payId);
			}});

	}

	/**
	 * Maps the PG setting to its transaction preference key. Only TSTORE and ONESTORE have keys;
	 * any other PG gets null, and callers then read and write under that null key.
	 */
	public static String sharedPreferenceName() {
		
		String name = null;
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		switch(pg) {
		case TSTORE:			
			name = TOKENKEY_SHARED_TSTORE_TRANSACTION;
			break;
		case ONESTORE:			
			name = TOKENKEY_SHARED_ONESTORE_TRANSACTION;							
			break;
		default:
			break;
		}
		
		return name;
	}

	/**
	 * Checks a stored transaction. It re-adds the private entry and removes the hash to rebuild
	 * the map generateTransaction hashed, compares digests, then puts the map back as it was. The
	 * map is changed during the call, so it must not be shared across threads. It must contain a
	 * hash entry, or hash.equals throws NullPointerException.
	 */
	public static boolean checkHash(TreeMap<String, String> transactionMap) {
		
		boolean result = false;
		// The timestamp, app id and member id saved at generation time are still in the map. Any
		// change to them, or to another field, changes the digest.
		transactionMap.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
		String hash = transactionMap.get(TOKENKEY_HASH);
		transactionMap.remove(TOKENKEY_HASH);
		String temp = Util.getGson().toJson(transactionMap);
		// Example: if a stored pay id were edited after saving, the recomputed digest would differ
		// and this returns false.
		if(hash.equals(getSHA1(temp))){
			result = true;
		}else {
			PPLog.d("[check] data is not consistent");			
		}
		
		transactionMap.remove(TOKENKEY_PRIVATE_KEY);
		transactionMap.put(TOKENKEY_HASH, hash);
		
		return result;
	}

	/**
	 * Returns the stored transaction map for the current PG key, never null unless Gson throws. A
	 * missing string, or one under 10 characters such as "{}", yields a new empty map without
	 * parsing. A parse that yields null or an empty map also resets the stored value to "{}".
	 */
	public static TreeMap<String, TreeMap<String, String>> getTransactionListMap() {


		String tokenkeySharedTransaction = sharedPreferenceName();						
		Context ctx = PPCore.getInstance().getCtx();
		String rawTransactionList = getPref(ctx, tokenkeySharedTransaction);

		TreeMap<String, TreeMap<String, String>> map = null;
		// The 10-character threshold lets the common empty value "{}" skip Gson entirely.
		if(rawTransactionList == null || rawTransactionList.length() < 10) {
			map = new TreeMap<String, TreeMap<String, String>>();
			return map;		
		}
		
		// protect null crash.
		map = Util.getGson().fromJson(rawTransactionList, new TypeToken<TreeMap<String, TreeMap<String,String>>>(){}.getType());
		// Resetting to "{}" means later loads take the short-string path above.
		if(map == null || map.size() == 0) {
			PPLog.d("pplus", "[check] data is null or size is 0");
			map = new TreeMap<String, TreeMap<String, String>>();
			setPref(ctx,  tokenkeySharedTransaction,  "{}" );
		}
					
		return map;
	}

	/**
	 * Looks up one transaction by id. An entry that exists but is empty is handed to
	 * removeTransaction, which asks the server to finish it, and null is returned as if the entry
	 * were absent.
	 */
	public static TreeMap<String, String> getTransactionMap(String transactionId) {

		TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
		TreeMap<String, String> transactionMap = transactionListMap.get(transactionId);

		if(transactionMap != null &&  transactionMap.size() == 0) {
			removeTransaction(transactionId);
			transactionMap = null;
		}

		return  transactionMap;		
	}

	/**
	 * Counts stored transactions that belong to the current app and logged-in member, are keyed by
	 * their own tid and pass checkHash. Entries of this app and member that fail either test are
	 * sent to removeTransaction. Entries for other apps or members are neither counted nor
	 * removed. Returns 0 when nothing is stored or nobody is logged in.
	 */
	public static int getValidTransactionCountByUser() {
		
		TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();

		if(transactionListMap.size() == 0)
			return 0;
		
		Member member = PPCore.getInstance().getLoginMember();
		
		if(member == null )
			return 0;

		String appId = "" + PPCore.getInstance().getConfig().appId;
		String memberId = "" + member.getMemberId();
		
		// Iteration is over the local copy. removeTransaction later works on a freshly loaded map,
		// so removal never changes the set being iterated.
		Iterator<String> keys = transactionListMap.keySet().iterator();
		int count = 0;
		while( keys.hasNext() ) {
			String key = keys.next();
			TreeMap<String, String> transactionMap = transactionListMap.get(key);		
			String appIdTemp = transactionMap.get(TOKENKEY_APP_ID);
			String memberIdTemp = transactionMap.get(TOKENKEY_MEMBER_ID);
			String tidTemp = transactionMap.get(TOKENKEY_TID);			
			
			// A missing app id or member id in an entry makes equals return false, so such entries
			// are skipped rather than removed.
			if( appId.equals(appIdTemp) && memberId.equals(memberIdTemp)) {
				// Key and tid must agree. An entry saved under a different id counts as invalid
				// even if its hash matches.
				if(key.equals(tidTemp) && checkHash(transactionMap)) {
					count++;
				}else {
					// clean up invalid transaction
					removeTransaction(key);
				}
			}

		}
		
		return count;
	}

	/**
	 * Retries unfinished purchases through the delegate. After 50 ms on the core handler it
	 * signals start, then dispatches by PG. PGs other than GOOGLEPLAY and ONESTORE get the end
	 * signal at once. On the ONESTORE path, onestoreRetryUnfinishedTransaction(null) sends the end
	 * signal itself when its list runs out.
	 */
	public static void checkUnfinishedTransaction() {
		// postDelayed returns immediately. The retry runs on the handler's thread, so the caller
		// is not blocked.
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			public void run() {
				callDelegateOnRetryUnfinishedPurchaseStart();

				PPConfig.PG pg =PPCore.getInstance().getConfig().optionalConfig.pg;
				// Only these two PGs have retry logic here; for every other PG the start signal is
				// followed straight away by end.
				if (pg != PPConfig.PG.GOOGLEPLAY && pg != PPConfig.PG.ONESTORE) { 
					callDelegateOnRetryUnfinishedPurchaseEnd();
				} else {

					if (pg == PPConfig.PG.GOOGLEPLAY) {
						GoogleplayUtil.retryUnfinishedTransaction();	
					} else if(pg ==  PPConfig.PG.ONESTORE) {
						onestoreRetryUnfinishedTransaction(null);
					}

				}
			}			
		}, 50);
	}
	/**
	 * Callback form of the retry. No delegate start or end signals are sent; the outcome reaches
	 * the callback through JSONManager.invokeOnRetryPurchase. PGs without retry support get a null
	 * list.
	 */
	public static void checkUnfinishedTransaction(final PPCallback callback) {
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			public void run() {
				PPConfig.PG pg =PPCore.getInstance().getConfig().optionalConfig.pg;
				if (pg != PPConfig.PG.GOOGLEPLAY && pg != PPConfig.PG.ONESTORE) {
					JSONManager.invokeOnRetryPurchase((List<Map<String, Object>>) null, callback);
				} else {
					if (pg == PPConfig.PG.GOOGLEPLAY) {
						GoogleplayUtil.retryUnfinishedTransaction(callback);	
					} else if(pg ==  PPConfig.PG.ONESTORE) {
						onestoreRetryUnfinishedTransaction(callback);
					}					
				}
			}			
		}, 50);
	}

	/**
	 * Passes every stored transaction to the callback at once, in key order. Entries are not
	 * filtered by member or checked by hash. The list is a new ArrayList, so the receiver may
	 * remove from it without touching the stored map.
	 */
	public static void queryInventory(final PPCallbackAdapter<List<TreeMap<String, String>>> callback) {
		PPLog.d("Query Inventory");
		// Each element is the value map from the stored map, so changes made to an element affect
		// that loaded map but are not saved.
		callback.onSuccess(new ArrayList<TreeMap<String,String>>(Utility.getTransactionListMap().values()));
	}

	/**
	 * With an empty inventory it reports completion at once: through the delegate when
	 * verifyCallback is null, otherwise with a null list. Otherwise it starts sequential
	 * verification with an empty result list.
	 */
	public static final void onestoreRetryUnfinishedTransaction(final PPCallback verifyCallback) {

		Utility.queryInventory(new PPCallbackAdapter<List<TreeMap<String, String>>>() {

			@Override
			public void onSuccess(List<TreeMap<String, String>> result) {

				// A null verifyCallback selects delegate mode throughout the chain below; a
				// non-null one selects callback mode.
				if (result.isEmpty()) {
					if (verifyCallback == null) {
						Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
					} else {
						JSONManager.invokeOnRetryPurchase((List<Map<String, Object>>)null, verifyCallback);
					}
				} else {
					List<Map<String, Object>> verifyList = new ArrayList<Map<String, Object>>();
					onestoreRequestVerify(result, verifyList, verifyCallback);	
				}
			}
		});
	}

	/**
	 * Verifies stored transactions one at a time. Each call takes the head of the list and sends
	 * one verify request. Every completion path calls this method again with the shorter list, so
	 * requests never overlap. When the list is empty, delegate mode signals end and callback mode
	 * passes the collected verifyList. The application id comes from the purchase init map, so
	 * PPImpl must be valid.
	 */
	private static void onestoreRequestVerify(final List<TreeMap<String, String>> inventoryList, final List<Map<String, Object>> verifyList, final PPCallback verifyCallback) {
		final String applicationId = (String) ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap().get("android_onestore_application_id");
		PPPurchaseOnestore purchase = new PPPurchaseOnestore();

		if (inventoryList.iterator().hasNext()) {
			// Removing the head shrinks the shared list. That is what ends the recursion when
			// every branch below calls back in.
			final TreeMap<String, String> map = inventoryList.remove(0);
			final IAPResult iAPResult = purchase.getIAPResult(map);
			final IAPRequest iAPRequest = purchase.getIAPRequest(map);

			// The verify request is built from the stored map alone; the first argument is passed
			// as null.
			purchase.requestVerify(null, applicationId, iAPRequest, new PPCallbackAdapter<IAPResult>() {

				@Override
				public void onSuccess(IAPResult result) {
					PPLog.d("requestVerify Done.");
					// Stored values win and the server response only fills blanks. Example: stored
					// token "" and response token "abc" gives "abc"; stored "xyz" stays "xyz".
					String purchaseToken = TextUtils.isEmpty(iAPResult.getPurchaseToken()) ? result.getPurchaseToken() : iAPResult.getPurchaseToken();
					String developerPayload = TextUtils.isEmpty(iAPResult.getDeveloperPayload()) ? result.getDeveloperPayload() : iAPResult.getDeveloperPayload();

					// Delegate mode reports each verified purchase at once. Callback mode collects
					// items and reports them all together at the end.
					if (verifyCallback == null) {
						JSONManager.invokeOnRetryPurchase(iAPResult.getInappId(), iAPResult.getOrderId(),
								iAPResult.getProductType(), iAPResult.getPayId(), developerPayload, iAPResult.getUserPayload(),
								purchaseToken, iAPResult.getTime(), false);
					} else {
						verifyList.add(JSONManager.makePurchaseItem(iAPResult.getInappId(), iAPResult.getOrderId(),
								iAPResult.getProductType(), iAPResult.getPayId(), developerPayload, iAPResult.getUserPayload(),
								purchaseToken, iAPResult.getTime(), false));
					}

					onestoreRequestVerify(inventoryList, verifyList, verifyCallback);
				}

				@Override
				public void onFail(PPException e) {
					// Only a cancel deletes the stored transaction, and only delegate mode raises
					// a purchase-fail event for it. Other failures and errors move on and leave
					// the entry stored for a later retry.
					if (e instanceof PPCancelException) {
						Utility.removeTransaction(iAPResult.getPayId());
						if (verifyCallback == null) {
							JSONManager.invokeOnPurchaseFail(iAPResult.getInappId() ,iAPResult.getTime() ,e);
						}
					}
					// Moving on after a failure keeps one bad transaction from blocking the rest.
					onestoreRequestVerify(inventoryList, verifyList, verifyCallback);
				}
				@Override
				public void onError(IAPResult result) {
					super.onError(result);
					onestoreRequestVerify(inventoryList, verifyList, verifyCallback);
				}

			});
		} else {
			// Empty list reached: the end of the chain in both modes.
			if (verifyCallback == null) {
				callDelegateOnRetryUnfinishedPurchaseEnd();
			} else {
				JSONManager.invokeOnRetryPurchase(verifyList, verifyCallback);
			}
		}
	}



	/**
	 * Consent flags are stored as "true" or "false" strings.
	 */
	public static void setAgreePublisherPolicy(boolean flag) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, ""+flag);
	}

	/**
	 * Only the exact string "true" counts as agreed. A missing key, "false" or an empty value all
	 * give false; the other is… getters below follow the same rule.
	 */
	public static boolean isAgreePublisherEula() {
		final Context ctx = PPCore.getInstance().getCtx();
		String result = getPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY);
		if( result != null &&  result.equals("true")) {
			return true;
		}

		return false;
	}

	public static void setAgreePrivacyPolicy(boolean flag) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, ""+flag);
	}

	public static boolean isAgreePrivacyEula() {
		final Context ctx = PPCore.getInstance().getCtx();
		String result = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
		if( result != null &&  result.equals("true")) {
			return true;
		}

		return false;
	}

	public static void setAgreeMobileServicePolicy(boolean flag) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, ""+flag);
	}

	public static boolean isAgreeMobileServiceEula() {
		final Context ctx = PPCore.getInstance().getCtx();
		String result = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		if( result != null &&  result.equals("true")) {
			return true;
		}

		return false;
	}

	/**
	 * Sets the mobile-service, privacy and publisher flags together; logout calls it with false to
	 * clear all of them.
	 */
	public static void setAgreeAllPolicy(boolean flag) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, ""+flag);
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, ""+flag);
		setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, ""+flag);
	}

	/**
	 * Sets only mobile-service and privacy. The read-back values are used only for the debug log.
	 */
	public static void setAgreePolicyMobilePrivacy(boolean flag) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, ""+flag);
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, ""+flag);		

		String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);

		PPLog.d("pplus", "setAgreePolicyMobilePrivacy, isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy);
	}

	/**
	 * Saves advertising consent. The night flag can be "true" only when adTermsAgree is true.
	 * Example: (false, true) stores "false" for night, while (true, true) stores "true". The
	 * timestamp is stored as a decimal string.
	 */
	public static void setAgreeAdvertise(boolean adTermsAgree, boolean adNightAgree, long timestamp) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE, ""+adTermsAgree);
		// Forcing night consent off whenever general advertising consent is off means
		// isAdvertiseNightTerm cannot be true while isAdvertiseTerm is false.
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT, ""+(adTermsAgree==true ? adNightAgree : false));
		setPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE, ""+timestamp);
		
		String isAdvertise = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE);
		String isAdvertiseNight = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
		String advertiseDate = getPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE);
		
		PPLog.d("pplus", "setAgreeAdvertise, isAdvertise:" + isAdvertise + ", isAdvertiseNight:" + isAdvertiseNight + ", advertiseDate:" + advertiseDate);
	}

	/**
	 * Local variant of setAgreeAdvertise.
	 * Also marks the mobile service and privacy policies as agreed.
	 */	
	public static void setAgreeAdvertiseLocal(boolean adTermsAgree, boolean adNightAgree, long timestamp) {
		final Context ctx = PPCore.getInstance().getCtx();
		
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "true");
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "true");
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE, ""+adTermsAgree);
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT, ""+(adTermsAgree==true ? adNightAgree : false));
		setPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE, ""+timestamp);
		
		String isMobileSvc = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		String isPrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);		
		String isAdvertise = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE);
		String isAdvertiseNight = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
		String advertiseDate = getPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE);
		
		PPLog.d("pplus", "setAgreeAdvertise, isAdvertise:" + isAdvertise + ", isAdvertiseNight:" + isAdvertiseNight + ", setAgreePolicyMobilePrivacy, isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy + ", advertiseDate:" + advertiseDate);
	}

	public static boolean isAdvertiseTerm() {
		final Context ctx = PPCore.getInstance().getCtx();
		String result = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE);
		if( result != null &&  result.equals("true")) {
			return true;
		}

		return false;
	}

	public static boolean isAdvertiseNightTerm() {
		final Context ctx = PPCore.getInstance().getCtx();
		String result = getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
		if( result != null &&  result.equals("true")) {
			return true;
		}

		return false;
	}

	/**
	 * Needs both mobile-service and privacy flags to equal "true". The publisher flag is not
	 * consulted here.
	 */
	public static boolean isAgreeAllEula() {
		final Context ctx = PPCore.getInstance().getCtx();
		String isMobileSvc= getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		String isPrivacy= getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);

		if(isMobileSvc != null  && isPrivacy != null && isMobileSvc.equals("true") && isPrivacy.equals("true")) {
			return true;
		} else {
			PPLog.d("pplus", "not exist agree eula ..., isMobileSvc:" + isMobileSvc + ", isPrivacy:" + isPrivacy);
		}

		return false;
	}

	/**
	 * Stored as "true" or "false"; see unsetDeviceUsed for the cleared state.
	 */
	public static void setDeviceUsed(boolean flag) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_DEVICE_USED, "" + flag);
	}
	
	/**
	 * Stores an empty string rather than removing the key. isDeviceUsed treats it as false, the
	 * same as a missing key.
	 */
	public static void unsetDeviceUsed() {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_DEVICE_USED, "");
	}

	public static boolean isDeviceUsed() {
		final Context ctx = PPCore.getInstance().getCtx();
		String result = getPref(ctx, KEY_SHARED_IS_DEVICE_USED);
		if( result != null && result.equals("true")) {
			return true;
		} else {
			PPLog.d("pplus", "not exist used flag...");
		}

		return false;
	}

	/**
	 * Turns integer property codes from PPProperties into typed values for five key groups. A key
	 * outside those groups, or a code without a case, returns the value unchanged, still as its
	 * original object. For a matched key the value must be an Integer: another type throws
	 * ClassCastException, and null throws NullPointerException on unboxing.
	 */
	public static Object checkEnumProperties(String key, Object value) {

		if (key.equals("external_platform_code")) {
			switch ((Integer) value) {
			case PPProperties.PPPlatformCode.KAKAO:
				value = PlatformCode.KAKAO;
				break;
			case PPProperties.PPPlatformCode.T_GAME_CENTER:
				value = PlatformCode.T_GAME_CENTER;
				break;
			case PPProperties.PPPlatformCode.DAUM:
				value = PlatformCode.DAUM;
				break;
			case PPProperties.PPPlatformCode.NAVER:
				value = PlatformCode.NAVER;
				break;
			case PPProperties.PPPlatformCode.BAND:
				value = PlatformCode.BAND;
				break;
			}
		} else if (key.equals("log_level")) {
			switch ((Integer) value) {
			case PPProperties.PPLogLevel.DEBUG:
				value = LogLevel.DEBUG;
				break;
			case PPProperties.PPLogLevel.ERROR:
				value = LogLevel.ERROR;
				break;
			}

		} else if (key.equals("target_server")) {
			switch ((Integer) value) {
			case PPProperties.PPTargetServer.DEV:
				value = PPConfig.ApiServer.DEV;
				break;
			case PPProperties.PPTargetServer.QA:
				value = PPConfig.ApiServer.QA;
				break;
			case PPProperties.PPTargetServer.REAL:
				value = PPConfig.ApiServer.REAL;
				break;
			case PPProperties.PPTargetServer.TQ:
				value = PPConfig.ApiServer.TQ;
				break;
			}
		} else if (key.equals("android_screen_orientation") || key.equals("android_csboard_orientation")) {
			switch ((Integer) value) {
			case PPProperties.PPAndroidScreenOrientation.LANDSCAPE:
				value = PPConfig.ScreenOrientation.LANDSCAPE;
				break;
			case PPProperties.PPAndroidScreenOrientation.PORTRAIT:
				value = PPConfig.ScreenOrientation.PORTRAIT;
				break;
			case PPProperties.PPAndroidScreenOrientation.SENSOR_LANDSCAPE:
				value = PPConfig.ScreenOrientation.SENSOR_LANDSCAPE;
				break;
			}
		} else if (key.equals("android_target_market")) {
			switch ((Integer) value) {
			case PPProperties.PPAndroidTargetMarket.GOOGLEPLAY:
				value = PPConfig.PG.GOOGLEPLAY;
				break;
			case PPProperties.PPAndroidTargetMarket.NSTORE:
				value = PPConfig.PG.NSTORE;
				break;
			case PPProperties.PPAndroidTargetMarket.ONESTORE:
				value = PPConfig.PG.ONESTORE;
				break;
			// Unmapped market codes fall through and stay Integers, so callers must accept either
			// type for this key.
			default:
				break;
			}
		}

		return value;
	}

	/**
	 * Maps an ApiFailException result code to a localized message, testing each known code in
	 * turn. An unmatched code returns null, so callers need their own fallback text. resultCode
	 * must not be null, since equals is called on it.
	 */
	public static String getLoginErrorString(Context ctx, ApiFailException e) {

		String text = null;
		if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) { // auto login failed.
			text = ctx.getString(R.string.pp_pmang_error_msg_auto_login_auth_member);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_REGISTER_REQUIRE.code)) { // auto login, member register required.
			text = ctx.getString(R.string.pp_pmang_error_msg_auth_register_require); 
		} else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) { // login failed. 
			text = ctx.getString(R.string.pp_pmang_error_msg_auth_member);
		}else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_DUP_EMAIL.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_dup_email);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_INVALID_NICKNAME.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_invalid_nickname);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_sleep_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_UNREGISTER_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_unregister_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_SUSPENDED_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_suspended_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_EXTRA_PASSWORD_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_extra_password_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_CHILD_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_fraud_child_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_fraud_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_BLOCK_GAME_ACCOUNT.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_block_game_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_RESTRICTED_EMAIL.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_restricted_userid);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_email);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MIN.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_email_min);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MAX.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_email_max);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_password);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MIN.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_min);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MAX.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_max);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_nsequence);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_password_nrepeat);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME.code)) { 
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MIN.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_min);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MAX.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_max);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUM.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_nnum);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_nnumrepeat);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_illegal_nickname_nsonsonant_vowel);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_NICKNAME_CHANGE_EXCEEDED.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_nickname_change_exceeded);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
			text = ctx.getString(R.string.pp_pmang_error_msg_wrong_password_count_exceeded);
		}

		return text;
	}
	/**
	 * Returns false if either singleton lookup throws. Otherwise it returns true when checkLogin
	 * is false, or PPImpl's login state when it is true. The cast assumes getInstanceIfValid
	 * returns a PPImpl.
	 */
	public static boolean checkValidInstance(boolean checkLogin) {
		boolean valid =  false;

		try {
			PPImpl.getInstanceIfValid();
			PPCore.getInstance();
		} catch(Exception e) {
			return valid;
		}

		if(checkLogin == false) {
			valid = true;
		}else {
			valid =  ((PPImpl)PPImpl.getInstanceIfValid()).isLogin();
		}

		return valid;
	}

	/**
	 * Reports a completed store purchase only when the PG is ONESTORE and a non-empty stored
	 * transaction exists for the pay id. Inapp id, time, user payload and pay id come from
	 * storage. Developer payload, token and subscription fields come from the result. Other PGs
	 * and missing entries do nothing.
	 */
	public static void verifyStoreAfterPurchase(IAPResult result) {
		String purchaseId  = result.getPayId();
		PPLog.d("pplus_iap", "call verifyStore : "+ purchaseId);

		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		
		switch(pg) {
		case ONESTORE: {
			Map<String, String> data = Utility.getTransactionMap(purchaseId);
			if(data != null &&  data.size() > 0) {

				final String inappId = data.get(Utility.TOKENKEY_INAPP_ID);
				final String time = data.get(Utility.TOKENKEY_CURRENT_TIME);
				// The stored time must be a decimal number. A missing or non-numeric value makes
				// Long.valueOf throw NumberFormatException.
				final long ltime = Long.valueOf(time);

				final String tid = purchaseId; 
				final String userPayload = data.get(Utility.TOKENKEY_USER_PAYLOAD);
				final String payId = data.get(Utility.TOKENKEY_PAY_ID);

				String developerPayload = result.getDeveloperPayload();
				String purchaseToken = result.getPurchaseToken();
				String subs_auto_renewing_yn = result.getSubs_auto_renewing_yn();
				String subs_start_datetime = result.getSubs_start_datetime();
				String subs_expire_datetime = result.getSubs_expire_datetime();
				
				JSONManager.invokeOnPurchase(	inappId,
												tid,
												null,
												payId,
												developerPayload,
												userPayload,
												purchaseToken,
												ltime, 
												subs_auto_renewing_yn, 
												subs_start_datetime, 
												subs_expire_datetime,
												false);

			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Same report as the IAPResult form but built entirely from the stored transaction. The three
	 * subscription fields are passed as empty strings, since storage does not hold them.
	 */
	public static void verifyStoreAfterPurchase(String purchaseId) {

		PPLog.d("pplus_iap", "call verifyStore : "+ purchaseId);

		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		
		switch(pg) {
		case ONESTORE: {
			Map<String, String> data = Utility.getTransactionMap(purchaseId);
			if(data != null &&  data.size() > 0) {

				final String inappId = data.get(Utility.TOKENKEY_INAPP_ID);
				final String time = data.get(Utility.TOKENKEY_CURRENT_TIME);
				final long ltime = Long.valueOf(time);

				final String applicationId = data.get(Utility.TOKENKEY_APPLICATION_ID);
				final String txid = data.get(Utility.TOKENKEY_TXID);
				final String receipt = data.get(Utility.TOKENKEY_RECEIPT);

				final String tid = purchaseId; 
				final String userPayload = data.get(Utility.TOKENKEY_USER_PAYLOAD);
				final String payId = data.get(Utility.TOKENKEY_PAY_ID);


				// Developer payload and token are read from storage here, where the other overload
				// takes them from the store result.
				final String developerPayload = data.get(Utility.TOKENKEY_DEVELOPER_PAYLOAD);
				final String purchaseToken = data.get(Utility.TOKENKEY_PURCHASE_TOKEN);
				
				
				JSONManager.invokeOnPurchase(	inappId,
												tid,
												null,
												payId,
												developerPayload,
												userPayload,
												purchaseToken,
												ltime, "",  "",  "",
												false);

			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Appends one {signedData, signature} object to accArray, creating the array when null, and
	 * returns it. On JSONException it returns null and the array is discarded. org.json's put
	 * removes a key whose value is null, so a null argument leaves that field out.
	 */
	public static JSONArray getAccArrayParamsOne(JSONArray accArray , final String signedData , final String signature ) {

		try {			
			if(accArray == null )
				accArray = new JSONArray();

			{
				JSONObject arrayData = new JSONObject();
				arrayData.put(API_CALL_PARAM_SIGNED_DATA, signedData);
				arrayData.put(API_CALL_PARAM_SIGNATURE, signature);

				accArray.put(arrayData);
			}


		} catch (JSONException e) {
			PPLog.e("[makeWrapGoogPayParamsObject]", e);
			accArray = null;
		}

		return accArray;

	}

	/**
	 * Builds {"orders":[{"signedData":…,"signature":…}]} as a string with one element. It returns
	 * "" if JSON building throws.
	 */
	public static String  convertToGoogleOrder(final String signedData , final String signature) {

		String s = "";

		JSONObject arrayData = new JSONObject();
		JSONArray accArray = new JSONArray();
		JSONObject  ordersObject = new JSONObject();

		try {		

			arrayData.put(API_CALL_PARAM_SIGNED_DATA, signedData);
			arrayData.put(API_CALL_PARAM_SIGNATURE, signature);
			accArray.put(arrayData);
			ordersObject.put("orders",accArray);	

		} catch (JSONException e) {
			return s; 
		}	
	
		s = ordersObject.toString();
	
		return  s;

	}

	/**
	 * Both delegate signals log and return when PPImpl or its delegate is missing, so the retry
	 * flow still completes without a delegate.
	 */
	public static void callDelegateOnRetryUnfinishedPurchaseStart() {
		PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();
		if (ppImpl == null) {
			PPLog.e("PPImpl is null in RetryUnfinishedPurchaseStart");
			return;
		}
		PPDelegate delegate = ppImpl.getDelegate();
		if (delegate == null) {
			PPLog.e("PPDelegate is null in RetryUnfinishedPurchaseStart");
			return;
		}

		delegate.onRetryUnfinishedPurchaseStart();
	}

	public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
		PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();
		if (ppImpl == null) {
			PPLog.e("PPImpl is null in onRetryUnfinishedPurchaseEnd");
			return;
		}
		PPDelegate delegate = ppImpl.getDelegate();
		if (delegate == null) {
			PPLog.e("PPDelegate is null in onRetryUnfinishedPurchaseEnd");
			return;
		}

		delegate.onRetryUnfinishedPurchaseEnd();
	}


	/**
	 * Records an invitation on the server and reports the outcome through JSONManager's invitation
	 * success or failure events.
	 */
	public static void contactInviteByPPServer(boolean rewardOnly, final String snsUserSrl, final String rewardId, final boolean isReview) {

		PPCore.getInstance().contactInvite(new ApiCallbackAdapter<ContactInvitation>() {
			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnSendInvitationFail(e);
			}

			@Override
			public void onSuccess(ContactInvitation result) {
				JSONManager.invokeOnSendInvitation();
			}

		}, rewardOnly, snsUserSrl, rewardId, isReview);	
	}

	public static boolean isEnableLocalInvitation(Activity act,String encPhoneNumber) {
		// local invitation check is disabled
		return false;
	}

	/**
	 * Gets the invitation text from the server, sends it by SMS and waits for the sent-status
	 * broadcast. On RESULT_OK it records the reward on the server and inserts a copy into the sent
	 * SMS provider. Any other status, or an exception while sending, reports failure. The receiver
	 * is registered on act and unregistered when the first status arrives.
	 * SmsManager.sendTextMessage needs the SEND_SMS permission.
	 */
	public static void sendInvitation(final Activity act, final String phoneNumber, final String snsUserSrl, final String rewardId,
			final boolean isReview) {
		PPCore.getInstance().getContactInvitationMessage(true, isReview, new ApiCallbackAdapter<SMSMessage>() {

			// Turns SmsManager result codes into readable names for the log only; unknown codes
			// become "UNKNOWN:" plus the number.
			private String getResultMessage(int code) {
				switch (code) {
				case Activity.RESULT_OK:
					return "RESULT_OK";
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					return "RESULT_ERROR_GENERIC_FAILURE";
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					return "RESULT_ERROR_RADIO_OFF";
				case SmsManager.RESULT_ERROR_NULL_PDU:
					return "RESULT_ERROR_NULL_PDU";
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					return "RESULT_ERROR_NO_SERVICE";
				case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
					return "RESULT_ERROR_LIMIT_EXCEEDED";
				case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
					return "RESULT_ERROR_FDN_CHECK_FAILURE";
				default:
					return "UNKNOWN:" + code;
				}
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnSendInvitationFail(e);
			}

			@Override
			public void onSuccess(SMSMessage result) {
				final String smsMessage = result.getMessage();
				PPLog.d("send local sms");
				SmsManager sms = SmsManager.getDefault();
				// Request code 0 with FLAG_ONE_SHOT makes the sent intent deliverable once. Its
				// action must match the IntentFilter registered below.
				PendingIntent smsPendingIntent = PendingIntent.getBroadcast(act, 0, new Intent("ACTION_SMS_INVITATION"), PendingIntent.FLAG_ONE_SHOT);

				// Unregistering first means a repeated status broadcast is not handled a second
				// time.
				final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						act.unregisterReceiver(this);
						int resultCode = getResultCode();
						PPLog.d("SmsManager result:" + getResultMessage(resultCode));
						switch (getResultCode()) {
						case Activity.RESULT_OK: {
							// rewardOnly = true, and the server is told only after the radio
							// reports the message as sent.
							Utility.contactInviteByPPServer(true, snsUserSrl, rewardId, isReview);
							ContentValues values = new ContentValues();
							values.put("address", phoneNumber);
							values.put("body", smsMessage);
							act.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
							break;
						}
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
							if (intent != null && intent.hasExtra("errorCode")) {
								PPLog.d("SmsManager errorCode:" + intent.getStringExtra("errorCode"));
							}
							// falls through to the failure callback
						default:
							JSONManager.invokeOnSendInvitationFail(getResultCode());
							break;
						}
					}
				};
				// Registered before sendTextMessage so the status broadcast cannot arrive before a
				// receiver exists.
				act.registerReceiver(smsReceiver, new IntentFilter("ACTION_SMS_INVITATION"));

				// If sending throws, no status broadcast will follow, so the receiver is removed
				// here and failure is reported directly.
				try {
					sms.sendTextMessage(phoneNumber, null, smsMessage, smsPendingIntent, null);
				} catch (Exception e) {
					PPLog.d("local sms send Exception :" + e.toString());
					act.unregisterReceiver(smsReceiver);
					JSONManager.invokeOnSendInvitationFail(e);
				}
			}
		});
	}

	/**
	 * Approximate day count: year * 365 + day of year.
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getTotalDays() {
		long now = System.currentTimeMillis();

		// Pattern "D" gives the day of the year, 1–366, in the default time zone.
		SimpleDateFormat dayOfYear = new SimpleDateFormat("D");
		String strDayOfYear = dayOfYear.format(new Date(now));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String strNow = sdf.format(new Date(now));

		// Example: day 60 of 2024 gives 2024 × 365 + 60 = 738,820. The last day of a leap year and
		// 1 January after it both map to (year + 1) × 365 + 1, so that one value repeats.
		long totalDays = Long.parseLong(strNow) * 365; 
		long currentTotalDays = totalDays + Long.parseLong(strDayOfYear);

		return currentTotalDays;
	}

	/**
	 * A Korean default language gets year-month-day with Korean unit characters; every other
	 * language gets MM-dd-yyyy.
	 */
	public static String getTodayStr() {
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf;
		if ( Locale.getDefault().getLanguage().equals("ko") )
			sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
		else
			sdf = new SimpleDateFormat("MM-dd-yyyy");
		return sdf.format(new Date());
	}
	
	/**
	 * Chooses a date pattern by country code. TH gives dd/MM/yyyy, KR, TW and CN get
	 * year-month-day with unit characters, and null or any unlisted code keeps MM-dd-yyyy.
	 */
	public static String getTodayStr_multiLanguage(String nation_cd)
	{
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

        if("KR".equals(nation_cd)) {
        	sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        } else if("JP".equals(nation_cd)) {
        	sdf = new SimpleDateFormat("MM-dd-yyyy");
        } else if("TH".equals(nation_cd)) {
        	sdf = new SimpleDateFormat("dd/MM/yyyy");
        } else if("TW".equals(nation_cd) || "CN".equals(nation_cd)) {
        	sdf = new SimpleDateFormat("yyyy年MM月dd日");
        } else if("CN".equals(nation_cd)) {
        	sdf = new SimpleDateFormat("yyyy年MM月dd日");
        }  else if("ES".equals(nation_cd)||"DE".equals(nation_cd)||"FR".equals(nation_cd)) {
        	sdf = new SimpleDateFormat("MM-dd-yyyy");
        }
        
		return sdf.format(new Date());
	}

	/**
	 * 30일 지난 데이터는 지운다.
	 */
	public static void initPromotionBannerUserSet(Context ctx) {

		// Example: today 738,820 gives a limit of 738,790. An entry holding 738,789 is removed and
		// one holding 738,790 is kept. The pruned map is written back every time, even when
		// nothing changed.
		Map<Long, Long> mapUserSet = loadPromotionBannerUserSet(ctx);
		long currentTotalDays = Utility.getTotalDays();
		// Days are in getTotalDays units, so this limit is correct only where those units are
		// consecutive.
		long limitedDay = currentTotalDays - 30;
		ArrayList<Long> arrRemove = new ArrayList<Long>();

		for (Long key : mapUserSet.keySet()) {
			Long value = mapUserSet.get(key);
			if (value < limitedDay) {
				arrRemove.add(key);
			}
		}

		for (Long key : arrRemove) {
			mapUserSet.remove(key);
		}
        
		String strNewBannerSet = Util.getGson().toJson(mapUserSet);
		setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, strNewBannerSet);		
	}

	/**
	 * 금일 프로모션 배너를 더이상 보지 않고자할때 배너 아이디와 날짜를 가지로 있는다
	 * @param bannerId
	 */
	public static void savePromotionBannerUserSet(Context ctx, long bannerId, long invalidDay) {
        
		// Stores or replaces the hide day for this banner id. invalidDay must be in getTotalDays
		// units, because canPopupBanner compares it with that value and keeps the banner hidden
		// through that day.
		Map<Long, Long> mapUserSet = loadPromotionBannerUserSet(ctx);
		mapUserSet.put(bannerId, invalidDay);
		String strNewBannerSet = Util.getGson().toJson(mapUserSet);
		setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, strNewBannerSet);
        
	}

	/**
	 * Returns an empty HashMap when nothing is stored; otherwise Gson rebuilds the map with Long
	 * keys and values.
	 */
	public static Map<Long, Long> loadPromotionBannerUserSet(Context ctx) {
		
		String strBannerSet = getPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE);
		Map<Long, Long> mapUserSet;
		if (strBannerSet == null) {
			mapUserSet = new HashMap<Long, Long>(); 
		} else {
			mapUserSet = Util.getGson().fromJson(strBannerSet, new TypeToken<HashMap<Long, Long>>() {}.getType());
		}
        
		return mapUserSet;
	}

	/**
	 * Returns true when the banner has no hide entry. When its hide day has passed it also deletes
	 * the entry and saves. Example: invalidDay equal to today keeps the banner hidden; the next
	 * day it may show again and the entry is dropped.
	 */
	public static boolean canPopupBanner(Context ctx, long bannerId) {

		boolean canPopup = true;
		Map<Long, Long> mapUserSet = loadPromotionBannerUserSet(ctx);
		Long invalidDay = mapUserSet.get(bannerId);
		if (invalidDay != null){
			long totalDays = Utility.getTotalDays();
			// A strict less-than means the banner stays hidden through the whole day stored.
			if (invalidDay < totalDays) {
				mapUserSet.remove(bannerId);
				String strNewBannerSet = Util.getGson().toJson(mapUserSet);
				setPref(ctx, KEY_SHARED_BANNER_TODAY_HIDE, strNewBannerSet);
			} else {
				canPopup = false;
			}
		}
 
		return canPopup;
	}	
	
	/**
	 * Gets the invitation text from the server and opens a share chooser with it as plain text.
	 */
	public static void shareInvitation(final Activity act, final boolean isReview) {
		PPCore.getInstance().getContactInvitationMessage(false, isReview, new ApiCallbackAdapter<SMSMessage>() {

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnShareInvitationFail(e);
			}

			@Override
			public void onSuccess(SMSMessage result) {
				PPLog.d("share invitation");
				Intent msg = new Intent(Intent.ACTION_SEND);
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				msg.putExtra(Intent.EXTRA_TEXT, result.getMessage());
				msg.putExtra(Intent.EXTRA_TITLE, act.getString(R.string.pp_friend_invite));
				msg.setType("text/plain");
				// Success is reported once the chooser is launched, not when the user actually
				// shares, since no result is awaited.
				act.startActivity(Intent.createChooser(msg, act.getString(R.string.pp_share)));
				JSONManager.invokeOnShareInvitation();
			}

		});
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data and 0 for neither. The starting value of 1 is always
	 * overwritten. A null NetworkInfo reached in the checks, as on a device without that
	 * transport, ends in the catch with 0.
	 */
	public static int checkNetworkStatus() {
		int status=1;
		
		ConnectivityManager connMgr = (ConnectivityManager) PPCore.getInstance().getCtx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
		try{
			// Wi-Fi is tested first, so a device with both connected reports 1.
			if (wifi.isConnected()) {
				PPLog.d("WIFI connected");
				status = 1;
			        
			} else if (mobile.isConnected()) {
				PPLog.d("MOBILE connected");
				status = 2;
			} else {
				PPLog.d("ELSE connected");
				status = 0;
		    	}
		} catch(NullPointerException e)
		{
			PPLog.d("Null");
			status = 0;
		}

		return  status;
	}
	
	/**
	 * Walks the view tree depth first and sets PP_DEFAULT_FONT on each TextView child, which
	 * includes subclasses such as Button and EditText. The root view itself is never changed, even
	 * if it is a TextView. A null root is only logged.
	 */
	public static void setGlobalFont(View view)
	{
		if( view != null )
		{
			// Only ViewGroups have children to visit; a plain View root ends the walk at once.
			if ( view instanceof ViewGroup ){
				ViewGroup vg = (ViewGroup) view;
				int len = vg.getChildCount();
		        
				for (int i=0 ; i < len ; i++ ) {
					View v = vg.getChildAt(i);
					if( v instanceof TextView){
						TextView tv = (TextView) v;
						tv.setTypeface(PP_DEFAULT_FONT);  
				        }
					setGlobalFont(v);
				}
			}
		}
		else
		{
			PPLog.e("pplus","setGlobalFont - This is null  ");
			return;
		}
	}
		
	/**
	 * Read-modify-write of the alarm map keyed by id, so saving an existing id replaces its
	 * record. aliveTime is the absolute epoch time in milliseconds at which the alarm fires.
	 */
	public static void saveAlarmData(Context ctx, int alarmId, long intervalTime, long aliveTime, String jsonMessage) {

		Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);
		alarmMap.put(alarmId, new AlarmSavedData(alarmId, intervalTime, aliveTime, jsonMessage));
		String strAlarm = Util.getGson().toJson(alarmMap);
		setPref(ctx, KEY_SHARED_ALARM, strAlarm);
	}

	public static void removeAlarmData(Context ctx, int alarmId) {
		
		Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);
		alarmMap.remove(alarmId);
		String strAlarm = Util.getGson().toJson(alarmMap);
		setPref(ctx, KEY_SHARED_ALARM, strAlarm);
	}

	public static void removeAllAlarmData(Context ctx) {
		
		Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);
		alarmMap.clear();
		String strAlarm = Util.getGson().toJson(alarmMap);
		setPref(ctx, KEY_SHARED_ALARM, strAlarm);
	}
	
	/**
	 * Returns an empty HashMap when nothing is stored; otherwise Gson rebuilds a map with Integer
	 * keys.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, AlarmSavedData> loadAlarmData(Context ctx) {
        
		String strAlarm = getPref(ctx, KEY_SHARED_ALARM);
		Map<Integer, AlarmSavedData> alarmMap;
		if (strAlarm == null) {
			alarmMap = new HashMap<Integer, AlarmSavedData>(); 
		} else {
			alarmMap = Util.getGson().fromJson(strAlarm, new TypeToken<HashMap<Integer, AlarmSavedData>>() {}.getType());
		}
        
		return alarmMap;
	}


	/**
	 * Schedules a one-shot local alarm that broadcasts to the receiver class loaded by name. The
	 * intent carries the JSON message and local = true. The record is saved so reviveAlarm can
	 * schedule it again. AlarmManager.RTC does not wake a sleeping device; the alarm fires when
	 * the device next wakes. On any exception a report with member id, message, stored alarm count
	 * and device details goes to the core's custom send.
	 */
	public static void registerAlarm(Context ctx, int alarmId, long intervalTime, String jsonMessage) {
		
		AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

		try {
			Class GCMReceiverClass = Class.forName("com.brareno.PPReceiver");
			if(GCMReceiverClass != null) {
				Intent i = new Intent(ctx, GCMReceiverClass);
				i.setAction("com.brareno.push.local");
				i.putExtra("message", jsonMessage);
				i.putExtra("local", true);

				// The alarm id is the request code, so each id gets its own PendingIntent.
				// FLAG_UPDATE_CURRENT with the same id replaces the extras, and set() on an equal
				// PendingIntent replaces the earlier alarm.
				PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT);
				
				long startTime = System.currentTimeMillis();
				// Fires at now + intervalTime. Example: an interval of 3,600,000 fires one hour
				// after this call.
				am.set(AlarmManager.RTC, startTime + intervalTime ,pi);

				PPLog.d("registerAlarm:" + intervalTime + ", " + GCMReceiverClass.getName());
				// The stored alive time equals the trigger time, so reviveAlarm can work out how
				// much time is left.
				saveAlarmData(ctx, alarmId, intervalTime, startTime + intervalTime, jsonMessage);

			}		
			
		}catch (Exception e) {
			
			e.printStackTrace();
			// Reporting is wrapped in its own try so a failure while building the report cannot
			// escape this method.
			try
			{
				PPLog.e(e.getMessage().toString()); 
				Map<Integer, AlarmSavedData> pushList = loadAlarmData(ctx);
				PPLog.e(String.valueOf(pushList.size()));
				String deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " +
						Util.getSdkName();
				JSONObject message = new JSONObject();
				message.put("member_id", PPCore.getInstance().getMemberId());
				message.put("error_message", e.getMessage().toString());
				message.put("saved_Alarm_count", String.valueOf(pushList.size()));
				message.put("device_info", deviceinfo);
				PPCore.getInstance().executeElk_CustomSend("Alarm Exception", String.valueOf(message));			
			}catch(Exception x)
			{
				x.printStackTrace();
			}
		}
	}


	/**
	 * Same scheduling as registerAlarm, but it first adds "id": alarmId into the JSON message and
	 * sends push_id instead of local as an extra. If the message is not valid JSON it is sent
	 * unchanged.
	 */
	public static void registerAlarm_fcm(Context ctx, int alarmId, long intervalTime, String jsonMessage) {

		PPLog.e("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", alarmId + " " + intervalTime + " " + jsonMessage);
		
		try {
			// Example: {"title":"x"} with id 7 becomes {"title":"x","id":7}.
			JSONObject message = new JSONObject(jsonMessage);
			message.put("id", alarmId);
			jsonMessage = message.toString();
		} catch (JSONException e) {
			PPLog.e("invalid jsonMessage format: ", e);
		}

		try {
			Class GCMReceiverClass = Class.forName("com.brareno.PPReceiver");
			Intent i = new Intent(ctx, GCMReceiverClass);
			i.setAction("com.brareno.push.local");
			i.putExtra("push_id", alarmId);
			i.putExtra("message", jsonMessage);
			
			
			PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT); 
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			long aliveTime = System.currentTimeMillis() + intervalTime;
			long startTime = System.currentTimeMillis();
			// aliveTime and startTime come from two separate clock reads, so the stored time may
			// differ from the trigger time by a few milliseconds.
			am.set(AlarmManager.RTC, aliveTime, pi);
			PPLog.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", alarmId + " " + intervalTime + " " + jsonMessage);
			saveAlarmData(ctx,alarmId, intervalTime,startTime + intervalTime, jsonMessage);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Reschedules stored alarms, for example after the process or device restarts, and discards
	 * any due within the next minute or already past. A null context does nothing.
	 */
	public static void reviveAlarm(Context ctx) {
		PPLog.d("reviveAlarm");

		if (ctx == null) {
			return;
		}
		long curTime = System.currentTimeMillis();

		Map<Integer, AlarmSavedData> alarmMap = loadAlarmData(ctx);
		for (Integer alarmId : alarmMap.keySet()) {
			AlarmSavedData data = alarmMap.get(alarmId);
			// Example: alive at 10:00:00 and now 09:58:30 leaves 90 s, more than 60 s, so it is
			// scheduled again with an interval of 90,000 ms. At 09:59:30 only 30 s remain and the
			// record is dropped.
			if (curTime < data.getAliveTime() - (1000*60)) {
				registerAlarm(ctx, data.getAlarmId(), data.getAliveTime() - curTime, data.getJsonMessage());
				PPLog.d("resetAlarm " + alarmId + " : " + (data.getAliveTime() - curTime));
			} else {
				// removeAlarmData and registerAlarm each load their own copy from preferences, so
				// the map being iterated here is not modified.
				removeAlarmData(ctx, alarmId);
			}
		}
	}

	/**
	 * Cancels the alarm with this id and deletes its record. PendingIntent matching ignores
	 * extras, so rebuilding the component, action and request code is enough. FLAG_NO_CREATE
	 * returns null instead of creating a new PendingIntent when none exists. The record is removed
	 * either way.
	 */
	public static void cancelAlarm(int alarmId) {
		
		Context ctx =  PPCore.getInstance().getCtx();
		Class GCMReceiverClass = PPReceiver.class;

		if(GCMReceiverClass != null) {
			Intent i = new Intent(ctx, GCMReceiverClass);
			i.setAction("com.brareno.push.local");

			// Matches alarms set by registerAlarm and registerAlarm_fcm, since both use the same
			// component, action and request code.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
			if (pi != null) {
				((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
			}
			removeAlarmData(ctx, alarmId);
        }
	}

	/**
	 * Requests the matching PendingIntent with FLAG_NO_CREATE | FLAG_CANCEL_CURRENT and then
	 * deletes the stored record, so reviveAlarm will not schedule this id again.
	 */
	public static void cancelAlarm_fcm(int pushId) {
		Context ctx = PPCore.getInstance().getCtx();
	    PPLog.e("cancelPush, pushId : %d " + pushId);
		Intent i = new Intent(ctx, PPReceiver.class);
		i.setAction("com.brareno.push.local");
		PendingIntent.getBroadcast(ctx, pushId, i,  PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT);
		PPLog.e("Local push cancel, pushId : %d " + pushId);
		removeAlarmData(ctx, pushId);
	
	}

	/**
	 * Cancels every alarm whose id is in the stored map and then empties that map. Alarms
	 * scheduled without a stored record are not touched.
	 */
	public static void clearAllAlarms() {
		Context ctx = PPCore.getInstance().getCtx();
		Intent i = new Intent(ctx, PPReceiver.class);
		i.setAction("com.brareno.push.local");
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Map<Integer, AlarmSavedData> pushList = loadAlarmData(ctx);
		
		Set<Integer> key = pushList.keySet();
		for(Iterator<Integer> iterator = key.iterator(); iterator.hasNext(); ) 
		{ 
			int alarmId = iterator.next().intValue();
			// Flag 0 returns the existing PendingIntent for this id, or a new equal one. Either
			// way it matches what AlarmManager holds, so cancel works.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmId, i, 0);
			am.cancel(pi);
		}
		
		PPLog.d("Local push cancel, pushId : %d"," ALL" );
		removeAllAlarmData(ctx);
	
	}
	
	/**
	 * Finds the first receiver in this package that handles the C2DM RECEIVE action and loads its
	 * class. Returns null when there is none or when lookup or loading throws.
	 */
	private static Class getActiveGCMReceiver(Context ctx) {

		try {
            Intent i = new Intent();
            i.setAction("com.google.android.c2dm.intent.RECEIVE");
            i.addCategory(ctx.getPackageName());
            List<ResolveInfo> listInfo =  ctx.getPackageManager().queryBroadcastReceivers(i, 0);
            
            if (listInfo.size() > 0) {
                    String className = listInfo.get(0).activityInfo.name;
                    return Class.forName(className);
            }
		}catch(Exception e) {
            PPLog.d(e.toString());
            return null;
	    }

	    return null;
    }

    /**
     * The pattern alternates off and on durations in milliseconds, starting with a delay.
     * repeatParam is the index to repeat from, or -1 to play once. Failures such as a missing
     * VIBRATE permission are logged, not thrown.
     */
    public static void vibratePattern(long[] pattern,  int repeatParam) {
        PPLog.d("vibrate");
	    try { 
        	Vibrator vib = (Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
        	vib.vibrate(pattern, repeatParam);
        } catch (Exception e) {
                PPLog.e("vibrate pattern failed : " + e.toString());
        }
    }                           

    /**
     * Vibrates once for vTime milliseconds; failures are logged.
     */
    public static void vibrate(long vTime) {
        PPLog.d("vibrate vTime");
        try {
            Vibrator vib = (Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(vTime);
        } catch (Exception e) {
                PPLog.e("vibrate failed : " + e.toString());
        }
    }

    public static void vibrateCancel() {
        PPLog.d("vibrateCancel");
        try {
            Vibrator vib = (Vibrator) PPCore.getInstance().getCtx().getSystemService(Context.VIBRATOR_SERVICE);
            vib.cancel();
        } catch (Exception e) {
                PPLog.e("vibrate cancel failed : " + e.toString());
        }
    }
    
	/**
	 * Push is allowed by default: a flag never saved reads as true.
	 */
	public static void savePushAllow(boolean allow) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, "isPushAllow", Boolean.toString(allow));
	}

	public static boolean isPushAllow() {
		final Context ctx = PPCore.getInstance().getCtx();
		String sAllow = getPref(ctx, "isPushAllow");
		if( sAllow == null) {
			return true;
		} else {
			// Boolean.valueOf returns true only for "true", ignoring case; any other stored text
			// means not allowed.
			return Boolean.valueOf(sAllow);
		}
	}
	
	public static void saveLocalPushAllow(boolean allow) {
		final Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, "isLocalPushAllow", Boolean.toString(allow));
	}

	public static boolean isLocalPushAllow() {
		final Context ctx = PPCore.getInstance().getCtx();
		String sAllow = getPref(ctx, "isLocalPushAllow");
		if( sAllow ==  null) {
			return true;
		}else {
			return Boolean.valueOf(sAllow);
		}

	}
	
	/**
	 * Same rule as the overload above, but the context is passed in rather than taken from PPCore.
	 */
	public static Boolean isLocalPushAllow(Context ctx) {
		String sAllow = getPref(ctx, "isLocalPushAllow");
		if( sAllow ==  null) {
			return true;
		}else {
			return Boolean.valueOf(sAllow);
		}
	
	}
	
	/**
	 * Stores the string as given. getMemberApproveCertInfo returns null when nothing is stored.
	 */
	public static void setMemberApproveCertInfo(String authInfoString) {
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_CERTIFICATION_INFO, authInfoString);
	}
	
	public static String getMemberApproveCertInfo() {
		Context ctx = PPCore.getInstance().getCtx();
		String certInfo = getPref(ctx, KEY_SHARED_CERTIFICATION_INFO);
		if ( certInfo == null) {
			return null;
		}
		return certInfo;
	}
	
	/**
	 * commit() writes synchronously, unlike setPref's apply(), so the key is gone from disk once
	 * this returns.
	 */
	public static void removeMemberApproveCertInfo() {
		Context ctx = PPCore.getInstance().getCtx();
		SharedPreferences pref = getSharedPref(ctx);		
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(KEY_SHARED_CERTIFICATION_INFO);		
		editor.commit();
	}
	
	/**
	 * Fetches the full profile and passes it to JSONManager as Gson-serialised JSON, or passes the
	 * error.
	 */
	public static void getProfileAll(final PPCallback callback) {


		PPCore.getInstance().getProfileAll(new ApiCallbackAdapter<ProfileAll>(){

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnProfileAllFail(e, callback);
			}

			@Override
			public void onSuccess(ProfileAll result) {
				JSONManager.invokeOnProfileAll(Util.getGson().toJson(result), callback);
			}
		});
	}
	
	/**
	 * Dispatches on profileType, which must not be null. nickname, gender and area go to the
	 * server. image is answered from the cached login member. Any other type does nothing, and the
	 * callback is never called.
	 */
	public static void getProfile(final String profileType, final PPCallback callback) {
		// Nickname
		if ( profileType.equals("nickname") ) {
			PPCore.getInstance().getProfileNickname(new ApiCallbackAdapter<HashMap<String, String>>(){
				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnProfileFail(profileType,false, e, callback);
				}

				@Override
				public void onSuccess(HashMap<String, String> result) {
					JSONManager.invokeOnProfile(profileType,Util.getGson().toJson(result), callback);
				}
			});
		} 
		// Gender
		else if ( profileType.equals("gender") ) {
			PPCore.getInstance().getProfileGender(new ApiCallbackAdapter<HashMap<String, String>>(){

				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnProfileFail(profileType,false, e, callback);
				}

				@Override
				public void onSuccess(HashMap<String, String> result) {
					// Example: gender "M" gives {"gender":"M"}; a missing gender gives
					// {"gender":null}, since data stays null and is concatenated as the text null.
					String gender = result.get("gender");
					String data = null;
					if(gender != null){
						data =  "\"" + gender + "\"";
					}
					JSONManager.invokeOnProfile(profileType,"{\"gender\":" + data + "}", callback);
				}
			});
		} 
		// Image
		else if ( profileType.equals("image") ) {
			// With no logged-in member the URL stays "", so the result is {"profile_img_url":""}.
			String temp = "";
			if (PPCore.getInstance().getLoginMember() != null) {
				temp = PPCore.getInstance().getLoginMember().getProfileImgUrl();
			}
			final String profileImgUrl = temp;
			// Posting to the main looper after 100 ms makes the image answer arrive
			// asynchronously, like the server-backed types.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					JSONManager.invokeOnProfile("image","{\"profile_img_url\":\"" + profileImgUrl + "\"}", callback);
				}
			}, 100);		
		} 
		// Area
		else if ( profileType.equals("area") ) {
			PPCore.getInstance().getProfileArea(new  ApiCallbackAdapter<MyArea>(){

				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnProfileFail(profileType,false, e, callback);
				}

				@Override
				public void onSuccess(MyArea result) {
					JSONManager.invokeOnProfile(profileType,Util.getGson().toJson(result), callback);
				}
			});
		}
	}
	
	public static void setPromotionBannerPayload(String payload) {
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_BANNER_PAYLOAD, payload);
	}

	public static String getPromotionBannerPayload() {
		return getPref(PPCore.getInstance().getCtx(), KEY_SHARED_BANNER_PAYLOAD);
	}
	
	/**
	 * Copies the top-level keys of a JSON object string into a HashMap. Values stay org.json
	 * types, such as nested JSONObject or JSONArray and JSONObject.NULL. Null, empty or unparsable
	 * input gives an empty map; parse errors are logged.
	 */
	public static Map<String, Object> convertJSONString(String jsonParam) {
		Map<String, Object> param = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(jsonParam)) {
			try {
				JSONObject params = new JSONObject(jsonParam);
				
				Iterator<String> keys = params.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					param.put(key, params.get(key));
				}
			} catch (JSONException e) {
				PPLog.e("[request]", e);
			}
		}
		
		return param;
	}
	
	/**
	 * Treats the fourth "|"-separated field of the access token as a country code. A 2–3 character
	 * code is domestic only if it ends with "KR". Any other length, a missing field, a null token
	 * or any exception counts as domestic. Example: "a|b|c|JP" gives false, "a|b|c|KR" gives true
	 * and "a|b" gives true.
	 */
	public static boolean isDomesticIP() {
		boolean isDomestic = true;
		try {		
			// split takes a regex, so the pipe is escaped to split on the literal character.
			String nationCode = PPCore.getInstance().getAccessToken().split("\\|")[3]; 
			if(nationCode.length() >= 2 && nationCode.length() <=3)
			{
				if(nationCode.endsWith("KR"))
					isDomestic = true;
				else
					isDomestic = false;
			}
			else
			{
				isDomestic = true;
			}
		} catch (Throwable e) {
			isDomestic = true;
		}
		return isDomestic;
	}
	
	/**
	 * Returns true only when the SIM state is not ABSENT and the phone type is not NONE. Other SIM
	 * states, such as unknown or locked, pass the first test. Any exception gives false.
	 */
	public static boolean checkSMSEnabled(Activity act) {
		boolean enabled = false;
		try {
		TelephonyManager tm = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);		
		if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			PPLog.d("checkSMSEnabled - Fail");
		}
		else{
			PPLog.d("checkSMSEnabled - true");

			if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE )
				PPLog.d("checkSMSEnabled - PHONE_TYPE_NONE");
			else {
				PPLog.d("checkSMSEnabled - PHONE_TYPE YES : " + tm.getPhoneType());
				enabled = true;
			}
		}
		
		} catch (Exception e) {
			PPLog.d(e.toString());
		}
		
		return enabled;
	}
	
	/**
	 * Ignores the call entirely, without invoking the callback, while a logout callback is already
	 * registered. Otherwise it registers the callback under LOGOUT and asks the core to log out.
	 */
	public static void logout(final PPCallback callback) {		
		if (!CallbackManager.inUse(CallbackManager.LOGOUT)) {
			CallbackManager.put(CallbackManager.LOGOUT, callback);
			PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnLogoutFail(e);
				}

				@Override
				public void onSuccess(Boolean result) {
					// All three consent flags are cleared before the success event, so the next
					// session must collect consent again.
					setAgreeAllPolicy(false);	//모든 동의 해제
					JSONManager.invokeOnLogout();
				}
			});
		}
	}
	
	/**
	 * Stores value under the caller's key in the shared preference file. A null key or value does
	 * nothing.
	 */
	public static void setSnsOAuthProvider(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, key, value);
	}

	public static String getSnsOAuthProvider(String key) {
		Context ctx = PPCore.getInstance().getCtx();
		return getPref(ctx, key);
	}
	
	/**
	 * Removes the key with a synchronous commit().
	 */
	public static void removeSnsOAuthProvider(String key) {
		Context ctx = PPCore.getInstance().getCtx();
		SharedPreferences pref = getSharedPref(ctx);		
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);		
		editor.commit();
	}

    /**
     * clearCache(true) also deletes disk-cached files; the other calls clear history, form data,
     * find matches, SSL choices and focus.
     */
    public static void clearWebView(WebView webview) {
		webview.clearCache(true);
        webview.clearHistory();
		webview.clearView();
		webview.clearSslPreferences();
		webview.clearDisappearingChildren();
		webview.clearFocus();
		webview.clearFormData();
		webview.clearMatches();
	}
	
	/**
	 * Chooses a localized message from the primary SSL error, keeping the default for unlisted
	 * codes. It then adds the continue prompt and shows a yes/no dialog with continue and cancel
	 * buttons. clickListener receives the user's choice.
	 */
	public static void showSSLErrorPopup(Context context, SslError error,  DialogInterface.OnClickListener clickListener) {
        String errMessage = context.getString(R.string.pp_ssl_error_default_message);
        switch (error.getPrimaryError()) {
			case SslError.SSL_IDMISMATCH:       errMessage = context.getString(R.string.pp_ssl_error_id_miss_match_message);    break;
			case SslError.SSL_DATE_INVALID:     errMessage = context.getString(R.string.pp_ssl_error_not_date_message);    break;
			case SslError.SSL_UNTRUSTED:        errMessage = context.getString(R.string.pp_ssl_error_untrusted_message);    break;
			case SslError.SSL_EXPIRED:          errMessage = context.getString(R.string.pp_ssl_error_expired_message);    break;
			case SslError.SSL_NOTYETVALID:      errMessage = context.getString(R.string.pp_ssl_error_not_yet_valid_message);    break;
			case SslError.SSL_INVALID:          errMessage = context.getString(R.string.pp_ssl_error_default_message);    break;
		}
        // The continue prompt is added to every message, including the default one.
        errMessage += context.getString(R.string.pp_ssl_error_continue_message);
        
        UIHelper.makeCustomYesNoDiag(context, errMessage, clickListener,R.string.pp_btn_continue, R.string.pp_cancel).show();
    }

}
