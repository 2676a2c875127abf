package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.chatbot.db.fields.FieldNames;
import com.miraro.chatbot.db.model.Faq;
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
            sql.append(field).append(field.equals("faqId") ? " TEXT PRIMARY KEY, " : " TEXT, ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Faq> getFaqsBySection(String sectionId) {
        return queryFaqs(FieldNames.basicFieldNames, "sectionId=?", sectionId);
    }

    public List<Faq> getAllFaqs() {
        return queryFaqs(FieldNames.basicFieldNames, null);
    }

    public Faq getFaq(String faqId) {
        List<Faq> faqs = queryFaqs(FieldNames.fullFieldNames, "faqId=?", faqId);
        return faqs.isEmpty() ? null : faqs.get(0);
    }

    public Faq getFaqByKey(String faqKey) {
        List<Faq> faqs = queryFaqs(FieldNames.fullFieldNames, "publishId=?", faqKey);
        return faqs.isEmpty() ? null : faqs.get(0);
    }

    /**
     * Marks the faq with the given id as helpful or not.
     */
    public boolean setFaqFlag(boolean helpful, String faqFlag) {
        ContentValues values = new ContentValues();
        values.put("isHelpFull", helpful ? "1" : "0");
        try {
            return getWritableDatabase().update(FAQ_TABLE, values, "faqId=?", new String[]{faqFlag}) > 0;
        } finally {
            close();
        }
    }

    private List<Faq> queryFaqs(String[] columns, String where, String... args) {
        List<Faq> faqs = new ArrayList<Faq>();
        Cursor cursor = getReadableDatabase().query(FAQ_TABLE, columns, where, args.length == 0 ? null : args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                faqs.add(new Faq(cursor));
            }
        } finally {
            cursor.close();
            close();
        }
        return faqs;
    }
}
