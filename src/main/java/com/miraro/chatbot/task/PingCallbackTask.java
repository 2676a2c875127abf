/*
 * Posts a ping summary from a NetworkReport as a JSON body to the ping notify URL, after keeping a
 * timestamped copy in PreferenceStore under the report's host. The report must be non-null, since
 * the constructor calls collectServiceInfo on it.
 */
package com.miraro.chatbot.task;

import android.text.TextUtils;

import com.miraro.chatbot.store.PreferenceStore;
import com.miraro.chatbot.model.NetworkReport;
import com.miraro.chatbot.mqtt.MqttManager;
import com.miraro.chatbot.util.HttpClient;
import com.miraro.chatbot.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PingCallbackTask implements Runnable {

    NetworkReport report = null;


    /**
     * 发送 ping 结果上报
     */
    public PingCallbackTask(NetworkReport report) {
        this.report = report;
        this.report.collectServiceInfo();
    }

    @Override
    public void run() {
        Logger.getInstance().log("SendPingTask begin  6. SendPingCallbackTask run begin.");
        try {
            if (report == null) {
                return;
            }

            JSONObject params = new JSONObject();

            // The keys carry the server name, max, min, average, mdev (taken from jitter) and loss
            // from the report's fields.
            params.put("servername", report.host);
            params.put("pingmax", report.maxDelay);
            params.put("pingmin", report.minDelay);
            params.put("pingavg", report.avgDelay);
            params.put("pingmdev", report.jitter);
            params.put("loss", report.packetLossRate);

            Logger.getInstance().log("SendPingTask begin  7. SendPingCallbackTask run begin process.");
            reportResult(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean reportResult(JSONObject params) throws JSONException {
        boolean ret = false;
        // Milliseconds since the epoch, added before saving so the stored copy and the posted body
        // carry the same time.
        params.put("timetick", System.currentTimeMillis());
        PreferenceStore.getInstance().setPingValue(report.host, params.toString());

        String serverHost = MqttManager.getPingNotifyUrl();
        // The ping value is already saved at this point, so an empty URL only skips the post.
        if (serverHost == "" || serverHost.length() == 0) {
            return false;
        }

        HttpClient httpClient = new HttpClient(serverHost);
        httpClient.setJsonBody(params);
        String body = httpClient.send();
        // true means a non-empty response; run ignores the result.
        ret = !TextUtils.isEmpty(body);
        Logger.getInstance().log("SendPingTask begin  8. SendPingCallbackTask process. responseStr:" + body);
        return ret;
    }
}
