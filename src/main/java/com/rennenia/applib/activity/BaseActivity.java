/*
 * Base Android activity that adds optional services to any subclass, chosen by a bit mask of
 * features passed to onCreate. The services are a banner ad with a fallback image, ad-removal
 * purchase through Google Play or Samsung billing depending on the configured app type, games
 * sign-in, a plus-one button, rate-us and app-list prompts on back, a periodic background refresh
 * of the app list, and interstitial ads. The lifecycle overrides bind and unbind billing, pause
 * and resume the banner, start and stop background sound and analytics, and save the sign-in flag
 * that the next onCreate reads. The stop_sound flag is shared state: methods that open dialogs or
 * other screens clear it so onPause and onStop leave the music playing, and onRestart, onStart and
 * onResume set it again. Banner setup runs only after setContentView, because it looks up views in
 * the layout.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.AppsForYouConfig;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.games.basegameutils.GameHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends Activity{
	protected static final String TAG="Applib BaseActivity ";
	protected boolean debug;
	// Features 
	protected static final int 	FEATURE_INIT_ADBANNER			=	1<<0; 
	protected static final int 	FEATURE_GOOGLE_PLUS				=	1<<1; 
	protected static final int 	FEATURE_IAP						=	1<<2; 
	/**
	 * Shares bit 2 with FEATURE_IAP, so enabling this also enables IAP, and it tests as enabled
	 * only when bits 2 and 3 are both set.
	 */
	protected static final int 	FEATURE_REMOVE_ADS_ALERT		= 	1<<2 | 1<<3; 
	protected static final int 	FEATURE_RATE_US_ALERT			= 	1<<4; 
	protected static final int 	FEATURE_A4U_ALERT				= 	1<<5; 
	protected static final int 	FEATURE_SERVER_UPDATE_A4U		= 	1<<6; 
	/**
	 * Lacks bit 3, so it does not turn on the remove-ads alert: 1+2+4+16+32+64 is 119, and 119 &
	 * 12 gives 4, not 12.
	 */
	protected static final int 	FEATURE_ALL_A					= 	1<<0 | 1<<1 | 1<<2 | 1<<4 | 1<<5 | 1<<6;
	/**
	 * Default of banner only; onCreate replaces the whole mask.
	 */
	private int features 	= FEATURE_INIT_ADBANNER;

	private static final String INTERSTITIAL_TAG	= "APPLIB_INTERSTITIAL_TRIGGER";
	private static final String A4U_LAST_UPDATE_TIME = "a4uUptime";
	/**
	 * Minimum gap in milliseconds between app-list refreshes started from onCreate; 8,640,000 ms
	 * is 2.4 hours.
	 */
	private static final long DEFAULT_A4U_UPDATE_DELAY = 8640000L;
	protected boolean showRemoveAds = false;

	private AppLibConfig config;
	protected  GameHelper mGameHelper;
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	/**
	 * CLIENT_ALL is 1|2|4, the three client flags together.
	 */
	public static final int CLIENT_ALL = 7;

	////////////////GoogleMobileAds////////////////////
	protected AdRequest re;
	private AdView adview;
	private InterstitialAd interstitial;

	///////////////////Google Play Billing/////////////
	private BillingHelper billing_helper;
	private ProgressDialog pDialog;

	///////////////////Samsung IAP//////////////////////
	private SamsungIapHelper mIapHelper = null;

	/**
	 * Interstitial timeout in milliseconds, starting at 10,000. Each call to the three-argument
	 * interstitial overwrites it, and the overloads without a timeout reuse whatever value the
	 * last call stored.
	 */
	private long def_timeout = 10000;
	/**
	 * Set when an interstitial request starts; the ad callbacks compare elapsed time from here
	 * against def_timeout.
	 */
	private long ads_start_time = 0;

	private AppLibTracker tracker;
	private ImageView exa;
	private Dialog loaderDialog;

	/**
	 * When false, onPause, onStop and onDestroy leave the background music running, for example
	 * while an alert or the share sheet is open.
	 */
	protected boolean stop_sound = true;

	/**
	 * Music is started on resume only while the window has focus; onWindowFocusChanged keeps this
	 * current.
	 */
	protected boolean has_focus = true;
	protected int mRequestedClients = CLIENT_GAMES;
	/**
	 * Set once an interstitial has loaded; the timeout runnable reports a failure only if this is
	 * still false.
	 */
	protected boolean	interstitial_done = false;
	/**
	 * Written by the banner listener; it decides what a tap on the placeholder image does.
	 */
	private boolean ads_loaded;
	protected void onCreate(Bundle savedInstanceState, int features, int clients) {
		super.onCreate(savedInstanceState);
		this.features = features;
		config = AppLibConfig.getInstance(getApplicationContext());
		
		// The sound id is registered first so that it is already set when onResume and
		// onWindowFocusChanged start background music.
		if (this instanceof IBackgroundSoundActivity) Settings.setSoundId(((IBackgroundSoundActivity) this).getBackgroundSoundID());
		stop_sound = true;
		if (this instanceof GameHelper.GameHelperListener) {
			setRequestedClients(clients);
			// Must follow setRequestedClients, because getGameHelper reads mRequestedClients only
			// when it first creates the helper.
			if (mGameHelper==null) getGameHelper();
			// Connects automatically only if the user was signed in when onStop last saved this
			// flag.
			mGameHelper.setConnectOnStart(getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).getBoolean("GooglePlusLoggedIN", false));
			mGameHelper.setup((GameHelper.GameHelperListener) this);
		}
		// Refreshes only for app types below APP_TYPE_AMAZON, and at most once per
		// DEFAULT_A4U_UPDATE_DELAY. With a last refresh at time T, a launch at T plus 3 hours
		// passes the check. The new time is stored even when updateA4U returns false because the
		// device is offline.
		if (isFeatureEnabled(BaseActivity.FEATURE_SERVER_UPDATE_A4U) && getAppType() < AppLibConfig.APP_TYPE_AMAZON) {
			long lastUp = Settings.getPrefs(this).getLong(A4U_LAST_UPDATE_TIME, 0);
			if (System.currentTimeMillis() - lastUp > DEFAULT_A4U_UPDATE_DELAY) {
				updateA4U();
				SharedPreferences.Editor e = Settings.getPrefs(this).edit();
				e.putLong(A4U_LAST_UPDATE_TIME, System.currentTimeMillis());
				e.apply();
			}
		}
		// Billing is created here so that onStart has a helper to bind. The remove-ads check is
		// nested because its mask already includes the IAP bit.
		if (isFeatureEnabled(FEATURE_IAP)) {
			initBilling();
			if (isFeatureEnabled(FEATURE_REMOVE_ADS_ALERT)) {
				showRemoveAdsAlert();
			}
		}
		// Lets other screens finish this activity or start an ad-block purchase; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
		filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
		receiver = new BaseActivityReceiver();
		registerReceiver(receiver, filter);
	}

	/*
	 * Features:

	 * FEATURE_INIT_ADBANNER			=	1<<0,
	 * FEATURE_GOOGLE_PLUS				=	1<<1,
	 * FEATURE_IAP						=	1<<2,
	 * FEATURE_REMOVE_ADS_ALERT			= 	1<<2 | 1<<3,		
	 * FEATURE_RATE_US_ALERT			= 	1<<4,
	 * FEATURE_A4U_ALERT				= 	1<<5,
	 * FEATURE_SERVER_UPDATE_A4U		= 	1<<6		
	 */
	protected void onCreate(Bundle savedInstanceState,int features) {
		// Uses games as the only sign-in client.
		onCreate(savedInstanceState,features,CLIENT_GAMES);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Banner only, with games as the sign-in client.
		onCreate(savedInstanceState,FEATURE_INIT_ADBANNER, CLIENT_GAMES);
	}

	/**
	 * Every setContentView variant calls onPostSetContentView, so the banner is built only once
	 * the layout holding ad_view_layout and ad_image_exa exists.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onPostSetContentView();
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onPostSetContentView();
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onPostSetContentView();
	}
	/**
	 * When online the full banner is set up. When offline only the placeholder image is handled:
	 * it is hidden if ads are blocked or hideBannerOffline is true, otherwise store types above
	 * APP_TYPE_GOOGLE get the configured banner image.
	 */
	protected void onPostSetContentView(){
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
			if (isOnline()) {
				initAdMob();
			} else {
				exa = (ImageView) findViewById(R.id.ad_image_exa);
				if (isAdBlocked() || hideBannerOffline()) {
					exa.setVisibility(View.GONE);
				} else {
					if (getAppType() > AppLibConfig.APP_TYPE_GOOGLE)
						exa.setImageResource(getBannerResID());
				}
			}
		}
	}
	@Override
	protected void onRestart() {
		// Offers the remove-ads alert again each time the activity comes back from being stopped.
		if (isFeatureEnabled(FEATURE_REMOVE_ADS_ALERT)) {
			showRemoveAdsAlert();
		}
		stop_sound = true;
		super.onRestart();
	}
	@Override
	protected void onStart() {
		// bindBillingService does nothing while offline.
		if (isFeatureEnabled(FEATURE_IAP)) bindBillingService();
		if (mGameHelper != null) mGameHelper.onStart(this);
		stop_sound = true;
		// The tracker is obtained only if analytics is on at start; onStop uses it only when it
		// was obtained.
		if (Settings.isAnalyticsOn(this,true)) {
			tracker = AppLibTracker.getInstance(this);
			tracker.activityStart(this);
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Thread.run is called directly, so the Runnable runs on the current UI thread and the
		// Handler posts to its looper. After 1,000 ms the whole window tree is searched for the
		// plus-one container.
		if (isFeatureEnabled(FEATURE_GOOGLE_PLUS)) {
			new Thread(new Runnable() {
				public void run()
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!searchForGooglePlus(getWindow().getDecorView(),Settings.isGooglePlayServicesAvailable(BaseActivity.this))) AppLibConfig.logWarn("Google PlusOneButton not found in layout");

						}
					}, 1000);
				}
			}).run();
		}
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER) && adview != null)
			adview.resume();
		// Music restarts only with window focus and sound not muted.
		if (has_focus && !Settings.isMute(this)) {
			if (this instanceof IBackgroundSoundActivity) Settings.startSoundBGIfIsON(this,((IBackgroundSoundActivity) this).getBackgroundSoundID());              
		}
		stop_sound = true;
	}
	/**
	 * Depth-first search that returns true if any container with id googleplusonehelperlayout that
	 * is a RelativeLayout is found; a matched container is not searched further. With Play
	 * services, a PlusOneButton is reused or added and then initialized on the UI thread. Without
	 * them, the fallback button is shown, grayed while offline, and opens a link on click.
	 */
	protected boolean searchForGooglePlus(View view, boolean servicesAvailable){
		boolean out = false;
		if (view.getId() == R.id.googleplusonehelperlayout && view instanceof RelativeLayout) {
			RelativeLayout rl = (RelativeLayout) view;
			out = true;
			if (servicesAvailable) {
				PlusOneButton plus;
				// Only child index 1 is checked, so a PlusOneButton at any other position is not
				// reused and another one is appended.
				if (rl.getChildCount() > 1 && rl.getChildAt(1) instanceof PlusOneButton) {
					plus = (PlusOneButton) rl.getChildAt(1);
				} else {
					plus = new PlusOneButton(this);
					rl.addView(plus);
				}
				if (plus !=null) this.runOnUiThread(new InitGooglePlus(plus));
			} else {
				Button plus = (Button) view.findViewById(R.id.plusOne);
				plus.setVisibility(View.VISIBLE);
				if (isOnline()) {
					plus.setBackgroundResource(R.drawable.plus_one_normal);
				} else {
					plus.setBackgroundResource(R.drawable.plus_one_gray);
				}
				plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isOnline()) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getDummyGooglePlusViewLink()));
							startActivity(browserIntent);
						} else {
							showAlertOffline();
						}
					}
				});
			}
		} else {
			// Leaf views that are not the container return false.
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				int cnt =group.getChildCount();
				for (int i=0;i<cnt;i++){
					if (searchForGooglePlus(group.getChildAt(i),servicesAvailable)) out = true;
				}
			}
		}
		return out;
	}
	protected String getDummyGooglePlusViewLink(){
		return getString(R.string.applib_exa_gplink);
	}

	/**
	 * Background music stops here unless a dialog or share screen has cleared stop_sound.
	 */
	@Override
	protected void onPause() { 
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER) && adview != null) {
			adview.pause();
		}
		
		if (stop_sound) {
			Settings.stopSoundBG();
			logDebug("onStop - Sound");
		}  
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Unbinding here pairs with the bind in onStart.
		if (isFeatureEnabled(FEATURE_IAP)) {
			unbindBillingService();
		}
		if (stop_sound) {
			Settings.stopSoundBG();
			logDebug("onStop - Sound");
		}  

		// The flag saved here is read by the next onCreate to decide whether to connect on start.
		if (mGameHelper != null) {
			SharedPreferences.Editor edit = getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).edit();
			edit.putBoolean("GooglePlusLoggedIN", mGameHelper.isSignedIn());
			edit.apply();
			mGameHelper.onStop();
		}
		if (tracker!=null){
			// If the user turned analytics off while the activity ran, one last event is sent
			// before stopping.
			if (!Settings.isAnalyticsOn(this,true)) tracker.send("ui_action","AnalyticsOFF", "TurnedOFF", 0L);
			tracker.activityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		if (stop_sound) Settings.stopSoundBG();
		// The destroyed AdView is also removed from its layout and dropped so it is not reused.
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER) && adview != null){
			adview.destroy();
			((RelativeLayout) findViewById(R.id.ad_view_layout)).removeView(adview);
			adview = null;
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		has_focus  = hasFocus;
		if (has_focus && !Settings.isMute(this)){
			if (this instanceof IBackgroundSoundActivity) Settings.startSoundBGIfIsON(getApplicationContext(), ((IBackgroundSoundActivity) this).getBackgroundSoundID());               
		}
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mGameHelper != null) mGameHelper.onActivityResult(requestCode, resultCode, data);
		// Billing results go only to the Google Play helper, for app type 0, and only when the
		// result carries data.
		if (getAppType() == 0 && billing_helper!=null && data!=null) billing_helper.handleActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// The rate-us alert takes precedence, then the app-list prompt. Back acts normally only
		// when neither applies, and stop_sound is cleared so the prompt does not stop the music.
		if (isFeatureEnabled(FEATURE_RATE_US_ALERT) && Settings.showRateAlert(getApplicationContext())){
			stop_sound = false;
			Settings.rateUs(this, getMarketLink(), getAppIconID());
		} else {
			if (isFeatureEnabled(FEATURE_A4U_ALERT)){
				stop_sound = false;
				AppsForYouConfig c = getAppsForYouConfig();
				Settings.freeAppsAsync(this, c.getAppsNames(), c.getAppsDescriptions(), c.getAppsLinks(), c.getAppsIconIDs(), getAppType());
			} else {
				super.onBackPressed();
			}
		}
	}
	/**
	 * enableFeature(FEATURE_REMOVE_ADS_ALERT) sets bits 2 and 3 together.
	 */
	protected void enableFeature(int feature){
		features |= feature;
	}
	/**
	 * disableFeature(FEATURE_IAP) clears bit 2, which also makes FEATURE_REMOVE_ADS_ALERT test as
	 * disabled.
	 */
	protected void disableFeature(int feature){
		features &= ~feature;
	}
	protected boolean isFeatureEnabled(int feature){
		return (features & feature) == feature;
	}
	/**
	 * Falls back to APP_TYPE_GOOGLE when config is null; the getters below likewise return
	 * built-in defaults or resource strings in that case.
	 */
	protected  byte getAppType() {
		return config==null ? AppLibConfig.APP_TYPE_GOOGLE : config.getAppType();
	}
	protected boolean hideBannerOffline() {
		return false;
	}
	protected  int getAppIconID() {
		return config==null ? R.drawable.ic_launcher : config.getAppIconID();
	}
	protected  int getBannerResID(){
		return config==null? R.drawable.banner : config.getBannerResID();
	}
	protected  String getAdMobUnitID()  {
		return config==null ? "0" : config.getAdMobUnitID();
	}
	protected  String getInterstitialID() {
		return config==null? "0" : config.getInterstitialID();
	}
	protected  String getMarketUri() {
		return config==null? getString(R.string.applib_exa_marketlink) : config.getMarketUri();
	}
	protected  String appName(){
		return config==null? "Rennenia" : config.appName();
	}
	protected  String getGooglePlayLink() {
		return config==null ? "nolink" : config.getGooglePlayLink();
	}
	protected  String getSamsungAppsLink() {
		return config==null ? "nolink" : config.getSamsungAppsLink();
	}
	protected  String getWindowsPhoneLink() {
		return config==null ? "nolink" : config.getWindowsPhoneLink();
	}
	protected  String getAppStoreLink() {
		return config==null ? "nolink" : config.getAppStoreLink();
	}
	protected  String getGooglePlusLink(){
		return config==null ? getString(R.string.applib_exa_gplink) : config.getGooglePlusLink();
	}
	protected  String getMarketLink() {
		return config==null? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
	}

	protected  String getSamsungAdblockGroupID() {
		return config==null ? "" : config.getSamsungAdblockGroupID();
	}
	protected  String getSamsungAdblockItemID(){
		return config==null ? "" : config.getSamsungAdblockItemID();
	}
	/**
	 * Reads config directly with no default, so it must be called after onCreate has set config.
	 */
	public BillingConfig getBillingConfig(){
		return config.getBillingConfig();
	}
	protected AppsForYouConfig getAppsForYouConfig(){
		return config.getAppsForYouConfig();
	}

	/**
	 * Also pushes the flag into the shared config when it exists.
	 */
	protected void setDebug(boolean debug) {
		this.debug = debug;
		if (config != null) config.setDebug(debug);
	}
	protected boolean isSamsungApp(){
		return config==null? false:config.isSamsungApp();
	}
	protected boolean isAmazonApp(){
		return config==null? false:config.isAmazonApp();
	}
	protected void logDebug(String msg){
		if (debug) Log.d(TAG,msg); 
	}
	protected static void logWarn(String msg){
		Log.w(TAG,"AppLib Warning: "+msg); 
	}
	//////////////////ALERT DIALOGS//////////////////////////////////////////////////////////////////////////////
	protected boolean showRemoveAdsAlert(){
		boolean out = false;
		if (Settings.showAdAlert(getApplicationContext())){
			out = true;
			stop_sound=false;
			Settings.removeAds(this);
		}
		return out;
	}

	//////////////////Billing///////////////////////////////////////////////////////////////////////////////////////
	protected void initBilling(){
		switch (getAppType()) {
		case 0:
			initGooglePlayBilling();
			break;
		case 1:
			initSamsungAppsBilling();
			break;
		}
	}
	protected void bindBillingService(){
		if (isOnline())
			switch (getAppType()) {
			case 0:
				bindGooglePlayIAP();
				break;
			case 1:
				bindSamsungIAP();
				break;
			}
	}
	protected  void unbindBillingService(){
		switch (getAppType()) {
		case 0:
			unbindGooglePlayIAP();
			break;
		case 1:
			unbindSamsungIAP();
			break;
		}
	}
	////////////////Google Play////////////
	private void initGooglePlayBilling(){
		// The listener keeps ad-block state and the banner in step with purchases of the
		// configured ad-block SKU.
		billing_helper = new BillingHelper(this,getBillingConfig(),new BillingHelper.BillingListener() {
			@Override
			public void onRequestSynchronousConnection() {
				// A non-cancelable progress dialog covers the synchronous connect. It is dismissed
				// in onFinishSynchronousConnection, or cancelled at once when offline, which also
				// shows the offline alert.
				pDialog = new ProgressDialog(BaseActivity.this);
				pDialog.setMessage(getString(R.string.applib_alert_connecting_title));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				if (isOnline()) {
					billing_helper.bindService();
				} else {
					pDialog.cancel();
					showAlertOffline();
				}
			}			
			@Override
			public void onPurchaseStateChange(String sku, boolean purchased) {
				// Only the ad-block SKU is handled; other SKUs change nothing here.
				if (sku.equals(getBillingConfig().getAdBlockSKU())) {
					Settings.setAdBlocked(getApplicationContext(), purchased);
					if (purchased) {
						// Tears down the banner as initAdMob does for blocked ads, and hides the
						// placeholder image.
						if(adview != null){ 
							Log.d("ADVIEW", "purchased");
							adview.pause();
							adview.destroy();
							((RelativeLayout) findViewById(R.id.ad_view_layout)).removeView(adview);
							adview = null;
							exa.setVisibility(View.GONE);
						}
					} else {
						Log.d("ADVIEW", "not purchased");
						// A lost or refunded purchase rebuilds the banner.
						initAdMob();
					}
				}
			}

			@Override
			public void onFinishSynchronousConnection(boolean success) {
				if (pDialog!=null)pDialog.dismiss();				
			}
		});
	}
	private void bindGooglePlayIAP(){
		if (billing_helper!=null)billing_helper.bindService();
	}
	private void unbindGooglePlayIAP(){
		if (billing_helper!=null)billing_helper.unbindService();
	}
	private void purchaseGoogle(){
		if (billing_helper!=null){
			// flagEndAsync is called before launchPurchaseFlow on the helper.
			billing_helper.flagEndAsync();
			billing_helper.launchPurchaseFlow();
		}
	}

	////////Samsung Apps/////////////////
	private void initSamsungAppsBilling(){
		mIapHelper = SamsungIapHelper.getInstance(this, 0);
	}
	private void bindSamsungIAP(){
		if (mIapHelper!=null)
			mIapHelper.bindIapService(new OnIapBindListener(){
				@Override
				public void onBindIapFinished(int result) {
					// Restores an earlier ad-block purchase on the first bind only, until the
					// restored flag is set.
					if (!Settings.arePurchasesRestored(getApplicationContext())){
						String GROUP_ID =getSamsungAdblockGroupID();	
						Date d = new Date();
						final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
						String today = sdf.format(d);

						// Requests inbox items 1 to 15 of the ad-block group, from a fixed start
						// date through today in yyyyMMdd form.
						mIapHelper.getItemInboxList(GROUP_ID, 1, 15, "20130101", today, new OnGetInboxListener() {

							@Override
							public void onGetItemInbox(ErrorVo _errorVO, ArrayList<InboxVo> _inboxList) {
								final String ITEM_ID = getSamsungAdblockItemID();
								// 0 means no error
								if ( _errorVO.getErrorCode() == 0) {
									for ( InboxVo vo : _inboxList ) {
										if ( vo.getItemId().equals(ITEM_ID) ) {
											Settings.setAdBlocked(getApplicationContext(), true);
											initAdMob();
										}
									}
									// Set only when the query returns error code 0, so a failed
									// query is retried on the next bind.
									Settings.setPurchasesRestored(getApplicationContext(), true);
								}
							}
						});



					}
				}
			});
	}
	private void unbindSamsungIAP(){
		if (mIapHelper!=null) mIapHelper.dispose();
	}
	private void purchaseSamsung(){
		if (mIapHelper!=null){
			String GROUP_ID = getSamsungAdblockGroupID();
			final String  ITEM_ID = getSamsungAdblockItemID();
			Log.d("DUMP", "buying: \n groupID:"+GROUP_ID+" \nItemID:"+ITEM_ID);
			// Does nothing when either ID is empty, which is what the getters return when config
			// is null.
			if (!GROUP_ID.equals("") && !ITEM_ID.equals("") ){
				mIapHelper.startPayment(GROUP_ID, ITEM_ID, true, new OnPaymentListener() {
					@Override
					public void onPayment(ErrorVo _errorVO, PurchaseVo _purchaseVO) {
						if (_errorVO.getErrorCode() == 0) {
							Settings.setAdBlocked(getApplicationContext(), true);
							initAdMob();
						}
					}
				});
			}
		}
	}
	/**
	 * Offline gives the offline alert, an existing purchase gives an "already purchased" dialog,
	 * and otherwise the purchase starts through the store that matches the app type.
	 */
	protected  void buyAdblock(){
		if (!isOnline()){
			showAlertOffline();
		} else {
			if (Settings.isAdBlocked(getApplicationContext())) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(R.string.applib_billing_already_purchased_title);
				alertDialog.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
				alertDialog.show();
			} else{

				switch (getAppType()) {
				case 0:
					purchaseGoogle();
					break;
				case 1:
					purchaseSamsung();
					break;
				}
			}
		}
	}
	//////////////Google Games & GPlus//////////////////////////////////////////////////////////////////////////
	protected void setRequestedClients(int clients) {
		mRequestedClients = clients;		
	}

	/**
	 * Creates the helper lazily with the clients set at that moment, and returns null with a
	 * warning for activities that do not implement GameHelperListener.
	 */
	public GameHelper getGameHelper() {
		if (! ( this instanceof GameHelper.GameHelperListener) ) {
			logWarn("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
			return null;
		}
		if (mGameHelper == null) {
			mGameHelper = new GameHelper(this, mRequestedClients);
			mGameHelper.enableDebugLog(debug);
		}
		return mGameHelper;
	}
	protected GoogleApiClient getApiClient() {
		if (mGameHelper == null) return null;
		return mGameHelper.getApiClient();
	}
	protected boolean isSignedIn() {
		if (mGameHelper == null) return false;
		return mGameHelper.isSignedIn();
	}
	protected void beginUserInitiatedSignIn() {
		if (mGameHelper != null) {
			mGameHelper.beginUserInitiatedSignIn();
		}
	}
	protected void signOut() {
		if (mGameHelper != null) mGameHelper.signOut();
	}
	protected void showAlert(String message) {
		if (mGameHelper != null) mGameHelper.makeSimpleDialog(message).show();
	}
	protected void showAlert(String title, String message) {
		logDebug(title+" "+message);
		if (mGameHelper != null) mGameHelper.makeSimpleDialog(title, message).show();
	}
	protected void enableDebugLog(boolean enabled) {
		debug = enabled;
		if (mGameHelper != null) mGameHelper.enableDebugLog(enabled);
	}
	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag) {
		Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}
	protected String getInvitationId() {
		return mGameHelper == null ? "" : mGameHelper.getInvitationId();
	}
	protected void reconnectClient() {
		if (mGameHelper != null) {
			mGameHelper.reconnectClient();
		}
	}
	protected boolean hasSignInError() {
		if (mGameHelper == null) return false;
		return mGameHelper.hasSignInError();
	}
	protected GameHelper.SignInFailureReason getSignInError() {
		if (mGameHelper == null) return null;
		return mGameHelper.getSignInError();
	}
	//////////////////////A4U/////////////////////////////////////////////////////////////////////////////

	protected boolean updateA4U(){
		if (Settings.isOnline(this)){
			startService(new Intent(this,A4UDownloader.class).putExtra("APP_TYPE", getAppType()));
			return true;
		} 
		return false;
	}
	//////////////////////AdMob ///////////////////////////////////////////////////////////////////////

	private void initAdMob(){
		// Builds the AdView only once and attaches it to ad_view_layout, returning early if that
		// layout is missing. The placeholder image stays visible until an ad loads and reappears
		// when loading fails. Calling this again after a purchase takes the blocked branch and
		// tears the banner down.
		if (isFeatureEnabled(FEATURE_INIT_ADBANNER)) {
			if (adview == null){
				adview = new AdView(this);
				adview.setAdUnitId(getAdMobUnitID());
				adview.setAdSize(AdSize.SMART_BANNER);
				RelativeLayout rl = ((RelativeLayout) findViewById(R.id.ad_view_layout)); 
				if (rl == null) {
					if (config!=null) AppLibConfig.logWarn("Applib layout for AdMob not found");
					return;
				}
				rl.addView(adview);
			}
			exa = (ImageView) findViewById(R.id.ad_image_exa);
			if (hideBannerOffline()){
				exa.setVisibility(View.GONE);
			} else {
				if (getAppType() > AppLibConfig.APP_TYPE_GOOGLE)
					exa.setImageResource(getBannerResID());
			}

			// Covers both the first setup and later calls from the purchase callbacks once ads are
			// blocked.
			if (isAdBlocked()) {
				adview.pause();
				adview.destroy();
				((RelativeLayout) findViewById(R.id.ad_view_layout)).removeView(adview);
				adview = null;
				exa.setVisibility(View.GONE);
			} else {
				adview.setVisibility(View.VISIBLE);
				if (!hideBannerOffline()) exa.setVisibility(View.VISIBLE);
				adview.setAdListener(new AdListener() { 
					@Override 
					public void onAdLoaded() {
						ads_loaded = true;
						if (exa != null) exa.setVisibility(View.GONE);
						super.onAdLoaded();
					} 
					@Override
					public void onAdFailedToLoad(int errorCode) { 
						ads_loaded = false;
						logWarn("FAILED TO LOAD ADS: " + errorCode);
						if (exa != null && !hideBannerOffline())
							exa.setVisibility(View.VISIBLE);
						super.onAdFailedToLoad(errorCode); 
					} 
				});
				// Before any ad has loaded, a tap opens the store page, or the offline alert when
				// there is no network. After an ad has loaded, a tap only shows the offline alert
				// when offline.
				exa.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (!ads_loaded) {
							if (!Settings.isOnline(getApplicationContext())) {
								Settings.showAlertOffline(BaseActivity.this);
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(getMarketUri()));
								startActivity(intent);
							}
						} else if (!Settings.isOnline(getApplicationContext())){
							stop_sound = false;
							Settings.showAlertOffline(BaseActivity.this);
						}
					}
				});
				// Exceptions from building or loading the request are discarded, so the
				// placeholder stays as the only banner.
				try{
					re = new AdRequest.Builder().build();
					adview.loadAd(re);
				} catch(Exception e){}
			}
		}
	} 
	/**
	 * Each counting overload goes on to show an ad only when Settings.countingTrigger returns true
	 * for the trigger name and count, and otherwise returns false.
	 */
	protected boolean interstitial(int afterWhichTime, boolean loader){
		return interstitial(afterWhichTime, INTERSTITIAL_TAG,loader);
	}
	protected boolean interstitial(int afterWhichTime, boolean loader, long timeout){
		if (Settings.countingTrigger(getApplicationContext(), INTERSTITIAL_TAG, afterWhichTime))
			return interstitial(loader,null,timeout);
		return false;
	}
	protected boolean interstitial(int afterWhichTime){
		return interstitial(afterWhichTime, INTERSTITIAL_TAG,false);
	} 
	protected boolean interstitial(int afterWhichTime, String triggerName){
		return interstitial(afterWhichTime, triggerName,false);
	} 
	protected boolean interstitial(int afterWhichTime, String triggerName, boolean loader){
		return Settings.countingTrigger(getApplicationContext(), triggerName, afterWhichTime) ? interstitial(loader) : false;
	} 
	protected boolean interstitial(boolean loader){
		return interstitial(loader,null,def_timeout);
	}
	protected boolean interstitial(int afterWhichTime, boolean loader, String triggerName, AdListener listener){
		return Settings.countingTrigger(getApplicationContext(), triggerName, afterWhichTime) ? interstitial(loader,listener,def_timeout) : false;
	} 
	protected boolean interstitial(int afterWhichTime, boolean loader, AdListener listener){
		return interstitial(afterWhichTime, loader , INTERSTITIAL_TAG,listener);
	} 
	/**
	 * Returns false at once if ads are blocked or the device is offline; otherwise it schedules a
	 * timeout check, optionally shows the loader, and posts the ad request, then returns true
	 * before any ad is shown.
	 */
	protected boolean interstitial(final boolean loader, final AdListener listener, final long timeout){
		if (Settings.isAdBlocked(getApplicationContext()) || !isOnline()) return false;
		def_timeout = timeout;
		// With timeout 10,000 and a load at 12,000 ms, this runs first at 10,000 while
		// interstitial_done is still false and reports code 7864. The late onAdLoaded then fails
		// the elapsed check, calls onAdFailedToLoad, fails the same check there, and does nothing
		// more.
		new Handler().postDelayed(new Runnable(){
			@Override 
			public void run()
			{
				hideLoader();
				if (listener !=null){
					if (interstitial_done == false) {
						listener.onAdFailedToLoad(7864);
					}
				}
			}
		}, timeout);

		if (loader) 
			showLoader(); 
		ads_start_time = System.currentTimeMillis();
		// Reset before the request so that the result of an earlier ad cannot suppress this call's
		// timeout report.
		this.interstitial_done = false;
		new Handler().post(new Runnable() { 	
			@Override
			public void run() {
				interstitial = new InterstitialAd(BaseActivity.this);
				interstitial.setAdUnitId(getInterstitialID());

				AdRequest adRequest = new AdRequest.Builder()
				.build();

				interstitial.setAdListener(new AdListener() {  
					@Override
					public void onAdLoaded() {  
						interstitial_done = true;
						// The ad is shown only if it loaded within def_timeout of ads_start_time.
						if (System.currentTimeMillis() - ads_start_time < def_timeout) {
							interstitial.show();
							if (listener !=null) listener.onAdLoaded(); 
							hideLoader();
						} else {
							Log.w("Ads Failed","timeout: "+def_timeout);
							onAdFailedToLoad(7864);
						}
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Failures after the timeout are dropped, since the timeout runnable has
						// already reported them.
						if (System.currentTimeMillis() - ads_start_time < def_timeout) {
							logWarn("Interstitial Failed To Load ErrocCode:"+errorCode);
							if (listener !=null) listener.onAdFailedToLoad(errorCode);
							hideLoader();
						}
					}  
					@Override
					public void onAdLeftApplication() {
						logWarn("Interstitial Left Application");
						if (listener !=null) listener.onAdLeftApplication();
						hideLoader();
					}				
					@Override
					public void onAdClosed() {
						logWarn("Interstitial Closed");
						if (listener !=null) listener.onAdClosed();
						hideLoader();
					}  
				});  
				interstitial.loadAd(adRequest);
			}
		}); 
		
		return true;
	}
	protected boolean interstitial() {
		return interstitial(false);
	}
	protected void otherApps() {
		if (Settings.isOnline(getApplicationContext())){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getMarketUri()));

			try{ // shows a store-specific message if the market app can't be opened
				startActivity(intent);
			} catch (Exception e){
				// The empty-string prefix turns a null message into text, so contains never meets
				// null.
				String msg = ""+e.getMessage();
				AlertDialog.Builder b = new  AlertDialog.Builder(this);
				if (msg.contains("samsungapps")) /*Samsung Apps*/{
					b.setMessage(getString(R.string.other_apps_failed_samsung));
				}else{ 
					if (msg.contains("amzn://")) /*Amazon Marketplace*/{
						b.setMessage(getString(R.string.other_apps_failed_amazon));
					} else /*GOOGLE PLay*/{
						b.setMessage(getString(R.string.other_apps_failed_gplay));
					}
				}
				b.setTitle(R.string.other_apps_failed_title);
				b.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				b.setCancelable(false);
				b.show();
			}
		} else {
			Settings.showAlertOffline(this);
		}
	}
	protected boolean isAdBlocked(){
		return Settings.isAdBlocked(getApplicationContext());
	}
	/**
	 * Clears stop_sound so the share screen does not stop the music, then passes the app name and
	 * all store links to Settings.shareAll.
	 */
	protected void share(){
		stop_sound = false;
		String appName = appName();
		String GPlink = getGooglePlayLink();
		String SAlink = getSamsungAppsLink();
		String ASlink = getAppStoreLink();
		String WPlink = getWindowsPhoneLink();
		Settings.shareAll(this, appName, GPlink, SAlink, ASlink, WPlink);
	}
	/**
	 * stop_sound is cleared only for the offline alert, so opening the browser still stops the
	 * music.
	 */
	protected void fblike(){
		if (isOnline()) {

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.applib_exa_fblink)));
			startActivity(browserIntent);
		} else {
			stop_sound = false;
			showAlertOffline();
		}
	}
	
	protected boolean isOnline(){
		return Settings.isOnline(getApplicationContext());
	}
	
	protected void showAlertOffline(){
		stop_sound = false;
		Settings.showAlertOffline(this);
	}

	/**
	 * Opens a full-screen, transparent, non-cancelable dialog with the loader layout; hideLoader
	 * closes it.
	 */
	protected void showLoader(){
		loaderDialog = new Dialog(BaseActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loaderDialog.setCancelable(false);
		loaderDialog.setContentView(R.layout.loader_layout);
		loaderDialog.show();
	}

	/**
	 * Dismiss errors are ignored and the reference is cleared, so calling this again, as the
	 * interstitial callbacks and the timeout runnable may, does nothing.
	 */
	protected void hideLoader(){
		if (loaderDialog != null){
			if (loaderDialog.isShowing()){ 
				try{
					loaderDialog.dismiss();
				} catch (Exception e){}
			}
			loaderDialog = null;
		}
	}
	/**
	 * Handles the two actions registered in onCreate: one finishes this activity and the other
	 * starts buyAdblock.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"))
				finish();
			else if (intent.getAction().equals("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK")){
				buyAdblock();
			}
		}
	}
	private BaseActivityReceiver receiver;

	/**
	 * Posted to the UI thread by searchForGooglePlus to initialize the button with the Google+
	 * link and request code 0.
	 */
	protected class InitGooglePlus implements  Runnable {
		PlusOneButton plus;

		public InitGooglePlus(PlusOneButton plus){
			this.plus = plus;
		}
		@Override
		public void run() {
			if (plus!=null)	plus.initialize(getGooglePlusLink(), 0);
		}
	}


}
