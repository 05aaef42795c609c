/*
 * Checks two things that BaseActivity offers its subclasses: the interstitial, which loads only on
 * certain calls, and a store screen set up with FEATURE_IAP on the APP_TYPE_SAMSUNG path.
 * SamsungStoreActivity overrides the app type and the adblock group and item ids that BaseActivity
 * reads. Outcome records, in order, each error code that an interstitial load reports.
 */
package com.rennenia.applib.activity;

import static com.rennenia.applib.Screens.goOffline;
import static com.rennenia.applib.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What BaseActivity offers the apps built on it: interstitials and Samsung's store. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** An app screen of a Samsung build that sells the remove-ads item. */
	public static class SamsungStoreActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState, FEATURE_IAP);
		}

		@Override
		protected byte getAppType() {
			return AppLibConfig.APP_TYPE_SAMSUNG;
		}

		@Override
		protected String getSamsungAdblockGroupID() {
			return "100000100001";
		}

		@Override
		protected String getSamsungAdblockItemID() {
			return "000001000001";
		}
	}

	private static class Outcome extends AdListener {
		final List<Integer> failures = new ArrayList<Integer>();

		@Override
		public void onAdFailedToLoad(int errorCode) {
			failures.add(errorCode);
		}
	}

	@Test
	public void interstitialLoadsOnEveryNthCallWhileOnlineWithAds() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Outcome outcome = new Outcome();
		// With an interval of 2, the first call returns false and the second returns true and
		// starts a load.
		assertFalse(activity.interstitial(2, false, outcome));
		assertTrue(activity.interstitial(2, false, outcome));
		idle();
		// The load fails with a no-fill error here; the failure is reported only after idle runs
		// the posted callbacks.
		assertEquals(AdRequest.ERROR_CODE_NO_FILL, (int) outcome.failures.get(0));
		assertFalse(activity.interstitial(2, false, outcome));
		Settings.setAdBlocked(activity, true);
		// The fourth call would be a load turn, but with ads blocked it returns false.
		assertFalse(activity.interstitial(2, false, outcome));
		Settings.setAdBlocked(activity, false);
		goOffline(activity);
		// Offline, the one-argument form also returns false.
		assertFalse(activity.interstitial(false));
	}

	@Test
	public void samsungInboxIsReadOnceAndAPaymentThereFails() {
		SamsungStoreActivity activity = Robolectric.buildActivity(SamsungStoreActivity.class).setup().get();
		// After setup, purchases count as restored, so the inbox was read at start; the payment
		// then fails, and ads stay on.
		assertTrue(Settings.arePurchasesRestored(activity));
		activity.buyAdblock();
		assertFalse(Settings.isAdBlocked(activity));
	}
}
