/*
 * Runs a game page from the app's assets in a WebView and places banner and full-screen ads around
 * it. onCreate asks MelriDorAdUtil which of its own ads to show. Its callback adds those ads and
 * stores the inverse flags in hasBanner and hasFullScreen, which loadAdmob then reads to decide on
 * an AdMob banner. Page script calls JSInterface methods, which post share to the UI thread to
 * save and send a screenshot, and onDestroy sets isDestroy so pending AdMob retries stop.
 */
package com.velveza.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.melridor.color.R;
import com.velmefen.adsdk.AdRandomResultListener;
import com.velmefen.adsdk.MelriDorAdUtil;
import com.velmefen.adsdk.view.BannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Taken in onCreate; the full-screen ad delay is measured from it so that ad appears about
	 * three seconds after creation.
	 */
	private long createTime;
	
	/**
	 * Read by the AdMob retry timer so that no reload is posted after teardown.
	 */
	private boolean isDestroy;
	
	
	/**
	 * Both start true and keep that value until the own-ad callback overwrites them.
	 */
	boolean hasFullScreen=true;
	boolean hasBanner=true;
	WebView webView;
	private AdView mAdView;
		public class JavaScriptInterface {
	     
			@JavascriptInterface 
	        public void shareAtGameover() {  
				Log.d("Color", "gameover share");
				// The page calls in on the WebView's bridge thread; the screenshot is taken on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						share();
					}
				});
	        }
	          
	        @JavascriptInterface  
	        public void shareAtPause() {  
	        	Log.d("Color", "gamepause share");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						share();
					}
				});
	        }  
	    }  
		   
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
	public void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// share reads getDrawingCache, so the cache must be on before a screenshot is taken.
		webView.setDrawingCacheEnabled(true);
		// JavaScript and the bridge are set up before the load so the page can reach JSInterface
		// from its first script.
		webView.loadUrl("file:///android_asset/index.html");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		createTime=System.currentTimeMillis();
		MelriDorAdUtil.queryIsAdShow(this, new AdRandomResultListener() {
			
			@Override
			public void callBack(boolean hasbanner, boolean hasfullscreen) {
				// AdMob is only used where the own ads are not shown
				hasFullScreen=!hasfullscreen;
				hasBanner=!hasbanner;
				
				if (hasbanner) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							RelativeLayout bannerLayout=findViewById(R.id.ad_layout);
							RelativeLayout.LayoutParams bannerParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							BannerAdView simpleBannerAdView=new BannerAdView(MainActivity.this);
							bannerLayout.addView(simpleBannerAdView,bannerParams);
						}
					});
				}
				if (hasfullscreen) {
					// Example: a callback arriving 1200 ms after creation gives 1800 ms; one
					// arriving after 3000 ms gives a negative value, so 10 ms is used instead.
					long delaytime= 3000-(System.currentTimeMillis()-createTime);
					Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							MelriDorAdUtil.loadDialogAd(MainActivity.this);
						}
					}, delaytime>0?delaytime:10);
				}
				// Runs whatever the own-ad result is; loadAdmob checks hasBanner itself.
				loadAdmob();
			}
		});
		webView= findViewById(R.id.webView);
		init();
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the page's JavaScript timers while the activity is in the background; onResume
		// restarts them.
		webView.pauseTimers();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Each file is named by the current millisecond count, so every share writes a new PNG under
	 * color_game. If the stream cannot be opened, the method logs and returns without sharing. The
	 * subject and text carry a store link built from this package name.
	 */
	public void share() {
		
		File d = new File(Environment.getExternalStorageDirectory(), "color_game");
		if (!d.exists()) {
			d.mkdirs();
		}
		File f = new File(d, System.currentTimeMillis() + ".png");
		Bitmap screenshotBitmap = webView.getDrawingCache();

		FileOutputStream ofStream = null;
		try {
			ofStream = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, ofStream);
		try {
			ofStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        Uri uri = Uri.fromFile(f);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "market://details?id=" + this.getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + this.getPackageName());
        // Starts the chooser target in its own task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy=true;
		// Stays null when no AdMob banner was created.
		if (mAdView!=null) {
			mAdView.destroy();
		}
		try {
			
	        ((ViewGroup)(webView.getParent())).removeView(webView);
	        webView.destroy();
	        webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
     
	}
	
	private void loadAdmob() {
		// The banner starts hidden and is shown only in onAdLoaded. Each failure schedules one
		// reload 10 s later on a fresh timer, as long as the activity is still alive.
		if (hasBannerScreenAd()) {
			mAdView=new AdView(this);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					final Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// One task per timer: cancelling ends its thread.
							timer.cancel();
							if (!isDestroy) {
								
								try {
									
									runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											// Reloads are posted to the UI thread because the
											// timer fires on its own thread.
											mAdView.loadAd(new AdRequest.Builder().build());
										} catch (Exception e) {
											e.printStackTrace();
										}
									
									}
								});
								} catch (Exception e) {
									e.printStackTrace();
								}
							
							}
						}
					}, 10000);
				}
				
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
		mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mAdView.setAdSize(AdSize.BANNER);
		RelativeLayout.LayoutParams topParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout topLayout=findViewById(R.id.ad_layout);
		topLayout.addView(mAdView,topParams);
		mAdView.loadAd(new AdRequest.Builder().build());
		}
	}
	
	private boolean hasFullScreenAd() {
		return hasFullScreen;
	}
	
	/**
	 * Returns false once the own-ad callback reports a banner, which keeps AdMob from adding a
	 * second one.
	 */
	private boolean hasBannerScreenAd() {
		return hasBanner;
	}
}
