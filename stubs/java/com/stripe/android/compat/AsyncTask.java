// Stand-in for the Stripe Android SDK's compat AsyncTask: the platform's android.os.AsyncTask.
package com.stripe.android.compat;

public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
