// Stand-in for Samsung IAP's OnPaymentListener: receives the outcome of a payment.
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
