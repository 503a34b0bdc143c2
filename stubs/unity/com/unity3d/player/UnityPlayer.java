package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class: only the two members the plug-in uses. Unity is
 * not rebuilt; the host (an example or a test) sets the activity, and each message meant for a
 * game object is printed.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Prints only; Unity calls the named game object's method.
     */
    public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
        System.out.println("Unity message to " + gameObjectName + "." + methodName + ": " + message);
    }
}
