package com.lormetro.pfgamelibsx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lormetro.pfgamelibsx.p3n.PFP3NController;
import com.lormetro.pfgamelibsx.pushwoosh.PFPushWoosh;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * PlayFirst subclass of the Cocos2dxActivity, contains functionality for
 * managing mobile-specific aspects that the 2D portion of the game engine
 * can't do. Calls into native code to forward the events to the engine.
 */
public class PFGameActivity extends Cocos2dxActivity implements PFP3NController.PFP3NFragmentController {

    static {
        // Load the .so for the game
        System.loadLibrary("pfgame");
    }

    /**
     * Returns the string to put at the top of the Status Bar notification.
     *
     * Override this method in your game specific GameActivity to provide the localized notification title
     * @return
     */
    public String getPushNotificationTitle() {
        return "";
    }

    /**
     * Returns the resource id of the small icon to display in the notification panel
     *
     * Override this method in your game specific GameActivity to provide the correct icon ID to display in the notification.
     * @return
     */
    public int getPushNotificationSmallIcon() {
        return -1;
    }

    /**
     * Prefix for the broadcast action of scheduled notifications; a running number is appended per
     * notification.
     */
    protected String getDisplayNotificationStr() {
        return "";
    }

    /**
     * Overridden from Android's Activity class. Informs the native game
     * of the life cycle event, and sets up the initial interfaces.
     *
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static accessors below cast and use sInstance with no null check, so it is set
        // before anything else runs.
        sInstance = this;
        mIsShowingModalFragment = false;

        super.onCreate(savedInstanceState);

        PFAppConfiguration.setContext(getApplicationContext());
        PFP3NController.getInstance().setContext(getApplicationContext());
        PFP3NController.getInstance().setFragmentController(this);
        PFP3NController.getInstance().setDisplay(getWindowManager().getDefaultDisplay());
        // Scheduling or cancelling a notification needs this list, so it only works after onCreate
        // has reached this point.
        mLocalNotificationIntents = new ArrayList<PendingIntent>();

        // Native lifecycle hooks are queued to the GL thread rather than called on the UI thread,
        // so they run in order with the engine's rendering work.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnCreate();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnDestroy();
            }
        });
    }

    /**
     * static accessor that is used to initiate launching an Android Intent.
     * This static is necessary since the native game code can't access the
     * actual Activity instance directly.
     *
     * @param url
     * 		The url for the Intent
     */
    public static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        // Needs sInstance, so onCreate must have run before native code calls this.
        sInstance.startActivity(i);
    }

    /**
     * static accessor that is used to forcefully get the user outside of the app.
     * This static is necessary since the native game code can't access the
     * actual Activity instance directly.
     */
    public static void multitaskOut() {
        Log.d("PLAYFIRST", "PFGameActivity: Quitting via the Activity.moveTaskToBack() method");
        sInstance.finish();
    }

    /**
     * Static accesor that casts the activity to the sub class type; schedules a notification
     *
     * Calls through to the non static instance method instanceScheduleLocalNotification
     *
     * @param statusBarTicker - The text that flows by in the status bar when it is displayed.
     * @param seconds - The number of seconds from now to schedule the notification
     */
    public static void scheduleLocalNotification(String statusBarTicker, int seconds) {
        // sInstance is typed as Activity, so it is cast here to reach the instance method.
        PFGameActivity activity = (PFGameActivity) sInstance;
        activity.instanceScheduleLocalNotification(statusBarTicker, seconds);
    }

    /**
     * Instance method for this specific child class. Does the work of scheduling a notification
     *
     * Can only be called from an instance
     *
     * @param statusBarTicker - The text that flows by in the status bar when it is displayed.
     * @param seconds - The number of seconds from now to schedule the notification
     */
    public void instanceScheduleLocalNotification(String statusBarTicker, int seconds) {
        Log.d("PLAYFIRST", "PFGameActivity: scheduling local notification: " + statusBarTicker + " in " + seconds + " seconds.");

        // PendingIntents with the same action, data and request code count as equal even if extras
        // differ. The numeric suffix keeps each alarm distinct, and FLAG_UPDATE_CURRENT puts this
        // message into a PendingIntent left from before a cancel. With two already scheduled, this
        // one gets suffix 3 and ID 10002.
        Intent intent = new Intent(getDisplayNotificationStr() + (mLocalNotificationIntents.size() + 1));
        intent.putExtra("notificationMessage", statusBarTicker);
        // add a global offset so that the individual game ID's can reside in a global range of ID's
        // a new ID is put in mLocalNotificationIntents every time we schedule a new local notification; this is
        // cleared in cancelLocalNotification, so the ID can get reused after we cancel all notifications
        intent.putExtra("notificationID", mLocalNotificationIntents.size() + 10000);

        // Request code is 0, so the action string alone keeps this from matching an earlier entry.
        PendingIntent newPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // save the intent for cancel later
        mLocalNotificationIntents.add(newPendingIntent);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        long curTime = System.currentTimeMillis();
        // The long multiply avoids int overflow. For example, 3,000,000 seconds times 1000 is 3e9,
        // which is above the int maximum of about 2.147e9.
        long nTime = curTime + (seconds * 1000L);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, nTime, newPendingIntent);
    }

    /**
     * Static accesor that casts the activity to the sub class type; cancel any scheduled notifications
     *
     * Calls through to the non static instance method instanceCancelLocalNotifications
     */
    public static void cancelLocalNotifications() {
        PFGameActivity activity = (PFGameActivity) sInstance;
        activity.instanceCancelLocalNotifications();
    }

    /**
     * Instance method for this specific child class. Does the work of cancelling any scheduled notifications
     *
     * Can only be called from an instance
     */
    public void instanceCancelLocalNotifications() {
        Log.d("PLAYFIRST", "PFGameActivity: Canceling local notifications");

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        //clear the drawer
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This removes every notification this app has already shown, not only those from alarms.
        nm.cancelAll();

        try {
            for (PendingIntent intent : mLocalNotificationIntents) {
                // Each PendingIntent matches the one given to AlarmManager.set, so cancel removes
                // that alarm.
                am.cancel(intent);
            }

            // After clearing, the next notification reuses suffix 1 and ID 10000. If a cancel
            // throws, the list is kept.
            mLocalNotificationIntents.clear();
        } catch (Exception ex) {
            Log.d("PLAYFIRST", "PFGameActivity: pending local notification not cancelled!");
        }
    }

    /**
     * Called by the parent class to generate the actual GLSurfaceView to be
     * used by the game.
     *
     * @return A newly created GLSurfaceView
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The native application must exist before it is asked whether it needs a stencil buffer.
        nativeCreatePFCCApplication();

        Cocos2dxGLSurfaceView glSurfaceView = new PFGLSurfaceView(this, nativeAppDoesRequireStencilBuffer());

        return glSurfaceView;
    }

    @Override
    public void onPause() {
        super.onPause();

        PFPushWoosh pfpw = PFPushWoosh.getInstance();

        // PFPushWoosh may not be set up. Its receivers are registered only between onResume and
        // onPause.
        if( pfpw != null )
        {
            pfpw.unregisterReceivers();
        }

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPause();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        PFPushWoosh pfpw = PFPushWoosh.getInstance();

        if( pfpw != null )
        {
            pfpw.registerReceivers();
        }

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnResume();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mIsWindowInFocus = hasFocus;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnWindowFocusChanged(hasFocus);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Close a shown modal fragment instead of leaving the activity
        if(mIsShowingModalFragment == true) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops the entry that showModalFragment added to the back stack, so the back key
            // closes the fragment instead of the activity.
            fragmentManager.popBackStack();
            mIsShowingModalFragment = false;
        } else {
            super.onBackPressed();
        }
    }

    public void showModalFragment(Fragment fragment, String itemTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so a back-stack pop slides
        // out the same way.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Added over android.R.id.content, so the game view stays underneath.
        fragmentTransaction.add(android.R.id.content, fragment, itemTag);
        // itemTag is both the fragment tag and the back-stack name. dismissModalFragment finds the
        // fragment by this tag.
        fragmentTransaction.addToBackStack(itemTag);
        fragmentTransaction.commit();
        mIsShowingModalFragment = true;

        Log.d("PLAYFIRST", "PFGameActivity: Modal fragment shown");
    }

    public void dismissModalFragment(String itemTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(itemTag);
        // An unknown tag only logs and leaves mIsShowingModalFragment unchanged.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            mIsShowingModalFragment = false;
        } else
            Log.d("PLAYFIRST", "PFGameActivity: Cannot find fragment to dismiss");
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent( i );

        PFPushWoosh pfpw = PFPushWoosh.getInstance();
        if( pfpw != null )
        {
            // Forwards the intent when a push relaunches the running activity, which then does not
            // go through onCreate.
            pfpw.onNewIntent(i);
        }
    }


    /**
     * isFreshInstall and markNotFreshInstall share this key in the same preferences file.
     */
    private static final String kGameWasPreviouslyInstalledPreferenceKey = "GameWasPreviouslyInstalledPreferenceKey";

    /** Creates the native application instance. */
    private static native void nativeCreatePFCCApplication();

    /** Asks the native game whether its GL surface needs a stencil buffer. */
    private static native boolean nativeAppDoesRequireStencilBuffer();

    /** Calls the native onCreate method when the Activity is created. */
    private static native void nativeOnCreate();

    /** Calls the native onDestroy method when the Activity is destroyed. */
    private static native void nativeOnDestroy();

    /** Calls the native onPause method when the Activity is paused. */
    private static native void nativeOnPause();

    /** Calls the native onResume method when the Activity resumes. */
    private static native void nativeOnResume();

    /** Calls the native onWindowFocusChanged method when the focus is changed. */
    private static native void nativeOnWindowFocusChanged(final boolean hasFocus);

    // this is a singleton, semi statics are used so we can access this
    // in the static accessors
    private static Activity sInstance = null;

    // local notifications fired off by the Android Alarm API
    private ArrayList<PendingIntent> mLocalNotificationIntents;

    // Is the app showing a modal fragment? Used in onBackPressed
    private boolean mIsShowingModalFragment = false;

    private boolean mIsWindowInFocus = true;

    /**
     * Detects whether or not this is the first time the game has been run since a fresh install. True if the game has not been run before, false if the game has.
     * @return true if this is the first time the game has been run, false otherwise; this will likely return true if this code is called before the game has been run at least once.
     */
    protected boolean isFreshInstall() {
        // Starts as true, so a failed read reports a fresh install.
        boolean isFreshInstall = true;
        try {
            Context context = getContext();
            SharedPreferences preferences = context.getSharedPreferences(PFAppConfiguration.PF_PREFERENCES, MODE_PRIVATE);
            String gameWasPreviouslyInstalled = preferences.getString(kGameWasPreviouslyInstalledPreferenceKey, null);
            // Any non-empty stored value counts as installed; markNotFreshInstall stores "true".
            if (gameWasPreviouslyInstalled == null || gameWasPreviouslyInstalled.length() <= 0) {
                isFreshInstall = true;
            } else {
                isFreshInstall = false;
            }
        } catch (Throwable exception) {
            Log.e("PLAYFIRST", "PFGameActivity: Failed to check if the game is a fresh install or not!", exception);
        }
        return isFreshInstall;
    }

    /**
     * Marks that the app has been installed once.
     * Note: Call this when the app is run, so it remembers that the app has been run as a check for fresh install.
     * @return true if the app was marked as being installed before, false otherwise
     */
    protected boolean markNotFreshInstall() {
        boolean result = false;
        String textToMark = "true";
        try {
            Context context = getContext();
            SharedPreferences preferences = context.getSharedPreferences(PFAppConfiguration.PF_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(kGameWasPreviouslyInstalledPreferenceKey, textToMark);
            // commit writes synchronously, so a following isFreshInstall sees the value.
            editor.commit();
            result = true;
        } catch (Throwable exception) {
            Log.e("PLAYFIRST", "PFGameActivity: Failed to mark the app as not being a fresh install!", exception);
            result = false;
        }
        return result;
    }

}
