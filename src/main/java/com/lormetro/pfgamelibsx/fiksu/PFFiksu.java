/*
 * Initializes the Fiksu tracking manager with the application object reached from the
 * Cocos2dxActivity context; the static onCreate delegates to a singleton made when the class
 * loads.
 */
package com.lormetro.pfgamelibsx.fiksu;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFFiksu {
	private static PFFiksu sSharedFiksu = null;

	private PFFiksu() {
	}

    private void instanceOnCreate() {
        Log.d("PLAYFIRST","PFFiksu: Fiksu onCreate called.");
		Context context = Cocos2dxActivity.getContext();
	    // The cast needs getApplicationContext to return an Application; if it does not, the
	    // ClassCastException is caught and logged in onCreate.
	    FiksuTrackingManager.initialize((Application)context.getApplicationContext());
	}

    public static void onCreate() {
        try {
            sSharedFiksu.instanceOnCreate();
        } catch (Throwable e) {
            Log.e("PLAYFIRST","[ERROR] Uncaught exception in PFFiksu.java : onCreate!", e);
        }
    }

	static {
		sSharedFiksu = new PFFiksu();
	}
}
