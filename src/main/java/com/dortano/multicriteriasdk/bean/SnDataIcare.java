package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;

/**
 * Lint's missing-CREATOR warning is suppressed; this class defines no CREATOR or parcel
 * constructor of its own.
 */
@SuppressLint("ParcelCreator")
public class SnDataIcare extends BaseDetectionData {

    public float glucose;
    public float uaResult;

    public SnDataIcare() {
    }


    public float getGlucose() {
        return glucose;
    }

    public float getUaResult() {
        return uaResult;
    }

    public void setGlucose(float glucose) {
        this.glucose = glucose;
    }

    public void setUaResult(float uaResult) {
        this.uaResult = uaResult;
    }

    /**
     * Prints only glucose and uaResult, none of the base class fields.
     */
    @Override
    public String toString() {
        return "SnDataIcare{" +
                "glucose=" + glucose +
                ", uaResult=" + uaResult +
                '}';
    }
}
