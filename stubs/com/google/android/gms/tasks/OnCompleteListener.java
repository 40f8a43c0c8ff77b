// Stand-in for Google Play services tasks, written for this SDK so its code runs here; not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
