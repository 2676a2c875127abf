/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the engine is not rebuilt. It holds the game's
 * activity and delivers UnitySendMessage calls by printing them and keeping them for whoever plays the game's part.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first: {object, method, payload}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    /**
     * Unlike Unity, no game object's method is called.
     */
    public static void UnitySendMessage(String obj, String method, String payload) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + payload);
        messages.add(new String[]{obj, method, payload});
    }
}
