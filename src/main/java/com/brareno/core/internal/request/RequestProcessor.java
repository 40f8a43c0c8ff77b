/*
 * Builds and sends HTTP requests for the SDK's API calls. Each RequestProcessor is bound to one
 * ApiHost picked from the configured ApiServer. execV2 copies the caller's parameters and adds
 * device, locale and app id values. It then builds the URI through generateApiUri, moves
 * User-Agent into the headers, adds credentials by auth type, and passes everything to
 * PPHttpClient before the request converts the reply. execExternal takes the same route for
 * complete external URLs, without host selection or credentials. ApiHost constants carry mutable
 * host data that every processor using them shares.
 */
package com.brareno.core.internal.request;

import android.net.Uri;
import android.text.TextUtils;

import com.brareno.core.PPConfig;
import com.brareno.base.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.net.HttpURLConnection;
import java.util.Map;

public class RequestProcessor {
	public static final String PARAM_APP_ID = "app_id";
	public static final String PARAM_APP_KEY = "app_key";
	public static final String PARAM_APP_SECRET = "app_secret";
	public static final String PARAM_DEVICE_CD = "device_cd";
	public static final String PARAM_DEVICE_CD_VAL = "ANDROID";
	public static final String PARAM_LOCALE = "locale";
	public static final String PARAM_LOCAL_CD = "local_cd";
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_USER_AGENT = "User-Agent";
	public static final String PARAM_SECURE_ID = "cp-ud";
	public static final String PARAM_PACKET_UD = "pp-ud";
	public static final String PARAM_IMEI = "pp-imei";
	public static final String PARAM_PACKET_TS = "ts";
	public static final String PARAM_PACKET_VER = "ver";
	public static final String PARAM_PACKET_FP = "fp";
	private static final String API_VERSION = "4";

	/**
	 * This is an enum constant shared across the process, so changes made through setApiHost are
	 * seen by every processor holding the same constant.
	 */
	private final ApiHost hostInfo;

	public RequestProcessor(PPConfig.ApiServer target) {
		hostInfo = ApiHost.getHostByApiServer(target);
	}

	/**
	 * Repoints the shared DEV constant at the given host, prefix and port, so any processor built
	 * for ApiServer.DEV after this also uses these values.
	 */
	public RequestProcessor(String host, String urlPrefix, int port) {
		hostInfo = ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
		hostInfo.setApiHost(PPConfig.ApiServer.DEV, host, urlPrefix, port);
	}

	/*
	 * 2.0 API 함수를 call하는 함수이다.
	 */
	public <Result, Response> Result execV2(UrlRequest<Result, Response> req,
			Map<String, Object> params) throws Throwable {
		HttpURLConnection con = null;

		Map<String, Object> reqParams;

		try {
			// A null map is treated as an empty one, so the puts and removes below always have a
			// map to work on.
			if (params == null) {
				reqParams = Util.newMap();
			} else {
				reqParams = Util.copyMap(params);
			}

			// Non-external requests always send device_cd=ANDROID and the enum name of the locale
			// code. External requests get neither.
			if (!req.isExternalRequest()) {
				reqParams.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
				reqParams.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
			}

			// An app_id supplied by the caller is kept. Otherwise the configured appId is added,
			// which makes it available to path-variable substitution and the query string.
			if (req.getAuthType() == ApiAuthType.APP_AUTH) {
				if (!reqParams.containsKey(PARAM_APP_ID))
					reqParams.put(PARAM_APP_ID, PPCore.getInstance()
							.getConfig().appId);
			}

			Uri uri = null;

			// File downloads use their raw URL as is, with no host, prefix or path-variable
			// handling.
			if (req instanceof UrlFileGetRequest) {
				uri = Uri.parse(req.getRawUrl());
			} else {
				uri = generateApiUri(hostInfo, req, reqParams);

			}

			// Guards both branches. A failure reaches the caller as a PPException.
			if (uri == null) {
				PPLog.e("pplus_network", "fail to generate uri! req:" + req);

				throw new PPException("fail to generate request uri!");
			}

			Map<String, Object> header = Util.newMap();

			/* User-Agent는 헤더에 포함되어야 하므로 Parameter로 보낸 값을 꺼내와서 넣어준다. */
			if (reqParams != null && reqParams.containsKey(PARAM_USER_AGENT)) {
				String userAgent = (String) reqParams.get(PARAM_USER_AGENT);
				reqParams.remove(PARAM_USER_AGENT);
				header.put(PARAM_USER_AGENT, userAgent);
			}

			// TOKEN_AUTH sends the current access token. APP_AUTH sends an empty pp-imei plus the
			// config map without app_key, which from PPConfig.toMap leaves app_id and app_secret.
			// Other auth types add no credentials.
			if (req.getAuthType() == ApiAuthType.TOKEN_AUTH) {
				header.put(PARAM_ACCESS_TOKEN,
						PPCore.getInstance().getAccessToken());
			} else if (req.getAuthType() == ApiAuthType.APP_AUTH) {
				header.put(PARAM_IMEI, "");
				Map<String, String> cfg = PPCore.getInstance().getConfig()
						.toMap();
				for (Map.Entry<String, String> entry : cfg.entrySet()) {
					if (!entry.getKey().equals(PARAM_APP_KEY)) {
						header.put(entry.getKey(), entry.getValue());
					}
				}
			}

			// Custom URL requests also carry a salted secure id obtained from the app context.
			if (req instanceof CustomUrlRequest) {
				header.put(PARAM_SECURE_ID, Util.getSaltSecureId(PPCore
						.getInstance().getCtx()));

			}

			// req supplies both the handler passed to the client and the final conversion in
			// handleResponse. Any exception propagates through the throws clause.
			Response respBody = PPHttpClient.getClient().execute(uri,
					header, reqParams, req.getRequestHandler());
			return req.handleResponse(respBody);
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Routing is decided by comparing the processor's own hostInfo, while the host, static host,
	 * prefix and port are read from the apiHost argument. Path variables in the raw URL are filled
	 * from params in every branch.
	 */
	public Uri generateApiUri(RequestProcessor.ApiHost apiHost,
			UrlRequest req, Map<String, ? super Object> params) {
		Uri.Builder uriBuilder = new Uri.Builder();

		if (ApiHost.DEV == hostInfo) {
			uriBuilder.scheme("HTTP");
			uriBuilder
					.encodedAuthority((req.isStaticRequest() ? apiHost.staticHost
							: apiHost.host) + ":" + apiHost.port);
			uriBuilder.encodedPath(apiHost.urlPrefix
					+ RequestHelper.setPathVariables(req.getRawUrl(), params,
							true));
		} else if (ApiHost.QA == hostInfo
				&& req.getRawUrl().equals("/gcm/{app_id}/register/2")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				String url = "https://qa-global.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			} else {
				String url = "https://qa-www.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			}
		} else if (ApiHost.REAL == hostInfo
				&& req.getRawUrl().equals("/gcm/{app_id}/register/2")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				String url = "https://global.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			} else {
				String url = "https://www.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			}
		} else if (ApiHost.QA == hostInfo
				&& req.getRawUrl().equals("/eula/{appId}/agree")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				String url = "https://qa-global.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			} else {
				String url = "https://qa-www.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			}
		} else if (ApiHost.REAL == hostInfo
				&& req.getRawUrl().equals("/eula/{appId}/agree")) {
			if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
				String url = "https://global.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			} else {
				String url = "https://www.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			}
		} else if (PPCore.getInstance().getConfig().optionalConfig.isDsa) {
			if (ApiHost.REAL == hostInfo) {
				String url = "https://global.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			} else {
				String url = "https://qa-global.gameapi.example/api"
						+ RequestHelper.setPathVariables(req.getRawUrl(),
								params, true);
				uriBuilder.encodedPath(url);
			}
		} else {
			// Default route: the scheme comes from the request, and the authority has no port,
			// unlike the DEV branch.
			uriBuilder.scheme(req.getScheme().name());
			uriBuilder.encodedAuthority(req.isStaticRequest() ? apiHost.staticHost
					: apiHost.host);
			uriBuilder.encodedPath(apiHost.urlPrefix
					+ RequestHelper.setPathVariables(req.getRawUrl(), params,
					true));
		}

		if (req instanceof CompositeUrlRequest) {
			/*
			 * composite request 는 get/delete/put의 파라미터들을 + prefix로 바꾸고 json string 에
			 * 담아서 보낸다.
			 */
			((CompositeUrlRequest) req).makeCompositeReqParam((Map) params);
		} else if (params != null && req.getMethod() == HttpMethod.GET) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				uriBuilder.appendQueryParameter(entry.getKey(), ((entry
						.getValue() == null) ? "" : entry.getValue()
						.toString()));
			}
		}

		return uriBuilder.build();
	}

	/*
	 * external 외부 API 함수를 call하는 함수이다.
	 */
	public <Result, Response> Result execExternal(
			UrlRequest<Result, Response> req, Map<String, Object> params)
			throws Throwable {
		HttpURLConnection con = null;

		Map<String, Object> reqParams;

		try {
			if (params == null) {
				reqParams = Util.newMap();
			} else {
				reqParams = Util.copyMap(params);
			}

			// Only a path is set, so the raw URL after substitution must hold the full address. No
			// ApiHost, device, locale or credential values are added.
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.encodedPath(RequestHelper.setPathVariables(
					req.getRawUrl(), reqParams, true));
			if (req instanceof CompositeUrlRequest) {
				/*
				 * composite request 는 get/delete/put의 파라미터들을 + prefix로 바꾸고
				 * json string 에 담아서 보낸다.
				 */
				((CompositeUrlRequest) req).makeCompositeReqParam(reqParams);
			} else if (reqParams != null && req.getMethod() == HttpMethod.GET) {
				for (Map.Entry<String, Object> entry : reqParams.entrySet()) {
					uriBuilder.appendQueryParameter(entry.getKey(),
							((entry.getValue() == null) ? "" : entry.getValue()
									.toString()));
				}
			}

			Uri uri = uriBuilder.build();

			if (uri == null) {
				PPLog.e("pplus_network", "fail to generate uri! ");

				throw new PPException("fail to generate request uri!");
			}

			Map<String, Object> header = Util.newMap();

			if (reqParams != null
					&& reqParams.containsKey(PARAM_USER_AGENT)) {
				String userAgent = (String) reqParams.get(PARAM_USER_AGENT);
				reqParams.remove(PARAM_USER_AGENT);
				header.put(PARAM_USER_AGENT, userAgent);
			}

			// External calls always declare a JSON content type, whatever the method.
			header.put("Content-Type", "application/json");

			Response respBody = PPHttpClient.getClient().execute(uri,
					header, reqParams, req.getRequestHandler());
			// A null reply, or one whose string form is empty, returns null without calling
			// handleResponse.
			if (respBody == null || TextUtils.isEmpty(respBody.toString())) {
				return null;
			}
			return req.handleResponse(respBody);
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Server endpoints for each environment. The fields are public and non-final, so each constant
	 * acts as mutable global state.
	 */
	public enum ApiHost {
		DEV("dev.gameplatform.example", "dev.gameplatform.example", "", 80),
		QA("qa-www.gameapi.example/api", "qa.www.gameapi.example/api", "", 80),
		REAL("www.gameapi.example/api", "www.gameapi.example/api", "", 80),
		TQ("tq.gameplatform.example", "tq.static.gameplatform.example", "", 80),
		;

		public String host;

		public String staticHost;

		public String urlPrefix;

		public int port;

		/**
		 * The shorter constructors reuse host as staticHost, and this two-argument form also fixes
		 * the port at 80.
		 */
		ApiHost(String host, String urlPrefix) {
			this.host = host;
			this.staticHost = host;
			this.urlPrefix = urlPrefix;
			this.port = 80;
		}

		ApiHost(String host, String urlPrefix, int port) {
			this.host = host;
			this.staticHost = host;
			this.urlPrefix = urlPrefix;
			this.port = port;
		}

		ApiHost(String host, String staticHost, String urlPrefix, int port) {
			this.host = host;
			this.staticHost = staticHost;
			this.urlPrefix = urlPrefix;
			this.port = port;
		}

		/**
		 * REAL_GLOBAL and any other unlisted server fall back to REAL. A null target throws
		 * NullPointerException from the switch.
		 */
		public static ApiHost getHostByApiServer(PPConfig.ApiServer target) {

			ApiHost apiHost;
			switch (target) {
			case DEV:
				apiHost = DEV;
				break;
			case QA:
				apiHost = QA;
				break;
			case REAL:
				apiHost = REAL;
				break;
			case TQ:
				apiHost = TQ;
				break;
			default:
				apiHost = REAL;
				break;
			}

			return apiHost;
		}

		/**
		 * Only a DEV target is applied, and calls for other targets change nothing. It updates the
		 * enum constant itself.
		 */
		public void setApiHost(PPConfig.ApiServer target, String host, String urlPrefix,
				int port) {

			if (target == PPConfig.ApiServer.DEV) {
				this.host = host;
				this.staticHost = host;
				this.urlPrefix = urlPrefix;
				this.port = port;
			}
		}
	}
}
