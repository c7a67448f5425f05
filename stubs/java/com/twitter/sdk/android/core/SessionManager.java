// Stand-in for Twitter Kit's SessionManager (sign-in service, not reachable here): nobody signs in
// with Twitter here, so there is no active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public T getActiveSession() {
        return null;
    }

    public void clearActiveSession() {
    }
}
