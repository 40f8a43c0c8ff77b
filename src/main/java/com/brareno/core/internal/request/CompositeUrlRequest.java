package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose parameters all travel in its JSON body, each key with a "+" prefix.
 */
public class CompositeUrlRequest<Result> extends UrlRequest<Result, String> {

	public CompositeUrlRequest(HttpMethod method, String rawUrl, ApiAuthType authType, Type resultType) {
		super(method, rawUrl, authType, resultType);
	}

	/**
	 * Rewrites the map in place, so it must be mutable: {"tag":"x"} becomes {"+tag":"x"}. Running
	 * it twice gives "++tag".
	 */
	public void makeCompositeReqParam(Map<String, Object> params) {
		Map<String, Object> plain = new LinkedHashMap<String, Object>(params);
		params.clear();
		for (Map.Entry<String, Object> entry : plain.entrySet()) {
			params.put("+" + entry.getKey(), entry.getValue());
		}
	}
}
