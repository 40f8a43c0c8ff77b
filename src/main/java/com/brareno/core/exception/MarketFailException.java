/*
 * Store purchase failure built from an ErrorCode, copying its code and message into public fields.
 */
package com.brareno.core.exception;

import com.brareno.base.exception.PPException;
import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * A store purchase failed; errorParams carries the details that go to the remote log.
 */
public class MarketFailException extends PPException {
	public final String resultCode;
	public final String resultMsg;
	private final Map<String, Object> errorParams;

	public MarketFailException(ErrorCode errorCode) {
		this(errorCode, null);
	}

	/**
	 * errorParams may be null, as the one-argument constructor passes, and getErrorParams returns
	 * it unchanged; the message reads as message(code).
	 */
	public MarketFailException(ErrorCode errorCode, Map<String, Object> errorParams) {
		super(errorCode.message + "(" + errorCode.code + ")");
		this.resultCode = errorCode.code;
		this.resultMsg = errorCode.message;
		this.errorParams = errorParams;
	}

	public Map<String, Object> getErrorParams() {
		return errorParams;
	}
}
