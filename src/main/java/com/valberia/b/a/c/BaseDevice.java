/*
 * Shared base for byte-link device protocols. onBytes is the subclasses' entry point for received
 * bytes, and byteQueue is kept for them. sendBytes forwards commands to the Writer given by
 * setWriter. sendRequest arms one 6-second timer after a command; a later request or cancelTimeout
 * replaces or clears it, and if it fires, the callback's onFail gets the current state. After
 * stop, sendBytes drops everything, and parsed stored data reaches mainCallback through
 * deliverData and deliverRecords.
 */
package com.valberia.b.a.c;

import com.valberia.b.a.d.BaseRequest;
import com.valberia.b.a.e.BaseCallback;
import com.valberia.b.a.e.DataCountCallback;
import com.valberia.b.a.e.PulseListener;
import com.valberia.b.a.e.RealtimeSpo2Listener;
import com.valberia.b.a.e.ResultCallback;
import com.valberia.sdk.core.model.TimeRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A device on a byte link: the bytes it sends are queued for its reader, commands go out through the
 * writer, and each request waits for its answer under one timeout.
 */
public abstract class BaseDevice {
    /** How long a request waits for the device's answer; longer than the keep-alive and retry periods. */
    private static final long TIMEOUT_MS = 6000;

    /** Where commands go: the link's write side. */
    public interface Writer {
        /**
         * Called on whichever thread calls sendBytes; the writer ValberiaSdk installs locks the
         * characteristic so each value and its write stay together.
         */
        void write(byte[] bytes);
    }

    protected final ConcurrentLinkedQueue<Byte> byteQueue = new ConcurrentLinkedQueue<>();
    /**
     * volatile, so a stop() on one thread is seen by sendBytes on another.
     */
    protected volatile boolean closed;
    protected int state, requestType, mode, version, statusA, statusB, featureFlags, pageA, pageB, prevPageB,
            sampleCount, waveCount, waveIndex, blockIndex, lastIndex, pointCount, sessionId, continuous, pendingId;
    protected boolean pendingRetry, extended, realtimeActive;
    protected String deviceName, valuesStart, waveStart;
    protected List<TimeRecord> records = new ArrayList<>();
    protected Timer pollTimer, retryTimer;
    protected int[] seriesAFirst, seriesASecond, seriesAThird, seriesBFirst, seriesBSecond, seriesBThird,
            seriesCFirst, seriesCSecond, seriesCThird, waveFirst, waveSecond, waveThird;
    protected ResultCallback mainCallback, subCallback, ackCallback, infoCallback;
    protected DataCountCallback pointCallback;
    protected PulseListener pulseListener;
    protected RealtimeSpo2Listener spo2Listener;

    /**
     * Null until setWriter is called; until then sendBytes drops every command.
     */
    private Writer writer;
    /**
     * At most one pending request timer exists, guarded by the instance lock.
     */
    private Timer timeout;

    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    public abstract void attachListener(RealtimeSpo2Listener listener);

    public abstract void onBytes(byte[] bytes);

    public abstract void sendStart();

    public abstract void clearReader();

    public void stop() {
        // closed is set first so no further bytes go out; then any pending timer is cancelled so
        // onFail cannot fire after stop.
        closed = true;
        cancelTimeout();
    }

    protected void sendBytes(byte[] bytes) {
        // Read once into a local so that a concurrent setWriter cannot change it between the null
        // check and the write.
        Writer w = writer;
        if (w != null && bytes != null && !closed) {
            w.write(bytes);
        }
    }

    /** Waits for the answer to the command just sent; without one in time the callback is told. */
    protected synchronized void sendRequest(final BaseCallback callback) {
        // Cancelling the previous timer means only the latest request can time out.
        cancelTimeout();
        // A null callback still cancels the old timer but arms no new one.
        if (callback == null) {
            return;
        }
        // Each request gets a new Timer with its own thread; cancelTimeout ends that thread
        // through cancel().
        timeout = new Timer();
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread and passes state as it is when the timer fires, not
                // as it was when the command was sent.
                callback.onFail(state);
            }
        }, TIMEOUT_MS);
    }

    protected synchronized void cancelTimeout() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    protected void finishRequest() {
        // Zero is the "none" value for both the mode and the request kind.
        state = 0;
        requestType = 0;
    }

    protected void flushRecords() {
        if (!records.isEmpty()) {
            // Hands over a copy and then clears the list, so the callback's list is not emptied by
            // the clear.
            deliverRecords(new ArrayList<>(records));
            records.clear();
        }
    }

    protected void deliverData(BaseRequest request) {
        if (mainCallback != null) {
            mainCallback.onData(request);
        }
    }

    protected void deliverRecords(List<TimeRecord> list) {
        if (mainCallback != null) {
            mainCallback.onRecords(list);
        }
    }

    protected void delay(int millis) {
        try {
            // Blocks the calling thread; an interrupt ends the wait early, and the interrupt flag
            // is set again so callers can still see it.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
