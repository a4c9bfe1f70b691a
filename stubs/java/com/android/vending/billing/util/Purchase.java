// Stand-in for the in-app billing helper's Purchase: one owned item's order, its receipt JSON and signature.
package com.android.vending.billing.util;

public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String sku, String orderId, String originalJson, String signature) {
        mSku = sku;
        mOrderId = orderId;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
