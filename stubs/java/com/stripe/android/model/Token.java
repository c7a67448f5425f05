// Stand-in for the Stripe Android SDK's Token (billing): the id of an issued card token.
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
