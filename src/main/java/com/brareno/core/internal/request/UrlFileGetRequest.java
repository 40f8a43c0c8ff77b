package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

/**
 * A plain GET of a full URL; the body comes back as it is.
 */
public class UrlFileGetRequest extends UrlRequest<String, String> {

	public UrlFileGetRequest(String url) {
		// No authentication; the String result type matches the pass-through below.
		super(HttpMethod.GET, url, ApiAuthType.NONE, String.class);
	}

	/**
	 * Skips the result_code check: the body is not a platform answer and comes back as it is.
	 */
	@Override
	public String handleResponse(String response) {
		return response;
	}
}
