package com.miraro.chatbot.net.task;

import android.app.Activity;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.Map;

/**
 * Hands an answer whose url2 points into the FAQ pages to the chat screen: url2Type "1" is the
 * FAQ main page, "2" a section, any other a single faq (the type numbers of the show_url pages);
 * url2Content becomes that page's URL. Runs off the main thread, since the URL reads the language
 * preference.
 */
public class MessageSendTask implements Runnable {
    private Activity activity;
    private Map<String, String> message;

    public MessageSendTask(Activity activity, Map<String, String> message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        String type = message.get("url2Type");
        String id = message.get("url2Id");
        String url;
        // Type "1" needs no id. "2" and every other type, null included, use url2Id.
        if ("1".equals(type)) {
            url = MqttManager.getMainUrl();
        } else if ("2".equals(type)) {
            url = MqttManager.getSectionUrl(id);
        } else {
            url = MqttManager.getFaqUrl(id);
        }
        // Writes into the map it was given, so the caller's map changes too.
        message.put("url2Content", url);
        ChatMainFragment fragment = ActivityHolder.getChatFragment();
        // The given activity is used when it is the chat activity, otherwise the registered
        // fragment. With neither, the message is not shown.
        if (activity instanceof ChatMainActivity) {
            ((ChatMainActivity) activity).addAnswerMessage(message);
        } else if (fragment != null) {
            fragment.addAnswerMessage(message);
        }
    }
}
