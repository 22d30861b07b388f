/*
 * Checks that the package's launch intent names MainActivity. Starting it from that intent must
 * give a WebView that loads the bundled index.html with JavaScript on and a bridge registered as
 * "JSInterface", plus exactly one banner in the ad slot. The ad query's answer is random, so
 * either banner type is accepted.
 */
package com.velveza.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.melridor.color.R;
import com.velmefen.adsdk.view.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as Android does, from the manifest's launcher activity, with the ad stand-ins answering. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherStartsGamePageWithBridgeAndBanner() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A package with no launcher activity gives a null intent, so the test fails here with a
		// NullPointerException.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start and resume and makes the activity visible before any view is
		// looked up.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		WebView webView = activity.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(shadow.getJavascriptInterface("JSInterface") instanceof MainActivity.JavaScriptInterface);
		// Opening the asset fails the test if index.html is not packaged, even though the WebView
		// only records the URL.
		activity.getAssets().open("index.html").close();

		ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
		// Exactly one child, so the activity must neither leave the slot empty nor add both
		// banners.
		assertEquals(1, adLayout.getChildCount());
		View banner = adLayout.getChildAt(0);
		assertTrue(banner instanceof BannerAdView || banner instanceof AdView);
	}
}
