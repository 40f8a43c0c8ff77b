/*
 * Pairs each platform result code with a short English message. PPImpl uses these code strings
 * when it raises its own failures. It gives 1001 when no access token is kept, and 1003 when an
 * SNS account belongs to another member.
 */
package com.brareno.core.model;

/**
 * Result codes of the platform API and of the SDK's own market failures. The platform answers a
 * failed call with one of these codes in result_code; ApiFailException and MarketFailException carry
 * it in their resultCode field.
 */
public enum ErrorCode {
	/**
	 * The fallback code. PPImpl also uses it for market failures when no store or no price query
	 * exists for the configured pg.
	 */
	API_ERR_UNKNOWN("9999", "unknown error"),

	/**
	 * Codes 1001 to 1029 cover authentication, the state of the account, and whether email,
	 * password and nickname are valid.
	 */
	API_ERR_AUTH_ACCESS_TOKEN("1001", "invalid access token"),
	API_ERR_AUTH_REGISTER_REQUIRE("1002", "member registration required"),
	API_ERR_AUTH_MEMBER("1003", "member authentication failed"),
	API_ERR_REQ_DUP_EMAIL("1004", "email already in use"),
	API_ERR_REQ_INVALID_NICKNAME("1005", "invalid nickname"),
	API_ERR_SLEEP_ACCOUNT("1006", "dormant account"),
	API_ERR_UNREGISTER_ACCOUNT("1007", "unregistered account"),
	API_ERR_SUSPENDED_ACCOUNT("1008", "suspended account"),
	API_ERR_EXTRA_PASSWORD_ACCOUNT("1009", "extra password required"),
	API_ERR_FRAUD_CHILD_ACCOUNT("1010", "fraudulent child account"),
	API_ERR_FRAUD_ACCOUNT("1011", "fraudulent account"),
	API_ERR_BLOCK_GAME_ACCOUNT("1012", "account blocked in this game"),
	API_ERR_REQ_RESTRICTED_EMAIL("1013", "restricted user id"),
	API_ERR_REQ_ILLEGAL_EMAIL("1014", "illegal email"),
	API_ERR_REQ_ILLEGAL_EMAIL_MIN("1015", "email too short"),
	API_ERR_REQ_ILLEGAL_EMAIL_MAX("1016", "email too long"),
	API_ERR_REQ_ILLEGAL_PASSWORD("1017", "illegal password"),
	API_ERR_REQ_ILLEGAL_PASSWORD_MIN("1018", "password too short"),
	API_ERR_REQ_ILLEGAL_PASSWORD_MAX("1019", "password too long"),
	API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE("1020", "password has a sequence"),
	API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT("1021", "password has repeats"),
	API_ERR_REQ_ILLEGAL_NICKNAME("1022", "illegal nickname"),
	API_ERR_REQ_ILLEGAL_NICKNAME_MIN("1023", "nickname too short"),
	API_ERR_REQ_ILLEGAL_NICKNAME_MAX("1024", "nickname too long"),
	API_ERR_REQ_ILLEGAL_NICKNAME_NNUM("1025", "nickname has too many digits"),
	API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT("1026", "nickname repeats digits"),
	API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL("1027", "nickname has lone consonants or vowels"),
	API_ERR_NICKNAME_CHANGE_EXCEEDED("1028", "nickname change limit exceeded"),
	API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED("1029", "wrong password count exceeded"),

	/**
	 * Codes 5001 to 5003 cover payment in general, and 5101 to 5108 cover ONE store payments.
	 */
	API_ERR_PAY_USER_CANCEL("5001", "payment canceled by the user"),
	API_ERR_PAY_VERIFY("5002", "payment verification failed"),
	API_ERR_PAY_VERIFY_TIMEOUT("5003", "payment verification timed out"),
	API_ERR_PAY_ONESTORE_INVAILD_PPSDK("5101", "invalid SDK state for ONE store payment"),
	API_ERR_PAY_ONESTORE_APP_SETTING_ERROR("5102", "ONE store application id is not set"),
	API_ERR_PAY_ONESTORE_ERROR("5103", "ONE store payment request error"),
	API_ERR_PAY_ONESTORE_RESPONSE_NULL("5104", "ONE store payment response is empty"),
	API_ERR_PAY_ONESTORE_RESULT_FAIL("5105", "ONE store payment failed"),
	API_ERR_PAY_ONESTORE_PRODUCT_VERIFY_ERROR("5106", "ONE store product verification failed"),
	API_ERR_PAY_ONESTORE_VERIFY_ERROR("5107", "ONE store payment verification failed"),
	API_ERR_PAY_ONESTORE_FAIL("5108", "ONE store payment could not start"),
	;

	/**
	 * The code as text, such as "1001", the form that result_code takes in the JSON answer.
	 * message is a short English description.
	 */
	public final String code;
	public final String message;

	private ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}
}
