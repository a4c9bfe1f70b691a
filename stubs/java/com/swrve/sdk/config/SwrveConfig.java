// Stand-in for the Swrve SDK's SwrveConfig: keeps the settings it is given.
package com.swrve.sdk.config;

public class SwrveConfig {
    public String eventsUrl = null;

    public SwrveConfig() {
    }

    public void setEventsUrl(String url) {
        eventsUrl = url;
    }
}
