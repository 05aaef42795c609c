/*
 * Drives MainActivity's billing against IabHelper.OWNED_SKUS, a static collection of owned items
 * that @After empties so that no purchase carries into a later test. Tests that want billing
 * register the Play services and store packages with the package manager; without them, the main
 * screen offers the update-Play alert instead. startMain builds the screen and idles the looper,
 * so the setup work it posted has already run.
 */
package com.rennenia.applib.billing;

import static com.rennenia.applib.Screens.idle;
import static com.rennenia.applib.Screens.install;
import static com.rennenia.applib.Screens.nextAlert;
import static com.rennenia.applib.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.rennenia.applib.R;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.utils.IabHelper;
import com.rennenia.bmicalculator.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Google Play billing as the main screen uses it: the update-Play reminder, the stored purchase and a failing one. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		Settings.setAlertType(AlertActivity.ALERT_TYPE_NO_ALERT);
	}

	@After
	public void emptyTheStore() {
		IabHelper.OWNED_SKUS.clear();
	}

	private MainActivity startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main.get();
	}

	private static boolean showsAdView(MainActivity main) {
		RelativeLayout banner = (RelativeLayout) main.findViewById(R.id.ad_view_layout);
		// When the banner shows, the last child of ad_view_layout is an AdView.
		return banner.getChildAt(banner.getChildCount() - 1) instanceof AdView;
	}

	@Test
	public void withoutPlayServicesEveryThirdStartOffersTheUpdateUntilNo() {
		// The first and second starts open nothing; the third opens the update-Play alert.
		assertNull(nextStarted(startMain()));
		assertNull(nextStarted(startMain()));
		MainActivity third = startMain();
		ActivityController<AlertActivity> update = nextAlert(third, AlertActivity.ALERT_TYPE_UPDATE_PLAY);
		update.get().findViewById(R.id.applib_rateus_no).performClick();
		update.destroy();
		// After "no", three more starts, one full cycle, open nothing, so the reminder is off.
		for (int i = 0; i < 3; i++) {
			assertNull(nextStarted(startMain()));
		}
	}

	@Test
	public void aRemoveAdsPurchaseThatTheStoreHoldsRemovesTheBanner() {
		install(context, "com.google.android.gms");
		install(context, "com.android.vending");
		// The adblock SKU from the resources is owned before start, so start restores the
		// purchase: ads are blocked, no AdView is added and the ad image is hidden.
		IabHelper.OWNED_SKUS.add(context.getString(R.string.applib_app_adblock));
		MainActivity main = startMain();
		assertTrue(Settings.isAdBlocked(main));
		assertFalse(showsAdView(main));
		assertEquals(View.GONE, main.findViewById(R.id.ad_image_exa).getVisibility());
	}

	@Test
	public void withNothingBoughtTheAdsStayAndAPurchaseFails() {
		install(context, "com.google.android.gms");
		install(context, "com.android.vending");
		// The local flag is set to blocked, but the store holds nothing, so start turns it off and
		// the AdView shows.
		Settings.setAdBlocked(context, true);
		MainActivity main = startMain();
		assertFalse(Settings.isAdBlocked(main));
		assertTrue(showsAdView(main));
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
		// After the drawer click above and idle, the purchase fails: ads stay on and no activity
		// is started.
		idle();
		assertFalse(Settings.isAdBlocked(main));
		assertNull(nextStarted(main));
	}
}
