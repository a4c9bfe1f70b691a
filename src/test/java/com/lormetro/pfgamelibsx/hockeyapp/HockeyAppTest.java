/*
 * Checks how the crash bridge sets up the crash library. setUp clears the default
 * uncaught-exception handler and tearDown restores the saved one, so a handler installed here does
 * not leak into other tests. With no earlier stack trace the handler is registered without
 * prompting. With one on disk, the user is asked first.
 */
package com.lormetro.pfgamelibsx.hockeyapp;

import static org.junit.Assert.*;

import android.app.Activity;
import com.lormetro.pfgamelibsx.PFGameActivity;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import nativegame.NativeGame;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.ExceptionHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppTest {
    private static final String ID = "0123456789abcdef0123456789abcdef";
    private Activity activity;
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() {
        NativeGame.reset();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        activity = Robolectric.buildActivity(PFGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void checkForCrashesRegistersCrashManager() throws Exception {
        HockeyApp.checkForCrashes(ID);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // identifier is a private static field, so it is read by reflection.
        Field id = CrashManager.class.getDeclaredField("identifier");
        id.setAccessible(true);
        assertEquals(ID, id.get(null));
        // With no stack trace on disk, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void previousCrashIsOfferedNotSent() throws Exception {
        // A .stacktrace file in the files directory counts as an earlier crash.
        File trace = new File(activity.getFilesDir(), "old.stacktrace");
        FileWriter w = new FileWriter(trace);
        w.write("java.lang.RuntimeException: earlier crash");
        w.close();
        HockeyApp.checkForCrashes(ID);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // While the dialog waits for an answer, the trace stays on disk and no handler is
        // installed yet.
        assertTrue(trace.exists());
        assertNull(Thread.getDefaultUncaughtExceptionHandler());
    }
}
