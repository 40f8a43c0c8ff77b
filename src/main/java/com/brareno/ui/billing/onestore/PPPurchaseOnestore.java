package com.brareno.ui.billing.onestore;

import android.app.Activity;

import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.internal.Utility;

import java.util.TreeMap;

/**
 * A ONE store payment saved on the device (see Utility.saveTransaction): read back as request or
 * result, checked with the platform, and checked against its hash.
 */
public class PPPurchaseOnestore {

	public PPPurchaseOnestore() {
	}

	/**
	 * Missing keys give null fields, since nothing is checked here.
	 */
	public IAPRequest getIAPRequest(TreeMap<String, String> transaction) {
		return new IAPRequest(transaction.get(Utility.TOKENKEY_PAY_ID), transaction.get(Utility.TOKENKEY_PAY_DT),
				transaction.get(Utility.TOKENKEY_INAPP_ID));
	}

	/**
	 * Throws NumberFormatException when the saved current time is missing or not a number.
	 */
	public IAPResult getIAPResult(TreeMap<String, String> transaction) {
		return new IAPResult(transaction.get(Utility.TOKENKEY_PAY_ID), transaction.get(Utility.TOKENKEY_INAPP_ID),
				transaction.get(Utility.TOKENKEY_TID), transaction.get(Utility.TOKENKEY_PRODUCT_TYPE),
				transaction.get(Utility.TOKENKEY_DEVELOPER_PAYLOAD), transaction.get(Utility.TOKENKEY_USER_PAYLOAD),
				transaction.get(Utility.TOKENKEY_PURCHASE_TOKEN), Long.parseLong(transaction.get(Utility.TOKENKEY_CURRENT_TIME)));
	}

	/**
	 * Asks the platform about a saved payment: onSuccess with the verified result, onFail with a
	 * PPCancelException when it was never paid, onError(null) on any other failure.
	 *
	 * @param activity may be null
	 */
	public void requestVerify(Activity activity, String applicationId, final IAPRequest request, final PPCallbackAdapter<IAPResult> callback) {
		PPCore.getInstance().requestOnestoreVerify(applicationId, request.getPayId(), new ApiCallbackAdapter<IAPResult>() {
			@Override
			public void onSuccess(IAPResult result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				// Only the user-cancel result code counts as not paid. Any other API or transport
				// error goes to onError.
				if (e instanceof ApiFailException && ErrorCode.API_ERR_PAY_USER_CANCEL.code.equals(((ApiFailException) e).resultCode)) {
					callback.onFail(new PPCancelException("payment " + request.getPayId() + " was not paid"));
				} else {
					// The callback receives null instead of the cause, so the cause reaches only
					// the adapter's own handling.
					super.onError(e);
					callback.onError(null);
				}
			}
		});
	}

	/**
	 * Succeeds when the transaction saved under the result's pay id exists and its hash matches.
	 */
	public void verify(Activity activity, IAPResult result, PPCallbackAdapter<Void> callback) {
		// Null when nothing was saved under this pay id, and the hash is checked only on an
		// existing map. The callback runs before verify returns.
		TreeMap<String, String> transaction = Utility.getTransactionMap(result.getPayId());
		if (transaction != null && Utility.checkHash(transaction)) {
			callback.onSuccess(null);
		} else {
			callback.onFail(new PPException("saved transaction of pay id " + result.getPayId() + " is missing or altered"));
		}
	}
}
