// Stand-in for Samsung IAP's OnIapBindListener: told when binding to the IAP service ends (0 = bound).
package com.sec.android.iap.lib.listener;

public interface OnIapBindListener {
	public void onBindIapFinished(int result);
}
