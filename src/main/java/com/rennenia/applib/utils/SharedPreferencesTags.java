/*
 * Holds the name and access mode used to open shared preferences.
 */
package com.rennenia.applib.utils;

public class SharedPreferencesTags {
	public static final String NAME = "com.rennenia.applib: SHARED PREFERENCES";
	public static final int MODE = 0;
}
