/*
 * Faq-table access to elva_faq_form.db, the file FormDataDb also opens.
 */
package com.miraro.chatbot.db;

public class FormFaqDb extends BaseDatabase {
    public FormFaqDb() {
        super("elva_faq_form.db");
    }
}
