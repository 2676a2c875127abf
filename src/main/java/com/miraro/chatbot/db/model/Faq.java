package com.miraro.chatbot.db.model;

import android.database.Cursor;

/**
 * One faq row; the fields are named as in FieldNames.
 */
public class Faq extends Row {
    /**
     * Holds only the queried columns: basic fields for lists, full for lookups.
     */
    public Faq(Cursor cursor) {
        super(cursor);
    }
}
