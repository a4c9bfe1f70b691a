// Stand-in for the Facebook SDK's Settings: keeps the install pings it is given; no server is reached.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    /** The context of the last install ping, and every app id pinged, in order. */
    public static Context pingedContext = null;
    public static final List<String> pingedAppIds = new ArrayList<String>();

    public static void publishInstallAsync(Context context, String applicationId) {
        pingedContext = context;
        pingedAppIds.add(applicationId);
    }
}
