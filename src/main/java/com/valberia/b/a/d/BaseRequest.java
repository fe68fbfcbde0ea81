/*
 * Holds one sync's stored data in fields that are set one at a time, with setters only. The four
 * request subclasses add nothing, so the subclass that is built is what tells the kind of data.
 */
package com.valberia.b.a.d;

/**
 * Stored data read from the device in one sync.
 */
public class BaseRequest {
    private int mode;
    private int sessionId;
    private int pageB;
    /**
     * An int here, while BaseDevice keeps extended as a boolean.
     */
    private int extended;
    private int count;
    private String start;
    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show up
     * here.
     */
    private int[] first;
    private int[] second;
    private int[] third;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setPageB(int pageB) {
        this.pageB = pageB;
    }

    public void setExtended(int extended) {
        this.extended = extended;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setFirst(int[] first) {
        this.first = first;
    }

    public void setSecond(int[] second) {
        this.second = second;
    }

    public void setThird(int[] third) {
        this.third = third;
    }
}
