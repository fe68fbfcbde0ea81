/*
 * Adds two integer pressure values, a heart rate and a Unit to the base reading. When parceled,
 * they follow the base block, with the ints written and read in the same order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

import com.dortano.multicriteriasdk.entity.Unit;

public class SnDataBp extends BaseDetectionData {
    /**
     * int fields default to 0 with the no-argument constructor, so an unset reading and a measured
     * 0 look the same.
     */
    private int bloodMeasureLow;
    private int bloodMeasureHigh;
    private int checkHeartRate;
    /**
     * This field is public as well as exposed by a getter and setter, so it can change without
     * going through setUnit.
     */
    public Unit unit;

    public SnDataBp() {
    }

    protected SnDataBp(Parcel in) {
        super(in);
        bloodMeasureLow = in.readInt();
        bloodMeasureHigh = in.readInt();
        checkHeartRate = in.readInt();
        // A null unit written by writeParcelable comes back as null here.
        unit = in.readParcelable(Unit.class.getClassLoader());
    }

    public int getBloodMeasureHigh() {
        return bloodMeasureHigh;
    }

    public int getBloodMeasureLow() {
        return bloodMeasureLow;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setBloodMeasureHigh(int bloodMeasureHigh) {
        this.bloodMeasureHigh = bloodMeasureHigh;
    }

    public void setBloodMeasureLow(int bloodMeasureLow) {
        this.bloodMeasureLow = bloodMeasureLow;
    }

    public void setCheckHeartRate(int checkHeartRate) {
        this.checkHeartRate = checkHeartRate;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    /**
     * Prints its own four fields, then all five base fields.
     */
    @Override
    public String toString() {
        return "SnDataBp{" +
                "bloodMeasureLow=" + bloodMeasureLow +
                ", bloodMeasureHigh=" + bloodMeasureHigh +
                ", checkHeartRate=" + checkHeartRate +
                ", unit=" + unit +
                ", testTime='" + testTime + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", temperature='" + temperature + '\'' +
                ", sampleType=" + sampleType +
                '}';
    }

    public static final Creator<SnDataBp> CREATOR = new Creator<SnDataBp>() {
        @Override
        public SnDataBp createFromParcel(Parcel in) {
            return new SnDataBp(in);
        }

        @Override
        public SnDataBp[] newArray(int size) {
            return new SnDataBp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here (base block, low, high, heart rate, unit) is the order the Parcel constructor
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(bloodMeasureLow);
        dest.writeInt(bloodMeasureHigh);
        dest.writeInt(checkHeartRate);
        dest.writeParcelable(unit, flags);
    }
}
