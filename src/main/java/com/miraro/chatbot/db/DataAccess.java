/*
 * Adds section reads to BaseDatabase, and save(), which rewrites the whole FAQ set in one
 * transaction by emptying both tables and inserting each section with its faqs. On any failure,
 * such as a missing sectionId, bad JSON or a failed insert, the transaction is never marked
 * successful. endTransaction then rolls back, the previous data stays, and save returns false.
 */
package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.miraro.chatbot.db.fields.FieldNames;
import com.miraro.chatbot.db.model.Section;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sections of a FAQ set, and the save of a whole downloaded "faqlist": an array of sections
 * ({sectionId, parentId, title, faqs: [{FieldNames...}]}) that replaces what the set held.
 */
public abstract class DataAccess extends BaseDatabase {

    protected DataAccess(String name) {
        super(name);
    }

    public List<Section> getSections() {
        // Null columns select every column of the section table.
        return query(SECTION_TABLE, null, null);
    }

    public List<Section> getSectionsByParent(String sectionId) {
        return query(SECTION_TABLE, null, "parentId=?", sectionId);
    }

    public Section getSection(String sectionId) {
        return first(query(SECTION_TABLE, null, "sectionId=?", sectionId));
    }

    public boolean save(JSONArray sections) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(FAQ_TABLE, null, null);
            db.delete(SECTION_TABLE, null, null);
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                // getString throws when sectionId is missing, which fails the whole save.
                String sectionId = section.getString("sectionId");
                ContentValues values = new ContentValues();
                values.put("sectionId", sectionId);
                values.put("parentId", section.optString("parentId", ""));
                values.put("title", section.optString("title", ""));
                // insertOrThrow fails on a repeated sectionId, which also aborts the save.
                db.insertOrThrow(SECTION_TABLE, null, values);
                JSONArray faqs = section.optJSONArray("faqs");
                // Sections without a faqs array are saved with no faqs.
                for (int j = 0; faqs != null && j < faqs.length(); j++) {
                    JSONObject faq = faqs.getJSONObject(j);
                    ContentValues faqValues = new ContentValues();
                    for (String field : FieldNames.fullFieldNames) {
                        // Fields missing from the faq JSON are stored as empty strings.
                        faqValues.put(field, faq.optString(field, ""));
                    }
                    // Set after the field loop, so each faq is filed under its parent section
                    // whatever its own JSON says.
                    faqValues.put("sectionId", sectionId);
                    // A repeated faqId replaces the earlier row, so the last one in the array is
                    // kept.
                    db.insertWithOnConflict(FAQ_TABLE, null, faqValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            close();
        }
    }
}
