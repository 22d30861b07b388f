// Stand-in for AdMob's AdView (no registry here serves AdMob, and an ad service is not rebuilt).
// There is no ad network here, so each load fails with a network error, told to the listener on
// the main thread as the real view does when it cannot reach its server.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!destroyed && adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		mainHandler.removeCallbacksAndMessages(null);
	}
}
