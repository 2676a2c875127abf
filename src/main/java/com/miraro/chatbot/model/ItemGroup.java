/*
 * Holds one titled group of coded options at a given level; options are appended in call order
 * with addItem and read back as a list of Item code/text pairs.
 */
package com.miraro.chatbot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示一组选项，包含组 ID、标题、键以及层级
 */
public class ItemGroup {
    private String id;
    private String title;
    private String key;
    private String label;
    private int level;
    private List<Item> items;

    public ItemGroup(String id, String title, String key, String label, int level) {
        this.id = id;
        this.title = title;
        this.key = key;
        this.label = label;
        this.level = level;
    }

    /**
     * The list is created on first use, so getItems returns null for a group that never had an
     * item; duplicate codes are kept.
     */
    public void addItem(int code, String text) {
        if (this.items == null) {
            items = new ArrayList<>();
        }

        items.add(new Item(code, text));
    }

    public int getLevel() {
        return level;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    /**
     * Immutable pair; it has no setters.
     */
    public static class Item {
        private int code;
        private String text;

        public Item(int code, String text) {
            this.code = code;
            this.text = text;

        }

        public int getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }

}
