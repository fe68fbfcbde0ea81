package com.dorsalia.btms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Now, in epoch seconds. */
    public static Long getSecTime() {
        // Integer division truncates: 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /** The time in ms of a date written in the pattern, 0 when it does not parse. */
    public static long parseTime(String date, String pattern) {
        Date parsed = parseDate(date, pattern);
        return parsed == null ? 0 : parsed.getTime();
    }

    public static Date parseDate(String date, String pattern) {
        try {
            // A new SimpleDateFormat per call, as the class is not thread-safe; a null date throws
            // NullPointerException, which is not caught.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        // A null date gives an empty string.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }
}
