// Stand-in for the Flurry analytics SDK, which is not available here: sessions are not reported.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * apiKey is ignored here; the real SDK starts a session for that key.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
