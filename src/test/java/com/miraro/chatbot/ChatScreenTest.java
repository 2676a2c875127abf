/*
 * Runs ChatMainActivity against the ChatServer broker, together with a separate MQTT client owned
 * by the test. That client subscribes both to what the player's client publishes under topic and
 * to what the server sends under the elva/ prefix. The test acts as the server by publishing under
 * elva/ through push, and reads the client's output through published. It checks the screen
 * through the list adapter's msg values, the status text and the rating bar. openChat opens the
 * conversation through ChatFacade, builds the activity from the intent the host started and waits
 * until sending is enabled, and tearDown disconnects the test's client and resets the SDK.
 */
package com.miraro.chatbot;

import static com.miraro.chatbot.ChatTestSupport.await;
import static com.miraro.chatbot.ChatTestSupport.closedConnections;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miraro.chatbot.g.ChatFacade;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import chatserver.ChatServer;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat screen against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * Each test gets a fresh user from nanoTime, so topics and client ids never clash with earlier
     * tests on the same broker.
     */
    private final String user = "player" + System.nanoTime();
    /**
     * The player's client publishes under topic, and what it receives comes under elva/ plus
     * topic, as push and published show.
     */
    private final String topic = "topic/appKey/" + user;
    private BlockingConnection own;
    private ActivityController<ChatMainActivity> controller;
    private ChatMainActivity chat;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.initSdk();
        // Subscribing in set-up, before openChat connects the SDK, means no publication in either
        // direction is missed.
        own = ChatTestSupport.mqtt("elva/" + topic + "/#", topic + "/#");
        // SessionManager is reached through getInstance and keeps these flags across tests, so
        // they are reset here.
        SessionManager.getInstance().hasUpdate = false;
        SessionManager.getInstance().setSessionActive(false);
        SessionManager.getInstance().setUnreadCount(0);
    }

    @After
    public void tearDown() throws Exception {
        own.disconnect();
        ChatTestSupport.reset();
    }

    private void openChat() throws Exception {
        ChatFacade.setUserName("Bob");
        ChatFacade.showConversation(user, "s1", new HashMap());
        Activity host = ActivityHolder.getActivity();
        // Building the activity from the intent the host started gives the screen the same extras
        // that showConversation put there.
        controller = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        chat = controller.get();
        // The test waits for the send button to be enabled so that no test types before the screen
        // can send.
        await("login", () -> chat.findViewById(R.id.chat_send).isEnabled());
    }

    private List<String> shown() {
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        List<String> msgs = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map of strings, and its msg value may be null, which shows
            // checks for.
            msgs.add(((Map<String, String>) list.getAdapter().getItem(i)).get("msg"));
        }
        return msgs;
    }

    private boolean shows(String start) {
        for (String msg : shown()) if (msg != null && msg.startsWith(start)) return true;
        return false;
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private String status() {
        return ((TextView) chat.findViewById(R.id.chat_status)).getText().toString();
    }

    /** The first message on a topic (seen by the test's own client) whose payload matches the pattern. */
    private String published(String onTopic, String pattern) throws Exception {
        // Waits up to 20 s for each message and acks it. Messages on other topics or with other
        // payloads are skipped, so they are consumed and cannot match a later call.
        for (Message message; (message = own.receive(20, TimeUnit.SECONDS)) != null; ) {
            message.ack();
            String payload = new String(message.getPayload(), "UTF-8");
            if (message.getTopic().equals(onTopic) && payload.matches(pattern)) return payload;
        }
        throw new AssertionError("nothing published on " + onTopic);
    }

    private void push(String command, String json) throws Exception {
        // The push is AT_MOST_ONCE and not retained, so it reaches only clients that are already
        // subscribed.
        own.publish("elva/" + topic + "/" + command, json.getBytes("UTF-8"), QoS.AT_MOST_ONCE, false);
    }

    /** The server's history is replayed on the screen in time order, images in their own bubbles. */
    @Test
    public void openServiceReplaysServerHistory() throws Exception {
        // This is published as if by the player before the screen opens, so it is already history
        // when openChat connects. Waiting for the server's pushChat reply makes sure the server
        // has stored the message first.
        own.publish(topic + "/chat.private", "{\"msg\":\"see https://127.0.0.1/a.png please\"}".getBytes("UTF-8"), QoS.AT_MOST_ONCE, false);
        published("elva/" + topic + "/pushChat", ".*");
        openChat();
        await("history", () -> shown().size() == 3);
        // The address is cut out of the text, replaced by [image] and shown as its own row right
        // after.
        assertEquals("see [image] please", shown().get(0));
        assertEquals("https://127.0.0.1/a.png", shown().get(1));
        assertTrue(shown().get(2).startsWith("Thanks , we got your message \"see https://127.0.0.1/a.png please\""));
    }

    /** After several connects, an ordinary disconnect (the same user signing in elsewhere) is still followed
     *  by a reconnect. */
    @Test
    public void reconnectsAfterManyConnects() throws Exception {
        openChat();
        final MqttManager manager = MqttManager.getInstance();
        for (int i = 0; i < 5; i++) {
            // The count is taken before closing, so the wait below sees only this round's
            // disconnect.
            final int closed = closedConnections();
            manager.closeConnection();
            // the closed connection reports its disconnect late; the next connect waits for it
            await("the disconnect", () -> closedConnections() > closed);
            manager.connect();
            await("connected", () -> !manager.getConnectionState().equals("disconnect"));
        }
        MQTT mqtt = new MQTT();
        mqtt.setHost(ChatServer.HOST, ChatServer.MQTT_PORT);
        // The client id is built like the SDK's, as android_appKey_ plus user, so this connection
        // takes over the SDK's session on the broker.
        mqtt.setClientId("android_appKey_" + user);
        // With no reconnect attempts, this client stays down once the SDK takes the session back,
        // which the next await checks.
        mqtt.setReconnectAttemptsMax(0);
        final BlockingConnection elsewhere = mqtt.blockingConnection();
        elsewhere.connect();
        await("the SDK to take its session back", () -> !elsewhere.isConnected());
        await("reconnected", () -> !manager.getConnectionState().equals("disconnect"));
    }

    /** A question gets the robot's FAQ answer (its FAQ link built by MessageSendTask); the conversation's
     *  first message carries the logs and gets the agent's answer. */
    @Test
    public void sentMessagesGetTheirAnswers() throws Exception {
        openChat();
        await("welcome", () -> shows("Hello Bob"));
        type("How do I recover my account?");
        await("robot answer", () -> shows("Open Settings, tap Account and choose Recover"));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        Map<String, String> answer = (Map<String, String>) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        // The FAQ link carries type=3 and ends with the FAQ id, which is 101 for this answer.
        assertTrue(answer.get("url2Content").contains("type=3") && answer.get("url2Content").endsWith("&faqid=101"));

        // After contact, messages go to the agent on chat.private instead of the robot.
        chat.findViewById(R.id.chat_contact).performClick();
        type("my gems are gone");
        // The conversation's first agent message carries a logs field, and the second message is
        // checked for its absence.
        published(topic + "/chat.private", ".*\"logs\".*");
        await("agent answer", () -> shows("Thanks Bob, we got your message \"my gems are gone\" (1 in"));
        type("still gone");
        assertTrue(!published(topic + "/chat.private", ".*").contains("\"logs\""));
        await("second agent answer", () -> shows("Thanks Bob, we got your message \"still gone\" (2 in"));
    }

    /** The server's pushes reach the screen; while hidden they count as unread, and showing the screen
     *  sends the read receipt. */
    @Test
    public void serverPushesReachTheScreen() throws Exception {
        openChat();
        push("pushChat", "{\"msg\":\"Hi from support\",\"time\":5}");
        // A pushed form message is split like history into text with [image] followed by the
        // address.
        push("pushFormChat", "{\"msg\":\"your form https://127.0.0.1/f.jpg\"}");
        await("pushes", () -> shows("Hi from support") && shows("your form [image]") && shows("https://127.0.0.1/f.jpg"));
        // pushOverflagChat ends the chat, and the screen then shows the rating bar.
        push("pushOverflagChat", "{}");
        await("chat finished", () -> chat.findViewById(R.id.chat_rating).getVisibility() == View.VISIBLE);

        // While paused, the screen still lists pushes but counts them as unread.
        controller.pause();
        push("pushChat", "{\"msg\":\"while you were away\",\"time\":6}");
        await("message while hidden", () -> shows("while you were away"));
        assertEquals(1, SessionManager.getInstance().getUnreadCount());
        controller.resume();
        // On resume, the unread count becomes the status text and is set back to zero.
        assertEquals("New messages: 1", status());
        assertEquals(0, SessionManager.getInstance().getUnreadCount());
        // The read receipt's time is sent as a quoted string of 13 digits.
        published(topic + "/alice.chat.read", ".*\"time\":\"\\d{13}\".*");
    }

    /** Like, evaluate and logout, each answered by the server. */
    @Test
    public void likeEvaluateAndLogout() throws Exception {
        openChat();
        type("I paid but did not receive my purchase");
        await("like buttons", () -> shows("Purchases arrive within 30 minutes"));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // Calling getView with no recycled view builds the row afresh from the adapter's current
        // item, and it is called again after the like to read the updated text.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.chat_item_like).performClick();
        await("like status", () -> status().equals("Glad it helped."));
        View liked = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(((TextView) liked.findViewById(R.id.chat_item_text)).getText().toString().endsWith("You found this helpful"));

        chat.findViewById(R.id.chat_contact).performClick();
        type("thanks, bye");
        await("rating shown", () -> chat.findViewById(R.id.chat_rating).getVisibility() == View.VISIBLE);
        RatingBar rating = (RatingBar) chat.findViewById(R.id.chat_rating);
        // The listener is called directly with fromUser set to true and a rating of 4, as a user's
        // tap would call it.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        await("feedback", () -> status().equals("Thank you for rating us 4 of 5."));

        // Destroying the screen publishes logout and leaves the MQTT connection disconnected.
        controller.pause().stop().destroy();
        published(topic + "/logout", ".*");
        await("disconnected", () -> MqttManager.getInstance().getConnectionState().equals("disconnect"));
    }
}
