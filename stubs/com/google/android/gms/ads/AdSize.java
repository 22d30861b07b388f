// Stand-in for AdMob's AdSize (no registry here serves AdMob): the banner size.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
