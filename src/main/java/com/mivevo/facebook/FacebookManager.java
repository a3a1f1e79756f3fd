/*
 * Wraps the Facebook Android SDK to open a read session, fetch the signed-in user's id and name,
 * optionally upgrade the local account with that profile, and list the user's friends. Every
 * result goes to the IFacebookHandler given to setHandler, through its matching onComplete method.
 * currentSession is shared state: openSession replaces it, and getProfile and getFriends send
 * their Graph requests with it. So openSession must first report success through
 * onCompleteOpenSession. m_profile is static, so all instances share it.
 */
package com.mivevo.facebook;

import android.os.AsyncTask;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FacebookProfile;
import com.mivevo.xml.XmlWriter;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookManager extends XmlWriter {
	Cappuccino m_seafood;
	IFacebookHandler m_handler;
	/**
	 * Written by upgradeTask on its background thread and read back in onPostExecute on the UI
	 * thread.
	 */
	static FacebookProfile m_profile = null;
	
	public FacebookManager(Cappuccino seafood) {
		m_seafood = seafood;
	}

	public Session.StatusCallback sessionStatusCallback;
	public Session currentSession;
	
	public void closeSession() {
		if (currentSession != null) {
			currentSession.closeAndClearTokenInformation();
		}
	}
	
	public void setHandler(IFacebookHandler handler) {
		m_handler = handler;
	}
	
	/**
	 * Runs the blocking account upgrade off the UI thread, then reports to the handler from
	 * onPostExecute.
	 */
	private class upgradeTask extends AsyncTask<FacebookProfile, Void, Boolean> {
		@Override
		protected Boolean doInBackground(FacebookProfile... params) {
			m_profile = params[0];

			boolean result = m_seafood.m_userMgr.upgradeAccount(m_profile);			
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the account level is reinitialised before the handler hears of it. On
			// failure the message comes from m_userMgr.m_errorMsg rather than from Facebook.
			if (result) {
				m_seafood.m_userMgr.InitAccountLevel();
				m_handler.onCompleteGetProfile(true, m_profile, null);
			} else
				m_handler.onCompleteGetProfile(false, null, m_seafood.m_userMgr.m_errorMsg);
		}
	}
	
	public void upgrade(FacebookProfile profile) {
		upgradeTask task = new upgradeTask();
		task.execute(profile);
	}
	
	/**
	 * With bUpdate true the profile goes through upgrade(), and the handler is called from
	 * upgradeTask instead of here. If the session is not open, only the spinner is shown and no
	 * request is sent.
	 */
	public void getProfile(final boolean bUpdate)
	{
		final MiveVoSpinner spinner =  MiveVoSpinner.getInstance(m_seafood);
		spinner.showSpinner(m_seafood.m_res.getString(R.string.facebookManager_08));
		
		if (currentSession != null && currentSession.isOpened())
		{
			Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {						
					if (response.getError() != null) {
						m_handler.onCompleteGetProfile(false, null, response.getError().getErrorMessage());
					} else {
						// A null user with no error produces no handler call.
						if (user == null) {
							// 데이터 에러
						} else {			
							FacebookProfile profile = new FacebookProfile();
							profile.m_facebookId = user.getId();
							profile.m_name = user.getName();
							
							if (bUpdate == true)
								upgrade(profile);
							else {
								if (m_handler != null)
									m_handler.onCompleteGetProfile(true, profile, null);
							}
						}
					}
				}
			});
			
			request.executeAsync();			
		}
	}
	
	/**
	 * Closes any earlier session first. Then it builds a session only to clear its token
	 * information, and builds a second one that is actually opened, so login does not reuse a
	 * stored token.
	 */
	public void openSession() {
		if (currentSession != null) {
			currentSession.close();
			currentSession = null;
		}				
		
		sessionStatusCallback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
				// Callbacks from an earlier, replaced session are dropped, so they cannot report
				// on the current one.
				if (session != currentSession)
					return;

	            // OPENING is an intermediate state; only the final outcome is reported.
	            if (state == SessionState.OPENING)
	            	return;
	            
	            if(exception != null) {
	            	if (m_handler != null)
	            		m_handler.onCompleteOpenSession(false, exception.getMessage());
	            } else if (state.isOpened()) {
	            	if (m_handler != null)
	            		m_handler.onCompleteOpenSession(true, null);
	            } else {
	            	// Closed or other non-open states without an exception make no handler call.
	            	state.isClosed();
	            }
	        }
	    };
	    
		// session close
		currentSession = new Session.Builder(m_seafood).setTokenCachingStrategy(null).build();
		currentSession.closeAndClearTokenInformation();

		currentSession = new Session.Builder(m_seafood).setTokenCachingStrategy(null).build();
		
		currentSession.addCallback(sessionStatusCallback);
		
		Session.OpenRequest openRequest = new Session.OpenRequest(m_seafood);
		// SUPPRESS_SSO makes the SDK skip single sign-on through the Facebook app.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		openRequest.setRequestCode(64206);
		currentSession.openForRead(openRequest);	    
	}	
	
	/**
	 * Unlike getProfile, this sends the request without checking whether the session is open. A
	 * failure arrives as response.getError().
	 */
	public void getFriends() {
		final MiveVoSpinner spinner =  MiveVoSpinner.getInstance(m_seafood);		
		spinner.showSpinner(m_seafood.m_res.getString(R.string.facebookManager_13));

		Request request = Request.newMyFriendsRequest(currentSession, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {										
				FacebookRequestError error = response.getError();

				if (error != null) {
					if (m_handler != null)
						m_handler.onCompleteFriens(false, null, error.getErrorMessage());
				} else {
					List<FacebookProfile> friends = new ArrayList<FacebookProfile>();
					
					// A null list still reports success, with an empty friend list.
					if (users != null) {
						for (GraphUser user : users) {
							FacebookProfile profile = new FacebookProfile();
							profile.m_facebookId = user.getId();
							profile.m_name = user.getName();							
							
							friends.add(profile);
						}
					}
					
					if (m_handler != null)
						m_handler.onCompleteFriens(true, friends, null);
				}
			}
		});
		
		request.executeAsync();
	}
}
