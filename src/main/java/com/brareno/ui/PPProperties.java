package com.brareno.ui;

/**
 * Keys for the properties string given to PP.setProperties; the nested classes hold the integer
 * values that some of the keys take.
 */
public class PPProperties {
	
	/**
	 * Target Server<br/>
	 * {@link PPProperties.PPTargetServer}
	 */
	public static final String TARGET_SERVER									= "target_server";

	/**
	 * Development Environment Server Host
	 */
	public static final String DEVELOP_ENV_SERVER_HOST							= "develop_env_server_host";

	/**
	 * Development Environment Server Url Prefix
	 */
	public static final String DEVELOP_ENV_SERVER_URLPFX						= "develop_env_server_urlprefix";

	/**
	 * Development Environment Server Port
	 */
	public static final String DEVELOP_ENV_SERVER_PORT							= "develop_env_server_port";
	
	/**
	 * PLUS 서비스를 사용하기 위한 APP ID
	 */
	public static final String APP_ID											= "app_id";

	/**
	 * PLUS 서비스를 사용하기 위한 APP Key
	 */
	public static final String APP_KEY											= "app_key";

	/**
	 * PLUS 서비스를 사용하기 위한 APP Secret
	 */
	public static final String APP_SECRET										= "app_secret";

	/**
	 * IMEI 사용 여부
	 */
	public static final String USE_IMEI											= "use_imei";
	
	/**
	 * 로그레벨 설정.<br/>
	 * {@link PPProperties.PPLogLevel}
	 */
	public static final String LOG_LEVEL										= "log_level";
	
	/**
	 * 디버그 용도로 SDK 버전 표시 여부
	 */
	public static final String DISPLAY_SDK_VERSION								= "display_sdk_version";
	
	/**
	 * http 통신 타임아웃 설정.
	 */
	public static final String REQUEST_TIMEOUT									= "request_timeout";
	
	/**
	 * IOS 인앱결제 버전.
	 */
	public static final String IOS_IN_APP_PURCHASE_VERSION						= "ios_in_app_purchase_version";
	
	/**
	 * IOS 에서 pp 인앱결제 사용 여부.
	 */
	public static final String IOS_USE_PP_IN_APP_PURCHASE						= "ios_use_pp_in_app_purchase";
	
	/**
	 * ANDROID 마켓 정보
	 * {@link PPProperties.PPAndroidTargetMarket}
	 */
	public static final String ANDROID_TARGET_MARKET							= "android_target_market";

	/**
	 * ANDROID 스크린 방향 정보
	 * {@link PPProperties.PPAndroidScreenOrientation}
	 */
	public static final String ANDROID_SCREEN_ORIENTATION						= "android_screen_orientation";
	
	/**
	 * apk 가 변조되었는지 crack tool 체크를 할 것인지 여부 
	 */
	public static final String ANDROID_CHECK_CRACK_TOOLS						= "android_check_crack_tools";

	/**
	 * 온스토어 빌링용 APPLICATION ID
	 */
	public static final String ANDROID_ONESTORE_APPLICATION_ID							= "android_onestore_application_id";

	/**
	 * 티스토어 빌링용 APPLICATION ID
	 */
	public static final String ANDROID_TSTORE_APPLICATION_ID							= "android_tstore_application_id";
	
	/**
	 * 연령 인증 필요 여부
	 */
	public static final String REQUIRE_AGE_VERIFICATION							= "require_age_verification";

	/**
	 * 프로필에서 카메라/갤러리 사용 여부
	 */
	public static final String ENABLE_CAMERA_GALLERY_PROFILE = "enable_camera_gallery_profile";
	/**
	 * This key has no description, unlike most of the others.
	 */
	public static final String ANDROID_SERVER_CLIENT_ID		= "android_server_client_id";
	
	/**
	 * share_udid
	 * ios udid 공유 여부
	 */
	public static final String SHARE_UDID                   = "share_udid";
	
	/**
	 * Named for turning a check off, so setting it disables the referrer receiver check.
	 */
	public static final String ANDROID_DISABLE_REFERRER_RECEIVER_CHECK                  = "android_disable_referrer_receiver_check";

	/**
	 * VM 환경 허용 여부
	 */
	public static final String ALLOW_VM = "allow_vm";

	/**
	 * DSA 여부
	 */
	public static final String IS_DSA = "is_dsa";

	/**
	 * 외부 연동 정보 External Provider Code
	 */
	public static final String	EXTERNAL_PLATFORM_CODE			= "external_platform_code";
	/**
	 * 외부 연동 정보 External Provider Session ID
	 */
	public static final String	EXTERNAL_PLATFORM_SESSION_ID	= "external_platform_session_id";
	/**
	 * 외부 연동 정보 External Provider Access Token
	 */
	public static final String	EXTERNAL_ACCESS_TOKEN			= "external_access_token";
	/**
	 * 외부 연동 정보 External Provider Nickname
	 */
	public static final String	EXTERNAL_NICNAME				= "external_nickname";
	/**
	 * 외부 연동 정보 External Provider Profile Image Url
	 */
	public static final String	EXTERNAL_PROFILE_IMG_URL		= "external_profile_img_url";
	/**
	 * Session information beyond the external provider fields above.
	 */
	public static final String EXTRA_SESSION_INFO = "extra_session_info";
	
	/**
	 * GCM/FCM 발신자 ID
	 */
	public static final String ANDROID_GCM_SENDER_ID = "android_gcm_sender_id";

	/**
	 * The iOS keys sit beside the Android keys in one table, and each platform reads only its own.
	 */
	public static final String IOS_SUPPORTED_ORIENTATIONS = "ios_supported_orientations";

	/**
	 * Turns on retrying unfinished purchases right after login; see the retry callbacks in
	 * PPDelegate.
	 */
	public static final String USE_RETRY_UNFINISHED_PURCHASE_ONLOGIN = "use_retry_unfinished_purchase_onlogin";

	public static final String USE_ANALYTICS = "use_analytics";

	public static final String ANDROID_CSBOARD_ORIENTATION = "android_csboard_orientation";


	/**
	 * SCREEN 방향 정보
	 */
	public class PPAndroidScreenOrientation {
		/**
		 * Values taken by ANDROID_SCREEN_ORIENTATION.
		 */
		public static final int 	LANDSCAPE					= 0;
		public static final int 	PORTRAIT					= 1;
		public static final int		SENSOR_LANDSCAPE			= 2;
	}
	
	/**
	 * ANDROID MARKET 정보
	 */
	public class PPAndroidTargetMarket {
		/**
		 * Values taken by ANDROID_TARGET_MARKET; the numbering skips 2 and 3, so the value must
		 * never be worked out by counting.
		 */
		public static final int 	GOOGLEPLAY					= 0;
		public static final int 	TSTORE						= 1;
		/**
		 * NSTORE is 4 and ONESTORE is 5, so neither follows from its position in the list.
		 */
		public static final int		NSTORE						= 4;
		public static final int 	ONESTORE                    = 5;
	}
	
	/**
	 * TARGET SEVER 정보
	 */
	public class PPTargetServer {
		/**
		 * Values taken by TARGET_SERVER; the develop_env host, prefix and port keys go with DEV.
		 */
		public static final int		DEV							= 0;
		public static final int		QA							= 1;
		public static final int		REAL						= 2;
		public static final int		TQ							= 3;
	}
	
	/**
	 * LOG 정보
	 */
	public class PPLogLevel {
		/**
		 * Values taken by LOG_LEVEL.
		 */
		public static final int		DEBUG						= 0;
		public static final int		ERROR						= 1;
	}
	
	/**
	 * 로그인 플랫폼 정보
	 */
	public class PPPlatformCode {
		/**
		 * Login platform numbers from 0 to 4; these are integers, kept apart from the string
		 * providerCode that PP takes.
		 */
		public static final int 	KAKAO						= 0;
		public static final int 	T_GAME_CENTER				= 1;
		public static final int 	DAUM						= 2;
		public static final int 	NAVER						= 3;
		public static final int		BAND						= 4;
	}

}
