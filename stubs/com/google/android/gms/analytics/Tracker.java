// Stand-in for Google Analytics, which is not available here: hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	/**
	 * Ignored; the library attaches it to later hits.
	 */
	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
