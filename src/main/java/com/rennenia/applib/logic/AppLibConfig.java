/*
 * Supplies per-app settings read from the host app's resources, looked up by name at run time so a
 * missing entry is logged instead of failing. One instance, built from the application context,
 * decides at construction whether the app is a Samsung, Amazon or Google build, and that choice
 * steers the market link, banner drawable and Google Plus link. Ad unit ids prefer values from
 * A4UDatabase and fall back to resources when those are absent or malformed. Billing and Apps4You
 * settings come back as small inner objects filled from the same resource lookups.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDatabase;

/**
 * Default app values loaded from resources.
 * In example your banner, your IAP Ad Block SKU, etc.
 *
 */
public class AppLibConfig {
	
	/**
	 * Matches the prefix ca-app-pub-, then 16 digits, a slash and 10 digits; anything else counts
	 * as no usable id.
	 */
	private final String ADMOB_UNIT_PATTERN = "ca\\-app\\-pub\\-\\d{16}\\/\\d{10}";
	
	private final String ADMOB_RES_TAG = "applib_admob_unit_id";
	private final String INTERSTITIAL_RES_TAG = "applib_interstitial_id";
	private final String GOOGLE_PLAY_LINK_TAG = "applib_google_play_link";
	private final String SAMSUNG_APPS_LINK_TAG = "applib_samsung_apps_link";
	private final String APPSTORE_LINK_TAG = "applib_appstore_link";
	private final String WINDOWS_PHONE_LINK_TAG = "applib_winphone_link";
	private final String MARKET_LINK_RES_TAG = "applib_app_market_link";
	private final String PUBLIC_KEY_TAG = "applib_app_rsa";
	private final String ADBLOCK_TAG = "applib_app_adblock";
	private final String ISSAMSUNG = "applib_is_samsung_app";
	private final String SAMSUNG_ADBLOCK_GROUP_ID_TAG = "applib_samsung_adblock_group_id";
	private final String SAMSUNG_ADBLOCK_ITEM_ID_TAG = "applib_samsung_adblock_item_id";
	private final String ISAMAZON = "applib_is_amazon_app";
	
	private final String A4U_APPS_NAMES_TAG = "applib_app4u_names";
	private final String A4U_APPS_DESCS_TAG = "applib_app4u_descs";
	private final String A4U_APPS_LINKS_TAG = "applib_app4u_links";
	private final String A4U_APPS_ICONS_TAG = "applib_app4u_icons";

	/**
	 * Defaults to on, so logDebug prints until setDebug(false) is called.
	 */
	private boolean debug = true;
	private static AppLibConfig instance = null;
	private Context mContext;

	/**
	 * Stays -1 only until initAppType runs in the constructor.
	 */
	private byte appType = -1;

	public static final byte APP_TYPE_GOOGLE = 0;
	public static final byte APP_TYPE_SAMSUNG = 1;
	public static final byte APP_TYPE_AMAZON = 2;

	private final static String TAG = "AppLib Config Loader";


	private AppLibConfig(Context context) {
		// Keeps the application context so the shared instance does not hold on to the caller's
		// activity.
		mContext = context.getApplicationContext();
		initAppType();
	}

	public static AppLibConfig getInstance(Context context) {
		// Later calls ignore their context and return the first instance.
		if (instance != null) return instance;
		else {
			instance = new AppLibConfig(context);
			return instance;
		}
	}


	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public byte getAppType() {
		return appType;
	}

	/**
	 * @return App name setup in your AndroidManifest.xml in <application> tag
	 */
	public String appName() {
		// labelRes is 0 when the label is a literal string, and getString then throws
		// Resources.NotFoundException.
		int stringId = mContext.getApplicationInfo().labelRes;
		return mContext.getString(stringId);
	}

	public String getAdMobUnitID() {		
		// This placeholder never reaches the caller: it fails the pattern, so a failed database
		// read falls through to the resource value.
		String id = "noads";
		try {
			id = A4UDatabase.getBannerUnitID(mContext);
		} catch (Exception e) {}
		// A missing resource fallback returns an empty string, which is not checked against the
		// pattern.
		if (id == null || !id.matches(ADMOB_UNIT_PATTERN)) {
			id = loadString(ADMOB_RES_TAG,"Admob banner Id");
		}
		return id;
	}

	public String getInterstitialID() {
		String id = "noads";
		try {
			// Same fallback order as getAdMobUnitID.
			id = A4UDatabase.getInterstitialUnitID(mContext);
		} catch (Exception e) {}
		if (id == null || !id.matches(ADMOB_UNIT_PATTERN)) {
			id = loadString(INTERSTITIAL_RES_TAG,"Interstitial Ad Id");
		} 
		return id;
	}

	public String getGooglePlayLink() {
		// Missing store links come back as nolink rather than empty.
		return loadString(GOOGLE_PLAY_LINK_TAG,"Google Play link","nolink");
	}

	public String getSamsungAppsLink() {
		return loadString(SAMSUNG_APPS_LINK_TAG,"Samsung Apps link","nolink");
	}
	
	public String getAppStoreLink() {
		return loadString(APPSTORE_LINK_TAG,"AppStore link","nolink");
	}
	
	public String getWindowsPhoneLink() {
		return loadString(WINDOWS_PHONE_LINK_TAG,"Windows Phone link","nolink");
	}

	public String getMarketLink() {
		return loadString(MARKET_LINK_RES_TAG,"Market link");
	}

	public String getGooglePlusLink() {
		if (appType == APP_TYPE_GOOGLE) {
			// Google builds link to their own store page by package name; Samsung and Amazon
			// builds use a fixed library string.
			return "https://market.android.com/details?id=" + mContext.getPackageName();
		} else {
			return mContext.getString(R.string.default_google_plus_link);
		}
	}

	public String getSamsungAdblockGroupID() {
		return loadString(SAMSUNG_ADBLOCK_GROUP_ID_TAG, "Samsung IAP Adblock group ID");
	}

	public String getSamsungAdblockItemID() {
		return loadString(SAMSUNG_ADBLOCK_ITEM_ID_TAG, "Samsung IAP Adblock item ID");
	}

	/**
	 * @return App Icon ID setup in your AndroidManifest.xml in <application> tag
	 */
	public int getAppIconID() {
		int id = -1;
		try {
			// Stays -1 when the app's own package can't be found, and that case is logged.
			id = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), 0)
					.icon;
		} catch (PackageManager.NameNotFoundException e) {
			logError("App Icon not found exception. Please add icon to your app or/and overide method com.rennenia.applib.activity.BaseActivity.getAppIconID");
		}
		return id;
	}

	public String getMarketUri() {
		// Any type other than Samsung or Amazon, including an unset -1, gets the default market
		// link string.
		return mContext.getString(
				appType == APP_TYPE_SAMSUNG ? R.string.samsung_exa_apps :
					( appType == APP_TYPE_AMAZON ? R.string.other_amazon_apps :
						R.string.applib_exa_marketlink )
				);
	}

	public int getBannerResID() {
		return	appType == APP_TYPE_SAMSUNG ? R.drawable.samsung_exa :
			( appType == APP_TYPE_AMAZON ?  R.drawable.amazon_exa_banner  :
				R.drawable.banner );
	}

	public BillingConfig getBillingConfig() {
		// A new object per call, so resources are read again each time.
		return new BillingConfiguration();
	}

	public AppsForYouConfig getAppsForYouConfig() {
		return new App4UInitConf();
	}

	public boolean isSamsungApp() {
		boolean result;
		try {
			// Only the resource's presence matters: getIdentifier gives 0 for an unknown name and
			// getString(0) throws, which maps to false.
			mContext.getString(mContext.getResources().
					getIdentifier(ISSAMSUNG, "string",
							mContext.getPackageName()));
			result = true;
		} catch (Resources.NotFoundException e) {
			result = false;
		}
		return result;
	}
	
	public boolean isAmazonApp() {
		boolean result;
		try {			
			// Same presence test as isSamsungApp.
			mContext.getString(mContext.getResources().
					getIdentifier(ISAMAZON, "string",
							mContext.getPackageName()));
			result = true;
		} catch (Resources.NotFoundException e) {
			result = false;
		}
		return result;
	}


	private class BillingConfiguration implements BillingConfig {

		/**
		 * Set in the constructor; stays empty when the resource is missing.
		 */
		private String rsa = "";
		private String adblock = "";

		public BillingConfiguration() {
			rsa = loadString(PUBLIC_KEY_TAG, "App Public Key for Billing");
			adblock = loadString(ADBLOCK_TAG, "Adblock id for Billing");
		}

		@Override
		public String getPublicKey() {
			return rsa;
		}

		@Override
		public String getAdBlockSKU() {
			return adblock;
		}

	}


	private class App4UInitConf implements AppsForYouConfig {

		private String[] appNames;
		private String[] appDescrs;
		private String[] appLinks;
		private int[] iconIDs;

		public App4UInitConf() {
			// Each array is null when its resource is missing, and the four arrays are not checked
			// for equal length.
			appNames = loadStringArray(A4U_APPS_NAMES_TAG, "App4You Apps Names");
			appDescrs = loadStringArray(A4U_APPS_DESCS_TAG, "App4You Apps Descriptions");
			appLinks = loadStringArray(A4U_APPS_LINKS_TAG, "App4You Apps Links");
			String[] tmpICN = loadStringArray(A4U_APPS_ICONS_TAG, "App4You Apps Icons files names");
			// Without the icon array iconIDs stays null; unknown drawable names leave id 0 in
			// their slots.
			if (tmpICN != null) {
				iconIDs = new int[tmpICN.length];
				for (int i = 0; i < iconIDs.length; i++) {
					iconIDs[i] = loadDrawableID(tmpICN[i], "Apps4You App icon drawables"); 
				}
			}
		}

		@Override
		public String[] getAppsNames() {			
			return appNames;
		}

		@Override
		public String[] getAppsDescriptions() {
			return appDescrs;
		}

		@Override
		public String[] getAppsLinks() {
			return appLinks;
		}

		@Override
		public int[] getAppsIconIDs() {
			return iconIDs;
		}

	}

	/////////////////////////////////////
	/////problems///////////////////////
	///////////////////////////////////

	public void logDebug(String msg) {		
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void logError(String msg) {
		Log.e(TAG, "AppLib Error: " + msg);
	}

	public static void logStringNotFound(String resTag, String resDesc) {
		logError(resDesc + " not found. Please add <string name=\"" +
				resTag + "\">YOUR VALUE<string> "
				+ "into \"applib.xml\" in your resources or override method");
	}

	public static void logStringArrayNotFound(String resTag, String resDesc) {
		logError(resDesc + " not found. Please add <string-array name=\"" +
				resTag + "\"><item>YOUR VALUE</item><string> "
				+ "into \"applib.xml\" in your resources or override method");
	}

	public static void logDrawableIDNotFound(String resTag, String resDesc) {
		logError(resDesc + " not found. Please add drawable named \"" +
				resTag + "\" " + "into your resources or override method");
	}

	public static void logWarn(String msg) {
		Log.w(TAG, "AppLib Warning: " + msg);
	}

	//////////////////////////////////////////////////
	//////// load content from resources//////////////
	//////////////////////////////////////////////////

	private int loadDrawableID(String res, String name) {
		int id = 0;
		try {
			// getIdentifier reports a missing name as 0 rather than throwing, so that case is
			// tested explicitly.
			id = mContext.getResources().getIdentifier(
					res, "drawable", mContext.getPackageName());
			if (id == 0) logDrawableIDNotFound(res, name);
		} catch (Resources.NotFoundException e) {
			logDrawableIDNotFound(res, name);
		}
		return id;
	}

	/**
	 * Returns an empty string when the resource is missing, after logging how to add it.
	 */
	private String loadString(String res, String name) {
		String param = "";
		try {
			param = mContext.getString(mContext.getResources().
					getIdentifier(res, "string", mContext.getPackageName()));
		} catch (Resources.NotFoundException e) {
			logStringNotFound(res, name);
		}
		return param;
	}
	
	/**
	 * Same lookup, but a missing resource yields defValue.
	 */
	private String loadString(String res, String name, String defValue) {
		String param = defValue;
		try {
			param = mContext.getString(mContext.getResources().
					getIdentifier(res, "string", mContext.getPackageName()));
		} catch (Resources.NotFoundException e) {
			logStringNotFound(res, name);
		}
		return param;
	}

	private String[] loadStringArray(String res, String name) {
		// Null on a missing array, so callers must handle null.
		String[] param = null;
		try {			
			param = mContext.getResources().getStringArray(
					mContext.getResources().getIdentifier(res, "array",
							mContext.getPackageName()));
		} catch (Resources.NotFoundException e) {
			logStringArrayNotFound(res, name);
		}
		return param;
	}





	private void initAppType() {
		// Samsung is tested first, so an app declaring both flags is treated as Samsung; with
		// neither it is Google.
		if (isSamsungApp()) { appType = APP_TYPE_SAMSUNG; }
		else if(isAmazonApp()) { appType = APP_TYPE_AMAZON; }
		else { appType = APP_TYPE_GOOGLE; }
	}

}
