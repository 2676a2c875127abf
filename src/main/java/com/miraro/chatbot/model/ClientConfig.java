package com.miraro.chatbot.model;

import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.util.StringUtils;

/**
 * 客户端与服务器交互配置项
 */
public class ClientConfig {

    private String appId = null;
    private String deviceId = null;
    private String userToken = null;

    /**
     * Unlike the other fields, platform has no setter, so it always returns null.
     */
    private String platform;
    private String language = null;
    private String appVersion = null;
    private String osVersion = null;

    /**
     * @return the platform
     */
    public String getPlatform() {
        return this.platform;
    }

    /**
     * 用户使用语言
     *
     * @return String
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 设置用户使用语言
     *
     * @param language 使用语言
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 当前 App 版本
     *
     * @return String
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 设置当前 App 版本
     *
     * @param appVersion 当前 App 版本
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * App 操作系统版本
     *
     * @return String
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * 设置 App 操作系统版本
     *
     * @param osVersion 操作系统版本
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * 获取 App Id
     *
     * @return String
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 设置 App Id
     *
     * @param appId App Id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 获取用户标识，为空时从本地存储中补全
     *
     * @return String
     */
    public String getUserToken() {
        // An empty token is filled in from the stored appId and cached, so later calls skip the
        // store lookup.
        if (StringUtils.isEmpty(userToken)) {
            String appId = PreferenceStore.getInstance().getAppId();
            // If the stored appId is also empty, the field stays as it was, so this can still
            // return null or an empty string.
            if (!StringUtils.isEmpty(appId)) {
                setUserToken(appId);
            }
        }
        return userToken;
    }

    /**
     * 设置用户标识
     *
     * @param userToken 用户标识
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * 获取设备 Id
     *
     * @return String
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置设备 Id
     *
     * @param deviceId 设备 Id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * SessionManager.init stores the host package name as the language, the host application name
     * as the app version, and the app secret as the app id.
     */
    public String getAppIdentifier() {
        return language;
    }

    public String getAppName() {
        return appVersion;
    }

    public String getAppSecret() {
        return appId;
    }
}
