package com.lormetro.pfgamelibsx.hockeyapp;

import android.content.Context;
import android.util.Log;

import net.hockeyapp.android.CrashManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HockeyApp
{
	/**
	 * The shared instance used by the static checkForCrashes entry point.
	 */
	private static HockeyApp sSharedHockeyApp = new HockeyApp();

	// P R I V A T E
	// S T A T I C   M E M B E R   V A R I A B L E S
	private static String TAG = "HockeyApp";
	private static boolean isDebug = true;

	// P R I V A T E
	// M E M B E R   V A R I A B L E S
	private Context mContext = null;
	
	private HockeyApp()
	{
	}

	// P R I V A T E   S T A T I C   M E T H O D S
	private static void LogE(String msg, Exception e)
	{
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	private static void LogD(String msg)
	{
		// Debug messages are written only while isDebug is set; LogE always logs.
		if(isDebug)
			Log.d(TAG, msg);
	}

	private void instanceCheckForCrashes(String app_id)
	{
		Log.d(TAG, "Checking For Crashes For App_ID: " + app_id);
		mContext = Cocos2dxActivity.getContext();
		CrashManager.register(mContext, app_id);
	}

	// P U B L I C   S T A T I C   M E T H O D S
	public static void checkForCrashes(String app_id)
	{
		// There is no try/catch here, so an exception from CrashManager.register reaches the
		// caller.
		HockeyApp.sSharedHockeyApp.instanceCheckForCrashes(app_id);
	}
}
