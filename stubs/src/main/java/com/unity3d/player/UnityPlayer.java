// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity Android player, not available
// here): only the static currentActivity the SDK reads; a test or example sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
