// Stand-in for the Tnk ad SDK's ServiceCallback (answer of a TnkSession query).
package com.tnkfactory.ad;

import android.content.Context;

public interface ServiceCallback {
	void onReturn(Context context, Object result);
}
