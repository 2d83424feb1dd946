/*
 * Checks the splash screen while the background loading is kept from running, so the activity
 * stays up instead of moving on. @Before only creates the activity; show() carries it through
 * start, resume and visible for tests that need it on screen, and the others call static helpers
 * on the created activity. Time is advanced by idling Robolectric's paused main looper, so delays
 * pass without real waiting.
 */
package prireto.htc.one.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The splash screen and its dialogs, connectivity and the back key, with the loading held back. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private ActivityController<splash> controller;
	private splash activity;

	@Before
	public void launch() throws Exception {
		// Tasks given to this executor are dropped, so splash's loader never completes and never
		// opens the next screen.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		controller = AppStart.controller().create();
		activity = controller.get();
	}

	private void show() {
		// postCreate gets null, as on a fresh start with no saved state.
		controller.start().postCreate(null).resume().visible();
	}

	@Test
	public void splashIsFullScreenWithAnimatedImage() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// FLAG_FULLSCREEN is one bit among the window flags, hence the mask.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ImageView image = activity.findViewById(R.id.SplashImg);
		assertNotNull(image.getDrawable());
		assertTrue(image.getAnimation() instanceof ScaleAnimation);
	}

	@Test
	public void loadingDialogShowsSixSecondsAfterAnimationAndGoesOnPause() {
		show();
		assertNull(activity.splash_2.getAnimation());
		// No progress dialog after five seconds but one after six, so the delay falls between the
		// two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading. Please wait...", shadowOf(dialog).getMessage());

		// Pausing must dismiss the dialog.
		controller.pause();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateDialogRatesOrSendsFeedback() {
		// Threshold 3 with no share gives the label "Read 3 articles"; with doneAndroidShare true
		// the label becomes "Shared an article".
		splash.rateAppThreshold = 3;
		splash.doneAndroidShare = false;
		ShadowLog.clear();
		AlertDialog rate = (AlertDialog) splash.createRateDialog(splash.rateAppDialog, activity, "1.0");
		rate.show();
		// The positive button opens the store page for the package and stores AppRated "1".
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=prireto.htc.one.x", market.getDataString());
		assertEquals("1", new Settings("AppRated").ReadSettings(activity));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString()
				.contains("Rate Popup / Read 3 articles / Rate"));

		splash.doneAndroidShare = true;
		AlertDialog feedback = (AlertDialog) splash.createRateDialog(splash.rateAppDialog, activity, "1.0");
		feedback.show();
		// The neutral button sends feedback by mail, with device info in the body and the version
		// passed to createRateDialog at its end, and stores AppRated "2".
		feedback.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reset at once because the field is static and would carry into other tests.
		splash.doneAndroidShare = false;
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:info@gadgetfeed.example", mail.getDataString());
		assertEquals("Gadgetfeed HTC One X Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device info:\nModel: "));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("App Version: 1.0"));
		assertEquals("2", new Settings("AppRated").ReadSettings(activity));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").toString()
				.contains("Rate Popup / Shared an article / Feedback"));
	}

	@Test
	public void connectivityNeedsAConnectedActiveNetwork() {
		assertTrue(splash.testConnectivity(activity));
		// The default shadow has a connected active network; with none, testConnectivity answers
		// false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(splash.testConnectivity(activity));
	}

	@Test
	public void backMovesTaskToBackAndRestartFinishes() {
		show();
		// Answering true consumes the back key: the task moves to the background and the activity
		// is not finished.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());

		// Coming back through restart after stop finishes the splash.
		controller.pause().stop().restart();
		assertTrue(activity.isFinishing());
	}
}
