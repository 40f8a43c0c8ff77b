/*
 * Activity that runs Google Sign-In for an ID token issued for the server client id in the app's
 * resources, and returns it to the caller. onCreate fails at once when Play services are
 * unavailable. Otherwise it builds the sign-in client and launches the sign-in intent, first
 * signing out when the action is "register". onActivityResult turns the reply into RESULT_OK with
 * the token, RESULT_CANCELED, or RESULT_FAILED with a detail. The bundle key fields get no value
 * here, so the caller sets them.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brareno.ui.PPAppUtil;

public class NewGoogleLogin extends Activity {
    public static String BUNDLE_KEY_ACCESS_TOKEN;
    public static String BUNDLE_KEY_ERROR_DETAIL;
    public static String BUNDLE_KEY_SNS_ACTION;
    public static boolean DEBUG = false;
    public static final int RESULT_USER_CANCEL = -3;
    public static final int RESULT_FAILED = -2;
    private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    /**
     * The intent is launched with RC_SIGN_IN but handled under REQUEST_CODE_SIGN_IN; they match
     * only because both equal 1.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    public static final String TAG = "pplus_GoogleLogin";
    public static String BUNDLE_KEY_PROFILE_IMG_URL;
    private GoogleApiClient mGoogleApiClient;
    private static final int RC_SIGN_IN = 1;
    private GoogleSignInClient mGoogleSignInClient;
    private ConnectionResult mConnectionResult;
    private AsyncTask<Void, Void, String> mTask;

    public static final boolean isAvailable(Context context) {
        GoogleApiAvailability gApiAvailability = GoogleApiAvailability.getInstance();
        boolean result = false;

        try {
            // Any exception from the check yields false.
            result = gApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleApiAvailability gApiAvailability = GoogleApiAvailability.getInstance();
        int status = gApiAvailability.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            // This path sets no intent, so the caller gets RESULT_FAILED without an error detail
            // extra.
            setResult(RESULT_FAILED);
            finish();
        } else {
            // Requests an ID token for the server client id read from the
            // "android_server_client_id" string resource; that ID token is what is returned under
            // BUNDLE_KEY_ACCESS_TOKEN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(PPAppUtil.getString(getApplicationContext(), "android_server_client_id"))
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            String action = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);

            // For "register" the sign-in intent starts only after sign-out completes, from the
            // listener in signOut.
            if("register".equals(action)){

                signOut();
            }else{
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            Log.v(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        }

        // Other request codes are ignored, leaving the activity open.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:

                if (resultCode == RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Any other result code fails with an empty detail, which stays "" rather than
                    // "Unknown" because it is not null.
                    setError("");
                }
                break;
        }
    }

    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

                String token = account.getIdToken();
            // A missing ID token counts as a failure, reported with the detail "Unknown".
            if(token != null) {
                Log.e("Google id_token: ", "received");
                setAccessToken(token);
            }else {
                Log.e("Google Access_token ", "none");
                setError(null);
            }

        } catch (ApiException e) {
            // On ApiException the activity finishes with RESULT_FAILED and the status code.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            e.printStackTrace();
            setError("signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setAccessToken(String googleAccessToken) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ACCESS_TOKEN, googleAccessToken);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setError(String error) {
        Intent intent = new Intent();
        intent.putExtra(BUNDLE_KEY_ERROR_DETAIL, error == null ? "Unknown" : error);
        setResult(RESULT_FAILED, intent);
        finish();
    }

    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The listener is bound to this activity and is dropped if it stops first;
                        // sign-in starts whether or not the sign-out succeeded, since the task
                        // result is not checked.
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
    }
}
