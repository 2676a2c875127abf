/*
 * Plain mutable holder pairing a long timestamp with a label and a value; each field keeps its
 * default, 0 or null, until its setter is called.
 */
package com.miraro.chatbot.model;

/**
 * 带时间戳的条目
 */
public class TimedEntry {
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 标签
     */
    private String label;
    /**
     * 内容
     */
    private String value;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
