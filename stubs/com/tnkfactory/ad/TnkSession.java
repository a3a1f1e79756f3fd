// Stand-in for the Tnk ad SDK's TnkSession (offer wall): there are no offers here, the point
// balance is zero and the offer wall is not open, so no currency is ever granted.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {
	/** answers int[] { number of offers } */
	public static void queryAdvertiseCount(Context context, boolean showProgress, ServiceCallback callback) {
		callback.onReturn(context, new int[] { 0 });
	}

	public static void showAdList(Activity activity, String title) {
	}

	public static void setUserName(Context context, String userName) {
	}

	/** answers the Integer point balance */
	public static void queryPoint(Context context, boolean showProgress, ServiceCallback callback) {
		callback.onReturn(context, 0);
	}

	public static int withdrawPoints(Context context, String description) {
		return 0;
	}

	/** answers the Integer publish state (1 or 2: open) */
	public static void queryPublishState(Context context, boolean showProgress, ServiceCallback callback) {
		callback.onReturn(context, 0);
	}
}
