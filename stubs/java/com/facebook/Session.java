// Stand-in for the Facebook SDK's Session: a login opens when the stand-in's Graph holds "me",
// else fails; no one is asked and no server is reached.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** The active session; null until a session is opened. Tests reset it. */
    public static Session active = null;

    private final StatusCallback callback;
    private SessionState state = SessionState.CREATED;

    private Session(StatusCallback callback) {
        this.callback = callback;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        final Session session = new Session(callback);
        active = session;
        // The login's answer comes later, as the real sign-in's does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (Request.graph.containsKey("me")) {
                    session.changeState(SessionState.OPENED, null);
                } else {
                    session.changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login failed"));
                }
            }
        });
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No login screen of the stand-in's own is ever started, so no result is its own.
        return false;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void close() {
        if (!isClosed()) {
            changeState(SessionState.CLOSED, null);
        }
    }

    public void closeAndClearTokenInformation() {
        // The stand-in caches no token, so clearing it is closing.
        close();
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }
}
