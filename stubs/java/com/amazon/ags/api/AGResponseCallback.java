/* Stand-in for the game-services client (no registry serves it): receives a request's response. */
package com.amazon.ags.api;

public interface AGResponseCallback<T extends RequestResponse> {
    void onComplete(T result);
}
