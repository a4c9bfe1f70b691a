// Stand-in for the in-app billing helper's Inventory: the owned purchases and sku details one query answered.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }
}
