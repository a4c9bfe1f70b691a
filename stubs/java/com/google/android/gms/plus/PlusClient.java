// Stand-in for Google Play services' PlusClient: signs in to the account tests set in `account`
// (none by default) and answers from `people`; no Google server is reached. Answers are posted to
// the main looper, as the real service answers later.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class PlusClient {
    /** The account signed in on the device, or null when the person has not signed in. */
    public static String account = null;
    /** The account's people. */
    public static final List<Person> people = new ArrayList<Person>();

    private final List<GooglePlayServicesClient.ConnectionCallbacks> mCallbacks =
            new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>();
    private final List<GooglePlayServicesClient.OnConnectionFailedListener> mFailedListeners =
            new ArrayList<GooglePlayServicesClient.OnConnectionFailedListener>();
    private boolean mConnecting;
    private boolean mConnected;

    private PlusClient() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void checkConnected() {
        if (!mConnected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        post(new Runnable() {
            public void run() {
                mConnecting = false;
                if (account != null) {
                    mConnected = true;
                    for (GooglePlayServicesClient.ConnectionCallbacks c :
                            new ArrayList<GooglePlayServicesClient.ConnectionCallbacks>(mCallbacks)) {
                        c.onConnected();
                    }
                } else {
                    // With no account the real service answers a failure whose resolution opens
                    // sign-in; here SIGN_IN_REQUIRED comes with no resolution, so a test signs in
                    // by setting account before the posted connect runs.
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                    for (GooglePlayServicesClient.OnConnectionFailedListener l :
                            new ArrayList<GooglePlayServicesClient.OnConnectionFailedListener>(mFailedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public String getAccountName() {
        checkConnected();
        return account;
    }

    /** Only the choice of default account is cleared; the account stays signed in on the device. */
    public void clearDefaultAccount() {
        checkConnected();
    }

    public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
        checkConnected();
        account = null;
        mConnected = false;
        post(new Runnable() {
            public void run() {
                listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    /**
     * The collection argument is ignored here: every person in people is answered in one page with
     * a null next-page token, where the real client loads the chosen collection in pages.
     */
    public void loadPeople(final OnPeopleLoadedListener listener, int collection) {
        checkConnected();
        final PersonBuffer buffer = new PersonBuffer(people);
        post(new Runnable() {
            public void run() {
                listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS), buffer, null);
            }
        });
    }

    /** An id that is not among the people answers INTERNAL_ERROR with no person. */
    public void loadPerson(final OnPersonLoadedListener listener, String personId) {
        checkConnected();
        Person found = null;
        for (Person p : people) {
            if (p.hasId() && p.getId().equals(personId)) {
                found = p;
            }
        }
        final Person person = found;
        post(new Runnable() {
            public void run() {
                listener.onPersonLoaded(new ConnectionResult(person != null
                        ? ConnectionResult.SUCCESS : ConnectionResult.INTERNAL_ERROR), person);
            }
        });
    }

    public void unregisterConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(GooglePlayServicesClient.OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }

    public static class Builder {
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
        private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        /**
         * The activity types are ignored here, while the real builder passes them on as the kinds
         * of app activity the client may write.
         */
        public Builder setVisibleActivities(String... activityTypes) {
            return this;
        }

        public PlusClient build() {
            PlusClient client = new PlusClient();
            client.mCallbacks.add(mCallbacks);
            client.mFailedListeners.add(mFailedListener);
            return client;
        }
    }

    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }

    public interface OnPeopleLoadedListener {
        void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
    }

    public interface OnPersonLoadedListener {
        void onPersonLoaded(ConnectionResult status, Person person);
    }
}
