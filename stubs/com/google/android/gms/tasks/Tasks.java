// Stand-in for Google Play services tasks, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
	public static <T> Task<T> forResult(T result) { return new Task<T>(result, null); }
	public static <T> Task<T> forException(Exception exception) { return new Task<T>(null, exception); }

	/**
	 * Unlike Play services, this never checks for the main thread.
	 */
	public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
		if (!task.isSuccessful()) throw new ExecutionException(task.getException());
		return task.getResult();
	}
}
