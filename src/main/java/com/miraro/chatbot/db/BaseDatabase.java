/*
 * SQLite helper for one FAQ database file at version 1. It opens with the application context of
 * ActivityHolder's current activity, so that activity must be set before a subclass is
 * constructed. onCreate builds a section table and a faq table with one TEXT column per
 * FieldNames.fullFieldNames entry, with faqId as key. Every read goes through query(), which maps
 * cursor rows to Section or Faq by table name. query and setFaqFlag close the helper when done, so
 * each call opens the database again.
 */
package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.chatbot.db.fields.FieldNames;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.db.model.Row;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One FAQ set in SQLite: a section table and a faq table whose columns are FieldNames. Lists read
 * the basic fields, single lookups the full ones.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {
    protected static final String FAQ_TABLE = "faq";
    protected static final String SECTION_TABLE = "section";

    protected BaseDatabase(String name) {
        super(ActivityHolder.getActivity().getApplicationContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SECTION_TABLE + " (sectionId TEXT PRIMARY KEY, parentId TEXT, title TEXT)");
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + FAQ_TABLE + " (");
        for (String field : FieldNames.fullFieldNames) {
            // Each column ends with ", " and the last two characters are cut before ")", so fields
            // faqId and title give "(faqId TEXT PRIMARY KEY, title TEXT)".
            sql.append(field).append(field.equals("faqId") ? " TEXT PRIMARY KEY, " : " TEXT, ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Faq> getFaqsBySection(String sectionId) {
        // Lists read only the basic columns, so get() on these Faq objects returns null for the
        // other fields.
        return query(FAQ_TABLE, FieldNames.basicFieldNames, "sectionId=?", sectionId);
    }

    public List<Faq> getAllFaqs() {
        return query(FAQ_TABLE, FieldNames.basicFieldNames, null);
    }

    public Faq getFaq(String faqId) {
        return first(query(FAQ_TABLE, FieldNames.fullFieldNames, "faqId=?", faqId));
    }

    public Faq getFaqByKey(String faqKey) {
        // faqKey is matched against the publishId column.
        return first(query(FAQ_TABLE, FieldNames.fullFieldNames, "publishId=?", faqKey));
    }

    /**
     * Marks the faq with the given id as helpful or not.
     */
    public boolean setFaqFlag(boolean helpful, String faqId) {
        ContentValues values = new ContentValues();
        // Stored as text "1" or "0" like every column. The method returns true when at least one
        // row changed and false for an unknown id.
        values.put("isHelpFull", helpful ? "1" : "0");
        try {
            return getWritableDatabase().update(FAQ_TABLE, values, "faqId=?", new String[]{faqId}) > 0;
        } finally {
            close();
        }
    }

    /**
     * The table's rows in the order they were saved: Section rows from the section table, else Faq rows.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Row> List<T> query(String table, String[] columns, String where, String... args) {
        List<T> rows = new ArrayList<T>();
        // Passes null selection args when none are given, and ordering by rowid returns rows in
        // the order they were inserted.
        Cursor cursor = getReadableDatabase().query(table, columns, where, args.length == 0 ? null : args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The row class follows the table name, not T, so callers must request the type
                // that matches the table.
                rows.add((T) (table.equals(SECTION_TABLE) ? new Section(cursor) : new Faq(cursor)));
            }
        } finally {
            cursor.close();
            close();
        }
        return rows;
    }

    protected static <T> T first(List<T> rows) {
        // Returns null for an empty result, as single lookups do when no row matches.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
