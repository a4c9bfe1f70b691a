/*
 * Checks that each AnalyticsFlurry wrapper passes its arguments to FlurryAgent, whose static
 * fields and event, error and page-view records are read back. Each test launches PFGameActivity,
 * which is the context a session start passes on. Setup stops any open session before resetting
 * FlurryAgent, so counts begin at zero. Timed events are traced from opening to closing within one
 * event list.
 */
package com.lormetro.pfgamelibsx.flurry;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgent.Event;
import com.lormetro.pfgamelibsx.PFGameActivity;

import java.util.Hashtable;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFlurryTest {
    private Activity activity;
    private final Hashtable<String, String> params = new Hashtable<String, String>();

    @Before
    public void setUp() {
        NativeGame.reset();
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
        AnalyticsFlurry.stopSession(); // a session left open by an earlier test
        // The reset comes after the stop so that ending an earlier session is not counted in
        // sessionEnds.
        FlurryAgent.reset();
        // One shared parameter table, checked by identity-equal content in both plain and timed
        // events.
        params.put("level", "3");
    }

    private static Event event(int i) {
        return FlurryAgent.events.get(i);
    }

    @Test
    public void startSession() {
        AnalyticsFlurry.startSession("key1", "user1");
        assertSame(activity, FlurryAgent.sessionContext);
        assertEquals("key1", FlurryAgent.apiKey);
        // A session start also sets a 120000 ms (two-minute) continue-session interval and the
        // user id.
        assertEquals(120000, FlurryAgent.continueSessionMillis);
        assertEquals("user1", FlurryAgent.userId);

        AnalyticsFlurry.stopSession();
        // Cleared by hand so the next assertion proves an empty user id is not passed on.
        FlurryAgent.userId = null;
        AnalyticsFlurry.startSession("key2", "");
        assertEquals("key2", FlurryAgent.apiKey);
        assertNull(FlurryAgent.userId);
    }

    @Test
    public void stopSessionEndsItOnce() {
        AnalyticsFlurry.startSession("key", "user");
        AnalyticsFlurry.stopSession();
        AnalyticsFlurry.stopSession();
        assertNull(FlurryAgent.sessionContext);
        // The second stop with no open session ends nothing more.
        assertEquals(1, FlurryAgent.sessionEnds);
    }

    @Test
    public void logEvent() {
        AnalyticsFlurry.logEvent("plain");
        AnalyticsFlurry.logEvent("withParams", params);
        assertEquals(2, FlurryAgent.events.size());
        assertEquals("plain", event(0).name);
        // logEvent without parameters records null, not an empty table.
        assertNull(event(0).params);
        assertEquals("withParams", event(1).name);
        assertEquals(params, event(1).params);
        assertFalse(event(0).timed || event(1).timed);
    }

    @Test
    public void timedEventsOpenAndClose() {
        AnalyticsFlurry.logTimedEventBegin("t1");
        AnalyticsFlurry.logTimedEventBegin("t2", params);
        assertTrue(event(0).isOpen() && event(1).isOpen());
        assertEquals(params, event(1).params);

        Hashtable<String, String> end = new Hashtable<String, String>();
        end.put("score", "9");
        AnalyticsFlurry.logTimedEventEnd("t1");
        AnalyticsFlurry.logTimedEventEnd("t2", end);
        // Ending a timed event closes its existing entry and adds none; the end parameters are
        // kept apart from the start ones.
        assertEquals(2, FlurryAgent.events.size());
        assertFalse(event(0).isOpen() || event(1).isOpen());
        assertEquals(end, event(1).endParams);
    }

    @Test
    public void logError() {
        AnalyticsFlurry.logError("E1", "boom");
        // The error id and message are passed with an empty string as the third value.
        assertArrayEquals(new String[] {"E1", "boom", ""}, FlurryAgent.errors.get(0));
    }

    @Test
    public void logPageView() {
        AnalyticsFlurry.logPageView();
        assertEquals(1, FlurryAgent.pageViews);
    }

    @Test
    public void settersReachFlurry() {
        AnalyticsFlurry.setAge(30);
        AnalyticsFlurry.setGender((byte) 1);
        AnalyticsFlurry.setUserId("u9");
        AnalyticsFlurry.setVersionName("2.1");
        AnalyticsFlurry.setUseHttps(true);
        AnalyticsFlurry.setReportLocation(true);
        AnalyticsFlurry.setCaptureUncaughtException(true);
        // This overrides the 120000 ms that startSession sets.
        AnalyticsFlurry.setSessionContinueMillis(45000);
        AnalyticsFlurry.setDebugMode(true);
        assertEquals(30, FlurryAgent.age);
        assertEquals(1, FlurryAgent.gender);
        assertEquals("u9", FlurryAgent.userId);
        assertEquals("2.1", FlurryAgent.versionName);
        assertTrue(FlurryAgent.useHttps && FlurryAgent.reportLocation && FlurryAgent.captureUncaughtExceptions);
        assertEquals(45000, FlurryAgent.continueSessionMillis);
        assertTrue(FlurryAgent.logEnabled);
        // Debug mode turns logging on at DEBUG level.
        assertEquals(Log.DEBUG, FlurryAgent.logLevel);

        AnalyticsFlurry.setDebugMode(false);
        assertFalse(FlurryAgent.logEnabled);
        // Turning debug mode off disables logging but leaves the level at DEBUG.
        assertEquals(Log.DEBUG, FlurryAgent.logLevel);
    }

    @Test
    public void getSDKVersion() {
        FlurryAgent.agentVersion = 7;
        // The agent's version number is appended to a fixed prefix.
        assertEquals("Flurry android ver 7", AnalyticsFlurry.getSDKVersion());
    }
}
