/*
 * Supplies a ViewPager with four pages, inflated from fixed layouts in the order of PAGES. Each
 * page is added to the container and then passed to the activity, which must implement
 * PagerViewInitialiser or the cast throws ClassCastException. The page view itself is the key
 * object the pager tracks.
 */
package com.rennenia.bmicalculator;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The four calculator pages: BMI, waist to height, body fat and energy expenditure.
 */
public class CustomPagerAdapter extends PagerAdapter {

	private static final int[] PAGES = { R.layout.bmi_page, R.layout.waist_to_height_page,
			R.layout.fat_percentage_page, R.layout.energy_expenditure_page };

	private final Activity activity;

	public CustomPagerAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating with attachToRoot false applies the container's layout params but leaves the
		// adding to the next line, so the page view itself can be returned.
		View page = activity.getLayoutInflater().inflate(PAGES[position], container, false);
		container.addView(page);
		((PagerViewInitialiser) activity).initPagerView(position, page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
