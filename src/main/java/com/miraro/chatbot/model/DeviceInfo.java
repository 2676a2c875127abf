package com.miraro.chatbot.model;

/**
 * 基本设备信息
 */
public class DeviceInfo {
    private String serialNumber;
    private String imei;
    private String brand;
    private String model;
    /**
     * Read by NetworkReport.collectServiceInfo as its macAddress.
     */
    private String macAddress;
    private String screenSize;
    private String resolution;
    private String osVersion;
    private String systemLanguage;

    /**
     * Plain holder; every field is null until set.
     */
    public String getSystemLanguage() {
        return systemLanguage;
    }

    public void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * 硬件序列号
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * 设置硬件序列号
     *
     * @param serialNumber 硬件序列号
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * 获取 IMEI 号
     *
     * @return String
     */
    public String getImei() {
        return imei;
    }

    /**
     * 设置 IMEI 号
     *
     * @param imei IMEI 号
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * 品牌
     *
     * @return String
     */
    public String getBrand() {
        return brand;
    }

    /**
     * 设置品牌
     *
     * @param brand 品牌
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * 设备型号
     *
     * @return String
     */
    public String getModel() {
        return model;
    }

    /**
     * 设置设备型号
     *
     * @param model 设备型号
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * MAC地址
     *
     * @return String
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * 设置MAC地址
     *
     * @param macAddress MAC地址
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * 屏幕尺寸
     *
     * @return String
     */
    public String getScreenSize() {
        return screenSize;
    }

    /**
     * 设置屏幕尺寸
     *
     * @param screenSize 屏幕尺寸
     */
    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    /**
     * 屏幕解析度
     *
     * @return String
     */
    public String getResolution() {
        return resolution;
    }

    /**
     * 设置屏幕解析度
     *
     * @param resolution 屏幕解析度
     */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Player values the facade gives: user id, name, server, push token and custom info.
     */
    private String userId;
    private String playerName;
    private String serverId;
    private String deviceToken;
    private String customData;
    private String memberFlag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * The push registration id is the push token.
     */
    public String getParseRegisterId() {
        return deviceToken;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * "1" for a VIP player.
     */
    public String getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(String memberFlag) {
        this.memberFlag = memberFlag;
    }

    /**
     * No platform language is set, so the language lookup goes on to the user and device settings.
     */
    public String getPlatform() {
        return null;
    }

    public void setLanguage(String language) {
        setSystemLanguage(language);
    }
}
