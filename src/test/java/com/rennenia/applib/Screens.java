package com.rennenia.applib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.logic.AppLibConfig;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests do as a person would: wait for the screen, read it, lose the network, open the next alert. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Runs the tasks queued on the main looper, so posted work has happened before the next
	 * assertion.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void goOffline(Context context) {
		// No active network info is how ConnectivityManager reports that there is no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The visible view whose text is the given one, or null. */
	public static View withText(View view, String text) {
		// A view that is not visible is skipped with its whole subtree, so hidden text is never
		// found.
		if (view.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares the characters, so styled (Spanned) text matches as well.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth first, in child order; the first match wins.
				View found = withText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** AppLibConfig keeps the first application it is given, and each test has a new one. */
	public static void forgetConfig() throws Exception {
		// The field is found by its name, so renaming it in AppLibConfig breaks every test that
		// calls this.
		Field instance = AppLibConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static void install(Context context, String packageName) {
		// A minimal package, enough for the package manager to report it as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Installs an app whose activity takes shared text. */
	public static void installTextApp(Context context, ComponentName activity) throws Exception {
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
		// CATEGORY_DEFAULT is needed for an implicit ACTION_SEND to resolve to the activity.
		IntentFilter takesText = new IntentFilter(Intent.ACTION_SEND);
		takesText.addCategory(Intent.CATEGORY_DEFAULT);
		takesText.addDataType("text/plain");
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, takesText);
	}

	public static Intent nextStarted(Activity from) {
		// Takes the intent off Robolectric's queue, so each call gives the next one; null when
		// none is left.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Checks that the activity started the alert of that type, and opens it. */
	public static ActivityController<AlertActivity> nextAlert(Activity from, byte type) {
		Intent intent = nextStarted(from);
		// A null intent (nothing started) fails here with a NullPointerException.
		assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing type extra fail the check.
		assertEquals(type, intent.getByteExtra(AlertActivity.ALERT_TYPE, (byte) -1));
		// Built from the very intent that was started, then idled so its posted work runs.
		ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class, intent).setup();
		idle();
		return alert;
	}
}
