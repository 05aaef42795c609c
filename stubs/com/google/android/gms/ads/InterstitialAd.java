// Stand-in for Google Mobile Ads' InterstitialAd: a full-screen ad that never loads. Every loadAd
// ends in onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) on the main thread; isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private final AdLoader loader = new AdLoader();
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		loader.setListener(listener);
	}

	public void loadAd(AdRequest request) {
		loader.load(request);
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing is ever loaded, so there is nothing to show. */
	public void show() {
	}
}
