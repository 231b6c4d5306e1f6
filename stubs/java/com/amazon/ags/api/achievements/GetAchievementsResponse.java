/* Stand-in for the game-services client (no registry serves it): the achievements and how many are visible. */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetAchievementsResponse extends RequestResponse {
    private final List<Achievement> achievements;

    public GetAchievementsResponse(List<Achievement> achievements, Object[] userData) {
        super(false, userData);
        this.achievements = achievements;
    }

    public int getNumVisibleAchievements() {
        int visible = 0;
        for (Achievement achievement : achievements) {
            if (!achievement.isHidden()) visible++;
        }
        return visible;
    }

    public List<Achievement> getAchievementsList() {
        return achievements;
    }
}
