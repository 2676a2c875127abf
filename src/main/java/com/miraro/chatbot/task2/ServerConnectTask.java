/*
 * Runnable that logs the current MQTT host, port and device id, then connects through MqttManager:
 * type 1 selects connectMultiSession and any other value uses plain connect. Any Throwable,
 * including one from the lookups before the connect, is caught and printed, so it never reaches
 * the thread running the task.
 */
package com.miraro.chatbot.task2;

import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.Logger;

public class ServerConnectTask implements Runnable {
	private int type;

	public ServerConnectTask(int type) {
		this.type = type;
	}

	@Override
	public void run() {
		try {
			MqttManager mqttManager = MqttManager.getInstance();
            String serverIP = MqttManager.getHost();
            int serverPort = MqttManager.getPort();
            String deviceId = SessionManager.getInstance().getDeviceIds().getDeviceId();
            Logger.getInstance().log("ChatMainFragment RunTask.run(). type=" + type + "..."+
                    "RunTask connect to server IP = " + serverIP + "\n Port = " + serverPort + "\n DeviceId = " + deviceId
            );
			if (type == 1) {
				mqttManager.connectMultiSession();
			}else{
				mqttManager.connect();
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

}
