// Stand-in for the Chartboost ads SDK's Chartboost: keeps the activity and ids it is given and the
// sessions it starts; no server is reached and no ad is shown.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
    /** Receives the SDK's ad events; the callers pass none. */
    public interface Delegate {
    }

    private static final Chartboost sShared = new Chartboost();

    public static Activity activity = null;
    public static String appId = null;
    public static String appSignature = null;
    /** The app id of each session started, in order. */
    public static final List<String> sessions = new ArrayList<String>();

    public static void reset() {
        activity = null;
        appId = null;
        appSignature = null;
        sessions.clear();
    }

    public static Chartboost sharedChartboost() {
        return sShared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, Delegate delegate) {
        Chartboost.activity = activity;
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
    }

    /** A session starts only once onCreate has given the app id and signature. */
    public void startSession() {
        if (appId != null && appSignature != null) {
            sessions.add(appId);
        }
    }
}
