/*
 * Plain holder for one realtime reading filled by UnpackManager.parseRecordShort or
 * parseRecordLong; nothing here checks values, so the -1 for an absent or out-of-range value is
 * set by those decoders.
 */
package com.valberia.sdk.core.model;

/**
 * One realtime reading (0xEB 0x01): -1 in a value means no reading.
 */
public class SeriesCRequest {
    private int flag;
    private int pulseRate;
    private int spo2;
    private int pi;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public int getPi() {
        return pi;
    }

    public void setPi(int pi) {
        this.pi = pi;
    }
}
