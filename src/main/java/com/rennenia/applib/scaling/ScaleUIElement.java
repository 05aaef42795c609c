package com.rennenia.applib.scaling;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Sizes views relative to the screen width cached by getDisplaySize.
 */
public class ScaleUIElement {

	private int screenWidth;
	private int screenHeight;

	public ScaleUIElement() {

	}

	/*
	 * Returns screen width and height in pixels
	 */
	public int [] getDisplaySize(Activity activity, int screenWidth, int screenHeight) {

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// fitView reads these cached fields, so getDisplaySize must run first; until then both are
		// 0.
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		Log.d("SLEEP_SHEEP", "width: " + screenWidth);
		Log.d("SLEEP_SHEEP", "height: " + screenHeight);

		int [] screenSizeWH = {screenWidth, screenHeight};

		return screenSizeWH;
	}

	/**
	 * Returns the computed target width even when the view kept the image's own size.
	 */
	public int fitView(Resources r, View v, double screenPortion, int drawable, boolean fitHeightOnly,boolean enforceScale, boolean widthOnly){

		//params for specified view
		ViewGroup.LayoutParams params = v.getLayoutParams();
		
		//params for specified image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(r, drawable, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// Example: screen 1080 px, portion 0.5, image 270 px wide gives scale 2.0.
		double scale = screenWidth * screenPortion / width;

		int newWidth;
		int newHeight;
		//auto scale - only downscale
		if (!widthOnly)
			newHeight = (int) (height * scale);
		else
			newHeight = height;
		// fitHeightOnly ignores screenPortion and uses the full screen width.
		if (!fitHeightOnly){
			newWidth = (int) (screenWidth * screenPortion);
		}
		else
			newWidth = screenWidth;
		
		//enforceScale - set manual width only downscale, auto scale UP and DOWN
		if (options.outWidth > newWidth || enforceScale){
			// Taken when the image is wider than the target or enforceScale is set; with widthOnly
			// the height stays unscaled.
			params.height = newHeight;
			params.width = newWidth;
			v.setLayoutParams(params);
		} else {
			//set original size of image
			params.height = options.outHeight;
			params.width = options.outWidth;
			v.setLayoutParams(params);
		}
		return newWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Function which adds margins to selected View
	 * @param 	view margins will be added to param
	 * @param 	leftMargin margin value for left border
	 * @param 	topMargin margin value for top border
	 * @param 	rightMargin margin value for right border
	 * @param 	bottomMargin margin value for bottom border
	 */
	public void addMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin){

		// The view's params must be RelativeLayout.LayoutParams, or this cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

		// -1 means leave that margin unchanged.
		if(bottomMargin != -1) {
			params.bottomMargin = bottomMargin;
		}

		if(topMargin != -1) {
			params.topMargin = topMargin;
		}

		if(leftMargin != -1) {
			params.leftMargin = leftMargin;
		}

		if(rightMargin != -1) {
			params.rightMargin = rightMargin;
		}

		view.setLayoutParams(params);
	}
}
