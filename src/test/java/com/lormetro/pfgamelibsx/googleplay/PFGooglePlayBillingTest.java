/*
 * Exercises the billing bridge end to end in Robolectric against stub store classes. Each test
 * calls a static entry point, drains the main looper with idle(), and then reads the ordered
 * callbacks that NativeGame recorded. setUp limits the stub catalogue to two products and clears
 * the singleton's cached inventory. It then builds the game activity and initialises billing with
 * a public key no one can sign for, so every receipt that reaches validation ends as invalid or as
 * an error. Purchases run through a helper that starts the purchase activity from the intent the
 * game launched.
 */
package com.lormetro.pfgamelibsx.googleplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.util.IabHelper;
import com.lormetro.pfgamelibsx.PFGameActivity;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Random;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PFGooglePlayBillingTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        IabHelper.reset();
        // This is the catalogue the stub store answers from; tests rely on "gem" at $0.99 and
        // "sword" at $1.99, with no other product.
        IabHelper.addProduct("gem", "inapp", "$0.99", "Gem", "A gem");
        IabHelper.addProduct("sword", "inapp", "$1.99", "Sword", "A sword");
        // A fresh library: no inventory queried yet (no public call clears it).
        Field f = PFGooglePlayBilling.class.getDeclaredField("sSharedGPlayBilling");
        f.setAccessible(true);
        Field inventory = PFGooglePlayBilling.class.getDeclaredField("mInventory");
        inventory.setAccessible(true);
        // Both fields are read from the static singleton through get(null). A null inventory makes
        // consume fail until queryInventory runs again, which consumeNeedsAQueriedOwnedPurchase
        // depends on.
        inventory.set(f.get(null), null);
        game = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        // Activity setup may post work to the main looper; draining it before NativeGame.reset
        // keeps those calls out of what the tests assert.
        idle();
        NativeGame.reset();
        // This leaves exactly one recorded call, initialiseComplete, which
        // initialiseAsyncCompletes checks.
        PFGooglePlayBilling.initialiseAsync(publicKeyNobodyCanSignFor());
        idle();
    }

    // A public key on a random modulus: no one holds its private key, so nothing can pass validation.
    private static String publicKeyNobodyCanSignFor() throws Exception {
        byte[] modulus = new byte[256];
        // The fixed seed gives the same key on every run.
        new Random(5).nextBytes(modulus);
        // The odd low bit and setBit(2047) give a full 2048-bit odd modulus, which KeyFactory
        // accepts as an RSA key with exponent 65537.
        modulus[255] |= 1;
        return Base64.encodeToString(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, modulus).setBit(2047), BigInteger.valueOf(65537))).getEncoded(), Base64.NO_WRAP);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted callbacks reach NativeGame
        // before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCall(String name, Object... args) {
        // Both sides are compared as lists with equals, so the types must match as well (Boolean
        // true, not "true").
        assertEquals(Arrays.asList(args), Arrays.asList(NativeGame.args(name)));
    }

    /**
     * Plays the store's purchase screen. It checks that the intent the game started names the SKU,
     * builds PFGooglePlayPurchaseActivity from that intent and drains the looper; the activity
     * must have finished itself by then. NativeGame is cleared first so only the purchase's calls
     * remain.
     */
    private Activity purchase(String sku, boolean consumable) {
        NativeGame.reset();
        PFGooglePlayBilling.purchaseAsync(sku, consumable);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(sku, intent.getStringExtra("productId"));
        Activity activity = Robolectric.buildActivity(PFGooglePlayPurchaseActivity.class, intent).setup().get();
        idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void initialiseAsyncCompletes() {
        assertEquals(Arrays.asList("initialiseComplete"), NativeGame.names());
        assertCall("initialiseComplete", true);
    }

    @Test
    public void queryInventoryReportsOwnedItemsThenValidatesThemAsRestored() throws Exception {
        // own() makes the stub store report gem as bought and returns that purchase; its JSON is
        // the receipt later handed to validation.
        String receipt = IabHelper.own("gem").getOriginalJson();
        NativeGame.reset();
        PFGooglePlayBilling.queryInventory();
        idle();
        // Order matters: the inventory result comes first, then each owned item is validated, and
        // the unsignable key makes validation end as invalid.
        assertEquals(Arrays.asList("queryInventoryComplete", "onReceiptValidationStarted",
                "onReceiptValidationInvalidReceipt"), NativeGame.names());
        assertEquals(true, NativeGame.args("queryInventoryComplete")[0]);
        JSONObject json = new JSONObject((String) NativeGame.args("queryInventoryComplete")[1]);
        assertEquals("{\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Gem\",\"description\":\"A gem\"}",
                json.getJSONObject("gem").toString());
        // Only owned items are listed, so sword from the catalogue is absent.
        assertEquals(1, json.length());
        // The trailing true marks a restored receipt, unlike the false seen after a fresh
        // purchase.
        assertCall("onReceiptValidationInvalidReceipt", "gem", receipt, true);
    }

    @Test
    public void getPurchaseableItemsAnswersCatalogueSkusAskedUnlessCancelled() throws Exception {
        NativeGame.reset();
        PFGooglePlayBilling.getPurchaseableItems("sword,shield");
        idle();
        assertEquals(true, NativeGame.args("getPurchaseableItemsComplete")[0]);
        JSONObject json = new JSONObject((String) NativeGame.args("getPurchaseableItemsComplete")[1]);
        assertEquals("$1.99", json.getJSONObject("sword").getString("price"));
        // shield is not in the catalogue, so only sword comes back.
        assertEquals(1, json.length());

        NativeGame.reset();
        PFGooglePlayBilling.getPurchaseableItems("sword");
        // Cancelling before the looper runs drops the pending answer, so no call at all is
        // recorded.
        PFGooglePlayBilling.cancelCurrentGetPurchaseableItemsRequest();
        idle();
        assertTrue(NativeGame.calls.isEmpty());
    }

    @Test
    public void unpaidPurchaseFails() {
        purchase("gem", true);
        assertEquals(Arrays.asList("purchaseComplete"), NativeGame.names());
        // Without approvePayment the stub refuses: the result is false with an empty order id, and
        // nothing becomes owned.
        assertCall("purchaseComplete", false, "gem", "");
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void approvedPurchaseCompletesButItsUnsignedReceiptIsRefused() {
        IabHelper.approvePayment("gem");
        purchase("gem", true);
        String orderId = IabHelper.owned.get("gem").getOrderId();
        String receipt = IabHelper.owned.get("gem").getOriginalJson();
        assertEquals(Arrays.asList("purchaseComplete", "onReceiptValidationStarted",
                "onReceiptValidationInvalidReceipt"), NativeGame.names());
        assertCall("purchaseComplete", true, "gem", orderId);
        // Here the flag is false because this is a new purchase, not a restore.
        assertCall("onReceiptValidationStarted", "gem", receipt, false);
        assertCall("onReceiptValidationInvalidReceipt", "gem", receipt, false);
    }

    @Test
    public void ownedItemIsNotBoughtAgain() {
        IabHelper.own("gem");
        PFGooglePlayBilling.queryInventory();
        idle();
        NativeGame.reset();
        PFGooglePlayBilling.purchaseAsync("gem", false);
        idle();
        assertEquals(Arrays.asList("purchaseItemAlreadyOwned"), NativeGame.names());
        assertCall("purchaseItemAlreadyOwned", "gem");
        // A non-consumable already in the queried inventory is answered at once, and no purchase
        // activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());
        // a consumable still owned: the store answers 7, which counts as bought
        purchase("gem", true);
        assertEquals(Arrays.asList("purchaseComplete"), NativeGame.names());
        assertCall("purchaseComplete", true, "gem", "");
    }

    @Test
    public void consumeNeedsAQueriedOwnedPurchase() {
        String orderId = IabHelper.own("gem").getOrderId();
        PFGooglePlayBilling.consume("gem");
        idle();
        // Owning the item is not enough: consume looks in the inventory, which setUp cleared and
        // nothing has queried yet.
        assertCall("consumeComplete", false, "gem", "");

        PFGooglePlayBilling.queryInventory();
        idle();
        PFGooglePlayBilling.consume("gem");
        idle();
        // After queryInventory the purchase is found, reported with its order id and removed from
        // the stub store.
        assertCall("consumeComplete", true, "gem", orderId);
        assertTrue(IabHelper.owned.isEmpty());

        PFGooglePlayBilling.consume("sword");
        idle();
        // sword was never owned, so it fails the same way with an empty order id.
        assertCall("consumeComplete", false, "sword", "");
    }

    @Test
    public void validatorReportsAnErrorForAMalformedKey() {
        // The string is not a valid encoded key, so validation cannot build a verifier and reports
        // an error instead of an invalid receipt.
        PFGooglePlayBilling.initialiseAsync("bm90IGEga2V5");
        idle();
        NativeGame.reset();
        String receipt = IabHelper.own("gem").getOriginalJson();
        PFGooglePlayReceiptValidator.verifiyReceiptForPurchase(IabHelper.owned.get("gem"), false);
        idle();
        assertEquals(Arrays.asList("onReceiptValidationStarted", "onReceiptValidationError"), NativeGame.names());
        // Only the first three arguments are compared; any further arguments are not checked.
        assertEquals(Arrays.asList("gem", receipt, false),
                Arrays.asList(NativeGame.args("onReceiptValidationError")).subList(0, 3));
    }
}
