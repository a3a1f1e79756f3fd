// Stand-in for the Facebook Android SDK 3.x GraphUser (members this app reads).
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
