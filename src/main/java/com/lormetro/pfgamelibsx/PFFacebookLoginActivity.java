package com.lormetro.pfgamelibsx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

/**
 * Opens the active Facebook session and hands it its activity results.
 * PFFacebookSessionStatusCallback reports the login to native code and finishes this activity.
 */
public class PFFacebookLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.openActiveSession(this, true, new PFFacebookSessionStatusCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
