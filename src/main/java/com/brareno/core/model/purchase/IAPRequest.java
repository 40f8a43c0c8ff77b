package com.brareno.core.model.purchase;

/**
 * A ONE store payment the platform opened: its pay id and the payload handed to the store.
 */
public class IAPRequest {
	/**
	 * pay_id here is the one the platform gives the payment.
	 */
	String payId;
	String payDt;
	String payload;
	String useType;
	String inappId;

	/**
	 * payload and useType stay null here; only parsing sets them.
	 */
	public IAPRequest(String payId, String payDt, String inappId) {
		this.payId = payId;
		this.payDt = payDt;
		this.inappId = inappId;
	}

	public String getPayId() {
		return payId;
	}

	public String getPayDt() {
		return payDt;
	}

	public String getPayload() {
		return payload;
	}

	public String getUseType() {
		return useType;
	}

	public String getInappId() {
		return inappId;
	}
}
