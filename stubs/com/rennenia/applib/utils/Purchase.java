// Stand-in for the Google Play in-app billing helper's Purchase: a SKU and its state (0 = purchased).
package com.rennenia.applib.utils;

public class Purchase {
	private final String sku;
	private final int purchaseState;

	Purchase(String sku, int purchaseState) {
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
