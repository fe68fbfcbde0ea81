/*
 * Logs each message twice, to logcat under one tag and appended to a file named by the current
 * day, so one day's lines gather in one file.
 */
package com.dorsalia.btms.util;

import android.util.Log;

import com.dorsalia.btms.common.Constants;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: each line goes to logcat and to a daily file under Constants.getLogPath(), which uploadLogs sends.
 */
public class PLog {
    private static final String TAG = "btms";

    public static void d(String msg) {
        Log.d(TAG, msg);
        write("D", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
        write("V", msg);
    }

    /**
     * synchronized so lines from different threads are not interleaved in the file; any write
     * failure, including a log folder that cannot be made, is swallowed and never reaches the
     * caller.
     */
    private static synchronized void write(String level, String msg) {
        try {
            Date now = new Date();
            // The file name and the line's time come from one Date, so a line written at midnight
            // goes to the file of the same day as its timestamp.
            File file = new File(Constants.getLogPath(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + msg + "\n");
            }
        } catch (Exception ignored) {
        }
    }
}
