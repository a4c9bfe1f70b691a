/*
 * Hosts one in-app purchase flow in an activity of its own, so the purchase screen's activity
 * result comes back here. PFGooglePlayBilling starts it with the product id in the "productId"
 * extra. onCreate launches the flow through the shared IabHelper. onActivityResult passes results
 * to that helper, which calls mPurchaseFinishedListener. The listener posts purchaseComplete to
 * the GL thread, starts receipt validation for a returned purchase and finishes the activity.
 */
package com.lormetro.pfgamelibsx.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFGooglePlayPurchaseActivity extends Activity
{
    private static final String 	TAG 			= "PLAYFIRST";
    /**
     * Set once in onCreate and read again by the listener, so the callback reports the id that was
     * requested.
     */
    private String mIAPProductId;

    /**
     * This activity is passed as the host, so the result comes back to this activity's
     * onActivityResult and not to the game activity.
     */
    private void purchaseAsync(int requestTag)
	{
		Log.d(TAG, "About to purchase with id: " + mIAPProductId);

		final String finalIAPProductId = mIAPProductId;

		Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        try
        {
            // The outcome arrives later through onActivityResult and mPurchaseFinishedListener,
            // not as a return value.
            PFGooglePlayBilling.getIabHelper()
            .launchPurchaseFlow(this,
                    finalIAPProductId,
                    requestTag,
                    mPurchaseFinishedListener);
            Log.d(TAG, "Was able to launch purchase flow");
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error launching purchase flow for id: " + finalIAPProductId);
            Log.d(TAG, "Purchase exception: "  + e);

            // A launch that throws never reaches the listener, so failure is reported here with an
            // empty order id.
            mainActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    PFGooglePlayPurchaseActivity.this.purchaseComplete(false, finalIAPProductId, "");
                }
            });
        }

	}

    // Activity results go to IabHelper first; anything it doesn't handle is passed to the parent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (!PFGooglePlayBilling.getIabHelper().handleActivityResult(requestCode, resultCode, data))
        {
            // not handled by the helper, so pass it on to the parent
            Log.d(TAG, "onActivityResult could not be handled by IABUtil. passing to Parent.");
            // Results the helper does not claim fall through to the default Activity handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the passed in product id
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            mIAPProductId = extras.getString("productId");
            // The request code passes through launchPurchaseFlow and comes back as requestCode in
            // onActivityResult for the helper to match.
            purchaseAsync(10001);
        }
        else
        {
            mIAPProductId = "";
            // error
            Log.d(TAG, "invalid params params passed for Purchase");
            // Without the extra, the activity closes and native code receives no purchaseComplete.
            finish();
        }

    }

    /**
     * Implemented outside Java through JNI and called only from GL-thread runnables.
     */
    private native void purchaseComplete(boolean success, String productId, String orderId);

    //===============================================================================
	// Google Play LISTENERS
	//===============================================================================

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        // A null purchase leaves the order id empty, and the reported product id is always the
        // requested one.
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase)
        {
            Log.d(TAG, "Purchase java callback");

            final String finalIAPProductId = mIAPProductId;
            String orderId = "";
            if (purchase != null)
            {
                orderId = purchase.getOrderId();
            }

            final String finalOrderId = orderId;
            final Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

            // The activity is finished in the finally block after every outcome, including an
            // exception thrown from a callback.
            try //Make sure we finish the activity
            {

                if(result.isFailure())
                {
                    // 7: item already owned
                    if(result.getResponse() == 7)
                    {
                        Log.d(TAG, "Purchase succesful (item already owned!): " + result);

                        mainActivity.runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // This response code is reported as a success with the requested
                                // id, just like a normal purchase.
                                PFGooglePlayPurchaseActivity.this.purchaseComplete(true, finalIAPProductId, finalOrderId);
                            }
                        });

                        if (null != purchase)
                        {
                            // false marks a fresh purchase, not a restored one; validation runs
                            // only when a Purchase object came back.
                            PFGooglePlayReceiptValidator.verifiyReceiptForPurchase(purchase, false);
                        }

                    }
                    else
                    {
                        Log.d(TAG, "Purchase failed: " + result);
                        mainActivity.runOnGLThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PFGooglePlayPurchaseActivity.this.purchaseComplete(false, finalIAPProductId, finalOrderId);
                            }
                        });
                    }
                }
                else
                {
                    Log.d(TAG, "Purchase successful! " + result);

                    mainActivity.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PFGooglePlayPurchaseActivity.this.purchaseComplete(true, finalIAPProductId, finalOrderId);
                        }
                    });

                    if (null != purchase)
                    {
                        // Native code gets purchaseComplete before the receipt validation
                        // callbacks, because both are queued in that order on the GL thread.
                        PFGooglePlayReceiptValidator.verifiyReceiptForPurchase(purchase, false);
                    }

                }
            }
            finally
            {
                PFGooglePlayPurchaseActivity.this.finish();
            }
        }
    };

}
