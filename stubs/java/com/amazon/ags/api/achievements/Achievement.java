/* Stand-in for the game-services client (no registry serves it): an achievement and the local player's
 * progress on it, unlocked at 100 percent. */
package com.amazon.ags.api.achievements;

public class Achievement {
    private final String id;
    private final float progress;

    public Achievement(String id, float progress) {
        this.id = id;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isUnlocked() {
        return progress >= 100f;
    }

    public float getProgress() {
        return progress;
    }
}
