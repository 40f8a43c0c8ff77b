// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;

/** Answers "me" from the access token itself; nothing is fetched. */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) { this.parameters = parameters != null ? parameters : new Bundle(); }

	public void executeAsync() {
		// A missing or empty token is malformed: like a Graph error response, the answer has no object.
		final JSONObject me = accessToken == null || TextUtils.isEmpty(accessToken.getToken()) ? null
				: me(accessToken.getToken(), parameters.getString("fields"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() { if (callback != null) callback.onCompleted(me, new GraphResponse(me)); }
		});
	}

	private static JSONObject me(String token, String fields) {
		List<String> wanted = Arrays.asList((fields == null ? "id,name,picture" : fields).replace(" ", "").split(","));
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(token.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
			// The id is the first 15 hex digits of the token's SHA-1, so one token always gives
			// one id.
			String id = hex.substring(0, 15);
			JSONObject me = new JSONObject();
			if (wanted.contains("id")) me.put("id", id);
			if (wanted.contains("name")) me.put("name", "User " + id);
			if (wanted.contains("picture")) me.put("picture", new JSONObject().put("data",
					new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture")));
			return me;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
