// Stand-in for the in-app billing helper's IabHelper (Google Play's billing service): a store whose
// catalogue and owned purchases tests set; it takes payment only when a test approved it, and it
// holds no signing key, so what it sells carries no signature. No service is reached.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    /** The store's catalogue: the details of each sku it sells. */
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
    /** The purchases the player owns, by sku. */
    public static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Skus whose next payment the player approved; by default nothing is paid. */
    private static final Set<String> approvedPayments = new HashSet<String>();
    private static int sOrders = 0;

    public static void reset() {
        catalogue.clear();
        owned.clear();
        approvedPayments.clear();
    }

    public static void addProduct(String sku, String type, String price, String title, String description) {
        catalogue.put(sku, new SkuDetails(sku, type, price, title, description));
    }

    /** The player approves paying for sku's next purchase flow. */
    public static void approvePayment(String sku) {
        approvedPayments.add(sku);
    }

    /** Makes sku an owned purchase with a new order id; unsigned, as the store holds no key. */
    public static Purchase own(String sku) {
        String orderId = "GPA.0000-" + (++sOrders);
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Purchase purchase = new Purchase(sku, orderId, json.toString(), "");
        owned.put(sku, purchase);
        return purchase;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Ignores the key, unlike the library's helper, which keeps it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Always reports success, unlike the library's helper, whose setup can fail when the billing
     * service is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                for (Purchase purchase : owned.values()) {
                    inventory.purchases.put(purchase.getSku(), purchase);
                    if (querySkuDetails && catalogue.containsKey(purchase.getSku())) {
                        inventory.details.put(purchase.getSku(), catalogue.get(purchase.getSku()));
                    }
                }
                if (querySkuDetails && moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (catalogue.containsKey(sku)) {
                            inventory.details.put(sku, catalogue.get(sku));
                        }
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                Purchase ownedPurchase = owned.get(purchase.getSku());
                if (ownedPurchase != null && ownedPurchase.getOrderId().equals(purchase.getOrderId())) {
                    owned.remove(purchase.getSku());
                    listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
                }
            }
        });
    }

    /**
     * Never starts a purchase activity, so act and requestCode go unused; the answer is posted
     * from the catalogue, the owned purchases and the approvals.
     */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                if (!catalogue.containsKey(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(4, "Item unavailable: " + sku), null);
                } else if (owned.containsKey(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(7, "Item already owned: " + sku), null);
                } else if (approvedPayments.remove(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), own(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(1, "User canceled"), null);
                }
            }
        });
    }

    /**
     * Always false, unlike the library's helper, which returns true for the result of its own
     * purchase request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
