package com.brareno.base.exception;

/**
 * The user or the store canceled the operation, for example a payment that was never paid.
 */
public class PPCancelException extends PPException {

	/**
	 * Carries only a message; no cause is kept.
	 */
	public PPCancelException(String message) {
		super(message);
	}
}
