/* Stand-in for the game-services client (no registry serves it): a score on a leaderboard, its rank and player. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.profiles.Player;

public class Score {
    private final int rank;
    private final long scoreValue;
    private final Player player;

    public Score(int rank, long scoreValue, Player player) {
        this.rank = rank;
        this.scoreValue = scoreValue;
        this.player = player;
    }

    public int getRank() {
        return rank;
    }

    public long getScoreValue() {
        return scoreValue;
    }

    public Player getPlayer() {
        return player;
    }
}
