// Part of the stand-in for Google Mobile Ads (not a class of the library): the one place where
// AdView and InterstitialAd load. There is no ad network here, so every load fails with no fill,
// reported on the main thread to the listener set at that time.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoader {
	private AdListener listener;

	void setListener(AdListener listener) {
		this.listener = listener;
	}

	/** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main thread. */
	void load(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener current = listener;
				if (current != null) current.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}
}
