// Stand-in for AdMob's AdListener (no registry here serves AdMob): the callbacks AdView makes.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
