/*
 * Drives the app's main screen: a four-page ViewPager whose pages are filled by a MainPresenter, a
 * side drawer menu, a sized ad banner, and about, settings, loader and rate-us dialogs. onCreate
 * sets the layout and pager, creates the presenter, initialises FileManager, starts the presenter,
 * and then runs initSession. initSession counts launches, stores the first-launch time, may
 * schedule the rate-us dialog and registers a broadcast receiver. Shared preferences carry state
 * between launches, and the keys APP_OPEN_TIME, APP_FIRST_ENTER_TIME, RATE_US_SHOWN and
 * RATE_US_CANCELED decide which drawer items exist. The same numeric menu ids are used both when
 * building the menu and in onMenuAction.
 */
package com.rennenia.bmicalculator.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.rennenia.bmicalculator.R;

import libs.common.applib.activity.BaseActivity;
import libs.common.applib.prefs.PreferenceHelper;
import libs.common.applib.sidemenu.SideMenuHeader;
import libs.common.applib.sidemenu.SideMenuItem;
import libs.common.bmi.listeners.AboutUsCloseListener;
import libs.common.bmi.listeners.MailLinkClickListener;
import libs.common.bmi.listeners.SettingsCloseListener;
import libs.common.bmi.listeners.RateUsDialogRunnable;
import libs.common.bmi.listeners.PageChangeListener;
import libs.common.bmi.adapter.MainPagerAdapter;
import libs.common.bmi.receiver.RateUsReceiver;
import libs.common.bmi.presenter.FileManager;
import libs.common.bmi.presenter.MainPresenter;
import libs.common.bmi.view.MainView;

import com.google.android.gms.ads.AdRequest;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements MainView {

    public MainPresenter presenter;
    /**
     * Set to null by dismissLoader after closing, so a second dismissLoader call does nothing.
     */
    public Dialog loaderDialog;
    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    /**
     * -1 matches no view id, so the first radio tap always counts as a change and is tracked.
     */
    public int checkedRadioId = -1;
    public Dialog aboutUsDialog;
    /**
     * Registered in initSession and unregistered in onDestroy; onDestroy relies on initSession
     * having run during onCreate.
     */
    public RateUsReceiver rateUsReceiver;

    /**
     * Only the latest dialog is held in loaderDialog, which is what dismissLoader closes; the
     * dialog cannot be cancelled by the user.
     */
    @Override public void showLoader() {
        loaderDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content is added.
        loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loaderDialog.setCancelable(false);
        loaderDialog.setContentView(R.layout.loader_layout);
        loaderDialog.show();
    }

    @Override
    public boolean shouldShowAds() {
        return true;
    }

    @Override
    public void onAdvertLayout() {
        // The layout may have no advert view, and premium users keep the layout's own height;
        // otherwise the existing params are changed in place before the base class lays the ad
        // out.
        View advertView = findViewById(R.id.advert);
        if (advertView != null && !PreferenceHelper.isPremium(this)) {
            ViewGroup.LayoutParams layoutParameters = advertView.getLayoutParams();
            layoutParameters.height = getAdvertHeight();
        }
        super.onAdvertLayout();
    }

    @Override
    public AdRequest buildAdRequest() {
        return super.buildAdRequest();
    }

    @Override
    public AdRequest buildInterstitialAdRequest() {
        return super.buildInterstitialAdRequest();
    }

    /**
     * Removing 1400 first and then putting it back rebuilds the about-us item with the true flag;
     * an inactive 1500 rate-us item is added as well; the pro variant gets neither.
     */
    public void addAdsMenuItems() {
        if (!PreferenceHelper.isProVariant(this)) {
            // 1400: "about us" menu item
            removeMenuItem(1400);
            putMenuItem(1400, createMenuItem(
                            R.drawable.applib_ic_about_us,
                            R.string.applib_sidemenu_about_us_button,
                            true)
            );
            SideMenuItem.Builder builder = SideMenuItem.Builder.with(this);
            builder.setActive(false);
            // 1500: "rate us" menu item
            putMenuItem(1500, builder.build());
        }
    }

    /**
     * Chooses the banner height from screen height in dp: above 720 dp gives 90, below 400 gives
     * 32, otherwise 50, converted back to pixels. Example: 1920 px at density 3.0 is 640 dp, so 50
     * dp, which is 150 px.
     */
    public final int getAdvertHeight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp > 720 ? 90 : dp < 400 ? 32 : 50, displayMetrics));
    }

    /**
     * Undoes addAdsMenuItems for the non-pro variant by dropping 1400 and 1500 and re-adding 1400
     * with the false flag; the pro variant only loses the 995 item.
     */
    public void updateMenuItems() {
        if (PreferenceHelper.isProVariant(this)) {
            removeMenuItem(995);
        } else {
            removeMenuItem(1400);
            removeMenuItem(1500);
            putMenuItem(1400, createMenuItem(
                            R.drawable.applib_ic_about_us,
                            R.string.applib_sidemenu_about_us_button,
                            false)
            );
        }
    }

    public void showAboutUs() {
        aboutUsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        aboutUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        aboutUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutUsDialog.setContentView(R.layout.alert_aboutus);

        // Version text is the label, versionName, a dot and the applib_version integer; if the
        // package lookup fails, the view keeps its layout text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String txt = getString(R.string.applib_version_nr) + " " + info.versionName + "." + getResources().getInteger(R.integer.applib_version);
            TextView tv = (TextView) aboutUsDialog.findViewById(R.id.about_us_ver);
            tv.setText(txt);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        aboutUsDialog.findViewById(R.id.about_us_close).setOnClickListener(new AboutUsCloseListener(this));
        // The whole address is underlined so it reads as a link; the tap is handled by
        // MailLinkClickListener with the same string.
        TextView tv = (TextView) aboutUsDialog.findViewById(R.id.about_us_main_mail);
        String mailAddr = getResources().getString(R.string.mail_addr);
        SpannableString text = new SpannableString(mailAddr);
        text.setSpan(new UnderlineSpan(), 0, mailAddr.length(), 0);
        tv.setText(text);
        tv.setOnClickListener(new MailLinkClickListener(this, mailAddr));

        aboutUsDialog.setCancelable(true);
        aboutUsDialog.show();
    }

    /**
     * Every condition must hold: non-pro variant, a stored first-launch time, more than 20 hours
     * (72,000,000 ms) since then, a positive open count, rate-us enabled, and not yet shown.
     * Example: first launch at time t, and a later launch at t plus 21 hours passes. The first
     * launch itself fails the check, because initSession stores the time just before calling this.
     */
    public final void maybeShowRateUs() {
        if (!PreferenceHelper.isProVariant(this)) {
            long firstEnterTime = PreferenceHelper.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0);
            if (firstEnterTime != 0 && (System.currentTimeMillis() - firstEnterTime) > TimeUnit.HOURS.toMillis(20) && PreferenceHelper.getPreferences(this).getInt("APP_OPEN_TIME", 0) > 0) {
                // At least 20 hours since the first run: offer the rate-us dialog once
                if (isRateUsEnabled() &&
                        !PreferenceHelper.getPreferences(this).getBoolean("RATE_US_SHOWN", false)) {
                    // The dialog is posted 2 s later on this thread's looper, while RATE_US_SHOWN
                    // is written at once, so it is never scheduled again even if the runnable
                    // never runs.
                    new Handler().postDelayed(new RateUsDialogRunnable(this), 2000);
                    PreferenceHelper.getPreferences(this).edit().putBoolean("RATE_US_SHOWN", true).apply();
                }
            }
        }
    }

    @Override
    public void dismissLoader() {
        // Exceptions from dismiss are swallowed, and the reference is cleared either way.
        if (loaderDialog != null) {
            if (loaderDialog.isShowing()) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                }
            }
            loaderDialog = null;
        }
    }

    @Override
    public void dispatchPresenterAction(int actionId, View view) {
        // actionId is the page index 0 to 3; any other value is ignored.
        switch (actionId) {
            case 0:
                presenter.initFirstPage(view);
                break;
            case 1:
                presenter.initSecondPage(view);
                break;
            case 2:
                presenter.initThirdPage(view);
                break;
            case 3:
                presenter.initFourthPage(view);
                break;
        }
    }

    @Override
    public void onMenuAction(int menuId) {
        // The base class sees every id first; 1500 and 995 both open the rate-us dialog, and other
        // ids are handled only by the base.
        super.onMenuAction(menuId);
        switch (menuId) {
            case 1000: // settings
                showSettings();
                break;
            case 1500: // rate us
            case 995: // show rate us
                showRateUsDialog();
                break;
            case 1400: // about us
                showAboutUs();
                break;
        }
    }

    @Override
    public SideMenuHeader createDrawerHeader() {
        SideMenuHeader.Builder headerBuilder =
                new SideMenuHeader.Builder(this, R.drawable.ic_launcher, R.string.app_name);
        headerBuilder.setBackgroundColor(ContextCompat.getColor(this, R.color.menu));
        headerBuilder.setTextColor(Color.WHITE);
        return headerBuilder.build();
    }

    @Override
    public SparseArray<SideMenuItem> getMenuItems() {
        // Premium removes the 1100 item. The 995 item is added only for premium with rate-us
        // enabled and RATE_US_CANCELED true, which is also what an unset key reads as.
        SparseArray<SideMenuItem> menuItems = super.getMenuItems();
        if (PreferenceHelper.isPremium(this)) {
            // 1100: full version menu item
            menuItems.remove(1100);
        }
        if (PreferenceHelper.isPremium(this) && isRateUsEnabled()) {
            if (PreferenceHelper.getPreferences(this).getBoolean("RATE_US_CANCELED", true)) {
                menuItems.append(995, SideMenuItem.Builder.with(this).build());
            }
        }
        return menuItems;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // The base activity runs its own creation with these startup parameters
        super.initActivity(savedInstanceState, 1909, 0, 0);
        // The content view must exist before setupViewPager looks up the pager, and FileManager is
        // initialised before presenter.start runs.
        setContentView(R.layout.activity_main);
        setupViewPager();
        presenter = new MainPresenter(this);
        FileManager.init(getApplicationContext());
        presenter.start();
        initSession();
    }

    public final void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(this);
        viewPager = (ViewPager)findViewById(R.id.customviewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        // A limit of 4 keeps all four pages alive, so switching tabs does not destroy page views
        // or their state.
        viewPager.setOffscreenPageLimit(4);
    }

    public final void initSession() {
        // Incremented on every onCreate, so activity recreation also counts as an open.
        int numberOfTimesAppHasOpened = PreferenceHelper.getPreferences(this).getInt("APP_OPEN_TIME", 0);
        PreferenceHelper.getPreferences(this).edit().putInt("APP_OPEN_TIME", numberOfTimesAppHasOpened + 1).apply();

        Long firstEnterTime = PreferenceHelper.getPreferences(this).getLong("APP_FIRST_ENTER_TIME", 0);
        if (firstEnterTime == 0) {
            PreferenceHelper.getPreferences(this).edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis()).apply();
        }

        maybeShowRateUs();
        // Runs once the rate-us dialog has been flagged shown and RATE_US_CANCELED is true or
        // unset.
        if (PreferenceHelper.getPreferences(this).getBoolean("RATE_US_SHOWN", false) &&
                PreferenceHelper.getPreferences(this).getBoolean("RATE_US_CANCELED", true)) {
            addAdsMenuItems();
        }

        // Register the rate-us broadcast receiver
        IntentFilter filter = new IntentFilter();
        // These actions are the broadcasts RateUsReceiver reacts to; a new receiver is registered
        // on each onCreate and released in onDestroy.
        filter.addAction("broadcast_rate_us_rated_clicked");
        filter.addAction("broadcast_rate_us_cancel_clicked");
        filter.addAction("broadcast_rate_us_low_rate_clicked");
        rateUsReceiver = new RateUsReceiver(MainActivity.this);
        registerReceiver(rateUsReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Releases the receiver from initSession and stops the presenter before the base teardown.
        unregisterReceiver(rateUsReceiver);
        presenter.stop();
        super.onDestroy();
    }

    @Override public void onPause() {
        // The presenter is stopped on every pause but started only in onCreate, so resuming does
        // not restart it here.
        presenter.stop();
        super.onPause();
    }

    public void showMenu(View view) {
        getDrawer().openDrawer(Gravity.START);
    }

    public void onCheckboxClicked(View view) {
        // Only the analytics box is handled, and the new state is stored at once.
        boolean checked = ((CheckBox) view).isChecked();
        switch(view.getId()) {
            case R.id.analytics:
                PreferenceHelper.setAnalyticsEnabled(this, checked);
                break;
        }
    }

    public void onRadioButtonClicked(View view) {
        // A tap is tracked only when it differs from the last pressed button; the four buttons map
        // to pages 0 to 3.
        if (view.getId() != checkedRadioId) {
            trackUserAction(2, true, null);
        }
        switch (view.getId()) {
            case R.id.first_button:
                viewPager.setCurrentItem(0);
                break;
            case R.id.second_button:
                viewPager.setCurrentItem(1);
                break;
            case R.id.third_button:
                viewPager.setCurrentItem(2);
                break;
            case R.id.fourth_button:
                viewPager.setCurrentItem(3);
                break;
        }
        // Updated even for ids the switch does not match.
        checkedRadioId = view.getId();
    }

    public final void showSettings() {
        // The two-argument inflate attaches the layout to the new LinearLayout and returns that
        // wrapper, which becomes the dialog content; findViewById still reaches the inner views.
        View view = getLayoutInflater().inflate(R.layout.settings_layout, new LinearLayout(getApplicationContext()));
        Dialog settingsDialog = new Dialog(this, android.R.style.Theme_Dialog);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(view);
        settingsDialog.setCancelable(true);
        settingsDialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.settings_close).setOnClickListener(new SettingsCloseListener(this, settingsDialog));
        CheckBox analyticsMode = (CheckBox) view.findViewById(R.id.analytics);
        // The box shows the stored analytics setting each time the dialog opens.
        if (PreferenceHelper.isAnalyticsEnabled(this, true)) {
            analyticsMode.setChecked(true);
        } else {
            analyticsMode.setChecked(false);
        }
        settingsDialog.show();
    }

    public void onChangeGenderClicked(View view) {
        // The gender toggle is handled by the presenter with the tapped view.
        presenter.onChangeGenderClicked(view);
    }

}
