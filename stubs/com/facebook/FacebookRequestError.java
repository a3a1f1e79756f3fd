// Stand-in for the Facebook Android SDK 3.x FacebookRequestError (no open session).
package com.facebook;

public class FacebookRequestError {
	/**
	 * Always this fixed text, unlike the SDK, which gives the message from the server's error.
	 */
	public String getErrorMessage() {
		return "The Facebook session is not open.";
	}
}
