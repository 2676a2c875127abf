/*
 * Fixed field-name lists: the full list repeats the six basic names in order, then adds three
 * more.
 */
package com.miraro.chatbot.db.fields;

public class FieldNames {
    public static final String[] basicFieldNames = {"faqId", "publishId", "sectionId", "title", "isValid", "isHelpFull"};
    public static final String[] fullFieldNames = {"faqId", "publishId", "sectionId", "title", "isValid", "isHelpFull", "lastUpdateTime", "lastUpdateDate", "imgUrl"};
}
