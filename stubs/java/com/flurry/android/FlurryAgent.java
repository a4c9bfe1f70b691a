// Stand-in for the Flurry Analytics SDK's FlurryAgent: keeps what it is told in static state; no server is reached.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** One logged event; a timed one stays open until endTimedEvent ends it. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;
        public boolean ended = false;
        public Map<String, String> endParams = null;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = params == null ? null : new HashMap<String, String>(params);
            this.timed = timed;
        }

        public boolean isOpen() {
            return timed && !ended;
        }
    }

    /** The context the open session was started on, or null when none is open. */
    public static Context sessionContext = null;
    public static String apiKey = null;
    public static int sessionEnds = 0;
    public static long continueSessionMillis = 10000;
    public static String userId = null;
    public static boolean logEnabled = false;
    public static int logLevel = 0;
    public static boolean captureUncaughtExceptions = false;
    public static int age = 0;
    public static byte gender = -1;
    public static String versionName = null;
    public static boolean useHttps = false;
    public static boolean reportLocation = false;
    public static int pageViews = 0;
    /** Each error as {errorId, message, errorClass}. */
    public static final List<String[]> errors = new ArrayList<String[]>();
    public static final List<Event> events = new ArrayList<Event>();
    /** This agent's version, which getAgentVersion reports. */
    public static int agentVersion = 1;

    private FlurryAgent() {
    }

    public static void reset() {
        sessionContext = null;
        apiKey = null;
        sessionEnds = 0;
        continueSessionMillis = 10000;
        userId = null;
        logEnabled = false;
        logLevel = 0;
        captureUncaughtExceptions = false;
        age = 0;
        gender = -1;
        versionName = null;
        useHttps = false;
        reportLocation = false;
        pageViews = 0;
        errors.clear();
        events.clear();
        agentVersion = 1;
    }

    /**
     * Only records the context and key, whereas the SDK starts a session and reports to Flurry's
     * servers.
     */
    public static void onStartSession(Context context, String key) {
        sessionContext = context;
        apiKey = key;
    }

    /**
     * Counts each end and clears sessionContext only for the context that started it; nothing is
     * sent, unlike the SDK.
     */
    public static void onEndSession(Context context) {
        sessionEnds++;
        if (context == sessionContext) {
            sessionContext = null;
        }
    }

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setCaptureUncaughtExceptions(boolean enabled) {
        captureUncaughtExceptions = enabled;
    }

    public static void setAge(int value) {
        age = value;
    }

    public static void setGender(byte value) {
        gender = value;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static void setUseHttps(boolean enabled) {
        useHttps = enabled;
    }

    public static void setReportLocation(boolean enabled) {
        reportLocation = enabled;
    }

    /**
     * Returns the settable agentVersion field, not the SDK's own version number.
     */
    public static int getAgentVersion() {
        return agentVersion;
    }

    public static void onError(String errorId, String message, String errorClass) {
        errors.add(new String[] {errorId, message, errorClass});
    }

    public static void onPageView() {
        pageViews++;
    }

    public static void logEvent(String eventId) {
        events.add(new Event(eventId, null, false));
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        events.add(new Event(eventId, params, false));
    }

    public static void logEvent(String eventId, boolean timed) {
        events.add(new Event(eventId, null, timed));
    }

    public static void logEvent(String eventId, Map<String, String> params, boolean timed) {
        events.add(new Event(eventId, params, timed));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    /** Ends the latest open timed event of that id; does nothing when none is open. */
    public static void endTimedEvent(String eventId, Map<String, String> params) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.isOpen() && event.name.equals(eventId)) {
                event.ended = true;
                event.endParams = params == null ? null : new HashMap<String, String>(params);
                return;
            }
        }
    }
}
