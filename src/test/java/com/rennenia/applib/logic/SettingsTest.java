/*
 * Tests the rules kept in Settings: per-tag counting triggers, the remove-ads offer, the analytics
 * gate and the background sound. Hits reads the hits the analytics tracker has received.
 * MusicActivity is a BaseActivity that implements IBackgroundSoundActivity, so its lifecycle
 * starts and stops the static Settings.player. Each test clears the alert type first.
 */
package com.rennenia.applib.logic;

import static com.rennenia.applib.Screens.idle;
import static com.rennenia.applib.Screens.nextAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import com.rennenia.applib.R;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.activity.BaseActivity;
import com.rennenia.applib.activity.IBackgroundSoundActivity;
import com.rennenia.bmicalculator.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Settings' rules, the analytics it gates and the background sound it plays. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final int SOUND_ID = 0x7f0f0001;

	/** A screen of an app that hands in its background sound. */
	public static class MusicActivity extends BaseActivity implements IBackgroundSoundActivity {
		@Override
		public int getBackgroundSoundID() {
			return SOUND_ID;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		Settings.setAlertType(AlertActivity.ALERT_TYPE_NO_ALERT);
	}

	@Test
	public void countingTriggerAnswersEveryNthCallPerTagWhileOn() {
		// Tag "a" with 3 answers true on the third and sixth calls; tag "b" with 1 is true on its
		// first call without moving "a", so each tag keeps its own count.
		List<Boolean> answers = new ArrayList<Boolean>();
		for (int i = 0; i < 6; i++) {
			answers.add(Settings.countingTrigger(context, "a", 3));
			if (i == 0) assertTrue(Settings.countingTrigger(context, "b", 1));
		}
		assertEquals("[false, false, true, false, false, true]", answers.toString());
		// While tag "a" is off, even an interval of 1 answers false; once it is on again, the next
		// call answers true.
		Settings.setCountingTriggerOn(context, "a", false);
		for (int i = 0; i < 3; i++) {
			assertFalse(Settings.countingTrigger(context, "a", 1));
		}
		Settings.setCountingTriggerOn(context, "a", true);
		assertTrue(Settings.countingTrigger(context, "a", 1));
	}

	@Test
	public void removeAdsAlertIsOfferedEveryThirdTimeUntilAdsAreRemoved() {
		// The third call answers true; once ads are blocked, every call answers false.
		assertFalse(Settings.showAdAlert(context));
		assertFalse(Settings.showAdAlert(context));
		assertTrue(Settings.showAdAlert(context));
		Settings.setAdBlocked(context, true);
		for (int i = 0; i < 3; i++) {
			assertFalse(Settings.showAdAlert(context));
		}
	}

	@Test
	public void screenViewsAndEventsReachTheTrackerOnlyWhileAnalyticsIsOn() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Setup alone sends a screenview hit named after MainActivity.
		Map<String, String> view = Hits.last(context);
		assertEquals("screenview", view.get("type"));
		assertEquals("MainActivity", view.get("screen"));

		Settings.setRateAlertState(context, 1);
		main.get().onBackPressed();
		ActivityController<AlertActivity> apps = nextAlert(main.get(), AlertActivity.ALERT_TYPE_FREE_APPS_ASYNC);
		// Opening the free-apps alert sends a "display" hit, and its back button sends the label
		// "button back".
		assertEquals(1, ((ListView) apps.get().findViewById(R.id.applib_free_apps_list_view)).getCount());
		assertEquals("display", Hits.last(context).get("action"));
		apps.get().onBackPressed();
		assertEquals("button back", Hits.last(context).get("label"));
		apps.destroy();

		((ListView) main.get().findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.analytics)).performClick();
		// The drawer row and checkbox above turn analytics off; pausing and stopping the screen
		// leaves "AnalyticsOFF" as the last hit.
		main.pause().stop();
		assertEquals("AnalyticsOFF", Hits.last(context).get("action"));
		// The count is taken after analytics went off; the new main screen, its alert and the back
		// presses add no hits, so the setting lasts beyond one activity.
		int sent = Hits.sent(context).size();
		main.destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().onBackPressed();
		nextAlert(main.get(), AlertActivity.ALERT_TYPE_FREE_APPS_ASYNC).get().onBackPressed();
		idle();
		assertEquals(sent, Hits.sent(context).size());
	}

	@Test
	public void backgroundSoundPlaysWhileTheScreenIsOnUnlessMuted() {
		// Returns default media info for every source, so ShadowMediaPlayer accepts the sound
		// resource.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class).setup();
		// After setup, the static player is playing and looping; pausing the screen sets it to
		// null.
		assertTrue(Settings.player.isPlaying());
		assertTrue(Settings.player.isLooping());
		music.pause();
		assertNull(Settings.player);

		// Opening an alert over the paused screen starts the sound again, so stopSoundBG is called
		// before the mute check.
		Settings.showAlertOffline(music.get());
		nextAlert(music.get(), AlertActivity.ALERT_TYPE_OFFLINE);
		assertTrue(Settings.player.isPlaying());
		Settings.stopSoundBG();

		// With MUTE_TAG stored as true, resuming the screen creates no player.
		Settings.getPrefs(context).edit().putBoolean(Settings.MUTE_TAG, true).commit();
		music.resume();
		assertNull(Settings.player);
	}
}
