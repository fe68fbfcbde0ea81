/*
 * Singleton executor tied to the main looper through one Handler that is created along with the
 * instance.
 */
package com.dortano.multicriteriasdk.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread: directly when already there, otherwise posted to it.
 */
final class MainThreadExecutor implements Executor {
    private static MainThreadExecutor instance = new MainThreadExecutor();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    static MainThreadExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(final Runnable runnable) {
        // Looper.myLooper() returns null on a thread without a looper, so such threads also take
        // the post branch. A posted task runs later, after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }
}
