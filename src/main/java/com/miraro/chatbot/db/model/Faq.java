package com.miraro.chatbot.db.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * One faq row; the fields are named as in FieldNames.
 */
public class Faq {
    private final Map<String, String> fields = new HashMap<String, String>();

    public Faq(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            fields.put(cursor.getColumnName(i), cursor.getString(i));
        }
    }

    public String get(String field) {
        return fields.get(field);
    }
}
