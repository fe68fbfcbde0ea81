/*
 * Thin wrapper over android.util.Log. p() joins a method name with its arguments, rendered by
 * Arrays.deepToString, and writes the result at the chosen level.
 */
package com.ellelor.communication.utils;

import java.util.Arrays;

/**
 * The SDK's log: p() writes a method and its arguments at a level; w/e/v as android.util.Log.
 */
public class Log {
    public enum Level {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public static void p(String tag, Level level, String method, Object... args) {
        // With no arguments this is the bare method name; p(tag, INFO, "scan", 3, "x") writes
        // "scan [3, x]".
        String msg = method + (args.length == 0 ? "" : " " + Arrays.deepToString(args));
        switch (level) {
            case VERBOSE: android.util.Log.v(tag, msg); break;
            case DEBUG: android.util.Log.d(tag, msg); break;
            case INFO: android.util.Log.i(tag, msg); break;
            case WARN: android.util.Log.w(tag, msg); break;
            // ERROR reaches this default branch.
            default: android.util.Log.e(tag, msg); break;
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
