// Stand-in for the Facebook Android SDK 3.x Request (Graph API): "me" and "me/friends" answer from
// the session's user (see Session); on a session that is not open they answer an error.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
	Session m_session;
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
		request.m_session = session;
		request.m_userCallback = callback;
		return request;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		Request request = new Request();
		request.m_session = session;
		request.m_listCallback = callback;
		return request;
	}

	/**
	 * Calls back at once on the caller's thread, unlike the SDK, which runs the request in the
	 * background.
	 */
	public void executeAsync() {
		String[] u = m_session == null ? null : m_session.m_user;
		// Graph answers from what Facebook holds now: the setting, while it names the session's user.
		String[] now = System.getProperty("facebook.user", "").split(",");
		if (u != null && now[0].equals(u[0]))
			u = now;
		Response response = new Response(u == null);
		if (m_userCallback != null) {
			m_userCallback.onCompleted(u == null ? null : user(u[0], u[1]), response);
			return;
		}
		List<GraphUser> friends = null;
		if (u != null) {
			friends = new ArrayList<GraphUser>();
			for (int i = 3; i < u.length; i++)
				friends.add(user(u[i].split(":")[0], u[i].split(":")[1]));
		}
		m_listCallback.onCompleted(friends, response);
	}

	static GraphUser user(final String id, final String name) {
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		};
	}
}
