/* Stand-in for the game-services client (no registry serves it): how a sync treats newer data in the cloud. */
package com.amazon.ags.constants.whispersync;

public enum ConflictStrategy {
    AUTO_RESOLVE_TO_CLOUD, AUTO_RESOLVE_TO_IGNORE, PLAYER_SELECT
}
