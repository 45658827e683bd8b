// Stand-in for the Unity engine's UnityPlayerActivity: the activity that hosts the game.
// Here a plain Activity; the game itself is not part of this project.
package com.unity3d.player;

import android.app.Activity;

/**
 * Creates no Unity player view.
 */
public class UnityPlayerActivity extends Activity {
}
