/*
 * Hosts a four-page ViewPager of calculators inside the drawer-based parent activity and hands
 * page setup and input storage to a CalcController. onCreate builds the pager, creates the
 * controller, gives Calculator the application context and then restores saved values.
 * initPagerView, the PagerViewInitialiser callback, maps a page position to the matching
 * controller init method. Values are saved again in onPause and onDestroy. When a Settings counter
 * allows it, an interstitial ad starts loading five seconds after creation and is shown as soon as
 * it has loaded.
 */
package com.rennenia.bmicalculator;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rennenia.applib.logic.Settings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends NavigationDrawerActivity implements
		PagerViewInitialiser {
	/**
	 * Page indices of the pager; initPagerView and onRadioButtonClicked both branch on these
	 * values.
	 */
	public static final int FIRST_TAB = 0;
	public static final int FOURTH_TAB = 3;
	public static final int SECOND_TAB = 1;
	public static final int THIRD_TAB = 2;
	CustomPagerAdapter adapter;
	private ViewPager myPager;
	private CalcController controller;
	private InterstitialAd interstitial;
	/**
	 * Runs the delayed ad load on the main thread; onDestroy clears its queue so initIntersitial
	 * cannot run after the activity is gone.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature flags are OR-ed into one bit mask for the parent onCreate, which sets up the
		// drawer and inflates this activity's layout into it.
		super.onCreate(savedInstanceState, FEATURE_GOOGLE_PLUS | FEATURE_IAP | FEATURE_RATE_US_ALERT
				| FEATURE_A4U_ALERT | FEATURE_SERVER_UPDATE_A4U);
		initPager();
		initTabs();
		controller=new CalcController(this);
		Calculator.setContext(getApplicationContext());
		controller.getSavedValues();
		
		// Settings.countingTrigger decides from the "INTERSITIAL" key and a count of 1 whether the
		// ad is loaded this time, and the load is then delayed by 5000 ms.
		if(Settings.countingTrigger(this, "INTERSITIAL", 1)){
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  initIntersitial();
			  }
			}, 5000);
		}
		
	}

	

	

	@Override
	protected void onPause() {
		controller.saveValues();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dropping every pending callback stops a still-queued ad load from running after destroy.
		handler.removeCallbacksAndMessages(null);
		controller.saveValues();
		super.onDestroy();
	}

	/**
	 * Handler for the tab radio buttons; it only moves the pager, and unknown ids are ignored.
	 */
	public void onRadioButtonClicked(View view) {
		switch (view.getId()) {
		case R.id.first_button:
			myPager.setCurrentItem(FIRST_TAB);
			break;
		case R.id.second_button:
			myPager.setCurrentItem(SECOND_TAB);
			break;
		case R.id.third_button:
			myPager.setCurrentItem(THIRD_TAB);
			break;
		case R.id.fourth_button:
			myPager.setCurrentItem(FOURTH_TAB);
			break;

		default:
			break;
		}
	}

	private void initPager() {

		adapter = new CustomPagerAdapter(this);

		myPager = (ViewPager) findViewById(R.id.customviewpager);

		myPager.setAdapter(adapter);
		myPager.setCurrentItem(FIRST_TAB);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With four pages, a limit of 4 keeps every page alive, so each page view is set up once
		// and the controller's references to its widgets stay valid.
		myPager.setOffscreenPageLimit(4);
	}

	@Override
	public void initPagerView(int position, View v) {
		switch (position) {
		case FIRST_TAB:

			controller.initBmiCalculatorPage(v);

			break;
		case SECOND_TAB:

			controller.initWaistToHeightPage(v);

			break;
		case THIRD_TAB:

			controller.initFatPercentagePage(v);

			break;
		case FOURTH_TAB:

			controller.initEnergyExpenditiurePage(v);

			break;
		default:
			break;

		}

	}

	private void initTabs() {
	}

	private void initIntersitial() {
		// The listener is attached right after loadAd, and onAdLoaded shows the ad as soon as
		// loading finishes.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getIntersitialAdMobUnitID());

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	public void displayInterstitial() {
		// Guard so show is only called on a loaded ad.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	protected String getIntersitialAdMobUnitID() {

		return getString(R.string.applib_interstitial_id);
	}

	@Override
	public int getContentFrameLayout() {
		return R.layout.activity_main;
	}

	public void onChangeGenderClicked(View v) {
		controller.onChangeGenderClicked(v);
	}
}
