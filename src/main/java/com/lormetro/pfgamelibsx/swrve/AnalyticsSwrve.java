/*
 * Wraps the Swrve SDK's static SwrveInstance for the game, with one shared instance behind static
 * entry points. Each static method calls a matching private instance method inside a catch-all
 * that logs through LogE, so failures are logged instead of thrown to the caller. onCreate must
 * run first to initialize the SDK from Cocos2dxActivity's context. Pause, resume and destroy
 * forward to the SDK and keep appAvailable up to date. getResourcesDiffs asks the SDK for resource
 * differences; if the app is still available, the JSON result is posted to the GL thread and
 * handed to the native returnUserResourcesDiff.
 */
package com.lormetro.pfgamelibsx.swrve;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.UIThreadSwrveUserResourcesDiffListener;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.runnable.UIThreadSwrveResourcesDiffRunnable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AnalyticsSwrve
{
	/**
	 * Shared by LogD and LogE, and the same tag the push wrapper uses.
	 */
	private static String TAG = "PLAYFIRST";

	private static AnalyticsSwrve sSharedAnalyticsSwrve = new AnalyticsSwrve();
	private static boolean isDebug = true;
	private Context mContext = null;
	/**
	 * Starts true, becomes false on pause or destroy and true again on resume; the asynchronous
	 * resources-diff callback checks it before using the result.
	 */
	private boolean appAvailable = true;

	/**
	 * Implemented in native code; the shown code calls it only from a runnable posted to the GL
	 * thread.
	 */
	private native void returnUserResourcesDiff(String userResourceDiffJSON);

	private AnalyticsSwrve()
	{
	}

	/**
	 * Embeds the stack trace text in the message and also passes the throwable to Log.e; the error
	 * must be non-null or printStackTrace throws.
	 */
	private static void LogE(String message, Throwable error)
	{
		StringWriter errors = new StringWriter();
		error.printStackTrace(new PrintWriter(errors));
		String errorString = errors.toString();
		Log.e(TAG, "[Swrve] " + message  + "\n\n" + errorString, error);
	}

	private static void LogD(String message)
	{
		Log.d(TAG, "[Swrve] " + message);
	}

	private void instanceOnCreate(String apiKey, String userId, int gameID)
	{
		//Create a new Swrve config
		SwrveConfig swrveConfig = new SwrveConfig();
		// The events endpoint is fixed here, and gameID is passed as the SDK's app id.
		swrveConfig.setEventsUrl("https://api.swrve.com/");
		Context ctx = Cocos2dxActivity.getContext();
		LogD("instanceOnCreate called with userId: " + userId + ", gameID: " + gameID);
		SwrveInstance.init(ctx, gameID, apiKey, userId, swrveConfig);
	}

	private void instanceOnPause()
	{
		LogD("instanceOnPause invoked!");
		// Clearing the flag before the SDK call means a diff that arrives during pause is dropped.
		appAvailable = false;
		SwrveInstance.onPause();
	}

	private void instanceOnResume()
	{
		LogD("instanceOnResume invoked!");
		appAvailable = true;
		SwrveInstance.onResume();
	}

	private void instanceOnDestroy()
	{
		LogD("instanceOnDestroy invoked!");
		appAvailable = false;
		SwrveInstance.onDestroy();
	}

	private void instanceLogEvent(String eventName, HashMap<String, String> paramMap)
	{
		LogD("instanceLogEvent invoked with eventName: " + eventName + ", paramMap: " + paramMap);
		
		try
		{
			// SDK exceptions are caught here, and anything else that escapes is caught by the
			// static wrapper.
			SwrveInstance.event(eventName, paramMap);
		}
		catch (Exception e)
		{
			LogE("Exception in instanceLogEvent", e);
		}
	}

	private void instanceLogPurchaseEventWithItemId(String itemName, String currencyName, int cost, int quantity)
	{
		LogD("instanceLogPurchaseEventWithItemId invoked with itemName: " + itemName + ", currencyName: " + currencyName + ", cost: " + cost + ", quantity: " + quantity);
		
		try
		{
			SwrveInstance.purchase(itemName, currencyName, cost, quantity);
		}
		catch (Exception e)
		{
			LogE("Exception in logPurchaseEventWithItemId", e);
		}

	}

	private void instanceLogCurrencyGivenEvent(String currencyName, double givenAmount)
	{
		LogD("logCurrencyGivenEvent invoked with currencyName: " + currencyName + ", givenAmount: " + givenAmount);

		try
		{
			SwrveInstance.currencyGiven(currencyName, givenAmount);
		}
		catch (Exception e)
		{
			LogE("Exception in logCurrencyGivenEvent", e);
		}

	}

	private void instanceLogUserUpdateEvent(HashMap<String, String> paramMap)
	{
		LogD("instanceLogUserUpdateEvent invoked with paramMap: " + paramMap);

		try
		{
			SwrveInstance.userUpdate(paramMap);
		}
		catch (Exception e)
		{
			LogE("Exception in logUserUpdateEvent", e);
		}

	}

	private void instanceLogBuyInEventWithRewardCurrency(String rewardCurrency, String localCurrency, int rewardAmount, double localCost)
	{
		LogD("instanceLogBuyInEventWithRewardCurrency invoked with rewardCurrency: " + rewardCurrency + ", localCurrency: " + localCurrency + ", rewardAmount: " + rewardAmount + ", localCost: " + localCost);
		
		try
		{
			// The SDK takes rewardAmount and localCost before localCurrency, in a different order
			// from this method's parameters, followed by a fixed store name.
			SwrveInstance.buyIn(rewardCurrency, rewardAmount, localCost, localCurrency, "Google"); 
		}
		catch (Exception e)
		{
			LogE("Exception in logUserUpdateEvent", e);
		}
	}

	private void instanceGetResourcesDiffs()
	{
		// The request is asynchronous; the listener is built with the current context cast to
		// Activity, so a non-Activity context fails here and is logged by the wrapper.
		SwrveInstance.getUserResourcesDiff(new UIThreadSwrveUserResourcesDiffListener((Activity) Cocos2dxActivity.getContext(), new UIThreadSwrveResourcesDiffRunnable()
		{
			@Override
			public void onUserResourcesDiffSuccess(Map<String, Map<String, String>> oldResourcesValues, Map<String, Map<String, String>> newResourcesValues, final String resourcesAsJSON)
			{
				// Only the JSON form of the diff is used; the old and new value maps are ignored,
				// and the result is dropped when the app is paused or destroyed or the JSON is
				// null.
				if (appAvailable)
				{
					if (resourcesAsJSON != null)
					{
						// hand the diff to native code on the GL thread
						final Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
						// resourcesAsJSON is final so that this runnable can capture it.
						mainActivity.runOnGLThread(new Runnable()
						{
							@Override
							public void run()
							{
								LogD("invoking returnUserResourcesDiff with AB test difference JSON: " + resourcesAsJSON);
								returnUserResourcesDiff(resourcesAsJSON);
							}
						});
					}
				}
			}

			@Override
			public void onUserResourcesDiffError(Exception exception)
			{
				LogE("Exception in logUserUpdateEvent", exception);
			}
		}));
	}

	/**
	 * Each static entry point catches Throwable, including Errors, so a failure in the SDK or a
	 * bad cast is logged rather than propagated.
	 */
	public static void onCreate(String apiKey, String userId, int gameID)
	{
		try
		{
			sSharedAnalyticsSwrve.instanceOnCreate(apiKey, userId, gameID);
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : onCreate!", t);
		}
	}

	public static void onPause()
	{
		try
		{
			sSharedAnalyticsSwrve.instanceOnPause();
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : onPause!", t);
		}
	}

	public static void onResume()
	{
		try
		{
			sSharedAnalyticsSwrve.instanceOnResume();
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : onResume!", t);
		}
	}

	public static void onDestroy()
	{
		try
		{
			sSharedAnalyticsSwrve.instanceOnDestroy();
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : onDestroy!", t);
		}
	}

	public static void logEvent(String eventName, HashMap<String, String> paramMap)
	{
		try
		{
			sSharedAnalyticsSwrve.instanceLogEvent(eventName, paramMap);
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : logEvent!", t);
		}
	}

	public static void logPurchaseEventWithItemId(String itemName, String currencyName, int cost, int quantity)
	{
		try
		{
			sSharedAnalyticsSwrve.instanceLogPurchaseEventWithItemId(itemName, currencyName, cost, quantity);
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : logPurchaseEventWithItemId!", t);
		}
	}

	public static void logCurrencyGivenEvent(String currencyName, double givenAmount)
	{
		try
		{
			sSharedAnalyticsSwrve.instanceLogCurrencyGivenEvent(currencyName, givenAmount);
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : logCurrencyGivenEvent!", t);
		}
	}

	public static void logUserUpdateEvent(HashMap<String, String> paramMap)
	{
		try
		{
			sSharedAnalyticsSwrve.instanceLogUserUpdateEvent(paramMap);
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : logUserUpdateEvent!", t);
		}
	}

	public static void logBuyInEventWithRewardCurrency(String rewardCurrency, String localCurrency, int rewardAmount, double localCost)
	{
		try
		{
			sSharedAnalyticsSwrve.instanceLogBuyInEventWithRewardCurrency(rewardCurrency, localCurrency, rewardAmount, localCost);
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : logBuyInEventWithRewardCurrency!", t);
		}
	}

	public static void getResourcesDiffs()
	{
		try
		{
			sSharedAnalyticsSwrve.instanceGetResourcesDiffs();
		}
		catch (Throwable t)
		{
			// log this exception as an ERROR
			LogE("Uncaught exception in AnalyticsSwrve.java : getResourcesDiffs!", t);
		}
	}

}
