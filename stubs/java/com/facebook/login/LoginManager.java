// Stand-in for the Facebook SDK's LoginManager (sign-in service, not reachable here): there is no
// Facebook session to end, so logOut does nothing.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
