/*
 * Small shared helpers: null-safe string checks, JSON and MD5 text, recursive file deletion, and a
 * thread-safe table of upload percentages. HttpClient writes that table by URL, and readers poll
 * it with getProgress.
 */
package com.miraro.chatbot.util;

import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class StringUtils {
    /**
     * Upload progress (0..100) by task key, written while a request body is sent.
     */
    private static final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();

    public static String toJson(ArrayList<HashMap> list) {
        return new JSONArray(list).toString();
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal, but null and "" do not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters.
     */
    public static String hash(String s) {
        try {
            // Null input hashes the same as the empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(emptyIfNull(s).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives the unsigned value 0 to 255, so each byte becomes
                // exactly two hex digits; 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getProgress(String taskKey) {
        Integer value = progress.get(taskKey);
        // A key with no entry reads as 0.
        return value == null ? 0 : value;
    }

    public static void setProgress(String taskKey, int value) {
        progress.put(taskKey, value);
    }

    public static void removeProgress(String taskKey) {
        progress.remove(taskKey);
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because a folder must be empty before delete succeeds.
        // listFiles returns null for a plain file, which ends the recursion. The returned result
        // reflects only the top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
