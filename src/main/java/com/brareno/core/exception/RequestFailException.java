package com.brareno.core.exception;

import com.brareno.base.exception.PPException;

/**
 * The HTTP request failed: a status other than 200, or no connection at all (status -1).
 */
public class RequestFailException extends PPException {
	public final int statusCode;

	public RequestFailException(int statusCode, String message) {
		// Reads e.g. "http status 404: Not Found". Status -1 carries the exception text instead.
		super("http status " + statusCode + ": " + message);
		this.statusCode = statusCode;
	}
}
