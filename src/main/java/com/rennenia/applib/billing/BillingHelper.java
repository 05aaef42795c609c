/*
 * Wraps an IabHelper to sell one remove-ads product and mirror its ownership into
 * Settings.setAdBlocked. The constructor checks Google Play services once and caches the outcome
 * in billing_supported, which gates the public calls. bindService creates the helper and, after
 * asynchronous setup succeeds, queries the inventory for that SKU; queryFinishedListener and
 * purchaseFinishedListener then update the ad-blocked flag and notify the optional
 * BillingListener. Callers run bindService before launchPurchaseFlow, forward results through
 * handleActivityResult and release the helper with unbindService; context must be an Activity for
 * purchases and update prompts.
 */
package com.rennenia.applib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.utils.IabHelper;
import com.rennenia.applib.utils.IabResult;
import com.rennenia.applib.utils.Inventory;
import com.rennenia.applib.utils.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class BillingHelper {
    private final String TAG = "BillingHelper";
    private Context context;

    /**
     * Gates all logging and is false until setDebug is called, so the constructor never logs.
     */
    private boolean debug;
    /**
     * Written only by isBillingSupported.
     */
    private boolean billing_supported = false;

    public static String BILLING_NOT_SUPPORTED_TRIGGER = "billing_trigger";
    /**
     * Cleared when helper setup fails; unbindService disposes the helper only while this is true.
     */
    protected boolean isSetup = true;

    // Google Play services availability result
    private int result_code;

    private IabHelper iabHelper;
    private String skuRemoveAds;
    private String publicKey;
    private BillingListener listener;
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    /**
     * Optional callbacks: a reconnect request when a purchase is asked for while unbound,
     * ownership changes for the SKU, and the end of an inventory query that did not fail.
     */
    public static interface BillingListener {
        public void onRequestSynchronousConnection();

        public void onPurchaseStateChange(String sku, boolean isActive);
        public void onFinishSynchronousConnection(boolean success);
    }

    public BillingHelper(Context context, BillingConfig conf) {
        this(context, conf, null);
    }

    public BillingHelper(Context context, BillingConfig conf,
                         BillingListener listener) {
        this.context = context;
        isSetup = true;
        skuRemoveAds = conf.getAdBlockSKU();
        publicKey = conf.getPublicKey();
        this.listener = listener;

        // Runs before any other call so billing_supported is known; a null context leaves it
        // false.
        isBillingSupported();

        if (!billing_supported) {
            if (debug) {
                Log.d(TAG, "Billing not supported!");
            }
        }
    }

    public void bindService() {
        if (!billing_supported) {
            if (debug) {
                Log.d(TAG, "Billing not supported!");
            }
            return;
        }
        if (debug) {
            if (debug)
                Log.d(TAG, "initGooglePlayBillingService()");
        }
        iabHelper = new IabHelper(context, publicKey);
        // Setup result arrives later in this callback; on success the inventory query for the
        // remove-ads SKU starts with its first argument set to true.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    if (debug)
                        Log.d(TAG, "Problem setting up In-app Billing: "
                                + result);
                    isSetup = false;
                } else {
                    isSetup = true;
                    ArrayList<String> additionalSkuList = new ArrayList<String>();
                    additionalSkuList.add(skuRemoveAds);

                    // Any exception while starting the query is swallowed, leaving the ad-blocked
                    // flag and listener untouched.
                    try {
                        iabHelper.queryInventoryAsync(true, additionalSkuList,
                                queryFinishedListener);
                    } catch (Exception e) {
                        if (debug) {
                            Log.d(TAG, "Sth's null - query Inventory failed");
                        }
                    }
                }
            }
        });
    }

    public void unbindService() {
        if (!billing_supported) {
            if (debug) {
                Log.d(TAG, "Billing not supported!");
            }
            return;
        }
        // Dispose is skipped after a failed setup, but the reference is cleared either way, so a
        // later launchPurchaseFlow asks the listener to reconnect.
        if (iabHelper != null && isSetup) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    public void launchPurchaseFlow() {
        if (!billing_supported) {
            if (debug) {
                Log.d(TAG, "Billing not supported!");
            }
            showBillingNotSupported();
            return;
        }
        // Unbound or already released: instead of purchasing, the listener is asked to connect;
        // without a listener nothing happens.
        if (iabHelper == null) {
            if (listener != null) {
                listener.onRequestSynchronousConnection();
            }
            return;
        }
        try {
            // RC_REQUEST lets handleActivityResult match the reply; the string is passed as the
            // purchase payload and any exception is ignored.
            iabHelper.launchPurchaseFlow((Activity) context, skuRemoveAds,
                    RC_REQUEST, purchaseFinishedListener, "kjghuig");
        } catch (Exception e) {
        }
    }

    IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) { // FAILED
                if (debug) {

                    Log.d(TAG, "query inventory failed" + result.getMessage());
                }
            } else {
                // The null check drops results that arrive after unbindService; purchase state 0
                // means owned.
                if (inv.hasPurchase(skuRemoveAds) && iabHelper != null) {
                    if (debug) {
                        Log.d(TAG, "query inventory has purchase");
                    }
                    Purchase removeAdsPurchased = inv
                            .getPurchase(skuRemoveAds);
                    if (removeAdsPurchased.getPurchaseState() == 0) {
                        Settings.setAdBlocked(context, true);
                        if (listener != null) {
                            listener.onPurchaseStateChange(skuRemoveAds, true);
                        }
                    } else {
                        if (debug) {
                            Log.d(TAG, "purchase canceled or refunded");
                        }
                        Settings.setAdBlocked(context, false);
                        if (listener != null) {
                            listener.onPurchaseStateChange(skuRemoveAds, false);
                        }
                    }
                } else if (iabHelper != null && context != null) {
                    if (debug) {
                        Log.d(TAG, "Don't have item");
                    }
                    Settings.setAdBlocked(context, false);
                    if (listener != null) {
                        listener.onPurchaseStateChange(skuRemoveAds, false);
                    }
                }

                if (debug) {
                    Log.d(TAG, "query inventory finished");
                }
                // Reached only on the non-failure branch, after the ad-blocked flag has been
                // updated.
                if (listener != null) {
                    listener.onFinishSynchronousConnection(result.isSuccess());
                }
            }
        }
    };

    /**
     * Forwards to the helper so a pending async operation stops blocking the next one; no-op while
     * unbound.
     */
    public void flagEndAsync() {
        if (iabHelper != null) {
            iabHelper.flagEndAsync();
        }
    }

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                if (debug) {
                    Log.d(TAG, "Error while purchasing");
                }
            } else if (purchase.getSku().equals(skuRemoveAds)) {
                if (purchase.getPurchaseState() == 0) { // Purchased
                    Settings.setAdBlocked(context, true);
                    if (listener != null) {
                        listener.onPurchaseStateChange(skuRemoveAds, true);
                    }
                } else {
                    Settings.setAdBlocked(context, false);
                    if (listener != null) {
                        listener.onPurchaseStateChange(skuRemoveAds, false);
                    }
                }
                if (debug) {
                    Log.d(TAG, "The item is successfully purchased");
                }
            } else {
                if (debug) {
                    Log.d(TAG, "query inventory failed");
                }
            }
        }
    };

    /**
     * Returns false while unbound so the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        if (iabHelper == null)
            return false;
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false for a null context without touching billing_supported.
     */
    public boolean isBillingSupported() {
        if (context == null) {
            return false;
        }
        result_code = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        if (result_code != ConnectionResult.SUCCESS) {
            // For these three codes Settings.countingTrigger, given the trigger key and the count
            // 3, decides whether updatePlay is shown with false; other failure codes only mark
            // billing unsupported.
            if ((result_code == ConnectionResult.SERVICE_MISSING)
                    || (result_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                    || (result_code == ConnectionResult.SERVICE_DISABLED)) {
                if (Settings.countingTrigger(context,
                        BILLING_NOT_SUPPORTED_TRIGGER, 3)) {
                    Settings.updatePlay((Activity) context, false);
                }
            }
            billing_supported = false;
            return false;
        } else
            billing_supported = true;
        return true;
    }

    /**
     * Show Google's "not supported" message
     */

    private void showBillingNotSupported() {
        // Uses the result_code cached by the last isBillingSupported run and prompts with true,
        // again only for the three codes Google Play can recover from.
        if ((result_code == ConnectionResult.SERVICE_MISSING)
                || (result_code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                || (result_code == ConnectionResult.SERVICE_DISABLED)) {
            Settings.updatePlay((Activity) context, true);
        }
    }

    public void setDebug(boolean debug_mode) {
        debug = debug_mode;
    }

}
