/* Stand-in for the game-services client (no registry serves it): a page of a leaderboard's ranked scores. */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetScoresResponse extends RequestResponse {
    private final String leaderboardName;
    private final List<Score> scores;

    public GetScoresResponse(String leaderboardName, List<Score> scores, Object[] userData) {
        super(false, userData);
        this.leaderboardName = leaderboardName;
        this.scores = scores;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    public int getNumScores() {
        return scores.size();
    }

    public List<Score> getScores() {
        return scores;
    }
}
