/* Stand-in for the game-services client (no registry serves it): keeps the local player's progress per
 * achievement in memory. Progress only grows, and a value outside 0 to 100 is refused; resetting
 * an achievement never reported is refused too. The overlay is only logged. */
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private final Map<String, Float> progress = new LinkedHashMap<String, Float>();

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, Object... userData) {
        boolean valid = percentComplete >= 0f && percentComplete <= 100f;
        if (valid) {
            Float earlier = progress.get(achievementId);
            progress.put(achievementId, earlier == null ? percentComplete : Math.max(earlier, percentComplete));
        }
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(!valid, userData));
    }

    /**
     * Lists only the achievements already passed to updateProgress, in the order first reported,
     * while the real client lists every achievement defined for the game, including ones the
     * player has not yet progressed.
     */
    public AGResponseHandle<GetAchievementsResponse> getAchievements(Object... userData) {
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (Map.Entry<String, Float> entry : progress.entrySet()) {
            achievements.add(new Achievement(entry.getKey(), entry.getValue()));
        }
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(achievements, userData));
    }

    public AGResponseHandle<RequestResponse> resetAchievement(String achievementId, Object... userData) {
        boolean known = progress.containsKey(achievementId);
        if (known) progress.put(achievementId, 0f);
        return new AGResponseHandle<RequestResponse>(new RequestResponse(!known, userData));
    }

    public AGResponseHandle<RequestResponse> resetAchievements(Object... userData) {
        for (Map.Entry<String, Float> entry : progress.entrySet()) {
            entry.setValue(0f);
        }
        return new AGResponseHandle<RequestResponse>(new RequestResponse(false, userData));
    }

    public void showAchievementsOverlay() {
        Log.i("AchievementsClient", "Achievements overlay shown: " + progress);
    }
}
