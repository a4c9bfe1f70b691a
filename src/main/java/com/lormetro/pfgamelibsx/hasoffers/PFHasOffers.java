package com.lormetro.pfgamelibsx.hasoffers;

import android.app.Activity;
import android.util.Log;

import com.mobileapptracker.MobileAppTracker;

import org.cocos2dx.lib.Cocos2dxActivity;

/*
 * Something to note:
 * For all the Play First libs, the "instance" methods should ALWAYS
 * be private. These are the methods that actually do the work.
 * The publicly available methods should be the methods that don't
 * start with "instance".
 */
@SuppressWarnings("all")
public class PFHasOffers
{
	/**
	 * The single shared instance; the public static methods forward to it, so callers never need a
	 * reference.
	 */
	private static PFHasOffers sSharedHasOffers = new PFHasOffers();

	private PFHasOffers()
	{
	}


	/**
	 * Stays null until onCreate gets a non-empty id and key, and every tracking method does
	 * nothing while it is null.
	 */
	private MobileAppTracker mMobileAppTracker = null; 

	// Instance methods, private
	/**
	 * Creates the tracker when both advertiser id and key are given.
	 * The event referrer is the user defined altPackageName if it is set,
	 * otherwise the package that launched the activity.
	 */
	private void instanceOnCreate(String altPackageName, String advId, String advKey)
	{
		Log.d("PLAYFIRST", "PFHasOffers onCreate called with altPackageName: " + altPackageName + ", advId: " + advId);
		// A null id or key throws here, and the public onCreate wrapper catches and logs it.
		// Calling onCreate again replaces the tracker.
		if ( (advId.length() > 0) && (advKey.length() > 0) )
		{
			Activity context = (Activity)Cocos2dxActivity.getContext();
			mMobileAppTracker = new MobileAppTracker(context, advId, advKey);
	
			if (altPackageName.length() > 0 ) // user defined
			{
				mMobileAppTracker.setEventReferrer(altPackageName);
			}
			else
			{
				// getCallingPackage() returns null when the activity was not started for a result,
				// so the referrer can be null.
				mMobileAppTracker.setEventReferrer(context.getCallingPackage());
			}
		}
	}
	/**
	 * Reports the launch either as an install or as an update.
	 */
	private void instanceTrackLaunchAsInstall(boolean isInstall)
	{
	    if (mMobileAppTracker != null)
	    {
	        if (isInstall)
	        {
	            mMobileAppTracker.trackInstall();
	        }
	        else
	        {
	            mMobileAppTracker.trackUpdate();
	        }
	    }
	}

	private void instanceTrackEventByID(String eventID) {
		if (mMobileAppTracker != null) {
			mMobileAppTracker.trackAction(eventID);
		}
	}

	/**
	 * Tracks an "open" action.
	 */
    private void instanceTrackAppDidBecomeActive() {
        if (mMobileAppTracker != null) {
            mMobileAppTracker.trackAction("open");
        }
    }

    /**
     * Tracks a "close" action.
     */
    private void instanceTrackAppWillResignActive() {
        if (mMobileAppTracker != null) {
            mMobileAppTracker.trackAction("close");
        }
    }

	private void instanceEnableDebugOutput(boolean enable) {
		if (mMobileAppTracker != null) {
			// This only takes effect once onCreate has built the tracker; calling it earlier does
			// nothing. Duplicates and debug mode are switched together.
			mMobileAppTracker.setAllowDuplicates(enable);
			mMobileAppTracker.setDebugMode(enable);
		}
	}

	// Static methods, public
	public static void onCreate(String altPackageName, String advID, String advKey)
	{
		// Throwable is caught so that no tracker error reaches the caller; failures show up only
		// in the log.
		try
		{
			PFHasOffers.sSharedHasOffers.instanceOnCreate(altPackageName, advID, advKey);
		}
		catch( Throwable e )
		{
			Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFHasOffers.java : onCreate!", e);
		}
	}

	public static void trackLaunchAsInstall(boolean isInstall)
	{
		try
		{
			PFHasOffers.sSharedHasOffers.instanceTrackLaunchAsInstall(isInstall);
		}
		catch( Throwable e )
		{
			Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFHasOffers.java : trackLaunchAsInstall!", e);
		}
	}

	public static void trackEventByID(String eventID) {
		try {
			PFHasOffers.sSharedHasOffers.instanceTrackEventByID(eventID);
		} catch( Throwable e ) {
			Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFHasOffers.java : trackEventByID!", e);
		}
	}

	public static void trackAppDidBecomeActive() {
		try {
			PFHasOffers.sSharedHasOffers.instanceTrackAppDidBecomeActive();
		} catch( Throwable e ) {
			Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFHasOffers.java : trackAppDidBecomeActive!", e);
		}
	}

	public static void trackAppWillResignActive() {
		try {
			PFHasOffers.sSharedHasOffers.instanceTrackAppWillResignActive();
		} catch( Throwable e ) {
			Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFHasOffers.java : trackAppWillResignActive!", e);
		}
	}

	public static void enableDebugOutput(boolean enable)
	{
		try
		{
			PFHasOffers.sSharedHasOffers.instanceEnableDebugOutput(enable);
		}
		catch( Throwable e )
		{
			Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFHasOffers.java : enableDebugOutput!", e);
		}
	}
}
