package com.brareno.core.internal.request;

/**
 * Turns the body of an HTTP answer into the request's Response; it also names the HTTP method
 * PPHttpClient sends the request with.
 */
public interface RequestHandler<Response> {

	/**
	 * Read when the request is sent to choose the HTTP method.
	 */
	public HttpMethod getMethod();

	/**
	 * UrlRequest's own implementation returns the body unchanged, cast to Response.
	 */
	public Response handle(String body);
}
