/*
 * Runs the real launch against the local NewsSite server, reached through the JVM HTTP proxy, and
 * checks what splash left in its static fields, preferences and files. Each test is served the
 * site's files unless it puts a reply for a path in NewsSite.replaced, which @After clears so
 * later tests see the files again. splash's fields are static and outlive a test, so a value is
 * only proven by a test that resets it first.
 */
package prireto.htc.one.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;


import gadgetfeed.NewsSite;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The online config and the latest feed, loaded against the news-site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static final String CONFIG = "/htc/one_x/config.xml";

	@Before
	public void startSite() throws Exception {
		NewsSite.start();
		// Cleared so the feed assert can't pass on a value left by an earlier test in the same
		// JVM.
		splash.lead_feed = null;
	}

	@After
	public void restoreSite() {
		NewsSite.replaced.clear();
	}

	@Test
	public void launchLoadsConfigAndFeedThenOpensDrip() throws Exception {
		// Deleted first so the isFile check below proves this launch downloaded the image.
		new File(splash.PATH + "splash2.png").delete();
		splash activity = AppStart.controller().setup().get();
		AppStart.waitForEnd(activity);

		Intent next = shadowOf(activity).getNextStartedActivity();
		// Printed before the asserts so a failing run shows whether it reached another activity or
		// stopped with a toast.
		System.out.println("The app ended at: " + (next != null ? next.getComponent().getClassName()
				: "toast \"" + ShadowToast.getTextOfLatestToast() + "\""));
		assertEquals(Drip.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The whole config reply is cached under the "Prireto" key; the closing tag shows the full
		// document was kept.
		String cached = activity.getSharedPreferences("Prireto", Context.MODE_PRIVATE).getString("Prireto", "");
		assertTrue(cached.contains("</SETTINGS>"));
		assertTrue(splash.late_site_name.contains("posts=30&"));
		assertEquals("15", splash.pop_feed_item);
		assertTrue(splash.lead_feed.contains("<rss"));
		assertTrue(new File(splash.PATH + "splash2.png").isFile());
		assertEquals(15 * 60 * 1000, splash.EXPIRATION_TIME);
		assertEquals("HTC One X news", splash.wallPostTitle);
		assertTrue(splash.use_caching_proxy);
		assertEquals(5, splash.rateAppThreshold);
	}

	@Test
	public void replyWithoutSettingsEndShowsToastAndNoDrip() throws Exception {
		// A config cut off before </SETTINGS> must count as a failed connection: a toast and no
		// Drip.
		NewsSite.replaced.put(CONFIG, "<SETTINGS><LATEST_FEED_ITEMS>30</LATEST_FEED_ITEMS>");
		splash activity = AppStart.controller().setup().get();
		AppStart.waitForEnd(activity);

		assertTrue(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't connect to our servers."));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void setOnlineFallsBackOnEmptyValues() throws Exception {
		NewsSite.replaced.put(CONFIG, "<SETTINGS><SECOND_SPLASH></SECOND_SPLASH><CACHE_TTL></CACHE_TTL>"
				+ "<BANNER_URL></BANNER_URL><ADMOB_ENABLED>0</ADMOB_ENABLED><ADMOB_ACCOUNT></ADMOB_ACCOUNT>"
				+ "<LATEST_FEED_ITEMS></LATEST_FEED_ITEMS><POPULAR_FEED_ITEMS></POPULAR_FEED_ITEMS>"
				+ "<INSTALL_POPUP></INSTALL_POPUP><WALL_POST_TITLE></WALL_POST_TITLE><WALL_POST_DESC></WALL_POST_DESC>"
				+ "<IMAGE_PROXY>none</IMAGE_PROXY><RATE_POPUP_ARTICLES></RATE_POPUP_ARTICLES></SETTINGS>");
		Context con = RuntimeEnvironment.getApplication();
		// Set opposite to what is expected, so the asserts show setOnline changed no_banner_atall
		// and left rateAppThreshold alone.
		splash.no_banner_atall = false;
		splash.rateAppThreshold = 3;

		// Empty values fall back to 20 latest and 10 popular items and an EXPIRATION_TIME of
		// 750000 ms, 12.5 minutes; IMAGE_PROXY "none" turns the caching proxy off.
		assertEquals(splash.ALLRIGHT, splash.setOnline(con, new serverCom(), false, false));
		assertEquals("20", splash.late_feed_item);
		assertTrue(splash.late_site_name.contains("posts=20&"));
		assertEquals("10", splash.pop_feed_item);
		assertTrue(splash.no_banner_atall);
		assertNull(splash.sMap);
		assertEquals(750000, splash.EXPIRATION_TIME);
		assertFalse(splash.use_caching_proxy);
		assertEquals(3, splash.rateAppThreshold);
	}
}
