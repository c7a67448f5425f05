// Stand-in for Twitter Kit's TwitterAuthConfig (sign-in service, not reachable here): the key and
// secret are not used, since nothing signs in.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
