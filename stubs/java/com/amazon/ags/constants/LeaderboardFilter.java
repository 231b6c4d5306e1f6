/* Stand-in for the game-services client (no registry serves it): which scores a leaderboard request covers. */
package com.amazon.ags.constants;

public enum LeaderboardFilter {
    FRIENDS_ALL_TIME, GLOBAL_ALL_TIME, GLOBAL_WEEK, GLOBAL_DAY
}
