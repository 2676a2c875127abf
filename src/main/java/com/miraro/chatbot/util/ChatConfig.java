package com.miraro.chatbot.util;

/**
 * SDK constants. The URLs come from res/values/chat.xml and are loaded at init.
 */
public class ChatConfig {
    /**
     * Null until init loads them.
     */
    public static String configUrl;
    public static String faqUrl;
    public static int defaultPort = 1883;
    public static String sdkVersion = "2.0.0";
    /**
     * Extensions are listed lower-case and without a leading dot.
     */
    public static String[] imageExtensions = {"png", "jpg", "jpeg", "gif", "bmp", "webp"};
}
