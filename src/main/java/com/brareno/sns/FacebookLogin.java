/*
 * Activity that runs a Facebook sign-in and returns the outcome to its caller through setResult.
 * onCreate reads the action extra. "register" logs out first to force a fresh login. "login"
 * reuses a current access token and skips the login screen. Otherwise a CallbackManager is
 * registered and a read-permission login is started; its result comes back through
 * onActivityResult. Each success goes through requestMe, which asks the Graph API for the profile
 * and finishes with the token and, when parsed, the picture URL. Failures finish with
 * RESULT_FAILED or RESULT_USER_CANCEL plus an error detail; the bundle key fields get no value
 * here, so the caller sets them.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends Activity {
    public static String BUNDLE_KEY_PROFILE_IMG_URL;
    public static String BUNDLE_KEY_ACCESS_TOKEN;
    public static String BUNDLE_KEY_ERROR_DETAIL;
    public static String BUNDLE_KEY_SNS_ACTION;
    public static boolean DEBUG = false;
    /**
     * Custom result codes, chosen apart from RESULT_OK (-1) and RESULT_CANCELED (0) so the caller
     * can tell cancel from failure.
     */
    public static final int RESULT_USER_CANCEL = -3;
    public static final int RESULT_FAILED = -2;
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String TAG = "pplus_" + FacebookLogin.class.getSimpleName();
    public static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    private CallbackManager callbackManager;

    private void setAccessToken(String facebookAccessToken, String profileImageUrl) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ACCESS_TOKEN, facebookAccessToken);

        // The URL extra is added only when the picture was parsed and its key is set, so a caller
        // can leave BUNDLE_KEY_PROFILE_IMG_URL null to skip it.
        if (profileImageUrl != null && BUNDLE_KEY_PROFILE_IMG_URL != null) {
            intent.putExtra(BUNDLE_KEY_PROFILE_IMG_URL, profileImageUrl);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setError(String error) {
        if(error != null){
            Log.e(TAG, "facebook sdk error:" + error);
        }

        Intent intent = new Intent();
        // A null error becomes "Unknown", so the detail extra is always present on failure.
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, error == null ? "Unknown" : error);
        setResult(RESULT_FAILED, intent);
        finish();
    }
    /**
     * Same as setError except for the RESULT_USER_CANCEL code.
     */
    private void setErrorUserCancel(String error) {
        if(error != null){
            Log.e(TAG, "facebook sdk error:" + error);
        }

        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, error == null ? "Unknown" : error);
        setResult(RESULT_USER_CANCEL, intent);
        finish();
    }

    public static final boolean isAvailable(Context context) {
        return isFacebookAvailable(context);
    }

    /**
     * Checks only that the app's manifest carries a Facebook application id in its meta-data; any
     * exception reading it yields false.
     */
    private static boolean isFacebookAvailable(Context context) {
        boolean result = false;

        try {
            result = Utility.getMetadataApplicationId(context) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void requestMe(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject result, GraphResponse graphResponse) {
                // A graph error response, such as an expired token, leaves result null: a failure.
                if (result == null) {
                    setError("facebook graph request fail!");
                    return;
                }
                Log.i(TAG, "facebook graph request success! result:" + result.toString());

                String url = null;

                // The URL sits at picture.data.url; a parse failure leaves url null and still
                // finishes as a success with the token alone.
                try {
                    JSONObject picture = result.getJSONObject("picture");
                    JSONObject data = picture.getJSONObject("data");
                    url = data.getString("url");

                    Log.i(TAG, "facebook user profile image url:" + url);
                } catch (JSONException e) {
                    Log.e(TAG, "fail to parse facebook jsonobject! message:" + e.getMessage());
                    e.printStackTrace();
                }

                setAccessToken(accessToken.getToken(), url);
            }
        });

        Bundle parameters = new Bundle();
        // Limits the reply to these fields, which include the nested picture object parsed above.
        parameters.putString("fields", "id,name,picture");
        request.setParameters(parameters);
        // Runs asynchronously; the callback above finishes the activity either way.
        request.executeAsync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "FacebookLogin onCreate");

        // The SDK is initialized before AccessToken or LoginManager is used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        String action = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);
        // "register" logs out and then falls through to a fresh login, as does any other action,
        // including none.
        if("register".equals(action)){
            LoginManager.getInstance().logOut();
            Log.i(TAG, "facebook logout called");
        }else if("login".equals(action)){
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken != null){
                Log.i(TAG, "facebook get access token success!");
                requestMe(accessToken);

                // Returning here skips the login screen; the activity finishes from requestMe's
                // callback.
                return;
            }
        }

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "facebook login success! loginResult:" + loginResult.toString());
                requestMe(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebook login cancelled!");
                setErrorUserCancel("user canceled facebokk login!");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "facebook login exception! message:" + exception.getMessage());
                setError("facebook login exception!");
            }
        });

        // The login result returns through onActivityResult, which forwards it to callbackManager
        // and so to the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(this, PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
