// Stand-in for the NativeX (W3i) advertiser SDK's AdvertiserManager: keeps the activity it was
// initialized with and the app ids reported as run; no server is reached.
package com.nativex.advertiser;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdvertiserManager {
    public static Activity activity = null;
    /** The app ids reported as run, in order; each needs a prior initialize. */
    public static final List<Integer> appsRun = new ArrayList<Integer>();

    public static void initialize(Activity activity, boolean flag) {
        AdvertiserManager.activity = activity;
    }

    public static void appWasRun(int appId) {
        if (activity != null) {
            appsRun.add(appId);
        }
    }
}
