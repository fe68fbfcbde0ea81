/*
 * Adds eight string result values and a Unit to the base reading, all kept as text with no
 * parsing. Parceling appends, after the base block, testTime a second time, then the values, then
 * the unit. The Parcel constructor reads them in that exact order, which differs from the field
 * declaration order for glucose, nonHdlc and ldlcHdlc.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

import com.dortano.multicriteriasdk.entity.Unit;

public class SnDataCardioCbek extends BaseDetectionData {
    /**
     * 总胆固醇
     */
    private String valueChol;
    /**
     * 甘油三酯
     */
    private String valueTrig;
    /**
     * 高密度脂蛋白
     */
    private String valueHdlChol;
    /**
     * 低密度脂蛋白
     */
    private String valueCalcLdl;
    /**
     * 总胆固醇与高密度脂蛋白
     */
    private String valueTcHdl;
    /**
     * 非高密度脂蛋白
     */
    private String nonHdlc;
    /**
     * 低密度脂蛋白与高密度脂蛋白
     */
    private String ldlcHdlc;
    /**
     * 血糖
     */
    private String glucose;

    /**
     * This unit is separate from SnDataBp's public unit field; here it is private and reached only
     * through its getter and setter.
     */
    private Unit cardioCbekUnit;

    public SnDataCardioCbek() {
    }

    /**
     * super(in) consumes the base block, including the first copy of testTime, before anything
     * below.
     */
    protected SnDataCardioCbek(Parcel in) {
        super(in);
        // Reads the second copy of testTime, written at the matching point, and overwrites the
        // value super(in) just set. Both copies come from the same field when written by
        // writeToParcel.
        testTime = in.readString();
        valueChol = in.readString();
        valueTrig = in.readString();
        valueHdlChol = in.readString();
        valueCalcLdl = in.readString();
        valueTcHdl = in.readString();
        // On the wire, glucose comes before nonHdlc and ldlcHdlc, matching writeToParcel rather
        // than the declaration order; reorder both sides together or not at all.
        glucose = in.readString();
        nonHdlc = in.readString();
        ldlcHdlc = in.readString();
        cardioCbekUnit = in.readParcelable(Unit.class.getClassLoader());
    }

    public Unit getCardioCbekUnit() {
        return cardioCbekUnit;
    }

    public String getGlucose() {
        return glucose;
    }

    public String getLdlcHdlc() {
        return ldlcHdlc;
    }

    public String getNonHdlc() {
        return nonHdlc;
    }

    public String getValueCalcLdl() {
        return valueCalcLdl;
    }

    public String getValueChol() {
        return valueChol;
    }

    public String getValueHdlChol() {
        return valueHdlChol;
    }

    public String getValueTcHdl() {
        return valueTcHdl;
    }

    public String getValueTrig() {
        return valueTrig;
    }

    public void setCardioCbekUnit(Unit cardioCbekUnit) {
        this.cardioCbekUnit = cardioCbekUnit;
    }

    public void setGlucose(String glucose) {
        this.glucose = glucose;
    }

    public void setLdlcHdlc(String ldlcHdlc) {
        this.ldlcHdlc = ldlcHdlc;
    }

    public void setNonHdlc(String nonHdlc) {
        this.nonHdlc = nonHdlc;
    }

    public void setValueCalcLdl(String valueCalcLdl) {
        this.valueCalcLdl = valueCalcLdl;
    }

    public void setValueChol(String valueChol) {
        this.valueChol = valueChol;
    }

    public void setValueHdlChol(String valueHdlChol) {
        this.valueHdlChol = valueHdlChol;
    }

    public void setValueTcHdl(String valueTcHdl) {
        this.valueTcHdl = valueTcHdl;
    }

    public void setValueTrig(String valueTrig) {
        this.valueTrig = valueTrig;
    }

    /**
     * testTime is printed twice: once at the start and once among the base fields.
     */
    @Override
    public String toString() {
        return "SnDataCardioCbek{" +
                "testTime='" + testTime + '\'' +
                ", valueChol='" + valueChol + '\'' +
                ", valueTrig='" + valueTrig + '\'' +
                ", valueHdlChol='" + valueHdlChol + '\'' +
                ", valueCalcLdl='" + valueCalcLdl + '\'' +
                ", valueTcHdl='" + valueTcHdl + '\'' +
                ", glucose='" + glucose + '\'' +
                ", ldlcHdlc='" + ldlcHdlc + '\'' +
                ", nonHdlc='" + nonHdlc + '\'' +
                ", cardioCbekUnit=" + cardioCbekUnit +
                ", testTime='" + testTime + '\'' +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", temperature='" + temperature + '\'' +
                ", sampleType=" + sampleType +
                '}';
    }

    /**
     * Builds instances through the Parcel constructor above, so parceled data is read with this
     * class's full layout.
     */
    public static final Creator<SnDataCardioCbek> CREATOR = new Creator<SnDataCardioCbek>() {
        @Override
        public SnDataCardioCbek createFromParcel(Parcel in) {
            return new SnDataCardioCbek(in);
        }

        @Override
        public SnDataCardioCbek[] newArray(int size) {
            return new SnDataCardioCbek[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This is the second copy of testTime, after the base block's own copy; the constructor
        // expects it at this position.
        dest.writeString(testTime);
        dest.writeString(valueChol);
        dest.writeString(valueTrig);
        dest.writeString(valueHdlChol);
        dest.writeString(valueCalcLdl);
        dest.writeString(valueTcHdl);
        // Uses the same glucose-first order that the constructor reads.
        dest.writeString(glucose);
        dest.writeString(nonHdlc);
        dest.writeString(ldlcHdlc);
        // A null unit is written as a null marker and read back as null.
        dest.writeParcelable(cardioCbekUnit, flags);
    }
}
