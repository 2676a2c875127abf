/*
 * Fetches client configuration over HTTP and applies it: server address, port, URLs and topic
 * prefix go into MqttManager's static settings. A FAQ download task then starts on its own thread
 * for each FAQ URL that came back non-empty. When the response's nsd_config is open and hit, each
 * listed host is pinged in turn. It then saves the device info and, if initPeriod is non-zero and
 * a Timer was given, schedules a repeating ChatTimerTask. Any exception ends the run after
 * printing its trace, and settings already applied stay in place.
 */
package com.miraro.chatbot.task2;

import android.content.Context;
import android.text.TextUtils;

import com.miraro.chatbot.model.ClientConfig;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.mqtt.MqttTopic;
import com.miraro.chatbot.task.FaqFormTask;
import com.miraro.chatbot.task.FaqTask;
import com.miraro.chatbot.task.FaqYYTask;
import com.miraro.chatbot.task.PingTask;
import com.miraro.chatbot.service.timer.ChatTimerTask;
import com.miraro.chatbot.session.ChatTaskScheduler;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.util.ChatConfig;
import com.miraro.chatbot.util.HttpClient;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.util.StorageUtils;
import com.miraro.chatbot.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRequestTask implements Runnable {

	private Context context;
	private Timer timer;

	public ConfigRequestTask(Context context, Timer timer) {
		this.context = context;
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			String configURL = ChatConfig.configUrl;
			Map<String, String> params = new HashMap<String, String>();
			ClientConfig clientConfig = SessionManager.getInstance().getServerInfo();
			params.put("appId", clientConfig.getUserToken());
			params.put("appKey", clientConfig.getAppId());
			params.put("domain", clientConfig.getDeviceId());
			String deviceId = SessionManager.getInstance().getDeviceIds().getDeviceId();
			params.put("deviceid", deviceId);
			params.put("sdkVersion", ChatConfig.sdkVersion);

			JSONObject deviceInfo = MqttManager.buildBasicDeviceInfo(context);
			String gameInfo = deviceInfo.toString();
			params.put("gameInfo", gameInfo);
			HttpClient httpClient = new HttpClient(configURL);
			httpClient.setParams(params);
			String result = httpClient.execute();
			// With an empty body nothing is configured, no FAQ task starts and no timer is
			// scheduled.
			if (TextUtils.isEmpty(result)) {
				return;
			}

			JSONObject jobject = new JSONObject(result);
			// All ten required keys are read before any setter runs, so a missing one throws
			// JSONException and leaves MqttManager untouched.
			String IP = jobject.getString("svrip");
			String port = jobject.getString("svrport");
			String uploadUrl = jobject.getString("upload");
			String showUrl = jobject.getString("show_url");
			String faqDataUrl = jobject.getString("faqdata");
			String faqYYDataUrl = jobject.getString("faqYYdata");
			String faqFormDataUrl = jobject.getString("faqdataForm");
			String serverName = jobject.getString("point");
			long peroid = jobject.getLong("initPeriod");
			String topic = jobject.getString("topic");
			// chatLength is optional, but a non-numeric value makes parseInt throw, which aborts
			// the rest of the run.
			if (jobject.has("chatLength")) {
				String coinfigChatLength = jobject.getString("chatLength");
				if (!TextUtils.isEmpty(coinfigChatLength)) {
					PreferenceStore.setChatLength(Integer
							.parseInt(coinfigChatLength));
				}

			}
			// config topic
			if (!TextUtils.isEmpty(topic)) {
				MqttTopic.setPrefix(topic);
			}

			MqttManager.setBaseUrl(showUrl);
			MqttManager.setHost(IP);

			Logger.getInstance().log("connect to host . from http API result setIP " + IP);
			// A non-numeric port aborts the run after the base URL and host have already been set.
			MqttManager.setPort(Integer.parseInt(port));
			MqttManager.setUploadUrl(uploadUrl);
			MqttManager.setFaqDataUrl(faqDataUrl);
			MqttManager.setFaqFormDataUrl(faqFormDataUrl);
			MqttManager.setFaqYYDataUrl(faqYYDataUrl);
			MqttManager.setServerName(serverName);

			System.out.println("SendRequestTask result:" + result);

			// Each FAQ download starts only when its URL came back non-empty, so these checks must
			// follow the setters above.
			if (!StringUtils.isEmpty(MqttManager.getFaqDataUrl())) {
				new Thread(new FaqTask()).start();

			}
			if (!StringUtils.isEmpty(MqttManager.getFaqYYDataUrl())) {
				new Thread(new FaqYYTask()).start();
			}
			if (!StringUtils.isEmpty(MqttManager.getFaqFormDataUrl())) {
				new Thread(new FaqFormTask()).start();
			}
			
			// All three nsd keys must be present, and is_open and is_hit must both be true, before
			// any host is pinged.
			if(jobject.has("nsd_config") && jobject.has("nsd_host") && jobject.has("nsd_result_callbackurl")){
				Logger.getInstance().log("SendPingTask begin  0.1 ");
				String nsdUrl = jobject.getString("nsd_result_callbackurl");
				MqttManager.setPingReportUrl(nsdUrl);
				JSONObject nsd_config = jobject.getJSONObject("nsd_config");
				Logger.getInstance().log("SendPingTask begin  0.2 ");
				if(nsd_config.has("is_open") && nsd_config.getBoolean("is_open") ){
					if(nsd_config.has("is_hit") && nsd_config.getBoolean("is_hit")){
						if(nsd_config.has("app_notify_url")){
							Logger.getInstance().log("SendPingTask begin   0.2.1.  nsd_config has app_notify_url");
							String nsd_result_callbackurl_game =nsd_config.getString("app_notify_url");
							Logger.getInstance().log("SendPingTask begin   0.2.2.  nsd_result_callbackurl_game:"+nsd_result_callbackurl_game);
							MqttManager.setPingNotifyUrl(nsd_result_callbackurl_game);
						}
						// 解析出nsd_host
						Logger.getInstance().log("SendPingTask begin  0.3.1 ");
						JSONObject nsd_host = jobject.getJSONObject("nsd_host");
						if(nsd_host.has("host")){
							Logger.getInstance().log("SendPingTask begin  0.4 ");
							JSONArray nsd_hostip = nsd_host.getJSONArray("host");
							for(int i=0;i<nsd_hostip.length();i++){
								Logger.getInstance().log("SendPingTask begin  0.5 ");
								String hostip = nsd_hostip.getString(i);
								Logger.getInstance().log("SendPingTask begin  1. hostip:" + hostip);
								
								PingTask ping = new PingTask();
								ping.setHost(hostip);
								// run is called directly rather than on a new thread, so the hosts
								// are pinged one after another and delay the steps below.
								ping.run();
									
							
							}
						}
						
					} 
				}
			}

			StorageUtils.saveGameInfo(gameInfo);

			// initPeriod is treated as seconds: for example, 30 gives a first run after 30000 ms
			// and a repeat every 30000 ms. ChatTaskScheduler receives the unscaled value.
			if (peroid != 0 && timer != null) {

				ChatTaskScheduler.setInterval(peroid);
				ChatTimerTask timerTask = new ChatTimerTask(context);
				timer.schedule(timerTask, peroid * 1000, peroid * 1000);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
