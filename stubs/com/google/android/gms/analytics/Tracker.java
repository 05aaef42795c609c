// Stand-in for Google Analytics' Tracker: instead of sending hits to a server it keeps them,
// in order, for getSentHits(); send() adds the current screen name ("screen") when one is set.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
	private boolean advertisingIdCollection;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public synchronized void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> copy = new HashMap<String, String>();
		if (hit != null) copy.putAll(hit);
		// The real Tracker keeps the screen name under "&cd"; this stub uses "screen".
		if (screenName != null) copy.put("screen", screenName);
		sentHits.add(Collections.unmodifiableMap(copy));
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
	}
}
