/*
 * Holds one text label for a device's connection kind and carries it through parcels, where a
 * device writes it as a nested Parcelable.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SnBoothType implements Parcelable {

    private String desc;

    /**
     * Leaves desc null.
     */
    public SnBoothType() {
    }

    public SnBoothType(String desc) {
        this.desc = desc;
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
        return "SnBoothType{" +
                ", desc='" + desc + '\'' +
                '}';
    }

    /**
     * Reads the single string that writeToParcel writes, so the two methods must stay in step.
     */
    protected SnBoothType(Parcel in) {
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
    }

    public static final Creator<SnBoothType> CREATOR = new Creator<SnBoothType>() {
        @Override
        public SnBoothType createFromParcel(Parcel in) {
            return new SnBoothType(in);
        }

        @Override
        public SnBoothType[] newArray(int size) {
            return new SnBoothType[size];
        }
    };
}
