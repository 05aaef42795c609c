/*
 * Shows one of several small dialogs, chosen by the byte extra under ALERT_TYPE in the launching
 * Intent: a rate prompt, a remove-ads offer, an update prompt for Play services, an offline
 * notice, two share pickers, a thank-you screen and a list of suggested free apps. onCreate reads
 * the type, and initAlert inflates the matching content into the shared layout's content area and
 * wires its buttons; an unknown type finishes at once. The handlers share the stop_sound flag,
 * which decides whether onPause, onStop, onDestroy and focus loss stop background sound. Several
 * paths broadcast FINISH_ACTIVITY or BUY_ADBLOCK for receivers elsewhere to act on. The free apps
 * type fills its list on an AsyncTask that posts rows back to the UI thread one at a time.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UDatabase;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.App4You;
import com.rennenia.applib.a4u.AppDescription;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppLibTracker;
import com.rennenia.applib.logic.Settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlertActivity extends Activity {

	/**
	 * Extra key for the byte type code; initAlert dispatches the codes below, and any other value
	 * makes the activity finish immediately.
	 */
	public static final String ALERT_TYPE = "TYPE";
	public static final byte ALERT_TYPE_RATE_US = 0;
	public static final byte ALERT_TYPE_REMOVE_ADS = 1;
	public static final byte ALERT_TYPE_UPDATE_PLAY = 4;
	public static final byte ALERT_TYPE_UPDATE_PLAY_ON_ACTION = 5;
	public static final byte ALERT_TYPE_SHARE_STANDARD = 6;
	public static final byte ALERT_TYPE_SHARE_CUSTOM = 7;
	public static final byte ALERT_TYPE_OFFLINE = 8;
	public static final byte ALERT_TYPE_THANKS_FOR_RATING = 9;
	public static final byte ALERT_TYPE_FREE_APPS_ASYNC = 10;
	
	/**
	 * Passed to Settings.setAlertType to clear the stored pending alert, either in onDestroy or
	 * before the buy broadcast.
	 */
	public static final byte ALERT_TYPE_NO_ALERT = 127;
	
	/**
	 * The icon extra is a drawable resource id read with default -1, which hides the title icon;
	 * the link extra is parsed as the Uri opened by the rate button.
	 */
	public static String RATE_US_APP_ICON = "rate_us_app_icon";
	public static String RATE_US_APP_LINK = "rate_us_app_link";
	
	/**
	 * Boolean extra read with default true; when true, the closing buttons also broadcast
	 * FINISH_ACTIVITY and leave stop_sound set.
	 */
	public static String FINISH_AFTER = "finish_after";
	
	/**
	 * Action broadcast from onWindowFocusChanged whenever focus is lost while stop_sound is still
	 * true.
	 */
	public static final String FOCUS_LOST = "you_should_stop_sound";
	public static final String BUY_ADBLOCK = "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK";
	public static final String FINISH_ACTIVITY = "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST";
	
	//Keys for intent - Free Apps
	public static final String FREE_APPS4U_ID = "free_apps4u_id";
	/**
	 * These four extras are parallel arrays indexed together, so entry i of names, descriptions,
	 * links and icon resource ids describe one app.
	 */
	public static final String FREE_APPS_NAMES = "free_apps_titls";
	public static final String FREE_APPS_DESCR = "free_apps_descr";
	public static final String FREE_APPS_ICONS = "free_apps_icns";
	public static final String FREE_APPS_LINKS = "free_apps_links";
	/**
	 * Read with getByte, so a missing extra yields 0, and the value is compared against
	 * AppLibConfig.APP_TYPE_SAMSUNG.
	 */
	public static final String FREE_APPS_APP_TYPE = "free_apps_app_type"; // 1 - samsung apps, otherwise google play
	
	//Keys for share alert
	public static final String SHARE_ALERT_APP_NAME = "share_app_name";
	/**
	 * A missing link extra is replaced with the "nolink" sentinel in initShare, which drops that
	 * store's line from the share text.
	 */
	public static final String SHARE_ALERT_GOOGLE_PLAY_APP_LINK = "share_google_app_link";
	public static final String SHARE_ALERT_SAMSUNG_APPS_APP_LINK = "share_samsung_app_link";
	public static final String SHARE_ALERT_WINDOWSPHONE_LINK = "share_windowsphone_link";
	public static final String SHARE_ALERT_APP_APPSTORE_LINK = "share_appstore_app_link";
	public static final String SHARE_ALERT_TITLE = "share_title";
	public static final String SHARE_DEF_TITLE = "def_title";
	/**
	 * The default message is the plain-text body, and also the mail body when the mail message
	 * extra is absent.
	 */
	public static final String SHARE_DEF_MESSAGE ="def_msg";
	public static final String SHARE_GMAIL_TITLE ="mail_title";
	public static final String SHARE_GMAIL_MESSAGE ="mail_msg";
	
	/**
	 * Set only by initShareCustom; title may stay null, and in that case the layout's own title
	 * text is kept.
	 */
	private String title;
	/**
	 * Filled in initShareCustom with index 0 an empty mail subject fallback, 1 the default
	 * message, 2 the mail subject and 3 the mail body.
	 */
	private String[] texts;
	/**
	 * Holds the content area that the share pickers add their programmatic ListView to.
	 */
	private RelativeLayout contentLayout;
	
	//Analitics for Apps4You
	private final String ANALITICS_A4U_CATHEGORY = "Apps4You"; private final String ANALITICS_A4U_CLICK_OTHER_ACTION = "click_other";
	/**
	 * Action names sent under the Apps4You category to tell apart clicks on rows with a loaded
	 * bitmap, clicks on rows with a bundled resource icon, and rows shown.
	 */
	private final String ANALITICS_A4U_CLICK_APP_OFFLINE_ACTION = "click_app_offline"; 
	private final String ANALITICS_A4U_CLICK_APP_ONLINE_ACTION = "click_app_online";
	private final String ANALITICS_A4U_DISPLAY_ACTION = "display";
	
	//Rateus fields
    private boolean fininsh_after;
    
    //Free Apps fields
    private String [] free_apps_descr;
    /**
     * Copied from the extras on the UI thread in initAsyncFreeApps before the loader starts, then
     * read by the loader's background thread.
     */
    private String [] free_apps_titls;
    private String [] free_apps_links;
    private int [] free_apps_icns;
    /**
     * The current app's id, passed to the loader so the database can pick the apps suggested for
     * it.
     */
    private int apps4you_appID;
    /**
     * Overwritten from the extras in initAsyncFreeApps and passed to A4UDatabase.getApp for each
     * database row.
     */
    private byte free_apps_app_type = AppLibConfig.APP_TYPE_GOOGLE;
    
    //Share fields
    private String app_name = "App by Sample Studio";
    /**
     * These defaults are overwritten in initShare; app_name may become null if its extra is
     * absent.
     */
    private String app_google_link = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    private String app_samsung_link = "";
    private String app_windowsphone_link = "";
    private String app_appstore_link = "";
    
    //tracker for analytics
    private AppLibTracker tracker;
    
    //Activity specyfic fields
    private byte type;
    /**
     * Set when a click or key already explains why the screen is being left, so onStop does not
     * also log a "button home" event; onResume resets it.
     */
    private boolean keyClicked;
    /**
     * True means lifecycle callbacks stop background sound; buttons that simply close the dialog
     * clear it so the sound keeps playing.
     */
    private boolean stop_sound;   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applib_alert_activity);

		// The launching Intent must carry extras, because getExtras() returns null otherwise; a
		// missing type reads as 0, the rate-us code.
		type = getIntent().getExtras().getByte(ALERT_TYPE);
		
		stop_sound = true;	

		initAlert(type);	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracker is created only when analytics are on (default true), so every later send is
		// guarded by a null check.
		if(Settings.isAnalyticsOn(this, true))
			tracker = AppLibTracker.getInstance(this);	
	}
	
	@Override
	protected void onPause() {
		Log.i("Parrent", "onPause");
		// Sound is stopped on pause unless a dismissing button or back press already cleared
		// stop_sound.
		if(stop_sound)
			Settings.stopSoundBG();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(stop_sound)
			Settings.stopSoundBG();
		// Reaching onStop on the free apps screen with no recorded click or key is logged as
		// leaving through the home button.
		if(type == ALERT_TYPE_FREE_APPS_ASYNC && !keyClicked && tracker!=null)
			tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION, "button home", 1L);
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the power key on the free apps screen is logged; keyClicked is set so the following
		// onStop does not log home as well.
		if(type == ALERT_TYPE_FREE_APPS_ASYNC && keyCode == KeyEvent.KEYCODE_POWER) {
			if(tracker!=null)
				tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION, "button power", 1L);
			keyClicked = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy(){
		Log.i("Parrent", "onDestroy");
		// The stored alert type is reset on destroy except for the offline and forced-update
		// dialogs, which leave it as it is.
		if(type!=ALERT_TYPE_OFFLINE && type!=ALERT_TYPE_UPDATE_PLAY_ON_ACTION)
			Settings.setAlertType(ALERT_TYPE_NO_ALERT);
		if(stop_sound)
			Settings.stopSoundBG();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		keyClicked = false;
		// Resuming clears keyClicked and restarts background sound if one is set and the app is
		// not muted.
		if(!Settings.isMute(this))
			Settings.startSoundBGifIsSet(getApplicationContext());
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus while stop_sound is set both stops the sound and tells other components
		// through the FOCUS_LOST broadcast.
		if(!hasFocus && stop_sound){
			Settings.stopSoundBG();
			sendBroadcast(new Intent(FOCUS_LOST));
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		if(type == ALERT_TYPE_FREE_APPS_ASYNC  && tracker!=null){
			keyClicked = true;
			tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION, "button back", 1L);
		}

		// Back always closes the dialog with sound left running; the analytics event is sent only
		// on the free apps screen and only when a tracker exists.
		stop_sound = false;
		finish();
    }
	
	private void initAlert(byte alert_type){
		switch (alert_type){
			case ALERT_TYPE_RATE_US:
				initRateUs();
				break;
			case ALERT_TYPE_REMOVE_ADS:
				initRemoveAds();
				break;
			case ALERT_TYPE_UPDATE_PLAY:
				initUpdatePlay(false);
				break;
			case ALERT_TYPE_FREE_APPS_ASYNC:
				initAsyncFreeApps();
				break;
			case ALERT_TYPE_UPDATE_PLAY_ON_ACTION:
				initUpdatePlay(true);
				break;
			case ALERT_TYPE_OFFLINE:
				initOffline();
				break;
			case ALERT_TYPE_SHARE_STANDARD:
				initShare();
				break;
			case ALERT_TYPE_SHARE_CUSTOM:
				initShareCustom();
				break;
			case ALERT_TYPE_THANKS_FOR_RATING:
				thanksForRating();
				break;
			default:
				finish();
				break;
		}
		
	}
	
	/**
	 * Offline notice: the positive button opens the system wireless settings, and both the
	 * negative and close buttons dismiss with sound left running.
	 */
	private void initOffline(){
		findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(R.id.applib_alert_close_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stop_sound = false;
				finish();
			}
		});
		((TextView)findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_alert_offline_title);
		RelativeLayout alert = (RelativeLayout) findViewById(R.id.applib_alert_content);
    	View content = getLayoutInflater().inflate(R.layout.applib_content_you_are_offline, alert, true);
    	content.findViewById(R.id.applib_alert_offline_positive_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// If no activity handles the wireless settings action, the exception is
					// swallowed and the dialog still finishes; stop_sound stays true, so sound
					// stops on this path.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
				}catch(ActivityNotFoundException et){
					// no wireless settings screen available
				}
				finish();
			}
		});
    	content.findViewById(R.id.applib_alert_offline_negative_button).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				stop_sound = false;
				finish();
			}
		});
	}
	/**
	 * onAction selects the firmer message string; the rate-us layout is reused with its three
	 * buttons relabelled as positive, neutral and negative.
	 */
	private void initUpdatePlay(boolean onAction) {
		((ImageView)findViewById(R.id.alert_applib_title_icon)).setImageResource(R.drawable.google_play_logo);
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		String s;
		if(onAction)
			s = getString(R.string.applib_alert_update_google_play);
		else
			s = getString(R.string.applib_alert_update_google_play_soft);
		findViewById(R.id.alert_applib_title_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
		
		//content init
		RelativeLayout alert = (RelativeLayout) findViewById(R.id.applib_alert_content);
    	View content = getLayoutInflater().inflate(R.layout.applib_content_rate_us, alert, true);
    	((TextView)content.findViewById(R.id.applib_rateus_message)).setText(s);
    	Button b = (Button)content.findViewById(R.id.applib_rateus_button);
    	b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Settings.isOnline(getApplicationContext())){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the store page of the Play services package through the market scheme;
					// offline, the offline alert is shown and this dialog stays open.
					intent.setData(Uri.parse("market://details?id="+"com.google.android.gms"));
					startActivity(intent);
					finish();
				}else
					Settings.showAlertOffline(AlertActivity.this);
			}
		});
    	b.setText(R.string.applib_positive_button);
    	
    	Button b1 = (Button)content.findViewById(R.id.applib_rateus_later);
    	b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stop_sound = false;
				finish();
			}
		});
    	b1.setText(R.string.applib_neutral_button);
    	
		Button b2 = (Button)content.findViewById(R.id.applib_rateus_no);
    	b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining turns off the counting trigger keyed by
				// BillingHelper.BILLING_NOT_SUPPORTED_TRIGGER before closing with sound left
				// running.
				Settings.setCountingTriggerOn(getApplicationContext(), BillingHelper.BILLING_NOT_SUPPORTED_TRIGGER, false);
				stop_sound = false;
				finish();
			}
		});
    	b2.setText(R.string.applib_negative_button);
	}

	/**
	 * Rate prompt: "rate" and "no" record state 1 and need a connection, while "later" records
	 * state 0 and works offline.
	 */
	private void initRateUs(){
		int icon = getIntent().getExtras().getInt(RATE_US_APP_ICON,-1);
		fininsh_after = getIntent().getBooleanExtra(FINISH_AFTER, true);
		final String link = getIntent().getExtras().getString(RATE_US_APP_LINK);
		
		// The -1 default means no icon extra was given, so the title icon is removed from the
		// layout entirely.
		if(icon!=-1){
			((ImageView)findViewById(R.id.alert_applib_title_icon)).setImageResource(icon);
		}else{
			findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
		}
		findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_rate_us_title);
		findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
		
		//content init
		RelativeLayout alert = (RelativeLayout) findViewById(R.id.applib_alert_content);
    	View content = getLayoutInflater().inflate(R.layout.applib_content_rate_us, alert, true);
    	
    	Button b = (Button)content.findViewById(R.id.applib_rateus_button);
    	b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Settings.isOnline(getApplicationContext())){
					// The rate state is stored before the link opens; the link comes from the
					// RATE_US_APP_LINK extra read when the dialog was set up.
					Settings.setRateAlertState(getApplicationContext(), 1);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link));
					startActivity(intent);
					finish();
				}
				else
					Settings.showAlertOffline(AlertActivity.this);
			}
		});
    	
    	Button b1 = (Button)content.findViewById(R.id.applib_rateus_later);
    	b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Settings.setRateAlertState(getApplicationContext(), 0);
				if(fininsh_after)
					sendBroadcast(new Intent(FINISH_ACTIVITY));
				// With FINISH_AFTER true the caller is told to finish and sound stops with this
				// dialog; with false the caller stays and its sound keeps playing.
				stop_sound = fininsh_after;
				finish();
			}
		});
    	
		Button b2 = (Button)content.findViewById(R.id.applib_rateus_no);
    	b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "no" button also records state 1 and, instead of closing, starts a new
				// instance of this activity with the thank-you type, passing FINISH_AFTER on.
				if(Settings.isOnline(getApplicationContext())){
					Settings.setRateAlertState(getApplicationContext(), 1);
					stop_sound = false;
					startActivity(new Intent(AlertActivity.this,AlertActivity.class).putExtra(ALERT_TYPE, ALERT_TYPE_THANKS_FOR_RATING).putExtra(FINISH_AFTER, fininsh_after));
					finish();
				}
				else
					Settings.showAlertOffline(AlertActivity.this);
			}
		});
    	
	}

	/**
	 * Thank-you screen reusing the offline layout: the negative button just closes, and the
	 * positive button opens a fixed web form in the browser first.
	 */
	private void thanksForRating(){
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_exa_label).setVisibility(View.VISIBLE);
		findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(R.id.applib_alert_close_button).setVisibility(View.GONE);
		
		// FINISH_AFTER is read again because this runs in a separate instance started from the
		// rate prompt with that extra copied over.
		fininsh_after = getIntent().getBooleanExtra(FINISH_AFTER, true);
		
		((TextView)findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_rate_us_thanks);
		RelativeLayout alert = (RelativeLayout) findViewById(R.id.applib_alert_content);
    	View content = getLayoutInflater().inflate(R.layout.applib_content_you_are_offline, alert, true);
    	TextView t = ((TextView) content.findViewById(R.id.applib_alert_offline_message));
    	t.setText(R.string.applib_rate_us_thanks_msg);
    	// The offline layout's message text is recoloured here to a fixed RGB value.
    	t.setTextColor(Color.rgb(128, 12,137));
    	content.findViewById(R.id.applib_alert_offline_negative_button).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(fininsh_after)
					sendBroadcast(new Intent(FINISH_ACTIVITY));
				stop_sound = fininsh_after;
				finish();
			}
		});
    	   	
    	content.findViewById(R.id.applib_alert_offline_positive_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/a/sample-studio.example/spreadsheet/viewform?usp=drive_web&formkey=FORM_KEY#gid=0"));
    			startActivity(browserIntent); 
    			if(fininsh_after)
    				sendBroadcast(new Intent(FINISH_ACTIVITY));
    			stop_sound = fininsh_after;
    			finish();
			}
		});
	}

	/**
	 * Remove-ads offer: the close button dismisses with sound left running, and the buy button
	 * clears stop_sound before it checks the connection.
	 */
	private void initRemoveAds(){
		
		findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(R.id.applib_alert_close_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stop_sound = false;
				finish();
			}
		});
		((ImageView)findViewById(R.id.alert_applib_title_icon)).setImageResource(R.drawable.no_ads);
		((TextView)findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_remove_ads_title);
		RelativeLayout alert = (RelativeLayout) findViewById(R.id.applib_alert_content);
    	View content = getLayoutInflater().inflate(R.layout.applib_content_remove_ads, alert, true);
    	content.findViewById(R.id.alert_buy_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stop_sound = false;
				if(Settings.isOnline(AlertActivity.this)){
					// The pending alert is cleared before BUY_ADBLOCK is broadcast, so a receiver
					// elsewhere starts the purchase while this dialog finishes.
					Settings.setAlertType(ALERT_TYPE_NO_ALERT);
					sendBroadcast(new Intent(BUY_ADBLOCK));
					finish();
				}else
					Settings.showAlertOffline(AlertActivity.this);
			}
		});
	}
	
	/**
	 * Free apps list: the extras are copied into fields first, because the background loader reads
	 * them, and then the adapter, list and buttons are set up.
	 */
	private void initAsyncFreeApps(){
		Bundle e = getIntent().getExtras();
		free_apps_icns = e.getIntArray(FREE_APPS_ICONS );
		free_apps_titls = e.getStringArray(FREE_APPS_NAMES );
		free_apps_descr = e.getStringArray(FREE_APPS_DESCR );
		free_apps_links = e.getStringArray(FREE_APPS_LINKS );
		apps4you_appID = AppDescription.getIdFromPackage(getApplicationContext());
		free_apps_app_type = e.getByte(FREE_APPS_APP_TYPE);
		
		findViewById(R.id.applib_alert_close_button).setVisibility(View.VISIBLE);
		findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);

		findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);

		((TextView)findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_alert_free_apps_title);
		RelativeLayout alert = (RelativeLayout) findViewById(R.id.applib_alert_content);
    	getLayoutInflater().inflate(R.layout.applib_content_free_apps, alert, true);
    	// The adapter starts with a single progress row, so the list shows a spinner until the
    	// loader calls finishLoading.
    	AsyncAppsAdapter listAdapter = new AsyncAppsAdapter();
    	AsyncAppsLoader loader = new AsyncAppsLoader(listAdapter, apps4you_appID);
    	ListView content_list = (ListView)findViewById(R.id.applib_free_apps_list_view);
    	content_list.setAdapter(listAdapter);

		// The second header label acts as an "other apps" link to the publisher's listing, using a
		// store-specific URI chosen by free_apps_app_type.
		findViewById(R.id.alert_applib_exa_label2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Settings.isOnline(AlertActivity.this)){
					keyClicked = true;
					if(tracker!=null) 
						tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION, "OtherApps", 1L);
					if(free_apps_app_type == AppLibConfig.APP_TYPE_SAMSUNG){
						Intent webBrowserIntentSA = new Intent();
						webBrowserIntentSA.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
						webBrowserIntentSA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				    	startActivity(webBrowserIntentSA);
						sendBroadcast(new Intent(AlertActivity.FINISH_ACTIVITY));
						finish();
					}
					else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
						startActivity(intent);
						sendBroadcast(new Intent(AlertActivity.FINISH_ACTIVITY));
						finish();
					}
				}
				else
					Settings.showAlertOffline(AlertActivity.this);
			}}
		);
        
        // The close button logs its own event, sets keyClicked so onStop does not log home, and
        // asks the caller to finish too.
        findViewById(R.id.applib_alert_close_button).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(tracker!=null) 
					tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_OTHER_ACTION, "button \"X\"", 1L);
				keyClicked = true;
				sendBroadcast(new Intent(FINISH_ACTIVITY));
				finish();
			}
		});
        
        
        // The loader starts only after the adapter is attached, so rows posted from the background
        // land in a list that is already on screen.
        loader.execute();
		
	}
	
	/**
	 * Share picker: each activity that accepts ACTION_SEND with text/plain becomes a row, and
	 * choosing one sends a message built from the app name and store links.
	 */
	private void initShare(){ 	
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
			
		Bundle e = getIntent().getExtras();		
		
		this.app_name = e.getString(SHARE_ALERT_APP_NAME);
		this.app_google_link = e.getString(SHARE_ALERT_GOOGLE_PLAY_APP_LINK );
		// "nolink" is the sentinel that the click handler tests to leave out a store's line.
		if(this.app_google_link == null)
			this.app_google_link = "nolink";
		this.app_samsung_link = e.getString(SHARE_ALERT_SAMSUNG_APPS_APP_LINK);
		if(this.app_samsung_link == null)
			this.app_samsung_link = "nolink";
		this.app_appstore_link = e.getString(SHARE_ALERT_APP_APPSTORE_LINK);
		if(this.app_appstore_link == null)
			this.app_appstore_link = "nolink";
		this.app_windowsphone_link = e.getString(SHARE_ALERT_WINDOWSPHONE_LINK);
		if(this.app_windowsphone_link == null)
			this.app_windowsphone_link = "nolink";
		
		
		
		((TextView)findViewById(R.id.alert_applib_title_label)).setText(getString(R.string.applib_share_alert_title));
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		contentLayout = (RelativeLayout) findViewById(R.id.applib_alert_content);
		
		// The list is created in code and added to the content area, because this type inflates no
		// content layout.
		ListView appList = new ListView(getApplicationContext());
		RelativeLayout.LayoutParams params = 
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		appList.setDivider(null);
	    appList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		appList.setLayoutParams(params);
		
		contentLayout.addView(appList);
		
		// Flag 0 means no filtering, so every matching activity is listed, with one row per
		// ResolveInfo in the order the package manager returns them.
		List<ResolveInfo> l = getPackageManager().queryIntentActivities(sendIntent, 0);
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(AlertActivity.this,R.layout.applib_share_list_element, l.toArray());
		appList.setAdapter(adapter);
		
		appList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				ResolveInfo info = (ResolveInfo) adapter.getItem(position);
				String packageName = info.activityInfo.packageName;
				// Packages whose names contain "android.gm" or "mail" get a subject and an HTML
				// body; for example, with only a Play link set, the body is part1 + "<br />Google
				// Play:<a href=link>name</a>" + part2.
				if(packageName.contains("android.gm") || packageName.contains("mail")){
					String tmp = getString(R.string.applib_share_mail_part1)+
							(app_google_link.equals("nolink")?"":"<br />Google Play:<a href=\""+app_google_link+"\">"+app_name+"</a>")+
							(app_samsung_link.equals("nolink")?"":"<br />Samsung Apps:<a href=\""+app_samsung_link+"\">"+app_name+"</a>")+
							(app_appstore_link.equals("nolink")?"":"<br />AppStore:<a href=\""+app_appstore_link+"\">"+app_name+"</a>")+
							(app_windowsphone_link.equals("nolink")?"":"<br />Windows Phone:<a href=\""+app_windowsphone_link+"\">"+app_name+"</a>")+
							getString(R.string.applib_share_mail_part2);
					intent.putExtra(Intent.EXTRA_SUBJECT, app_name+getString(R.string.applib_share_subject));
	            	intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(tmp));
				}else{
					String tmp = getString(R.string.applib_share_other_part1)+" "+app_name+getString(R.string.applib_share_other_part2)+
							(app_google_link.equals("nolink")?"":"\nGoogle Play:"+app_google_link+"\n")+
							(app_samsung_link.equals("nolink")?"":"\nSamsung Apps:"+app_samsung_link+"\n")+
							(app_appstore_link.equals("nolink")?"":"\nAppStore:"+app_appstore_link+"\n")+
							(app_windowsphone_link.equals("nolink")?"":"\nWindows Phone:"+app_windowsphone_link+"\n")+
							getString(R.string.applib_share_other_part3);
	            	intent.putExtra(Intent.EXTRA_TEXT, tmp);
				}
				// Targeting the exact chosen component sends the intent straight to that app, with
				// no system chooser in between.
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Custom share: same picker as initShare, but the subject and messages come from the extras
	 * instead of being built from store links.
	 */
	private void initShareCustom(){
		findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(R.id.alert_applib_exa_label).setVisibility(View.GONE);
		Bundle e = getIntent().getExtras();	
		
		title = e.getString(SHARE_ALERT_TITLE);
		if(title!=null)
			((TextView)findViewById(R.id.alert_applib_title_label)).setText(title);

		// Index 0 is the empty fallback used as the mail subject when the mail title extra is
		// absent.
		texts = new String[4];
		
		texts[0] = "";
		texts[1] = e.getString(SHARE_DEF_MESSAGE);

		texts[2] = e.getString(SHARE_GMAIL_TITLE);
		texts[3] = e.getString(SHARE_GMAIL_MESSAGE);
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		contentLayout = (RelativeLayout) findViewById(R.id.applib_alert_content);
		
		ListView appList = new ListView(getApplicationContext());
		RelativeLayout.LayoutParams params = 
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		appList.setDivider(null);
	    appList.setCacheColorHint(Color.argb(0, 0, 0, 0));
		appList.setLayoutParams(params);
		
		contentLayout.addView(appList);
		
		List<ResolveInfo> l = getPackageManager().queryIntentActivities(sendIntent, 0);
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(AlertActivity.this,R.layout.applib_share_list_element, l.toArray());
		appList.setAdapter(adapter);
		
		appList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String[] msg = new String[2];
				ResolveInfo info = (ResolveInfo) adapter.getItem(position);
				String packageName = info.activityInfo.packageName;
				if(packageName.contains("android.gm") || packageName.contains("mail")){
					// For mail targets a null mail subject falls back to "" and a null mail body
					// to the default message, which is then parsed as HTML.
					msg[0] = (texts[2]==null)?texts[0]:texts[2];
					msg[1] = (texts[3]==null)?texts[1]:texts[3];
					       
					intent.putExtra(Intent.EXTRA_SUBJECT, msg[0]);
	            	intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg[1]));
				}else{
					// Other targets get only the default message as plain text and no subject.
					msg[1]= texts[1];
	            	intent.putExtra(Intent.EXTRA_TEXT, msg[1]);
				}
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Rows for the free apps list. The last element of items is the shared loader entry until
	 * finishLoading removes it, and both addItem forms insert just before it. Calls must come from
	 * the UI thread and addItem must precede finishLoading, because each call removes the last
	 * element assuming it is the loader.
	 */
	class AsyncAppsAdapter extends BaseAdapter{
		private LinkedList<App4You> items;
		private View loaderView;
		
		/**
		 * Sentinel entry whose progress flag makes getView draw the spinner row instead of an app.
		 */
		private App4You loader = new App4You();
		
		public AsyncAppsAdapter(){
			items = new LinkedList<App4You>();
			items.add(loader);
			loader.progress = true;
		}
		
		@Override
		public int getCount() {
			return (items!=null)?items.size():0;
		}

		@Override
		public App4You getItem(int position) {
			return items!=null?items.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return (items==null)?-1:position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			final App4You item = getItem(pos);
			View row;
			// A progress item gets a freshly inflated spinner row; convertView is not reused, so
			// every call inflates a new row.
			if(item.progress){
				loaderView = getLayoutInflater().inflate(R.layout.applib_alert_progress_element, parent, false);
				row = loaderView;
			}else{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.applib_free_apps_list_element, parent, false);
					
				((TextView)row.findViewById(R.id.applib_free_apps_appname1)).setText(item.appName);
				((TextView)row.findViewById(R.id.applib_free_apps_desc1)).setText(item.appDescr);
				// A non-null bitmap selects the click-app-online analytics action and a resource
				// icon selects the offline one; apart from that, both click handlers behave the
				// same.
				if(item.icon!=null){
					((ImageView)row.findViewById(R.id.applib_free_apps_img1)).setImageBitmap(item.icon);
					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(tracker!=null) 
								tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_APP_ONLINE_ACTION, ""+items.get(pos).getPackageFromLink(), 1L);
			
							if(Settings.isOnline(getApplicationContext())){
								keyClicked = true;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String link = AsyncAppsAdapter.this.items.get(pos).appLink;
								intent.setData(Uri.parse(link));
								startActivity(intent);
								// After the store link opens, A4UInstallVerifier is started with
								// the package taken from the link, and the caller and this dialog
								// are then finished.
								startService(new Intent(AlertActivity.this, A4UInstallVerifier.class)
									.putExtra(A4UInstallVerifier.APP_PACKAGE, items.get(pos).getPackageFromLink()));
								sendBroadcast(new Intent(FINISH_ACTIVITY));
								finish();
							}
							else
								Settings.showAlertOffline(AlertActivity.this);
						}
					});
				}else{
					((ImageView)row.findViewById(R.id.applib_free_apps_img1)).setImageResource(item.imageID);
					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(tracker!=null) 
								tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_CLICK_APP_OFFLINE_ACTION, ""+items.get(pos).getPackageFromLink(), 1L);
			
							if(Settings.isOnline(getApplicationContext())){
								keyClicked = true;
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String link = AsyncAppsAdapter.this.items.get(pos).appLink;
								intent.setData(Uri.parse(link));
								startActivity(intent);
								startService(new Intent(AlertActivity.this, A4UInstallVerifier.class)
									.putExtra(A4UInstallVerifier.APP_PACKAGE, items.get(pos).getPackageFromLink()));
								sendBroadcast(new Intent(FINISH_ACTIVITY));
								finish();
							}
							else
								Settings.showAlertOffline(AlertActivity.this);
						}
					});
				}
			}
			return row;
		}
		
		/**
		 * Takes off the loader entry, appends the app and puts the loader back, so with rows [A,
		 * loader] the result is [A, B, loader].
		 */
		public void addItem(App4You item){
			items.removeLast();		
			items.addLast(item);
			items.addLast(loader);
			notifyDataSetChanged();
		}	
		
		/**
		 * Same as the other form, but builds the App4You from the values bundled in the extras.
		 */
		public void addItem(String appName, String appDescr, String appLink, int iconId){
			items.removeLast();		
			items.addLast(new App4You(appName, appDescr, appLink, iconId));
			items.addLast(loader);
			notifyDataSetChanged();
		}	
		
		/**
		 * Drops the trailing loader entry, which removes the spinner; it must be called only once.
		 */
		public void finishLoading(){
			items.removeLast();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Picks up to two suggested apps from A4UDatabase in the background and falls back to the apps
	 * bundled in the extras; each row goes to the adapter through runOnUiThread.
	 */
	class AsyncAppsLoader extends AsyncTask<Void, Void, Void>{
	
		AsyncAppsAdapter adapter;
		int appID;
		String prefLang;

		public AsyncAppsLoader(AsyncAppsAdapter adapter, int appID) {
			this.adapter = adapter;
			this.appID = appID;
			// Takes the first two characters of the locale string, upper-cased, so "en_US" becomes
			// "EN"; this needs a locale string of at least two characters.
			prefLang = AlertActivity.this.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Two or more filtered database apps add the first two; exactly one adds it plus the
			// first bundled app, and only if the extras are present; no usable database data adds
			// every bundled app.
			int[] appList = A4UDatabase.getApps4Ulist(AlertActivity.this, appID, prefLang);
			boolean internal = false;
			if(appList!=null){
				internal = A4UDatabase.isAppsDataAvailable(AlertActivity.this, appList);
				appList = checkAppsList(appList);
			}
			// Data counts as internal only when the database reports data for the list and
			// checkAppsList leaves at least one id; otherwise the bundled extras are used.
			if(internal && appList!=null && appList.length>0){	
				
				if(appList.length>1){
					App4You app1 = A4UDatabase.getApp(AlertActivity.this, appList[0] ,free_apps_app_type, prefLang);
					App4You app2 = A4UDatabase.getApp(AlertActivity.this, appList[1] ,free_apps_app_type, prefLang);				
					// The runnables are posted in order, so the rows appear in list order before
					// the spinner.
					runOnUiThread(new AddAppRunnable(app1, adapter));
					runOnUiThread(new AddAppRunnable(app2, adapter));				
				}else if(appList.length==1 && 
						free_apps_titls != null &&
						free_apps_descr != null &&
						free_apps_links != null &&
						free_apps_icns != null &&
						free_apps_titls.length>0){
					App4You app1 = A4UDatabase.getApp(AlertActivity.this, appList[0] ,free_apps_app_type, prefLang);
					runOnUiThread(new AddAppRunnable(app1, adapter));
					runOnUiThread(new AddAppRunnable(free_apps_titls[0], free_apps_descr[0], free_apps_links[0], free_apps_icns[0], adapter));	
				}
				
			}else if(free_apps_titls != null &&
					free_apps_descr != null &&
					free_apps_links != null &&
					free_apps_icns != null){
				// Iterates by the titles array length, so the other three arrays must be at least
				// as long.
				for(int i=0; i<free_apps_titls.length; i++)
					runOnUiThread(new AddAppRunnable(free_apps_titls[i], free_apps_descr[i], free_apps_links[i], free_apps_icns[i], adapter));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The rows posted from doInBackground are queued on the main thread before this call,
			// so finishLoading removes the loader entry and not an app row.
			adapter.finishLoading();
			if(tracker!=null) 
				for(App4You i: adapter.items){
					if(!i.progress){
						tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_DISPLAY_ACTION, ""+i.getPackageFromLink(), 1L);
					}
				}
			super.onPostExecute(result);
		}
		
		// drops the apps that are already installed on the device
		private int[] checkAppsList(int[] appList) {
			// Returns null when the database has no packages or when every package is filtered
			// out, and returns the unfiltered list if a step throws.
			int[] tmp = null;
			ArrayList<String> list = A4UDatabase.getAppsPackages(AlertActivity.this, appList);
			if(!list.isEmpty()){
				try {
					List<ApplicationInfo> k;
					k = AlertActivity.this.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
					for (ApplicationInfo packageInfo : k){
						// Only installed packages whose names contain this fixed prefix are
						// compared against the candidates.
						if(packageInfo.packageName.contains("com.examob")){						
							for(int i=0;i<list.size();i++){
								if(list.get(i).contains(packageInfo.packageName)){
									// Decrementing i after the removal rechecks the element that
									// shifted into this index; for example, with [a, b, c] and b
									// installed, c is checked next.
									list.remove(i--);
								}
							}
						}
		            }
					
					if(!list.isEmpty()){
						tmp = new int[list.size()];
						for(int i=0; i<list.size();i++){
							// Filtered packages are mapped back to ids in order, so the result
							// lines up with the remaining package list.
							tmp[i] = A4UDatabase.getAppIdFromPackage(AlertActivity.this,list.get(i));
						}
					}
					return tmp;
				} catch (Exception e) {
					tmp = appList;
				}
			}
			return tmp;
		}
	}
	
	/**
	 * Carries either a ready App4You or the raw values of a bundled app to the UI thread; a
	 * non-null app selects the first addItem form.
	 */
	class AddAppRunnable implements Runnable{

		App4You app;
		AsyncAppsAdapter op;
		
		String appName;
		String appDescr;
		String appLink;
		int icon;
		
		public AddAppRunnable(App4You app, AsyncAppsAdapter op){
			this.app = app;
			this.op = op;
		}
		
		public AddAppRunnable(String appName, String appDescr, String appLink, int iconId, AsyncAppsAdapter op){
			this.appName = appName;
			this.appDescr = appDescr;
			this.appLink = appLink;
			this.icon = iconId;
			this.op = op;
		}
		
		@Override
		public void run() {
			if(app!=null)
				op.addItem(app);
			else
				op.addItem(appName, appDescr, appLink, icon);
		}
		
	}
	
	/**
	 * Lists the ResolveInfo objects of the share targets, showing each one's application label and
	 * icon loaded from the package manager.
	 */
	class ShareIntentListAdapter extends ArrayAdapter<Object>{

		Activity context;
		int layoutId;
		Object[] items;
		boolean[] arrows;
		
		public ShareIntentListAdapter(Activity context, int layoutId,  
				Object[] items) {
			super(context, layoutId, items);
			this.context = context;
			this.items = items;
			this.layoutId = layoutId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The if covers only inflation; the label and icon are set on every call, so recycled
			// rows are refilled with the current position's app.
			if(convertView==null)				
				convertView = getLayoutInflater().inflate(layoutId, parent, false); 
				TextView label = (TextView)convertView.findViewById(R.id.alert_app_name);
				label.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
				
				ImageView image = (ImageView)convertView.findViewById(R.id.alert_app_img);
				image.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
			
			return convertView;
		}
	}
}
