/*
 * Drives MainActivity under Robolectric with three shadows. AdQueryShadow lets each test pick the
 * ad answer and its timing, AdViewShadow captures the AdView listener and counts loads, and
 * TimerCountingWebViewShadow counts timer pauses and resumes and rejects any draw off the main
 * thread. instrumentedPackages makes the ad classes shadowable. AdQueryShadow keeps static state,
 * so answerNoOwnAds resets it before each test.
 */
package com.velveza.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melridor.color.R;
import com.velmefen.adsdk.AdRandomResultListener;
import com.velmefen.adsdk.MelriDorAdUtil;
import com.velmefen.adsdk.view.BannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.AdQueryShadow.class, MainActivityTest.AdViewShadow.class,
		MainActivityTest.TimerCountingWebViewShadow.class},
		instrumentedPackages = {"com.velmefen.adsdk", "com.google.android.gms.ads"})
public class MainActivityTest {

	/** Gives the ad query the test's answer, and notes when the dialog ad comes. */
	@Implements(MelriDorAdUtil.class)
	public static class AdQueryShadow {
		static boolean hasbanner;
		static boolean hasfullscreen;
		/**
		 * When true, queryIsAdShow only records the listener, and the test calls it later to
		 * choose when the answer arrives.
		 */
		static boolean answerLater;
		/**
		 * Holds only the latest listener, so a second launch replaces the first.
		 */
		static AdRandomResultListener listener;
		/**
		 * Has a count of one, so the first loadDialogAd call releases a waiting test.
		 */
		static CountDownLatch dialogShown;
		static long dialogAt;

		@Implementation
		protected static void queryIsAdShow(android.content.Context context, AdRandomResultListener listener) {
			AdQueryShadow.listener = listener;
			if (!answerLater) {
				// The answer arrives before queryIsAdShow returns, on the caller's thread.
				listener.callBack(hasbanner, hasfullscreen);
			}
		}

		@Implementation
		protected static void loadDialogAd(android.app.Activity activity) {
			// The time is set before countDown, so a test released by await always reads it.
			dialogAt = System.nanoTime();
			dialogShown.countDown();
		}
	}

	/** Hands the test the AdMob listener and counts the loads. */
	@Implements(AdView.class)
	public static class AdViewShadow extends ShadowView {
		AdListener listener;
		/**
		 * loadAd answers nothing, so tests fire the listener callbacks themselves.
		 */
		int loads;
		boolean destroyed;

		@Implementation
		protected void setAdListener(AdListener adListener) {
			listener = adListener;
		}

		@Implementation
		protected void loadAd(AdRequest request) {
			loads++;
		}

		@Implementation
		protected void destroy() {
			destroyed = true;
		}
	}

	@Implements(WebView.class)
	public static class TimerCountingWebViewShadow extends ShadowWebView {
		int pauses;
		int resumes;

		@Implementation
		protected void pauseTimers() {
			pauses++;
		}

		@Implementation
		protected void resumeTimers() {
			resumes++;
		}

		/** A device's WebView draws only on its UI thread. */
		@Implementation
		protected void onDraw(android.graphics.Canvas canvas) {
			// The exception reaches page.get() in callFromPage and fails any share that draws the
			// WebView off the main thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView drawn on " + Thread.currentThread().getName());
			}
		}
	}

	@Before
	public void answerNoOwnAds() {
		// Each test starts with no banner, no fullscreen ad, an immediate answer and a fresh
		// latch.
		AdQueryShadow.hasbanner = false;
		AdQueryShadow.hasfullscreen = false;
		AdQueryShadow.answerLater = false;
		AdQueryShadow.dialogShown = new CountDownLatch(1);
	}

	private ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void lifecyclePausesResumesAndDestroysWebView() {
		ActivityController<MainActivity> controller = launch();
		WebView webView = controller.get().findViewById(R.id.webView);
		TimerCountingWebViewShadow shadow = Shadow.extract(webView);
		controller.pause();
		assertEquals(1, shadow.pauses);
		controller.resume();
		// Two resumes: one from the resume inside setup() and one from this call.
		assertEquals(2, shadow.resumes);
		// The parent is read first because destroy must detach the WebView from it.
		ViewGroup parent = (ViewGroup) webView.getParent();
		controller.pause().stop().destroy();
		assertEquals(-1, parent.indexOfChild(webView));
		assertTrue(shadow.wasDestroyCalled());
	}

	@Test
	public void bridgeSharesScreenshotAtGameoverAndPause() throws Exception {
		MainActivity activity = launch().get();
		MainActivity.JavaScriptInterface bridge = framedBridge(activity);
		callFromPage(bridge::shareAtGameover);
		Thread.sleep(2);
		callFromPage(bridge::shareAtPause);

		// If the folder is missing, listFiles gives null and the length check throws.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "color_game").listFiles();
		assertEquals(2, shots.length);
		for (int i = 0; i < 2; i++) {
			// Each call takes the next started intent, one per share, in order.
			Intent share = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals("image/png", share.getType());
			// Masking checks only the new-task bit, so other flags may also be set.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, share.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
			assertEquals("market://details?id=com.melridor.color", share.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("market://details?id=com.melridor.color", share.getStringExtra(Intent.EXTRA_TEXT));
			File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertTrue(shot.getName().endsWith(".png"));
			Bitmap png = BitmapFactory.decodeFile(shot.getPath());
			// 120 by 80 are the bounds framedBridge gave the WebView, so the PNG must be its full
			// frame.
			assertEquals(120, png.getWidth());
			assertEquals(80, png.getHeight());
		}
	}

	@Test
	public void shareStartsNothingWhenStorageIsNotWritable() throws Exception {
		MainActivity activity = launch().get();
		MainActivity.JavaScriptInterface bridge = framedBridge(activity);
		// A file where the folder should be: the screenshot cannot be written.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "color_game").createNewFile());
		callFromPage(bridge::shareAtPause);
		// The failed write must start no share and throw nothing, since page.get() would report an
		// exception.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void ownBannerTakesPlaceOfAdmob() {
		AdQueryShadow.hasbanner = true;
		MainActivity activity = launch().get();
		ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
		// One child only: the AdView must not be added next to the own banner.
		assertEquals(1, adLayout.getChildCount());
		assertTrue(adLayout.getChildAt(0) instanceof BannerAdView);
	}

	@Test
	public void dialogAdComesNoSoonerThanThreeSecondsAfterCreate() throws Exception {
		AdQueryShadow.hasfullscreen = true;
		long created = System.nanoTime();
		launch();
		// The wait uses the real clock: the dialog is due between 3 and 5 s after launch.
		assertTrue(AdQueryShadow.dialogShown.await(5, TimeUnit.SECONDS));
		// The answer came at once, yet the dialog must wait until 3 s after a time taken just
		// before launch.
		assertTrue(AdQueryShadow.dialogAt - created >= TimeUnit.SECONDS.toNanos(3));

		// An answer later than 3 s brings the dialog at once.
		AdQueryShadow.answerLater = true;
		AdQueryShadow.dialogShown = new CountDownLatch(1);
		launch();
		// At 3.1 s the three-second mark has passed before the answer is given.
		Thread.sleep(3100);
		long answered = System.nanoTime();
		AdQueryShadow.listener.callBack(false, true);
		assertTrue(AdQueryShadow.dialogShown.await(1, TimeUnit.SECONDS));
		// A late answer adds no further wait: the dialog must follow within half a second.
		assertTrue(AdQueryShadow.dialogAt - answered < TimeUnit.MILLISECONDS.toNanos(500));
	}

	@Test
	public void admobBannerShowsWhenLoadedAndRetriesUntilDestroyed() throws Exception {
		ActivityController<MainActivity> controller = launch();
		ViewGroup adLayout = controller.get().findViewById(R.id.ad_layout);
		AdView adView = (AdView) adLayout.getChildAt(0);
		AdViewShadow shadow = Shadow.extract(adView);
		// The banner stays hidden until a load succeeds.
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(1, shadow.loads);
		shadow.listener.onAdLoaded();
		assertEquals(View.VISIBLE, adView.getVisibility());

		// A failure must cause one retry after more than 9.5 s and no later than 11.5 s of
		// waiting.
		shadow.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		waitForMainLooper(9500);
		assertEquals(1, shadow.loads);
		waitForMainLooper(2000);
		assertEquals(2, shadow.loads);

		shadow.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		// A retry already pending at destroy must not run: 11 s later the count is still 2.
		controller.pause().stop().destroy();
		assertTrue(shadow.destroyed);
		waitForMainLooper(11000);
		assertEquals(2, shadow.loads);
	}

	/** Does the host's part, a frame and a WebView that draws its page as on a device, and gives the bridge. */
	private static MainActivity.JavaScriptInterface framedBridge(MainActivity activity) {
		WebView webView = activity.findViewById(R.id.webView);
		// Setting right and bottom from zero gives a 120 by 80 frame without a layout pass.
		webView.setRight(120);
		webView.setBottom(80);
		// Clearing the will-not-draw flag makes the WebView draw its content as on a device.
		webView.setWillNotDraw(false);
		return (MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("JSInterface");
	}

	/** Calls the bridge as the page does, on the WebView's bridge thread, then runs the main thread. */
	private static void callFromPage(Runnable call) throws Exception {
		// An exception thrown on the bridge thread comes back from get() wrapped, failing the
		// test.
		FutureTask<Void> page = new FutureTask<>(call, null);
		new Thread(page, "JavaBridge").start();
		page.get();
		// Runs what the call posted to the main thread before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForMainLooper(long millis) throws InterruptedException {
		// Waits real time, then runs only main-looper tasks that are due by then.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
