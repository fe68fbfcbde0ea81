package com.dortano.multicriteriasdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Now as "yyyy-MM-dd HH:mm:ss" (getCurrentTime, now, currentTime and getCurrentDateTime are one function).
 */
public class TimeUtils {
    public static String getCurrentTime() {
        // A new formatter for each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps ASCII digits; the device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String now() {
        return getCurrentTime();
    }

    public static String currentTime() {
        return getCurrentTime();
    }

    public static String getCurrentDateTime() {
        return getCurrentTime();
    }

    /** The time stamp devices take in commands: "yyyyMMddHHmmss". */
    public static String getCurrentTimeString() {
        // Fourteen digits in local time, with no separators.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static long parseToMillis(String date, String pattern) throws ParseException {
        // The default time zone applies. Text after a matching prefix is ignored; a prefix that
        // does not match throws ParseException.
        return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
    }
}
