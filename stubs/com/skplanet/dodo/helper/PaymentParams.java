// Stand-in for the ONE store IAP plugin, written for this SDK so its code runs here; not the real library.
package com.skplanet.dodo.helper;

public class PaymentParams {
	private final String appId, productId, tid, bpInfo;

	private PaymentParams(Builder b) {
		appId = b.appId;
		productId = b.productId;
		tid = b.tid;
		bpInfo = b.bpInfo;
	}

	public String getAppId() { return appId; }
	public String getProductId() { return productId; }
	public String getTid() { return tid; }
	public String getBpInfo() { return bpInfo; }

	public static class Builder {
		private final String appId, productId;
		private String tid, bpInfo;

		public Builder(String appId, String productId) {
			this.appId = appId;
			this.productId = productId;
		}

		public Builder addTid(String tid) { this.tid = tid; return this; }
		public Builder addBpInfo(String bpInfo) { this.bpInfo = bpInfo; return this; }
		public PaymentParams build() { return new PaymentParams(this); }
	}
}
