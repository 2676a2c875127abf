/*
 * Process-wide singleton holding the chatbot session: server connection info, device settings,
 * device ids, the current config and public flags that other classes read and write. init copies
 * the host's parameter map into the server info. When it is given an activity, it also stores that
 * activity in ActivityHolder, loads PreferenceStore, enables MQTT and looks up the advertising id
 * on a separate thread. startPolling does nothing while ActivityHolder holds no activity.
 */
package com.miraro.chatbot.session;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.model.ClientConfig;
import com.miraro.chatbot.model.DeviceInfo;
import com.miraro.chatbot.model.ItemGroup;
import com.miraro.chatbot.model.KeyValuePair;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.Map;

/**
 * 管理 session
 */
public final class SessionManager {
    private boolean sessionActive;
    private DeviceInfo settings = new DeviceInfo();
    private ItemGroup config;
    /**
     * key holds the PreferenceStore uuid, or an empty string when loading preferences failed;
     * value holds the advertising id once the background lookup succeeds.
     */
    private KeyValuePair deviceIds = new KeyValuePair();
    private ClientConfig serverInfo = new ClientConfig();
    public int sessionCount;
    public boolean hasNotify;
    public boolean hasUpdate;
    public boolean enabled = true;
    public boolean debugMode = false;
    public String lastError = "";
    /**
     * Not clamped: setUnreadCount overwrites it and addUnreadCount adds its argument as given.
     */
    public int unreadCount = 0;
    /**
     * Each Faq task sets its idle flag to false just before saving a downloaded list and back to
     * true in a finally block, so the flag is true again after success and failure alike.
     */
    public boolean faqIdle = true;
    public boolean faqYYIdle = true;
    public boolean faqFormIdle = true;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return SessionHolder.INSTANCE;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public ItemGroup getConfig() {
        return config;
    }

    public void setConfig(ItemGroup config) {
        this.config = config;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void addUnreadCount(int cnt) {
        this.unreadCount += cnt;
    }

    public ClientConfig getServerInfo() {
        return serverInfo;
    }

    public DeviceInfo getSettings() {
        return settings;
    }

    public KeyValuePair getDeviceIds() {
        return deviceIds;
    }

    /**
     * Writes the same user token field that init fills from the "appId" entry.
     */
    public void setAppId(String appId) {
        getServerInfo().setUserToken(appId);
    }

    /**
     * 初始化chatbot
     *
     * @param activity host app
     * @param params   other data
     */
    public void init(Activity activity, Map<String, String> params) {
        // A missing key yields null, and each value goes to its setter as is, with no check.
        String gameId = params.get("appSecret");
        String serverId = params.get("domain");
        String userId = params.get("appId");

        String hostPackageName = params.get("hostPackageName");
        String hostAppVersion = params.get("hostAppVersion");
        String hostApplicationName = params.get("hostApplicationName");

        getServerInfo().setAppId(gameId);
        getServerInfo().setDeviceId(serverId);
        getServerInfo().setUserToken(userId);
        getServerInfo().setAppVersion(hostApplicationName);
        getServerInfo().setOsVersion(hostAppVersion);
        getServerInfo().setLanguage(hostPackageName);
        // Without an activity only the server info is filled in; preferences, the MQTT enable and
        // the advertising id lookup are all skipped.
        if (activity != null) {
            ActivityHolder.setActivity(activity);
            PreferenceStore cfg = PreferenceStore.getInstance();
            try {
                cfg.init();
                getDeviceIds().setKey(cfg.getUuid());
                // An empty appId leaves the app id already in PreferenceStore unchanged.
                if (!StringUtils.isEmpty(userId)) {
                    cfg.setAppId(userId);
                }
            } catch (Exception ex) {
                // Any failure in init or getUuid leaves the key as an empty string instead of
                // unset.
                getDeviceIds().setKey("");
                ex.printStackTrace();
            }

            // This is the step that later lets ChatTaskScheduler.startTimer start polling.
            ChatTaskScheduler.getInstance().enableMqtt();


            System.out.println("Elva init------");
            // The advertising id lookup runs off the calling thread. Any failure is swallowed and
            // leaves the advertising id unset.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String advertisingId = "";
                    try {
                        // Reads the activity back from ActivityHolder; any exception along the way
                        // is caught and leaves the device ids' value unchanged.
                        AdvertisingIdClient.Info res = AdvertisingIdClient.getAdvertisingIdInfo(ActivityHolder.getActivity().getApplicationContext());
                        advertisingId = res.getId();
                        res.isLimitAdTrackingEnabled();
                        getDeviceIds().setValue(advertisingId);
                    } catch (Exception e) {
                    }
                }
            })
                    .start();

        }
    }

    /**
     * 开启轮询
     */
    public void startPolling() {
        if (ActivityHolder.getActivity() != null) {
            // Passes the device id key, which is the stored uuid, as the uuid argument.
            ChatTaskScheduler.getInstance().startTimer(ActivityHolder.getActivity(), getDeviceIds().getKey());
        }
    }

    private static class SessionHolder {
        private static final SessionManager INSTANCE = new SessionManager();
    }
}
