/*
 * Keeps the library's flags and counters in one SharedPreferences file, opens AlertActivity for
 * each kind of alert, and plays a looping background sound. Every preference read and write goes
 * through getPrefs. Writes use apply, so they are queued for disk while later reads already see
 * the new value. Alerts share the static alertType: startAlert opens an alert only while no alert
 * is recorded and records the one it opens, so setAlertType(ALERT_TYPE_NO_ALERT) must be called
 * before the next such alert can open. The sound calls share one static MediaPlayer.
 */
package com.rennenia.applib.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.utils.SharedPreferencesTags;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stored settings of the library (analytics, purchases, triggers, rate-us state),
 * the alerts of AlertActivity and the background sound.
 *
 */
public class Settings {

	/**
	 * Keys in the prefs file; TRIGGER_COUNT_TAG and TRIGGER_ON_TAG are prefixes, and a trigger's
	 * tag is appended to them so each tag gets its own counter and on flag.
	 */
	private static final String ANALYTICS_TAG = "analytics_on";
	private static final String AD_BLOCKED_TAG = "ad_blocked";
	private static final String PURCHASES_RESTORED_TAG = "purchases_restored";
	public static final String MUTE_TAG = "mute";
	private static final String RATE_ALERT_STATE_TAG = "rate_alert_state";
	private static final String TRIGGER_COUNT_TAG = "trigger_count_";
	private static final String TRIGGER_ON_TAG = "trigger_on_";
	private static final String AD_ALERT_TRIGGER = "ad_alert_trigger";
	/**
	 * With 3, showAdAlert fires on the 3rd, 6th, 9th call and so on.
	 */
	private static final int AD_ALERT_EVERY = 3;
	/**
	 * Only this stored value stops the rate alert; any other value, including the default 0, keeps
	 * showRateAlert returning true.
	 */
	private static final int RATE_ALERT_DONE = 1;

	// the alert on screen, recorded by the alerts that check it
	private static byte alertType = AlertActivity.ALERT_TYPE_NO_ALERT;

	/**
	 * Raw resource replayed by startSoundBGifIsSet; 0 means none has been set.
	 */
	private static int soundId;
	/**
	 * The player shared by all sound calls; null before the first start, after stopSoundBG, or
	 * when create failed.
	 */
	static MediaPlayer player;

	public static SharedPreferences getPrefs(Context context) {
		// NAME and MODE are fixed constants, so every method here works on the same file.
		return context.getSharedPreferences(SharedPreferencesTags.NAME, SharedPreferencesTags.MODE);
	}

	public static boolean isAnalyticsOn(Context context, boolean defValue) {
		return getPrefs(context).getBoolean(ANALYTICS_TAG, defValue);
	}

	public static void setAnalyticsOn(Context context, boolean on) {
		getPrefs(context).edit().putBoolean(ANALYTICS_TAG, on).apply();
	}

	public static boolean isAdBlocked(Context context) {
		return getPrefs(context).getBoolean(AD_BLOCKED_TAG, false);
	}

	public static void setAdBlocked(Context context, boolean blocked) {
		getPrefs(context).edit().putBoolean(AD_BLOCKED_TAG, blocked).apply();
	}

	public static boolean arePurchasesRestored(Context context) {
		return getPrefs(context).getBoolean(PURCHASES_RESTORED_TAG, false);
	}

	public static void setPurchasesRestored(Context context, boolean restored) {
		getPrefs(context).edit().putBoolean(PURCHASES_RESTORED_TAG, restored).apply();
	}

	public static boolean isMute(Context context) {
		return getPrefs(context).getBoolean(MUTE_TAG, false);
	}

	/**
	 * Counts the calls for the tag.
	 * @return true on every n-th call while the trigger is on
	 */
	public static boolean countingTrigger(Context context, String tag, int n) {
		SharedPreferences prefs = getPrefs(context);
		// A tag with no stored flag counts as on. While it is off the counter is not advanced, so
		// it resumes where it stopped once turned back on.
		if (!prefs.getBoolean(TRIGGER_ON_TAG + tag, true)) return false;
		// Example with n = 3: stored 0 gives 1 (false), then 2 (false), then 3 (true). At 6 it is
		// true again, because the counter is never reset. n must be nonzero, since count % 0
		// throws ArithmeticException.
		int count = prefs.getInt(TRIGGER_COUNT_TAG + tag, 0) + 1;
		// The new count is stored before the test, so every call counts, including the ones that
		// return false.
		prefs.edit().putInt(TRIGGER_COUNT_TAG + tag, count).apply();
		return count % n == 0;
	}

	public static void setCountingTriggerOn(Context context, String tag, boolean on) {
		getPrefs(context).edit().putBoolean(TRIGGER_ON_TAG + tag, on).apply();
	}

	/**
	 * @return true until the user has rated the app or refused to (state 1)
	 */
	public static boolean showRateAlert(Context context) {
		return getPrefs(context).getInt(RATE_ALERT_STATE_TAG, 0) != RATE_ALERT_DONE;
	}

	public static void setRateAlertState(Context context, int state) {
		getPrefs(context).edit().putInt(RATE_ALERT_STATE_TAG, state).apply();
	}

	public static boolean showAdAlert(Context context) {
		// The && stops at a blocked ad, so the counter does not advance while ads are blocked.
		return !isAdBlocked(context) && countingTrigger(context, AD_ALERT_TRIGGER, AD_ALERT_EVERY);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, hence the null check
		// before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGooglePlayServicesAvailable(Context context) {
		// Any other result, such as missing or needing an update, counts as unavailable.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	//////////////////ALERTS//////////////////////////////////////////////////

	public static void setAlertType(byte type) {
		// This is the only way to clear the record left by startAlert.
		alertType = type;
	}

	public static void rateUs(Activity activity, String marketLink, int iconId) {
		startAlert(activity, new Intent().putExtra(AlertActivity.RATE_US_APP_LINK, marketLink)
				.putExtra(AlertActivity.RATE_US_APP_ICON, iconId), AlertActivity.ALERT_TYPE_RATE_US);
	}

	public static void removeAds(Activity activity) {
		startAlert(activity, new Intent(), AlertActivity.ALERT_TYPE_REMOVE_ADS);
	}

	public static void updatePlay(Activity activity, boolean onAction) {
		// The on-action path goes through showAlert, so it opens even while another alert is
		// recorded and leaves the record unchanged. The same holds for the offline alert.
		if (onAction)
			showAlert(activity, new Intent(), AlertActivity.ALERT_TYPE_UPDATE_PLAY_ON_ACTION);
		else
			startAlert(activity, new Intent(), AlertActivity.ALERT_TYPE_UPDATE_PLAY);
	}

	public static void showAlertOffline(Activity activity) {
		showAlert(activity, new Intent(), AlertActivity.ALERT_TYPE_OFFLINE);
	}

	public static void share(Activity activity, String appName, String googlePlayLink) {
		// The other store links go in as null extras.
		shareAll(activity, appName, googlePlayLink, null, null, null);
	}

	public static void shareAll(Activity activity, String appName, String googlePlay, String samsungApps,
			String appStore, String windowsPhone) {
		startAlert(activity, new Intent().putExtra(AlertActivity.SHARE_ALERT_APP_NAME, appName)
				.putExtra(AlertActivity.SHARE_ALERT_GOOGLE_PLAY_APP_LINK, googlePlay)
				.putExtra(AlertActivity.SHARE_ALERT_SAMSUNG_APPS_APP_LINK, samsungApps)
				.putExtra(AlertActivity.SHARE_ALERT_APP_APPSTORE_LINK, appStore)
				.putExtra(AlertActivity.SHARE_ALERT_WINDOWSPHONE_LINK, windowsPhone), AlertActivity.ALERT_TYPE_SHARE_STANDARD);
	}

	public static void freeAppsAsync(Activity activity, String[] names, String[] descriptions, String[] links,
			int[] iconIds, byte appType) {
		startAlert(activity, new Intent().putExtra(AlertActivity.FREE_APPS_NAMES, names)
				.putExtra(AlertActivity.FREE_APPS_DESCR, descriptions)
				.putExtra(AlertActivity.FREE_APPS_LINKS, links)
				.putExtra(AlertActivity.FREE_APPS_ICONS, iconIds)
				.putExtra(AlertActivity.FREE_APPS_APP_TYPE, appType), AlertActivity.ALERT_TYPE_FREE_APPS_ASYNC);
	}

	/** Starts the alert and records it, unless another recorded alert is open. */
	private static void startAlert(Activity activity, Intent intent, byte type) {
		// A recorded alert blocks the new one, which is dropped, not queued.
		if (alertType != AlertActivity.ALERT_TYPE_NO_ALERT) return;
		alertType = type;
		showAlert(activity, intent, type);
	}

	private static void showAlert(Activity activity, Intent intent, byte type) {
		// setClass points the intent at AlertActivity, and the type extra tells it which alert to
		// build from the other extras.
		activity.startActivity(intent.setClass(activity, AlertActivity.class).putExtra(AlertActivity.ALERT_TYPE, type));
	}

	//////////////////BACKGROUND SOUND/////////////////////////////////////////

	public static void setSoundId(int rawId) {
		soundId = rawId;
	}

	public static void startSoundBGIfIsON(Context context, int rawId) {
		// Returns early when muted or when a track is already playing, so a repeat call does not
		// restart it, even if rawId names a different track.
		if (isMute(context) || (player != null && player.isPlaying())) return;
		// Stops and releases any earlier player that was paused or stopped before a new one
		// replaces it.
		stopSoundBG();
		player = MediaPlayer.create(context, rawId);
		// MediaPlayer.create gives null when it cannot prepare the resource; player is then left
		// null and nothing plays.
		if (player == null) return;
		player.setLooping(true);
		player.start();
	}

	public static void startSoundBGifIsSet(Context context) {
		if (soundId != 0) startSoundBGIfIsON(context, soundId);
	}

	public static void stopSoundBG() {
		if (player != null) {
			player.stop();
			// After release the player cannot be reused, so it is set to null and the next start
			// creates a fresh one.
			player.release();
			player = null;
		}
	}
}
