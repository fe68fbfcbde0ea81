/*
 * Singleton executor whose execute runs the task before returning, so any exception from the task
 * reaches the caller of execute.
 */
package com.dortano.multicriteriasdk.thread;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the calling thread.
 */
final class DirectExecutor implements Executor {
    private static DirectExecutor instance = new DirectExecutor();

    static DirectExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
