package com.brareno.core;

/**
 * Result of one PP call, given by the game in place of its PPDelegate. Both methods receive the
 * result JSON; a failure carries result_code and result_msg.
 */
public interface PPCallback {

	/**
	 * Neither method has a default, so both must be implemented.
	 */
	public void onSuccess(String response);

	public void onFail(String response);
}
