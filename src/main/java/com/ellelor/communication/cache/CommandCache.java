package com.ellelor.communication.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * A device's commands, one at a time: each runs when the one before it finished, that is when one of its
 * done actions came from the device (routed here by the manager) or its time ran out.
 */
public class CommandCache {
    public static final String TIMEOUT_ACTION = "action_communication_timeout";

    private static class Command {
        final List<String> doneActions;
        final long timeoutMs;
        final ExecuteAction action;

        Command(List<String> doneActions, long timeoutMs, ExecuteAction action) {
            this.doneActions = doneActions;
            this.timeoutMs = timeoutMs;
            this.action = action;
        }
    }

    private final String deviceId;
    private final String errorAction;
    private final Queue<Command> commands = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Command running;
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending timeout.
     */
    private final Runnable timeout = () -> done(TIMEOUT_ACTION);

    /**
     * The second argument is not kept.
     */
    public CommandCache(String deviceId, Object unused, String errorAction) {
        this.deviceId = deviceId;
        this.errorAction = errorAction;
    }

    public synchronized void execute(List<String> doneActions, long timeoutMs, ExecuteAction action) {
        commands.add(new Command(doneActions, timeoutMs, action));
        // A command starts at once only when none is running; otherwise it waits for done().
        if (running == null) {
            next();
        }
    }

    /** An action came from the device: the running command ends if it was waiting for it. */
    public synchronized void onNotify(String action) {
        // errorAction ends whatever command is running. Any other action must be in that command's
        // list. A null action throws.
        if (running != null && (running.doneActions.contains(action) || action.equals(errorAction))) {
            done(action);
        }
    }

    private synchronized void done(String action) {
        // The timeout is cancelled first, so it can't end the next command.
        handler.removeCallbacks(timeout);
        running = null;
        next();
    }

    /**
     * Callers hold the lock.
     */
    private void next() {
        running = commands.poll();
        if (running == null) {
            return;
        }
        if (running.timeoutMs > 0) {
            // A timeout of 0 or less waits with no limit for a done action.
            handler.postDelayed(timeout, running.timeoutMs);
        }
        // The action runs inside the lock, on the caller's thread: the main thread after a
        // timeout.
        running.action.run();
    }
}
