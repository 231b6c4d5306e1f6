/*
 * Stand-in for the licence library that the game's activity hands its lifecycle to. No licence
 * server can be had: when asked to check the licence, the check always refuses and the activity is
 * finished. Everything else only logs.
 */
package com.amazon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

public class Kiwi {
    private static final String TAG = "Kiwi";

    public static void onCreate(Activity activity, boolean checkLicense) {
        Log.i(TAG, "onCreate, licence check: " + checkLicense);
        if (checkLicense) {
            Log.w(TAG, "Licence refused: no licence server answers; finishing " + activity);
            activity.finish();
        }
    }

    /** The results this library asks for are never started here, so none is its own. */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** This library shows no dialogs of its own. */
    public static Dialog onCreateDialog(Activity activity, int dialogId) {
        return null;
    }

    public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

    public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }

    public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }

    public static void onStart(Activity activity) { Log.i(TAG, "onStart"); }

    public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }
}
