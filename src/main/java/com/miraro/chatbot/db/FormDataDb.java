/*
 * Section reads and full saves for elva_faq_form.db, shared with FormFaqDb.
 */
package com.miraro.chatbot.db;

public class FormDataDb extends DataAccess {
    public FormDataDb() {
        super("elva_faq_form.db");
    }
}
