/*
 * Wraps a task for an executor. run renames the current thread, routes its uncaught exceptions to
 * the dispatcher, logs the name at debug, runs the action or else the callable, then logs the name
 * at info.
 */
package com.dortano.multicriteriasdk.thread;

import java.util.concurrent.Callable;

final class TaskRunnable implements Runnable {

    private Runnable action;
    private Callable callable;
    private String name;
    private CallbackDispatcher dispatcher;

    TaskRunnable(TaskConfig config) {
        this.name = config.name;
        dispatcher = new CallbackDispatcher(config.logCallback, config.executor, config.resultCallback);
    }

    TaskRunnable setAction(Runnable action) {
        this.action = action;
        return this;
    }


    @Override
    public void run() {
        ThreadUtils.setupThread(Thread.currentThread(), name, dispatcher);
        dispatcher.debug(name);
        // The action wins when both are set. An exception thrown by the action is not caught here,
        // so the info line is skipped. A callable's Exception goes to error instead, and info
        // still runs afterwards.
        if (action != null) {
            action.run();
        } else if (callable != null) {
            try {
                Object callResult = callable.call();
                dispatcher.onResult(callResult);
            } catch (Exception e) {
                dispatcher.error(name, e);
            }
        }
        dispatcher.info(name);
    }
}
