// Stand-in for Google Mobile Ads' AdView: an empty banner view that takes no room. Every loadAd
// ends in onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) on the main thread, so the app's own
// banner shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private final AdLoader loader = new AdLoader();
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		loader.setListener(listener);
	}

	/**
	 * Unset size or unit id pass here; Google Mobile Ads throws for them.
	 */
	public void loadAd(AdRequest request) {
		loader.load(request);
	}

	/** No ad is ever drawn, so the view takes no room from the app's own banner and pages. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** Nothing is ever shown, so there is nothing to pause. */
	public void pause() {
	}

	/** Nothing is ever shown, so there is nothing to resume. */
	public void resume() {
	}

	/** Drops the listener: a failure still pending is no longer reported. */
	public void destroy() {
		loader.setListener(null);
	}
}
