/*
 * Holds only two static fields, a shared analytics tracker and a java.sql.Time, and no screen
 * logic.
 */
package prireto.htc.one.x;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.sql.Time;

/**
 * The main screen that the splash opens once the config and the latest feed are loaded.
 */
public class Drip extends Activity {
	public static GoogleAnalyticsTracker tracker;
	public static Time t;
}
