/*
 * Reports an app launch to the NativeX advertiser SDK for an int app id, through a static method
 * that hands off to a private singleton and logs any Throwable.
 */
package com.lormetro.pfgamelibsx.w3i;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nativex.advertiser.AdvertiserManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFW3i
{
    private static PFW3i sSharedW3i = new PFW3i();

    private PFW3i() { }

    private void instanceConnectWithAppId(int appId)
    {
        Log.d("GAMELIB", "PFW3i: W3i instanceConnectWithAppId appId: " + appId);
        Context context = Cocos2dxActivity.getContext();
        // The Cocos2d-x context is cast to Activity; if it is not one, the ClassCastException is
        // logged by connectWithAppId and appWasRun is skipped.
        AdvertiserManager.initialize((Activity) context, true);
        AdvertiserManager.appWasRun(appId);
    }

    public static void connectWithAppId(int appId)
    {
        try
        {
            sSharedW3i.instanceConnectWithAppId(appId);
        } catch(Throwable t) {
            Log.e("GAMELIB", "[ERROR] Uncaught exception in PFW3i.java : appWasRun!", t);
        }
    }
}
