/*
 * Thin wrappers over android.util.Log: the two-argument methods log under the caller's tag at
 * debug level, or error level for error, while log(msg) and i(msg) use the fixed TAG at debug and
 * info level.
 */
package com.dortano.multicriteriasdk.utils;

import android.util.Log;

/**
 * The SDK's log; debug, log and logWithTag are the same debug line.
 */
public class LogUtils2 {
    private static final String TAG = "MultiCriteriaSdk";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
