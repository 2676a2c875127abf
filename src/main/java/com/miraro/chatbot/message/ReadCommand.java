/*
 * Sends an "alice.chat.read" request carrying the given time string unchanged; the reply needs no
 * handling, so handleResponse does nothing.
 */
package com.miraro.chatbot.message;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.JsonWrapper;

import java.util.HashMap;

/**
 * 阅读的指令
 */

public final class ReadCommand extends BaseCommand {

    public ReadCommand(String time) {
        params = new HashMap<>();
        params.put("time", time);
        action = "alice.chat.read";
    }

    @Override
    public void handleResponse(final JsonWrapper rawMessage) {

    }
}
