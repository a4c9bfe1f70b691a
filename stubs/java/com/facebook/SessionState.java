// Stand-in for the Facebook SDK's SessionState: the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
