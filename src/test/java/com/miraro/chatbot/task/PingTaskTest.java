/*
 * PingTask pings a host, then sends a form-encoded report to the ping report URL and a JSON notify
 * to the notify URL. The test server records each request as its path followed by its body.
 */
package com.miraro.chatbot.task;

import static com.miraro.chatbot.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.mqtt.MqttManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTaskTest {

    /** The ping summary's loss and min/avg/max/mdev reach both reports; a failed ping still reports its error. */
    @Test
    public void summaryIsParsedIntoBothReports() throws Exception {
        ChatTestSupport.host();
        final ChatTestSupport.Http server = new ChatTestSupport.Http((path, body) -> "{}");
        MqttManager.setPingReportUrl(server.base + "/report");
        MqttManager.setPingNotifyUrl(server.base + "/notify");
        try {
            PingTask ping = new PingTask();
            // Pinging the loopback address should lose no packets and give positive times, with
            // min ≤ avg ≤ max.
            ping.setHost("127.0.0.1");
            ping.run();
            await("both reports", () -> server.requests().size() == 2);
            String report = null;
            JSONObject notify = null;
            // The two requests may arrive in either order, so they are told apart by their path
            // prefix.
            for (String request : server.requests()) {
                if (request.startsWith("/report ")) report = request;
                else notify = new JSONObject(request.substring("/notify ".length()));
            }
            // packet_loss_rate=0 may sit in the middle or at the end of the form body.
            assertTrue(report.contains("packet_loss_rate=0&") || report.endsWith("packet_loss_rate=0"));
            assertEquals("0", notify.getString("loss"));
            double min = Double.parseDouble(notify.getString("pingmin"));
            assertTrue(min > 0 && min <= Double.parseDouble(notify.getString("pingavg"))
                    && Double.parseDouble(notify.getString("pingavg")) <= Double.parseDouble(notify.getString("pingmax")));
            // mdev only has to parse as a number.
            Double.parseDouble(notify.getString("pingmdev"));

            ping = new PingTask();
            // An empty host makes ping fail with a usage error. A report is still sent, with the
            // URL-encoded error text and mintime=0.
            ping.setHost("");
            ping.run();
            await("failure reports", () -> server.requests().size() == 4);
            // The failure report is the third or fourth request, depending on which one arrived
            // first.
            String failed = server.requests().get(2).startsWith("/report ") ? server.requests().get(2) : server.requests().get(3);
            assertTrue(failed.contains("pingresult_errors=ping%3A+usage+error"));
            assertTrue(failed.contains("mintime=0"));
        } finally {
            server.stop();
        }
    }
}
