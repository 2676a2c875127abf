package com.miraro.chatbot.g;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.R;
import com.miraro.chatbot.lifecycle.AppLifecycleCallbacks;
import com.miraro.chatbot.model.DeviceInfo;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.ChatConfig;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The chat SDK's public entry points: init, user name, open the conversation, push token.
 */
public class ChatFacade {
    private static Application lifecycleApp;

    /**
     * Loads the server settings, starts the session and the config poll. The domain is only passed
     * on to the config request; the server addresses come from res/values/chat.xml.
     */
    public static void init(Activity activity, String appKey, String domain, String appId) throws PackageManager.NameNotFoundException {
        // The server addresses are set before the session starts with the parameters below.
        ChatConfig.configUrl = activity.getString(R.string.chat_config_url);
        ChatConfig.faqUrl = activity.getString(R.string.chat_faq_url);
        MqttManager.setBaseUrl(ChatConfig.faqUrl);
        MqttManager.setHost(activity.getString(R.string.chat_mqtt_host));

        PackageManager pm = activity.getPackageManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appSecret", appKey);
        params.put("domain", domain);
        params.put("appId", appId);
        params.put("hostPackageName", activity.getPackageName());
        // Throws NameNotFoundException, which init passes on before the session is started.
        params.put("hostAppVersion", pm.getPackageInfo(activity.getPackageName(), 0).versionName);
        params.put("hostApplicationName", activity.getApplicationInfo().loadLabel(pm).toString());
        SessionManager.getInstance().init(activity, params);

        // Registers the lifecycle callbacks once per Application, so calling init again adds no
        // duplicates.
        if (lifecycleApp != activity.getApplication()) {
            lifecycleApp = activity.getApplication();
            lifecycleApp.registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
        }
        SessionManager.getInstance().startPolling();
    }

    public static void setUserName(String userName) {
        SessionManager.getInstance().getSettings().setPlayerName(userName);
    }

    /**
     * Opens the chat screen for the player; config's "customInfo" map is sent as the custom data,
     * and a non-zero "vipLevel" in it makes the player a member.
     */
    public static void showConversation(String playerId, String serverId, HashMap config) {
        DeviceInfo settings = SessionManager.getInstance().getSettings();
        settings.setUserId(playerId);
        settings.setServerId(serverId);
        // A null config, or a customInfo that is not a map, leaves the earlier custom data and
        // member flag as they were.
        Object customInfo = config == null ? null : config.get("customInfo");
        if (customInfo instanceof Map) {
            settings.setCustomData(new JSONObject((Map) customInfo).toString());
            String vip = String.valueOf(((Map) customInfo).get("vipLevel"));
            // Full-string match: a missing or null vipLevel, "", "0" or "00" gives "0"; 2 or "0.5"
            // gives "1".
            settings.setMemberFlag(vip.matches("0*|null") ? "0" : "1");
        }
        // Without a held activity nothing opens, but the ids above are still stored.
        Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, ChatMainActivity.class));
        }
    }

    /**
     * The game hands its push token here.
     */
    public static void setDeviceToken(String token) {
        SessionManager.getInstance().getSettings().setDeviceToken(token);
    }
}
