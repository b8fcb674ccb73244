// Stand-in for the Unity engine's player (com.unity3d.player): logs what would reach the engine's scripts.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as "object.method(message)", so tests can read them. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        Log.d("Unity", "UnitySendMessage " + line);
        sentMessages.add(line);
    }
}
