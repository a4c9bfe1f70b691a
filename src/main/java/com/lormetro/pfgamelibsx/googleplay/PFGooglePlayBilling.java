/*
 * Wraps Google Play in-app billing for the Cocos2d-x game and sends every billing result back to
 * native code. Static entry points pass each call to one shared instance. Each instance method
 * starts IabHelper work on the UI thread, and each listener posts its outcome to the GL thread
 * through a native callback. A successful inventory refresh caches the Inventory, which later
 * purchase and consume calls read. Purchases themselves run in PFGooglePlayPurchaseActivity, which
 * gets the helper through getIabHelper(). Owned purchases go to PFGooglePlayReceiptValidator.
 * initialiseAsync must run first, because every other path uses the helper it creates.
 */
package com.lormetro.pfgamelibsx.googleplay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class PFGooglePlayBilling
{
    private static final String TAG 							= "PLAYFIRST";
    /**
     * Single instance behind every public static method; it is created when the class loads, so
     * the static wrappers never see it unset.
     */
    private static PFGooglePlayBilling sSharedGPlayBilling 		= new PFGooglePlayBilling();
    /**
     * Static so PFGooglePlayPurchaseActivity can reach it through getIabHelper(); it stays null
     * until initialiseAsync runs, and each later call to initialiseAsync replaces it.
     */
    private static IabHelper mHelper;

    /**
     * SKUs parsed from the last getPurchaseableItems call; mGetPurchaseableItemsListener reads
     * this same list to build its JSON, so it must not change while a request is pending.
     */
    private ArrayList<String> mProductList 	= new ArrayList<String>();
    /**
     * Set only when an inventory refresh succeeds; while null, purchase skips the owned check and
     * consume answers with failure.
     */
    private Inventory         mInventory; // keep a reference to our inventory
    /**
     * Kept after initialiseAsync so the receipt validator can fetch it through
     * getBase64EncodedPublicKey() to check purchase signatures.
     */
    private String            mBase64EncodedPublicKey;

    /**
     * True means no purchaseable-items request is waiting to be reported; it starts true, a new
     * request sets it false and the listener resets it after reporting.
     */
    private boolean mCancelCurrentGetPurchaseableItemsRequest = true;

    private PFGooglePlayBilling() { }

    private void instanceInitialiseAsync(String base64EncodedPublicKey)
    {
        // Cocos2dxActivity.getContext() gives the game activity; this cast assumes that activity
        // is a Cocos2dxActivity.
        Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        mBase64EncodedPublicKey = base64EncodedPublicKey;

        // The helper is built on the caller's thread, but setup starts inside uiRunnable on the UI
        // thread.
        mHelper = new IabHelper(mainActivity, mBase64EncodedPublicKey);

        Runnable uiRunnable = new Runnable()
        {
            public void run()
            {
                // Both setup outcomes reach native code only through initialiseComplete posted to
                // the GL thread, so the game hears the result on the thread its own code runs on.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {
                    public void onIabSetupFinished(final IabResult result)
                    {
                        if (!result.isSuccess())
                        {
                            Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                            Log.d(TAG, "Problem setting up In-app Billing: " + result);

                            mainActivity.runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PFGooglePlayBilling.this.initialiseComplete(false);
                                }
                            });
                        }
                        else
                        {
                            Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                            Log.d(TAG, "Successfully setup In-app Billing!");

                            mainActivity.runOnGLThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PFGooglePlayBilling.this.initialiseComplete(true);
                                }
                            });
                        }
                    }
                });
            }
        };
        // Returns at once; initialiseComplete comes later from the setup listener.
        mainActivity.runOnUiThread(uiRunnable);
    }

    private void instanceQueryInventory()
    {
        Log.d(TAG, "About to query Inventory");

        final Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // true requests SKU details and null adds no extra SKUs, so only owned items
                    // are described; the answer arrives in mPurchasedItemsRefreshListener.
                    mHelper.queryInventoryAsync(true, null, mPurchasedItemsRefreshListener);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Failed to query inventory");
                    Log.d(TAG, "Query Inventory exception: " + e);

                    // If the query throws before it starts, the listener will never fire, so
                    // failure is reported here with empty JSON.
                    mainActivity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PFGooglePlayBilling.this.queryInventoryComplete(false, "");
                        }
                    });
                }
            }
        });
    }

    private void instanceCancelCurrentGetPurchaseableItemsRequest()
    {
        // Only sets the flag; the query already in flight still runs, and its listener drops the
        // result.
        mCancelCurrentGetPurchaseableItemsRequest = true;
    }

    private void instanceGetPurchaseableItems(String concatenatedProductIDs)
    {
        // Cleared before the request starts so the listener for this request reports instead of
        // dropping.
        mCancelCurrentGetPurchaseableItemsRequest = false;

        // Commas split the ids and empty tokens are skipped, so "gold,,gems" gives [gold, gems]
        // and an empty string gives an empty list.
        StringTokenizer tokeniser = new StringTokenizer(concatenatedProductIDs, ",");
        mProductList.clear();
        while (tokeniser.hasMoreTokens())
        {
            mProductList.add(tokeniser.nextToken());
        }

        for(String productId : mProductList)
        {
            Log.d(TAG, "mProductList item: " + productId);
        }

        final Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mainActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Passing the product list makes the query also fetch SkuDetails for these
                    // SKUs, which the listener turns into JSON.
                    mHelper.queryInventoryAsync(true,
                            mProductList,
                            mGetPurchaseableItemsListener);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Issue querying purchaseable items: " + e);

                    mainActivity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PFGooglePlayBilling.this.getPurchaseableItemsComplete(false, "");
                        }
                    });
                }
            }
        });
    }

    private void instancePurchaseAsync(String productId, boolean isConsumable)
    {
        Context context = Cocos2dxActivity.getContext();

        boolean isAlreadyOwned = false;

        // Check if the item is already owned
        // For non-consumable items we check the local inventory so we can handle them accordingly
        if (!isConsumable && mInventory != null)
        {
            // Scans every cached purchase for a SKU equal to productId; the first match stops the
            // loop.
            for (final Purchase purchase : mInventory.getAllPurchases())
            {
                if (purchase.getSku().equals(productId))
                {
                    isAlreadyOwned = true;
                    break;
                }
            }
        }

        // Consumables always reach here with isAlreadyOwned false; for example, buying consumable
        // "gold" opens the purchase screen even if "gold" is in the cache.
        if (!isAlreadyOwned)
        {
            // Start purchase flow
            Intent intent = new Intent(context, PFGooglePlayPurchaseActivity.class);
            // The activity is started as a new task, and the product id goes in the "productId"
            // extra that PFGooglePlayPurchaseActivity.onCreate reads.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("productId", productId);

            context.startActivity(intent);
        }
        else
        {
            // No purchase screen opens; native code is told at once that the item is owned.
            purchaseItemAlreadyOwned(productId);
        }


    }

    /**
     * Consumes the purchase that the cached inventory holds under the given id; each outcome ends
     * in consumeComplete, either at once or from mConsumeFinishedListener.
     */
    private void instanceConsume(String purchaseId)
    {
        Log.d(TAG, "Just came into instanceConsume");

        // The inventory only exists once it has been queried, so we still need to do a check.
        // If the player tries to consume before querying the inventory we'll answer with a Complete failure
        if (mInventory == null)
        {
            Log.d(TAG, "You need to query the players inventory before you try to consume");

            Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            final String finalPurchaseId  = purchaseId;

            mainActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Failure carries the requested id and an empty order id, because no Purchase
                    // exists to take them from.
                    PFGooglePlayBilling.this.consumeComplete(false, finalPurchaseId, "");
                }
            });
        }
        else
        {
            // Looks up only the cached Inventory, so a purchase made after the last refresh is not
            // found until queryInventory runs again.
            final Purchase p = mInventory.getPurchase(purchaseId);

            final Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            if (p != null)
            {
                mainActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // The consume starts on the UI thread, and its result comes back through
                        // mConsumeFinishedListener.
                        mHelper.consumeAsync(p, mConsumeFinishedListener);
                    }
                });
            }
            else
            {
                Log.d(TAG, "Can't find purchase from inventory, make sure you're inventory is refreshed by querying it. purchaseD: " + purchaseId);

                final String finalPurchaseId = purchaseId;
                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayBilling.this.consumeComplete(false, finalPurchaseId, "");
                    }
                });
            }
        }
    }

    /**
     * Declared native, so these are implemented outside Java through JNI; every call to them here
     * is posted with runOnGLThread.
     */
    private native void initialiseComplete(boolean success);
    private native void queryInventoryComplete(boolean success, String productsJson);
    private native void purchaseItemAlreadyOwned(String productId);
    private native void consumeComplete(boolean success, String productId, String orderId);
    private native void getPurchaseableItemsComplete(boolean success, String skuDetails);

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // A null purchase leaves SKU and order id as empty strings, so consumeComplete always
        // receives non-null strings.
        public void onConsumeFinished(final Purchase purchase, final IabResult result)
        {
            String purchaseSku = "";
            String orderId = "";

            if (purchase != null)
            {
                purchaseSku = purchase.getSku();
                orderId = purchase.getOrderId();
            }

            final String finalPurchaseSku = purchaseSku;
            final String finalOrderId = orderId;

            // Both branches send the same SKU and order id and differ only in the success flag.
            if(result.isSuccess())
            {
                Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayBilling.this.consumeComplete(true, finalPurchaseSku, finalOrderId);
                    }
                });
            }
            else
            {
                Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayBilling.this.consumeComplete(false, finalPurchaseSku, finalOrderId);
                    }
                });
            }
        }
    };

    // Listener that's called when we have refreshed the inventory of items the player already owns (cached for later!)
    IabHelper.QueryInventoryFinishedListener mPurchasedItemsRefreshListener = new IabHelper.QueryInventoryFinishedListener()
    {
        // Builds JSON for owned items, keyed by SKU, with type, price, title and description; for
        // example, owning "gold" gives {"gold":{"type":..., "price":..., ...}}.
        public void onQueryInventoryFinished(final IabResult result, Inventory inventory)
        {
            boolean failedParse     = false;
            JSONObject rootJson     = new JSONObject();
            List<Purchase> purchases = null;

            if (null != inventory)
            {
                purchases = inventory.getAllPurchases();
                for(Purchase instancePurchase : purchases)
                {
                    // If an owned SKU has no details, the calls below throw inside the try, so
                    // that item is left out and the whole refresh counts as failed.
                    SkuDetails details = inventory.getSkuDetails(instancePurchase.getSku());
                    try
                    {
                        JSONObject skuJsonObj = new JSONObject();
                        skuJsonObj.put("type", details.getType());
                        skuJsonObj.put("price", details.getPrice());
                        skuJsonObj.put("title", details.getTitle());
                        skuJsonObj.put("description", details.getDescription());
                        rootJson.put(details.getSku(), skuJsonObj);
                    }
                    catch(Exception e)
                    {
                        failedParse = true;
                        Log.d(TAG, "Exception parsing Json when getting purchaseable items: " + e);
                    }
                }
            }
            else
            {
                // A null inventory is treated like a parse failure, so the code below does not
                // iterate a null purchase list.
                failedParse = true;
            }

            // Turned into a string before branching, so the failure callback still gets whatever
            // entries were built, possibly "{}".
            final String finalRootJson = rootJson.toString();

            // A failed result or any bad entry reports failure and keeps the old mInventory.
            if (result.isFailure() || failedParse)
            {
                Log.d(TAG, "Failed to query inventory: "  + result);
                Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayBilling.this.queryInventoryComplete(false, finalRootJson);
                    }
                });
            }
            else
            {
                // The cache is replaced only here, so purchase and consume work from the last
                // successful refresh.
                mInventory = inventory;

                Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayBilling.this.queryInventoryComplete(true, finalRootJson);
                    }
                });

                // If some of our purchases were not consumed we get to re process
                // Them for validation and to be consumed later. The client will be passed the restored transactions.
                for(Purchase purchase : purchases)
                {
                    // Each owned purchase is checked as a restored transaction after the success
                    // callback is queued, so native code gets queryInventoryComplete before the
                    // validation callbacks.
                    PFGooglePlayReceiptValidator.verifiyReceiptForPurchase(purchase, true);
                }
            }
        }
    };

    // Listener that's called when we have refreshed the inventory we're passing what items we're interested in
    // Called when we query the purchaseable items for our user
    IabHelper.QueryInventoryFinishedListener mGetPurchaseableItemsListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(final IabResult result, Inventory inventory)
        {
            // Once cancelled, or if no request is pending, the result is dropped silently and the
            // flag is left true.
            if (!mCancelCurrentGetPurchaseableItemsRequest)
            {
                if (result.isFailure())
                {
                    Log.d(TAG, "Failed to get purchaseable items: " + result);

                    Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                    mainActivity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The query failed, so nothing is reported but failure with empty
                            // JSON.
                            PFGooglePlayBilling.this.getPurchaseableItemsComplete(false, "");
                        }
                    });
                }
                else
                {
                    JSONObject rootJson = new JSONObject();
                    boolean failedParse = false;
                    // Follows the requested ids, not what the store returned; ids without details
                    // are skipped, so "gold,bad" gives JSON with only "gold".
                    for(String instanceProduct : mProductList)
                    {
                        SkuDetails details = inventory.getSkuDetails(instanceProduct);
                        if (null != details)
                        {
                            try
                            {
                                JSONObject skuJsonObj = new JSONObject();
                                skuJsonObj.put("type", details.getType());
                                skuJsonObj.put("price", details.getPrice());
                                skuJsonObj.put("title", details.getTitle());
                                skuJsonObj.put("description", details.getDescription());
                                rootJson.put(details.getSku(), skuJsonObj);
                            }
                            catch(Exception e)
                            {
                                failedParse = true;
                                Log.d(TAG, "Exception parsing Json when getting purchaseable items: " + e);
                            }
                        }
                    }

                    Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                    // Any error while building an entry makes the whole reply a failure with empty
                    // JSON, with no partial results.
                    if (!failedParse)
                    {
                        final String finalRootJson = rootJson.toString();

                        mainActivity.runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PFGooglePlayBilling.this.getPurchaseableItemsComplete(true, finalRootJson);
                            }
                        });
                    }
                    else
                    {
                        mainActivity.runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PFGooglePlayBilling.this.getPurchaseableItemsComplete(false, "");
                            }
                        });
                    }

                }

                // Reset after reporting so a late or repeated listener call for this request is
                // ignored.
                mCancelCurrentGetPurchaseableItemsRequest = true;
            }
        }
    };


    // PUBLIC INTERFACE
    public static void initialiseAsync(String base64EncodedPublicKey)
    {
        // Like every public wrapper here, this catches and only logs any Throwable, so if the
        // instance method throws before its work is queued, no native completion callback follows.
        try
        {
            sSharedGPlayBilling.instanceInitialiseAsync(base64EncodedPublicKey);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "[ERROR] Uncaught exception in PFGooglePlayBilling.java : initialiseAsync!", e);
        }
    }

    public static void queryInventory()
    {
        try
        {
            sSharedGPlayBilling.instanceQueryInventory();
        }
        catch (Throwable e)
        {
            Log.e(TAG, "[ERROR] Uncaught exception in PFGooglePlayBilling.java : queryInventory!", e);
        }
    }

    public static void purchaseAsync(String purchaseId, boolean isConsumable)
    {
        try
        {
            sSharedGPlayBilling.instancePurchaseAsync(purchaseId, isConsumable);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "[ERROR] Uncaught exception in PFGooglePlayBilling.java : purchaseAsync!", e);
        }
    }

    public static void consume(String purchaseId)
    {
        try
        {
            sSharedGPlayBilling.instanceConsume(purchaseId);
        }

        catch (Throwable e)
        {
            Log.e(TAG, "[ERROR] Uncaught exception in PFGooglePlayBilling.java : consume!", e);
        }
    }

    public static void getPurchaseableItems(String concatenatedProductIDs)
    {
        try
        {
            sSharedGPlayBilling.instanceGetPurchaseableItems(concatenatedProductIDs);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "[ERROR] Uncaught exception in PFGooglePlayBilling.java : getPurchaseableItems!", e);
        }
    }

    public static void cancelCurrentGetPurchaseableItemsRequest()
    {
        try
        {
            sSharedGPlayBilling.instanceCancelCurrentGetPurchaseableItemsRequest();
        }
        catch (Throwable e)
        {
            Log.e(TAG, "[ERROR] Uncaught exception in PFGooglePlayBilling.java : cancelCurrentGetPurchaseableItemsRequest!", e);
        }
    }

    // Getters/Setters
    public static String getBase64EncodedPublicKey()
    {
        // Returns the key stored by initialiseAsync, or null before that call.
        return (null != sSharedGPlayBilling) ? sSharedGPlayBilling.mBase64EncodedPublicKey : null;
    }

    public static IabHelper getIabHelper()
    {
        // Null until initialiseAsync has run; PFGooglePlayPurchaseActivity uses it without a null
        // check.
        return mHelper;
    }


}
