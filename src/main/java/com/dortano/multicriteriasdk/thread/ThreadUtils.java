/*
 * Thread helpers. isAndroid is decided once, at class load, by whether android.os.Build can be
 * loaded; off Android, that lookup throws an Exception.
 */
package com.dortano.multicriteriasdk.thread;

final class ThreadUtils {

    static boolean isAndroid;

    static {
        try {
            Class.forName("android.os.Build");
            isAndroid = true;
        } catch (Exception e) {
            isAndroid = false;
        }
    }

    /**
     * Replaces any handler already set on the thread. On a reused thread, each run installs a new
     * handler carrying the latest task's name.
     */
    static void setupThread(Thread thread, final String name, final LogCallback logCallback) {
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (logCallback != null) {
                    logCallback.error(name, e);
                }
            }
        });
        thread.setName(name);

    }

    static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
