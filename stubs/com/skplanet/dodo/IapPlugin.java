// Stand-in for the ONE store IAP plugin, written for this SDK so its code runs here; not the real library.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.skplanet.dodo.helper.PaymentParams;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;
import org.json.JSONObject;

/** Every payment gets the store's "user canceled" reply unless standInNextReplyPaid() armed a paid one. */
public class IapPlugin {
	private static boolean nextReplyPaid;
	private boolean exited;

	public interface RequestCallback {
		void onError(String requestId, String errcode, String errmsg);
		void onResponse(IapResponse response);
	}

	public static IapPlugin getPlugin(Context context, String mode) { return new IapPlugin(); }

	/** Stand-in only, for tests: the next valid payment request is answered as paid (once). */
	public static synchronized void standInNextReplyPaid() { nextReplyPaid = true; }

	private static synchronized boolean takePaid() {
		boolean paid = nextReplyPaid;
		nextReplyPaid = false;
		return paid;
	}

	/** Returns the request id, or null after exit(). */
	public String sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
		if (exited) return null;
		final String requestId = UUID.randomUUID().toString();
		Handler main = new Handler(Looper.getMainLooper());
		if (params == null || isEmpty(params.getAppId()) || isEmpty(params.getProductId())) {
			main.post(new Runnable() {
				@Override
				public void run() { callback.onError(requestId, "-1", "invalid params"); }
			});
			return requestId;
		}
		try {
			JSONObject result = new JSONObject();
			if (takePaid()) {
				String tid = params.getTid() == null ? "" : params.getTid();
				String time = System.currentTimeMillis() + "." + System.nanoTime();
				byte[] hash = MessageDigest.getInstance("SHA-256").digest((tid + "@" + time).getBytes("UTF-8"));
				String txid = "TX";
				for (int i = 0; i < 6; i++) txid += String.format("%02X", hash[i]);
				String receipt = new JSONObject().put("appId", params.getAppId()).put("productId", params.getProductId())
						.put("tid", tid).put("txid", txid).put("bpInfo", params.getBpInfo()).toString();
				result.put("code", "0000").put("message", "success").put("txid", txid)
						.put("receipt", Base64.getEncoder().encodeToString(receipt.getBytes("UTF-8")));
			} else {
				result.put("code", "9100").put("message", "user canceled").put("txid", "").put("receipt", "");
			}
			final IapResponse response = new IapResponse(new JSONObject().put("identifier", requestId)
					.put("method", "purchase").put("result", result).toString());
			main.post(new Runnable() {
				@Override
				public void run() { callback.onResponse(response); }
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return requestId;
	}

	public void exit() { exited = true; }

	private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
