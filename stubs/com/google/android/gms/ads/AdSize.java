// Stand-in for Google Mobile Ads' AdSize: only the smart banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
	/** A banner as wide as the screen; nothing is ever drawn in it here. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
