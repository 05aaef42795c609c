// Stand-in for Google+'s PlusOneButton: an empty view that keeps the url it is initialized with.
package com.google.android.gms.plus;

import android.content.Context;
import android.view.View;

public class PlusOneButton extends View {
	private String url;

	public PlusOneButton(Context context) {
		super(context);
	}

	public void initialize(String url, int requestCode) {
		this.url = url;
	}
}
