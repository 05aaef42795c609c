/*
 * Checks the apps-for-you catalogue end to end: the main screen starts an A4UDownloader service,
 * the service downloads from the local UpdateServer, the results land in SQLite tables and icon
 * files, and the back button later lists the catalogue. startAndUpdate finds the service intent
 * the main screen recorded and runs it by hand, since Robolectric only records started services.
 * rows and iconStored read back what the download wrote. Before each test the setup resets the
 * alert type and the AppLibConfig singleton, so each test starts from a fresh state.
 */
package com.rennenia.applib.a4u;

import static com.rennenia.applib.Screens.forgetConfig;
import static com.rennenia.applib.Screens.idle;
import static com.rennenia.applib.Screens.install;
import static com.rennenia.applib.Screens.nextAlert;
import static com.rennenia.applib.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.applib.HttpClientRunner;
import com.rennenia.applib.R;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.db.DBHelper;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.Hits;
import com.rennenia.applib.logic.Settings;
import com.rennenia.bmicalculator.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import updates.UpdateServer;

/** The apps-for-you catalogue: its update from the update server, its use, and the install check. */
@RunWith(HttpClientRunner.class)
public class AppsForYouTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		UpdateServer.start();
		// Runs each AsyncTask's background work on the calling thread, so downloads finish before
		// idle() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.setAlertType(AlertActivity.ALERT_TYPE_NO_ALERT);
		forgetConfig();
	}

	/** Starts the main screen and runs the update service that it starts, as Android would. */
	private MainActivity startAndUpdate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first service the screen starts must be A4UDownloader; any other intent fails here.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(A4UDownloader.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the download on the test thread; idle then drains whatever the
		// download posted to the main looper.
		Robolectric.buildIntentService(A4UDownloader.class, service).create().handleIntent();
		idle();
		return main;
	}

	private List<String> rows(String table) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sorting by _id and then by the second column gives a fixed order, so whole lists can be
		// compared with equals.
		Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY _id, 2", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			String row = "";
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Columns are joined with "|"; a NULL column gives getString null, which the
				// concatenation writes as "null".
				row += (i > 0 ? "|" : "") + c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		// Each call opens and closes its own helper, so no connection is left open between the
		// update and later reads.
		helper.close();
		return rows;
	}

	private boolean iconStored(int appId) {
		// Icons are saved as files named "pic" plus the app id in the A4UDownloader.IMGS_STORAGE
		// directory.
		return new File(context.getDir(A4UDownloader.IMGS_STORAGE, Context.MODE_PRIVATE), "pic" + appId).exists();
	}

	@Test
	public void startFillsTheCatalogueWhoseBannerIdTheAppTakes() {
		startAndUpdate();
		// Only the row for the running app's own package carries two ad unit ids; the other rows
		// hold null in those columns.
		assertEquals(Arrays.asList(
				"1|com.rennenia.bmicalculator|ca-app-pub-1000000000000001/2000000001|ca-app-pub-1000000000000001/2000000002|2",
				"2|com.examob.sleepsheep|null|null|3", "3|com.examob.waterclock|null|null|1", "4|com.examob.stepcount|null|null|5"),
				rows("Apps"));
		List<String> translations = rows("Translations");
		assertEquals(5, translations.size());
		assertEquals("2|DE|Schlafschaf|Schafe zaehlen zum Einschlafen|", translations.get(1));
		assertTrue(iconStored(2) && iconStored(3) && iconStored(4));
		// After the download, AppLibConfig reports the ids from the catalogue row as its banner
		// and interstitial ids, not the value from the resources.
		assertEquals("ca-app-pub-1000000000000001/2000000001", AppLibConfig.getInstance(context).getAdMobUnitID());
		assertEquals("ca-app-pub-1000000000000001/2000000002", AppLibConfig.getInstance(context).getInterstitialID());
	}

	@Test
	public void anUpdateTakesOnlyNewerVersions() {
		startAndUpdate();
		List<String> apps = rows("Apps");
		List<String> translations = rows("Translations");
		// A second update with the same server data leaves both tables exactly as they were.
		A4UDownloader.update(context, AppLibConfig.APP_TYPE_GOOGLE);
		idle();
		assertEquals(apps, rows("Apps"));
		assertEquals(translations, rows("Translations"));

		// After the stored version of app 4 is lowered to '1' and its translations are deleted,
		// the server's version counts as newer, so the update restores both tables exactly as they
		// were.
		A4UDatabase.execSQL(context, "UPDATE Apps SET Version='1' WHERE _id=4");
		A4UDatabase.execSQL(context, "DELETE FROM Translations WHERE _id=4");
		A4UDownloader.update(context, AppLibConfig.APP_TYPE_GOOGLE);
		idle();
		assertEquals(apps, rows("Apps"));
		assertEquals(translations, rows("Translations"));
	}

	@Test
	@Config(qualifiers = "de")
	public void backListsTheCatalogueInTheDevicesLanguageAndChecksTheInstall() {
		// The "de" qualifier makes German the device language, so the app that has a German
		// translation is listed under its German title.
		MainActivity main = startAndUpdate();
		// With the rate-alert state set to 1, pressing back opens the free-apps alert, which
		// nextAlert checks for.
		Settings.setRateAlertState(main, 1);
		main.onBackPressed();
		AlertActivity alert = nextAlert(main, AlertActivity.ALERT_TYPE_FREE_APPS_ASYNC).get();
		ListView list = (ListView) alert.findViewById(R.id.applib_free_apps_list_view);
		// The list shows two of the four catalogue rows.
		assertEquals(2, list.getCount());
		assertEquals("Schlafschaf", title(list, 0));
		assertEquals("Water Clock", title(list, 1));

		// Clicking the first row opens its market link and also starts A4UInstallVerifier with
		// that package.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("market://details?id=com.examob.sleepsheep", nextStarted(alert).getDataString());
		Intent verify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.examob.sleepsheep", verify.getStringExtra(A4UInstallVerifier.APP_PACKAGE));
		// The package is installed after the click but before the verifier runs, so the verifier
		// finds it and sends an analytics hit with the action "already installed" and the package
		// as its label.
		install(context, "com.examob.sleepsheep");
		Robolectric.buildIntentService(A4UInstallVerifier.class, verify).create().handleIntent();
		Map<String, String> hit = Hits.last(context);
		assertEquals("already installed", hit.get("action"));
		assertEquals("com.examob.sleepsheep", hit.get("label"));
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row view for that position and reads its app-name text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.applib_free_apps_appname1)).getText().toString();
	}
}
