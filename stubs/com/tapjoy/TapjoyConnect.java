// Stand-in for the Tapjoy SDK's TapjoyConnect (offer wall): the connection always fails here, so
// no offers are shown and no points are ever earned or spent.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
	static TapjoyConnect m_instance = new TapjoyConnect();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		notifier.connectFail();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return m_instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePointsFailed("not connected");
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		notifier.getSpendPointsResponseFailed("not connected");
	}

	public void showOffers() {
	}

	public void appPause() {
	}

	public void appResume() {
	}
}
