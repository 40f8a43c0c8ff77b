package com.brareno.core;

/**
 * External login platforms; platformCode is the user_type the platform knows them by.
 */
public enum PlatformCode {
	KAKAO("KAKAO"), T_GAME_CENTER("TGAMECENTER"), DAUM("DAUM"), NAVER("NAVER"), BAND("BAND");

	/**
	 * Changing one of these strings changes what the platform receives.
	 */
	public final String platformCode;

	private PlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
}
