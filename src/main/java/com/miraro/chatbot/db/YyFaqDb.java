/*
 * Faq-table access to elva_faq_yy.db, the file YyDataDb also opens.
 */
package com.miraro.chatbot.db;

public class YyFaqDb extends BaseDatabase {
    public YyFaqDb() {
        super("elva_faq_yy.db");
    }
}
