// Stand-in for the Swrve SDK's UIThreadSwrveUserResourcesDiffListener: hands an answer to its runnable on the activity's UI thread.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.runnable.UIThreadSwrveResourcesDiffRunnable;

import java.util.Map;

public class UIThreadSwrveUserResourcesDiffListener {
    private final Activity activity;
    private final UIThreadSwrveResourcesDiffRunnable runnable;

    public UIThreadSwrveUserResourcesDiffListener(Activity activity, UIThreadSwrveResourcesDiffRunnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    void onUserResourcesDiffSuccess(final Map<String, Map<String, String>> oldResourcesValues,
            final Map<String, Map<String, String>> newResourcesValues, final String resourcesAsJSON) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runnable.onUserResourcesDiffSuccess(oldResourcesValues, newResourcesValues, resourcesAsJSON);
            }
        });
    }

    void onUserResourcesDiffError(final Exception exception) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runnable.onUserResourcesDiffError(exception);
            }
        });
    }
}
