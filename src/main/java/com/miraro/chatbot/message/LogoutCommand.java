/*
 * Sends a logout with its type and feedback, clearing the stored logs as soon as the command is
 * built, and closes the MQTT connection when the server replies.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.JsonWrapper;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.util.Logger;

import java.util.HashMap;

/**
 * 退出指令
 */

public final class LogoutCommand extends BaseCommand {

    public LogoutCommand(int byUserAction, String feedBack) {
        params = new HashMap<>();
        params.put("feedback", feedBack);
        params.put("type", byUserAction);
        action = "logout";
        Logger.clearLogs();
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {
        MqttManager.getInstance().closeConnection();
    }
}
