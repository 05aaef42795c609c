/*
 * Starts MainActivity as Android would, runs each IntentService the start requests, and prints the
 * current page, the four tab buttons and the side menu to standard output. AsyncTasks run inline
 * and started services are drained in a loop, so the main looper needs one drain at the end before
 * the screen is read. Printing walks the view tree through print, which shows only visible views
 * and puts fields in brackets.
 */
package com.rennenia.bmicalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.applib.HttpClientRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import updates.UpdateServer;

/** Starts the app as Android would, with the update-server stand-in, and prints what the screen shows. */
@RunWith(HttpClientRunner.class)
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		UpdateServer.start();
		// Makes each AsyncTask run at once on the calling thread, so its result is there without a
		// background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service;
		// Each started service is taken off the queue, built from its class name and run through
		// create, handleIntent and destroy; the loop goes on until none are left, which also
		// covers services started by one handled here.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
			Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
		}
		// Runs what the tasks and services posted to the main thread before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.customviewpager);
		// The page number is counted from 1.
		System.out.println("== Page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
		print(pager.getChildAt(pager.getCurrentItem()));
		System.out.println("== Tabs");
		for (int id : new int[] { R.id.first_button, R.id.second_button, R.id.third_button, R.id.fourth_button }) {
			print(activity.findViewById(id));
		}
		System.out.println("== Menu");
		ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			// Null entries in the menu adapter are skipped.
			if (item != null) System.out.println(item);
		}
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// EditText comes before TextView because it is one; an empty field shows its hint instead,
		// both in brackets.
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("[" + (field.length() > 0 ? field.getText() : field.getHint()) + "]");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
