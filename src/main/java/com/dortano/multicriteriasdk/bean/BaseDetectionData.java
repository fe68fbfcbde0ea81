/*
 * Common fields shared by every reading type (test time, sn, mac, temperature, sample type), with
 * Parcel support that subclasses extend. Subclasses call the protected Parcel constructor and
 * super.writeToParcel first, so these five values always sit at the front of a subclass's parcel,
 * ahead of its own fields.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.utils.JsonInterface;

/**
 * The class declares no CREATOR of its own and the lint check is silenced; each subclass shown
 * declares its own CREATOR that calls its protected Parcel constructor.
 */
@SuppressLint("ParcelCreator")
public class BaseDetectionData implements Parcelable, JsonInterface {
    public String testTime;
    public String sn;
    public String mac;
    public String temperature;
    public SampleType sampleType;

    public BaseDetectionData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: testTime, sn, mac, temperature, sampleType.
     * Changing one side without the other shifts every later value, including the subclass fields
     * that follow.
     */
    protected BaseDetectionData(Parcel in) {
        testTime = in.readString();
        sn = in.readString();
        mac = in.readString();
        temperature = in.readString();
        sampleType = in.readParcelable(SampleType.class.getClassLoader());
    }

    public String getMac() {
        return mac;
    }

    public SampleType getSampleType() {
        return sampleType;
    }

    public String getSn() {
        return sn;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSampleType(SampleType sampleType) {
        this.sampleType = sampleType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    @Override
    public String toString() {
        return "BaseDetectionData{" +
                "testTime='" + testTime + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", temperature='" + temperature + '\'' +
                ", sampleType=" + sampleType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testTime);
        dest.writeString(sn);
        dest.writeString(mac);
        dest.writeString(temperature);
        dest.writeParcelable(sampleType, flags);
    }

}
