package com.mivevo.kakaotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts to KakaoStory by opening its storylink://posting link.
 */
public class StoryLink {
	static final String POSTING = "storylink://posting";
	Context m_context;

	public static StoryLink getLink(Context context) {
		StoryLink link = new StoryLink();
		link.m_context = context;
		return link;
	}

	/** Whether an app that handles the posting link is installed. */
	public boolean isAvailableIntent() {
		return !m_context.getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(POSTING)), 0).isEmpty();
	}

	public void openKakaoLink(Activity activity, String post, String appId, String appVer,
			String appName, String encoding, Map<String, Object> urlInfoAndroid) {
		try {
			String url = POSTING + "?post=" + URLEncoder.encode(post, encoding)
					+ "&appid=" + URLEncoder.encode(appId, encoding)
					+ "&appver=" + URLEncoder.encode(appVer, encoding)
					+ "&apiver=1.0&appname=" + URLEncoder.encode(appName, encoding)
					+ "&urlinfo=" + URLEncoder.encode(new JSONObject(urlInfoAndroid).toString(), encoding);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
