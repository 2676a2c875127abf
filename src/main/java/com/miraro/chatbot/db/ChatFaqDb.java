/*
 * Faq-table access to elva_faq.db, the file ChatSectionDb also opens.
 */
package com.miraro.chatbot.db;

public class ChatFaqDb extends BaseDatabase {
    public ChatFaqDb() {
        super("elva_faq.db");
    }
}
