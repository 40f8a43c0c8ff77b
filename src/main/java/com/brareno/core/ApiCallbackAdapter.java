package com.brareno.core;

import com.brareno.core.internal.util.PPLog;

/**
 * Callback of a platform API call, answered on the main thread.
 */
public class ApiCallbackAdapter<T> {

	/**
	 * Success is ignored and errors are only logged unless overridden.
	 */
	public void onSuccess(T result) {
	}

	public void onError(Throwable e) {
		PPLog.e("pplus_api", e);
	}
}
