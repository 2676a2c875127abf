/*
 * Keeps the last 100 log entries in one static list. Every access locks on that list, so logging
 * from any thread is serialized. Readers get a copy, and clearLogs empties the buffer.
 */
package com.miraro.chatbot.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SDK log: each line goes to logcat and to a bounded buffer that the first chat message of a
 * session uploads.
 */
public class Logger {
    /**
     * Size cap: once 100 entries are held, each new entry first drops the oldest.
     */
    private static final int MAX_LOGS = 100;
    private static final Logger instance = new Logger();
    private static final ArrayList<HashMap> logs = new ArrayList<HashMap>();

    public static Logger getInstance() {
        return instance;
    }

    public void log(String msg) {
        Log.d("ChatBotDebug", msg);
        HashMap<String, String> entry = new HashMap<String, String>();
        // Stores the time as milliseconds since the epoch, in text form.
        entry.put("time", Long.toString(System.currentTimeMillis()));
        entry.put("msg", msg);
        synchronized (logs) {
            if (logs.size() >= MAX_LOGS) {
                logs.remove(0);
            }
            logs.add(entry);
        }
    }

    public static ArrayList<HashMap> getLogs() {
        synchronized (logs) {
            // The copy is taken under the lock so the caller can iterate while other threads keep
            // logging.
            return new ArrayList<HashMap>(logs);
        }
    }

    public static void clearLogs() {
        synchronized (logs) {
            logs.clear();
        }
    }
}
