/*
 * Built only through TaskExecutorBuilder, it wraps one ScheduledThreadPoolExecutor whose threads
 * all get the builder's priority. setName and setDelay stage settings on shared fields, which the
 * next execute() reads and then resets, so each setting applies to exactly one task.
 */
package com.dortano.multicriteriasdk.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's device tasks on a pool of threads of one priority, each task under a name and after a delay;
 * the name and delay are set per call and reset after it.
 */
public final class TaskExecutor {
    private final ScheduledThreadPoolExecutor executor;
    private String name;
    private long delay;
    private TimeUnit unit = TimeUnit.MILLISECONDS;

    private TaskExecutor(int corePoolSize, final int priority) {
        // The factory sets priority only, not a thread name; the per-call name travels in
        // TaskConfig.
        executor = new ScheduledThreadPoolExecutor(corePoolSize, runnable -> {
            Thread thread = new Thread(runnable);
            thread.setPriority(priority);
            return thread;
        });
    }

    public TaskExecutor setName(String name) {
        this.name = name;
        return this;
    }

    public TaskExecutor setDelay(long delay, TimeUnit unit) {
        this.delay = delay;
        this.unit = unit;
        return this;
    }

    public void execute(Runnable action) {
        TaskConfig config = new TaskConfig();
        config.name = name;
        // The config's executor is MainThreadExecutor on Android and DirectExecutor otherwise,
        // chosen on each call.
        config.executor = ThreadUtils.isAndroid ? MainThreadExecutor.getInstance() : DirectExecutor.getInstance();
        executor.schedule(new TaskRunnable(config).setAction(action), delay, unit);
        // Because of this reset, a later execute() without setters runs unnamed and at once, with
        // the unit back to milliseconds.
        name = null;
        delay = 0;
        unit = TimeUnit.MILLISECONDS;
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    public static final class TaskExecutorBuilder {
        private final int corePoolSize;
        /**
         * Tasks run at normal priority unless setPriority is called before build().
         */
        private int priority = Thread.NORM_PRIORITY;

        private TaskExecutorBuilder(int corePoolSize) {
            this.corePoolSize = corePoolSize;
        }

        public static TaskExecutorBuilder create(int corePoolSize) {
            return new TaskExecutorBuilder(corePoolSize);
        }

        public TaskExecutorBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(corePoolSize, priority);
        }
    }
}
