// Stand-in for the Facebook Android SDK 3.x Session. The login opens a session for the one user the
// driver names in the system property "facebook.user" (id,name,gender[,friend id:friend name...]);
// with no such setting the login fails as when the user cancels it (CLOSED_LOGIN_FAILED with an error).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
	StatusCallback m_callback;
	/** The signed-in user's fields (id, name, gender, friends' id:name) while the session is open. */
	String[] m_user;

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

	/**
	 * Opens or fails at once, with no login activity and no OPENING call, unlike the SDK.
	 */
	public void openForRead(OpenRequest request) {
		String user = System.getProperty("facebook.user", "");
		if (user.isEmpty()) {
			m_callback.call(this, SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in to Facebook was cancelled."));
			return;
		}
		m_user = user.split(",");
		m_callback.call(this, SessionState.OPENED, null);
	}

	public boolean isOpened() {
		return m_user != null;
	}

	public String getAccessToken() {
		return m_user == null ? null : "token-" + m_user[0];
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
		m_user = null;
	}

	public void closeAndClearTokenInformation() {
		m_user = null;
	}
}
