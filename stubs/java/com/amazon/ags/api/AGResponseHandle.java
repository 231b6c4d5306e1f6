/* Stand-in for the game-services client (no registry serves it): the handle of a request that the in-memory
 * service has already answered; the callback gets the response as soon as it is set. */
package com.amazon.ags.api;

public class AGResponseHandle<T extends RequestResponse> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(response);
    }
}
