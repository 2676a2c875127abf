/*
 * Section reads and full saves for elva_faq_yy.db, shared with YyFaqDb.
 */
package com.miraro.chatbot.db;

public class YyDataDb extends DataAccess {
    public YyDataDb() {
        super("elva_faq_yy.db");
    }
}
