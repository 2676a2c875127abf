package com.miraro.chatbot.command;

import com.miraro.chatbot.mqtt.JsonWrapper;

import java.util.Map;

/**
 * 所有指令的基类
 */

public abstract class BaseCommand {

    /**
     * 指令的 Action 属性，具体由子类指定
     */
    protected String action = null;

    /**
     * 指令的 params 属性，具体由子类指定
     */
    public Map<String, Object> params = null;

    /**
     * 获取指令 Action 属性
     *
     * @return Action 值
     */
    public String getAction() {
        // action and params stay null unless a subclass constructor sets them, and getParams
        // returns the live map.
        return this.action;
    }

    /**
     * 获取指令 params 属性
     *
     * @return params 值
     */
    public Map<String, Object> getParams() {
        return this.params;
    }

    /**
     * 接收到指令的回复
     *
     * @param rawMessage 指令数据体
     */
    public void handleResponse(final JsonWrapper rawMessage) {

    }
}
