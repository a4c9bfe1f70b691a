/*
 * Runs the interactive Google+ sign-in: onCreate builds a new PlusClient, stores it in
 * PFGooglePlus and connects; then either onConnected reports success, or onConnectionFailed
 * launches the Play Services resolution, whose result comes back in onActivityResult and triggers
 * another connect. The static sResolvingState flag keeps onStart from starting a connect again
 * while one is already under way. Every path that finishes the activity goes through endActivity,
 * which detaches the callbacks, clears the flag and dismisses the progress dialog.
 */
package com.lormetro.pfgamelibsx.googleplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFGooglePlusSignInActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener 
{    
	/**
	 * Static, so it keeps its value across instances of this activity; set when onStart connects,
	 * cleared on success, in endActivity and when a resolution intent cannot be sent.
	 */
	static boolean sResolvingState;
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	
    private ProgressDialog mConnectionProgressDialog;
    private static final String TAG = "PLAYFIRST";

    @Override
  	protected void onActivityResult(int requestCode, int responseCode, Intent data) 
    {
    	// Only a successful resolution retries the connection; a cancel or another request code
    	// ends the activity without a native failure callback.
    	if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) 
    	{
    		PFGooglePlus.getPlusClient().connect();
    	}
    	else 
    	{
    		// Resolution cancelled or not handled here
    		Log.d(PFGooglePlusSignInActivity.TAG, "onActivityResult, ending activity");
    		endActivity();
    	}
  	}
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	Log.d("PLAYFIRST", "In onCreate of sign in activity");
        final Context ctx = Cocos2dxActivity.getContext();
        
        // This activity is both connection and failure listener, and each new client replaces the
        // one held by PFGooglePlus.
        PlusClient.Builder builder = new PlusClient.Builder(ctx, this, this)
			.setVisibleActivities("http://schemas.google.com/AddActivity",
			                      "http://schemas.google.com/BuyActivity");
        PFGooglePlus.setPlusClient(builder.build());
        Log.d("PLAYFIRST", "Just instantiated Plus client");
        
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage("Signing in...");
        PFGooglePlus.getPlusClient().connect();
    }

    @Override
	protected void onStart() 
    {
    	Log.d("PLAYFIRST", "Starting sign in activity");
		super.onStart();
		// A missing client is reported to native code as a sign-in failure before finishing.
		if(PFGooglePlus.getPlusClient() != null)
		{
			if (!sResolvingState)
			{
   				PFGooglePlus.getPlusClient().connect();
				sResolvingState = true;
   			}
		}
		else
		{
			Log.d("PLAYFIRST", "Plus Client is null for some reason in onStart");
			onSignInFailure("Plus Client is null in onStart() of Sign In activity");
			this.endActivity();
		}
	    // Dismissed in onConnected, or in endActivity when the sign-in ends otherwise.
	    mConnectionProgressDialog.show();
	}

	public void onConnectionFailed(ConnectionResult result) 
	{
    	Log.d(TAG, "Google Plus, onConnectionFailed: " + result);
		// Could not connect to Google Play Services.  The user needs to select an account,
		// grant permissions or resolve an error in order to sign in.
	    if (result.hasResolution()) 
    	{
	    	try 
	        {
	    		Log.d(TAG, "result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR)");
	    		// The resolution screen returns to onActivityResult with REQUEST_CODE_RESOLVE_ERR.
	    		result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
	        } 
	    	catch (IntentSender.SendIntentException e) 
	        {
	    		Log.d(TAG, "catch (SendIntentException e)");
	    		// The resolution intent could not be sent, so the flag is cleared and a plain
	    		// reconnect is tried, which may fail back into this method.
	    		sResolvingState = false;
	    		// Try connecting again
		        PFGooglePlus.getPlusClient().connect();
	        }
	    }
	    else
	    {
	    	// No resolution is possible, so the activity ends; native code gets no failure
	    	// callback on this path.
	    	this.endActivity();
	    }
	    
	}
	
	public void onConnected() 
	{
      	Log.d(TAG, "Google Plus, onConnected()");
		
		String accountName = PFGooglePlus.getPlusClient().getAccountName();
		Toast.makeText(this, accountName + " is signed in.", Toast.LENGTH_LONG).show();
		mConnectionProgressDialog.dismiss();
        
		// Called directly on this callback's thread, not posted through runOnGLThread as
		// PFGooglePlus does.
		onSignInSuccess();
		sResolvingState = false;
		
		this.endActivity();
	}

	public void onDisconnected() 
	{
      	Log.d(TAG, "Google Plus, onDisconnected()");
		// A disconnect during sign-in counts as a failure.
		onSignInFailure("onDisconnected() in sign in activity");
		this.endActivity();
	}
	
	// Detach from the Plus client and close this activity
	private void endActivity()
	{
    	// The client outlives this activity, so unregistering keeps later connection events from
    	// reaching a finished activity.
    	PFGooglePlus.getPlusClient().unregisterConnectionCallbacks(this);
    	PFGooglePlus.getPlusClient().unregisterConnectionFailedListener(this);
    	
		sResolvingState = false;
		mConnectionProgressDialog.dismiss();
        finish();
	}
	
	// Local callbacks
	private native void onSignInSuccess();
	private native void onSignInFailure(String errorID);
}
