package com.bz.bige.billing.util;

import java.util.HashMap;
import java.util.Map;

// Stand-in for Google Play's in-app billing helper: the purchases the account owns, by SKU.
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
