/*
 * Holds one reading set of three float results (glucose, uaResult, ketResult), each paired with
 * its own Unit, plus two flags named Lo and HI, on top of the common BaseDetectionData fields.
 * Values are filled through the public fields or the setters, printed by toString, and moved
 * between components as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * order: base part first, then the three floats, the three units and the two flags, so any change
 * to one side has to be made on the other.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortano.multicriteriasdk.entity.Unit;

public class SnDataEaka extends BaseDetectionData {

    /**
     * A plain float with no unit of its own; its meaning depends on glucoseUnit, and it stays 0.0
     * until set.
     */
    public float glucose;
    public float uaResult;
    public float ketResult;
    public Unit glucoseUnit;
    public Unit uaResultUnit;
    public Unit ketResultUnit;
    /**
     * Each flag travels on the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean Lo;
    public boolean HI;


    public SnDataEaka() {
    }


    public float getGlucose() {
        return glucose;
    }

    public float getUaResult() {
        return uaResult;
    }

    public float getKetResult() {
        return ketResult;
    }

    public Unit getGlucoseUnit() {
        return glucoseUnit;
    }

    public Unit getUaResultUnit() {
        return uaResultUnit;
    }

    public Unit getKetResultUnit() {
        return ketResultUnit;
    }

    public boolean isLo() {
        return Lo;
    }

    public boolean isHI() {
        return HI;
    }

    public void setGlucose(float glucose) {
        this.glucose = glucose;
    }

    public void setUaResult(float uaResult) {
        this.uaResult = uaResult;
    }

    public void setKetResult(float ketResult) {
        this.ketResult = ketResult;
    }

    public void setGlucoseUnit(Unit glucoseUnit) {
        this.glucoseUnit = glucoseUnit;
    }

    public void setUaResultUnit(Unit uaResultUnit) {
        this.uaResultUnit = uaResultUnit;
    }

    public void setKetResultUnit(Unit ketResultUnit) {
        this.ketResultUnit = ketResultUnit;
    }

    public void setLo(boolean lo) {
        Lo = lo;
    }

    public void setHI(boolean HI) {
        this.HI = HI;
    }

    @Override
    public String toString() {
        // Includes the inherited testTime, sn, mac, temperature and sampleType fields, so one log
        // line shows the whole reading.
        return "SnDataEaka{" +
                "glucose=" + glucose +
                ", uaResult=" + uaResult +
                ", ketResult=" + ketResult +
                ", glucoseUnit=" + glucoseUnit +
                ", uaResultUnit=" + uaResultUnit +
                ", ketResultUnit=" + ketResultUnit +
                ", Lo=" + Lo +
                ", HI=" + HI +
                ", testTime='" + testTime + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", temperature='" + temperature + '\'' +
                ", sampleType='" + sampleType + '\'' +
                '}';
    }


    /**
     * super(in) must run first because writeToParcel puts the base part ahead of these fields;
     * reading in any other order would shift every later value into the wrong field.
     */
    protected SnDataEaka(Parcel in) {
        super(in);
        glucose = in.readFloat();
        uaResult = in.readFloat();
        ketResult = in.readFloat();
        // Each Unit is read with Unit's class loader; a null unit written by writeParcelable comes
        // back as null.
        glucoseUnit = in.readParcelable(Unit.class.getClassLoader());
        uaResultUnit = in.readParcelable(Unit.class.getClassLoader());
        ketResultUnit = in.readParcelable(Unit.class.getClassLoader());
        // Any non-zero byte reads back as true, so the 1/0 written in writeToParcel round-trips
        // exactly.
        Lo = in.readByte() != 0;
        HI = in.readByte() != 0;
    }

    /**
     * parseParcel and createArray are plain helpers; createFromParcel and newArray, which the
     * platform calls, just forward to them.
     */
    public static final Parcelable.Creator<SnDataEaka> CREATOR = new Parcelable.Creator<SnDataEaka>() {
        public SnDataEaka parseParcel(Parcel in) {
            return new SnDataEaka(in);
        }

        public SnDataEaka[] createArray(int size) {
            return new SnDataEaka[size];
        }

        @Override
        public SnDataEaka createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public SnDataEaka[] newArray(int size) {
            // Returns an array of the requested size with every slot null, used when a whole array
            // of these readings is unparceled.
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(glucose);
        dest.writeFloat(uaResult);
        dest.writeFloat(ketResult);
        dest.writeParcelable(glucoseUnit, flags);
        dest.writeParcelable(uaResultUnit, flags);
        dest.writeParcelable(ketResultUnit, flags);
        dest.writeByte((byte) (Lo ? 1 : 0));
        dest.writeByte((byte) (HI ? 1 : 0));
    }
}
