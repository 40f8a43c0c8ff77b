/*
 * Holds one verified purchase. The constructor sets the pay, product, order, payload, token and
 * time fields. The three subscription fields are left to JSON mapping.
 */
package com.brareno.core.model.purchase;

/**
 * A purchase the platform verified.
 */
public class IAPResult {
	String payId;
	String inappId;
	String orderId;
	String productType;
	String developerPayload;
	String userPayload;
	String purchaseToken;
	/**
	 * Holds whatever number the constructor receives; GoogleIAPResult passes 0.
	 */
	long time;
	String subsAutoRenewingYn;
	String subsStartDatetime;
	String subsExpireDatetime;

	public IAPResult(String payId, String inappId, String orderId, String productType, String developerPayload,
			String userPayload, String purchaseToken, long time) {
		this.payId = payId;
		this.inappId = inappId;
		this.orderId = orderId;
		this.productType = productType;
		this.developerPayload = developerPayload;
		this.userPayload = userPayload;
		this.purchaseToken = purchaseToken;
		this.time = time;
	}

	public String getPayId() {
		return payId;
	}

	public String getInappId() {
		return inappId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductType() {
		return productType;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getUserPayload() {
		return userPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public long getTime() {
		return time;
	}

	/**
	 * The underscored getter names mirror the JSON keys. When read with Util.getGson(),
	 * subsAutoRenewingYn fills from subs_auto_renewing_yn, and it stays null when that key is
	 * absent.
	 */
	public String getSubs_auto_renewing_yn() {
		return subsAutoRenewingYn;
	}

	public String getSubs_start_datetime() {
		return subsStartDatetime;
	}

	public String getSubs_expire_datetime() {
		return subsExpireDatetime;
	}
}
