// Stand-in for the Tapjoy SDK's TapjoyConnectNotifier (answer of requestTapjoyConnect).
package com.tapjoy;

public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
