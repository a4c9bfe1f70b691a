/*
 * Receives Facebook session state changes during login. Once the session is opened, closed, or
 * closed after a failed login, it posts that state string to native loginCompleted on the GL
 * thread and finishes the login activity it was given. Any other state is ignored, so the activity
 * stays open until one of these three is reached.
 */
package com.lormetro.pfgamelibsx;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PFFacebookSessionStatusCallback implements Session.StatusCallback {
	
	private Activity mFacebookLoginActivity;
	
	public PFFacebookSessionStatusCallback(Activity loginActivity) {
		mFacebookLoginActivity = loginActivity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		String finishState = "";
		
		// The session's own opened check comes first, so an opened session wins over the CLOSED
		// comparisons on state.
		if (session.isOpened()) {
			finishState = "OPENED";
		} else if (state == SessionState.CLOSED) {
			finishState = "CLOSED";
		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			finishState = "CLOSED_LOGIN_FAILED";
		}
	
		if (finishState.length() > 0) {
			final String stateString = finishState;
			
			// Send the login status back to the game.
			final Cocos2dxActivity mainActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
			
			if (mainActivity != null) {
				mainActivity.runOnGLThread(new Runnable() {
					public void run() {
						loginCompleted(stateString);
					}
				});
			}
			
			// Close the login activity
			if (mFacebookLoginActivity != null) {
				Log.d("PLAYFIRST", "Closing Facebook login activity");
				mFacebookLoginActivity.finish();
			}
		}
	}
	
	private native void loginCompleted(String state);

}
