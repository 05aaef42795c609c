// Stand-in for Samsung IAP's PurchaseVo: the record of a payment; none is ever made here
// (payments always fail with a null PurchaseVo).
package com.sec.android.iap.lib.vo;

public class PurchaseVo {
	private PurchaseVo() {
	}
}
