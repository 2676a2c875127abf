package com.miraro.chatbot.model;

/**
 * 会话上下文信息
 */
public class SessionInfo {

    /**
     * Plain mutable holder with no validation; every field starts at null, zero or false until a
     * setter runs.
     */
    private String userId;
    private String userName;
    private String sessionKey;
    private String token;
    private String robotId;

    /**
     * Paging values are stored as given; nothing here checks that they are non-negative.
     */
    private int pageIndex;
    private int pageSize;

    /**
     * retryCount is not checked against maxRetries here, so any limit has to be enforced by the
     * caller.
     */
    private int retryCount;
    private int timeoutMillis;
    private int maxRetries;

    // 用户资料
    private String avatarUrl;
    private String nickname;
    private String phone;
    private String email;
    private String address;
    private String city;
    private String region;
    private String language;

    /**
     * These generic fields carry no meaning of their own in this class, so their use is set
     * entirely by callers.
     */
    private int count;
    private String title;
    private int limit;
    private String content;
    private int priority;
    /**
     * enabled defaults to false until setEnabled is called.
     */
    private boolean enabled;
    private int width;
    private int height;

    /**
     * 宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 设置宽度。
     * @param width 宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置高度。
     * @param height 高度
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 是否启用。
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置是否启用。
     * @param enabled 开关
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 用户ID */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户ID。
     * @param userId 用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 用户名称／显示名 */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名称／显示名。
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 会话标识 */
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * 设置会话标识。
     * @param sessionKey 会话Key
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** 访问令牌（标识位） */
    public String getToken() {
        return token;
    }

    /**
     * 设置访问令牌／标识位。
     * @param token 令牌
     */
    public void setToken(String token) {
        this.token = token;
    }

    /** 机器人ID */
    public String getRobotId() {
        return robotId;
    }

    /**
     * 设置机器人ID。
     * @param robotId 机器人ID
     */
    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    /** 页码 */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 设置页码。
     * @param pageIndex 页码
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** 每页数量 */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置每页数量。
     * @param pageSize 每页数量
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** 重试次数 */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 设置重试次数。
     * @param retryCount 重试次数
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** 超时时间（毫秒） */
    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * 设置超时时间（毫秒）。
     * @param timeoutMillis 超时时间
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** 最大重试次数 */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * 设置最大重试次数。
     * @param maxRetries 最大重试次数
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /** 头像地址 */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * 设置头像地址。
     * @param avatarUrl 头像地址
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** 手机号 */
    public String getPhone() {
        return phone;
    }

    /**
     * 设置手机号。
     * @param phone 手机号
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** 昵称 */
    public String getNickname() {
        return nickname;
    }

    /**
     * 设置昵称。
     * @param nickname 昵称
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** 邮箱 */
    public String getEmail() {
        return email;
    }

    /**
     * 设置邮箱。
     * @param email 邮箱
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /** 地址 */
    public String getAddress() {
        return address;
    }

    /**
     * 设置地址。
     * @param address 地址
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /** 城市 */
    public String getCity() {
        return city;
    }

    /**
     * 设置城市。
     * @param city 城市
     */
    public void setCity(String city) {
        this.city = city;
    }

    /** 地区 */
    public String getRegion() {
        return region;
    }

    /**
     * 设置地区。
     * @param region 地区
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /** 语言 */
    public String getLanguage() {
        return language;
    }

    /**
     * 设置语言。
     * @param language 语言标识
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 计数。
     */
    public int getCount() {
        return count;
    }

    /**
     * 设置计数。
     * @param count 计数值
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 标题。
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题。
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 上限。
     */
    public int getLimit() {
        return limit;
    }

    /**
     * 设置上限。
     * @param limit 限制值
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * 内容。
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置内容。
     * @param content 内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 优先级。
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置优先级。
     * @param priority 优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
