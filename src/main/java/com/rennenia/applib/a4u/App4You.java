/*
 * Holder for one recommended app card: title, description, store link and an icon given as a
 * bitmap or as an image ID. The no-argument constructor leaves progress true, while both other
 * constructors set it false.
 */
package com.rennenia.applib.a4u;

import android.graphics.Bitmap;

public class App4You {
	public String appName;
	public String appDescr;
	public String appLink;
	public Bitmap icon;
	public int imageID;
	public boolean progress = true;

	public App4You(String label, String yourDescr, String marketlink,
			Bitmap icon) {
		appName = label;
		appDescr = yourDescr;
		appLink = marketlink;
		this.icon = icon;
		progress = false;
	}

	public App4You(String label, String yourDescr, String marketlink, int imageID) {
		appName = label;
		appDescr = yourDescr;
		appLink = marketlink;
		this.imageID = imageID;
		progress = false;
	}

	public App4You() {
	}

	public String getPackageFromLink() {
		String out;
		try {
			int index = appLink.indexOf("com.examob");
			if (index > 0) {
				out = appLink.substring(index);
				return out;
			} else {
				return appName;
			}
		} catch (Exception e) {
			return appName;
		}
	}
}
