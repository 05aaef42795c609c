// Stand-in for the Google Play games sign-in helper (GameHelper): there is no games service here.
// Nobody is ever signed in; each sign-in (beginUserInitiatedSignIn, or onStart when connect-on-start
// is set) records a SignInFailureReason and calls the listener's onSignInFailed(), synchronously.
package com.rennenia.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	private static final String TAG = "GameHelper";

	public interface GameHelperListener {
		public void onSignInFailed();

		public void onSignInSucceeded();
	}

	/** Why the last sign-in failed: here always because the service is missing. */
	public static class SignInFailureReason {
		private final int serviceErrorCode;

		public SignInFailureReason(int serviceErrorCode) {
			this.serviceErrorCode = serviceErrorCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode=" + serviceErrorCode + ")";
		}
	}

	private Activity activity;
	private final int clients;
	private boolean debugLog = false;
	private boolean connectOnStart = false;
	private GameHelperListener listener;
	private SignInFailureReason signInError;

	public GameHelper(Activity activity, int clients) {
		this.activity = activity;
		this.clients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		debugLog = enabled;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		this.connectOnStart = connectOnStart;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
		if (connectOnStart) signIn();
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSignedIn() {
		return false;
	}

	public GoogleApiClient getApiClient() {
		return null;
	}

	public void beginUserInitiatedSignIn() {
		signIn();
	}

	/** Nobody is signed in, so there is nothing to sign out of. */
	public void signOut() {
	}

	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(activity)
				.setMessage(text)
				.setNeutralButton(android.R.string.ok, null)
				.create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(text)
				.setNeutralButton(android.R.string.ok, null)
				.create();
	}

	public String getInvitationId() {
		return null;
	}

	/** Never connected, so there is nothing to reconnect. */
	public void reconnectClient() {
	}

	public boolean hasSignInError() {
		return signInError != null;
	}

	public SignInFailureReason getSignInError() {
		return signInError;
	}

	private void signIn() {
		signInError = new SignInFailureReason(ConnectionResult.SERVICE_MISSING);
		if (debugLog) Log.d(TAG, "Sign-in failed: no games service here");
		if (listener != null) listener.onSignInFailed();
	}
}
