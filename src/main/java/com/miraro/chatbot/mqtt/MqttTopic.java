/*
 * Builds MQTT topic strings from a shared static prefix, an app id and a user id. For example,
 * getTopic gives topic/g1/u42 and getSubscribeTopic gives elva/topic/g1/u42/#, which matches every
 * subtopic.
 */
package com.miraro.chatbot.mqtt;

public class MqttTopic {
    private static String prefix = "topic";
    private String appId;
    private String userId;

    public static void setPrefix(String prefix) {
        MqttTopic.prefix = prefix;
    }

    public MqttTopic(String userid, String appid) {
        this.appId = appid;
        this.userId = userid;
    }

    public String getTopic() {
        return prefix + "/" + this.appId + "/" + this.userId;
    }

    public String getSubscribeTopic() {
        return "elva/" + getTopic() + "/#";
    }
}
