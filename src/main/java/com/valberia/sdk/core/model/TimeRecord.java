package com.valberia.sdk.core.model;

/**
 * One stored point record (0xE1): when it was taken, SpO2 and pulse rate.
 */
public class TimeRecord {
    /**
     * The time is held as text; nothing here parses or checks its format.
     */
    private String dateTime;
    private int spo2;
    private int pulseRate;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }
}
