// Stand-in for the AdMob SDK's AdManager, which can't be had here: it only logs what it is given.
package com.admob.android.ads;

import android.util.Log;

public class AdManager {
	public static void setPublisherId(String publisherId) {
		Log.i("AdManager", "setPublisherId " + publisherId);
	}
}
