/*
 * Callback contract through which the pager passes each page's position and view to its host for
 * setup.
 */
package com.rennenia.bmicalculator;

import android.view.View;

public interface PagerViewInitialiser {

	public void initPagerView(int position, View v);

}
