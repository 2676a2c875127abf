/*
 * Keeps one process-wide MQTT session for the chat client and routes server replies to the chat
 * screen. Static fields hold server settings and URLs set before connecting, while instance fields
 * hold the live connection and its flags. connect or connectMultiSession builds the topic and
 * client, and a successful connect sends a login command; outgoing commands are published to the
 * user topic plus the command's action. Inbound publishes reach ConnectionListener, which turns
 * them into a command name and JSON params. handleResponse then dispatches these to the chat
 * activity and/or fragment and to any request waiting in pendingRequests under the same action.
 */
package com.miraro.chatbot.mqtt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.device.yearclass.YearClass;
import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.command.BaseCommand;
import com.miraro.chatbot.message.LoginCommand;
import com.miraro.chatbot.message.LogoutCommand;
import com.miraro.chatbot.message.MessageReceiver;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.ChatConfig;
import com.miraro.chatbot.util.DeviceStateUtils;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    public static boolean sdkDebug = false;
    private static String host = "203.0.113.10";
    private static String uploadUrl = "";
    private static String pingReportUrl = "";
    private static String pingNotifyUrl = "";
    private static String faqDataUrl = "";
    private static String faqYYDataUrl = "";
    private static String faqFormDataUrl = "";
    private static String serverName = "";
    /**
     * Port 1883 selects a plain TCP connection in doConnect, and any other value switches to TLS.
     */
    private static int port = ChatConfig.defaultPort;
    /**
     * Commands waiting for a reply, keyed by action name. A second request with the same action
     * replaces the first.
     */
    private static Map<String, BaseCommand> pendingRequests = new HashMap<String, BaseCommand>();
    /**
     * Base address that buildUrl extends with query parameters.
     */
    private static String baseUrl = ChatConfig.faqUrl;
    /**
     * Set by doConnect and cleared by closeConnection; sendMessage drops every command while it is
     * null.
     */
    private CallbackConnection connection;
    /**
     * Set only by the listener's onConnected and cleared on disconnect, connect failure or close.
     * doConnect skips building a client while it is true and a connection exists.
     */
    private boolean connected;
    /**
     * Reported by getConnectionState only while connected.
     */
    private String connectionState = "";
    /**
     * Counts successful connections since the last doConnect; onDisconnected closes for good once
     * it exceeds 5.
     */
    private int reconnectCount;
    /**
     * Rebuilt on every doConnect. sendMessage builds publish topics from it, and the subscription
     * uses its subscribe form.
     */
    private MqttTopic topic;

    /**
     * Chosen by connect versus connectMultiSession and read later by sendLoginCommand to pick
     * login type 2 or 1.
     */
    private boolean multiSession;
    /**
     * Set true when a pending login reply is handled; reset by enable and disconnectManually.
     */
    private boolean stopped;

    /**
     * sendLoginCommand does nothing until enable sets this.
     */
    public boolean enabled;

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setPingReportUrl(String url) {
        pingReportUrl = url;
    }

    public static String getPingReportUrl() {
        return pingReportUrl;
    }

    public static void setPingNotifyUrl(String pingNotifyUrl) {
        MqttManager.pingNotifyUrl = pingNotifyUrl;
    }

    public static String getPingNotifyUrl() {
        return MqttManager.pingNotifyUrl;
    }

    private MqttManager() {
    }

    public static String getFaqFormDataUrl() {
        return faqFormDataUrl;
    }

    public static void setFaqFormDataUrl(String faqFormDataUrl) {
        MqttManager.faqFormDataUrl = faqFormDataUrl;
    }

    public static String getFaqDataUrl() {
        return faqDataUrl;
    }

    public static void setFaqDataUrl(String faqDataUrl) {
        MqttManager.faqDataUrl = faqDataUrl;
    }

    public static String getFaqYYDataUrl() {
        return faqYYDataUrl;
    }

    public static void setFaqYYDataUrl(String faqYYDataUrl) {
        MqttManager.faqYYDataUrl = faqYYDataUrl;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setServerName(String serverName) {
        MqttManager.serverName = serverName;
    }

    public static String getMainUrl() {
        return buildUrl(1);
    }

    public static String getSectionUrl(String secId) {
        return buildUrl(2) + "&sectionid=" + secId;
    }

    public static String getFaqUrl(String faqId) {
        return buildUrl(3) + "&faqid=" + faqId;
    }

    /**
     * Reads the current language and app id on each call, so URLs follow later changes to either;
     * values are concatenated without URL encoding. For example, getSectionUrl("7") yields
     * baseUrl?type=2&l=<language>&appid=<app id>&sectionid=7.
     */
    private static String buildUrl(int type) {
        String lang = PreferenceStore.getInstance().getLanguage();
        String gameId = SessionManager.getInstance().getServerInfo().getAppId();
        return baseUrl + "?type=" + type + "&l=" + lang + "&appid=" + gameId;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The instance is created once, when InstanceHolder is first loaded by this call.
     */
    public static synchronized MqttManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Also clears stopped, so a re-enabled manager reports as running again.
     */
    public void enable() {
        enabled = true;
        stopped = false;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        MqttManager.host = host;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        MqttManager.port = port;
    }

    /**
     * Otherwise the fixed string "disconnect" is returned whatever connectionState holds.
     */
    public String getConnectionState() {
        if (!connected)
            return "disconnect";
        return connectionState;
    }

    /**
     * The two entry points differ only in the multiSession flag, which the later login command
     * turns into type 1 or 2.
     */
    public void connect() {
        multiSession = false;
        doConnect();
    }

    public void connectMultiSession() {
        multiSession = true;
        doConnect();
    }

    public void doConnect() {

        Logger.getInstance().log("ChatMainFragment NetMQTT._connect(). connected=" + connected + "...connection is null" + (connection != null));
        // A live connection is reused. After closeConnection or a failed connect, connection is
        // null, so a new client is built.
        if (connected && connection != null)
            return;
        // Falls back to the device id when no user id is set, and hasNotify forces the device id
        // into the topic. For example, user u42 and app g1 give topic/g1/u42.
        String uid = SessionManager.getInstance().getSettings().getUserId();
        if (uid == null || uid.equals(""))
            uid = SessionManager.getInstance().getDeviceIds().getDeviceId();
        String gameId = SessionManager.getInstance().getServerInfo().getAppId();
        if (SessionManager.getInstance().hasNotify)
            topic = new MqttTopic(SessionManager.getInstance().getDeviceIds().getDeviceId(), gameId);
        else topic = new MqttTopic(uid, gameId);
        MQTT mqtt = new MQTT();
        try {
            // MQTT last will: the broker publishes this on the logout subtopic, for example
            // topic/g1/u42/logout, if the client drops without a clean disconnect.
            mqtt.setWillTopic(topic.getTopic() + "/logout");
            mqtt.setWillMessage("{'type':3}");
            if (port != 1883) {
                // TLS with the platform's default certificate validation
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                mqtt.setSslContext(sslContext);
                mqtt.setHost("ssl://" + host + ":" + port);
            } else {
                mqtt.setHost(host, port);
            }

            Logger.getInstance().log("connect to host: " + mqtt.getHost());
            // The broker user name is the app id and the password a hash of it. The client id
            // joins app and user, for example android_g1_u42, so it differs per user within an
            // app.
            mqtt.setUserName(gameId);
            String pwd = StringUtils.hash(gameId);
            mqtt.setPassword(pwd);
            mqtt.setClientId("android_" + gameId + "_" + uid);
            // Caps the first connect and automatic reconnects at five attempts each.
            mqtt.setConnectAttemptsMax(5l);
            mqtt.setReconnectAttemptsMax(5l);
            connection = mqtt.callbackConnection();
            // Reset for each new client; onConnected counts from here.
            reconnectCount = 0;
            // The listener receives connection events and inbound publishes for this client and
            // drives the connected flag.
            connection.listener(new ConnectionListener());
            connection.connect(new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    Logger.getInstance().log("connect onSuccess, sendLoginCommand");
                    // Login is sent from the connect callback; sendMessage lets a LoginCommand
                    // through even while connected is still false.
                    sendLoginCommand();
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.getInstance().log("connect onFailure");
                    error.printStackTrace();
                    // Clearing the connection on failure lets a later doConnect build a fresh
                    // client instead of returning early.
                    closeConnection();
                    connected = false;
                }
            });
            // Subscribes at QoS 0 to the wildcard form of the user topic, for example
            // elva/topic/g1/u42/#, so replies under any subtopic reach onPublish.
            Topic[] topics = {
                    new Topic(topic.getSubscribeTopic(), QoS.AT_MOST_ONCE)
            };
            connection.subscribe(topics, new Callback<byte[]>() {

                @Override
                public void onSuccess(byte[] qoses) {
                    Logger.getInstance().log("MQTTSubscribeClient.CallbackConnection.connect.subscribe.onSuccess 订阅主题成功......" + topic.getSubscribeTopic());

                }

                @Override
                public void onFailure(Throwable value) {
                    Logger.getInstance().log("MQTTSubscribeClient.CallbackConnection.connect.subscribe.onSuccess 订阅主题失败！" + value.getMessage());
                    value.printStackTrace();
                }
            });
        } catch (Exception e) {
            // Setup errors are only printed; no callback or flag reports them to the caller.
            e.printStackTrace();
        }

    }

    /**
     * Same as closeConnection but also clears stopped. Used after a published logout, the EE0000EE
     * server error code, a publish IllegalStateException and completion or logout commands with no
     * UI open.
     */
    public void disconnectManually() {
        stopped = false;
        closeConnection();
    }

    public void closeConnection() {
        if (connection != null) {
            // connected is cleared and the field nulled at once, before the asynchronous
            // disconnect completes, so doConnect can build a new client immediately.
            connected = false;
            connection.disconnect(new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    Logger.getInstance().log("disconnect onSuccess");
                }

                @Override
                public void onFailure(Throwable value) {
                    Logger.getInstance().log("disconnect onFailure");
                }
            });
            connection = null;
        }
    }

    /**
     * Values in the map are serialised as JSON, so the gameInfo JSONObject from sendLoginCommand
     * is embedded as a nested object.
     */
    public String toJson(Map<String, Object> collection) {
        return new JSONObject(collection).toString();
    }

    public void sendMessage(final BaseCommand command) {
        // Commands are dropped without notice when there is no connection, or when not connected
        // and the command is not a login.
        if (connection == null)
            return;
        if (connected || (command instanceof LoginCommand)) {
            Map<String, Object> parameters = command.getParams();
            String json = toJson(parameters);
            Logger.getInstance().log("sendToServer topic:    " + (topic.getTopic() + "/" + command.getAction()));
            Logger.getInstance().log("sendToServer json:    " + json);
            try {
                // Published at QoS 0 and not retained, to the user topic plus the action, for
                // example topic/g1/u42/login for a command whose action is login.
                connection.publish(topic.getTopic() + "/" + command.getAction(), json.getBytes(), QoS.AT_MOST_ONCE, false, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        Logger.getInstance().log("sendToServer onSuccess " + command.getAction());
                        // A logout tears the connection down only after its publish has succeeded,
                        // so the message leaves before the close.
                        if (command instanceof LogoutCommand)
                            disconnectManually();
                    }

                    @Override
                    public void onFailure(Throwable value) {
                        Logger.getInstance().log("sendToServer onFailure " + command.getAction());
                        value.printStackTrace();
                    }

                });
            } catch (IllegalStateException e) {
                // An IllegalStateException from publish closes the connection instead of only
                // being logged.
                disconnectManually();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerRequest(BaseCommand request) {
        // Logout commands are never stored; their reply is not awaited, since sendMessage closes
        // the connection once the logout is published.
        if (request instanceof LogoutCommand)
            return;
        pendingRequests.put(request.getAction(), request);
    }


    /**
     * Takes the map built by onPublish, where cmd is the last topic segment and params is a
     * JsonWrapper, absent when the message body was empty. When both an activity and a fragment
     * are open, each receives the same update.
     */
    public void handleResponse(Map<String, Object> collection) {
        final ChatMainActivity chatActivity = ActivityHolder.getChatActivity();
        ChatMainFragment chatFragment = ActivityHolder.getChatFragment();
        String cmd;
        Logger.getInstance().log(" ChatMainFragment NetMQTT  onResponse.chatActivity is null:" + (chatActivity == null) + ",chatFragment is null:" + (chatFragment == null));
        // With no chat UI open, only a completion or logout command has an effect, closing the
        // connection. Every other command is dropped, including replies to pending requests.
        if (chatActivity == null && chatFragment == null) {
            cmd = (String) collection.get("cmd");
            if (cmd.equals("alice.message.complete") || cmd.equals("logout")) {
                disconnectManually();
            }
        } else {
            JsonWrapper params = (JsonWrapper) collection.get("params");
            cmd = (String) collection.get("cmd");
            // A login reply first updates the UI, then hands params to the waiting login command
            // and marks the manager stopped. Removing the entry means a repeated login reply only
            // refreshes the UI.
            if (cmd.equals("login")) {
                if (chatActivity != null)
                    chatActivity.onLoginSuccess();
                if (chatActivity != null) {
                    chatActivity.refreshChatView();
                }
                if (chatFragment != null)
                    chatFragment.onLoginSuccess();
                if (chatFragment != null) {
                    chatFragment.refreshChatView();
                }
                BaseCommand pendingRequest = pendingRequests.get(cmd);
                if (pendingRequest != null) {
                    stopped = true;
                    pendingRequest.handleResponse(params);
                    pendingRequests.remove(cmd);
                }
            } else if (cmd.equals("pushOverflagChat")) {
                // Counts an unread item and changes chat state only when the chat is hidden;
                // onChatFinished runs either way.
                if (chatActivity != null) {
                    if (!chatActivity.isChatVisible()) {
                        SessionManager.getInstance().addUnreadCount(1);
                        chatActivity.setChatState(3);
                    }
                    chatActivity.onChatFinished();
                }
                if (chatFragment != null) {
                    if (!chatFragment.isChatVisible()) {
                        SessionManager.getInstance().addUnreadCount(1);
                        chatFragment.setChatState(3);
                    }
                    chatFragment.onChatFinished();
                }
            } else if (cmd.equals("pushFormChat")) {
                // buildMessages turns the msg string into a list of message maps, each added with
                // type 1; the string is parsed once per UI target.
                if (params.hasKey("msg")) {
                    if (chatActivity != null) {
                        if (!chatActivity.isChatVisible()) {
                            SessionManager.getInstance().addUnreadCount(1);
                            chatActivity.setChatState(3);
                        }
                        for (Map<String, String> message : MessageReceiver.buildMessages(params.getString("msg"), 1l)) {
                            chatActivity.addMessage(1, message);
                        }
                    }
                    if (chatFragment != null) {
                        if (!chatFragment.isChatVisible()) {
                            SessionManager.getInstance().addUnreadCount(1);
                            chatFragment.setChatState(3);
                        }
                        for (Map<String, String> message : MessageReceiver.buildMessages(params.getString("msg"), 1l)) {
                            chatFragment.addMessage(1, message);
                        }
                    }
                }
            } else if (cmd.equals("pushChat")) {
                if (params.hasKey("msg")) {
                    // Each UI target gets its own map, with imgFlag set to "1" when msg is an
                    // image URL.
                    if (chatActivity != null) {
                        Map<String, String> message = new HashMap<String, String>();
                        message.put("msg", params.getString("msg"));
                        if (MessageReceiver.isImageUrl(message.get("msg")))
                            message.put("imgFlag", "1");
                        // The server time is saved only while the chat is visible, so a time of
                        // 12345 is stored as "12345". A hidden chat instead bumps the unread
                        // count.
                        if (chatActivity.isChatVisible()) {
                            if (params.hasKey("time")) {
                                Long stamp = params.getLong("time");
                                if (stamp != null) {
                                    PreferenceStore.getInstance().setChatTimeStamp(stamp.toString());
                                }
                            }
                        } else {
                            SessionManager.getInstance().addUnreadCount(1);
                            chatActivity.setChatState(3);
                        }
                        chatActivity.addServerMessage(message);
                    }
                    if (chatFragment != null) {
                        Map<String, String> message = new HashMap<String, String>();
                        message.put("msg", params.getString("msg"));
                        if (MessageReceiver.isImageUrl(message.get("msg")))
                            message.put("imgFlag", "1");
                        if (chatFragment.isChatVisible()) {
                            if (params.hasKey("time")) {
                                Long stamp = params.getLong("time");
                                if (stamp != null) {
                                    PreferenceStore.getInstance().setChatTimeStamp(stamp.toString());
                                }
                            }
                        } else {
                            SessionManager.getInstance().addUnreadCount(1);
                            chatFragment.setChatState(3);
                        }
                        chatFragment.addServerMessage(message);
                    }
                }
            } else {
                // Other commands complete the request stored under the same action. Keys are
                // unique, so at most one entry matches, and it is removed afterwards; a cmd with
                // no pending entry is ignored.
                if (pendingRequests.containsKey(cmd)) {
                    Iterator iter = pendingRequests.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        if (key.equals(cmd) && entry.getValue() != null)
                            ((BaseCommand) entry.getValue()).handleResponse(params);
                    }
                    pendingRequests.remove(cmd);
                }
            }
        }
    }

    /**
     * Sends nothing unless enable was called, an activity is current and device info can be built.
     */
    public void sendLoginCommand() {
        if (!enabled)
            return;
        final BaseCommand loginCommand;
        Map<String, Object> parameters = new HashMap<String, Object>();
        Activity context = ActivityHolder.getCurrentActivity();
        if (context != null) {
            String uid = SessionManager.getInstance().getSettings().getUserId();
            if (uid == null || uid.equals(""))
                uid = SessionManager.getInstance().getDeviceIds().getDeviceId();
            // useDeviceId is added under hasNotify, matching doConnect, which then builds the
            // topic from the device id.
            if (SessionManager.getInstance().hasNotify)
                parameters.put("useDeviceId", SessionManager.getInstance().getDeviceIds().getDeviceId());
            String secretKey = SessionManager.getInstance().getServerInfo().getAppSecret();
            String gameId = SessionManager.getInstance().getServerInfo().getAppId();
            parameters.put("gameId", gameId);
            parameters.put("gameUid", uid);
            // securityCode hashes the millisecond time followed by the app secret, and the same
            // time goes out as cmdBaseTime. For ts 1000 and secret s, the hashed text is "1000s".
            Long ts = System.currentTimeMillis();
            parameters.put("securityCode", StringUtils.hash(Long.toString(ts) + secretKey));
            parameters.put("userPlayerName", SessionManager.getInstance().getSettings().getPlayerName());
            parameters.put("cmdBaseTime", Long.toString(ts));
            parameters.put("appId", gameId);
            parameters.put("userDisplayName", SessionManager.getInstance().getSettings().getPlayerName());
            JSONObject device = buildFullDeviceInfo(context);
            // A null from buildFullDeviceInfo, which happens when there is no telephony service,
            // skips the login entirely.
            if (device != null) {
                parameters.put("gameInfo", device);
                if (multiSession) {
                    parameters.put("type", 2);
                } else
                    parameters.put("type", 1);
                loginCommand = new LoginCommand(parameters);
                sendMessage(loginCommand);
                // Stored after sending, keyed by action, so handleResponse can find it when the
                // login reply arrives. If sendMessage dropped the command, the entry stays until a
                // reply under that action comes in.
                pendingRequests.put(loginCommand.getAction(), loginCommand);
            }
        }
    }


    /**
     * Collects app, hardware and other device details into APPLICATION, HARDWARE and OTHER
     * objects, plus CUSTOMDATA when set. It returns null only when there is no telephony service.
     * Any other exception is printed, and the partly filled object is still returned.
     */
    @SuppressWarnings("deprecation")
    public static JSONObject buildFullDeviceInfo(Context appContext) {

        JSONObject baseObject = new JSONObject();
        JSONObject applicationObject = new JSONObject();
        JSONObject hardwareObject = new JSONObject();
        JSONObject otherInfoObject = new JSONObject();

        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (null == telephonyManager)
            return null;

        try {
            String appName = SessionManager.getInstance().getServerInfo().getAppIdentifier();
            String hostName = SessionManager.getInstance().getServerInfo().getAppName();
            String appVersion = SessionManager.getInstance().getServerInfo().getAppVersion();

            applicationObject.put("Application_Identifier", appName);
            applicationObject.put("Name", hostName);
            applicationObject.put("Application_Version", appVersion);
            applicationObject.put("ServerId", SessionManager.getInstance().getSettings().getServerId());

            Intent batteryIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            String batterylevel = DeviceStateUtils.getBatteryLevel(batteryIntent);
            String batteryStatus = DeviceStateUtils.getBatteryStatus(batteryIntent);
            // Identifiers, model, battery, storage and year class are included only when the
            // session is enabled; otherwise HARDWARE stays empty.
            if (SessionManager.getInstance().enabled) {
                hardwareObject.put("AdvertiseId", SessionManager.getInstance().getDeviceIds().getAdvertiseId());
                hardwareObject.put("DeviceId", SessionManager.getInstance().getDeviceIds().getDeviceId());
                hardwareObject.put("Device_Model", Build.MODEL);
                hardwareObject.put("Battery_Level", batterylevel);
                hardwareObject.put("Battery_Status", batteryStatus);

                double availBlocks;
                double blockCount;
                StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                // API 18 and later use the long getters. Older devices cast the int block count to
                // long first: for example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which
                // is beyond the int range.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Bytes are divided by 1024^3 and rounded to two decimals. For example,
                    // 16,000,000,000 bytes gives 14.9011, times 100 rounds to 1490, giving "14.9
                    // GB".
                    availBlocks = Math.round(stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1.073741824E09 * 100.0) / 100.0;
                    blockCount = Math.round(stat.getBlockCountLong() * stat.getBlockSizeLong() / 1.073741824E09 * 100.0) / 100.0;
                } else {
                    availBlocks = Math.round((long) stat.getAvailableBlocks() * stat.getBlockSize() / 1.073741824E09 * 100.0) / 100.0;
                    blockCount = Math.round((long) stat.getBlockCount() * stat.getBlockSize() / 1.073741824E09 * 100.0) / 100.0;
                }
                String availSpace = String.valueOf(availBlocks) + " GB";
                String totalSpace = String.valueOf(blockCount) + " GB";
                hardwareObject.put("Free_Space_Phone", availSpace);
                hardwareObject.put("Total_Space_Phone", totalSpace);

                int yearClass = YearClass.get(appContext);
                otherInfoObject.put("yearClass", Integer.toString(yearClass));
            }
            // A missing or empty device token is sent as an empty string, so the key is always
            // present.
            if (!StringUtils.isEmpty(SessionManager.getInstance().getSettings().getDeviceToken()))
                otherInfoObject.put("DeviceToken", SessionManager.getInstance().getSettings().getDeviceToken());
            else
                otherInfoObject.put("DeviceToken", "");
            otherInfoObject.put("OS_Version", Build.VERSION.RELEASE);
            otherInfoObject.put("Platform", "android");
            otherInfoObject.put("Carrier", telephonyManager.getNetworkOperatorName());
            otherInfoObject.put("Country_Code", telephonyManager.getSimCountryIso());
            String netType;
            // The network type lookup can throw SecurityException without the needed permission;
            // catching it here keeps the fields that follow.
            try {
                netType = DeviceStateUtils.getNetworkType(appContext);
                otherInfoObject.put("Network_Type", netType);
            } catch (SecurityException e) {
                Log.d("ChatBotDebug", "No permission for Network Access", e);
            }
            otherInfoObject.put("Language", PreferenceStore.getInstance().getLanguage());
            otherInfoObject.put("SDK_Version", ChatConfig.sdkVersion);
            otherInfoObject.put("parseRegisterId", SessionManager.getInstance().getSettings().getParseRegisterId());
            baseObject.put("APPLICATION", applicationObject);
            baseObject.put("HARDWARE", hardwareObject);
            baseObject.put("OTHER", otherInfoObject);
            if (SessionManager.getInstance().getSettings().getCustomData() != null && !SessionManager.getInstance().getSettings().getCustomData().equals(""))
                baseObject.put("CUSTOMDATA", SessionManager.getInstance().getSettings().getCustomData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseObject;
    }

    /**
     * Smaller variant without ids, app fields, storage or custom data, so APPLICATION is always an
     * empty object. It returns null only when there is no telephony service.
     */
    public static JSONObject buildBasicDeviceInfo(Context appContext) {

        JSONObject baseObject = new JSONObject();
        JSONObject applicationObject = new JSONObject();
        JSONObject hardwareObject = new JSONObject();
        JSONObject otherInfoObject = new JSONObject();

        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (null == telephonyManager)
            return null;

        Intent batteryIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        String batterylevel = DeviceStateUtils.getBatteryLevel(batteryIntent);
        String batteryStatus = DeviceStateUtils.getBatteryStatus(batteryIntent);

        try {
            hardwareObject.put("Device_Model", Build.MODEL);
            hardwareObject.put("Battery_Level", batterylevel);
            hardwareObject.put("Battery_Status", batteryStatus);

            otherInfoObject.put("OS_Version", Build.VERSION.RELEASE);
            otherInfoObject.put("Platform", "android");
            otherInfoObject.put("Carrier", telephonyManager.getNetworkOperatorName());
            otherInfoObject.put("Country_Code", telephonyManager.getSimCountryIso());
            // A SecurityException here ends the try block, so Language, SDK_Version and yearClass
            // are then missing.
            String netType = DeviceStateUtils.getNetworkType(appContext);
            otherInfoObject.put("Network_Type", netType);
            otherInfoObject.put("Language", PreferenceStore.getInstance().getLanguage());
            otherInfoObject.put("SDK_Version", ChatConfig.sdkVersion);
            int yearClass = YearClass.get(appContext);
            otherInfoObject.put("yearClass", Integer.toString(yearClass));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            baseObject.put("APPLICATION", applicationObject);
            baseObject.put("HARDWARE", hardwareObject);
            baseObject.put("OTHER", otherInfoObject);
        } catch (JSONException e) {
        }

        return baseObject;
    }

    /**
     * Receives events for the current connection and updates the manager's flags. Inbound messages
     * are parsed here and passed to handleResponse.
     */
    class ConnectionListener implements Listener {

        @Override
        public void onDisconnected() {
            Logger.getInstance().log("Listener onDisconnected");
            connected = false;
            // reconnectCount counts connections since doConnect, so the sixth successful connect
            // brings it to 6, and the next drop closes the connection instead of leaving the
            // client to reconnect.
            if (reconnectCount > 5)
                disconnectManually();
        }

        @Override
        public void onConnected() {
            Logger.getInstance().log(" ChatMainFragment Listener onConnected");
            connected = true;
            reconnectCount++;
        }

        @Override
        public void onPublish(UTF8Buffer topicBuffer, Buffer body, Runnable ack) {
            Logger.getInstance().log(" ChatMainFragment onPublish 接收成功! topic : " + topicBuffer.toString() + " ------ message : " + new String(body.toByteArray()));
            String[] topicArray;
            String message;
            try {
                // The message is acknowledged before parsing, so parse errors below do not hold up
                // the ack.
                ack.run();
                // For example, topic elva/topic/g1/u42/pushChat yields the command pushChat.
                topicArray = topicBuffer.toString().split("/");
                // the command name is the last topic segment
                String cmds = topicArray[topicArray.length - 1];
                message = new String(body.toByteArray());
                Map<String, Object> collection = new HashMap<String, Object>();
                collection.put("cmd", cmds);
                // An empty or blank body is still dispatched, with no params entry.
                if (message != null && message.trim().length() > 0) {
                    try {
                        JsonWrapper json = new JsonWrapper(new JSONObject(message));
                        // Any errorCode stops dispatch; only the code EE0000EE also closes the
                        // connection.
                        if (json.hasKey("errorCode")) {
                            String errorCode = json.getString("errorCode");
                            Logger.getInstance().log("Listener has errorCode " + errorCode);
                            if (errorCode.equals("EE0000EE")) {
                                disconnectManually();
                            }
                            return;
                        }
                        collection.put("params", json);
                    } catch (JSONException e) {
                        // A body that is not valid JSON is dropped without dispatch.
                        e.printStackTrace();
                        return;
                    }
                }
                handleResponse(collection);
            } catch (Exception e) {
                // Exceptions from parsing or handling, including UI updates in handleResponse, are
                // logged here and not rethrown.
                Logger.getInstance().log("response error:" + e.getMessage());
                e.printStackTrace();
                return;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            Logger.getInstance().log("Listener onFailure" + error.getMessage());
        }
    }

    /**
     * The single instance is created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final MqttManager instance = new MqttManager();
    }
}
