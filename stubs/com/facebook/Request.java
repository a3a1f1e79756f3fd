// Stand-in for the Facebook Android SDK 3.x Request (Graph API): nobody is signed in here, so
// every request answers with an error response and no data.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	GraphUserCallback m_userCallback;
	GraphUserListCallback m_listCallback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request();
		request.m_userCallback = callback;
		return request;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		Request request = new Request();
		request.m_listCallback = callback;
		return request;
	}

	public void executeAsync() {
		if (m_userCallback != null)
			m_userCallback.onCompleted(null, new Response());
		else
			m_listCallback.onCompleted(null, new Response());
	}
}
