/*
 * Sends analytics hits through Google Analytics, mirroring every event and screen view to two
 * trackers: one keyed by the host app's ga_trackingId string and one shared tracker from
 * R.string.global_tracker. Trackers are made lazily on first use and cached per TrackerName, with
 * advertising id collection turned on. A shared instance comes from getInstance, though the public
 * constructor can also make separate ones with their own tracker caches.
 */
package com.rennenia.applib.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.rennenia.applib.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics Tracker Class
 *
 */
public class AppLibTracker {

	public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all of our apps.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}

	/**
	 * Filled lazily by getTracker; any name other than APP_TRACKER maps to the shared global
	 * tracking id.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	private final static String TAG = "Analytics Tracker";
	private static AppLibTracker INSTANCE;

	private String appTrackingID;
	private Context mContext;

	private final static boolean debug = false;

	public AppLibTracker(Context ctx) {
		// Resolved once here; a missing resource leaves it empty and is logged.
		appTrackingID = loadString(ctx,"ga_trackingId","analytics tracking identificator");
		mContext = ctx;
	}

	public static AppLibTracker getInstance(Context ctx) {
		// Later calls ignore their context and keep the first instance.
		if (INSTANCE == null) {
			INSTANCE = new AppLibTracker(ctx);
		}
		return INSTANCE;
	}

	/**
	 * The same map is sent to both trackers; either is skipped if getTracker returns null.
	 */
	public void send(Map<String, String> map) {
		Tracker app = getTracker(TrackerName.APP_TRACKER);
		Tracker global = getTracker(TrackerName.GLOBAL_TRACKER);
		if (app != null)
			app.send(new HitBuilders.EventBuilder().setAll(map).build());
		if (global != null)
			global.send(new HitBuilders.EventBuilder().setAll(map).build());
	}

	public void send(String category, String action, String label, long value) {
		Tracker app = getTracker(TrackerName.APP_TRACKER);
		Tracker global = getTracker(TrackerName.GLOBAL_TRACKER);
		if (app != null)
			app.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		if (global != null)
			global.send(new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
	}

	public void activityStart(Activity a) {
		Tracker app = getTracker(TrackerName.APP_TRACKER);
		Tracker global = getTracker(TrackerName.GLOBAL_TRACKER);
		// Only the class's simple name is reported, so same-named activities in different packages
		// merge.
		String name = a.getClass().getSimpleName();
		if (app != null ) {
			app.setScreenName(name);
			app.send(new HitBuilders.AppViewBuilder().build());
			// Clearing the screen name keeps it from being attached to later hits on this tracker.
			app.setScreenName(null);
		}
		if (global != null ) {
			global.setScreenName(name);
			global.send(new HitBuilders.AppViewBuilder().build());
			global.setScreenName(null);
		}
	}
	
	public void activityStop(Activity a) {
	}

	private String loadString(Context mContext, String res, String name) {
		String param = "";
		try {
			param = mContext.getString(mContext.getResources().
					getIdentifier(res, "string", mContext.getPackageName()));
		} catch (Resources.NotFoundException e) {
			logStringNotFound(res, name);
		}
		return param;
	}

	public static void logStringNotFound(String resTag, String resDesc) {
		logError(resDesc + " not found. Please add <string name=\"" +
				resTag + "\">YOUR VALUE<string> "
				+ "into \"analytics.xml\" in your resources or override method");
	}

	public static void logDebug(Map<String, String> map) {		
	}

	public static void logError(String msg) {
		Log.e(TAG, "AppLib Error: " + msg);
	}

	/**
	 * Gets the {@link com.google.android.gms.analytics.Tracker
	 * Tracker} for this {@link android.app.Application}, creating it if
	 * necessary.
	 *
	 * @return Tracker for this
	 *         {@link android.app.Application}..
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		// Without a context no tracker can be made, so callers get null and skip sending.
		if (mContext == null) {
			return null;
		}
		// synchronized guards this check-then-put on the shared HashMap when several threads ask
		// at once.
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			Tracker t = trackerId == TrackerName.APP_TRACKER ?
					analytics.newTracker(appTrackingID) :
						analytics.newTracker(mContext.getString(R.string.global_tracker));
					t.enableAdvertisingIdCollection(true);
					mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
}
