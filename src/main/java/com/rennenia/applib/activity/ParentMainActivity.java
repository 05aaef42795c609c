/*
 * Main-screen base that starts BaseActivity with the ad banner, Google Plus, rate-us and A4U alert
 * features combined by bitwise OR.
 */
package com.rennenia.applib.activity;

import android.os.Bundle;

public abstract class ParentMainActivity extends ParentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, FEATURE_INIT_ADBANNER | FEATURE_GOOGLE_PLUS
				| FEATURE_RATE_US_ALERT | FEATURE_A4U_ALERT);
	}
}
