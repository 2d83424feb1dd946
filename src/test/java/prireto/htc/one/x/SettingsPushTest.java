/*
 * Drives splash's start-up bookkeeping: version and first-run detection, an open counter in
 * Settings, the notification level in the default shared preferences, and the C2DM register and
 * unregister intents. Preferences persist within a test, so each step builds on what the steps
 * before it wrote. Analytics events are checked through ShadowLog, where the tracker logs each
 * event under its tag.
 */
package prireto.htc.one.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import gadgetfeed.NewsSite;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Version and first run, the open counter, push settings and push registration. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {
	private Context con;

	@Before
	public void setUp() throws Exception {
		con = RuntimeEnvironment.getApplication();
		NewsSite.start();
	}

	@Test
	public void onStartTracksVersionAndCountsOpens() throws Exception {
		// Dropping every task keeps splash's background loading from running, so only the
		// synchronous start-up work is exercised.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// Reset because the field is static; the assert then proves this launch set it.
		splash.firstRun = false;
		AppStart.controller().setup();
		// A fresh install counts as both a first run and an upgrade, and logs an upgrade event for
		// version 1.0.
		assertTrue(splash.firstRun);
		assertTrue(splash.isUpgrade);
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString().contains("Upgrades / 1.0"));
		assertEquals("1", new Settings("AppOpenCounter").ReadSettings(con));

		splash.firstRun = false;
		ShadowLog.clear();
		AppStart.controller().setup();
		assertFalse(splash.firstRun);
		assertFalse(splash.isUpgrade);
		assertFalse(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString().contains("Upgrades"));
		assertEquals("2", new Settings("AppOpenCounter").ReadSettings(con));

		// A counter that isn't a number makes the next launch restart it at 1 instead of failing.
		new Settings("AppOpenCounter").WriteSettings(con, "many");
		AppStart.controller().setup();
		assertEquals("1", new Settings("AppOpenCounter").ReadSettings(con));
	}

	@Test
	public void notificationLevelComesFromSavedLevelOrOldSetting() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		splash.showSettingsScreen = false;
		// The older C2DMEnabled value "0" maps to level Off, is stored as notificationLevel 0, and
		// flags the settings screen to show.
		new Settings("C2DMEnabled").WriteSettings(con, "0");
		splash.initC2DMSettings(con);
		assertEquals("Off", splash.C2DMLevel);
		assertEquals(0, sp.getInt("notificationLevel", -9999));
		assertTrue(splash.showSettingsScreen);

		sp.edit().clear().commit();
		// With no old setting and no saved level, the defaults are C2DMLevel "2" and a stored
		// level of 3.
		new Settings("C2DMEnabled").WriteSettings(con, "");
		splash.initC2DMSettings(con);
		assertEquals("2", splash.C2DMLevel);
		assertEquals(3, sp.getInt("notificationLevel", -9999));

		// A saved level takes over: 1 gives C2DMLevel "5", and a blank stored id leaves the static
		// id null.
		sp.edit().putInt("notificationLevel", 1).commit();
		new Settings("C2DMRegistrationId").WriteSettings(con, "");
		splash.initC2DMSettings(con);
		assertEquals("5", splash.C2DMLevel);
		assertNull(splash.C2DMRegistrationId);
		assertEquals("0", splash.getNotificationLevel(4));
		assertEquals("2", splash.getNotificationLevel(7));
	}

	@Test
	public void registrationFollowsLevelIdAndLocale() throws Exception {
		// Runs each AsyncTask at once on the calling thread, so its work is done when setup()
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		AppStart.controller().setup();
		Intent register = app.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// The REGISTER intent carries a PendingIntent under "app" and the sender account under
		// "sender", which the C2DM service reads.
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		assertEquals(splash.emailOfSender, register.getStringExtra("sender"));

		// Delivers the reply the way the push service would; idling the main looper runs
		// C2DMReceiver.
		con.sendBroadcast(registration("registration_id", "id-1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("id-1", new Settings("C2DMRegistrationId").ReadSettings(con));
		assertEquals("0", new Settings("C2DMRetry").ReadSettings(con));
		app.clearStartedServices();
		// With an id stored and the locale unchanged, a launch registers nothing.
		AppStart.controller().setup();
		assertNull(app.getNextStartedService());

		Locale locale = Locale.getDefault();
		// A locale change makes the next launch register again even though an id is stored; the
		// finally restores the default for later tests.
		Locale.setDefault(Locale.FRANCE);
		try {
			AppStart.controller().setup();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("com.google.android.c2dm.intent.REGISTER", app.getNextStartedService().getAction());

		// Level 0 is off, so the next launch sends UNREGISTER.
		PreferenceManager.getDefaultSharedPreferences(con).edit().putInt("notificationLevel", 0).commit();
		AppStart.controller().setup();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", app.getNextStartedService().getAction());
		con.sendBroadcast(registration("unregistered", "prireto.htc.one.x"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", new Settings("C2DMRegistrationId").ReadSettings(con));
		assertNull(splash.C2DMRegistrationId);
	}

	/**
	 * Builds the reply the push service sends back, addressed by package and category to this app.
	 */
	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage("prireto.htc.one.x")
				.addCategory("prireto.htc.one.x").putExtra(extra, value);
	}
}
