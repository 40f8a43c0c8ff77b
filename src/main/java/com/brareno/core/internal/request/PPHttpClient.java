/*
 * Performs one blocking HTTP exchange. It opens a connection to the URI, applies timeouts and
 * headers, writes the body, reads the whole response and hands it as a UTF-8 string to the
 * RequestHandler, which produces the result. Failures become PPException subclasses, and the
 * finally block disconnects the connection whenever one was opened.
 */
package com.brareno.core.internal.request;

import android.net.Uri;

import com.brareno.base.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request on HttpURLConnection. A GET carries its parameters in the URI already; other
 * methods send them as a JSON body. Only status 200 is a success.
 */
public class PPHttpClient {
	/**
	 * Timeouts in milliseconds: 10 s to connect, 15 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;
	private static final PPHttpClient client = new PPHttpClient();

	public static PPHttpClient getClient() {
		return client;
	}

	public <Response> Response execute(Uri uri, Map<String, Object> header, Map<String, Object> params,
			RequestHandler<Response> handler) throws PPException {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(uri.toString()).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod(handler.getMethod().name());
			// Set before the caller's headers, so a Content-Type in the header map replaces it.
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			for (Map.Entry<String, Object> entry : header.entrySet()) {
				con.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
			}
			if (handler.getMethod() != HttpMethod.GET) {
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(new JSONObject(params).toString().getBytes("UTF-8"));
				Util.closeQuietly(out);
			}
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RequestFailException(status, con.getResponseMessage());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns 0 or -1, the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			Util.closeQuietly(in);
			PPLog.d("pplus_network", uri + " -> " + body);
			return handler.handle(body.toString("UTF-8"));
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e);
		} catch (IOException e) {
			throw new RequestFailException(-1, e.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
