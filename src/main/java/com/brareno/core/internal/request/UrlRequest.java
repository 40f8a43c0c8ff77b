/*
 * Describes one platform API call and decodes its answer. A request holds the method, the raw URL,
 * the auth type and the target type, and acts as its own RequestHandler. handle passes the HTTP
 * body through unchanged. handleResponse then rejects any result_code other than "0" with
 * ApiFailException and turns data into Result.
 */
package com.brareno.core.internal.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brareno.base.exception.PPException;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;

/**
 * One platform API call. rawUrl may hold {name} path variables, filled from the parameters. The
 * platform answers {"result_code", "result_msg", "data"}; handleResponse checks the code and maps
 * data to Result with Gson.
 */
public class UrlRequest<Result, Response> implements RequestHandler<Response> {
	/**
	 * Compared with result_code as text, so a JSON number 0 also matches, because getAsString
	 * gives "0".
	 */
	public static final String RESULT_CODE_SUCCESS = "0";

	public enum Scheme {
		HTTP, HTTPS
	}

	private final HttpMethod method;
	private final String rawUrl;
	private final ApiAuthType authType;
	private final Type resultType;
	/**
	 * Defaults to HTTPS, while staticRequest and externalRequest default to false.
	 */
	private Scheme scheme = Scheme.HTTPS;
	private boolean staticRequest;
	private boolean externalRequest;

	public UrlRequest(HttpMethod method, String rawUrl, ApiAuthType authType, Type resultType) {
		this.method = method;
		this.rawUrl = rawUrl;
		this.authType = authType;
		this.resultType = resultType;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String getRawUrl() {
		return rawUrl;
	}

	public ApiAuthType getAuthType() {
		return authType;
	}

	public Scheme getScheme() {
		return scheme;
	}

	public boolean isStaticRequest() {
		return staticRequest;
	}

	public boolean isExternalRequest() {
		return externalRequest;
	}

	/**
	 * Returns this, so the request itself decodes the body through handle.
	 */
	public RequestHandler<Response> getRequestHandler() {
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Response handle(String body) {
		// The cast is unchecked and the body passes through unchanged, so Response must be a type
		// a String can be. A mismatch only shows where the value is used.
		return (Response) body;
	}

	@SuppressWarnings("unchecked")
	public Result handleResponse(Response response) throws PPException {
		JsonObject json = JsonParser.parseString(String.valueOf(response)).getAsJsonObject();
		String resultCode = json.get("result_code").getAsString();
		if (!RESULT_CODE_SUCCESS.equals(resultCode)) {
			JsonElement msg = json.get("result_msg");
			// A missing or JSON-null result_msg becomes an empty message, so the exception always
			// carries the code.
			throw new ApiFailException(resultCode, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
		}
		JsonElement data = json.get("data");
		// A String result gets the raw JSON text of data, so data {"n":1} gives the text {"n":1}.
		// Missing or null data gives "".
		if (resultType == String.class) {
			return (Result) (data == null || data.isJsonNull() ? "" : data.toString());
		}
		// Other types go through the shared snake_case Gson, so a data key pay_id fills a field
		// payId.
		return Util.getGson().fromJson(data, resultType);
	}

	@Override
	public String toString() {
		return method + " " + rawUrl;
	}
}
