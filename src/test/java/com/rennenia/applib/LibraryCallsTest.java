/*
 * Exercises the calls that other apps make into applib, each test building what it needs from the
 * shared Robolectric application. The high-score test keeps its table in a database file named
 * "scores". The config test resets the AppLibConfig singleton before reading, because that
 * singleton keeps the first application it is given. The bug-report test starts UpdateServer and
 * empties its list of received reports, then posts through the full Apache HTTP client that
 * HttpClientRunner leaves in place.
 */
package com.rennenia.applib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennenia.applib.db.HighScoresHelper;
import com.rennenia.applib.db.Score;
import com.rennenia.applib.db.TableTopScores;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BugReportMessage;
import com.rennenia.applib.scaling.ScaleUIElement;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import updates.UpdateServer;

/** What applib offers other apps beside its activities: high scores, scaling, its settings and bug reports. */
@RunWith(HttpClientRunner.class)
public class LibraryCallsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes each score as position:score:name, with a space after each one; trim drops the last
	 * space, so an empty array gives an empty string.
	 */
	private static String table(Score[] scores) {
		String out = "";
		for (Score score : scores) {
			out += score.getPosition() + ":" + score.getScore() + ":" + score.getName() + " ";
		}
		return out.trim();
	}

	@Test
	public void highScoresKeepTheLowestScoresUpToTheMaximum() {
		// The throwaway open helper creates the top-scores table on first open; onUpgrade can stay
		// empty because the version is fixed at 1.
		HighScoresHelper scores = HighScoresHelper.getInstance(new SQLiteOpenHelper(context, "scores", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(TableTopScores.CREATE_TABLE_HSCORES);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
		// With a limit of 3, the scores 50, 30 and 70 are kept in ascending order at positions 0
		// to 2.
		scores.setMaxScores(3);
		scores.addTopScore(50, "Ann");
		scores.addTopScore(30, "Bob");
		scores.addTopScore(70, "Cid");
		assertEquals("0:30:Bob 1:50:Ann 2:70:Cid", table(scores.getScores()));
		// Adding 40 pushes 70 out, and 90 is higher than all three kept scores, so the table does
		// not change for it.
		scores.addTopScore(40, "Dan");
		scores.addTopScore(90, "Eve");
		assertEquals("0:30:Bob 1:40:Dan 2:50:Ann", table(scores.getScores()));
		// The apostrophe checks that the name comes back unchanged; 10 is the new lowest, so it
		// takes position 0 and 50 drops off.
		scores.addTopScore(10, "O'Neil");
		assertEquals("0:10:O'Neil 1:30:Bob 2:40:Dan", table(scores.getScores()));
	}

	@Test
	public void scaleFitsAViewToAPartOfTheScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScaleUIElement scale = new ScaleUIElement();
		int[] size = scale.getDisplaySize(activity, 0, 0);
		// size[0] must equal the width in the display metrics.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size[0]);
		ImageView banner = new ImageView(activity);
		// Starting from 1x1 params shows that fitView replaces both the width and the height.
		banner.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
		// With a fraction of 0.5, the banner gets half the display width and fitView returns that
		// width; for a width of 160, the height is 160*50/320 = 25 in integer division.
		assertEquals(size[0] / 2, scale.fitView(activity.getResources(), banner, 0.5, R.drawable.banner, false, true, false));
		ViewGroup.LayoutParams params = banner.getLayoutParams();
		assertEquals(size[0] / 2, params.width);
		assertEquals(params.width * 50 / 320, params.height);
		// With a factor of 2 and the sixth argument false, the width comes out as 320, the same
		// figure the height ratio divides by.
		scale.fitView(activity.getResources(), banner, 2, R.drawable.banner, false, false, false);
		assertEquals(320, banner.getLayoutParams().width);
	}

	@Test
	public void configReadsTheAppsSettingsFromItsResources() throws Exception {
		// Without this reset, getInstance would return a config built for an earlier test's
		// application.
		Screens.forgetConfig();
		AppLibConfig config = AppLibConfig.getInstance(context);
		assertEquals(AppLibConfig.APP_TYPE_GOOGLE, config.getAppType());
		assertEquals("BMI Calculator", config.appName());
		assertEquals(context.getString(R.string.applib_admob_unit_id), config.getAdMobUnitID());
		assertEquals("market://details?id=com.rennenia.bmicalculator", config.getMarketLink());
		assertEquals("nolink", config.getSamsungAppsLink());
		assertEquals(R.drawable.banner, config.getBannerResID());
		assertEquals(R.drawable.ic_launcher, config.getAppIconID());
		assertEquals("remove_ads", config.getBillingConfig().getAdBlockSKU());
		assertEquals("", config.getBillingConfig().getPublicKey());
		// The link array and the icon array line up index by index; each holds one entry here.
		AppsForYouConfig apps = config.getAppsForYouConfig();
		assertArrayEquals(new String[] { "market://search?q=pub:Sample+Studio" }, apps.getAppsLinks());
		assertArrayEquals(new int[] { R.drawable.otherapps }, apps.getAppsIconIDs());
	}

	@Test
	public void bugReportIsPostedWithTheAppsDetails() throws Exception {
		UpdateServer.start();
		// Clearing after start makes index 0 this test's report, even when the server already ran
		// for an earlier test.
		UpdateServer.REPORTS.clear();
		// sendReport returns true once the post went through; the server records each posted form
		// as a map from field name to value.
		assertTrue(BugReportMessage.sendReport(context, "The BMI page is blank", "user@example.com"));
		Map<String, String> report = UpdateServer.REPORTS.get(0);
		assertEquals("com.rennenia.bmicalculator", report.get("appID"));
		assertEquals("1.0_1_1", report.get("appV"));
		assertEquals("The BMI page is blank", report.get("msg"));
		assertEquals("user@example.com", report.get("mail"));
	}
}
