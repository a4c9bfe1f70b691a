/*
 * Wraps the FlurryAgent analytics SDK behind static methods: each static call forwards to the
 * matching instance method on one private instance created when the class loads, and wraps it in a
 * catch-all that logs any Throwable with its stack trace and returns normally. A session begins
 * with startSession, which takes its context from Cocos2dxActivity and stores it in mContext;
 * stopSession ends the session with that same context and clears it. Events, timed events, errors,
 * page views and user properties pass straight through to FlurryAgent, and every call is echoed to
 * the Android log under one tag.
 */
package com.lormetro.pfgamelibsx.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AnalyticsFlurry {
    /**
     * Created in the static block at the end of the class; every static method dereferences it.
     */
    private static AnalyticsFlurry sSharedAnalyticsFlurry = null;
    private static String TAG = "PLAYFIRST";
    /**
     * Set by instanceSetDebugMode and read only there.
     */
    private static boolean isDebug = false;

    /**
     * Context of the active session: set by instanceStartSession, cleared by instanceStopSession,
     * and null when no session has been started or the last one was stopped.
     */
    private Context mContext = null;

    private AnalyticsFlurry() {
    }

    /**
     * Renders the Throwable's stack trace into a string and appends it to the message after a
     * blank line, so the full trace is readable in a single log entry; e is also passed to Log.e.
     */
    private static void LogE(String message, Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String stacktrace = writer.toString();
        Log.e(TAG, "[Flurry] " + message + "\n\n" + stacktrace, e);
    }

    private static void LogD(String message) {
        Log.d(TAG, "[Flurry] " + message);
    }

    /**
     * Starts a Flurry session with the Cocos2dxActivity context and keeps that context in mContext
     * so the matching stop can use it; any failure inside is logged, not thrown.
     */
    public void instanceStartSession(String apiKey, String userId) {
        LogD("instanceStartSession called with appKey: "+ apiKey + ", userId: " + userId);
        try {
            // Session continue timeout of 2 minutes.
            mContext = Cocos2dxActivity.getContext();
            // 120000 ms is applied on every start, so a value set earlier through
            // setSessionContinueMillis is replaced; call that method after startSession to keep a
            // different timeout.
            FlurryAgent.setContinueSessionMillis(1000 * 60 * 2);
            FlurryAgent.onStartSession(mContext, apiKey);
            // A null or empty userId skips setUserId, leaving whatever user ID Flurry already
            // holds; for example startSession(key, "") sets no ID.
            if (null != userId && !userId.isEmpty()) {
                FlurryAgent.setUserId(userId);
            }
        }
        catch (Throwable e) {
            LogE("Exception in instanceStartSession",e);
        }
    }

    public void instanceStopSession() {
        LogD("instanceStopSession called!");
        // The null check turns a stop without a prior start, or a second stop, into a no-op
        // instead of calling onEndSession with a null context.
        if (null != mContext) {
            FlurryAgent.onEndSession(mContext);
            // Clearing the context marks the session as ended, so later stops are skipped until
            // startSession runs again.
            mContext = null;
        }
    }

    /**
     * Turning debug on enables SDK logging at DEBUG level; turning it off disables logging but
     * leaves the last log level in place.
     */
    public void instanceSetDebugMode(boolean isDebugMode) {
        LogD("instanceSetDebugMode called with parameters isDebugMode: " + isDebugMode);
        isDebug = isDebugMode;
        FlurryAgent.setLogEnabled(isDebug);
        if(isDebugMode){
            FlurryAgent.setLogLevel(Log.DEBUG);
        }
    }

    /**
     * startSession resets this to 120000 ms, so a custom value only lasts if set after the session
     * starts.
     */
    public void instanceSetSessionContinueMillis(int millis) {
        LogD("instanceSetSessionContinueMillis called with millis: " + millis);
        FlurryAgent.setContinueSessionMillis(millis);
    }

    /**
     * Like the other instance methods above that lack their own try/catch, failures here rely on
     * the static wrapper; calling this public method directly lets them propagate.
     */
    public void instanceLogError(String errorId,String message) {
        LogD("instanceLogError invoked with errorId: " + errorId + ", message: " + message);
        FlurryAgent.onError(errorId,message,"");
    }

    public void instanceLogEvent(String eventId) {
        LogD("instanceLogEvent(eventId) invoked with eventId: " + eventId);
        FlurryAgent.logEvent(eventId);
    }

    /**
     * paramMap is logged through string concatenation, so a null map prints as null before being
     * handed to FlurryAgent.
     */
    public void instanceLogEvent(String eventId, Hashtable<String, String> paramMap) {
        LogD("instanceLogEvent(eventId, paramMap) invoked with eventId: " + eventId + ", paramMap: "+paramMap);
        FlurryAgent.logEvent(eventId, paramMap);
    }

    /**
     * The true flag starts a timed event; it stays open until instanceLogTimedEventEnd is called
     * with the same eventId.
     */
    public void instanceLogTimedEventBegin(String eventId) {
        LogD("instanceLogTimedEventBegin invoked with eventId: " + eventId);
        FlurryAgent.logEvent(eventId, true);
    }

    public void instanceLogTimedEventEnd(String eventId) {
        LogD("instanceLogTimedEventEnd invoked with eventId: " + eventId);
        // Closes the timed event opened under this eventId by either logTimedEventBegin overload.
        FlurryAgent.endTimedEvent(eventId);
    }

    public void instanceSetCaptureUncaughtException(boolean isEnabled) {
        LogD("instanceSetCaptureUncaughtException invoked with isEnabled: " + isEnabled);
        FlurryAgent.setCaptureUncaughtExceptions(isEnabled);
    }

    /**
     * Builds a label from the SDK's integer agent version, for example a version of 5 gives
     * "Flurry android ver 5"; if the SDK call throws, the empty string set beforehand is returned.
     */
    public String instanceGetSDKVersion(){
        LogD("instanceGetSDKVersion invoked!");
        String ret = "";
        try {
            int nRet = FlurryAgent.getAgentVersion();
            ret = "Flurry android ver " + nRet;
        } catch (Throwable e) {
            LogE("Exception in getSDKVersion",e);
        }
        return ret;
    }

    /**
     * This and the following instance methods catch and log their own failures, so they also
     * return normally when called directly rather than through the static wrappers.
     */
    public void instanceSetAge(int age) {
        LogD("instanceSetAge invoked with age: " + age);
        try {
            FlurryAgent.setAge(age);
        } catch (Throwable e) {
            LogE("Exception in setAge",e);
        }
    }

    public void instanceSetGender(byte gender) {
        LogD("instanceSetGender invoked with gender: " + gender);
        try {
            FlurryAgent.setGender(gender);
        } catch (Throwable e) {
            LogE("Exception in setGender",e);
        }
    }

    /**
     * Unlike startSession, this passes a null or empty ID straight to FlurryAgent.
     */
    public void instanceSetUserId(String userId) {
        LogD("instanceSetUserId invoked with userId: "+ userId);
        try {
            FlurryAgent.setUserId(userId);
        } catch (Throwable e) {
            LogE("Exception in setUserId",e);
        }
    }

    public void instanceLogPageView()
    {
        LogD("instanceLogPageView invoked!");
        try {
            FlurryAgent.onPageView();
        } catch (Throwable e) {
            LogE("Exception in logPageView",e);
        }
    }

    public void instanceSetVersionName(String versionName) {
        LogD("instanceSetVersionName invoked with versionName: " + versionName);
        try {
            FlurryAgent.setVersionName(versionName);
        } catch (Throwable e) {
            LogE("Exception in setVersionName",e);
        }
    }

    public void instanceSetUseHttps(boolean useHttps) {
        LogD("instanceSetUseHttps invoked with useHttps: " + useHttps);
        try {
            FlurryAgent.setUseHttps(useHttps);
        } catch (Throwable e) {
            LogE("Exception in setUseHttps",e);
        }
    }

    public void instanceSetReportLocation(boolean enabled) {
        LogD("instanceSetReportLocation invoked with enabled: " + enabled);
        try {
            FlurryAgent.setReportLocation(enabled);
        } catch (Throwable e) {
            LogE("Exception in setReportLocation", e);
        }
    }

    /**
     * Timed begin with parameters; close it with a logTimedEventEnd call using the same eventId.
     */
    public void instanceLogTimedEventBegin(String eventId, Hashtable<String,String> paramMap) {
        LogD("instanceLogTimedEventBegin invoked with eventId: " + eventId + ", paramMap: "+ paramMap);
        try {
            FlurryAgent.logEvent(eventId, paramMap, true);
        } catch (Throwable e) {
            LogE("Exception in logTimedEventBegin",e);
        }
    }

    /**
     * Ends the timed event for eventId and passes paramMap along with the end call.
     */
    public void instanceLogTimedEventEnd(String eventId, Hashtable<String,String> paramMap) {
        LogD("instanceLogTimedEventEnd invoked with eventId: " + eventId + ", paramMap: "+ paramMap);
        try {
            FlurryAgent.endTimedEvent(eventId, paramMap);
        } catch (Throwable e) {
            LogE("Exception in logTimedEventEnd",e);
        }
    }

    /**
     * instanceStartSession already catches failures in its SDK calls, so this outer catch is a
     * second guard.
     */
    public static void startSession(String apiKey, String userId) {
        try {
            sSharedAnalyticsFlurry.instanceStartSession(apiKey, userId);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : startSession!", e);
        }
    }

    /**
     * A second call without a new startSession does nothing, since mContext is already null.
     */
    public static void stopSession() {
        try {
            sSharedAnalyticsFlurry.instanceStopSession();
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : stopSession!", e);
        }
    }

    public static void setDebugMode(boolean isDebugMode){
        try {
            sSharedAnalyticsFlurry.instanceSetDebugMode(isDebugMode);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setDebugMode!", e);
        }
    }

    public static void setSessionContinueMillis(int millis) {
        try {
            sSharedAnalyticsFlurry.instanceSetSessionContinueMillis(millis);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setSessionContinueMillis!", e);
        }
    }

    public static void logError(String errorId, String message) {
        try {
            sSharedAnalyticsFlurry.instanceLogError(errorId,message);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logError!",e);
        }
    }

    public static void logEvent(String eventId) {
        try {
            sSharedAnalyticsFlurry.instanceLogEvent(eventId);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logEvent(String eventId)!", e);
        }
    }

    public static void logEvent(String eventId, Hashtable<String,String> paramMap) {
        try {
            sSharedAnalyticsFlurry.instanceLogEvent(eventId, paramMap);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logEvent(String eventId, Hashtable<String, String> paramMap)!", e);
        }
    }

    public static void logTimedEventBegin(String eventId) {
        try {
            sSharedAnalyticsFlurry.instanceLogTimedEventBegin(eventId);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logTimedEventBegin!",e);
        }
    }

    public static void logTimedEventEnd(String eventId) {
        try {
            sSharedAnalyticsFlurry.instanceLogTimedEventEnd(eventId);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logTimedEventEnd!", e);
        }
    }

    /**
     * The instance method never returns null and this catch keeps the empty default, so callers
     * always get a non-null string.
     */
    public static String getSDKVersion() {
        String ret = "";
        try {
            ret = sSharedAnalyticsFlurry.instanceGetSDKVersion();
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : getSDKVersion!", e);
        }
        return ret;
    }

    public static void setAge(int age) {
        try {
            sSharedAnalyticsFlurry.instanceSetAge(age);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setAge!",e);
        }
    }

    public static void setGender(byte gender) {
        try {
            sSharedAnalyticsFlurry.instanceSetGender(gender);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setGender!", e);
        }
    }

    public static void setUserId(String userId) {
        try {
            sSharedAnalyticsFlurry.instanceSetUserId(userId);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setUserId!", e);
        }
    }

    public static void logPageView() {
        try {
            sSharedAnalyticsFlurry.instanceLogPageView();
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logPageView!", e);
        }
    }

    public static void setVersionName(String versionName) {
        try {
            sSharedAnalyticsFlurry.instanceSetVersionName(versionName);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setVersionName!", e);
        }
    }

    public static void setUseHttps(boolean useHttps) {
        try {
            sSharedAnalyticsFlurry.instanceSetUseHttps(useHttps);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setUseHttps!", e);
        }
    }

    public static void setReportLocation(boolean enabled) {
        try {
            sSharedAnalyticsFlurry.instanceSetReportLocation(enabled);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setReportLocation!", e);
        }
    }

    public static void setCaptureUncaughtException(boolean isEnabled) {
        try {
            sSharedAnalyticsFlurry.instanceSetCaptureUncaughtException(isEnabled);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : setCaptureUncaughtException!", e);
        }
    }

    public static void logTimedEventBegin(String eventId, Hashtable<String, String> paramMap) {
        try {
            sSharedAnalyticsFlurry.instanceLogTimedEventBegin(eventId,paramMap);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logTimedEventBegin!",e);
        }
    }

    public static void logTimedEventEnd(String eventId, Hashtable<String, String> paramMap) {
        try {
            sSharedAnalyticsFlurry.instanceLogTimedEventEnd(eventId, paramMap);
        } catch (Throwable e) {
            LogE("Uncaught exception in AnalyticsFlurry.java : logTimedEventEnd!", e);
        }
    }


    static {
        // Static initializers run in textual order, so this block runs after the null initializer
        // of sSharedAnalyticsFlurry; moved above that declaration, the field would end up null and
        // every static call would only log a NullPointerException.
        sSharedAnalyticsFlurry = new AnalyticsFlurry();
    }
}
