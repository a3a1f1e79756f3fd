// Stand-in for the Tapjoy SDK's TapjoyConnect (offer wall and its points): the connection is made
// to the stand-in, whose offer wall has no offers, so no points are ever earned; it keeps the
// player's point balance (0) and spends from it.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
	static final String CURRENCY = "Coco";
	static TapjoyConnect m_instance;

	int m_points;
	TapjoyViewNotifier m_viewNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		// Ignores the app id and secret key and always succeeds; connectFail is never called.
		m_instance = new TapjoyConnect();
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return m_instance;
	}

	/** No offer is ever completed here, so the notifier is never called. */
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		m_viewNotifier = notifier;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, m_points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > m_points) {
			notifier.getSpendPointsResponseFailed("not enough points");
			return;
		}
		m_points -= amount;
		notifier.getSpendPointsResponse(CURRENCY, m_points);
	}

	/** The offer wall opens with no offers in it and closes again. */
	public void showOffers() {
		if (m_viewNotifier != null) {
			m_viewNotifier.viewWillOpen(0);
			m_viewNotifier.viewDidOpen(0);
			m_viewNotifier.viewWillClose(0);
			m_viewNotifier.viewDidClose(0);
		}
	}

	public void appPause() {
	}

	public void appResume() {
	}
}
