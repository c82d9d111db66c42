// Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which the Unity runtime
// provides in a real game. It holds only the member the bridge reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The Unity player sets this to the game's activity. */
    public static Activity currentActivity;
}
