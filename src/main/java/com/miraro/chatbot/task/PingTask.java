/*
 * Runs the system ping command against one host and turns its output into a NetworkReport. run
 * collects network info first. It then reads standard output line by line into the detail log,
 * parsing the loss percentage and the min/avg/max/mdev times, and afterwards reads standard error
 * into the error log. Finally it starts PingReportTask and PingCallbackTask on separate threads
 * with that report. setHost must be called before run, or the command ends in "null".
 */
package com.miraro.chatbot.task;

import com.miraro.chatbot.model.NetworkReport;
import com.miraro.chatbot.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingTask implements Runnable {

    private String host = null;
    private int intervalSeconds = 1;
    private int pingCount = 4;
    private int packetSize = 64;

    /**
     * 发送 ping 线程
     */
    public PingTask() {

    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * With host h the string is "ping -c 4  -i 1  -s 64 h"; the doubled spaces do no harm because
     * Runtime.exec splits the command on whitespace.
     */
    private String buildCommand() {
        String cmd = "ping";
        cmd += " -c " + pingCount + " ";
        cmd += " -i " + intervalSeconds + " ";
        cmd += " -s " + packetSize + " ";

        cmd += host;
        return cmd;
    }

    @Override
    public void run() {
        NetworkReport pingResult = new NetworkReport(host);
        pingResult.collectNetworkInfo();
        BufferedReader reader = null;
        BufferedReader errorReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(buildCommand());

            InputStream in = process.getInputStream();

            process.getOutputStream();

            reader = new BufferedReader(new InputStreamReader(in));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {

                Logger.getInstance().log("SendPingTask begin  3. " + line);
                pingResult.appendDetailLog(line);
                // This expects a summary line such as "4 packets transmitted, 4 received, 0%
                // packet loss", where an unreachable host adds "+4 errors, " before the loss. The
                // loss value starts after the last ", " before the "%".
                if (line.contains("packet loss")) {
                    int begin = line.lastIndexOf(", ", line.indexOf("%"))
                            + 2;
                    int end = line.indexOf("%");
                    // For "4 packets transmitted, 3 received, 25% packet loss, time 3004ms", begin
                    // lands just after "received, " and the rate is "25".
                    pingResult.packetLossRate = line.substring(begin, end);
                }
                if (line.contains("min/avg/max/mdev")) {
                    // For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.8 ms", the first space at or
                    // after 21 is the one after "=", so begin is 23 and end is the space before
                    // "ms". The parts are then 10.1, 12.3, 15.0 and 1.8.
                    int begin = line.indexOf(" ", 21) + 1;
                    int end = line.indexOf(" ", 23);
                    String pings = line.substring(begin, end);
                    final String[] splites = pings.split("/");
                    pingResult.minDelay = splites[0];
                    pingResult.avgDelay = splites[1];
                    pingResult.maxDelay = splites[2];
                    pingResult.jitter = splites[3];
                }
                Thread.sleep(intervalSeconds * 1000);
            }

            while ((line = errorReader.readLine()) != null) {
                Logger.getInstance().log("SendPingTask begin  3.error: " + line);
                pingResult.appendErrorLog(line);
            }

            // Only reached when reading and parsing finish without an exception; any failure above
            // prints a stack trace and sends no report.
            new Thread(new PingReportTask(pingResult)).start();
            new Thread(new PingCallbackTask(pingResult)).start();

            Logger.getInstance().log("SendPingTask begin  4. sendToTarget");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // Destroyed in finally so the ping process is ended even when reading fails.
            if (process != null) {
                process.destroy();
            }
        }

    }
}
