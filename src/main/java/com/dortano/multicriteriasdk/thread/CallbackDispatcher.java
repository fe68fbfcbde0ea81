/*
 * Lets task code report results, errors and log lines without dealing with threads. Each method
 * drops the call when its target callback is null, and otherwise wraps the call in a Runnable for
 * the executor, which decides where and when the callback runs. The executor must be non-null
 * whenever a target callback is set.
 */
package com.dortano.multicriteriasdk.thread;

import java.util.concurrent.Executor;

/**
 * Forwards result and log callbacks through the given executor.
 */
final class CallbackDispatcher implements ResultCallback, LogCallback {
    private LogCallback logCallback;
    private ResultCallback resultCallback;
    private Executor executor;


    CallbackDispatcher(LogCallback logCallback, Executor executor, ResultCallback resultCallback) {
        this.logCallback = logCallback;
        this.executor = executor;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onError(final Throwable throwable) {
        if (resultCallback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                resultCallback.onError(throwable);
            }
        });
    }

    /**
     * A Throwable from the result callback is caught inside the submitted Runnable and passed to
     * onError, which submits a second Runnable. With DirectExecutor both run nested on the calling
     * thread.
     */
    @Override
    public void onResult(final Object result) {
        if (resultCallback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resultCallback.onResult(result);
                } catch (Throwable t) {
                    onError(t);
                }
            }
        });
    }

    @Override
    public void debug(final String msg) {
        if (logCallback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logCallback.debug(msg);
            }
        });
    }

    @Override
    public void info(final String msg) {
        if (logCallback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logCallback.info(msg);
            }
        });
    }

    /**
     * Calls onError before checking the log callback, so the result callback still sees the error
     * when no log callback exists. With both callbacks set, the onError work is submitted first.
     */
    @Override
    public void error(final String msg, final Throwable thr) {
        onError(thr);
        if (logCallback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logCallback.error(msg, thr);
            }
        });
    }


}
