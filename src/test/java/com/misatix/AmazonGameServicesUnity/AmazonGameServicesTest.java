/*
 * Checks the game-services bridge only through what reaches the game: each test launches the
 * game's activity, wraps it in a new AmazonGameServices, and drives calls through sent, which
 * clears UnityPlayer.messages, runs the calls, settles the queued UI-thread and AsyncTask work and
 * copies what arrived. The system properties ags.cloud, ags.alias and ags.status shape each run,
 * and the alias set here ("Rider") is what the alias and score messages are expected to carry.
 * Actions that send no message, such as overlays and pop-up placement, are checked instead through
 * the lines they log, read back with ShadowLog.
 */
package com.misatix.AmazonGameServicesUnity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.host.UnityHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonGameServicesTest {
    /**
     * Receiver prefix that every expected message starts with; the callback name and its payload
     * after ": " follow it.
     */
    private static final String M = "AmazonGameServicesManager.";
    /**
     * Failure text expected from the plain calls made while the services are not connected.
     */
    private static final String UNAVAILABLE = "Amazon Game Services not available.";

    /**
     * A fresh folder per test that serves as the cloud side of Whispersync; the sync test looks
     * for uploaded copies under it.
     */
    @Rule public TemporaryFolder cloud = new TemporaryFolder();
    private Activity activity;
    private AmazonGameServices services;

    @Before
    public void launch() {
        // Set before the activity and the services are built, so both are in place for
        // construction and for init.
        System.setProperty("ags.cloud", cloud.getRoot().getPath());
        System.setProperty("ags.alias", "Rider");
        activity = UnityHost.launch().get();
        services = new AmazonGameServices(activity);
        // Drops messages sent during launch, so each test compares only its own.
        UnityPlayer.messages.clear();
    }

    @After
    public void clear() {
        // ags.status is set only by the not-ready tests; clearing it keeps it from reaching later
        // tests, which expect a normal connection.
        System.clearProperty("ags.status");
        System.clearProperty("ags.alias");
        System.clearProperty("ags.cloud");
    }

    /** Runs the game's calls and their queued work, and returns the messages they sent. */
    private static List<String> sent(Runnable calls) {
        // Clearing first and copying after settle gives a snapshot of just these calls; without
        // settle, answers sent from queued work would not have arrived yet.
        UnityPlayer.messages.clear();
        calls.run();
        UnityHost.settle();
        return new ArrayList<String>(UnityPlayer.messages);
    }

    private static boolean logged(String tag, String text) {
        // A substring match, so the logged line only needs to contain text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * Discards the init callback and leaves the services connected for the test body.
     */
    private void init() {
        services.TriggerInitGameServices();
        UnityHost.settle();
    }

    @Test
    public void initAuthenticatesAndConnects() {
        assertEquals("NOT_INITIALIZED", services.GetAmazonGameServicesStatus());
        // Exactly one message, the authentication callback with an empty payload;
        // "PayerDidAuthenticate" is compared exactly as spelled.
        assertEquals(Arrays.asList(M + "PayerDidAuthenticate: "), sent(services::TriggerInitGameServices));
        assertEquals("SERVICE_CONNECTED", services.GetAmazonGameServicesStatus());
        // Status and availability come back as strings such as "true", not as booleans.
        assertEquals("true", services.IsAmazonGameServicesAvailable());
    }

    @Test
    public void playerAlias() {
        init();
        assertEquals(Arrays.asList(M + "GetPlayerAliasDidFinish: Rider"), sent(services::GetPlayerAlias));
    }

    @Test
    public void popUpLocationIsSetOnReadyThenByTheGame() {
        init();
        // The TOP_CENTER line appears after init with no SetPopupLocation call, so a location is
        // already set once the client is ready; the later call logs its own.
        assertTrue(logged("AmazonGamesClient", "Pop-ups now shown at TOP_CENTER"));
        services.SetPopupLocation("BOTTOM_CENTER");
        assertTrue(logged("AmazonGamesClient", "Pop-ups now shown at BOTTOM_CENTER"));
    }

    @Test
    public void achievementsSubmitListResetAndOverlay() {
        init();
        // Each report answers once, in the order the calls were made.
        assertEquals(Arrays.asList(M + "ReportAchievementDidFinish: first", M + "ReportAchievementDidFinish: second"), sent(() -> {
            services.SubmitAchievementUpdate("first", 50f);
            services.SubmitAchievementUpdate("second", 100f);
        }));
        // Entries are joined by ';' in submission order as name, two flag fields and the percent
        // with six decimals; only "second", reported at 100, has 1 in its third field.
        assertEquals(Arrays.asList(M + "GetAchievementsDidFinish: first,0,0,50.000000;second,0,1,100.000000"), sent(services::GetAchievements));
        // After resetting "second" it reads 0 with its third field back to 0, while "first" keeps
        // 50, so the reset touches only the named achievement.
        assertEquals(Arrays.asList(M + "ResetAchievementDidFinish: second", M + "GetAchievementsDidFinish: first,0,0,50.000000;second,0,0,0.000000"), sent(() -> {
            services.ResetAchievement("second");
            services.GetAchievements();
        }));
        // Reset-all answers with an empty payload, and every entry then reads 0.
        assertEquals(Arrays.asList(M + "ResetAllAchievementsDidFinish: ", M + "GetAchievementsDidFinish: first,0,0,0.000000;second,0,0,0.000000"), sent(() -> {
            services.ResetAllAchievements();
            services.GetAchievements();
        }));
        services.ShowAchievementOverlay();
        assertTrue(logged("AchievementsClient", "Achievements overlay shown"));
    }

    @Test
    public void leaderboardsSubmitLocalScoreScoresAndOverlay() {
        init();
        // The alias message is not checked here; the alias is expected later as the last field of
        // each score entry.
        services.GetPlayerAlias();
        assertEquals(Arrays.asList(M + "ReportScoreDidFinish: chests", M + "ReportScoreDidFinish: chests"), sent(() -> {
            services.SubmitLeaderboardScore("chests", 900);
            services.SubmitLeaderboardScore("chests", 1200);
        }));
        // Payload is rank,score,alias: of the two submissions, 1200 is the one reported, at rank
        // 1.
        assertEquals(Arrays.asList(M + "RetrieveLocalPlayerScoreDidFinish: 1,1200,Rider"), sent(() -> services.GetLocalPlayerScore("chests", "GLOBAL_ALL_TIME")));
        // With 1 as the first position and 5 as the count, the single expected entry is 900 at
        // rank 2, the one after the 1200 score.
        assertEquals(Arrays.asList(M + "RetrieveScoresDidFinish: 2,900,Rider"), sent(() -> services.GetScores("chests", "GLOBAL_WEEK", 1, 5)));
        services.ShowLeaderboardsOverlay();
        // The overlay's log line lists the board names, here only "chests".
        assertTrue(logged("LeaderboardsClient", "Leaderboards overlay shown: [chests]"));
    }

    @Test
    public void whisperSyncUploadsProgressAndUnpacksNewerCloudData() throws Exception {
        init();
        File files = activity.getFilesDir();
        // Local state before the first sync: a .bin file, a .txt file and a database named "save".
        Files.write(new File(files, "amp.bin").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(files, "notes.txt").toPath(), "local".getBytes(StandardCharsets.UTF_8));
        activity.openOrCreateDatabase("save", Activity.MODE_PRIVATE, null).close();

        // An empty description still uploads; afterwards the cloud folder is expected to hold
        // amp.bin and the database but not notes.txt.
        assertEquals(Arrays.asList(M + "WhispersyncDidFinish: Whispersync:Game_Upload_Success"), sent(() -> services.WhisperSyncSynchronizeProgress("")));
        assertTrue(new File(cloud.getRoot(), "files/amp.bin").exists());
        assertTrue(new File(cloud.getRoot(), "databases/save").exists());
        assertFalse(new File(cloud.getRoot(), "files/notes.txt").exists());
        // A second sync with nothing changed reports Already_Synchronized and leaves no new data
        // to report.
        assertEquals(Arrays.asList(M + "WhispersyncDidFinish: Whispersync:Already_Synchronized"), sent(() -> services.WhisperSyncSynchronizeProgress("Chest progress")));
        assertEquals("false", services.WhisperSyncHasNewData());

        // The cloud copy gets new content and a modified time 60000 ms (one minute) ahead, so it
        // is newer than the local file.
        File fromCloud = new File(cloud.getRoot(), "files/amp.bin");
        Files.write(fromCloud.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        fromCloud.setLastModified(System.currentTimeMillis() + 60000);
        assertEquals("true", services.WhisperSyncHasNewData());
        // The same newer data is deferred when the resolution is AUTO_RESOLVE_TO_IGNORE and
        // reported as new game data when it is AUTO_RESOLVE_TO_CLOUD.
        assertEquals(Arrays.asList(M + "WhispersyncDidFinish: Whispersync:Conflict_Deferral"), sent(() -> services.WhisperSyncSynchronize("AUTO_RESOLVE_TO_IGNORE")));
        assertEquals(Arrays.asList(M + "WhispersyncDidFinish: Whispersync:New_Game_Data"), sent(() -> services.WhisperSyncSynchronize("AUTO_RESOLVE_TO_CLOUD")));
        // Unpacking copies the cloud bytes over the local amp.bin, which then reads "new"; a
        // second unpack finds nothing left and returns "false".
        assertEquals("true", services.WhisperSyncUnpackNewData());
        assertEquals("new", new String(Files.readAllBytes(new File(files, "amp.bin").toPath()), StandardCharsets.UTF_8));
        assertEquals("false", services.WhisperSyncUnpackNewData());
    }

    @Test
    public void eachNotReadyStatusIsReportedByName() {
        // Each row: the forced status, the status expected back, and the start of the failure
        // payload, or null when no message is expected; NOT_AUTHORIZED is expected back as
        // UNKNOWN_STATE with the bind text.
        String[][] cases = {
            {"CANNOT_BIND", "CANNOT_BIND", "CANNOT_BIND: The service could not bind"},
            {"CANNOT_AUTHORIZE", "CANNOT_AUTHORIZE", "CANNOT_AUTHORIZE: The service could not authorize"},
            {"NOT_AUTHORIZED", "UNKNOWN_STATE", "NOT_AUTHORIZED: The service could not bind"},
            {"NOT_AUTHENTICATED", "NOT_AUTHENTICATED", "NOT_AUTHENTICATED: The device is not registered"},
            {"SERVICE_NOT_OPTED_IN", "SERVICE_NOT_OPTED_IN", "SERVICE_NOT_OPTED_IN: Status is Opted_Out."},
            {"SERVICE_DISCONNECTED", "SERVICE_DISCONNECTED", null},
        };
        for (String[] c : cases) {
            System.setProperty("ags.status", c[0]);
            // All rows run on the same services object, calling TriggerInitGameServices again
            // after the status property changes.
            List<String> messages = sent(services::TriggerInitGameServices);
            assertEquals(c[1], services.GetAmazonGameServicesStatus());
            assertEquals("false", services.IsAmazonGameServicesAvailable());
            if (c[2] == null) {
                assertEquals(c[0], 0, messages.size());
            } else {
                assertEquals(c[0], 1, messages.size());
                // startsWith lets the payload run on past the expected text; the message itself is
                // shown when the check fails.
                assertTrue(messages.get(0), messages.get(0).startsWith(M + "PlayerAuthenticationFailed: " + c[2]));
            }
        }
    }

    @Test
    public void callsFailPlainlyWhileUnavailable() {
        // The same expectations hold before any init and after an init under SERVICE_DISCONNECTED.
        for (boolean initialized : new boolean[] {false, true}) {
            System.setProperty("ags.status", "SERVICE_DISCONNECTED");
            if (initialized) init();
            // Thirteen calls but ten messages: pop-up placement and the two overlays send nothing,
            // and the two score retrievals and the two syncs fail with their own texts instead of
            // UNAVAILABLE.
            assertEquals(Arrays.asList(
                    M + "GetPlayerAliasDidFail: " + UNAVAILABLE,
                    M + "ReportAchievementDidFail: " + UNAVAILABLE,
                    M + "GetAchievementsDidFail: " + UNAVAILABLE,
                    M + "ResetAchievementDidFail: " + UNAVAILABLE,
                    M + "ResetAllAchievementsDidFail: " + UNAVAILABLE,
                    M + "ReportScoreDidFail: " + UNAVAILABLE,
                    M + "RetrieveLocalPlayerScoreDidFail: We encountered an error trying to retrieve leaderboard score",
                    M + "RetrieveScoresDidFail: We encountered an error trying to retrieve leaderboard scores",
                    M + "WhispersyncDidFail: Whispersync:SynchronizeFailure",
                    M + "WhispersyncDidFail: Whispersync:SynchronizeFailure"), sent(() -> {
                services.GetPlayerAlias();
                services.SubmitAchievementUpdate("first", 50f);
                services.GetAchievements();
                services.ResetAchievement("first");
                services.ResetAllAchievements();
                services.SubmitLeaderboardScore("chests", 10);
                services.GetLocalPlayerScore("chests", "GLOBAL_DAY");
                services.GetScores("chests", "GLOBAL_DAY", 0, 10);
                services.WhisperSyncSynchronizeProgress("Game");
                services.WhisperSyncSynchronize("PLAYER_SELECT");
                services.SetPopupLocation("BOTTOM_CENTER");
                services.ShowAchievementOverlay();
                services.ShowLeaderboardsOverlay();
            }));
            // Without a connection both Whispersync checks return "false" rather than failing.
            assertEquals("false", services.WhisperSyncHasNewData());
            assertEquals("false", services.WhisperSyncUnpackNewData());
        }
    }

    @Test
    public void unknownFilterFallsBackAndAnEmptyBoardHasNoValidRank() {
        init();
        // A board named "empty" gives rank and score of -1 and a failure message instead of a
        // result.
        assertEquals(Arrays.asList(M + "RetrieveLocalPlayerScoreDidFail: Invalid rank and score obtained: Rank: -1 Score: -1"),
                sent(() -> services.GetLocalPlayerScore("empty", "global_day")));
        // The lowercase filter is not taken as given; the logs show the default GLOBAL_DAY used in
        // its place.
        assertTrue(logged("ServicesActivity", "Filter set to DEFAULT: GLOBAL_DAY"));
        assertTrue(logged("ServicesActivity", "LocalFilter: GLOBAL_DAY"));
    }
}
