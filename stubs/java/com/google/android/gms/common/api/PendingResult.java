// Stand-in for Google Play services: a result that is handed to a callback later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    /**
     * The result is delivered on the main looper, after the caller's current message.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
