/*
 * Turns the battery intent and the connectivity service into the short strings sent as device
 * info. Each method returns a placeholder ("", "unknown" or "none") instead of failing when the
 * data is missing.
 */
package com.miraro.chatbot.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

/**
 * Battery and network values for the device info sent to the server.
 */
public class DeviceStateUtils {

    public static String getBatteryLevel(Intent batteryIntent) {
        if (batteryIntent == null) {
            return "";
        }
        // Both extras default to -1 when absent, and the next check treats that as unreadable.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return "";
        }
        // Gives the percent of the scale in whole numbers, rounded down: level 45 of scale 50
        // gives "90".
        return Integer.toString(level * 100 / scale);
    }

    public static String getBatteryStatus(Intent batteryIntent) {
        // A null intent falls through to the default branch as status -1.
        int status = batteryIntent == null ? -1 : batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "discharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "not charging";
            default:
                return "unknown";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // The type name is lower-cased, so "WIFI" comes out as "wifi", which is the value
        // DeviceUtils.getWifi compares against.
        return StringUtils.emptyIfNull(info.getTypeName()).toLowerCase();
    }
}
