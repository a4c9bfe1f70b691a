package com.lormetro.pfgamelibsx.chartboost;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Class for hooking up Chartboost with game controls. Very simple, just starts a session.
 */
public class PFChartboost {

    /**
     * Private constructor for PFChartboost; does nothing. Class design is for this to be a singleton.
     */
    private PFChartboost() {

    }

    /**
     * Instance version of onCreate
     *
     * @param appId The Chartboost App ID
     * @param appSignature The Chartboost App Signature
     */
    private void instanceOnCreate(String appId, String appSignature) {
        Log.d("PLAYFIRST", "Chartboost onCreate called with appId: " + appId);

        Context context = Cocos2dxActivity.getContext();

        // Assumes the Cocos2dx context is an Activity; any other context makes this cast throw.
        Chartboost.sharedChartboost().onCreate((Activity) context, appId, appSignature, null);
    }

    /**
     * Instance version of start session
     */
    private void instanceStartSession() {
        Log.d("PLAYFIRST", "Starting Chartboost session.");
        // onCreate must have run first, or Chartboost has no app ID for the session.
        Chartboost.sharedChartboost().startSession();
    }

    /********************************************************************************************************
     /** Static Interface
     *******************************************************************************************************/
    private static PFChartboost sSharedChartboost = new PFChartboost();

    /**
     * Does static setup. this has to be called before startSession.
     *
     * @param appId The Chartboost App ID
     * @param appSignature The Chartboost App Signature
     */
    public static void onCreate(String appId, String appSignature) {
        // Catches Throwable so any SDK failure is only logged and never reaches the caller.
        try {
            sSharedChartboost.instanceOnCreate(appId, appSignature);
        } catch(Throwable ex) {
            Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFChartboost.java : onCreate!", ex);
        }
    }

    /**
     * Static accessor that calls through to Chartboost to start a session.
     */
    public static void startSession() {
        try {
            // Catches Throwable for the same reason as onCreate; a failed start only logs.
            sSharedChartboost.instanceStartSession();
        } catch(Throwable ex) {
            Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFChartboost.java : startSession!", ex);
        }
    }

}
