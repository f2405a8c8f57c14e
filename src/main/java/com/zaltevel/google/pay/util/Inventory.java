/*
 * Holds owned purchases in a map keyed by each purchase's sku, so adding a second purchase with
 * the same sku replaces the earlier one.
 */
package com.zaltevel.google.pay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases, kept by sku.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public List<Purchase> getAllPurchases() {
		// Returns a new list, so callers can change it without touching the map; its order follows
		// the HashMap and is unspecified.
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	@Override
	public String toString() {
		return "Inventory" + mPurchaseMap.keySet();
	}
}
