/* Stand-in for the game-services client (no registry serves it): keeps every score submitted to each
 * leaderboard in memory and ranks them, highest first (rank 1). Only the local player submits, so
 * the filter changes nothing here; getScores pages from position start (0 is the top). A negative
 * score is refused. The overlay is only logged. */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    private final Player localPlayer;
    private final Map<String, List<Long>> boards = new HashMap<String, List<Long>>();

    public LeaderboardsClient(Player localPlayer) {
        this.localPlayer = localPlayer;
    }

    public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score, Object... userData) {
        boolean valid = score >= 0;
        if (valid) {
            List<Long> scores = ranked(leaderboardId);
            scores.add(score);
            Collections.sort(scores, Collections.reverseOrder());
        }
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(!valid, userData));
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter, Object... userData) {
        List<Long> scores = ranked(leaderboardId);
        int rank = scores.isEmpty() ? -1 : 1;
        long best = scores.isEmpty() ? -1 : scores.get(0);
        return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(rank, best, userData));
    }

    public AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter, int start, int count, Object... userData) {
        List<Long> scores = ranked(leaderboardId);
        List<Score> page = new ArrayList<Score>();
        for (int i = Math.max(start, 0); i < scores.size() && page.size() < count; i++) {
            page.add(new Score(i + 1, scores.get(i), localPlayer));
        }
        return new AGResponseHandle<GetScoresResponse>(new GetScoresResponse(leaderboardId, page, userData));
    }

    public void showLeaderboardsOverlay() {
        Log.i("LeaderboardsClient", "Leaderboards overlay shown: " + boards.keySet());
    }

    private List<Long> ranked(String leaderboardId) {
        return boards.computeIfAbsent(leaderboardId, id -> new ArrayList<Long>());
    }
}
