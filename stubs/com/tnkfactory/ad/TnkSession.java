// Stand-in for the Tnk ad SDK's TnkSession (offer wall "free charge"): the wall is open to the app
// but holds no offers, so its count is 0 and no point is ever earned; the point balance is 0.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TnkSession {
	/** The offers on the wall: none. */
	static final List<String> m_offers = new ArrayList<String>();
	static int m_points;

	/** answers int[] { number of offers } */
	public static void queryAdvertiseCount(Context context, boolean showProgress, ServiceCallback callback) {
		callback.onReturn(context, new int[] { m_offers.size() });
	}

	/** The wall: its title and its offers. */
	public static void showAdList(Activity activity, String title) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(m_offers.toArray(new String[0]), null)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public static void setUserName(Context context, String userName) {
	}

	/** answers the Integer point balance */
	public static void queryPoint(Context context, boolean showProgress, ServiceCallback callback) {
		callback.onReturn(context, m_points);
	}

	/** Takes the whole balance; answers what was taken. */
	public static int withdrawPoints(Context context, String description) {
		int points = m_points;
		m_points = 0;
		return points;
	}

	/** answers the Integer publish state (1 or 2: open) */
	public static void queryPublishState(Context context, boolean showProgress, ServiceCallback callback) {
		callback.onReturn(context, 1);
	}
}
