// Stand-in for Google Play Billing Library v4, written for this SDK so its code runs here; not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }
	public String getPurchaseToken() { return json.optString("purchaseToken"); }
	public long getPurchaseTime() { return json.optLong("purchaseTime"); }

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		if (json.has("productId")) skus.add(json.optString("productId"));
		return skus;
	}
}
