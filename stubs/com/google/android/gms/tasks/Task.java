// Stand-in for Google Play services tasks, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in tasks are complete when made (Tasks.forResult / Tasks.forException). */
public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() { return exception == null; }
	public Exception getException() { return exception; }

	public TResult getResult() {
		// This stub throws IllegalStateException; Play services throws RuntimeExecutionException.
		if (exception != null) throw new IllegalStateException("task failed", exception);
		return result;
	}

	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
		if (exception == null) return result;
		if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
		throw new RuntimeException(exception);
	}

	public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() { listener.onComplete(Task.this); }
		});
		return this;
	}
}
