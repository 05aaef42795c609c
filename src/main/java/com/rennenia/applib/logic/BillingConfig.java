/*
 * Declares the billing public key and ad-block product SKU a billing setup needs.
 */
package com.rennenia.applib.logic;

/**
 * Billing configuration interface
 *
 */
public interface BillingConfig {
	
	public String getPublicKey();
	public String getAdBlockSKU();

}
