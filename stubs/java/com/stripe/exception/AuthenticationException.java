// Stand-in for Stripe's AuthenticationException (billing): thrown when no usable publishable key
// is given.
package com.stripe.exception;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
