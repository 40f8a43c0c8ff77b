/*
 * Runs doWork on a shared cached thread pool and posts the outcome to the main looper, so
 * callbacks may touch the UI. A result goes to onSuccess. Any Exception goes to onFail, wrapped in
 * a PPException unless it already is one.
 */
package com.brareno.core.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallbackAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doWork off the main thread and hands its result, or its failure, to the callback on the
 * main thread.
 */
public abstract class PPTask<Params, Result> {
	/**
	 * Shared by every task; a cached pool creates threads as needed and reuses idle ones.
	 */
	private static final ExecutorService defaultTaskPool = Executors.newCachedThreadPool();

	private final PPCallbackAdapter<Result> callback;

	public PPTask(PPCallbackAdapter<Result> callback) {
		this.callback = callback;
	}

	protected abstract Result doWork(Params params) throws PPException;

	public void executeDefaultTaskPool(final Params params) {
		// Bound to the main looper rather than the caller's, so executeDefaultTaskPool may be
		// called from any thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		defaultTaskPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Result result = doWork(params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail(e instanceof PPException ? (PPException) e : new PPException(e));
						}
					});
				}
			}
		});
	}
}
