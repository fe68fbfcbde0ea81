/*
 * Holds one float testResult with its Unit and two nullable Boolean flags, isLo and isHI, on top
 * of the BaseDetectionData fields, and passes through a Parcel with the base part first, then
 * testResult, isLo, isHI and unit.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortano.multicriteriasdk.entity.Unit;

public class SnDataPch extends BaseDetectionData {

    private float testResult;
    /**
     * Boxed Booleans, so each flag has three states: true, false, or null when never set. A caller
     * that unboxes the result of getLo or getHI into a boolean gets a NullPointerException when it
     * is null.
     */
    private Boolean isLo;
    private Boolean isHI;
    private Unit unit;

    public SnDataPch() {
    }


    public float getTestResult() {
        return testResult;
    }

    public Boolean getHI() {
        return isHI;
    }

    public Boolean getLo() {
        return isLo;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setHI(Boolean HI) {
        isHI = HI;
    }

    public void setLo(Boolean lo) {
        isLo = lo;
    }

    public void setTestResult(float testResult) {
        this.testResult = testResult;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }


    @Override
    public String toString() {
        // sampleType is printed without quotes, unlike the other inherited fields.
        return "SnDataPch{" +
                "testResult=" + testResult +
                ", isLo=" + isLo +
                ", isHI=" + isHI +
                ", unit=" + unit +
                ", testTime='" + testTime + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", temperature='" + temperature + '\'' +
                ", sampleType=" + sampleType +
                '}';
    }


    protected SnDataPch(Parcel in) {
        super(in);
        testResult = in.readFloat();
        // readValue restores null as well as true or false, matching the writeValue calls in
        // writeToParcel, which is what lets the three-state flags survive the parcel.
        isLo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isHI = (Boolean) in.readValue(Boolean.class.getClassLoader());
        unit = in.readParcelable(Unit.class.getClassLoader());
    }

    public static final Parcelable.Creator<SnDataPch> CREATOR = new Parcelable.Creator<SnDataPch>() {
        public SnDataPch parseParcel(Parcel in) {
            return new SnDataPch(in);
        }

        public SnDataPch[] createArray(int size) {
            return new SnDataPch[size];
        }

        @Override
        public SnDataPch createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataPch[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: base part, the float, the two
        // values, then the Unit.
        super.writeToParcel(dest, flags);
        dest.writeFloat(testResult);
        dest.writeValue(isLo);
        dest.writeValue(isHI);
        // A null unit is written as null and read back as null by readParcelable.
        dest.writeParcelable(unit, flags);
    }
}
