package com.miraro.chatbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.miraro.chatbot.g.ChatFacade;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.ChatTaskScheduler;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.view.ActivityHolder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import chatserver.ChatServer;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Shared set-up of the chat tests. */
public final class ChatTestSupport {

    /** Runs the main looper until the condition holds, 30 s at most. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so idling the looper cannot move it; a condition that
        // never holds fails after about 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Work posted to the main looper runs only when it is idled here, so results that SDK
            // threads post back become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to progress between checks; each round takes at least
            // 50 ms.
            Thread.sleep(50);
        }
    }

    /** A host activity held as the SDK's, with the preferences ready, as SessionManager.init leaves them. */
    public static Activity host() throws Exception {
        // Clears what an earlier test left running, so its timer or connection cannot act on this
        // host.
        reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.setActivity(host);
        PreferenceStore.getInstance().init();
        return host;
    }

    /** A host activity with the SDK started against the chat server stand-in, as AiHelpSDK starts it. */
    public static Activity initSdk() throws Exception {
        reset();
        // The server starts before init so the config poll that init begins finds it listening.
        ChatServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatFacade.init(host, "appKey", "YOUR_AIHELP_DOMAIN", "appId");
        return host;
    }

    /** The test's own MQTT client on the stand-in's broker, subscribed to the given topics. */
    public static BlockingConnection mqtt(String... topics) throws Exception {
        MQTT mqtt = new MQTT();
        mqtt.setHost(ChatServer.HOST, ChatServer.MQTT_PORT);
        BlockingConnection connection = mqtt.blockingConnection();
        connection.connect();
        // Subscriptions are made before returning, so anything published afterwards on these
        // topics reaches the connection.
        for (String topic : topics) connection.subscribe(new Topic[]{new Topic(topic, QoS.AT_MOST_ONCE)});
        return connection;
    }

    /** Ends what a chat test (or the game's Init) started: the poll's timer is cancelled, MQTT closed, and the SDK's threads waited for. */
    public static void reset() throws Exception {
        // The field is private and read by name; renaming it makes reset throw
        // NoSuchFieldException.
        Field field = ChatTaskScheduler.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(ChatTaskScheduler.getInstance());
        // Null when no poll was scheduled in this test.
        if (timer != null) timer.cancel();
        Field connection = MqttManager.class.getDeclaredField("connection");
        connection.setAccessible(true);
        // Read before closing, to know whether a disconnect log line must follow.
        CallbackConnection current = (CallbackConnection) connection.get(MqttManager.getInstance());
        // only a connection with a transport reports its disconnect
        final boolean open = current != null && current.transport() != null;
        // The wait below needs one more "disconnect onSuccess" line than this count.
        final int closed = closedConnections();
        MqttManager.getInstance().closeConnection();
        ActivityHolder.setChatActivity(null);
        ActivityHolder.setChatFragment(null);
        // the closed connection reports its disconnect late, which would mark the next test's connection disconnected
        await("the disconnect", () -> !open || closedConnections() > closed);
        // the config poll, its FAQ downloads and pings, and the commands each run on a thread of their own
        await("the chat SDK's threads to end", () -> !sdkThreadRunning() && sleep() && !sdkThreadRunning());
    }

    /** How many MQTT connections the SDK has closed in this test. */
    public static int closedConnections() {
        int closed = 0;
        // Depends on the SDK's exact log tag and text; if either changes, reset's wait times out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChatBotDebug")) {
            if (item.msg.equals("disconnect onSuccess")) closed++;
        }
        return closed;
    }

    private static boolean sdkThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The caller's own stack holds com.miraro.chatbot.ChatTestSupport, which would always
            // match the package test below.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // Any thread with a frame in the package counts, including one only parked in SDK
                // code.
                if (frame.getClassName().startsWith("com.miraro.chatbot.")) return true;
            }
        }
        return false;
    }

    /** A pause that lets a thread just started begin to run. */
    private static boolean sleep() throws InterruptedException {
        Thread.sleep(100);
        return true;
    }

    /** The test's own HTTP server: keeps "path body" of each request; answers(path, body) gives the JSON or null (404). */
    public static class Http {
        public final List<String> requests = new ArrayList<String>();
        public final String base;
        private final HttpServer server;

        public interface Answers {
            String answer(String path, String body) throws Exception;
        }

        public Http(final Answers answers) throws Exception {
            // Port 0 lets the system choose a free port; base reads the chosen one after start.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // The whole body is read before answering, so the recorded request holds all of
                // it.
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                String path = ex.getRequestURI().getPath();
                String answer;
                try {
                    answer = answers.answer(path, body.toString("UTF-8"));
                } catch (Exception e) {
                    // A throwing answers callback becomes a 404, not a hung request.
                    answer = null;
                }
                // The handler runs on the server's threads while tests read from their own, so
                // every access locks the list.
                synchronized (requests) {
                    requests.add(path + " " + body.toString("UTF-8"));
                }
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
                // A length of -1 means no body, which the empty write below keeps.
                ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }

        public List<String> requests() {
            synchronized (requests) {
                // A copy, so the caller can iterate while handler threads keep adding.
                return new ArrayList<String>(requests);
            }
        }

        public void stop() {
            // A delay of 0 does not wait for exchanges still in progress.
            server.stop(0);
        }
    }

    /** A chat screen that only records what the SDK hands it, in order. */
    public static class Recorder extends ChatMainFragment {
        public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
        public final List<Integer> replyStates = new ArrayList<Integer>();

        private void record(String kind, Map<String, String> message) {
            // Copied so adding "kind" leaves the SDK's map untouched and the row keeps the values
            // at call time.
            Map<String, String> row = new HashMap<String, String>(message);
            row.put("kind", kind);
            synchronized (messages) {
                messages.add(row);
            }
        }

        @Override
        public void addGmMessage(Map<String, String> message) {
            record("gm", message);
        }

        @Override
        public void addMessage(int type, Map<String, String> message) {
            record("message" + type, message);
        }

        @Override
        public void addQuestionMessage(Map<String, String> message) {
            record("question", message);
        }

        @Override
        public void addAnswerMessage(Map<String, String> message) {
            record("answer", message);
        }

        @Override
        public void setReplyState(int state) {
            replyStates.add(state);
        }
    }
}
