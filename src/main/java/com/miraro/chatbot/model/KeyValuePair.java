package com.miraro.chatbot.model;

/**
 * 键值对，用于表示一个简单的键与值映射
 */
public class KeyValuePair{
    /**
     * No equality or hashing is defined, so two pairs with the same key and value are still
     * distinct objects.
     */
    private String key;
    private String value;
    /**
     * 键
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置键
     * @param key 键
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 值
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置值
     * @param value 键对应的值
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The key holds the device uuid and the value the advertising id (SessionManager.init).
     */
    public String getDeviceId() {
        return key;
    }

    public String getAdvertiseId() {
        return value;
    }
}
