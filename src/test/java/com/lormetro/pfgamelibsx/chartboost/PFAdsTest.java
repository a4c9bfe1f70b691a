/*
 * Each test launches PFGameActivity, then calls one static wrapper and checks the static fields of
 * the library it reaches. Those fields must hold the launched activity, or its Application for
 * Fiksu, together with the ids passed in. Each library's static state is cleared before the call,
 * because it outlives one test in the same JVM.
 */
package com.lormetro.pfgamelibsx.chartboost;

import static org.junit.Assert.*;

import android.app.Activity;
import com.chartboost.sdk.Chartboost;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.lormetro.pfgamelibsx.PFGameActivity;
import com.lormetro.pfgamelibsx.fiksu.PFFiksu;
import com.lormetro.pfgamelibsx.tapjoy.PFTapjoyConnect;
import com.lormetro.pfgamelibsx.w3i.PFW3i;
import com.nativex.advertiser.AdvertiserManager;
import com.tapjoy.TapjoyConnect;
import java.util.Arrays;
import nativegame.NativeGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chartboost, Fiksu, Tapjoy and W3i entries. */
@RunWith(RobolectricTestRunner.class)
public class PFAdsTest {
    private Activity activity;

    @Before
    public void setUp() {
        NativeGame.reset();
        // The wrappers take their activity from this launch, not from an argument.
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
    }

    @Test
    public void chartboostOnCreateThenStartSession() {
        Chartboost.reset();
        // onCreate stores the activity and signature; only startSession records a session for the
        // app id, so the order is create then start.
        PFChartboost.onCreate("cb-app", "cb-sig");
        PFChartboost.startSession();
        assertSame(activity, Chartboost.activity);
        assertEquals("cb-sig", Chartboost.appSignature);
        assertEquals(Arrays.asList("cb-app"), Chartboost.sessions);
    }

    @Test
    public void fiksuInitializesWithApplication() {
        FiksuTrackingManager.application = null;
        PFFiksu.onCreate();
        // Fiksu gets the Application, not the Activity itself.
        assertSame(activity.getApplication(), FiksuTrackingManager.application);
    }

    @Test
    public void tapjoyConnects() {
        TapjoyConnect.appId = null;
        PFTapjoyConnect.requestTapjoyConnect("tj-app", "tj-secret");
        assertSame(activity, TapjoyConnect.context);
        assertEquals("tj-app", TapjoyConnect.appId);
        assertEquals("tj-secret", TapjoyConnect.secretKey);
    }

    @Test
    public void w3iInitializesAndReportsRun() {
        AdvertiserManager.appsRun.clear();
        PFW3i.connectWithAppId(4242);
        assertSame(activity, AdvertiserManager.activity);
        // The integer app id is recorded once as an app run.
        assertEquals(Arrays.asList(4242), AdvertiserManager.appsRun);
    }
}
