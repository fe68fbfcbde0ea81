/*
 * Maps a four-digit sample code to a descriptive label and carries both the code and the label
 * through parcels.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SampleType implements Parcelable {
    private String desc;
    private String value;

    /**
     * Reads desc then value, matching writeToParcel, and does not rerun applyValue.
     */
    protected SampleType(Parcel in) {
        desc = in.readString();
        value = in.readString();
    }

    /**
     * Android uses this required static field to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<SampleType> CREATOR = new Creator<SampleType>() {
        @Override
        public SampleType createFromParcel(Parcel in) {
            return new SampleType(in);
        }

        @Override
        public SampleType[] newArray(int size) {
            return new SampleType[size];
        }
    };

    /**
     * value must be non-null, because applyValue switches on it and a String switch on null throws
     * NullPointerException.
     */
    public SampleType(String value) {
        this.value = value;
        applyValue();
    }

    private void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Codes outside "0001" to "0007" match no case, so desc stays null.
     */
    private void applyValue() {
        switch (value) {
            case "0001":
                setDesc("血糖");
                break;
            case "0002":
                setDesc("血糖质控液");
                break;
            case "0003":
                setDesc("血酮");
                break;
            case "0004":
                setDesc("血酮质控液");
                break;
            case "0005":
                setDesc("尿酸");
                break;
            case "0006":
                setDesc("尿酸质控液");
                break;
            case "0007":
                setDesc("糖化血红蛋白");
                break;

        }
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SampleType{" +
                "desc='" + desc + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(value);
    }
}
