/*
 * Converts ISO-style timestamp strings and Date objects into display text, using day-first order
 * for the country code "RU" and month-first order for any other code. Each method creates its own
 * SimpleDateFormat on every call, so no formatter instance is shared between threads. Parse
 * failures are caught and printed, and a fallback value is returned instead of an exception.
 */
package com.privonor.android.sdk.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The pattern expects a numeric offset, so "2020-05-01T10:00:00+0300" parses. On a
     * ParseException the stack trace is printed and the current time is returned.
     */
    public static Date parseIsoDate(String isoTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            return sdf.parse(isoTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Formats the date with time; "RU" uses day-first order, every other country month-first.
     */
    public static String formatDateForLocale(String countryCode, Date date) {
        SimpleDateFormat showTimeSdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        if ("RU".equals(countryCode)) {
            showTimeSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        }
        return showTimeSdf.format(date);
    }

    /**
     * Parses and reformats in one step, and the output uses the default time zone. With that zone
     * at UTC, "2020-05-01T10:00:00+0000" becomes "05/01/2020 10:00" for "US" and "01.05.2020
     * 10:00" for "RU". Unparsable input yields "".
     */
    public static String formatIsoDateTime(String countryCode, String isoTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            Date time = sdf.parse(isoTime);
            SimpleDateFormat showTimeSdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
            if ("RU".equals(countryCode)) {
                showTimeSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
            }
            return showTimeSdf.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like formatIsoDateTime but drops the time of day. The day shown is the one in the
     * default time zone, so an instant near midnight can show as the neighbouring day.
     */
    public static String formatIsoDate(String countryCode, String isoTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            Date time = sdf.parse(isoTime);
            SimpleDateFormat showTimeSdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            if ("RU".equals(countryCode)) {
                showTimeSdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            }
            return showTimeSdf.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats the date with the given pattern in the US locale.
     */
    public static String formatDate(Date date, String format){
        // The format must be a valid SimpleDateFormat pattern; otherwise the constructor throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
