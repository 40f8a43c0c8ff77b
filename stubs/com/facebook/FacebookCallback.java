// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);
	void onCancel();
	void onError(FacebookException error);
}
