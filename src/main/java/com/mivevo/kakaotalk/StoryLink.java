package com.mivevo.kakaotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Shares a post to the story app through its posting link, storylink://posting, which the app
 * installed for it opens: the post, the app's id, version and name, and the link's card
 * (urlinfo: title, desc, imageurl, type) as JSON, each URL-encoded in the given encoding.
 */
public class StoryLink {
	/**
	 * Both the availability check and the post use this URI, so they agree on which app answers.
	 */
	static final String POSTING = "storylink://posting";
	static final String API_VERSION = "1.0";

	Context m_context;

	StoryLink(Context context) {
		m_context = context;
	}

	public static StoryLink getLink(Context context) {
		return new StoryLink(context);
	}

	/** Whether an installed app takes the posting link. */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(POSTING));
		// MATCH_DEFAULT_ONLY counts only activities that take the default category, as
		// startActivity needs.
		return m_context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/** Opens the posting link with the post in the app that takes it. */
	public void openKakaoLink(Activity activity, String post, String appId, String appVer,
			String appName, String encoding, Map<String, Object> urlInfoAndroid) {
		try {
			StringBuilder link = new StringBuilder(POSTING);
			// Each value is URL-encoded, so &, = or spaces in it cannot split the query.
			link.append("?post=").append(URLEncoder.encode(post, encoding));
			link.append("&appid=").append(URLEncoder.encode(appId, encoding));
			link.append("&appver=").append(URLEncoder.encode(appVer, encoding));
			link.append("&apiver=").append(API_VERSION);
			link.append("&appname=").append(URLEncoder.encode(appName, encoding));
			// The map is turned into a JSON object string, then encoded like the other values.
			link.append("&urlinfo=").append(URLEncoder.encode(new JSONObject(urlInfoAndroid).toString(), encoding));
			// Throws ActivityNotFoundException when no app takes the link. isAvailableIntent tells
			// beforehand.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString())));
		} catch (UnsupportedEncodingException e) {
			// With an unknown encoding name nothing is opened, and the error is only printed.
			e.printStackTrace();
		}
	}
}
