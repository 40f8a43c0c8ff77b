// Stand-in for the Facebook SDK, written for this SDK so its code runs here; not the real library.
package com.facebook;

import android.content.Intent;
import com.facebook.login.LoginManager;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return LoginManager.getInstance().standInHandleResult(this, requestCode, resultCode, data);
				}
			};
		}
	}
}
