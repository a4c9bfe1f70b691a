/*
 * Tests the push bridge against a stub PushManager that records every created manager and the last
 * tags sent. Game supplies the notification title and icon that the bridge asks the activity for.
 * A push arrives in one of three ways: as an extra on the launching intent, as a broadcast while
 * the activity is resumed, or through a new intent. assertShown checks a shown push both as a
 * toast and as a notification whose text is the payload's title.
 */
package com.lormetro.pfgamelibsx.pushwoosh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.arellomobile.android.push.PushManager;
import com.lormetro.pfgamelibsx.PFGameActivity;

import java.lang.reflect.Field;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PFPushWooshTest {
    /**
     * The notification title "Game" is what assertShown expects.
     */
    public static class Game extends PFGameActivity {
        @Override public String getPushNotificationTitle() { return "Game"; }
        @Override public int getPushNotificationSmallIcon() { return android.R.drawable.stat_notify_chat; }
    }

    /**
     * Intent extra that carries a push's JSON payload.
     */
    private static final String PUSH = "PUSH_RECEIVE_EVENT";

    @Before
    public void setUp() throws Exception {
        NativeGame.reset();
        PushManager.created.clear();
        PushManager.tags = null;
        // The code offers no way to drop its singleton's manager, which outlives each test.
        Field f = PFPushWoosh.class.getDeclaredField("mPushManager");
        f.setAccessible(true);
        // With the manager cleared, initializeWithAppCode creates a new one in each test.
        f.set(PFPushWoosh.getInstance(), null);
    }

    private static Intent push(String json) {
        return new Intent().putExtra(PUSH, json);
    }

    private static void assertShown(Context c, int toasts, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(title, ShadowToast.getTextOfLatestToast());
        // Only notification id 0 is read, so each check looks at whatever was last posted there.
        Notification n = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void initializeWithAppCodeStartsOnceAndShowsLaunchPush() {
        Game a = Robolectric.buildActivity(Game.class, push("{\"title\":\"Hello\"}")).setup().get();
        PFPushWoosh.initializeWithAppCode("APP-1", "111");
        // The second call is ignored: there is one manager, built from the first code and sender
        // id.
        PFPushWoosh.initializeWithAppCode("APP-2", "222");
        assertEquals(1, PushManager.created.size());
        PushManager m = PushManager.created.get(0);
        assertEquals("APP-1", m.appCode);
        assertEquals("111", m.senderId);
        assertTrue(m.started);
        assertShown(a, 1, "Hello");
        // The push extra is removed once shown, so the same launch push is not shown twice.
        assertFalse(a.getIntent().hasExtra(PUSH));
    }

    @Test
    public void setTagsSendsTimestampInSecondsOnlyOnceInitialized() {
        Robolectric.buildActivity(Game.class).setup();
        PFPushWoosh.setTags("mygame");
        // Before initialisation, setTags sends nothing.
        assertNull(PushManager.tags);
        PFPushWoosh.initializeWithAppCode("APP-1", "111");
        // The code reads Robolectric's clock; set it to 2023-11-14T22:13:20.123Z.
        SystemClock.setCurrentTimeMillis(1700000000123L);
        PFPushWoosh.setTags("mygame");
        assertEquals(2, PushManager.tags.size());
        // Milliseconds are cut to whole seconds: 1700000000123 becomes 1700000000, dropping the
        // 123. The same value goes under the prefixed key and under plain timestamp.
        assertEquals(1700000000, PushManager.tags.get("com_lormetro_mygame_timestamp"));
        assertEquals(1700000000, PushManager.tags.get("timestamp"));
    }

    @Test
    public void pushWhileResumedIsShownUntilPause() {
        ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
        Game a = c.get();
        PFPushWoosh.initializeWithAppCode("APP-1", "111");
        // A pause and resume after initialisation leaves the activity in the resumed state that
        // broadcasts need in order to be shown.
        c.pause().resume();
        String action = a.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE";
        a.sendBroadcast(new Intent(action).putExtra("pw_data_json_string", "{\"title\":\"Sale\"}"));
        assertShown(a, 1, "Sale");
        a.sendBroadcast(new Intent(action).putExtra("pw_data_json_string", "{\"body\":\"x\"}"));
        a.sendBroadcast(new Intent(action).putExtra("pw_data_json_string", "[\"x\"]"));
        // A payload without a title, or one that is not a JSON object, shows nothing new, so the
        // count stays at one.
        assertShown(a, 1, "Sale");
        c.pause();
        a.sendBroadcast(new Intent(action).putExtra("pw_data_json_string", "{\"title\":\"Late\"}"));
        // Once paused, broadcast pushes are no longer shown.
        assertShown(a, 1, "Sale");
    }

    @Test
    public void newIntentPushIsShownOnceAndIntentReplaced() {
        ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
        Intent i = push("{\"title\":\"News\"}");
        c.newIntent(i);
        assertShown(c.get(), 1, "News");
        // The activity's intent is replaced, so checking it again finds no push and shows nothing
        // more.
        assertNotSame(i, c.get().getIntent());
        PFPushWoosh.getInstance().checkMessage(c.get().getIntent());
        assertShown(c.get(), 1, "News");
    }
}
