/*
 * Shows a blocking wait dialog while a purchase delivered by the store is registered with the
 * server, then reports each result through JSONManager. onCreate reads the purchase extras and
 * starts delivery only when the intent has extras and no other instance is held in the static
 * sPopActivity. doBackgroundDeliverying branches on the configured payment gateway: Google Play
 * orders are sent to the server and retried after a delay on timeout or request failure, while ONE
 * store closes at once. The wait and quit dialogs let the user give up, and isDelegateCalled keeps
 * the quit path from sending a second fail callback once the error or success paths have reported.
 * finish() dismisses both dialogs and clears sPopActivity.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPPurchasePopActivity extends Activity {
    /**
     * Static marker of the active popup: while it is non-null, a new instance reads no extras and
     * starts no delivery; it is set at the end of every onCreate that passes the instance check
     * and cleared in finish().
     */
    public static PPPurchasePopActivity sPopActivity = null;
    private String signedData = null;
    private String signature = null;
    private String storeInAppId = null;
    private String storeTransactionId = null;
    private long storeTime = 0;

    /**
     * Set once a result or failure has been reported, so the quit dialog does not report again and
     * later errors are ignored.
     */
    private boolean isDelegateCalled = false;
    private AlertDialog verifyDialog = null;
    private AlertDialog rQuitDialog = null;

    private PPConfig.PG pg;
    private Bundle extra;

    //only for ONESTORE
    private String storeApplicationId;
    private String storeTxid;
    private String storeReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        pg = PPCore.getInstance().getConfig().optionalConfig.pg;

        extra = getIntent().getExtras();
        // A second instance created while one is active still takes over sPopActivity below, but
        // shows no dialog and delivers nothing.
        if (extra != null && sPopActivity == null) {

            // The dialog is shown before delivery starts, so the user can back out while the
            // request is pending.
            showDiag();

            signedData = extra.getString("purchase_data");
            signature = extra.getString("signature");
            storeInAppId = extra.getString("inapp_id");
            storeTransactionId = extra.getString("transaction_id");
            storeTime = extra.getLong("time");
            storeApplicationId = extra.getString("application_id");
            storeTxid = extra.getString("txid");

            // Do Not parse JSON Receipt.
            storeReceipt = extra.getString("receipt");

            doBackgroundDeliverying();
        }

        sPopActivity = this;
    }

    private void doBackgroundDeliverying() {

        switch (pg) {
            case GOOGLEPLAY:
                PPLog.d("pplus", "call verifyGoogle..");

                // build the order JSON string from signedData
                String orders = Utility.convertToGoogleOrder(signedData, signature);
                // An empty order string is reported as API_ERR_UNKNOWN and the activity closes
                // without contacting the server.
                if (orders.isEmpty()) {
                    PPLog.e("pplus", "convertToGoogleOrder error.");
                    JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
                    finish();
                    return;
                }
                PPCore
                        .getInstance()
                        .registerProductOfGooglePlayMarketV3("notelk", orders,
                                new ApiCallbackAdapter<List<GoogleIAPResult>>() {
                                    @Override
                                    public void onError(Throwable error) {
                                        super.onError(error);
                                        if (!isDelegateCalled) {
                                            // Timeouts and request failures are retried; any other
                                            // error is reported once as a purchase failure.
                                            if ((error instanceof TimeoutException) || (error instanceof RequestFailException)) {
                                                postDeliverying();
                                            } else {
                                                PPLog.d("pplus", "registerProductOfGooglePlayMarket onError : " + error.toString());
                                                JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, error);
                                                isDelegateCalled = true;
                                                finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuccess(List<GoogleIAPResult> result) {
                                        super.onSuccess(result);
                                        // Each returned order is reported on its own: a true
                                        // result becomes a purchase callback, any other becomes
                                        // API_ERR_PAY_VERIFY with that order's time.
                                        for (GoogleIAPResult r : result) {
                                            if (r.getResult()) {
                                                JSONManager.invokeOnPurchase(r.getProductId(), r.getOrderId(), r.getProductType(), r.getPayId(),
                                                        r.getDeveloperPayload(), r.getUserPayload(), r.getPurchaseToken(), r.getTime(),
                                                        r.getSubs_auto_renewing_yn(),
                                                        r.getSubs_start_datetime(),
                                                        r.getSubs_expire_datetime(),
                                                        false);
                                            } else {
                                                PPLog.d("pplus", "pp registerMarketV3 result error");
                                                JSONManager.invokeOnPurchaseFail(storeInAppId, r.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
                                            }
                                        }
                                        isDelegateCalled = true;

                                        finish();
                                    }
                                });
                break;
            // For ONE store nothing is delivered here and the activity closes.
            case ONESTORE:
                if (pg == PPConfig.PG.ONESTORE) {

                    finish();
                } else {
                    throw new Error("not implemented PG: " + pg.toString());
                }
                break;
        }
    }

    /**
     * Reruns the whole gateway branch on the core handler; there is no attempt limit, and retries
     * continue while errors stay retryable and isDelegateCalled is false.
     */
    private void postDeliverying() {
        PPCore.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doBackgroundDeliverying();
            }
        }, 3000); // retry after 3 secs
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its only button leads to the quit
     * confirmation.
     */
    private void showDiag() {
        verifyDialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showReallyQuitDiag();
                    }
                })
                .setTitle(R.string.pp_alert)
                .setMessage(R.string.pp_payment_deliver_alert_wait)
                .setCancelable(false)
                .show();
    }

    /**
     * Confirming quits and reports API_ERR_PAY_VERIFY_TIMEOUT if nothing was reported yet; the
     * retry button only reopens the wait dialog, while any pending delivery keeps running.
     */
    private void showReallyQuitDiag() {
        rQuitDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.pp_payment_deliver_alert_quit)
                .setPositiveButton(R.string.pp_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Gateways other than Google Play and ONE store close without a fail
                        // callback.
                        switch (pg) {
                            case GOOGLEPLAY:
                            case ONESTORE:
                                if (!isDelegateCalled) {
                                    JSONManager.invokeOnPurchaseFail(storeInAppId, storeTime, new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT));
                                    isDelegateCalled = true;
                                }
                                break;
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.pp_payment_deliver_alert_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // show the waiting dialog again
                        showDiag();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Both dialogs are dismissed so they do not outlive the activity, and clearing sPopActivity
     * lets the next instance deliver.
     */
    @Override
    public void finish() {
        if (null != verifyDialog) {
            verifyDialog.dismiss();
        }
        if (null != rQuitDialog) {
            rQuitDialog.dismiss();
        }
        sPopActivity = null;
        super.finish();
    }
}
