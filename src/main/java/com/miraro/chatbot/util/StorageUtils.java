package com.miraro.chatbot.util;

import android.app.Activity;

import com.miraro.chatbot.view.ActivityHolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the last game info sent with the config request in the app's files folder.
 */
public class StorageUtils {
    public static final String GAME_INFO_FILE = "elva_game_info.json";

    /**
     * Overwrites the previous file; it does nothing when no activity is held or the JSON is null.
     */
    public static void saveGameInfo(String gameInfoJson) throws Exception {
        Activity activity = ActivityHolder.getActivity();
        if (activity == null || gameInfoJson == null) {
            return;
        }
        // Write failures propagate to the caller; the stream is closed either way.
        FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), GAME_INFO_FILE));
        try {
            out.write(gameInfoJson.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
