package com.brareno.core;

import com.brareno.base.exception.PPException;
import com.brareno.core.internal.util.PPLog;

/**
 * Callback of the SDK's own asynchronous steps: onSuccess with the result, onFail with the
 * failure, onError with a result that could not be used. Whatever a subclass does not override
 * goes on to the wrapped adapter, when one is given.
 */
public class PPCallbackAdapter<T> {
	private final PPCallbackAdapter<T> wrapped;

	public PPCallbackAdapter() {
		this(null);
	}

	public PPCallbackAdapter(PPCallbackAdapter<T> wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * With no wrapped adapter, a success here and an onError below are dropped.
	 */
	public void onSuccess(T result) {
		if (wrapped != null) {
			wrapped.onSuccess(result);
		}
	}

	/**
	 * Without a wrapped adapter a failure is logged rather than dropped.
	 */
	public void onFail(PPException e) {
		if (wrapped != null) {
			wrapped.onFail(e);
		} else {
			PPLog.e("pplus", e);
		}
	}

	public void onError(T result) {
		if (wrapped != null) {
			wrapped.onError(result);
		}
	}
}
