package com.brareno.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * PPlus 설정 모델 클래스
 */
public final class PPConfig
{
	/**
	 * 개발 시 호출하는 서버 지정
	 */
	public static enum ApiServer
	{
		DEV,
		QA, // QA 서버
		REAL, // 실서버
		/**
		 * RequestProcessor.ApiHost.getHostByApiServer has no case for REAL_GLOBAL, so it falls to
		 * the REAL host.
		 */
		REAL_GLOBAL,
		TQ, // TQ 서버
	}

	/**
	 * 화면 방향
	 */
	public static enum ScreenOrientation
	{
		/**
		 * Landscape 만 지원
		 */
		LANDSCAPE(2),
		/**
		 * Portrait 만 지원
		 */
		PORTRAIT(1),
		/**
		 * Landscape 와 reverse landscape 를 모두 지원
		 */
		SENSOR_LANDSCAPE(3),

		;
		/**
		 * Each constant carries its own int value (LANDSCAPE 2, PORTRAIT 1, SENSOR_LANDSCAPE 3).
		 * The value is not the ordinal, so reordering the constants keeps it unchanged.
		 */
		public final int configOrientation;

		private ScreenOrientation(int value) {
			configOrientation = value;
		}
	}

	public static enum PG
	{
		NONE, ONESTORE, TSTORE, GOOGLEPLAY, NSTORE,
	}

	public static class OptionalConfig implements Cloneable {
		/** 프로필 이미지 등을 저장할 cache 디렉토리 */
		public String cacheDirPath;
		/** 스킨할 Screen orientation. (Landscape or portrait) */
		public ScreenOrientation screenOrientation;
		/** csboard 모드의 방향을 지정합니다. */
		public ScreenOrientation csboardOrientation;
		public boolean requireLogin;
		/** PG 방식의 경우 구매정보 검증을 위하여 추가정보가 필요하며 구글 플레이의 경우 서버간 인증시 사용할 client id 정보 */
		public String serverclientid;
		/**
		 * 결제 관련 PG 지정
		 */
		public PG pg;
		/**
		 * Firebase Cloud Messaging 메시지를 쏘기 위한 구글 sender id. null 이면 Firebase Cloud Messaging 기능을 사용하지 않는다.
		 * 기본값 null
		 */
		public String gcmSenderId;
		/**
		 * PPlus SDK 로그 레벨. 디폴트 {@link LogLevel.ERROR}
		 * @see LogLevel
		 */
		public LogLevel logLevel;
		/**
		 * 이용자 잠금 시스템을 활성화 시킵니다.
		 * 기본값 ture
		 */
		public boolean checkCrackTools;
		/**
		 * 요청등록 실패한 미확인 구매내역에 대한 복원 기능을 활성화, 비활성화합니다.
		 * 이 기능이 실행되면 알수없는 이유로 인해 요청등록 실패한 구매내역에 대한 재요청을 진행합니다.
		 * 기본값 true
		 */
		public boolean useRetryUnfinishedPurchaseOnlogin;
		/**
		 * 가상 에뮬레이터에서 테스트를 진행할 수 있는 모드를 활성화/비활성화 합니다.
		 * 이 모드가 활성화 되면 가상 에뮬레이터 상에서도 로그인이 가능합니다.
		 * 기본값 true
		 */
		public boolean allowVm;

		public boolean shareUdid; // 보안고도화. pp-ud 에서 다른프로젝트로 udid 공유 여부
		
		public boolean isDsa; // dsa 여부

		public boolean useImei;
		
		public boolean useAnalytics; // google analytics 사용여부
		
		public String developEnvServerHost;
		
		public int developEnvServerPort;
		
		public String developEnvUrlPrefix;

		/**
		 * These are the defaults used whenever PPConfig receives a null optionalConfig.
		 */
		public OptionalConfig() {
			screenOrientation = ScreenOrientation.LANDSCAPE;
			csboardOrientation = ScreenOrientation.LANDSCAPE;
			requireLogin = true;
			this.pg = PG.NONE; // default none
			logLevel = LogLevel.ERROR;
			cacheDirPath = null;
			gcmSenderId = null;
			serverclientid = null;
			checkCrackTools = true;
			useRetryUnfinishedPurchaseOnlogin = true;
			allowVm = true;
			shareUdid = true;
			isDsa = false;
			useAnalytics = true;
			useImei = true;

			// Used only when a RequestProcessor is built from host, prefix and port. The default
			// port 80 matches the DEV entry of RequestProcessor.ApiHost.
			developEnvServerHost = "dev.gameplatform.example";
			developEnvServerPort = 80;
			developEnvUrlPrefix = "";
		}

		@Override
		public final OptionalConfig clone() {
			// Builds a fresh instance and copies every field by hand instead of calling
			// super.clone(). A field added to this class keeps its constructor default in clones
			// unless it is also copied here.
			OptionalConfig newConfig = new OptionalConfig();

			newConfig.screenOrientation = this.screenOrientation;
			newConfig.csboardOrientation = this.csboardOrientation;
			newConfig.requireLogin = this.requireLogin;
			newConfig.pg = this.pg;
			newConfig.logLevel = this.logLevel;
			newConfig.cacheDirPath = this.cacheDirPath;
			newConfig.gcmSenderId = this.gcmSenderId;
			newConfig.serverclientid = this.serverclientid;
			newConfig.checkCrackTools = this.checkCrackTools;
			newConfig.useRetryUnfinishedPurchaseOnlogin = this.useRetryUnfinishedPurchaseOnlogin;
			newConfig.allowVm = this.allowVm;
			newConfig.shareUdid = this.shareUdid;
			newConfig.isDsa = this.isDsa;
			newConfig.useAnalytics = this.useAnalytics;
			newConfig.useImei = this.useImei;
			newConfig.developEnvServerHost = this.developEnvServerHost;
			newConfig.developEnvServerPort = this.developEnvServerPort;
			newConfig.developEnvUrlPrefix = this.developEnvUrlPrefix;
			return newConfig;
		}
	}

	/**
	 * Developer console 에 등록시 발급되는 App Id
	 */
	public final long appId;
	/**
	 * Developer console 에 등록시 발급되는 App key
	 */
	public final String appKey;
	/**
	 * Developer console 에 등록시 발급되는 App secret
	 */
	public final String appSecret;
	/**
	 * 호출할 서버 설정
	 */
	public final ApiServer targetServer;
	/**
	 * 성인인증을 필수로 진행합니다. {@link PPUser#startAdultAuthentication()} 호출 시점에 {@link #adultAuthRequired} 값에 따라 성인인증 여부가 달라집니다.
	 * 성인인증이 필요한 유저에게 {@link PPAuthenticator.AuthListener#onSuccess()} 콜백을 던져주지 않습니다.<br>
	 */
	public final boolean adultAuthRequired;
	/**
	 * 선택 설정
	 */
	public final OptionalConfig optionalConfig;

	/**
	 * PPConfig 생성자
	 * 
	 * @param appId
	 *            PPlus developer console 에서 발급된 앱 id
	 * @param appKey
	 *            PPlus developer console 에서 발급된 앱 key
	 * @param appSecret
	 *            PPlus developer console 에서 발급된 앱 secret
	 * @param targetServer
	 *            API 호출할 서버
	 * @param adultAuthRequired
	 *            성인인증을 필수로 진행합니다. {@link PPUser#startAdultAuthentication()} 호출 시점에
	 *            {@link #adultAuthRequired} 값에 따라 성인인증 여부가 달라집니다. 성인인증이 필요한 유저에게
	 *            {@link PPAuthenticator.AuthListener#onSuccess()} 콜백을 던져주지 않습니다.<br>
	 * @param optionalConfig
	 *            선택적 설정
	 */
	public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer, boolean adultAuthRequired, OptionalConfig optionalConfig) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = targetServer;
		this.adultAuthRequired = adultAuthRequired;

		// A null optionalConfig gets all defaults. A given one is cloned, so later changes by the
		// caller to their own instance have no effect on this config.
		if (optionalConfig == null) {
			this.optionalConfig = new OptionalConfig();
		} else {
			this.optionalConfig = optionalConfig.clone();
		}
		
		// Must run after appId, appKey and appSecret are assigned, because the map copies their
		// values at this point.
		buildMap();
	}

	Map<String, String> map;

	private void buildMap() {
		map = new HashMap<String, String>();
		map.put("app_id", Long.toString(appId));
		map.put("app_key", appKey);
		map.put("app_secret", appSecret);

		// Wrapped unmodifiable so callers of toMap cannot change the credentials that are sent as
		// request headers.
		map = Collections.unmodifiableMap(map);
	}

	public Map<String, String> toMap() {
		return map;
	}

}
