// Stand-in for Samsung IAP's SamsungIapHelper: there is no Samsung store here. Binding succeeds (0),
// the purchase inbox is empty (no error), and a payment fails (ErrorVo.PAYMENT_FAILED, null PurchaseVo).
// Listeners are called synchronously.
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public class SamsungIapHelper {
	private static final int BIND_OK = 0;

	private static SamsungIapHelper instance;

	private int mode;

	private SamsungIapHelper(int mode) {
		this.mode = mode;
	}

	/** The one helper of the process, made on first use; mode is the one last asked for. */
	public static synchronized SamsungIapHelper getInstance(Context context, int mode) {
		if (instance == null) {
			instance = new SamsungIapHelper(mode);
		} else {
			instance.mode = mode;
		}
		return instance;
	}

	public void bindIapService(OnIapBindListener listener) {
		if (listener != null) listener.onBindIapFinished(BIND_OK);
	}

	public void getItemInboxList(String groupId, int startNum, int endNum, String startDate, String endDate, OnGetInboxListener listener) {
		if (listener != null) listener.onGetItemInbox(new ErrorVo(ErrorVo.NO_ERROR), new ArrayList<InboxVo>());
	}

	/**
	 * The arguments are ignored and no payment screen opens, unlike Samsung IAP, which starts one.
	 */
	public void startPayment(String groupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
		if (listener != null) listener.onPayment(new ErrorVo(ErrorVo.PAYMENT_FAILED), null);
	}

	/** Nothing is held open, so there is nothing to release. */
	public void dispose() {
	}
}
