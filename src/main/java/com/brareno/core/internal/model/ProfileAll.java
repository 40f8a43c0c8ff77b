package com.brareno.core.internal.model;

/**
 * Every profile field of the logged-in member.
 */
public class ProfileAll {
	long memberId;
	String nickname;
	String gender;
	String profileImgUrl;
	/**
	 * The area, in the same MyArea shape that getProfileArea answers.
	 */
	MyArea area;
}
