/*
 * Stand-in for Google Play in-app billing's purchase; the billing service can't be had here.
 */
package com.renvenex.vending.v3;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Takes the SKU and payload directly, where the real one parses them from the purchase's JSON.
	 */
	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
