// Stand-in for the Facebook Android SDK 3.x Response: always an error (not signed in).
package com.facebook;

public class Response {
	public FacebookRequestError getError() {
		return new FacebookRequestError();
	}
}
