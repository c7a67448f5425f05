// Stand-in for the Stripe Android SDK (billing, a service not reachable here). It answers unpaid:
// createToken reports an error for every card. Only test code may set tokenIssuer, to have cards
// issued a token as if the payment service had accepted them.
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

public class Stripe {

    public interface TokenIssuer {
        Token issue(Card card);
    }

    /** Null unless a test sets it. */
    public static TokenIssuer tokenIssuer;

    public Stripe(String publishableKey) throws AuthenticationException {
        if (publishableKey == null || publishableKey.isEmpty()) {
            throw new AuthenticationException("No publishable key given");
        }
    }

    public void createToken(Card card, TokenCallback callback) {
        TokenIssuer issuer = tokenIssuer;
        if (issuer == null) {
            callback.onError(new Exception("Card payments are not available."));
            return;
        }
        callback.onSuccess(issuer.issue(card));
    }
}
