/*
 * Sends a full ping report as form parameters to the ping report URL. The parameters are the
 * client IPs, ping times, loss, the detail and error logs, carrier, network type, wifi details,
 * MAC address and device id from a NetworkReport, plus the app id from the session's server info.
 * PingTask starts it on its own thread next to PingCallbackTask, and both share one report.
 */
package com.miraro.chatbot.task;

import android.text.TextUtils;

import com.miraro.chatbot.model.NetworkReport;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.HttpClient;
import com.miraro.chatbot.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PingReportTask implements Runnable {

    NetworkReport report = null;


    /**
     * 发送 ping 结果上报
     */
    public PingReportTask(NetworkReport report) {
        // Calls collectServiceInfo on the report, which must be non-null; PingCallbackTask calls
        // it on the same report too.
        this.report = report;
        this.report.collectServiceInfo();
    }

    @Override
    public void run() {
        Logger.getInstance().log("SendPingTask begin  6. SendPingTask run begin.");
        try {
            if (report == null) {
                return;
            }

            Map<String, String> param = new HashMap<String, String>();

            param.put("clientip",report.clientIp);
            param.put("clientip1",report.clientIpSecondary);
            param.put("avgtime", report.avgDelay);
            param.put("maxtime", report.maxDelay);
            param.put("mdevtime", report.jitter);
            param.put("mintime", report.minDelay);
            param.put("pingresult", report.detailLog);
            param.put("pingresult_errors", report.errorLog);
            param.put("packet_loss_rate", report.packetLossRate);
            param.put("mnc", report.mnc);
            param.put("mnc_name", report.mncName);
            param.put("networktype", report.networkType);
            param.put("hostip", report.host);
            param.put("wifi", report.wifi);
            param.put("wifi_name", report.wifiName);
            param.put("wifi_gateway_mac", report.wifiGatewayMac);
            // appid comes from the user token, the field that SessionManager.init fills from the
            // "appId" entry.
            param.put("appid", SessionManager.getInstance().getServerInfo().getUserToken());
            // uid carries the report's macAddress.
            param.put("uid", report.macAddress);
            param.put("deviceid", report.deviceId);

            Logger.getInstance().log("SendPingTask begin  7. SendPingTask run begin process.");
            reportPing(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean reportPing(Map<String, String> params) {
        boolean ret = false;
        String serverHost = MqttManager.getPingReportUrl();

        HttpClient httpClient = new HttpClient(serverHost);
        httpClient.setParams(params);
        String body = httpClient.send();
        // A non-empty body counts as delivered; run discards the result.
        ret = !TextUtils.isEmpty(body);

        return ret;
    }
}
