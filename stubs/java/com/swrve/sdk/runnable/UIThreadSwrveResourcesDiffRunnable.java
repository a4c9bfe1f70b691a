// Stand-in for the Swrve SDK's UIThreadSwrveResourcesDiffRunnable: the callbacks a resources diff is answered to.
package com.swrve.sdk.runnable;

import java.util.Map;

public abstract class UIThreadSwrveResourcesDiffRunnable {
    public UIThreadSwrveResourcesDiffRunnable() {
    }

    public abstract void onUserResourcesDiffSuccess(Map<String, Map<String, String>> oldResourcesValues,
            Map<String, Map<String, String>> newResourcesValues, String resourcesAsJSON);

    public abstract void onUserResourcesDiffError(Exception exception);
}
