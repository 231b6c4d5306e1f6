/* Stand-in for the game-services client (no registry serves it): the client's connection status. */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    INITIALIZING, SERVICE_CONNECTED, SERVICE_DISCONNECTED, CANNOT_BIND, CANNOT_AUTHORIZE,
    NOT_AUTHORIZED, NOT_AUTHENTICATED, SERVICE_NOT_OPTED_IN, INVALID_SESSION
}
