// Stand-in for the GCM client library's GCMRegistrar (push registration). GCM is shut down, so
// register plays the push service's part: a moment later, on the main thread, the app gets a
// registration id (the one it has, or a new one), kept in the app's SharedPreferences as the
// library keeps it, so getRegistrationId returns it on later starts. The id is handed on the way
// the app's receiver takes it (what the app's GCM intent service would send it): the broadcast
// "<package>.DISPLAY_MESSAGE" with the id as "deviceToken".
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class GCMRegistrar {
	/**
	 * Checks nothing here, unlike the library, which throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(final Context context, String... senderIds) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String id = getRegistrationId(context);
				if (id.isEmpty()) {
					id = "gcm-" + UUID.randomUUID();
					prefs(context).edit().putString("regId", id).commit();
				}
				context.sendBroadcast(new Intent(context.getPackageName() + ".DISPLAY_MESSAGE").putExtra("deviceToken", id));
			}
		});
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
