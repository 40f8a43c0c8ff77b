package com.brareno.core.model;

/**
 * The platform's record of a contact invitation.
 */
public class ContactInvitation {
	/**
	 * No accessors; parsed with Util's Gson these fields read the keys target, reward_id and
	 * invite_count.
	 */
	String target;
	String rewardId;
	int inviteCount;
}
