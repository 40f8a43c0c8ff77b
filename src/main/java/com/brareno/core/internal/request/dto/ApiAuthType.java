package com.brareno.core.internal.request.dto;

/**
 * How a request authenticates: NONE, as the app (app_id and app_secret headers) or as the
 * logged-in member (access_token header).
 */
public enum ApiAuthType {
	/**
	 * NONE sends no auth headers, as UrlFileGetRequest uses it.
	 */
	NONE, APP_AUTH, TOKEN_AUTH
}
