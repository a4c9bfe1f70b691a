/*
 * Checks a purchase's signature against the public key given to PFGooglePlayBilling and sends the
 * verdict to native code. One method runs on the caller's thread. It first posts a started
 * callback and decodes the key and signature from Base64. It then verifies the signature with
 * SHA1withRSA over the purchase's original JSON. Last, it posts exactly one of success, invalid or
 * error to the GL thread.
 */
package com.lormetro.pfgamelibsx.googleplay;

import android.util.Log;

import com.android.vending.billing.util.Purchase;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFGooglePlayReceiptValidator
{
    /**
     * Native JNI callbacks; every call is posted to the GL thread, and isRestored tells inventory
     * restores apart from new purchases.
     */
    private static native void onReceiptValidationStarted(String sku, String originalJson, boolean isRestored);
    private static native void onReceiptValidationSuccessful(String sku, String originalJson, String orderId, boolean isRestored);
	private static native void onReceiptValidationInvalidReceipt(String sku, String originalJson, boolean isRestored);
	private static native void onReceiptValidationError(String sku, String originalJson, boolean isRestored, String errorDesc);

	/**
	 * Called from inventory refresh with true and from the purchase listener with false, on
	 * whatever thread those listeners run.
	 */
	public static void verifiyReceiptForPurchase(Purchase purchase, boolean isRestoredTransaction)
	{
        // Validate the signature of the purchase against the public key
        Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        try
        {
            final Purchase finalPurchase            = purchase;
            final boolean finalIsRestoredTransaction = isRestoredTransaction;

            // Posted before any checking, so the started callback always comes before its outcome.
            mainActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    PFGooglePlayReceiptValidator.onReceiptValidationStarted(finalPurchase.getSku(), finalPurchase.getOriginalJson(), finalIsRestoredTransaction);
                }
            });

            // This key is set by PFGooglePlayBilling.initialiseAsync, so validation depends on
            // that call having run.
            String base64EncodedPublicKey = PFGooglePlayBilling.getBase64EncodedPublicKey();

            // Decode the public key
            byte[] decodedPublicKey 		= android.util.Base64.decode(base64EncodedPublicKey, android.util.Base64.DEFAULT);
            // The signature covers the exact bytes of the original purchase JSON, encoded as
            // UTF-8.
            byte[] signedData 				= purchase.getOriginalJson().getBytes("UTF-8");

            X509EncodedKeySpec x509EncodedKeySpec  = new X509EncodedKeySpec(decodedPublicKey);
            KeyFactory keyFactory        		    = KeyFactory.getInstance("RSA");
            PublicKey publicKey           			= keyFactory.generatePublic(x509EncodedKeySpec);

            byte[] decodedSignature 			    = android.util.Base64.decode(purchase.getSignature(), android.util.Base64.DEFAULT);
            Signature signature 					= Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(signedData);
            // False means the key and data parsed but the signature does not match, which leads to
            // the invalid-receipt callback.
            boolean verified 	= signature.verify(decodedSignature);

            if (verified)
            {
                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayReceiptValidator.onReceiptValidationSuccessful(finalPurchase.getSku(), finalPurchase.getOriginalJson(), finalPurchase.getOrderId(), finalIsRestoredTransaction);
                    }
                });
            }
            else
            {
                // Invalid
                mainActivity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PFGooglePlayReceiptValidator.onReceiptValidationInvalidReceipt(finalPurchase.getSku(), finalPurchase.getOriginalJson(), finalIsRestoredTransaction);
                    }
                });
            }
        }
        catch(final Throwable throwable)
        {
			// Any exception, such as bad Base64 or an unusable key, is reported as an error with
			// its message, never as an invalid receipt.
			Log.e("PLAYFIRST", "PFGooglePlayReceiptValidator: Receipt validation failed for purchase!", throwable);
            mainActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    PFGooglePlayReceiptValidator.onReceiptValidationError(purchase.getSku(), purchase.getOriginalJson(), isRestoredTransaction, throwable.getMessage());
                }
            });
        }
    }
}
