package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

/**
 * A call the game makes to its own platform path through PP.request; it answers the data JSON as
 * a string.
 */
public class CustomUrlRequest extends UrlRequest<String, String> {

	public CustomUrlRequest(HttpMethod method, String rawUrl, ApiAuthType authType) {
		// Result type String.class, so the caller gets the data JSON as text.
		super(method, rawUrl, authType, String.class);
	}
}
