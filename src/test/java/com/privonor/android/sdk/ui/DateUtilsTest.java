/*
 * Checks how DateUtils formats server timestamps per country, and its fallbacks on malformed
 * input. The default zone is forced to UTC for the formatting test, because results are rendered
 * in the default zone, as the +0300 case shows. The original zone is restored in finally.
 */
package com.privonor.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/**
 * Server dates ("yyyy-MM-ddTHH:mm:ss+zzzz") shown month-first, or day-first for RU; bad input gives "" or now.
 */
public class DateUtilsTest {

    @Test
    public void formatsForTheCountry() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("03/15/2024", DateUtils.formatIsoDate("", "2024-03-15T10:05:00+0000"));
            assertEquals("15.03.2024", DateUtils.formatIsoDate("RU", "2024-03-15T10:05:00+0000"));
            // 10:05 at +0300 is 07:05 in the forced UTC zone, and US gives month-first order.
            assertEquals("03/15/2024 07:05", DateUtils.formatIsoDateTime("US", "2024-03-15T10:05:00+0300"));
            // formatDateForLocale adds the time; for RU it is day-first with dots.
            assertEquals("15.03.2024 10:05", DateUtils.formatDateForLocale("RU", DateUtils.parseIsoDate("2024-03-15T10:05:00+0000")));
            assertEquals("Mar 2024", DateUtils.formatDate(DateUtils.parseIsoDate("2024-03-15T10:05:00+0000"), "MMM yyyy"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void badInputGivesEmptyTextOrNow() {
        // A date with no time or offset gives empty text rather than an exception.
        assertEquals("", DateUtils.formatIsoDate("", "2024-03-15"));
        assertEquals("", DateUtils.formatIsoDateTime("", "soon"));
        long before = System.currentTimeMillis();
        // An unparseable string yields the current time, so the result is no earlier than the
        // moment taken just before.
        assertTrue(DateUtils.parseIsoDate("soon").getTime() >= before);
    }
}
