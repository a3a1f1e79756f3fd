// Stand-in for the Facebook Android SDK 3.x Session: Facebook sign-in is not available here, so
// a session never opens; openForRead reports CLOSED_LOGIN_FAILED with an error.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
	StatusCallback m_callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setTokenCachingStrategy(Object strategy) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public void addCallback(StatusCallback callback) {
		m_callback = callback;
	}

	public void openForRead(OpenRequest request) {
		m_callback.call(this, SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook sign-in is not available."));
	}

	public boolean isOpened() {
		return false;
	}

	public String getAccessToken() {
		return null;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
	}

	public void closeAndClearTokenInformation() {
	}
}
