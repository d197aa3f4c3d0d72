// Stands in for Unity's com.unity3d.player.UnityPlayer, the engine that hosts the game: a message sent to
// a game object is written to the log (tag "Unity") so a run can see what reached Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
