/*
 * Robolectric tests of the chat SDK's public entry points and what they leave behind. One test
 * initialises through ChatTestSupport.initSdk, then sets a user name and push token and opens a
 * conversation, and checks the values held by SessionManager, PreferenceStore and ActivityHolder
 * and the screen that gets started. A second test loads the lifecycle-callbacks class through its
 * own class loader to check engine detection. A third lets the config poll started by init run
 * against the local chat server on port 8088 and waits for FAQ data and ping reports to appear.
 */
package com.miraro.chatbot.g;

import static com.miraro.chatbot.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.Gson;
import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.model.DeviceInfo;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.store.ContentRepository;
import com.miraro.chatbot.store.FaqRepository;
import com.miraro.chatbot.store.LocalContentRepository;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.util.StorageUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {

    /**
     * The SDK keeps its values in singletons and static fields (SessionManager.getInstance,
     * MqttManager.getHost), so without this reset one test's init and settings would carry over
     * into the next test in the same JVM.
     */
    @After
    public void tearDown() throws Exception {
        ChatTestSupport.reset();
    }

    /** Init, user name, push token and open conversation store what the session and MQTT read. */
    @Test
    public void initStoresSessionAndPlayerValues() throws Exception {
        // initSdk returns the activity the SDK was initialised with, and the assertions below
        // expect ActivityHolder to hand back that same activity.
        Activity host = ChatTestSupport.initSdk();
        ChatFacade.setUserName("Bob");
        ChatFacade.setDeviceToken("push-token");
        // customInfo travels as a nested map inside the config, but the settings keep it as JSON
        // text, which is why the check on it is a substring match on "vipLevel":"2".
        HashMap<String, String> custom = new HashMap<String, String>();
        custom.put("playerId", "p1");
        custom.put("vipLevel", "2");
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("customInfo", custom);
        // After showConversation, the settings carry the user id "p1", the server id "server-7"
        // and a member flag of "1".
        ChatFacade.showConversation("p1", "server-7", config);

        SessionManager session = SessionManager.getInstance();
        assertEquals(host, ActivityHolder.getActivity());
        // The test values "appKey" and "appId" given to init come back through getAppSecret and
        // getUserToken respectively, and the app identifier is the host's package name.
        assertEquals("appKey", session.getServerInfo().getAppSecret());
        assertEquals("appId", session.getServerInfo().getUserToken());
        assertEquals(host.getPackageName(), session.getServerInfo().getAppIdentifier());
        // The uuid kept by PreferenceStore is 32 lowercase hex digits, and the session uses that
        // same string as its device id.
        String uuid = PreferenceStore.getInstance().getUuid();
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, session.getDeviceIds().getDeviceId());
        DeviceInfo settings = session.getSettings();
        assertEquals("Bob", settings.getPlayerName());
        assertEquals("push-token", settings.getDeviceToken());
        assertEquals("p1", settings.getUserId());
        assertEquals("server-7", settings.getServerId());
        assertEquals("1", settings.getMemberFlag());
        assertTrue(settings.getCustomData().contains("\"vipLevel\":\"2\""));

        // showConversation launches ChatMainActivity from the host, so the host's next started
        // intent has to name that class.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatMainActivity.class.getName(), started.getComponent().getClassName());
        // Creating ChatMainActivity from that intent runs the lifecycle callbacks registered at
        // init, and they log under the tag "Aihelp". An onActivityCreated entry naming
        // ChatMainActivity is the proof that registration happened.
        Robolectric.buildActivity(ChatMainActivity.class, started).create();
        boolean callbackSawIt = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Aihelp")) {
            // The |= keeps the flag true once any one log line has matched.
            callbackSawIt |= item.msg.contains("onActivityCreated") && item.msg.contains("ChatMainActivity");
        }
        assertTrue("lifecycle callbacks registered", callbackSawIt);

        // in a package without a launcher activity, activities are still created
        shadowOf(host.getPackageManager()).removeActivity(new ComponentName(host, "com.fenvalin.sfkr.MainActivity"));
        // No assertion follows, so this step fails only if creating the activity throws.
        Robolectric.buildActivity(Activity.class).create();
    }

    /** The lifecycle callbacks take an app that has neither Unity's nor Cocos' classes for neither engine. */
    @Test
    public void neitherEngineWithoutItsClasses() throws Exception {
        // Every class except the callbacks class and anything under com.unity3d. is delegated to
        // the test's own loader.
        final ClassLoader parent = getClass().getClassLoader();
        final String name = "com.miraro.chatbot.lifecycle.AppLifecycleCallbacks";
        // Defining the callbacks class inside this loader makes its own class lookups pass through
        // loadClass. Any com.unity3d. class then fails with ClassNotFoundException, even if the
        // parent could supply it.
        Class<?> callbacks = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (className.startsWith("com.unity3d.")) throw new ClassNotFoundException(className);
                if (!className.equals(name)) return super.loadClass(className, resolve);
                // The bytes are read from the parent's .class resource, and readAllBytes needs
                // Java 9 or later. An IOException is rethrown as ClassNotFoundException so the
                // lookup still fails as a class lookup would.
                try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(className, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(className, e);
                }
            }
        }.loadClass(name);
        // Creating an instance runs the class's static initialiser and its constructor. The fields
        // are then read with getBoolean(null), which works only because they are static.
        callbacks.getConstructor().newInstance();
        Field unity = callbacks.getDeclaredField("isUnity");
        Field cocos = callbacks.getDeclaredField("isCocos");
        unity.setAccessible(true);
        cocos.setAccessible(true);
        assertFalse(unity.getBoolean(null) || cocos.getBoolean(null));
    }

    /** The config poll sets the MQTT server, stores the three FAQ sets and sends both ping reports. */
    @Test
    public void configPollSetsServerAndStoresFaqs() throws Exception {
        // Init starts the config poll, whose results arrive asynchronously, so each check below
        // that depends on it waits with await.
        ChatTestSupport.initSdk();
        // This count of the reports already held lets the later check look only at reports added
        // after this test's init, through subList(before, size).
        final int before = reports().size();
        final String device = SessionManager.getInstance().getDeviceIds().getDeviceId();
        await("FAQ sets stored", () -> {
            List<Faq> faqs = new ContentRepository().getAllFaqs();
            // Four FAQs in the content repository, plus id 2001 in FaqRepository and 1001 in
            // LocalContentRepository, show that all three FAQ sets were written.
            return faqs != null && faqs.size() == 4 && new FaqRepository().getFaq("2001") != null
                    && new LocalContentRepository().getFaq("1001") != null;
        });
        // The host and port come from the config answer served by ChatServer, and the FAQ show URL
        // is built on that same host with type=3.
        assertEquals("127.0.0.1", MqttManager.getHost());
        assertEquals(ChatServer.MQTT_PORT, MqttManager.getPort());
        assertTrue(MqttManager.getFaqUrl("101").startsWith("http://127.0.0.1:8088/elva/faq/show?type=3"));
        assertEquals("How do I recover my account?", new ContentRepository().getFaq("101").get("title"));
        // Sections with an empty parent id are the top level, and the served data has two of them.
        assertEquals(2, new ContentRepository().getSectionsByParent("").size());

        await("both ping reports", () -> {
            List<?> held = reports();
            String mine = held.subList(before, held.size()).toString();
            // The test needs both a "report: " entry and a "notify: " entry, and the report has to
            // carry this device's id as "deviceid=".
            return mine.contains("report: ") && mine.contains("deviceid=" + device) && mine.contains("notify: ");
        });
        await("game info kept", () -> new File(ActivityHolder.getActivity().getFilesDir(), StorageUtils.GAME_INFO_FILE).exists());
        assertTrue(PreferenceStore.getInstance().getFaqDbKey().startsWith("en-"));
    }

    /** The ping reports the chat server stand-in holds, oldest first. */
    private static List<?> reports() throws Exception {
        // GET /elva/ping/ returns a JSON array, and Gson turns it into an untyped List whose
        // toString is what the callers search.
        return new Gson().fromJson(new InputStreamReader(new URL("http://127.0.0.1:8088/elva/ping/").openStream(), "UTF-8"), List.class);
    }
}
