// Stand-in for the Facebook Android SDK 3.x FacebookRequestError (not signed in).
package com.facebook;

public class FacebookRequestError {
	public String getErrorMessage() {
		return "Facebook sign-in is not available.";
	}
}
