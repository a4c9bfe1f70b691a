/*
 * Checks how the tracking bridge configures a stub MobileAppTracker, whose static fields record
 * the context, ids, referrer, creation count and tracked actions. The game activity is built
 * before each test because onCreate binds the tracker to it. The stub is reset only after that, so
 * anything the activity's startup sends to the stub is cleared.
 */
package com.lormetro.pfgamelibsx.hasoffers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.lormetro.pfgamelibsx.PFGameActivity;
import com.mobileapptracker.MobileAppTracker;
import java.util.Arrays;
import nativegame.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PFHasOffersTest {
    private Activity activity;

    @Before
    public void setUp() {
        NativeGame.reset();
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        MobileAppTracker.reset();
    }

    @Test
    public void onCreateSetsIdsAndReferrer() {
        // A non-empty first argument is used as the event referrer.
        PFHasOffers.onCreate("com.alt", "adv1", "key1");
        assertSame(activity, MobileAppTracker.context);
        assertEquals("adv1", MobileAppTracker.advertiserId);
        assertEquals("key1", MobileAppTracker.conversionKey);
        assertEquals("com.alt", MobileAppTracker.eventReferrer);
        shadowOf(activity).setCallingPackage("com.caller");
        // An empty referrer falls back to the activity's calling package.
        PFHasOffers.onCreate("", "adv2", "key2");
        assertEquals("com.caller", MobileAppTracker.eventReferrer);
        // Each accepted onCreate creates a tracker, so two calls give a count of two.
        assertEquals(2, MobileAppTracker.created);
    }

    @Test
    public void emptyOrNullIdOrKeyCreatesNothing() {
        PFHasOffers.onCreate("", "", "key");
        PFHasOffers.onCreate("", "adv", "");
        PFHasOffers.onCreate("", null, "key");
        // An empty or null advertiser id or key skips creation entirely.
        assertEquals(0, MobileAppTracker.created);
    }

    @Test
    public void trackLaunchAsInstallOrUpdate() {
        PFHasOffers.onCreate("", "adv", "key");
        PFHasOffers.trackLaunchAsInstall(true);
        PFHasOffers.trackLaunchAsInstall(false);
        // true is tracked as an install, false as an update.
        assertEquals(Arrays.asList("install", "update"), MobileAppTracker.tracked);
    }

    @Test
    public void trackEventOpenAndClose() {
        PFHasOffers.onCreate("", "adv", "key");
        PFHasOffers.trackEventByID("level_up");
        PFHasOffers.trackAppDidBecomeActive();
        PFHasOffers.trackAppWillResignActive();
        // Becoming active and resigning active are tracked as open and close actions, in call
        // order after the named event.
        assertEquals(Arrays.asList("action:level_up", "action:open", "action:close"),
                MobileAppTracker.tracked);
    }

    @Test
    public void enableDebugOutputSetsDuplicatesAndDebug() {
        PFHasOffers.onCreate("", "adv", "key");
        PFHasOffers.enableDebugOutput(true);
        // One flag switches both duplicates and debug mode together.
        assertTrue(MobileAppTracker.allowDuplicates && MobileAppTracker.debugMode);
        PFHasOffers.enableDebugOutput(false);
        assertFalse(MobileAppTracker.allowDuplicates || MobileAppTracker.debugMode);
    }
}
