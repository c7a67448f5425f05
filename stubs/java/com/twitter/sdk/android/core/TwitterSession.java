// Stand-in for Twitter Kit's TwitterSession (sign-in service, not reachable here): only used as a
// type.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
