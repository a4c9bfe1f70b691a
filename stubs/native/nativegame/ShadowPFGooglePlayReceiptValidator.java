// Stand-in for the native game's side of PFGooglePlayReceiptValidator.
package nativegame;

import com.lormetro.pfgamelibsx.googleplay.PFGooglePlayReceiptValidator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PFGooglePlayReceiptValidator.class)
public class ShadowPFGooglePlayReceiptValidator {
    @Implementation protected static void onReceiptValidationStarted(String sku, String originalJson, boolean isRestored) { NativeGame.record("onReceiptValidationStarted", sku, originalJson, isRestored); }
    @Implementation protected static void onReceiptValidationSuccessful(String sku, String originalJson, String orderId, boolean isRestored) { NativeGame.record("onReceiptValidationSuccessful", sku, originalJson, orderId, isRestored); }
    @Implementation protected static void onReceiptValidationInvalidReceipt(String sku, String originalJson, boolean isRestored) { NativeGame.record("onReceiptValidationInvalidReceipt", sku, originalJson, isRestored); }
    @Implementation protected static void onReceiptValidationError(String sku, String originalJson, boolean isRestored, String errorDesc) { NativeGame.record("onReceiptValidationError", sku, originalJson, isRestored, errorDesc); }
}
