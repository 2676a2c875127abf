/*
 * Runnable that hands one command to the MqttManager singleton, first sending it and then
 * registering it as a request.
 */
package com.miraro.chatbot.task2;

import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.mqtt.MqttManager;

public class ChatMessageTask implements Runnable {
	

    public BaseCommand message = null;

    public ChatMessageTask(BaseCommand message) {
		super();
		this.message = message;
	}

	@Override
	public void run() {
		MqttManager mqttManager = MqttManager.getInstance();
		mqttManager.sendMessage(message);
		mqttManager.registerRequest(message);
	}

}
