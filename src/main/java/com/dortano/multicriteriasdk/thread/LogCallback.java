/*
 * Receiver for info, debug and error log lines; error also receives the related Throwable.
 */
package com.dortano.multicriteriasdk.thread;

public interface LogCallback {
    void info(String msg);

    void error(String msg, Throwable thr);

    void debug(String msg);
}
