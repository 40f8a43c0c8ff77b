package com.brareno.core.internal.model;

/**
 * The member's area in the profile.
 */
public class MyArea {
	String areaCode;
	/**
	 * PPCore.getProfileArea caches this name for getAreaName.
	 */
	String areaName;

	public String getAreaName() {
		return areaName;
	}
}
