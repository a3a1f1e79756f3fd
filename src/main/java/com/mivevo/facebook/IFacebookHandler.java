/*
 * Callbacks through which FacebookManager reports its results. On failure, result is false,
 * errorMsg carries the reason and the data argument is null.
 */
package com.mivevo.facebook;

import com.mivevo.network.FacebookProfile;

import java.util.List;

public interface IFacebookHandler {
	public void onCompleteOpenSession(boolean result, String errorMsg);
	public void onCompleteGetProfile(boolean result, FacebookProfile profile, String errorMsg);
	public void onCompleteFriens(boolean result, List<FacebookProfile> friends, String errorMsg);	
}
