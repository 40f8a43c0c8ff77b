/*
 * Declares the contract for one SDK entry point: integer constants for view kinds and response
 * codes, and abstract methods for login and logout through guest, social and external providers,
 * purchases and their retry, advertising, push and publisher consent, alarms, contacts, profiles,
 * dashboards, banners and vibration. Many asynchronous operations take a PPCallback as the last
 * parameter. setMainDelegate takes a PPDelegate, which declares success and failure handlers named
 * after these same operations. Nothing here has a body, so an implementing class supplies every
 * behavior.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;

public interface PP {

	/**
	 * View kind codes run from 0 to 5 with no gaps. Fields in an interface are implicitly public,
	 * static and final, so the explicit modifiers change nothing.
	 */
	public static final int	PP_VIEW_KIND_DASHBOARD_LEADERBOARD_ACHIEVEMENT		= 0;
	public static final int PP_VIEW_KIND_PROMOTION_BANNER                   = 1;
	public static final int PP_VIEW_KIND_INSPECTION_BANNER                  = 2;
	public static final int PP_VIEW_KIND_CUSTOMER_CENTER                    = 3;
	public static final int PP_VIEW_KIND_FRIEND_BLOCK                       = 4;
    public static final int PP_VIEW_KIND_PROFILE_CHANGE                = 5;

    // pp 결과 응답 에러 코드
    public static final int PP_RESPONSE_CODE_SUCCESS                        = 0;
    public static final int PP_RESPONSE_CODE_TIMEOUT                        = 100;
    public static final int PP_RESPONSE_CODE_HTTP_STATUS_FAIL               = 200;
    public static final int PP_RESPONSE_CODE_LOGIC_FAIL                     = 300;
    public static final int PP_RESPONSE_CODE_MARKET_FAIL                    = 400;
    public static final int PP_RESPONSE_CODE_USER_CANCEL                    = 500;
    public static final int PP_RESPONSE_CODE_UNKNOWN                        = 600;
    /**
     * 900 falls outside the 100-step series above, so a check that assumes codes end at 600 would
     * not cover it.
     */
    public static final int PP_RESPONSE_CODE_PERMISSION_REQUIRED                        = 900;

    /**
     * Each cancel method takes the same int id type as its register counterpart, registerAlarm or
     * registerAlarm_fcm, which also take a time and a message.
     */
    public void cancelAlarm(int id);
    public void cancelAlarm_fcm(int id);
    /**
     * There are two overloads, and the second adds a type string. Both report through the callback
     * rather than a return value.
     */
    public void checkPublisherPolicy(final Activity activity, PPCallback callback);
    public void checkPublisherPolicy(final Activity activity, PPCallback callback, String type);
    public void setExternReferrer(final Activity activity);
    public void checkOldMember(final String token1, final String token2, PPCallback callback );
    public void autologinWithSNS(Activity activity, PPCallback callback);
    public void autologinWithSNS_share(Activity activity, PPCallback callback);
    public void autologinwithconnect(Activity activity, PPCallback callback);
    public void connectwithchoice(String idx, String type);
    public void connect(Activity activity, String externPlatformCode, PPCallback callback);
    public void loginByGuest(Activity activity, PPCallback callback);
    public void loginByGlobalGuest(Activity activity, PPCallback callback);
    public void SetGamePlayPopup(boolean popup);
    public void checkDeviceContacts(Activity activity);
    public int checkNetworkStatus();
    public boolean checkSMSEnable(Activity activity);
    /**
     * Unlike most operations here, this one returns a long and also takes a callback.
     */
    public long exportContacts(PPCallback callback);
    /**
     * There are two overloads, and the second carries an extra string along with the purchase
     * info.
     */
    public void finishPurchase(String purchaseInfo);
    public void finishPurchase(String purchaseInfo, String extra);
    /**
     * This is the only method that takes the generic PPCallbackAdapter, typed to String, instead
     * of PPCallback.
     */
    public void getAdid_absolute(Context context, PPCallbackAdapter<String> callback);
    public Bitmap getContactsProfileImage(String contactId);
    public String getGcmRegistrationId();
    /**
     * It takes an array of product ids but no callback and returns nothing. PPDelegate declares
     * onPriceLocalization and onPriceLocalizationFail.
     */
    public void getPriceLocalization(Activity activity, String[] productIds);
    public void getProfile(String memberId, PPCallback callback);
    public void getProfileAll(PPCallback callback);
    public String getTimeZoneOffset();
    public void getpushgroup(PPCallback callback);
    public boolean isAdvertiseNightTerm();
    public boolean isAdvertiseTerm();
    public boolean isAvailableGuestLogin();
    public boolean isLocalPushAllow();
    public boolean isPushAllow();
    public void logTrackingEvent(String eventName, String eventValue);
    public void login(Activity activity, PPCallback callback);
    public void loginByAccessToken(String accessToken, PPCallback callback);
    public void loginByExternProvider(String providerCode, String sessionId, String accessToken, String nickname, String profileImgUrl, PPCallback callback);
    public void loginByGamePlayId(String gamePlayId, Activity activity, PPCallback callback);
    public void loginByGamePlayIdGuest(Activity activity, PPCallback callback);
    /**
     * This returns a String and also reports through the callback, while the other guest login
     * variants return void.
     */
    public String loginByGamePlayIdGuestCache(Activity activity, PPCallback callback);
    public void loginByGamePlayIdGuest_DMQ(Activity activity, PPCallback callback);
    public void loginByGamePlayId_DMQ(Activity activity, PPCallback callback);
    public void loginByGuest_share(String token, Activity activity, PPCallback callback);
    public void loginByGuest_share_tq(Activity activity, PPCallback callback);
    /**
     * memberId is a boxed Long, so the language lets callers pass null here, unlike the primitive
     * parameters elsewhere.
     */
    public void loginByMemberChoice(Activity activity, Long memberId, PPCallback callback);
    /**
     * There are two overloads, and the second adds a token string.
     */
    public void loginBySNS(Activity activity, String snsType, PPCallback callback);
    public void loginBySNS(Activity activity, String snsType, String token, PPCallback callback);
    public void loginBySNS_share(Activity activity, String snsType, PPCallback callback);
    public void loginPostProcessWithGlobal();
    public void logout(PPCallback callback);
    public void logoutByExternProvider(String providerCode, PPCallback callback);
    public void logoutWithConnect(String type);
    public void logoutWithGooglePlay(Activity activity, PPCallback callback);
    public void logoutWithSNS(Activity activity, PPCallback callback);
    public boolean openCustomerCenter(Activity activity);
    public boolean openCustomerCenter(Activity activity, String param);
    /**
     * viewKind is a plain int with no type check, so a value outside the PP_VIEW_KIND constants
     * still compiles.
     */
    public boolean openDashboard(Activity activity, int viewKind);
    public void openFriendBlock(Context context);
    public void openMemberApprove(Activity activity);
    public void openMergeToPmangID(Activity activity);
    public void openProfile(Context context, String memberId, PPCallback callback);
    /**
     * Only this two-argument overload is deprecated. The next declaration adds a param string.
     */
    @Deprecated
    public boolean openPromotionBanner(Activity activity, String bannerType);
    public boolean openPromotionBanner(Activity activity, String bannerType, String param);
    public void openTermsAndPolicy(Activity activity);
    /**
     * There are four overloads, each returning boolean and taking no callback. They differ by an
     * extra string, a flag, or a flag plus three strings.
     */
    public boolean purchase(Activity activity, String productId);
    public boolean purchase(Activity activity, String productId, String extra);
    public boolean purchase(Activity activity, String productId, boolean flag);
    public boolean purchase(Activity activity, String productId, boolean flag, String param1, String param2, String param3);
    /**
     * time is a long, and no unit is stated in this declaration.
     */
    public void registerAlarm(int id, long time, String message);
    public void registerAlarm_fcm(int id, long time, String message);
    public void registerpromotion(Activity activity, PPCallback callback);
    /**
     * method, url and params are all plain strings, followed by a flag, an extra string and a
     * callback.
     */
    public void request(String method, String url, String params, boolean flag, String extra, PPCallback callback);
    public void resetDevice();
    public void retryUnfinishedPurchase(PPCallback callback);
    public void revokeBySNS(PPCallback callback);
    public void revokeMemberByExternProvider(String providerCode, PPCallback callback);
    public void sendInvitation(Activity activity, String target, String message, String extra, boolean flag, PPCallback callback);
    /**
     * There are three overloads, each adding one trailing parameter: first a flag, then an extra
     * string. setAdvertisePolicyLocal below keeps the two-boolean form.
     */
    public void setAdvertisePolicy(boolean advertise, boolean nightAdvertise);
    public void setAdvertisePolicy(boolean advertise, boolean nightAdvertise, boolean flag);
    public void setAdvertisePolicy(boolean advertise, boolean nightAdvertise, boolean flag, String extra);
    public void setAdvertisePolicyLocal(boolean advertise, boolean nightAdvertise);
    public void setLocalPushAllow(boolean allow);
    /**
     * This takes the PPDelegate that declares the login, purchase, profile, contacts and view
     * event handlers.
     */
    public void setMainDelegate(PPDelegate delegate);
    public void setProperties(String properties);
    public void setPublisherPolicy(boolean agree);
    public void setPushAllow(boolean allow);
    /**
     * The callback comes first here, before group and value, while most other methods take it
     * last.
     */
    public void setpushgroup(PPCallback callback, String group, String value);
    public void shareInvitation(Activity activity, boolean flag, PPCallback callback);
    public void unregisterAnonymousUser(PPCallback callback);
    public void unregisterBySNS(PPCallback callback);
    public void unregisterMemberByExternProvider(String providerCode, PPCallback callback);
    public void unregisterpromotion(Activity activity);
    public void vibrate(long milliseconds);
    public void vibrateCancel();
    /**
     * pattern is a long array and repeat is an int, and vibrateCancel is declared as the companion
     * stop call.
     */
    public void vibratePattern(long[] pattern, int repeat);
    
    /**
     * This is declared without the public modifier, but interface methods are implicitly public,
     * so it is as visible as the rest.
     */
    String getInfoFromDevice(String value);
    
} // interface
