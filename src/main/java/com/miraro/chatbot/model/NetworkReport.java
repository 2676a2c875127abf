/*
 * Gathers a network diagnosis for one host. The probe statistics start at "0" and the text logs
 * start empty, while the collect methods fill identity and network fields from SessionManager and
 * DeviceUtils. toString renders the network fields, statistics and both logs on one line; host,
 * macAddress and deviceId are not part of it.
 */
package com.miraro.chatbot.model;

import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.DeviceUtils;

/**
 * 客户端与服务端网络诊断报告
 */
public class NetworkReport {
    /**
     * Statistics are public strings that callers write directly; until set, they print as "0".
     */
    public String packetLossRate = "0";
    public String avgDelay = "0";
    public String minDelay = "0";
    public String maxDelay = "0";
    public String jitter = "0";
    public String detailLog = "";
    public String errorLog = "";
    public String clientIp = "";
    public String clientIpSecondary = "";
    public String host = "";
    public String mnc = "";
    public String mncName = "";
    public String wifi = "";
    public String wifiName = "";
    public String networkType = "";
    public String wifiGatewayMac = "";
    public String macAddress = "";
    public String deviceId = "";

    public NetworkReport(String host) {
        this.detailLog = "";
        this.errorLog = "";
        this.host = host;
    }

    /**
     * Takes the device MAC address held in the session settings and the device uuid.
     */
    public void collectServiceInfo(){
        // SessionManager's settings and device ids must already be set up; the device id is the
        // key of its KeyValuePair.
        DeviceInfo session = SessionManager.getInstance().getSettings();
        macAddress = session.getMacAddress();
        deviceId = SessionManager.getInstance().getDeviceIds().getDeviceId();
    }

    public void collectNetworkInfo() {
        clientIp = DeviceUtils.getInstance().getClientIp();
        clientIpSecondary = DeviceUtils.getInstance().getClientIpSecondary();
        mncName = DeviceUtils.getInstance().getMncName();
        mnc = DeviceUtils.getInstance().getMnc();
        wifiName = DeviceUtils.getInstance().getWifiName();
        wifi = DeviceUtils.getInstance().getWifi();
        networkType = DeviceUtils.getInstance().getNetworkType();
        wifiGatewayMac = DeviceUtils.getInstance().getWifiGatewayMac();
    }

    /**
     * Appends with no separator, e.g. "a" then "b" gives "ab", so callers must add their own line
     * breaks.
     */
    public void appendDetailLog(String detailLog) {
        this.detailLog += detailLog;
    }

    public void appendErrorLog(String errorLog) {
        this.errorLog += errorLog;
    }

    @Override
    public String toString() {
        // Delays print in min/avg/max/jitter order, not in field declaration order.
        return String.format("wifi:%s,wifi_name:%s,mnc:%s,mnc_name:%s,networktype:%s,clientip:%s,clientip1:%s,丢包率%s,最小/平均/最大/偏差延迟:%s/%s/%s/%s,详细日志输出：%s,错误日志输出：%s",
                this.wifi, this.wifiName, this.mnc,this.mncName, this.networkType,this.clientIp,this.clientIpSecondary,this.packetLossRate,
                this.minDelay, this.avgDelay, this.maxDelay, this.jitter,this.detailLog,this.errorLog
        );
    }
}
