package com.brareno.core.exception;

import com.brareno.base.exception.PPException;

/**
 * The platform answered a call with a failure result code.
 */
public class ApiFailException extends PPException {
	public final String resultCode;
	public final String resultMsg;

	public ApiFailException(String resultCode, String resultMsg) {
		// The message reads resultMsg(resultCode), e.g. "expired(401)".
		super(resultMsg + "(" + resultCode + ")");
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}
}
