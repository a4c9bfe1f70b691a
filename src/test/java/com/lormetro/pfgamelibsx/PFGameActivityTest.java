/*
 * Tests PFGameActivity under Robolectric: the native calls its launch and lifecycle make, as
 * recorded by NativeGame, and its static helpers for URLs, local notifications, fresh-install
 * state and modal fragments. The GL surface view's config chooser is tested with FakeEgl, which
 * answers eglChooseConfig by the red size requested, together with a SurfaceHolder proxy that
 * records setFormat. Each test starts from a reset NativeGame and a freshly launched activity, and
 * the helpers act on that activity.
 */
package com.lormetro.pfgamelibsx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class PFGameActivityTest {
    private ActivityController<PFGameActivity> controller;
    private PFGameActivity activity;

    @Before
    public void launch() {
        // Reset before the launch so that names() begins with the launch's own calls.
        NativeGame.reset();
        controller = Robolectric.buildActivity(PFGameActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchCreatesTheNativeGameAndItsView() {
        // The game is created and asked about its stencil need before nativeOnCreate; the answer
        // decides the stencil request of the view's config chooser.
        assertEquals(Arrays.asList("nativeCreatePFCCApplication", "nativeAppDoesRequireStencilBuffer", "nativeOnCreate"),
                NativeGame.names().subList(0, 3));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof PFGLSurfaceView);
        // The launch sets the game id to the package name.
        assertEquals(activity.getApplicationContext().getPackageName(), PFAppConfiguration.getGameID());
    }

    @Test
    public void lifecycleReachesTheNativeGame() {
        // Reset after the launch so the list below holds only what these lifecycle steps cause.
        NativeGame.reset();
        controller.windowFocusChanged(false);
        controller.pause().stop().destroy();
        idle();
        // The list is exact, so stop adds no native call and the order must stay focus, pause,
        // destroy.
        assertEquals(Arrays.asList("nativeOnWindowFocusChanged", "nativeOnPause", "nativeOnDestroy"), NativeGame.names());
        assertEquals(false, NativeGame.args("nativeOnWindowFocusChanged")[0]);
        NativeGame.reset();
        // A new setup runs create, start and resume, and the resume must reach native code.
        Robolectric.buildActivity(PFGameActivity.class).setup();
        idle();
        assertTrue(NativeGame.names().contains("nativeOnResume"));
    }

    @Test
    public void openURLAndMultitaskOut() {
        PFGameActivity.openURL("http://example.com/a");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/a", started.getDataString());
        PFGameActivity.multitaskOut();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localNotificationsAreScheduledPostedAndCancelled() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Delays are in seconds: 60 becomes 60000 ms and 3000000 becomes 3000000000 ms. That is
        // more than the int maximum 2147483647, so the trigger time has to be worked out in long.
        long before = ShadowSystem.currentTimeMillis();
        PFGameActivity.scheduleLocalNotification("first", 60);
        PFGameActivity.scheduleLocalNotification("second", 3000000);
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(2, alarms.size());
        List<String> actions = new ArrayList<String>();
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            actions.add(intent.getAction());
            boolean first = intent.getStringExtra("notificationMessage").equals("first");
            // IDs are handed out in the order of scheduling from 10000: first 10000, second 10001.
            assertEquals(first ? 10000 : 10001, intent.getIntExtra("notificationID", 0));
            assertEquals(before + (first ? 60000L : 3000000000L), alarm.getTriggerAtMs());
            // The saved intent is passed to the receiver directly to post the notification that
            // the alarm would post.
            new PFNotification().onReceive(activity, intent);
        }
        // PendingIntents that differ only in extras count as the same, so distinct actions keep
        // the second alarm from replacing the first.
        assertFalse(actions.get(0).equals(actions.get(1)));
        Notification posted = shadowOf(nm).getNotification(10001);
        assertEquals("second", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PFGameActivity.cancelLocalNotifications();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(nm).size());

        // An intent with no extras still posts a notification, with fallback text, so a missing
        // message does not stop posting.
        new PFNotification().onReceive(activity, new Intent());
        assertEquals("Invalid Message", shadowOf(nm).getNotification(10000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Scheduling works again after cancelLocalNotifications, and the one alarm left carries
        // the new message.
        PFGameActivity.scheduleLocalNotification("third", 60);
        ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
        assertEquals("third", shadowOf(alarm.operation).getSavedIntent().getStringExtra("notificationMessage"));
    }

    @Test
    public void freshInstallUntilMarked() {
        assertTrue(activity.isFreshInstall());
        // markNotFreshInstall returns true, and afterwards isFreshInstall stays false.
        assertTrue(activity.markNotFreshInstall());
        assertFalse(activity.isFreshInstall());
    }

    @Test
    public void modalFragmentIsShownClosedByBackAndDismissed() {
        activity.showModalFragment(new Fragment(), "modal");
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("modal").isAdded());
        // Back while a modal fragment is shown removes the fragment and does not finish the
        // activity.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));
        assertFalse(activity.isFinishing());

        Fragment fragment = new Fragment();
        activity.showModalFragment(fragment, "modal");
        idle();
        // Dismissing by a tag that matches nothing leaves the shown fragment in place; only the
        // matching tag removes it.
        activity.dismissModalFragment("unknown");
        idle();
        assertTrue(fragment.isAdded());
        activity.dismissModalFragment("modal");
        idle();
        assertFalse(fragment.isAdded());
    }

    /**
     * Answers eglChooseConfig with one config when the red size asked for is among those given. A class, not a
     * Proxy: a Proxy would initialize EGL10, whose constants load the platform's native EGL.
     */
    static class FakeEgl implements EGL10 {
        /**
         * Holds every attribute array passed in, in call order, so a test can count the queries
         * and read their values.
         */
        final List<int[]> asked = new ArrayList<int[]>();
        final int[] reds;

        FakeEgl(int... reds) {
            this.reds = reds;
        }

        /**
         * attributes[1] is the red size because PFEGLConfigChooser puts EGL_RED_SIZE first. A
         * match returns one config; otherwise the call returns true with count 0, which the
         * chooser sees as no match, not a failure.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
            asked.add(attributes);
            boolean found = false;
            for (int red : reds) {
                found |= attributes[1] == red;
            }
            count[0] = found ? 1 : 0;
            configs[0] = found ? new EGLConfig() {} : null;
            return true;
        }

        /**
         * PFEGLConfigChooser calls only eglChooseConfig, so the methods from here on just return
         * empty values to complete the interface.
         */
        public boolean eglCopyBuffers(EGLDisplay a0, EGLSurface a1, Object a2) { return false; }
        public EGLContext eglCreateContext(EGLDisplay a0, EGLConfig a1, EGLContext a2, int[] a3) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay a0, EGLConfig a1, int[] a2) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3) { return null; }
        public boolean eglDestroyContext(EGLDisplay a0, EGLContext a1) { return false; }
        public boolean eglDestroySurface(EGLDisplay a0, EGLSurface a1) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay a0, EGLConfig a1, int a2, int[] a3) { return false; }
        public boolean eglGetConfigs(EGLDisplay a0, EGLConfig[] a1, int a2, int[] a3) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int a0) { return null; }
        public EGLDisplay eglGetDisplay(Object a0) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay a0, int[] a1) { return false; }
        public boolean eglMakeCurrent(EGLDisplay a0, EGLSurface a1, EGLSurface a2, EGLContext a3) { return false; }
        public boolean eglQueryContext(EGLDisplay a0, EGLContext a1, int a2, int[] a3) { return false; }
        public String eglQueryString(EGLDisplay a0, int a1) { return null; }
        public boolean eglQuerySurface(EGLDisplay a0, EGLSurface a1, int a2, int[] a3) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay a0, EGLSurface a1) { return false; }
        public boolean eglTerminate(EGLDisplay a0) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int a0, Object a1) { return false; }
    }

    /**
     * Walks the list as name/value pairs and stops before the final element, so the closing
     * EGL_NONE is never read as a name; returns -1 when the name is absent.
     */
    private static int attribute(int[] attributes, int name) {
        for (int i = 0; i < attributes.length - 1; i += 2) {
            if (attributes[i] == name) {
                return attributes[i + 1];
            }
        }
        return -1;
    }

    @Test
    public void configChooserFollowsTheGamesStencilAndFallsBackTo565() {
        final int[] format = {0};
        // Only the argument of setFormat is kept; any other SurfaceHolder call returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
            if (method.getName().equals("setFormat")) {
                format[0] = (Integer) args[0];
            }
            return null;
        });
        for (boolean stencil : new boolean[] {false, true}) {
            // The stencil answer given at launch must reach the chooser through the activity and
            // its view.
            NativeGame.requiresStencilBuffer = stencil;
            PFGameActivity game = Robolectric.buildActivity(PFGameActivity.class).setup().get();
            PFGLSurfaceView view = (PFGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
            // Hands the proxy holder to the view before chooseConfig, so the format check below
            // can see a setFormat call.
            view.surfaceCreated(holder);
            // Red 8 matches on the first try, so exactly one query is expected.
            FakeEgl egl = new FakeEgl(8);
            assertNotNull(view.mEglConfigChooser.chooseConfig(egl, null));
            assertEquals(1, egl.asked.size());
            assertEquals(stencil ? 8 : 0, attribute(egl.asked.get(0), EGL10.EGL_STENCIL_SIZE));
            assertEquals(16, attribute(egl.asked.get(0), EGL10.EGL_DEPTH_SIZE));
            // 4 is the ES 2 renderable bit.
            assertEquals(4, attribute(egl.asked.get(0), EGL10.EGL_RENDERABLE_TYPE));
            assertEquals(PixelFormat.RGBA_8888, format[0]);
        }
        // Only red 5 matches, so the 8-bit try fails and the 5-6-5 second query is the one that
        // succeeds.
        FakeEgl egl = new FakeEgl(5);
        PFEGLConfigChooser chooser = new PFEGLConfigChooser(false);
        chooser.setNativeSurfaceHolder(holder);
        assertNotNull(chooser.chooseConfig(egl, null));
        assertEquals(2, egl.asked.size());
        assertEquals(6, attribute(egl.asked.get(1), EGL10.EGL_GREEN_SIZE));
        assertEquals(PixelFormat.RGB_565, format[0]);
    }
}
