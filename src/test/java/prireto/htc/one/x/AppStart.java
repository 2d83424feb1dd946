/*
 * Test helper that builds the launch activity from the package's own launch intent and then pumps
 * Robolectric's paused main looper until that activity finishes. Tests call controller(), drive
 * the lifecycle, then call waitForEnd.
 */
package prireto.htc.one.x;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way Android does: the manifest's launch intent and the activity it names. */
class AppStart {
	@SuppressWarnings("unchecked")
	static ActivityController<splash> controller() throws ClassNotFoundException {
		Context con = RuntimeEnvironment.getApplication();
		Intent launch = con.getPackageManager().getLaunchIntentForPackage(con.getPackageName());
		// Resolving by name lets the test follow whatever the manifest declares; a class other
		// than splash fails at the caller's get(), not here.
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity((Class<splash>) cls, launch);
	}

	/** Runs the main looper until the activity finishes, for twenty seconds at most. */
	static void waitForEnd(Activity activity) throws InterruptedException {
		// 400 rounds of 50 ms make the cap; sleeping lets work on other threads advance, and each
		// idle runs what they posted back. On timeout it just returns, leaving the caller's
		// asserts to fail.
		for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
