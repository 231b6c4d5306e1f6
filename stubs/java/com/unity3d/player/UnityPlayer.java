/*
 * Stand-in for Unity's player (com.unity3d.player), which no registry serves. Only the call the
 * plug-in makes is here: each message to the game is printed and kept in order, so the start and
 * the tests can read what the game would receive.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent so far, as "object.method: message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + ": " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
