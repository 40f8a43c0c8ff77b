package com.brareno.core.model;

/**
 * The logged-in member as the platform returns it.
 */
public class Member {
	/**
	 * Parsed with Util's Gson, memberId reads the key member_id, profileImgUrl reads
	 * profile_img_url.
	 */
	long memberId;
	String nickname;
	String email;
	String regPath;
	String profileImgUrl;

	public long getMemberId() {
		return memberId;
	}

	public String getEmail() {
		return email;
	}

	public String getRegPath() {
		return regPath;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
}
