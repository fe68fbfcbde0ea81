/*
 * Mutable settings holder; TaskRunnable copies its name, callbacks and executor once, when the
 * TaskRunnable is constructed.
 */
package com.dortano.multicriteriasdk.thread;

import java.util.concurrent.Executor;

final class TaskConfig {
    String name;
    long timeout;
    ResultCallback resultCallback;
    LogCallback logCallback;
    Executor executor;
}
