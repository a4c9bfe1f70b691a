/*
 * Keeps one shared wrapper around the Pushwoosh PushManager and handles pushes arriving at the
 * running game activity. initializeWithAppCode creates and starts the manager once and then checks
 * the launch intent. registerReceivers attaches two broadcast receivers: one shows incoming
 * messages through showMessage, and the other passes registration intents to checkMessage.
 * checkMessage, resetIntentValues and onNewIntent log or show the event and then strip its extras
 * from the activity intent, so the same push is not handled twice. Every path casts
 * Cocos2dxActivity.getContext(), so the current context must be a PFGameActivity, and setTags and
 * the receiver methods do nothing until initialization has run.
 */
package com.lormetro.pfgamelibsx.pushwoosh;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.lormetro.pfgamelibsx.PFGameActivity;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PFPushWoosh
{
	/**
	 * Created eagerly; the static entry points forward to this single instance.
	 */
	private static PFPushWoosh sSharedPushWoosh = new PFPushWoosh();
	
	/**
	 * Stays null until the first successful initialization, and serves as the "initialized" flag
	 * for the other methods.
	 */
	private PushManager mPushManager = null;
	
	/**
	 * Registration broadcasts go to checkMessage, which only logs the event kind and then clears
	 * the activity intent's push extras.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
	{
		@Override
		public void onRegisterActionReceive(Context context, Intent intent)
		{
			checkMessage(intent);
		}
	};
	
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent)
		{
			// The JSON payload under this extra is passed to showMessage, where parse failures are
			// caught and logged.
			showMessage(intent.getExtras().getString("pw_data_json_string"));
		}
	};
	
	private PFPushWoosh()
	{
	}
	
	// Singleton
	public static PFPushWoosh getInstance()
	{
		return sSharedPushWoosh;
	}
	
	/**
	 * A second call logs and returns, so appId and senderId from later calls are ignored.
	 */
	private void instanceInitializeWithAppCode(String appId, String senderId)
	{
		if (mPushManager != null)
		{
			// already initialized, nothing to do
			Log.d("PLAYFIRST", "PFPushWoosh: PushManager already created");
			return;
		}
		
		PFGameActivity activity = (PFGameActivity)Cocos2dxActivity.getContext();
		
		//Create and start push manager
		mPushManager = new PushManager(activity, appId, senderId);
		mPushManager.onStartup(activity);
		
		//check for a push notification the application was opened with
		checkMessage(activity.getIntent());
	}
	
	private void instanceSetTags(String packageName)
	{
		if (mPushManager == null)
		{
			Log.d("PLAYFIRST", "PFPushWoosh: PushManager not created yet!");
			return;
		}
		
		HashMap<String, Object> tags = new HashMap<String, Object>();

		// Seconds since the epoch, cast to int; for example, 123456789 ms becomes 123456.
		Integer timeStamp = (int) (System.currentTimeMillis() / 1000);        
		// The same value is stored under a package-specific key and a generic key; packageName
		// "game" gives "com_lormetro_game_timestamp".
		tags.put("com_lormetro_"+packageName+"_timestamp", timeStamp);        
		tags.put("timestamp", timeStamp);        

		Log.d("PLAYFIRST", "PFPushWoosh: Calling sendTagsFromUI");
		
        PushManager.sendTagsFromUI(Cocos2dxActivity.getContext(), tags, null);
	}

	public static void initializeWithAppCode(String appId, String senderId)
	{
		try
		{
			sSharedPushWoosh.instanceInitializeWithAppCode(appId, senderId);
		}
		catch (Throwable t)
		{
	    	// log this exception as an ERROR
	    	Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFPushWoosh.java : initializeWithAppCode!", t);
		}
	}

	public static void setTags(String packageName)
	{
		try
		{
			sSharedPushWoosh.instanceSetTags(packageName);
		}
		catch (Throwable t)
		{
	    	// log this exception as an ERROR
	    	Log.e("PLAYFIRST", "[ERROR] Uncaught exception in PFPushWoosh.java : setTags!", t);
		}
	}

	/**
	 * Does nothing before initialization; the action names are prefixed with the app package so
	 * only this app's broadcasts match.
	 */
	public void registerReceivers()
	{
		if (mPushManager != null)
		{
			PFGameActivity activity = (PFGameActivity)Cocos2dxActivity.getContext();
			
			IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
			activity.registerReceiver(mReceiver, intentFilter);
			activity.registerReceiver(mBroadcastReceiver, new IntentFilter(activity.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
		}
	}

	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered, which is why each call is wrapped separately.
	 */
	public void unregisterReceivers()
	{
		if (mPushManager != null)
		{
			PFGameActivity activity = (PFGameActivity)Cocos2dxActivity.getContext();
			
			// receivers may not be registered; ignore failures
			try
			{
				activity.unregisterReceiver(mReceiver);
			}
			catch (Throwable e)
			{
			}
			
			try
			{
				activity.unregisterReceiver(mBroadcastReceiver);
			}
			catch (Throwable e)
			{
			}
		}
	}
	
	/**
	 * Handles PushWoosh data carried by the intent, then clears it from the main Activity intent
	 * @param intent
	 */
	public void checkMessage(Intent intent)
	{
		// A null intent skips the reset as well.
		if (null != intent)
		{
			// Only the first matching extra, in this order, is acted on; only a received push is
			// shown, and the others are just logged.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
			{
				showMessage(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			}
			else if (intent.hasExtra("REGISTER_EVENT"))
			{
				Log.d("PLAYFIRST", "PFPushWoosh event: register");
			}
			else if (intent.hasExtra("UNREGISTER_EVENT"))
			{
				Log.d("PLAYFIRST", "PFPushWoosh event: unregister");
			}
			else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
			{
				Log.d("PLAYFIRST", "PFPushWoosh event: register error");
			}
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
			{
				Log.d("PLAYFIRST", "PFPushWoosh event: unregister error");
			}
			
			// Clears the activity's current intent, not necessarily the intent passed in.
			resetIntentValues();
		}
	}

	/**
	 * Will check main Activity intent and if it contains any PushWoosh data, will clear it
	 */
	private void resetIntentValues()
	{
		PFGameActivity activity = (PFGameActivity)Cocos2dxActivity.getContext();
		Intent mainAppIntent = activity.getIntent();

		// Removes only the first key found in the same order, so an intent carrying two of these
		// keys keeps one.
		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
		{
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		}
		else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
		{
			mainAppIntent.removeExtra("REGISTER_EVENT");
		}
		else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
		{
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		}
		else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
		{
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		}
		else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
		{
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}
		
		activity.setIntent(mainAppIntent);
	}

	/**
	 * Handles a new intent delivered to the activity
	 * @param intent
	 */
	public void onNewIntent(Intent intent)
	{
		Activity activity = (Activity)Cocos2dxActivity.getContext();
	
		// The new intent is installed first so that resetIntentValues clears extras from it, and
		// afterwards it is replaced with an empty Intent.
		activity.setIntent(intent);
	
		checkMessage(intent);
	
		// replace the intent so the message is not handled again
		activity.setIntent(new Intent());
	}

	private void showMessage(String message)
	{
		String title = "";
		try
		{
			// A payload that is not a JSON object fails the cast, and a missing "title" throws;
			// both are caught below and logged.
			JSONObject json = (JSONObject)new JSONTokener(message).nextValue();
			
			title = json.getString("title");

			final PFGameActivity activity = (PFGameActivity)Cocos2dxActivity.getContext();
			
			Toast toast = Toast.makeText(activity, title, Toast.LENGTH_LONG);
			toast.show();
			
			// The notification title comes from the activity, and the body text is the push's
			// "title" field.
			Notification noti = new NotificationCompat.Builder(activity)
					.setContentTitle(activity.getPushNotificationTitle())
					.setContentText(title)
					.setSmallIcon(activity.getPushNotificationSmallIcon())
					.build();

			NotificationManager nm = (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);

			// A fixed id of 0 means each new message replaces the previous notification.
			nm.notify(0, noti);
		}
		catch (Throwable t)
		{
			Log.e("PLAYFIRST", "[ERROR] PFPushWoosh: Exception parsing push message.", t);
		}
	}
}
