// Stand-in for the in-app billing helper's SkuDetails: what the store's catalogue says of one sku.
package com.android.vending.billing.util;

public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    /**
     * Takes fields directly, unlike the library's, which parses the store's JSON.
     */
    SkuDetails(String sku, String type, String price, String title, String description) {
        mSku = sku;
        mType = type;
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
