package com.brareno.core.model;

/**
 * Invitation text from the platform, sent by SMS or shared.
 */
public class SMSMessage {
	/**
	 * Set only by parsing, from the key message; there is no setter.
	 */
	String message;

	public String getMessage() {
		return message;
	}
}
