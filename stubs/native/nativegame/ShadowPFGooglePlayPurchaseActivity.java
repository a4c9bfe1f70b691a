// Stand-in for the native game's side of PFGooglePlayPurchaseActivity.
package nativegame;

import com.lormetro.pfgamelibsx.googleplay.PFGooglePlayPurchaseActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(PFGooglePlayPurchaseActivity.class)
public class ShadowPFGooglePlayPurchaseActivity extends ShadowActivity {
    /**
     * Only the arguments are recorded, not which activity received the call.
     */
    @Implementation protected void purchaseComplete(boolean success, String productId, String orderId) { NativeGame.record("purchaseComplete", success, productId, orderId); }
}
