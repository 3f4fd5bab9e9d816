/*
 * Formats epoch milliseconds in the default time zone and tests whether a time falls on today. A
 * new SimpleDateFormat is made per call, since that class is not thread-safe.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /** Names folders and files, so it holds no '/' or ':'. */
    public static String formatDateTime(long millis) {
        // Locale.US keeps the digits ASCII. HH is the 24-hour clock, so 2:05:09 pm prints as
        // 14.05.09.
        return new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** True when millis falls on today's calendar day. */
    public static boolean isSameDay(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // The year is compared as well as the day of the year, so the same day number in another
        // year gives false.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
