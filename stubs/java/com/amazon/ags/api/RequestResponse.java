/* Stand-in for the game-services client (no registry serves it): a response: whether the request failed, and
 * the user data the caller passed with it. */
package com.amazon.ags.api;

public class RequestResponse {
    private final boolean error;
    private final Object[] userData;

    public RequestResponse(boolean error, Object[] userData) {
        this.error = error;
        this.userData = userData;
    }

    public boolean isError() {
        return error;
    }

    public Object[] getUserData() {
        return userData;
    }
}
