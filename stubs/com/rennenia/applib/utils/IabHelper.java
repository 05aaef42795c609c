// Stand-in for the Google Play in-app billing helper (IabHelper): there is no store to pay here.
// Setup succeeds only where the Play Store app ("com.android.vending") is installed; the inventory
// holds the SKUs in OWNED_SKUS (empty unless a test fills it); a purchase flow always fails.
// Listeners are called synchronously.
package com.rennenia.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	public static final int RESPONSE_ITEM_UNAVAILABLE = 4;

	/** The SKUs the store records as owned. Empty; nothing here adds to it, only a test may. */
	public static final Set<String> OWNED_SKUS = new HashSet<String>();

	private static final String STORE_PACKAGE = "com.android.vending";
	private static final int STATE_PURCHASED = 0;

	private final Context context;
	private final String publicKey;
	private boolean setupDone = false;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		IabResult result;
		if (isStoreInstalled()) {
			setupDone = true;
			result = new IabResult(RESPONSE_OK, "Billing is ready.");
		} else {
			setupDone = false;
			result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "No Play Store app here: billing is unavailable.");
		}
		if (listener != null) listener.onIabSetupFinished(result);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		if (listener == null) return;
		if (!setupDone) {
			listener.onQueryInventoryFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing has not been set up."), null);
			return;
		}
		Inventory inventory = new Inventory();
		for (String sku : new HashSet<String>(OWNED_SKUS)) {
			inventory.addPurchase(new Purchase(sku, STATE_PURCHASED));
		}
		listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Owned items listed."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		IabResult result;
		if (!setupDone) {
			result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing has not been set up.");
		} else {
			result = new IabResult(RESPONSE_ITEM_UNAVAILABLE, "Nothing can be bought here: " + sku);
		}
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/** Every call here finishes before it returns, so no operation is ever left in progress. */
	public void flagEndAsync() {
	}

	/** No purchase screen is ever started, so no activity result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
	}

	private boolean isStoreInstalled() {
		try {
			context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
