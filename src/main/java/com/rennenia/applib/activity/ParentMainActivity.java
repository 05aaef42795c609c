package com.rennenia.applib.activity;

import android.os.Bundle;

public abstract class ParentMainActivity extends ParentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 51);
	}
}
