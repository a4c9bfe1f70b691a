/*
 * Robolectric tests that call AnalyticsSwrve's static methods and check, through the recording
 * SwrveInstance and NativeGame, what each call passed on. The calls covered are init settings,
 * lifecycle calls, logged events and a resources diff sent back to the game. Each test starts from
 * reset recorders and a freshly built PFGameActivity, which onCreateInitsWithEventsUrl expects
 * AnalyticsSwrve to hand to Swrve as its context.
 */
package com.lormetro.pfgamelibsx.swrve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lormetro.pfgamelibsx.PFGameActivity;
import com.swrve.sdk.SwrveInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSwrveTest {
    private Activity activity;

    @Before
    public void setUp() {
        NativeGame.reset();
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        AnalyticsSwrve.onResume(); // available again after an earlier test's pause or destroy
        // Reset comes last, after onResume, so anything that call records on SwrveInstance is
        // cleared before a test compares the recorded lists against exact expectations.
        SwrveInstance.reset();
    }

    @Test
    public void onCreateInitsWithEventsUrl() {
        AnalyticsSwrve.onCreate("key", "user", 42);
        assertSame(activity, SwrveInstance.context);
        assertEquals("key", SwrveInstance.apiKey);
        assertEquals("user", SwrveInstance.userId);
        assertEquals(42, SwrveInstance.gameId);
        assertEquals("https://api.swrve.com/", SwrveInstance.config.eventsUrl);
    }

    @Test
    public void lifecycleReachesSwrve() {
        AnalyticsSwrve.onPause();
        AnalyticsSwrve.onResume();
        AnalyticsSwrve.onDestroy();
        assertEquals(Arrays.asList("onPause", "onResume", "onDestroy"), SwrveInstance.lifecycle);
    }

    @Test
    public void logCallsReachSwrve() {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("a", "1");
        AnalyticsSwrve.logEvent("ev", p);
        AnalyticsSwrve.logPurchaseEventWithItemId("sword", "gold", 5, 2);
        AnalyticsSwrve.logCurrencyGivenEvent("gold", 2.5);
        AnalyticsSwrve.logUserUpdateEvent(p);
        AnalyticsSwrve.logBuyInEventWithRewardCurrency("gold", "USD", 100, 0.99);
        // In the buyIn record the expected order is not the call's order: reward currency, amount
        // and price come first, then the local currency, then a store name of "Google" that the
        // call never passed.
        Object[][] want = {{"event", "ev", p}, {"purchase", "sword", "gold", 5, 2}, {"currencyGiven", "gold", 2.5},
                {"userUpdate", p}, {"buyIn", "gold", 100, 0.99, "USD", "Google"}};
        assertArrayEquals(want, SwrveInstance.events.toArray());
    }

    @Test
    public void resourcesDiffReachesGameOnlyWhileAvailable() {
        AnalyticsSwrve.onCreate("key", "user", 1);
        SwrveInstance.oldResources.put("hat", Collections.singletonMap("price", "10"));
        SwrveInstance.newResources.put("hat", Collections.singletonMap("price", "20"));
        AnalyticsSwrve.getResourcesDiffs();
        // Runs the main looper's queued tasks, because the assertion expects the diff to reach the
        // game only after this. It arrives as a JSON object mapping item, then attribute, to its
        // old and new values, here hat price 10 and 20.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"{\"hat\":{\"price\":{\"old\":\"10\",\"new\":\"20\"}}}"},
                NativeGame.args("returnUserResourcesDiff"));

        NativeGame.reset();
        AnalyticsSwrve.getResourcesDiffs();
        // The pause lands before the queued delivery runs, and that order is the point of this
        // half: after idling, nothing may have reached returnUserResourcesDiff.
        AnalyticsSwrve.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NativeGame.args("returnUserResourcesDiff"));
    }
}
