/*
 * ConfigRequestTask fetches config JSON from ChatConfig.configUrl. Only a config with every key it
 * needs sets MqttManager's host and port and PreferenceStore's chat length. The config's
 * initPeriod then makes the given Timer repeat the poll.
 */
package com.miraro.chatbot.task2;

import static com.miraro.chatbot.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.util.ChatConfig;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTaskTest {

    /** A config missing a key changes nothing; a whole one sets the server and its period repeats the poll. */
    @Test
    public void missingKeyChangesNothingAndPeriodRepeatsThePoll() throws Exception {
        Activity host = ChatTestSupport.host();
        // The config sits in a one-element array so the server lambda sees it when it is changed
        // later. As first served, it lacks "topic".
        final String[] config = {"{'svrip':'127.0.0.9','svrport':'1883','upload':'u','show_url':'s','faqdata':'','faqYYdata':'',"
                + "'faqdataForm':'','point':'p','initPeriod':1,'chatLength':'50'}"};
        ChatTestSupport.Http server = new ChatTestSupport.Http((path, body) -> config[0].replace('\'', '"'));
        ChatConfig.configUrl = server.base + "/config";
        // The sentinel host shows whether the first, incomplete config changed anything.
        MqttManager.setHost("unchanged");
        Timer timer = new Timer();
        try {
            new ConfigRequestTask(host, timer).run();
            assertEquals("unchanged", MqttManager.getHost());

            // Adding "topic" completes the config.
            config[0] = config[0].replace("'chatLength'", "'topic':'t','chatLength'");
            new ConfigRequestTask(host, timer).run();
            assertEquals("127.0.0.9", MqttManager.getHost());
            assertEquals(1883, MqttManager.getPort());
            assertEquals(50, PreferenceStore.getChatLength());
            // Two requests come from the direct runs, so a third can only come from the timer
            // repeating the poll.
            await("the timer's repeat", () -> server.requests().size() >= 3);
        } finally {
            // The timer and server are stopped and the chat length is set back to 200 even when an
            // assertion fails.
            timer.cancel();
            server.stop();
            PreferenceStore.setChatLength(200);
        }
    }
}
