package com.lormetro.pfgamelibsx.p3n;

import com.lormetro.pfgamelibsx.PFGameActivity;

/**
 * Passes P3N events between PFP3NController and the game: the dismissal goes to native code, and a
 * store link goes to the game activity.
 */
public class NativeCommunicator {

    /** Implemented in native code; tells the game that the P3N page was dismissed. */
    public static native void onP3NFragmentDismissed();

    public static void openURL(String url) {
        PFGameActivity.openURL(url);
    }
}
