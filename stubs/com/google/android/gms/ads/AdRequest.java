// Stand-in for Google Mobile Ads' AdRequest: an empty request made by its Builder.
// It also holds the no-fill error code that every load here ends with.
package com.google.android.gms.ads;

public final class AdRequest {
	/** The error code reported when no ad could be served; with no ad network here, every load ends so. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
