// Stand-in for the maker's ad SDK (an ad service, not served here). With no ad server, the query's
// answer is drawn at random and given later than the call, on the main thread, as a reply would be.
package com.velmefen.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class MelriDorAdUtil {

	private static final Random random = new Random();

	public static void queryIsAdShow(Context context, final AdRandomResultListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.callBack(random.nextBoolean(), random.nextBoolean());
			}
		});
	}

	/** Shows a plain dialog ad; may be called from any thread. */
	public static void loadDialogAd(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage("Ad")
						.setNegativeButton("Close", null).show();
			}
		});
	}
}
