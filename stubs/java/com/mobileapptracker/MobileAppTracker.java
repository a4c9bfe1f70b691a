// Stand-in for the MobileAppTracker (HasOffers) install-tracking SDK: keeps the ids, referrer,
// settings and what was tracked in static state; no server is reached.
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    public static int created = 0;
    public static Context context = null;
    public static String advertiserId = null;
    public static String conversionKey = null;
    public static String eventReferrer = null;
    public static boolean allowDuplicates = false;
    public static boolean debugMode = false;
    /** "install", "update" and "action:<name>", in the order tracked. */
    public static final List<String> tracked = new ArrayList<String>();

    public static void reset() {
        created = 0;
        context = null;
        advertiserId = null;
        conversionKey = null;
        eventReferrer = null;
        allowDuplicates = false;
        debugMode = false;
        tracked.clear();
    }

    /**
     * Every construction overwrites the shared static fields and resets the settings, so a later
     * tracker replaces an earlier one's state.
     */
    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        created++;
        MobileAppTracker.context = context;
        MobileAppTracker.advertiserId = advertiserId;
        MobileAppTracker.conversionKey = conversionKey;
        eventReferrer = null;
        allowDuplicates = false;
        debugMode = false;
    }

    public void setEventReferrer(String referrer) {
        eventReferrer = referrer;
    }

    /**
     * Only appended to tracked, whatever allowDuplicates holds; the real SDK sends a request
     * instead.
     */
    public void trackInstall() {
        tracked.add("install");
    }

    public void trackUpdate() {
        tracked.add("update");
    }

    public void trackAction(String action) {
        tracked.add("action:" + action);
    }

    public void setAllowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
