/*
 * Section reads and full saves for elva_faq.db, shared with ChatFaqDb.
 */
package com.miraro.chatbot.db;

public class ChatSectionDb extends DataAccess {
    public ChatSectionDb() {
        super("elva_faq.db");
    }
}
