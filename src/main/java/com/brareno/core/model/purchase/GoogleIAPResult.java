package com.brareno.core.model.purchase;

/**
 * The platform's answer for one Google Play order: whether it was accepted, and the purchase.
 */
public class GoogleIAPResult extends IAPResult {
	boolean result;
	String productId;

	/**
	 * Gson uses this constructor: the parent's fields start null and 0 until parsing fills them.
	 */
	GoogleIAPResult() {
		super(null, null, null, null, null, null, null, 0);
	}

	public boolean getResult() {
		return result;
	}

	public String getProductId() {
		return productId;
	}
}
