// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) { this.jsonObject = jsonObject; }
	public final JSONObject getJSONObject() { return jsonObject; }
}
