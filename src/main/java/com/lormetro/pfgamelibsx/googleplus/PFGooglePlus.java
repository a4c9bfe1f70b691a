/*
 * Bridges a Cocos2d-x game to the Google+ client: public static entry points forward to one shared
 * instance, whose methods check the shared PlusClient and then sign in, sign out, revoke access,
 * load people or one person, or open a share dialog. The PlusClient is not built here; the sign-in
 * activity builds it and stores it through setPlusClient, and every operation except sign-in does
 * its work only when that client exists and is connected. Results reach native code through the
 * native callbacks, each posted with runOnGLThread so it runs on the game's GL thread, while
 * toasts are posted to the UI thread. Loaded people are flattened into JSON strings before they
 * cross to native code.
 */
package com.lormetro.pfgamelibsx.googleplus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * Implements both loader listeners so that the shared instance itself can be handed to loadPeople
 * and loadPerson, and results come back to onPeopleLoaded and onPersonLoaded.
 */
public class PFGooglePlus implements PlusClient.OnPeopleLoadedListener, PlusClient.OnPersonLoadedListener 
{
	//////////////////////////////////////////////////////
	// Private constructor
	private PFGooglePlus() 
	{
		
	}
	
	//////////////////////////////////////////////////////
	// Shared instance
	private static PFGooglePlus sSharedGooglePlus = new PFGooglePlus();
	
	/**
	 * Null until the sign-in activity has run and stored a client; each instance method checks it
	 * for null and for being connected before using it.
	 */
	private static PlusClient sPlusClient = null;
	
	private static final String TAG = "PLAYFIRST";
	
	//////////////////////////////////////////////////////
	// Local function
	private void showToastMessage(final String text)
	{
		final Context ctx = Cocos2dxActivity.getContext();
		Cocos2dxActivity currentActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		// A toast must be created on the UI thread, so posting there lets this be called from the
		// GL thread or a Play Services callback.
		currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
                toast.show();
			}
		});
	}
	
	//////////////////////////////////////////////////////
	// Log in and out functions
	private void instanceSignIn()
	{
    	Log.d("PLAYFIRST", "Java Sign In, Google Plus");
		final Context ctx = Cocos2dxActivity.getContext();
		final Cocos2dxActivity currentActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		// Not connected: the separate sign-in activity builds and connects the client and reports
		// the outcome through its own native callbacks, so nothing is reported to native code from
		// here on this path.
		if(sPlusClient == null || !sPlusClient.isConnected())
		{
	        Intent signin = new Intent(ctx, PFGooglePlusSignInActivity.class);
	        signin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	        
	        ctx.startActivity(signin);
		}
		else if (sPlusClient != null && sPlusClient.isConnected())
		{
			// Already connected, so success is reported at once on the GL thread without starting
			// the sign-in activity.
			currentActivity.runOnGLThread(new Runnable()
			{
				public void run() 
				{
					PFGooglePlus.this.onSignInSuccess();
				}
			});
			
			// Already logged in
			showToastMessage(sPlusClient.getAccountName() + " is signed in.");
		}
	}
	
	private void instanceRevokeAccess()
	{
		final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext(); 
		if (sPlusClient != null && sPlusClient.isConnected())
		{
			// The default account is cleared before revoking so the next connect does not reuse
			// the same account without asking.
			sPlusClient.clearDefaultAccount();
			sPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() 
			{
				@Override
				public void onAccessRevoked(ConnectionResult status) 
				{
					// Runs as a Play Services callback; either outcome is handed to native code on
					// the GL thread.
					if (status.getErrorCode() == ConnectionResult.SUCCESS)
					{
						Log.d(PFGooglePlus.TAG, "Access Revoked Success");
						showToastMessage("App disconnected");
						mainActivity.runOnGLThread(new Runnable(){
							public void run(){
								PFGooglePlus.this.onAccessRevokedSuccess();
							}
						});
					}
					else
					{
						Log.d(PFGooglePlus.TAG, "Access Revoked Failure");
						mainActivity.runOnGLThread(new Runnable(){
							public void run(){
								PFGooglePlus.this.onAccessRevokedFailure();
							}
						});
					}
				}
			});
		}
		else
		{
				// Nothing connected means nothing to revoke, so native code gets the failure
				// callback.
				Log.d(PFGooglePlus.TAG, "Access Revoked Failure");
				mainActivity.runOnGLThread(new Runnable(){
					public void run(){
						PFGooglePlus.this.onAccessRevokedFailure();
					}
				});
		}
	}
	
	private void instanceSignOut()
	{
    	Log.d("PLAYFIRST", "Java Sign Out, Google Plus");
		
		// Sign-out calls no native callback; the only feedback is a toast.
		if (sPlusClient != null && sPlusClient.isConnected())
		{
			// The account name is read before disconnecting because the toast shown afterwards
			// needs it.
			String username = sPlusClient.getAccountName();
			sPlusClient.clearDefaultAccount();
			sPlusClient.disconnect();
			showToastMessage(username + " is signed out.");
		}
		else
		{
			showToastMessage("Already signed out.");
		}
	}
	
	//////////////////////////////////////////////////////
	// Load people functions
	private void instanceLoadPeople()
	{
		if (sPlusClient != null && sPlusClient.isConnected())
		{
			Log.d(PFGooglePlus.TAG, "About to Load people");
			// Results arrive asynchronously in onPeopleLoaded, because this instance is the
			// listener.
			sPlusClient.loadPeople(this, 0);
		}
		else
		{
			Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext(); 
			mainActivity.runOnGLThread(new Runnable(){
				public void run(){
					PFGooglePlus.this.onPeopleLoadedFailure("Plus Client is null or the user is not signed in");
				}
			});
		}			
	}
		
	private void instanceLoadPerson(String playerID)
	{
		if (sPlusClient != null && sPlusClient.isConnected())
		{
			// Results arrive in onPersonLoaded, which is not told which playerID was requested.
			sPlusClient.loadPerson(this, playerID);
		}
		else
		{
			final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
			// Copied into a final local so the anonymous Runnable can capture it.
			final String finalPlayerID = playerID;
			mainActivity.runOnGLThread(new Runnable() {
				public void run() {
					PFGooglePlus.this.onPersonLoadedFailure(finalPlayerID, "The plus client is null or the user is not signed in");
				}
			});
		}			
	}

	private void instanceShare(String message, String url)
	{
		// When not connected the call is ignored, with no toast and no native callback.
		if (sPlusClient != null && sPlusClient.isConnected())
		{
			final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext(); 
			Intent shareIntent = new PlusShare.Builder(mainActivity, sPlusClient)
					.setType("text/plain")
			        .setText(message)
			        .setContentUrl(Uri.parse(url))
					.getIntent();

			// Started on the game activity with request code 0, so any result goes to that
			// activity and not to this class.
			mainActivity.startActivityForResult(shareIntent, 0);
		}
	}
	
	//////////////////////////////////////////////////////
	// Implementations of needed callbacks
    /* (non-Javadoc)
	 * @see com.google.android.gms.plus.PlusClient.OnPeopleLoadedListener#onPeopleLoaded(com.google.android.gms.common.ConnectionResult, com.google.android.gms.plus.model.people.PersonBuffer, java.lang.String)
	 */
	@Override
	public void onPeopleLoaded(ConnectionResult status,
			PersonBuffer peopleData, String nextPageToken) 
	{
		Log.d(TAG, "People Loaded");
		
		final Cocos2dxActivity currentActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

		// On success, builds one object keyed by person id, each value holding id, displayName,
		// hasApp as the string "true" or "false", and imageUrl when present; two people give
		// {"<id1>":{...},"<id2>":{...}}.
		if (status.getErrorCode() == ConnectionResult.SUCCESS) 
		{
			JSONObject peopleJson = new JSONObject();
            try 
            {
                int count = peopleData.getCount();
                for (int i = 0; i < count; i++) 
                {
                	Person loadedPerson = peopleData.get(i);
                	
                	JSONObject personJson = new JSONObject();
            		// Per-person try: if one person throws, it is logged and skipped and the
            		// remaining people are still added.
            		try
            		{
                		if(loadedPerson.hasId())
                		{
                			personJson.put("id", loadedPerson.getId());
                		}
           			
                		if(loadedPerson.hasDisplayName())
                		{
                			personJson.put("displayName", loadedPerson.getDisplayName());
                		}
                		
                		if(loadedPerson.isHasApp())
                		{
                			personJson.put("hasApp", "true");
                		}
                		else
                		{
                			personJson.put("hasApp", "false");
                		}
                		
                		if(loadedPerson.hasImage() &&loadedPerson.getImage().hasUrl())
                		{
                			personJson.put("imageUrl", loadedPerson.getImage().getUrl());
                		}
                		
                		// If getId returns null, put throws and the catch below skips this person.
                		peopleJson.put(loadedPerson.getId(), personJson);
                	} catch (Exception e) 
            		{
                    	Log.d(PFGooglePlus.TAG, "Error parsing person data in people loader: " + e);
            		}
                }
                
                final JSONObject finalJson = peopleJson;
               	currentActivity.runOnGLThread(new Runnable() {
                	public void run() {
                		PFGooglePlus.this.onPeopleLoadedSuccess(finalJson.toString());
                	}
    			});
            } 
            catch (final Exception e) 
            {
               	currentActivity.runOnGLThread(new Runnable() {
					public void run() {
						PFGooglePlus.this.onPeopleLoadedFailure("exception loading people: " + String.valueOf(e));
					}
				});
            } 
            finally 
            {
                // The buffer is closed after both success and exception, so it must not be read
                // after this point.
                peopleData.close();
            }
        } 
        else 
        {
            Log.e(PFGooglePlus.TAG, "Error listing people: " + status.getErrorCode());
            // The error code is copied into a final local for the Runnable.
            final int finalErrorCode = status.getErrorCode();
           	currentActivity.runOnGLThread(new Runnable() {
            	public void run() {
            		PFGooglePlus.this.onPeopleLoadedFailure("connection error code: " + finalErrorCode);
            	}			
    		});
        }
		
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.plus.PlusClient.OnPersonLoadedListener#onPersonLoaded(com.google.android.gms.common.ConnectionResult, com.google.android.gms.plus.model.people.Person)
	 */
	@Override
	public void onPersonLoaded(ConnectionResult status, Person person) 
	{
		Log.d(PFGooglePlus.TAG, "onPersonLoaded()");
		final Cocos2dxActivity currentActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		if(status.getErrorCode() == ConnectionResult.SUCCESS)
		{
			Log.d(TAG, "Person Loaded Success: " + person.getDisplayName());
			// Same fields as one entry of onPeopleLoaded, but sent as a single object rather than
			// keyed by id.
			JSONObject personJson = new JSONObject();
    		try
    		{
        		if(person.hasId())
        		{
        			personJson.put("id", person.getId());
        		}
   			
        		if(person.hasDisplayName())
        		{
        			personJson.put("displayName", person.getDisplayName());
        		}
        		
        		if(person.isHasApp())
        		{
        			personJson.put("hasApp", "true");
        		}
        		else
        		{
        			personJson.put("hasApp", "false");
        		}
        		
        		if(person.hasImage() &&person.getImage().hasUrl())
        		{
        			personJson.put("imageUrl", person.getImage().getUrl());
        		}
        	} catch (Exception e) 
    		{
            	// A parsing failure is only logged; success is still reported with whatever fields
            	// were added before the exception.
            	Log.d(PFGooglePlus.TAG, "Error parsing person data: " + e);
    		}
   
    		final String finalPersonJson = personJson.toString();
           	currentActivity.runOnGLThread(new Runnable() {
            	public void run() {
            		PFGooglePlus.this.onPersonLoadedSuccess(finalPersonJson);
            	}			
    		});
		}
		else
		{
			Log.d(TAG, "Person Loaded Failed, can't determine playerID");
			// Player ID is unknown here, so an empty string is passed
			final int finalErrorCode = status.getErrorCode();
           	currentActivity.runOnGLThread(new Runnable() {
            	public void run() {
            		PFGooglePlus.this.onPersonLoadedFailure("", "connection error code: " + finalErrorCode);
            	}			
    		});
		}
	}
	    
	//////////////////////////////////////////////////////
	// Static (external use) methods
	public static void signIn()
	{
		// Static entry points each delegate to the single shared instance, which gives the
		// instance-level native callbacks an object to be invoked on.
		sSharedGooglePlus.instanceSignIn();
	}
	
	public static void signOut()
	{
		sSharedGooglePlus.instanceSignOut();
	}
	
    public static PlusClient getPlusClient() {
		return sPlusClient;
	}
    
    public static void setPlusClient(PlusClient plusClient) {
        // Replaces any previous client without disconnecting it.
        sPlusClient = plusClient;
    }
    
    public static void revokeAccess()
    {
    	sSharedGooglePlus.instanceRevokeAccess();
    }
    
    public static void loadPeople()
    {
		sSharedGooglePlus.instanceLoadPeople();
    }
    
    public static void loadPerson(String playerID)
    {
    	sSharedGooglePlus.instanceLoadPerson(playerID);
    }
    
    public static void share(String message, String url)
    {
    	sSharedGooglePlus.instanceShare(message, url);
    }
    
    	
	
    //////////////////////////////////////////////////////
	// Native callbacks
	private native void onSignInSuccess();
	
    /**
     * Implemented in native code; each call to these from this class is posted through
     * runOnGLThread.
     */
    private native void onAccessRevokedSuccess();
    private native void onAccessRevokedFailure();
    
	private native void onPeopleLoadedSuccess(String peopleJSON);
	/**
	 * errorID carries a readable message or an error code in text, not a numeric code.
	 */
	private native void onPeopleLoadedFailure(String errorID);
  	
	private native void onPersonLoadedSuccess(String personJSON);
	/**
	 * playerID is the empty string when the failure comes from onPersonLoaded, which does not know
	 * the requested id.
	 */
	private native void onPersonLoadedFailure(String playerID, String errorID);

}
