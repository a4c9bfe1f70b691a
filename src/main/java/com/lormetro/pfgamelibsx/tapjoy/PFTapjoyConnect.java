/*
 * Asks the Tapjoy SDK to connect for a given app id and secret key, using the Cocos2d-x activity's
 * context. The public static method hands off to a private singleton and logs any Throwable
 * instead of rethrowing it.
 */
package com.lormetro.pfgamelibsx.tapjoy;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyConnect;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFTapjoyConnect
{
    private static PFTapjoyConnect sSharedTapjoyConnect = new PFTapjoyConnect();

    private PFTapjoyConnect() { }

    private void instanceRequestTapjoyConnect(String appId, String secretKey)
    {
        Log.d("GAMELIB", "Requesting Tapjoy Connect, appId: " + appId);
        Context context = Cocos2dxActivity.getContext();
        TapjoyConnect.requestTapjoyConnect(context, appId, secretKey);
    }

    public static void requestTapjoyConnect(String appId, String secretKey)
    {
        // Catching Throwable rather than Exception means errors raised by the SDK are also logged
        // and never reach the caller.
        try
        {
            sSharedTapjoyConnect.instanceRequestTapjoyConnect(appId, secretKey);
        }
        catch(Throwable t)
        {
            Log.e("GAMELIB", "[ERROR] Uncaught exception in PFTapjoyConnect.java : requestTapjoyConnect!", t);
        }
    }
}
