// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage hands a message to a game object.
// Here the message is logged (tag "Unity") so the console and the tests read it via the log.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String obj, String method, String msg) {
        // No game object receives it.
        Log.i(TAG, obj + "." + method + ": " + msg);
    }
}
