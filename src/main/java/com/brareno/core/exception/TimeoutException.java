package com.brareno.core.exception;

import com.brareno.base.exception.PPException;

/**
 * Connecting to or reading from the server timed out.
 */
public class TimeoutException extends PPException {

	public TimeoutException(Throwable cause) {
		// The message is fixed; the timeout itself is kept as the cause.
		super("request timeout", cause);
	}
}
