/*
 * Base activity that wraps a subclass layout inside a left navigation drawer. onCreate(Bundle,
 * int) sets the drawer layout, builds the drawer list, inflates getContentFrameLayout() into the
 * content frame, then enables the ad banner and calls onPostSetContentView, so subclass views can
 * be found once it returns. Drawer entries open a settings or about dialog or call share,
 * other-apps and remove-ads actions of the parent class. isDrawerOpen is updated alongside the
 * open and close calls made here.
 */
package com.rennenia.bmicalculator;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.applib.activity.ParentMainActivity;
import com.rennenia.applib.logic.Settings;

public abstract class NavigationDrawerActivity extends ParentMainActivity {
	/**
	 * Set only by showMenu, onBackPressed and selectItem; no drawer listener updates it.
	 */
	protected boolean isDrawerOpen;

	protected void onCreate(Bundle savedInstanceState, int features) {
		super.onCreate(savedInstanceState, features);
		// The drawer layout must be set before initDrawer and inflateLayout, because both look up
		// views inside it.
		setContentView(R.layout.drawer_layout);
		initDrawer();
		inflateLayout();
		enableFeature(FEATURE_INIT_ADBANNER);
		onPostSetContentView();

	}

	private void inflateLayout() {

		ViewGroup content = (ViewGroup) findViewById(R.id.content_frame);
		LayoutInflater li = this.getLayoutInflater();
		// attachToRoot is true, so the subclass layout is added straight into content_frame.
		li.inflate(getContentFrameLayout(), content, true);

	}

	public abstract int getContentFrameLayout();

	public void onBackPressed() {
		// Back first closes an open drawer and only leaves the screen when the drawer is already
		// closed.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
			isDrawerOpen = false;
		} else {
			super.onBackPressed();
		}
	}

	private ListView drawerList;
	private String[] menuItems;
	private int[] menuIcons;
	protected DrawerLayout drawerLayout;

	private void initDrawer() {

		// Labels and icons must stay in the same order; because of the header row, list positions
		// 1 to 5 in selectItem match array indices 0 to 4.
		menuItems = new String[] {
				getResources()
						.getString(R.string.applib_sidemenu_settings_button),
				getResources().getString(
						R.string.applib_sidemenu_about_us_button),
				getResources().getString(
						R.string.applib_sidemenu_otherapps_button),
				getResources()
						.getString(R.string.applib_sidemenu_share_button),
				getResources().getString(
						R.string.applib_sidemenu_remove_ads_button) };

		menuIcons = new int[] { R.drawable.settings, R.drawable.about_us_ic,
				R.drawable.otherapps, R.drawable.share_ic, R.drawable.shop };

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		LayoutInflater inflater = getLayoutInflater();
		final ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.header, drawerList, false);
		final ViewGroup footer = (ViewGroup) inflater.inflate(
				R.layout.footer, drawerList, false);

		// Header and footer are added as non-selectable rows before setAdapter, which older
		// ListView versions require.
		drawerList.addHeaderView(header, null, false);
		drawerList.addFooterView(footer, null, false);
		NavigationDrawerArrayAdapter adapter = new NavigationDrawerArrayAdapter(
				this, menuItems, menuIcons);
		// Set the adapter for the list view
		drawerList.setAdapter(adapter);
		// Set the list's click listener
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		isDrawerOpen = false;
	}

	private void showAboutUs() {
		LayoutInflater inflater = this.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.about_us_layout,
				new LinearLayout(getApplicationContext()));

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// Builds the label, the package versionName, a dot and the integer resource, for
			// example versionName "1.2" with resource 5 gives "<label> 1.2.5".
			String ver = getString(R.string.applib_version_nr) + " "
					+ pInfo.versionName + "."
					+ getResources().getInteger(R.integer.applib_version);
			((TextView) dialoglayout.findViewById(R.id.version)).setText(ver);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the dialog still opens without the version text.
			e.printStackTrace();
		}

		Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialoglayout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

	}

	private void showSettingsMenu() {
		LayoutInflater inflater = this.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.settings_layout,
				new LinearLayout(getApplicationContext()));

		Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialoglayout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		CheckBox analytics = (CheckBox) dialoglayout
				.findViewById(R.id.analytics);
		// The checkbox mirrors the stored analytics flag, which counts as on when it was never
		// set.
		if (Settings.isAnalyticsOn(this, true)) {
			analytics.setChecked(true);
		} else {
			analytics.setChecked(false);
		}
		dialog.show();

	}

	/**
	 * Called from the settings layout; the new state is written to Settings right away, and only
	 * the analytics id is handled.
	 */
	public void onCheckboxClicked(View view) {

		boolean checked = ((CheckBox) view).isChecked();

		switch (view.getId()) {
		case R.id.analytics:
			Settings.setAnalyticsOn(this, checked);

			break;
		}
	}

	/** Handles a click on a side menu entry (position 0 is the header). */
	private void selectItem(int pos) {

		// Entries 1 to 5 are settings, about, other apps, share and remove ads; any other position
		// just closes the drawer.
		if (pos == 1) {
			showSettingsMenu();
		}

		if (pos == 2) {
			showAboutUs();
		}
		if (pos == 3) {

			otherApps();
		}

		if (pos == 4) {
			// Shares the app name with the store link supplied by the parent class.
			Settings.share(this, appName(), getGooglePlayLink());

		}
		if (pos == 5) {

			buyAdblock();
		}

		// The drawer is closed after every click, whichever entry was chosen.
		drawerLayout.closeDrawer(Gravity.LEFT);
		isDrawerOpen = false;

	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Opens the drawer from a layout button and records the open state.
	 */
	public void showMenu(View view) {
		drawerLayout.openDrawer(Gravity.LEFT);
		isDrawerOpen = true;

	}

	/**
	 * Forwards to the parent class's fblike.
	 */
	public void like(View view) {
		fblike();

	}

}
