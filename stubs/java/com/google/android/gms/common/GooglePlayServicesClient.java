// Stand-in for Google Play services' GooglePlayServicesClient: its connection listener interfaces.
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected();

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
