/*
 * Wraps the Amazon Games client (achievements, leaderboards, profiles and Whispersync) for a Unity
 * game. Unity calls the public methods, and most results come back later as a UnitySendMessage to
 * the AmazonGameServicesManager object, with a method name that names the outcome and a text
 * payload. TriggerInitGameServices must run first: it initializes the client on the UI thread and
 * sets the shared initialized flag. Every other public method except GetAmazonGameServicesStatus
 * checks IsAmazonGameServicesAvailableLocal, which also requires a connected, ready client. List
 * results are flattened into strings, with fields split by commas and records by semicolons. The
 * alias fetched by GetPlayerAlias is cached for GetLocalPlayerScore, and one shared callback
 * reports every Whispersync outcome.
 */
package com.misatix.AmazonGameServicesUnity;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.profiles.Player;
import com.amazon.ags.api.profiles.ProfilesClient;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileProgressRequest;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileRequest;
import com.amazon.ags.api.whispersync.WhisperSyncClient;
import com.amazon.ags.constants.LeaderboardFilter;
import com.amazon.ags.constants.whispersync.ConflictStrategy;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.EnumSet;
import java.util.List;

/**
 * Holds one Activity and this object's own flags and cache, while the Amazon client is always
 * reached through its static getInstance, so the connection itself is not stored here.
 */
public class AmazonGameServices {
    // Local member variables
    /** Reference to the activity object. */
    private Activity LocalActivity;

    /**
     * Set to true right after AmazonGamesClient.initialize is called, not when the service reports
     * ready. It only tells that initialization was started; readiness is checked separately
     * through the client's status.
     */
    private Boolean IsAmazonGamesServicesInitialized = false;

    /**
     * Alias from the last GetPlayerAlias response. It is reset to the empty string whenever that
     * request fails or returns no alias, and GetLocalPlayerScore reads it to append the alias to
     * its payload.
     */
    private String LocalPlayerAliasCache = "";

    /**
     * Shared by both Whispersync requests. Every success-like outcome goes to WhispersyncDidFinish
     * and only a failure goes to WhispersyncDidFail, so Unity must read the message text, for
     * example Whispersync:New_Game_Data, to tell the outcomes apart.
     */
    SynchronizeMultiFileCallback WhispersyncCallback = new SynchronizeMultiFileCallback() {

        @Override
        public void onAlreadySynchronized() {
            String msg = "Whispersync:Already_Synchronized";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFinish", msg);

        }

        @Override
        public void onConflictDeferral() {
            String msg = "Whispersync:Conflict_Deferral";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFinish", msg);
        }

        @Override
        public void onGameUploadSuccess() {
            String msg = "Whispersync:Game_Upload_Success";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFinish", msg);
        }

        @Override
        public void onSynchronizeFailure(ErrorCode errorCode) {
            String msg = "Whispersync:SynchronizeFailure";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFail", msg);
        }

        @Override
        public void onNewGameData() {
            // Only reports that cloud data arrived; nothing is applied here, and Unity has to call
            // WhisperSyncUnpackNewData to unpack it.
            String msg = "Whispersync:New_Game_Data";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFinish", msg);
        }
    };

    /**
     * Keeps the activity used later to reach the UI thread and the Application the client is
     * initialized with. Nothing is initialized here, so TriggerInitGameServices must be called
     * next.
     */
    public AmazonGameServices(Activity CurrentActivity) {
        Log.i("ServicesActivity","Constructor called with currentActivity = "+CurrentActivity);
        LocalActivity = CurrentActivity;
    }



    /**
     * Starts the asynchronous client setup and returns nothing itself. Success arrives as
     * PayerDidAuthenticate and failure as PlayerAuthenticationFailed, both sent from the callbacks
     * below.
     */
    public void TriggerInitGameServices()
    {
        Log.i("ServicesActivity","TriggerInitGameServices.");
        try{
        // When called from another thread, runOnUiThread only queues the runnable. The initialized
        // flag can therefore still be false when this method returns, and an immediate
        // availability check would report false.
        LocalActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    // Only these three features are requested from the client when it is
                    // initialized.
                    final EnumSet<AmazonGamesFeature> CPGameFeatures = EnumSet.of(
                        AmazonGamesFeature.Achievements,
                        AmazonGamesFeature.Leaderboards,
                        AmazonGamesFeature.Whispersync
                    );

                    // Init
                    AmazonGamesClient.initialize(
                        LocalActivity.getApplication(),
                        new AmazonGamesCallback() {
                            @Override
                            public void onServiceReady() {
                                // The location is set to TOP_CENTER whenever this callback runs.
                                // If it runs again after SetPopupLocation, the location chosen
                                // there is replaced.
                                AmazonGamesClient.getInstance().setPopUpLocation(PopUpLocation.TOP_CENTER);
                                String msg = "Amazon Game Services ready.";
                                Log.i("ServicesActivity", msg);
                                // Sends an empty payload, so Unity learns only that the client is
                                // ready and not who the player is; the alias has to be fetched
                                // with GetPlayerAlias.
                                UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "PayerDidAuthenticate", "");

                            }

                            @Override
                            public void onServiceNotReady(AmazonGamesStatus reason) {
                                Log.i("ServicesActivity", "AmazonGamesClient.initialize : onServiceNotReady");

                                // Each listed status sends its own explanatory text to
                                // PlayerAuthenticationFailed. Any other status falls into default
                                // and sends nothing, so Unity receives no failure message for it.
                                switch (reason) {
                                    case CANNOT_BIND:
                                        String msg1 = "CANNOT_BIND: The service could not bind either because it does not exist, or permissions have not been granted.";
                                        Log.i("ServicesActivity", "AmazonGamesClient.initialize : " + msg1);
                                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "PlayerAuthenticationFailed", msg1);
                                        break;
                                    case CANNOT_AUTHORIZE:
                                        String msg2 ="CANNOT_AUTHORIZE: The service could not authorize the client.  This should only occur if the network is not available the first time the game attempts to connect.";
                                        Log.i("ServicesActivity", "AmazonGamesClient.initialize : " + msg2);
                                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "PlayerAuthenticationFailed", msg2);
                                        break;
                                    case NOT_AUTHORIZED:
                                        String msg3 ="NOT_AUTHORIZED: The service could not bind either because it does not exist, or permissions have not been granted.";
                                        Log.i("ServicesActivity", "AmazonGamesClient.initialize : " + msg3);
                                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "PlayerAuthenticationFailed", msg3);
                                        break;
                                    case NOT_AUTHENTICATED:
                                        String msg4 ="NOT_AUTHENTICATED: The device is not registered with an account.";
                                        Log.i("ServicesActivity", "AmazonGamesClient.initialize : " + msg4);
                                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "PlayerAuthenticationFailed", msg4);
                                        break;
                                    case SERVICE_NOT_OPTED_IN:
                                        String msg5 ="SERVICE_NOT_OPTED_IN: Status is Opted_Out.";
                                        Log.i("ServicesActivity", "AmazonGamesClient.initialize : " + msg5);
                                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "PlayerAuthenticationFailed", msg5);
                                        break;
                                    default:
                                        break;
                                }//end switch
                            }//end onServiceNotReady callback
                        },
                        CPGameFeatures
                );//end AmazonGamesClient.initialize

                // after initialize has been called, mark the services as initialized
                IsAmazonGamesServicesInitialized = true;
            }// end initGS callback
        });//end runOnUIThread
        }catch(Exception e)
        {
            // Exceptions caught here are only logged, and the caller gets neither a return value
            // nor a Unity message. If initialize threw before the flag was set, the failure shows
            // up later as NOT_INITIALIZED or as an unavailable service.
            Log.i("ServicesActivity","Hit an exception that we will need to handle: "+e.getMessage());
        }
        //end try
    }// end TriggerInitGS





    // Convenience checks
    private Boolean IsAmazonGameServicesAvailableLocal()
    {
        //Check for IsAmazonGamesServicesInitialized just in-case
        if (!IsAmazonGamesServicesInitialized)
            return false;
        // Both the connected status and isReady must hold. The flag check above keeps getInstance
        // from being called before initialize has run.
        return (
                    AmazonGamesClient.getInstance().getStatus() == AmazonGamesStatus.SERVICE_CONNECTED &&
                    AmazonGamesClient.getInstance().isReady()==true );
    }

    // Call this when you want strings on why it is not connected
    public String GetAmazonGameServicesStatus()
    {
        // Unlike the availability check, this reports the client's raw status once initialization
        // has started, so it can name why the service is unusable, e.g. CANNOT_AUTHORIZE.
        String retVal;
        if (!IsAmazonGamesServicesInitialized)
            retVal = "NOT_INITIALIZED";
        else
        {
            AmazonGamesStatus CurrentStatus = AmazonGamesClient.getInstance().getStatus();
            // Any status not listed maps to UNKNOWN_STATE. For example, NOT_AUTHORIZED, which the
            // init callback does handle, is not listed here and so yields UNKNOWN_STATE.
            switch(CurrentStatus)
            {
                case CANNOT_BIND: retVal = "CANNOT_BIND"; break;
                case CANNOT_AUTHORIZE: retVal = "CANNOT_AUTHORIZE"; break;
                case NOT_AUTHENTICATED: retVal = "NOT_AUTHENTICATED"; break;
                case SERVICE_NOT_OPTED_IN: retVal = "SERVICE_NOT_OPTED_IN"; break;
                case INITIALIZING: retVal = "INITIALIZING"; break;
                case INVALID_SESSION: retVal = "INVALID_SESSION"; break;
                case SERVICE_CONNECTED: retVal = "SERVICE_CONNECTED"; break;
                case SERVICE_DISCONNECTED: retVal = "SERVICE_DISCONNECTED"; break;
                default: retVal = "UNKNOWN_STATE"; break;
            }
        }
        return retVal;
    }



    // Returns true/false if Amazon services are available
    public String IsAmazonGameServicesAvailable()
    {
        // Returned as the text true or false rather than a boolean. The value is a snapshot and
        // can change as soon as the client's connection does.
        return IsAmazonGameServicesAvailableLocal() == true ? "true" : "false";
    }



    /** Gets the player's alias.
     */
    public void GetPlayerAlias() {

        // When the service is unavailable, the failure is sent at once on the calling thread
        // instead of through a callback, and the cached alias keeps its earlier value.
        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","GetPlayerAlias : Amazon Game Services not available.");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetPlayerAliasDidFail", "Amazon Game Services not available.");
            return; // bail out early
        }

        // Ask for alias
        ProfilesClient proClient = AmazonGamesClient.getInstance().getProfilesClient();
        // The profile arrives later through this callback, so the method returns before the alias
        // is known and the cache is updated only when onComplete runs.
        proClient.getLocalPlayerProfile().setCallback(new AGResponseCallback<RequestPlayerProfileResponse>() {
            @Override
            public void onComplete(RequestPlayerProfileResponse result) {
                if (result.isError())
                {
                    // Clearing the cache on error stops a later GetLocalPlayerScore from appending
                    // an alias left over from an earlier success.
                    LocalPlayerAliasCache = "";
                    Log.i("ServicesActivity","GetPlayerAlias:onComplete : We encountered an error retrieving player profile");
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetPlayerAliasDidFail", "We encountered an error retrieving player profile.");
                }
                else
                {
                    final Player LocalPlayer = result.getPlayer();
                    // A profile without an alias counts as a failure, and the cache is cleared as
                    // in the error case.
                    if (LocalPlayer.getAlias() != null)
                    {
                        LocalPlayerAliasCache = LocalPlayer.getAlias();
                        Log.i("ServicesActivity","GetPlayerAlias:onComplete : We successfully retrieved player alias");
                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetPlayerAliasDidFinish", LocalPlayerAliasCache);
                    }
                    else
                    {
                        LocalPlayerAliasCache = "";
                        Log.i("ServicesActivity","GetPlayerAlias:onComplete : Player alias was not initialized");
                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetPlayerAliasDidFail", "Player alias was not initialized.");
                    }
                }
            }
        });
    }


    /** Sets the desired PopUpLocation.
     */
    public void SetPopupLocation(String Location) {

        // Nothing is sent to Unity on either path, so the caller gets no confirmation that the
        // location changed or was skipped.
        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","SetPopupLocation : Amazon Game Services not available.");
            return; // bail out early
        }

        // The text must match a PopUpLocation constant name exactly, e.g. TOP_CENTER. Any other
        // string makes valueOf throw IllegalArgumentException, which is not caught here.
        PopUpLocation DesiredLocation = PopUpLocation.valueOf(Location);
        AmazonGamesClient.getInstance().setPopUpLocation(DesiredLocation);
    }


    /** Submits a achievement progress update.
     */
    public void SubmitAchievementUpdate(String AchievementID, float PercentComplete) {

        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","SubmitAchievementUpdate : Amazon Game Services not available.");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ReportAchievementDidFail", "Amazon Game Services not available.");
            return; // bail out early
        }

        AchievementsClient achClient = AmazonGamesClient.getInstance().getAchievementsClient();
        // The achievement ID is passed again as the trailing user-data argument, which the
        // response hands back through getUserData, so the callback can name the achievement it
        // belongs to. PercentComplete is forwarded unchanged, with no range check here.
        achClient.updateProgress(AchievementID, PercentComplete, AchievementID).setCallback(new AGResponseCallback<UpdateProgressResponse>() {
            @Override
            public void onComplete(UpdateProgressResponse result) {
                // Index 0 holds the ID passed as user data above; the cast relies on that argument
                // having been a String.
                String AchID = (String)result.getUserData()[0];
                if (result.isError())
                {
                    Log.i("ServicesActivity","SubmitAchievementUpdate:onComplete : We encountered an error with updateProgress for achievement ID: "+AchID);
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ReportAchievementDidFail", "We encountered an error with updateProgress for achievement ID: " + AchID);
                }
                else
                {
                    Log.i("ServicesActivity","SubmitAchievementUpdate:onComplete : We successfully called updateProgress for achievement ID: "+AchID);
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ReportAchievementDidFinish", AchID);
                }
            }
        });
    }


    // Gets achievements status
    public void GetAchievements()
    {
        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","GetAchievements : Amazon Game Services not available.");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetAchievementsDidFail", "Amazon Game Services not available.");
            return;
        }

        AchievementsClient agsClient = AmazonGamesClient.getInstance().getAchievementsClient();
        // The whole list arrives in one response and is sent to Unity as a single message rather
        // than one message per achievement.
        agsClient.getAchievements().setCallback(new AGResponseCallback<GetAchievementsResponse>() {
            @Override
            public void onComplete(GetAchievementsResponse result) {
                if (result.isError())
                {
                    Log.i("ServicesActivity","GetAchievements:onComplete : We encountered an error when getting achievements");
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetAchievementsDidFail", " We encountered an error when getting achievements");
                }
                else
                {
                    result.getNumVisibleAchievements();
                    List<Achievement> Achievements = result.getAchievementsList();
                    Log.i("ServicesActivity","GetAchievements:onComplete : NumVisibleAchievements: "+result.getNumVisibleAchievements()+" Actual list count: "+Achievements.size());

                    // Pack up the achievements into a big ass string
                    String ToUnity = "";
                    // Builds one record per achievement as id,hidden,unlocked,progress, with
                    // records separated by semicolons and no trailing separator. For example, two
                    // achievements give a,0,1,100.000000;b,1,0,25.500000, since %f prints six
                    // decimals. An empty list yields an empty string, which is still sent as
                    // success.
                    for (int i=0;i<Achievements.size();i++)
                    {
                        // Add ID first, comma delim
                        ToUnity+=Achievements.get(i).getId() + ",";
                        // Add hidden flag (1 = hidden), comma Delim
                        ToUnity+= (Achievements.get(i).isHidden() == true ? "1" : "0") + ",";
                        // Add unlocked flag (1=unlocked) comma delim
                        ToUnity+= (Achievements.get(i).isUnlocked() == true ? "1" : "0") + ",";
                        // Add completion percentage (aka progress)
                        ToUnity+=String.format("%f",Achievements.get(i).getProgress());
                        // Add ; for next achievement (until last achievement);
                        if (i!=Achievements.size()-1)
                        {
                            ToUnity+=";";
                        }
                    }// end for each achievement


                    Log.i("ServicesActivity","GetAchievements:about to send "+ToUnity.length()+" characters:"+ToUnity);

                    //Bulk achievements sending
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "GetAchievementsDidFinish", ToUnity );

                }// end result not error
            }// end onComplete
        });
    }// end GetAchievements

    /** Resets an achievement with its ID
     */
    public void ResetAchievement(String AchievementID) {

        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","ResetAchievement : Amazon Game Services not available.");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ResetAchievementDidFail", "Amazon Game Services not available.");
            return;
        }

        AchievementsClient agsClient = AmazonGamesClient.getInstance().getAchievementsClient();
        // As in SubmitAchievementUpdate, the ID is passed twice: once as the achievement to reset
        // and once as user data that the callback reads back from index 0.
        agsClient.resetAchievement(AchievementID,AchievementID).setCallback( new AGResponseCallback<RequestResponse>() {
            @Override
            public void onComplete(RequestResponse result) {

                String AchID = (String)result.getUserData()[0];
                if (result.isError())
                {
                    Log.i("ServicesActivity","ResetAchievement:onComplete : We encountered an error with reset for achievement ID: "+AchID);
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ResetAchievementDidFail", "We encountered an error with updateProgress for achievement ID: " + AchID);
                }
                else
                {
                    Log.i("ServicesActivity","ResetAchievement:onComplete : We successfully called reset for achievement ID: "+AchID);
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ResetAchievementDidFinish", AchID);
                }

            }// end onComplete
        });
    }














    // Resets all achievements
    public void ResetAllAchievements() {

        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","ResetAllAchievements : Amazon Game Services not available.");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ResetAllAchievementsDidFail", "Amazon Game Services not available.");
            return;
        }

        AchievementsClient agsClient = AmazonGamesClient.getInstance().getAchievementsClient();
        // Resets every achievement of the game in one request. Success sends an empty payload, so
        // Unity is not told which achievements changed.
        agsClient.resetAchievements().setCallback(new AGResponseCallback<RequestResponse>() {
            @Override
            public void onComplete(RequestResponse result) {
                if (result.isError())
                {
                    Log.i("ServicesActivity","ResetAllAchievements:onComplete : We encountered an error resetting all achievements.");
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ResetAllAchievementsDidFail", "We encountered an error resetting all achievements.");
                }
                else
                {
                    Log.i("ServicesActivity","ResetAllAchievements:onComplete : We successfully called reset all achievements");
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ResetAllAchievementsDidFinish", "");
                }
            }
        });

    }




    // Submits a score to leaderboard
    public void SubmitLeaderboardScore(String LeaderboardID, long Score)
    {

        if (IsAmazonGameServicesAvailableLocal()==false) {
            Log.i("ServicesActivity","SubmitLeaderboardScore : Amazon Game Services not available.");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ReportScoreDidFail", "Amazon Game Services not available.");
            return;
        }

        LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
        // The leaderboard ID travels as user data and is read back from getUserData()[0]. The
        // success payload is therefore the leaderboard ID, not the submitted score.
        lbClient.submitScore(LeaderboardID, Score,LeaderboardID).setCallback(new AGResponseCallback<SubmitScoreResponse>() {
            @Override
            public void onComplete(SubmitScoreResponse result) {

                String LBID = (String)result.getUserData()[0];
                if (result.isError())
                {
                    Log.i("ServicesActivity","SubmitLeaderboardScore:onComplete : We encountered an error submitting leaderboard score to leaderboard ID: "+LBID);
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ReportScoreDidFail", "We encountered an error submitting leaderboard score to leaderboard ID: " + LBID);
                }
                else
                {
                    Log.i("ServicesActivity","SubmitLeaderboardScore:onComplete : We successfully submitted leaderboard score to leaderboard ID: "+LBID);
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "ReportScoreDidFinish", LBID);
                }
            }
        });


    }



    /**
     * Maps the filter text to a LeaderboardFilter by exact, case-sensitive comparison, and any
     * unmatched text, such as global_day or ALL, falls back to GLOBAL_DAY. A null FilterStr makes
     * the first equals call throw a NullPointerException.
     */
    private LeaderboardFilter ConvertStrToLeaderboardFilter(String FilterStr)
    {
        LeaderboardFilter LocalFilter;
        Log.i("ServicesActivity","We got a Filterstring of: "+FilterStr);
        if (FilterStr.equals("FRIENDS_ALL_TIME"))
        {
            Log.i("ServicesActivity","Filter set to FRIENDS_ALL_TIME");
            LocalFilter = LeaderboardFilter.FRIENDS_ALL_TIME;
        }
        else if (FilterStr.equals("GLOBAL_ALL_TIME"))
        {
            Log.i("ServicesActivity","Filter set to GLOBAL_ALL_TIME");
            LocalFilter = LeaderboardFilter.GLOBAL_ALL_TIME;
        }
        else if (FilterStr.equals("GLOBAL_WEEK"))
        {
            Log.i("ServicesActivity","Filter set to GLOBAL_WEEK");
            LocalFilter = LeaderboardFilter.GLOBAL_WEEK;
        }
        else if (FilterStr.equals("GLOBAL_DAY"))
        {
            Log.i("ServicesActivity","Filter set to GLOBAL_DAY");
            LocalFilter = LeaderboardFilter.GLOBAL_DAY;
        }
        else{
            Log.i("ServicesActivity","Filter set to DEFAULT: GLOBAL_DAY");
            LocalFilter = LeaderboardFilter.GLOBAL_DAY;
        }
        return LocalFilter;
    }


    //Gets the local player's score + rank
    public void GetLocalPlayerScore(String LeaderboardID, String FilterStr)
    {
        // Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
        {
            Log.i("ServicesActivity","GetLocalPlayerScore : Not connected to Amazon Game Services");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveLocalPlayerScoreDidFail", "We encountered an error trying to retrieve leaderboard score");
            return;
        }

        // The filter is resolved before the request, so the log line below shows the value
        // actually sent.
        final LeaderboardFilter LocalFilter = ConvertStrToLeaderboardFilter(FilterStr);

        LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
        Log.i("ServicesActivity","About to get local player score with params: LeaderboardID: "+LeaderboardID+" LocalFilter: "+LocalFilter);

        //Call get local players score
        lbClient.getLocalPlayerScore(LeaderboardID,LocalFilter,"").setCallback( new AGResponseCallback<GetPlayerScoreResponse>() {
            @Override
            public void onComplete(GetPlayerScoreResponse result) {
                if (result.isError()) {
                    Log.i("ServicesActivity","GetLocalPlayerScore:onComplete : We encountered an error getting leaderboard score.");
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveLocalPlayerScoreDidFail", "We encountered an error getting leaderboard score.");
                }else{
                    // A negative rank or score is treated as no valid entry and reported as a
                    // failure carrying both values. Otherwise the payload is rank,score, e.g.
                    // 3,1200, and becomes 3,1200,Alias when an alias is cached.
                    int Rank = result.getRank();
                    long Score = result.getScoreValue();

                    // If we get invalid results, we bail out
                    if (Rank <0 || Score <0)
                    {
                        Log.i("ServicesActivity","GetLocalPlayerScore:onComplete : Invalid rank and score obtained: Rank: "+Rank+" Score: "+Score);
                        UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveLocalPlayerScoreDidFail", "Invalid rank and score obtained: Rank: "+Rank+" Score: "+Score);
                        // Returning here skips the success message, so Unity receives only one of
                        // the two outcomes.
                        return;
                    }

                    // Otherwise, lets continue on
                    String ToUnity = ""+Rank+","+Score;
                    // Tack on the local player alias if we have it
                    if (LocalPlayerAliasCache != "")
                        ToUnity+=","+LocalPlayerAliasCache;
                    Log.i("ServicesActivity","GetLocalPlayerScore:about to send "+ToUnity.length()+" characters:"+ToUnity);
                    //bulk send
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveLocalPlayerScoreDidFinish", ToUnity);
                }
            }
        });

    }// end GetLocalPlayerScore








    // Gets a list of scores from a defined leaderboard
    public void GetScores(String LeaderboardID, String FilterStr, int Start, int Count)
    {
        // Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
        {
            Log.i("ServicesActivity","GetScores : Not connected to Amazon Game Services");
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveScoresDidFail", "We encountered an error trying to retrieve leaderboard scores");
            return;
        }

        final LeaderboardFilter LocalFilter = ConvertStrToLeaderboardFilter(FilterStr);

        LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
        Log.i("ServicesActivity","About to get score with params: LeaderboardID: "+LeaderboardID+" LocalFilter: "+LocalFilter+" Start: "+Start+" Count: "+Count);
        // Start and Count are passed straight to the client without checks. The trailing empty
        // string is user data that the callback does not read back.
        lbClient.getScores(LeaderboardID,LocalFilter,Start,Count,"").setCallback( new AGResponseCallback<GetScoresResponse>() {
            @Override
            public void onComplete(GetScoresResponse result) {
                if (result.isError())
                {
                    Log.i("ServicesActivity","GetScores:onComplete : We encountered an error getting leaderboard scores.");
                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveScoresDidFail", "We encountered an error getting leaderboard scores.");
                }
                else
                {
                    String LeaderboardName = result.getLeaderboardName();
                    int NumScores = result.getNumScores();
                    List<Score> Scores = result.getScores();
                    Log.i("ServicesActivity","GetScores:onComplete : We got "+NumScores+" scores(ListCount: "+Scores.size()+") from leaderboard "+LeaderboardName);

                    // Pack up the scores into a big ass string
                    String ToUnity = "";
                    // Loops up to NumScores from the response and indexes the Scores list with the
                    // same counter. Each record is rank,score,alias, joined by semicolons, e.g.
                    // 1,5000,PlayerA;2,4200,PlayerB. Zero scores send an empty string as success.
                    for (int i=0;i<NumScores;i++)
                    {
                        // Add Rank first, comma delim
                        ToUnity+=Integer.toString(Scores.get(i).getRank());
                        ToUnity+=",";
                        ToUnity+=Scores.get(i).getScoreValue();
                        ToUnity+=",";
                        // The alias is appended as returned; a null alias becomes the text null
                        // through string concatenation.
                        ToUnity+=Scores.get(i).getPlayer().getAlias();
                        // Add ; for next score (until last score);
                        if (i!=NumScores-1)
                        {
                            ToUnity+=";";
                        }
                    }// end for each score


                    Log.i("ServicesActivity","GetScores:about to send "+ToUnity.length()+" characters:"+ToUnity);

                    UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "RetrieveScoresDidFinish", ToUnity);
                }
            }
        });


    }// end GetScores






    // Shows AGS Leaderboard Overlay
    public void ShowLeaderboardsOverlay()
    {
        //Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
            return;

        // Reached only when the service is available; otherwise the method returns above with no
        // log and no Unity message. Showing the overlay reports nothing back to Unity either.
        Log.i("ServicesActivity","ShowLeaderboardsOverlay : Trying to show the leaderboards.");

        LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();
        lbClient.showLeaderboardsOverlay();
    }


    // Shows AGS Achievement Overlay
    public void ShowAchievementOverlay()
    {
        //Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
            return;

        Log.i("ServicesActivity","ShowLeaderboardsOverlay : Trying to show the leaderboards.");

        // Behaves like ShowLeaderboardsOverlay: no message goes to Unity on either path, and the
        // overlay is opened directly by the client.
        AchievementsClient agsClient = AmazonGamesClient.getInstance().getAchievementsClient();
        agsClient.showAchievementsOverlay();
    }









    // Whispersync functions // //



    public String WhisperSyncHasNewData()
    {
        //Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
        {
            // An unavailable service and the absence of new data both return false, so Unity
            // cannot tell them apart from this value alone.
            return "false";
        }

        WhisperSyncClient WSClient = AmazonGamesClient.getInstance().getWhisperSyncClient();
        // Only checks for pending data without unpacking it; WhisperSyncUnpackNewData does the
        // unpacking.
        if (WSClient.hasNewMultiFileGameData())
        {
            return "true";
        }else
        {
            return "false";
        }
    }



    public String WhisperSyncUnpackNewData()
    {
        // Gives true only when the service is available, new data is pending and unpacking throws
        // nothing; every other path gives false.
        String RetVal;

        // Only unpack if we are connected
        if( IsAmazonGameServicesAvailableLocal() == true)
        {
            WhisperSyncClient WSClient = AmazonGamesClient.getInstance().getWhisperSyncClient();
            // Checked again here, so a caller need not call WhisperSyncHasNewData first.
            if (WSClient.hasNewMultiFileGameData())
            {
                try{
                    WSClient.unpackNewMultiFileGameData();
                    RetVal = "true";
                }catch(Exception e)
                {
                    // Any exception from unpacking is printed to the log and turned into false
                    // rather than passed on to Unity.
                    e.printStackTrace();
                    RetVal = "false";
                }
            }else{
                RetVal="false";
            }
        }
        else{
            RetVal="false";
        }
        return RetVal;
    }





    /**
     * Uploads local files as a progress sync. The outcome reaches Unity only through
     * WhispersyncCallback, and this method returns nothing itself.
     */
    public void WhisperSyncSynchronizeProgress(String Description)
    {
        //Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
        {
            // Uses the same text and method name as the callback's failure, so Unity sees an
            // unavailable service as an ordinary sync failure.
            String msg = "Whispersync:SynchronizeFailure";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFail", msg);
            return;
        }

        WhisperSyncClient WSClient = AmazonGamesClient.getInstance().getWhisperSyncClient();

        final SynchronizeMultiFileProgressRequest SyncRequest = new SynchronizeMultiFileProgressRequest(WhispersyncCallback );
        // A null or empty description falls back to Game Progress.
        if (Description != null && !Description.isEmpty()) {
            SyncRequest.setDescription(Description);
        }else{
            SyncRequest.setDescription("Game Progress");
        }

        //Set up the filename filter for synchronize progress
        FilenameFilter DbFileFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Lowercasing makes the match case-insensitive, so Amp.BIN and amp.bin both pass.
                // The test is a substring check on the file name only, so any name containing
                // databases, such as mydatabases.txt, is included too.
                String lowercaseName = name.toLowerCase();
                //The result must contain the substring "databases" or "amp.bin" to be synchronized.
                if (lowercaseName.contains("databases") || lowercaseName.contains("amp.bin")){
                    return true;
                } else {
                    return false;
                }
            }
        };

        Log.i("ServicesActivity","WhisperSyncSynchronizeProgress called with description: "+Description);

        SyncRequest.setFilter(DbFileFilter);
        // The progress sync always uses AUTO_RESOLVE_TO_IGNORE; unlike WhisperSyncSynchronize,
        // Unity cannot choose the strategy here.
        SyncRequest.setConflictStrategy(ConflictStrategy.AUTO_RESOLVE_TO_IGNORE);
        WSClient.synchronizeProgress(SyncRequest);
    }






    /**
     * Runs a full multi-file sync whose conflict handling is chosen by name, and reports through
     * the same WhispersyncCallback as the progress sync.
     */
    public void WhisperSyncSynchronize(String ConflictStrategyStr)
    {
        //Bail out early if we are not connected
        if( IsAmazonGameServicesAvailableLocal() == false)
        {
            String msg = "Whispersync:SynchronizeFailure";
            Log.i("ServicesActivity",msg);
            UnityPlayer.UnitySendMessage("AmazonGameServicesManager", "WhispersyncDidFail", msg);
            return;
        }

        WhisperSyncClient WSClient = AmazonGamesClient.getInstance().getWhisperSyncClient();

        // No filter or description is set on this request, unlike the progress request above.
        final SynchronizeMultiFileRequest SyncRequest = new SynchronizeMultiFileRequest(WhispersyncCallback );

        // A null or empty strategy leaves the request's own default in place. Unrecognised text,
        // compared case-sensitively, becomes PLAYER_SELECT, so auto_resolve_to_cloud ends up as
        // PLAYER_SELECT.
        if (ConflictStrategyStr != null && !ConflictStrategyStr.isEmpty())
        {
            if (ConflictStrategyStr.equals("AUTO_RESOLVE_TO_CLOUD"))
            {
                Log.i("ServicesActivity","WhisperSync Synchronize conflict filter set to: AUTO_RESOLVE_TO_CLOUD");
                SyncRequest.setConflictStrategy(ConflictStrategy.AUTO_RESOLVE_TO_CLOUD);
            }else if (ConflictStrategyStr.equals("AUTO_RESOLVE_TO_IGNORE"))
            {
                Log.i("ServicesActivity","WhisperSync Synchronize conflict filter set to: AUTO_RESOLVE_TO_IGNORE");
                SyncRequest.setConflictStrategy(ConflictStrategy.AUTO_RESOLVE_TO_IGNORE);
            }else if (ConflictStrategyStr.equals("PLAYER_SELECT"))
            {
                Log.i("ServicesActivity" ,"WhisperSync Synchronize conflict filter set to: PLAYER_SELECT");
                SyncRequest.setConflictStrategy(ConflictStrategy.PLAYER_SELECT);
            }else{
                // default
                Log.i("ServicesActivity" ,"WhisperSync Synchronize conflict filter set to: UNKNOWN("+ConflictStrategyStr+"). Defaulting to PLAYER_SELECT");
                SyncRequest.setConflictStrategy(ConflictStrategy.PLAYER_SELECT);
            }
        }


        Log.i("ServicesActivity","WhisperSyncSynchronize called");
        // Returns at once; the outcome arrives later through WhispersyncCallback.
        WSClient.synchronize(SyncRequest);
    }




}// end AmazonGameServices class
