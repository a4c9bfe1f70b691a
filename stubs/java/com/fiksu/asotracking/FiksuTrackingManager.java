// Stand-in for the Fiksu tracking SDK's FiksuTrackingManager: keeps the application it was
// initialized with; no server is reached.
package com.fiksu.asotracking;

import android.app.Application;

public class FiksuTrackingManager {
    public static Application application = null;

    public static void initialize(Application application) {
        FiksuTrackingManager.application = application;
    }
}
