package com.brareno.ui.billing.onestore;

/**
 * The ONE store payment reply, read with Gson: {"result": {"code", "message", "txid", "receipt"}}.
 */
public class PaymentResponse {
	/**
	 * Gson leaves this null when the reply has no result object.
	 */
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}
}
