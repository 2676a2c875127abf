package com.miraro.chatbot.task;

import static com.miraro.chatbot.ChatTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miraro.chatbot.ChatTestSupport;
import com.miraro.chatbot.mqtt.MqttManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Assume;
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
        MqttManager.setUserName(server.base + "/report");
        MqttManager.setDeviceToken(server.base + "/notify");
        try {
            PingTask ping = new PingTask();
            ping.setHost("127.0.0.1");
            ping.run();
            await("both reports", () -> server.requests().size() == 2);
            String report = null;
            JSONObject notify = null;
            for (String r : server.requests()) {
                if (r.startsWith("/report ")) report = r;
                else notify = new JSONObject(r.substring("/notify ".length()));
            }
            assertTrue(report.contains("packet_loss_rate=0&") || report.endsWith("packet_loss_rate=0"));
            assertEquals("0", notify.getString("loss"));
            double min = Double.parseDouble(notify.getString("pingmin"));
            assertTrue(min > 0 && min <= Double.parseDouble(notify.getString("pingavg"))
                    && Double.parseDouble(notify.getString("pingavg")) <= Double.parseDouble(notify.getString("pingmax")));
            Double.parseDouble(notify.getString("pingmdev"));

            ping = new PingTask();
            ping.setHost("");
            ping.run();
            await("failure reports", () -> server.requests().size() == 4);
            String failed = server.requests().get(2).startsWith("/report ") ? server.requests().get(2) : server.requests().get(3);
            assertTrue(failed.contains("pingresult_errors=ping%3A+usage+error"));
            assertTrue(failed.contains("mintime=0"));
        } finally {
            server.stop();
        }
    }

    /** An unreachable neighbour's summary counts its errors before the loss; only the loss is reported. */
    @Test
    public void unreachableHostReportsItsLoss() throws Exception {
        ChatTestSupport.host();
        String neighbour = null;
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress a : nif.getInterfaceAddresses()) {
                if (nif.isLoopback() || !(a.getAddress() instanceof Inet4Address) || a.getNetworkPrefixLength() > 24) continue;
                byte[] ip = a.getAddress().getAddress();
                ip[3] = (byte) (ip[3] == 77 ? 78 : 77);
                neighbour = InetAddress.getByAddress(ip).getHostAddress();
            }
        }
        Assume.assumeNotNull(neighbour);
        final ChatTestSupport.Http server = new ChatTestSupport.Http((path, body) -> "{}");
        MqttManager.setUserName(server.base + "/report");
        MqttManager.setDeviceToken(server.base + "/notify");
        try {
            PingTask ping = new PingTask();
            ping.setHost(neighbour);
            ping.run();
            await("both reports", () -> server.requests().size() == 2);
            String report = server.requests().get(0).startsWith("/report ") ? server.requests().get(0) : server.requests().get(1);
            String notify = server.requests().get(0).startsWith("/notify ") ? server.requests().get(0) : server.requests().get(1);
            Assume.assumeTrue("the neighbour answers with errors", report.contains("errors"));
            assertEquals("100", new JSONObject(notify.substring("/notify ".length())).getString("loss"));
        } finally {
            server.stop();
        }
    }
}
