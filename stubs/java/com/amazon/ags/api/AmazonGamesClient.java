/* Stand-in for the game-services client (no registry serves it): an in-memory service for one local player.
 * A sign-in service is not rebuilt: the status that initialize reports is read from the system
 * property "ags.status" (SERVICE_CONNECTED when unset), the player's alias from "ags.alias" (no
 * alias when unset) and WhisperSync's cloud folder from "ags.cloud". Each initialize starts with
 * empty achievements and leaderboards. */
package com.amazon.ags.api;

import android.app.Application;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.ProfilesClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.io.File;
import java.util.EnumSet;

public class AmazonGamesClient {
    private static AmazonGamesClient instance;

    private final AmazonGamesStatus status;
    private final ProfilesClient profilesClient;
    private final AchievementsClient achievementsClient;
    private final LeaderboardsClient leaderboardsClient;
    private final WhisperSyncClient whisperSyncClient;

    private AmazonGamesClient(Application application, AmazonGamesStatus status) {
        this.status = status;
        Player player = new Player(System.getProperty("ags.alias"));
        profilesClient = new ProfilesClient(player);
        achievementsClient = new AchievementsClient();
        leaderboardsClient = new LeaderboardsClient(player);
        File cloud = new File(System.getProperty("ags.cloud", System.getProperty("java.io.tmpdir") + "/ags-cloud"));
        whisperSyncClient = new WhisperSyncClient(application.getFilesDir().getParentFile(), cloud);
    }

    public static void initialize(Application application, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        AmazonGamesStatus status = AmazonGamesStatus.valueOf(System.getProperty("ags.status", "SERVICE_CONNECTED"));
        Log.i("AmazonGamesClient", "initialize with " + features + ": " + status);
        instance = new AmazonGamesClient(application, status);
        if (status == AmazonGamesStatus.SERVICE_CONNECTED) {
            callback.onServiceReady();
        } else {
            callback.onServiceNotReady(status);
        }
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public AmazonGamesStatus getStatus() {
        return status;
    }

    public boolean isReady() {
        return status == AmazonGamesStatus.SERVICE_CONNECTED;
    }

    public void setPopUpLocation(PopUpLocation location) {
        Log.i("AmazonGamesClient", "Pop-ups now shown at " + location);
    }

    public ProfilesClient getProfilesClient() {
        return profilesClient;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboardsClient;
    }

    public WhisperSyncClient getWhisperSyncClient() {
        return whisperSyncClient;
    }
}
