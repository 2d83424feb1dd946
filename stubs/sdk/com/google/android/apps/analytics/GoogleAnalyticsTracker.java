// Stand-in for the Google Analytics SDK's tracker, which can't be reached here: it only logs what it is given.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Context unused and nothing sent here, unlike the SDK, which queues and dispatches events.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i("GoogleAnalyticsTracker", "startNewSession " + accountId + " " + dispatchPeriod);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i("GoogleAnalyticsTracker", "trackEvent " + category + " / " + action + " / " + label + " / " + value);
	}
}
