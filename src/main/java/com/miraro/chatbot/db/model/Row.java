/*
 * Copies each column of the cursor's current row into a map as strings, keyed by column name; get
 * returns null for columns not queried.
 */
package com.miraro.chatbot.db.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * One table row, by column name.
 */
public class Row {
    private final Map<String, String> fields = new HashMap<String, String>();

    public Row(Cursor cursor) {
        // Reads only the current position; the caller moves the cursor.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            fields.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String get(String field) {
        return fields.get(field);
    }
}
