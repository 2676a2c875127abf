package com.miraro.chatbot.db.model;

import android.database.Cursor;

/**
 * One section row: sectionId, parentId, title.
 */
public class Section extends Row {
    /**
     * Holds every section column, since section queries pass null columns.
     */
    public Section(Cursor cursor) {
        super(cursor);
    }
}
