package com.kl.minttisdk.ble.dfu;

/**
 * Bytes of a firmware image sent so far, and the objects (of the device's maximum size) they fill.
 */
public class ProgressCounter {
    private final int total;
    private int count;
    private int marker;
    private int interval = Integer.MAX_VALUE;

    public ProgressCounter(int total) {
        this.total = total;
    }

    public void advance(int n) {
        count += n;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The bytes the device confirmed. */
    public void setMarker(int marker) {
        this.marker = marker;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isComplete() {
        return count == total;
    }

    /** An object is full. */
    public boolean isAtInterval() {
        return count % interval == 0;
    }

    /** What is left of the current object, or of the image when that is less; 0 at the end. */
    public int stepsRemaining() {
        return Math.min(total - count, interval - count % interval);
    }
}
