// Stand-in for the native game's side of PFGooglePlayBilling.
package nativegame;

import com.lormetro.pfgamelibsx.googleplay.PFGooglePlayBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PFGooglePlayBilling.class)
public class ShadowPFGooglePlayBilling {
    /**
     * These instance calls record only their arguments, not which billing object received them.
     */
    @Implementation protected void initialiseComplete(boolean success) { NativeGame.record("initialiseComplete", success); }
    @Implementation protected void queryInventoryComplete(boolean success, String productsJson) { NativeGame.record("queryInventoryComplete", success, productsJson); }
    @Implementation protected void purchaseItemAlreadyOwned(String productId) { NativeGame.record("purchaseItemAlreadyOwned", productId); }
    @Implementation protected void consumeComplete(boolean success, String productId, String orderId) { NativeGame.record("consumeComplete", success, productId, orderId); }
    @Implementation protected void getPurchaseableItemsComplete(boolean success, String skuDetails) { NativeGame.record("getPurchaseableItemsComplete", success, skuDetails); }
}
