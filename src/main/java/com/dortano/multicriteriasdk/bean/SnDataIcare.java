/*
 * Stores two float readings, glucose and uaResult, alongside the common BaseDetectionData fields,
 * and rebuilds itself from a Parcel through CREATOR.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Its parcel layout is the base class part followed by glucose and uaResult.
 */
@SuppressLint("ParcelCreator")
public class SnDataIcare extends BaseDetectionData {

    /**
     * Both readings are public and also exposed through getters and setters; they stay 0.0 until
     * set.
     */
    public float glucose;
    public float uaResult;

    public SnDataIcare() {
    }

    protected SnDataIcare(Parcel in) {
        super(in);
        glucose = in.readFloat();
        uaResult = in.readFloat();
    }

    /**
     * This creator builds instances directly, and describeContents is not overridden here, so the
     * inherited one applies.
     */
    public static final Parcelable.Creator<SnDataIcare> CREATOR = new Parcelable.Creator<SnDataIcare>() {
        @Override
        public SnDataIcare createFromParcel(Parcel in) {
            return new SnDataIcare(in);
        }

        @Override
        public SnDataIcare[] newArray(int size) {
            return new SnDataIcare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(glucose);
        dest.writeFloat(uaResult);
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

    @Override
    public String toString() {
        // Prints only the two readings; inherited fields such as testTime are left out.
        return "SnDataIcare{" +
                "glucose=" + glucose +
                ", uaResult=" + uaResult +
                '}';
    }
}
