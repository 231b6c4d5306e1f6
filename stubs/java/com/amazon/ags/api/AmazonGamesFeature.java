/* Stand-in for the game-services client (no registry serves it): the features a game asks for. */
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Leaderboards, Whispersync
}
