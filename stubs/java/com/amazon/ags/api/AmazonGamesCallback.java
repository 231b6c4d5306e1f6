/* Stand-in for the game-services client (no registry serves it): tells whether the service became ready. */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceReady();

    void onServiceNotReady(AmazonGamesStatus reason);
}
