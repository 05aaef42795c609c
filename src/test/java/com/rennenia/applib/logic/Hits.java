package com.rennenia.applib.logic;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** The hits that the app's analytics tracker was sent, oldest first. */
public final class Hits {

	private Hits() {
	}

	public static List<Map<String, String>> sent(Context context) {
		return AppLibTracker.getInstance(context).getTracker(AppLibTracker.TrackerName.APP_TRACKER).getSentHits();
	}

	public static Map<String, String> last(Context context) {
		List<Map<String, String>> hits = sent(context);
		// Throws when no hit has been sent yet.
		return hits.get(hits.size() - 1);
	}
}
