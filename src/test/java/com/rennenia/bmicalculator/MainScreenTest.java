/*
 * Checks the main screen of MainActivity under Robolectric: its layout at start, the banner, each
 * side menu entry and where the back button leads. start sets the alert type in Settings and
 * builds a fresh activity, and openMenu and menu(position) reach the side menu through its Menu
 * button, as a person would. Helpers from Screens find views by their text, go offline and pick up
 * the next started intent or alert. Tests of saved state destroy the activity and call start
 * again, so those values must outlast the instance.
 */
package com.rennenia.bmicalculator;

import static com.rennenia.applib.Screens.goOffline;
import static com.rennenia.applib.Screens.idle;
import static com.rennenia.applib.Screens.installTextApp;
import static com.rennenia.applib.Screens.nextAlert;
import static com.rennenia.applib.Screens.nextStarted;
import static com.rennenia.applib.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.logic.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its start, banner, side menu and what back offers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// Set before the activity is built so the setting is in place while it starts.
		Settings.setAlertType(AlertActivity.ALERT_TYPE_NO_ALERT);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs posted work, among it the AdView's failed load, which AdLoader reports through a
		// message posted to the main looper.
		idle();
	}

	private void openMenu() {
		withText(activity.findViewById(R.id.content_frame), "Menu").performClick();
		idle();
	}

	private void menu(int position) {
		openMenu();
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// The row is clicked by position with no row view, which is enough to reach the list's
		// item click listener.
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void opensWithItsPagesTabsMenuButtonAndBanner() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.customviewpager);
		assertEquals(4, pager.getChildCount());
		assertTrue(pager.getHeight() > 0); // the banner area leaves the pages their room
		assertNotNull(pager.getChildAt(0).findViewById(R.id.bmi_result));
		assertNotNull(pager.getChildAt(3).findViewById(R.id.energy_result));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fourth_button).getVisibility());
		assertNotNull(withText(activity.findViewById(R.id.content_frame), "Menu"));
		RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.ad_view_layout);
		// The AdView must be the banner layout's last child; it measures itself 0 by 0, so it
		// takes none of the pager's room.
		assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void bannerFallsBackToTheHouseBannerWhichOpensTheStore() {
		View house = activity.findViewById(R.id.ad_image_exa);
		// Every ad load fails with no fill, so the house banner is visible once start has drained
		// the looper.
		assertEquals(View.VISIBLE, house.getVisibility());
		house.performClick();
		Intent store = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(activity.getString(R.string.applib_exa_marketlink), store.getDataString());
		// Offline, the same click gives the offline alert instead of the store.
		goOffline(activity);
		house.performClick();
		nextAlert(activity, AlertActivity.ALERT_TYPE_OFFLINE);
	}

	@Test
	public void menuOpensFromItsButtonAndBackClosesIt() {
		View drawer = activity.findViewById(R.id.left_drawer);
		// The drawer starts GONE because DrawerLayout hides each side child when it is added.
		assertEquals(View.GONE, drawer.getVisibility());
		openMenu();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertNotNull(withText(drawer, "Remove ads"));
		// Back with the drawer open only closes it and starts nothing, while back alone leads to
		// the rate alert.
		activity.onBackPressed();
		assertEquals(View.GONE, drawer.getVisibility());
		assertNull(nextStarted(activity));
		activity.drawerLayout.openDrawer(Gravity.LEFT); // as a swipe opens it
		activity.onBackPressed();
		assertEquals(View.GONE, drawer.getVisibility());
		assertNull(nextStarted(activity));
	}

	@Test
	public void settingsBoxTurnsAnalyticsOffAfterARestartToo() {
		menu(1);
		CheckBox analytics = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.analytics);
		// Analytics starts out on.
		assertTrue(analytics.isChecked());
		analytics.performClick();
		// The click writes the setting at once, before any restart.
		assertFalse(Settings.isAnalyticsOn(activity, true));
		controller.pause().stop().destroy();
		start();
		menu(1);
		// The unchecked state outlasts the destroyed activity and shows again in the new one.
		assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.analytics)).isChecked());
	}

	@Test
	public void aboutUsShowsTheVersion() {
		// Entry 2 opens a dialog that holds the version.
		menu(2);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void otherAppsOpensTheStoreOrSaysWhyNot() {
		menu(3);
		assertEquals(activity.getString(R.string.applib_exa_marketlink), nextStarted(activity).getDataString());
		// With this on, starting an activity that nothing resolves fails, so the second try shows
		// the failure message in a dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu(3);
		assertEquals(activity.getString(R.string.other_apps_failed_gplay),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Offline, the entry opens the offline alert instead.
		goOffline(activity);
		menu(3);
		nextAlert(activity, AlertActivity.ALERT_TYPE_OFFLINE);
	}

	@Test
	public void shareSendsTheAppNameAndStoreLinkToTheChosenApp() throws Exception {
		// A made-up component that the test installs as the only app taking text.
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
		installTextApp(activity, chat);
		menu(4);
		AlertActivity share = nextAlert(activity, AlertActivity.ALERT_TYPE_SHARE_STANDARD).get();
		// The list of apps is the first child of the alert's content layout.
		ListView apps = (ListView) ((RelativeLayout) share.findViewById(R.id.applib_alert_content)).getChildAt(0);
		// Only the installed app is offered.
		assertEquals(1, apps.getCount());
		apps.performItemClick(null, 0, 0);
		Intent sent = nextStarted(share);
		assertEquals(chat, sent.getComponent());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message, so a failure shows what was sent.
		assertTrue(text, text.contains("BMI Calculator"));
		assertTrue(text, text.contains(activity.getString(R.string.applib_google_play_link)));
	}

	@Test
	public void removeAdsNeedsTheNetworkPlayServicesAndNoEarlierPurchase() {
		// With nothing set, the first try ends in the alert to update Play services.
		menu(5);
		nextAlert(activity, AlertActivity.ALERT_TYPE_UPDATE_PLAY_ON_ACTION);
		// Once ads are marked as blocked, the entry reports the earlier purchase instead.
		Settings.setAdBlocked(activity, true);
		menu(5);
		assertEquals(activity.getString(R.string.applib_billing_already_purchased_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Offline comes before the other checks and gives the offline alert.
		goOffline(activity);
		menu(5);
		nextAlert(activity, AlertActivity.ALERT_TYPE_OFFLINE);
	}

	@Test
	public void likeOpensTheFacebookPageOrTheOfflineAlert() {
		openMenu();
		// Like is found by its label, not by its position.
		withText(activity.findViewById(R.id.left_drawer), "Like").performClick();
		assertEquals(activity.getString(R.string.applib_exa_fblink), nextStarted(activity).getDataString());
		goOffline(activity);
		openMenu();
		withText(activity.findViewById(R.id.left_drawer), "Like").performClick();
		nextAlert(activity, AlertActivity.ALERT_TYPE_OFFLINE);
	}

	@Test
	public void backOffersRateUsThenOnceRatedTheAppsForYouWhoseXClosesTheApp() {
		// The first back shows the rate alert instead of closing the app.
		activity.onBackPressed();
		ActivityController<AlertActivity> rate = nextAlert(activity, AlertActivity.ALERT_TYPE_RATE_US);
		rate.get().findViewById(R.id.applib_rateus_button).performClick();
		assertEquals(activity.getString(R.string.applib_app_market_link), nextStarted(rate.get()).getDataString());
		// Destroying the rate alert leaves the main activity open for the second back.
		rate.destroy();

		activity.onBackPressed();
		// After rating, back opens the apps alert instead.
		AlertActivity apps = nextAlert(activity, AlertActivity.ALERT_TYPE_FREE_APPS_ASYNC).get();
		ListView list = (ListView) apps.findViewById(R.id.applib_free_apps_list_view);
		// One entry is listed; its name is read from a row view built by the adapter.
		assertEquals(1, list.getCount());
		assertEquals("Sample Studio apps", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.applib_free_apps_appname1)).getText().toString());
		apps.findViewById(R.id.applib_alert_close_button).performClick();
		idle();
		// Closing the apps alert also finishes the main activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateUsLaterClosesTheAppAndKeepsItComing() {
		activity.onBackPressed();
		ActivityController<AlertActivity> rate = nextAlert(activity, AlertActivity.ALERT_TYPE_RATE_US);
		rate.get().findViewById(R.id.applib_rateus_later).performClick();
		// The looper is drained so the finish that follows the click has run.
		idle();
		assertTrue(activity.isFinishing());
		// Later keeps the rate alert coming on a later back.
		assertTrue(Settings.showRateAlert(activity));
	}

	@Test
	public void rateUsNoThanksOpensTheThanksAndStopsAsking() {
		activity.onBackPressed();
		ActivityController<AlertActivity> rate = nextAlert(activity, AlertActivity.ALERT_TYPE_RATE_US);
		rate.get().findViewById(R.id.applib_rateus_no).performClick();
		// No thanks stops the rate alert at once, before the thanks alert is even read.
		assertFalse(Settings.showRateAlert(activity));
		// The thanks alert is started by the rate alert, not by the main activity.
		AlertActivity thanks = nextAlert(rate.get(), AlertActivity.ALERT_TYPE_THANKS_FOR_RATING).get();
		assertEquals(activity.getString(R.string.applib_rate_us_thanks_msg),
				((TextView) thanks.findViewById(R.id.applib_alert_offline_message)).getText().toString());
		thanks.findViewById(R.id.applib_alert_offline_negative_button).performClick();
		idle();
		assertTrue(thanks.isFinishing());
		// Its close button finishes both it and the main activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appsForYouOpensTheMakersStorePage() {
		// With this state, back skips the rate alert and goes straight to the apps alert, as the
		// next line checks.
		Settings.setRateAlertState(activity, 1);
		activity.onBackPressed();
		AlertActivity apps = nextAlert(activity, AlertActivity.ALERT_TYPE_FREE_APPS_ASYNC).get();
		apps.findViewById(R.id.alert_applib_exa_label2).performClick();
		idle();
		// The maker's label opens a store search by publisher, and the app closes as well.
		assertEquals("market://search?q=pub:Sample+Studio", nextStarted(apps).getDataString());
		assertTrue(activity.isFinishing());
	}
}
