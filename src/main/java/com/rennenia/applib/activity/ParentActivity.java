/*
 * Abstract layer over BaseActivity that adds no behaviour of its own.
 */
package com.rennenia.applib.activity;

public abstract class ParentActivity extends BaseActivity {
	
}
