/*
 * Opens AlertActivity's alerts through Settings calls from a bare host activity, or from
 * MainActivity where the remove-ads purchase goes through the main screen. Each test then checks
 * the alert's text, its buttons and the intent each button starts. nextAlert first asserts that
 * the started intent names AlertActivity with the expected type byte, then builds the alert.
 * Before each test the alert type kept in Settings is cleared, because the last test shows that
 * this type decides whether another alert may open at all.
 */
package com.rennenia.applib.activity;

import static com.rennenia.applib.Screens.goOffline;
import static com.rennenia.applib.Screens.idle;
import static com.rennenia.applib.Screens.installTextApp;
import static com.rennenia.applib.Screens.nextAlert;
import static com.rennenia.applib.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.applib.R;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.Settings;
import com.rennenia.bmicalculator.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** AlertActivity's alerts that the main screen's own tests don't open, and which alert may open over which. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

	private Activity host;

	@Before
	public void start() {
		Settings.setAlertType(AlertActivity.ALERT_TYPE_NO_ALERT);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String text(Activity alert, int id) {
		return ((TextView) alert.findViewById(id)).getText().toString();
	}

	@Test
	public void removeAdsBuyAsksTheMainScreenToBuy() {
		// The host is MainActivity because the remove-ads alert's buy button hands the purchase
		// back to the screen that opened it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Settings.removeAds(main);
		AlertActivity alert = nextAlert(main, AlertActivity.ALERT_TYPE_REMOVE_ADS).get();
		assertEquals(alert.getString(R.string.applib_remove_ads_title), text(alert, R.id.alert_applib_title_label));
		alert.findViewById(R.id.alert_buy_button).performClick();
		// idle lets the main screen handle the purchase request before the checks that follow.
		idle();
		assertTrue(alert.isFinishing());
		// no Play services here: buying asks for them
		nextAlert(main, AlertActivity.ALERT_TYPE_UPDATE_PLAY_ON_ACTION);
	}

	@Test
	public void updatePlayAlertsOpenTheStoreOrStopTheReminder() {
		// With false, the soft ALERT_TYPE_UPDATE_PLAY alert opens; with true, the on-action
		// variant opens. Each shows its own message string.
		Settings.updatePlay(host, false);
		ActivityController<AlertActivity> soft = nextAlert(host, AlertActivity.ALERT_TYPE_UPDATE_PLAY);
		assertEquals(host.getString(R.string.applib_alert_update_google_play_soft), text(soft.get(), R.id.applib_rateus_message));
		soft.get().findViewById(R.id.applib_rateus_button).performClick();
		// The rate button on the update alert opens the store page of the Play services package.
		assertEquals("market://details?id=com.google.android.gms", nextStarted(soft.get()).getDataString());
		// The soft alert is destroyed first, because a new alert does not open while another one
		// is on screen.
		soft.destroy();

		Settings.updatePlay(host, true);
		ActivityController<AlertActivity> onAction = nextAlert(host, AlertActivity.ALERT_TYPE_UPDATE_PLAY_ON_ACTION);
		assertEquals(host.getString(R.string.applib_alert_update_google_play), text(onAction.get(), R.id.applib_rateus_message));
		onAction.get().findViewById(R.id.applib_rateus_no).performClick();
		assertTrue(onAction.get().isFinishing());
		// After "no", the trigger that answers on every third call stays false for six calls, two
		// full rounds, so "no" turned that reminder off.
		for (int i = 0; i < 6; i++) {
			assertFalse(Settings.countingTrigger(host, BillingHelper.BILLING_NOT_SUPPORTED_TRIGGER, 3));
		}
	}

	@Test
	public void offlineAlertOpensTheNetworkSettingsOrCloses() {
		Settings.showAlertOffline(host);
		AlertActivity offline = nextAlert(host, AlertActivity.ALERT_TYPE_OFFLINE).get();
		assertEquals(host.getString(R.string.applib_alert_offline_title), text(offline, R.id.alert_applib_title_label));
		offline.findViewById(R.id.applib_alert_offline_positive_button).performClick();
		// The positive button opens the wireless settings and finishes the alert.
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, nextStarted(offline).getAction());
		assertTrue(offline.isFinishing());

		Settings.showAlertOffline(host);
		AlertActivity again = nextAlert(host, AlertActivity.ALERT_TYPE_OFFLINE).get();
		again.findViewById(R.id.applib_alert_offline_negative_button).performClick();
		assertTrue(again.isFinishing());
		// The negative button only finishes the alert; no activity is started.
		assertNull(nextStarted(again));
	}

	@Test
	public void customShareSendsTheMailOrPlainTextToTheChosenApp() throws Exception {
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
		// Both apps get an ACTION_SEND filter for text/plain, so the share list resolves exactly
		// these two.
		installTextApp(host, mail);
		installTextApp(host, chat);
		// The intent carries a title and plain default text, plus a separate subject and an HTML
		// body.
		Intent intent = new Intent(host, AlertActivity.class).putExtra(AlertActivity.ALERT_TYPE, AlertActivity.ALERT_TYPE_SHARE_CUSTOM)
				.putExtra(AlertActivity.SHARE_ALERT_TITLE, "Tell a friend").putExtra(AlertActivity.SHARE_DEF_MESSAGE, "My BMI is 22")
				.putExtra(AlertActivity.SHARE_GMAIL_TITLE, "My BMI").putExtra(AlertActivity.SHARE_GMAIL_MESSAGE, "<b>22</b>");
		// A new alert is built for each app, so each click starts from the same two-row list.
		for (ComponentName app : new ComponentName[] { mail, chat }) {
			AlertActivity share = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
			assertEquals("Tell a friend", text(share, R.id.alert_applib_title_label));
			// The app list is the first child of applib_alert_content; its items are ResolveInfo
			// objects, and the loop clicks the row whose package matches.
			ListView apps = (ListView) ((RelativeLayout) share.findViewById(R.id.applib_alert_content)).getChildAt(0);
			assertEquals(2, apps.getCount());
			for (int i = 0; i < apps.getCount(); i++) {
				if (((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName.equals(app.getPackageName())) {
					apps.performItemClick(null, i, i);
				}
			}
			Intent sent = nextStarted(share);
			assertEquals(app, sent.getComponent());
			// The first app receives the subject and the HTML body, whose text reads 22 once the
			// tags are gone; the second app receives the plain default message.
			if (app == mail) {
				assertEquals("My BMI", sent.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals("22", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
			} else {
				assertEquals("My BMI is 22", sent.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}

	@Test
	public void alertsWaitForTheOneOnScreenButOfflineOpensOverIt() {
		// While the rate-us alert is on screen, the remove-ads, share and update-Play calls start
		// nothing.
		Settings.rateUs(host, "market://details?id=com.rennenia.bmicalculator", -1);
		ActivityController<AlertActivity> rate = nextAlert(host, AlertActivity.ALERT_TYPE_RATE_US);
		Settings.removeAds(host);
		Settings.share(host, "BMI Calculator", "nolink");
		Settings.updatePlay(host, false);
		assertNull(nextStarted(host));
		// Once offline, the rate button opens the offline alert from the rate alert itself, on top
		// of it.
		goOffline(host);
		rate.get().findViewById(R.id.applib_rateus_button).performClick();
		ActivityController<AlertActivity> offline = nextAlert(rate.get(), AlertActivity.ALERT_TYPE_OFFLINE);
		offline.destroy();
		// With the offline alert destroyed but the rate alert still open, remove-ads still starts
		// nothing; once the rate alert is destroyed, it opens.
		Settings.removeAds(host);
		assertNull(nextStarted(host));
		rate.destroy();
		Settings.removeAds(host);
		nextAlert(host, AlertActivity.ALERT_TYPE_REMOVE_ADS);
	}
}
