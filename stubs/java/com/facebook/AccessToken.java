// Stand-in for the Facebook SDK's AccessToken (sign-in service, not reachable here): nobody is
// ever signed in with Facebook, so there is no current token.
package com.facebook;

public class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
