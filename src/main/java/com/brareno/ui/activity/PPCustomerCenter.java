/*
 * Shows a customer-support web page inside a WebView, built from a query of app, member, device
 * and locale values and loaded from a base address chosen by the configured target server.
 * onCreate checks that the SDK singletons can be fetched, reads an optional nation_cd extra and
 * picks a market account id by store type, then setWidgets installs the WebView clients before
 * loadCustomerCenterUrl composes the query and loadPage opens it. The same address is requested
 * twice: a background download scans the HTML for a success marker while the WebView loads it for
 * display. Load errors and the content check are reported through JSONManager, and the finish
 * override reports the view close.
 */
package com.brareno.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPCustomerCenter extends PPBaseActivity {

    /**
     * Path fragments matched by substring against each navigation URL; because contains is used,
     * "/mobile/policies/tos" also matches any URL holding "/mobile/policies/tosINT".
     */
    private static final String EULA_TOS_INT = "/mobile/policies/tosINT";
    private static final String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";
    private static final String EULA_TOS_GAMES = "/mobile/policies/tos";
    private static final String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";
    private static final String EULA_OPERATION = "/mobile/policies/operation";

    /**
     * Sent as user_type whenever no external session id is set, unless a logged-in member
     * registered through kakao overrides it.
     */
    private static final String BRARENO = "BRARENO";

    private WebView webView;
    /**
     * Account id typed into the payment inquiry form by onPageFinished; stays null for store types
     * other than GOOGLEPLAY and ONESTORE, or when no Google email is found, and then nothing is
     * typed.
     */
    private String mMarketId;
    /**
     * Captured once in onCreate and read later by loadCustomerCenterUrl, so a login change while
     * the page is open does not alter the query already sent.
     */
    private boolean isLogin;

    private boolean useHttp = false;
    /**
     * SSL handlers waiting for the popup's answer; an empty list means no popup is currently
     * showing.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    /**
     * Filled by checkValidInstance; onCreate reads it only after that method returns true.
     */
    private PPCore mCore = null;
    private PPImpl mPP = null;

    /**
     * Optional nation code from the launch intent; when non-null it is appended as nation_cd to
     * the query.
     */
    private String nation_cd = null;

    /**
     * Returns true only if the lookup, the cast and the core fetch all complete without throwing;
     * any exception leaves valid false, though mPP may already have been assigned by then.
     */
    private boolean checkValidInstance() {
        boolean valid = false;
        try {
            mPP = (PPImpl) PPImpl.getInstanceIfValid();
            mCore = PPCore.getInstance();
            valid = true;
        } catch (Exception e) {
        }
        return valid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Without extras nation_cd stays null, which selects the query form without nation_cd.
        if(i.getExtras() != null) {
            nation_cd = i.getExtras().getString("nation_cd");
        }
        // When the SDK is unavailable the activity finishes at once; the overridden finish still
        // fires the close callback even though no page was shown.
        if (!checkValidInstance()) {
            finish();
        } else {
            PPLog.d("pplus", "PPCustomerCenter onCreate! orientaion:"+mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

            // Orientation is applied before the layout is set, using the configured customer-board
            // value.
            UIHelper.doRotateScreen(this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

            isLogin = mPP.isLogin();
            // The layout must be set before setWidgets, which looks up the WebView by id.
            setContentView(R.layout.pp_customer_center);
            PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
            if(pg == PPConfig.PG.GOOGLEPLAY) {
                // The Google email is kept only when non-empty; otherwise mMarketId stays null.
                String googleAccounts = Util.getEmail(getApplicationContext());
                if(googleAccounts != null && googleAccounts.length() > 0 )
                    mMarketId = googleAccounts;
            } else if(pg == PPConfig.PG.ONESTORE) {
                mMarketId = mCore.getPhoneNumber();
            }

            // Clients are installed before loadCustomerCenterUrl starts loading, so the first
            // navigation and its errors pass through them.
            setWidgets();
            loadCustomerCenterUrl();
        }
    }

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first; the activity closes only when there is
		// no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

    private void setWidgets() {
        webView = findViewById(R.id.pp_customer_webview);
        // Returning true keeps the WebView from loading the URL itself; returning false
        // lets it navigate in place. Policy pages and any URL carrying "popup=y" are handed to
        // UIHelper.openUrl instead.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                // The close check runs before the policy check, so a URL carrying both
                // "close=true" and a policy path closes the activity without opening the policy
                // page.
                if (url.contains("close=true")) {
                    PPCustomerCenter.this.finish();
                    ret = true;
                } else if (url.contains(EULA_TOS_INT) || url.contains(EULA_PRIVACY_INT) || url.contains(EULA_TOS_GAMES)
                        || url.contains(EULA_PRIVACY_GAMES) || url.contains(EULA_OPERATION) || url.contains("popup=y")) {
                    UIHelper.openUrl(PPCustomerCenter.this, url);
                    ret = true;
                } else {
                    ret = false;
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After the payment inquiry page loads, a javascript: URL sets the field with id
                // market_user_name to the market id using the page's own $ function; other pages
                // are left untouched.
                if(url.contains("/help/inquiry/pay")) {
                    if(!TextUtils.isEmpty(mMarketId)) {
                        String script_val = "javascript:$('#market_user_name').val('"+ mMarketId +"')";
                        webView.loadUrl(script_val);
                    }

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Base handling still runs before the version check below decides whether to
                // report.
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Below API 23 only this older callback reports errors; from API 23 on, the
                // WebResourceError overload below handles them. This check keeps each error
                // from being reported twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    PPLog.d("pplus_login","errorCode:"+errorCode+", description:onReceivedError:"+description+", failingUrl:"+failingUrl);
                    JSONManager.invokeViewError(convertNetError(errorCode));
                }
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);

                // The code is mapped through convertNetError just as in the older callback, so
                // both paths report the same names.
                PPLog.d("pplus_login","errorCode:M:"+error.getErrorCode()+", description:onReceivedError:"+error.getDescription());
                JSONManager.invokeViewError(convertNetError(error.getErrorCode()));
            }

            // Maps a WebViewClient error constant to its own name; a code not listed, such as 0,
            // falls to default and yields ERROR_UNKNOWN, so the result is never empty.
            public String convertNetError(int errorcode){
                String errorName = "";
                switch (errorcode){
                    case WebViewClient.ERROR_AUTHENTICATION:
                        errorName = "ERROR_AUTHENTICATION";
                        break;
                    case WebViewClient.ERROR_BAD_URL:
                        errorName = "ERROR_BAD_URL";
                        break;
                    case WebViewClient.ERROR_CONNECT:
                        errorName = "ERROR_CONNECT";
                        break;
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                        errorName = "ERROR_FAILED_SSL_HANDSHAKE";
                        break;
                    case WebViewClient.ERROR_FILE:
                        errorName = "ERROR_FILE";
                        break;
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                        errorName = "ERROR_FILE_NOT_FOUND";
                        break;
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        errorName = "ERROR_HOST_LOOKUP";
                        break;
                    case WebViewClient.ERROR_IO:
                        errorName = "ERROR_IO";
                        break;
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                        errorName = "ERROR_PROXY_AUTHENTICATION";
                        break;
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                        errorName = "ERROR_REDIRECT_LOOP";
                        break;
                    case WebViewClient.ERROR_TIMEOUT:
                        errorName = "ERROR_TIMEOUT";
                        break;
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                        errorName = "ERROR_TOO_MANY_REQUESTS";
                        break;
                    case WebViewClient.ERROR_UNKNOWN:
                        errorName = "ERROR_UNKNOWN";
                        break;
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        errorName = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                        break;
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        errorName = "ERROR_UNSUPPORTED_SCHEME";
                        break;
                    default:
                        errorName = "ERROR_UNKNOWN";
                        break;
                }
                return errorName;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login","errorCode:"+error.getPrimaryError()+", description:onReceivedSslError");
                // Only the first SSL error opens the popup; handlers that arrive while it is
                // showing are queued, and all of them are canceled when that dialog is answered.
                if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    // The view is cleared before the popup appears, so the page that hit the
                    // certificate error is not left on screen behind it.
                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Whichever button is tapped, every queued handler is canceled: a page
                            // with an invalid certificate is never loaded. The list is then emptied
                            // so a later error can raise the popup again.
                            useHttp = (which == DialogInterface.BUTTON_POSITIVE);

                            for (SslErrorHandler sslErrorHandler : sslErrorHandlerList) {
                                sslErrorHandler.cancel();
                            }

                            sslErrorHandlerList.clear();
                        }
                    });
                } else {
                    // Later errors join the queue without a second popup and are canceled together
                    // when the first popup is answered.
                    sslErrorHandlerList.add(handler);
                }
            }
        });

        // JavaScript must be on for the script injected in onPageFinished and for page alerts
        // handled below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                try {
                    new AlertDialog.Builder(PPCustomerCenter.this).setTitle(R.string.pp_alert).setMessage(message)
                            .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
                } catch (Exception e) {
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
    }

    /**
     * Returns the response body with each line followed by a newline, or an empty string when the
     * response is not 200 or any step throws.
     */
    private String downloadHtml(String addr) {
        StringBuilder html = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            URL url = new URL(addr);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                // Only the connect timeout is set here, at ten seconds; caching is off so each
                // check fetches fresh content.
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                // Only a 200 body is read; for example a 302 or 500 leaves the builder empty and
                // "" is returned.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    for (;;) {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        html.append(line + '\n');
                    }
                }
            }
        } catch (Exception ex) {
            PPLog.w("Htmlparsing Error", ex.toString());
        } finally {
            Util.closeQuietly(br);
            // Reader and connection are released in finally, so they are closed even when reading
            // throws.
            if (conn != null) conn.disconnect();
        }
        return html.toString();
    }

    private void loadCustomerCenterUrl() {
        // user_type: external platform code, or BRARENO
        // user_name: external session id / login member's email (or member id) / empty when not logged in
        String url = "";
        boolean isExtern = false;
        // An external session takes precedence over a BRARENO login: user_type becomes the
        // external platform code and user_name the external session id.
        if(mCore.getExternalSessionId() != null) {
            isExtern = true;
        }

        String user_type = isExtern ? mCore.getExternalPlatformCode() : BRARENO;
        String user_name = isExtern ? mCore.getExternalSessionId() : "";


        if(isLogin && !isExtern) {
            Member member = mCore.getLoginMember();
            if (!TextUtils.isEmpty(member.getEmail())) {
                user_name = member.getEmail();
                if ("kakao".equalsIgnoreCase(member.getRegPath())) { // on kakao service
                    user_type = PlatformCode.KAKAO.platformCode;
                }
            } else {
                user_name = Long.toString(member.getMemberId());
                if(!TextUtils.isEmpty(member.getRegPath())) {
                    user_name += "_" + member.getRegPath();
                }
            }
        }

        // The store type's enum name becomes store_cd in the query.
        PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
        String localeStr  = null;
        // Falls back to the raw model name if encoding throws before this value is reassigned.
        String deviceName = android.os.Build.MODEL;
        try {
            // Locale, user name and model name are URL-encoded (for example "en_US" stays "en_US").
            // If encoding fails, the literal "null" goes into the query as the locale.
            localeStr = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
            user_name = URLEncoder.encode(user_name, "UTF-8");
            deviceName = URLEncoder.encode(deviceName, "UTF-8");
            PPLog.w(localeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches build the same query; the second only inserts nation_cd before sdk_cd.
        // Logged out, member_id is empty and "&login_yn=N" is appended, giving for example
        // "...&member_id=&user_type=BRARENO&user_name=&...&sdk_cd=ppg_neon&login_yn=N". App id,
        // user type and versions are appended without encoding.
        if(nation_cd == null) {
            url = "app_id="
                    + mCore.getConfig().appId
                    + "&member_id="
                    + (isLogin ? mCore.getMemberId() : "")
                    + "&user_type="
                    + user_type
                    + "&user_name="
                    + user_name
                    + "&store_cd="
                    + pg.name()
                    + "&os_ver="
                    + Build.VERSION.RELEASE
                    + "&app_ver="
                    + Util.getAppVersion(this)
                    + "&locale="
                    + localeStr
                    + "&jailbreak_yn=" + mCore.isRootedDevice().name() + "&device_name=" + deviceName
                    + "&sdk_cd=ppg_neon" + (isLogin ? "" : "&login_yn=N");
        } else {
            url = "app_id="
                    + mCore.getConfig().appId
                    + "&member_id="
                    + (isLogin ? mCore.getMemberId() : "")
                    + "&user_type="
                    + user_type
                    + "&user_name="
                    + user_name
                    + "&store_cd="
                    + pg.name()
                    + "&os_ver="
                    + Build.VERSION.RELEASE
                    + "&app_ver="
                    + Util.getAppVersion(this)
                    + "&locale="
                    + localeStr
                    + "&jailbreak_yn=" + mCore.isRootedDevice().name() + "&device_name=" + deviceName
                    + "&nation_cd="+nation_cd
                    + "&sdk_cd=ppg_neon" + (isLogin ? "" : "&login_yn=N");
        }

        // The base address and the query are passed separately; loadPage joins them with the help
        // path.
        loadPage(getWebBaseUrl(), url);
    }

    /**
     * The platform's web address for the configured target server, shared by the SDK's web pages.
     */
    public static String getWebBaseUrl() {
        String urlPath = "";
        // Reads the core singleton directly, so it assumes PPCore has been initialized before any
        // caller uses it.
        PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;

        // The base URL depends on the target server, and on isDsa for QA and the default server.
        if (targetServer == PPConfig.ApiServer.QA) {
            if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
                urlPath = "https://qa-global.service-api.example/www";
            } else {
                urlPath = "https://qa-www.service-api.example/www";
            }
        } else if(targetServer == PPConfig.ApiServer.DEV) {
            RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
            // The standard dev host maps to a fixed web base; any other dev host is combined with
            // its configured port and the "/matrix/www" path.
            if(host.host.equals("dev.platform-site.example")) {
                urlPath = "http://dev.www.platform-site.example";
            } else {
                urlPath = "http://" + host.host + ":" + host.port + "/matrix/www";
            }
        } else if(targetServer == PPConfig.ApiServer.TQ) {
            urlPath = "http://tq.www.platform-site.example";
        } else {
            if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
                urlPath = "https://global.service-api.example/www";
            } else {
                urlPath = "https://www.service-api.example/www";
            }
        }
        return urlPath;
    }

    /**
     * The background check and the WebView fetch the same address independently; the check's
     * result only decides whether a view error is reported, and the WebView shows the page either
     * way.
     */
    private void loadPage(String urlPath, String url) {
        // Every base gets "/mobile/help?" plus the query appended.
        PPLog.d("pplus", "url :" + urlPath + "/mobile/help?" + url);

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // params[0] is the base and params[1] the query, matching the order passed to
                // execute.
                return downloadHtml(params[0] + "/mobile/help?" + params[1]);
            }

            @Override
            protected void onPostExecute(String html) {
                PPLog.d("Html Parsing context result", html);
                // A page lacking the "PPSDK_SUCCESS" marker, including the empty string returned
                // after a failed download, is reported as ERROR_UNKNOWN.
                if (!html.contains("PPSDK_SUCCESS")) {
                    PPLog.w("통신은 됐지만 고객센터에서 에러를 내려준경우");
                    JSONManager.invokeViewError("ERROR_UNKNOWN");
                } else {
                    PPLog.w("고객센터 정상노출중");
                }
            }
        }.execute(urlPath,url);

        // The WebView starts loading right after the task is queued, without waiting for the
        // content check to finish.
        webView.loadUrl(urlPath + "/mobile/help?" + url);
    }

    /**
     * Every close path, including the "close=true" URL and the back button, goes through here, so
     * the close callback with the customer center view kind fires before the activity finishes.
     */
    @Override
    public void finish() {
        // The close callback is sent before super.finish, so it fires once for each call to
        // finish, including from onCreate when the SDK is unavailable.
        JSONManager.invokeOnViewClose(PP.PP_VIEW_KIND_CUSTOMER_CENTER);
        super.finish();
    }

}
