/*
 * Lets an activity report the identifier of its background sound.
 */
package com.rennenia.applib.activity;

public interface IBackgroundSoundActivity {
	int getBackgroundSoundID();
}
