/*
 * Service that checks whether the package named in the intent gets installed and sends one
 * analytics event with the outcome. It polls the installed application list up to ten times,
 * thirty seconds apart. It reports "already installed" when the first check finds the package,
 * "installed" when a later check does, and "not installed" otherwise.
 */
package com.rennenia.applib.a4u;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.rennenia.applib.logic.AppLibTracker;

import java.util.List;

public class A4UInstallVerifier extends IntentService {

    public static final String APP_PACKAGE = "APP_PACKAGE";
    private final int MAX_CHECK_CNT = 10;
    /**
     * 30 000 ms; ten checks with no wait before the first give at most nine waits, about 4.5
     * minutes.
     */
    private final long CHECK_DELAY = 1000 * 30;
    private String appPackage = "";
    private final String ANALITICS_A4U_CATHEGORY = "Apps4You";
    private final String ANALITICS_A4U_INSTALLED_ACTION = "installed";
    private final String ANALITICS_A4U_ALREADY_INSTALLED_ACTION = "already installed";
    private final String ANALITICS_A4U_NOT_INSTALLED_ACTION = "not installed";
    private static final boolean debug = false;
    private static final String TAG = "A4UInstallVerifier";

    public A4UInstallVerifier() {
        super("A4UInstallVerifier Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        appPackage = intent.getStringExtra(APP_PACKAGE);
        if (appPackage == null)
            return;
        // Names of six characters or fewer, like a null name, end the request without any event.
        if (appPackage.length() <= 6)
            return;
        PackageManager pm = this.getPackageManager();
        boolean isInstalled = false;
        int count = 0;

        do {
            try {
                // The first pass runs at once, so a package that is already present is found with
                // count 1.
                if (count > 0)
                    Thread.sleep(CHECK_DELAY);

                List<ApplicationInfo> packages = pm
                        .getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : packages) {
                    if (packageInfo.packageName.equals(appPackage)) {
                        isInstalled = true;
                        break;
                    }
                }
                count++;
            } catch (Exception e) {
                // Any failure, such as an interrupted sleep, ends polling, and the result is
                // reported from isInstalled as it stands.
                count = MAX_CHECK_CNT;
            }
        } while (count < MAX_CHECK_CNT && !isInstalled);


        AppLibTracker tracker = AppLibTracker.getInstance(this);

        if (isInstalled) {
            // count 1 means the package was already there at the first check.
            if (count == 1) {
                logD(ANALITICS_A4U_ALREADY_INSTALLED_ACTION + appPackage);
                tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_ALREADY_INSTALLED_ACTION, appPackage, 1L);
            } else {
                logD(ANALITICS_A4U_INSTALLED_ACTION + appPackage);
                tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_INSTALLED_ACTION, appPackage, 1L);
            }

        } else {
            logD(ANALITICS_A4U_NOT_INSTALLED_ACTION + appPackage);
            tracker.send(ANALITICS_A4U_CATHEGORY, ANALITICS_A4U_NOT_INSTALLED_ACTION, appPackage, 1L);
        }
    }

    /**
     * Logs only when the debug constant is true; it is false, so these calls print nothing.
     */
    private static void logD(String msg) {
        if (debug) {
            Log.d(TAG, "" + msg);
        }
    }

}
