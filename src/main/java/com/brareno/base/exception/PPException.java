package com.brareno.base.exception;

/**
 * Base of every failure the SDK reports: network, platform and market failures extend it.
 */
public class PPException extends Exception {

	public PPException(String message) {
		super(message);
	}

	public PPException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, as with Exception(Throwable).
	 */
	public PPException(Throwable cause) {
		super(cause);
	}
}
