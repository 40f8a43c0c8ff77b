/*
 * Maps a boolean to Y or N and back; null reads as false.
 */
package com.brareno.core.model;

/**
 * The platform's Y/N flag.
 */
public enum YN {
	Y, N;

	public static YN getYN(boolean value) {
		return value ? Y : N;
	}

	/**
	 * Only Y gives true, so N and null both give false.
	 */
	public static boolean getBoolean(YN yn) {
		return yn == Y;
	}
}
