// Stand-in for the Google Play in-app billing helper's IabResult: a response code (0 = success)
// and a message.
package com.rennenia.applib.utils;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Kept as given, unlike the billing helper, which appends the response's description.
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
