/*
 * Reports an app install for a given app ID to the Facebook SDK through publishInstallAsync, using
 * the Cocos2dxActivity context; the static entry point delegates to a private singleton.
 */
package com.lormetro.pfgamelibsx.fbmobileads;

import android.content.Context;
import android.util.Log;

import com.facebook.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFFBMobileAds {
	private static PFFBMobileAds sSharedFBMobileAds = null;

	private PFFBMobileAds() {
	}

    private void instancePublishInstall(String appId) {
        Log.d("PLAYFIRST","Facebook mobile ads: Calling publishInstall, appID: " + appId);
		Context context = Cocos2dxActivity.getContext();
        Settings.publishInstallAsync(context, appId);
	}

    public static void publishInstall(final String appId) {
        try {
            // Any Throwable from the SDK call is logged here and never reaches the caller.
            sSharedFBMobileAds.instancePublishInstall(appId);
        } catch (Throwable e) {
            Log.e("PLAYFIRST","[ERROR] Uncaught exception in PFFBMobileAds.java : publishInstall!", e);
        }
    }


	static {
		sSharedFBMobileAds = new PFFBMobileAds();
	}
}
