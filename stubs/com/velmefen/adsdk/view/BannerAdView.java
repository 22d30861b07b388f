// Stand-in for the maker's ad SDK (an ad service, not served here): a plain banner, a solid strip
// of banner height with the word "Ad" on it.
package com.velmefen.adsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {

	public BannerAdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x1a, 0x4d, 0x8c));
		setGravity(Gravity.CENTER);
		setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
