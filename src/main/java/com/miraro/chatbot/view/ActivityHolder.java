/*
 * Process-wide static slots for the host activity and for the open chat screen and fragment. Each
 * reference stays held until its setter replaces it.
 */
package com.miraro.chatbot.view;

import android.app.Activity;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;

/**
 * The host activity the SDK was started from, and the chat screen while one is open.
 */
public class ActivityHolder {
    /**
     * Read by DeviceUtils and StorageUtils to reach a context; it is null until setActivity is
     * called.
     */
    private static Activity activity;
    private static ChatMainActivity chatActivity;
    private static ChatMainFragment chatFragment;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ActivityHolder.activity = activity;
    }

    public static Activity getCurrentActivity() {
        // Returns the same host activity as getActivity, not the chat screen.
        return activity;
    }

    public static ChatMainActivity getChatActivity() {
        return chatActivity;
    }

    public static void setChatActivity(ChatMainActivity chatActivity) {
        ActivityHolder.chatActivity = chatActivity;
    }

    public static ChatMainFragment getChatFragment() {
        return chatFragment;
    }

    public static void setChatFragment(ChatMainFragment chatFragment) {
        ActivityHolder.chatFragment = chatFragment;
    }
}
