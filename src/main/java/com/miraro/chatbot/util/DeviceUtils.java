/*
 * Collects the network details for the diagnostic report through one shared instance. Every system
 * service is reached through the host activity held by ActivityHolder. Until that activity is set,
 * the operator and Wi-Fi values are "" and getWifi answers "0". Addresses are gathered by walking
 * all network interfaces again on every call, so the primary and secondary IP come from two
 * separate walks.
 */
package com.miraro.chatbot.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.miraro.chatbot.view.ActivityHolder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network details for the diagnostic ping report; a value that can't be read is "".
 */
public class DeviceUtils {
    private static final DeviceUtils instance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return instance;
    }

    /**
     * Returns the first non-loopback address found. Interface order decides which one it is, and
     * it may be an IPv6 address.
     */
    public String getClientIp() {
        List<String> ips = getAddresses();
        return ips.size() > 0 ? ips.get(0) : "";
    }

    public String getClientIpSecondary() {
        List<String> ips = getAddresses();
        // Returns "" when the device has fewer than two non-loopback addresses.
        return ips.size() > 1 ? ips.get(1) : "";
    }

    public String getMncName() {
        TelephonyManager tm = (TelephonyManager) service(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : StringUtils.emptyIfNull(tm.getNetworkOperatorName());
    }

    public String getMnc() {
        TelephonyManager tm = (TelephonyManager) service(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : StringUtils.emptyIfNull(tm.getNetworkOperator());
    }

    public String getWifiName() {
        WifiInfo info = wifiInfo();
        return info == null ? "" : StringUtils.emptyIfNull(info.getSSID());
    }

    /**
     * "1" while the active network is Wi-Fi, else "0".
     */
    public String getWifi() {
        // With no host activity there is no context to ask, so the answer is "0".
        Activity activity = ActivityHolder.getActivity();
        return activity != null && "wifi".equals(DeviceStateUtils.getNetworkType(activity)) ? "1" : "0";
    }

    public String getNetworkType() {
        Activity activity = ActivityHolder.getActivity();
        return activity == null ? "" : DeviceStateUtils.getNetworkType(activity);
    }

    /**
     * The Wi-Fi access point's MAC address.
     */
    public String getWifiGatewayMac() {
        WifiInfo info = wifiInfo();
        return info == null ? "" : StringUtils.emptyIfNull(info.getBSSID());
    }

    /**
     * Central lookup for system services. It returns null when no host activity is set or the
     * lookup throws, and every caller maps that null to "".
     */
    private Object service(String name) {
        Activity activity = ActivityHolder.getActivity();
        try {
            return activity == null ? null : activity.getApplicationContext().getSystemService(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private WifiInfo wifiInfo() {
        WifiManager wm = (WifiManager) service(Context.WIFI_SERVICE);
        try {
            // A failure reading the connection info is treated like a missing Wi-Fi manager.
            return wm == null ? null : wm.getConnectionInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Gathers the host address of every interface, skipping loopback ones, in enumeration order. A
     * failure while enumerating is logged, and whatever was gathered before it is returned, so
     * callers always get a list.
     */
    private List<String> getAddresses() {
        List<String> ips = new ArrayList<String>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ips.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log("no network interfaces: " + e);
        }
        return ips;
    }
}
