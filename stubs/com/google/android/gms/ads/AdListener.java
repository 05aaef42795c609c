// Stand-in for Google Mobile Ads' AdListener: callbacks for an ad's life, all empty here
// so that subclasses may call super.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
