/* Stand-in for the game-services client (no registry serves it): the local player's best score and its rank,
 * both -1 when the player has no score there. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class GetPlayerScoreResponse extends RequestResponse {
    private final int rank;
    private final long scoreValue;

    public GetPlayerScoreResponse(int rank, long scoreValue, Object[] userData) {
        super(false, userData);
        this.rank = rank;
        this.scoreValue = scoreValue;
    }

    public int getRank() {
        return rank;
    }

    public long getScoreValue() {
        return scoreValue;
    }
}
