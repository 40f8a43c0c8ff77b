// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) { super(message); }
}
