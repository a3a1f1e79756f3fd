// Stand-in for the Facebook Android SDK 3.x Response: an error when the session is not open.
package com.facebook;

public class Response {
	boolean m_error;

	Response(boolean error) {
		m_error = error;
	}

	public FacebookRequestError getError() {
		return m_error ? new FacebookRequestError() : null;
	}
}
