// Stand-in for Google Analytics' HitBuilders: builders that put a hit's fields into a plain map
// (keys "type", "category", "action", "label", "value").
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	private HitBuilders() {
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			// This stub stores plain keys such as "type" and "category", whereas the real Google
			// Analytics builders use parameter keys such as "&t" and "&ec".
			hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("value", Long.toString(value));
			return this;
		}

		public EventBuilder setAll(Map<String, String> fields) {
			if (fields != null) hit.putAll(fields);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	public static class AppViewBuilder {
		public AppViewBuilder() {
		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}
}
