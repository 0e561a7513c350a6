package im.dev.imalkotester;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: one Google Analytics tracker per name, and whether the interstitial has been
 * shown in this process.
 */
public class Analytics extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static final String PROPERTY_ID = "YOUR_TRACKING_ID";

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	private boolean isShown = false;

	/**
	 * Built on the first request and reused after that; synchronized so two threads asking at once
	 * can't each build a tracker for one name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return trackers.get(trackerId);
	}

	public boolean adIsShown() {
		return isShown;
	}

	public void setIsShown(boolean isShown) {
		this.isShown = isShown;
	}
}
