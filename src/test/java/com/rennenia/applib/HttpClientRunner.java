package com.rennenia.applib;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's Apache HTTP client whole: android-all carries a few legacy
 * org.apache.http classes (its SSLSocketFactory among them) that don't fit httpclient 4.5.14,
 * so that package is left to the test classpath, where httpclient comes first. HTTPS needs it.
 */
public class HttpClientRunner extends RobolectricTestRunner {

	public HttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * Called for each test method; it keeps the configuration super builds and only adds the two
	 * exclusions.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the class as well: Robolectric tells its sandboxes apart by classes, not by packages
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
