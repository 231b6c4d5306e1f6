/*
 * Stand-in for Unity's player activity, the Activity that the game's own activity extends. The
 * real one hosts the Unity player view; here the plain Activity is enough for the plug-in.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
