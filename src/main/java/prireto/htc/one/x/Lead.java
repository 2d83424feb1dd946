/*
 * Fetches the latest-feed text from the URL held in splash.late_site_name with serverCom and
 * leaves it in the static splash.lead_feed for other classes.
 */
package prireto.htc.one.x;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the latest feed items.
 */
public class Lead {
	public static AtomicBoolean loadingMoreItems = new AtomicBoolean(false);
	public static boolean no_more_items = false;

	/** Fetches splash.late_site_name into splash.lead_feed; a failed fetch leaves it null. */
	public static void loadItems(Context con, downloadMan dm, serverCom scom, boolean load_first_tab) {
		try {
			// A non-200 reply still answers a message string, so lead_feed ends null only when the
			// site can't be reached.
			splash.lead_feed = scom.getAns(splash.late_site_name, "", "");
		} catch (IOException e) {
			Log.e("Lead", "Could not load " + splash.late_site_name, e);
			splash.lead_feed = null;
		}
	}
}
