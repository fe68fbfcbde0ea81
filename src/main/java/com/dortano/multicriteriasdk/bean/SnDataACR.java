/*
 * Adds seven text values (type, uint, time, device, malb, ucr, acr) and six boolean flags to the
 * base reading, with the flags paired as Low and Hi for malb, ucr and acr. When parceled, these
 * follow the base block: strings first, then the flags as single bytes. The Parcel constructor
 * reads them back in the same sequence.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;

@SuppressLint("ParcelCreator")
public class SnDataACR extends BaseDetectionData {
    private String type;
    private String uint;
    private String time;
    private String device;
    private String malb;
    private String ucr;
    private String acr;
    /**
     * Each value has its own independent Low and Hi flag. Nothing here keeps a pair from both
     * being true or derives the flags from the string values.
     */
    private boolean malbLow;
    private boolean malbHi;
    private boolean ucrLow;
    private boolean ucrbHi;
    private boolean acrbLow;
    private boolean acrbHi;

    public SnDataACR() {
    }

    /**
     * super(in) consumes the base block first, so this constructor must only run on data laid out
     * by writeToParcel below.
     */
    protected SnDataACR(Parcel in) {
        super(in);
        type = in.readString();
        uint = in.readString();
        time = in.readString();
        // sn was already read by super(in). This reads the second copy, written at the matching
        // point in writeToParcel, and it replaces the first value.
        sn = in.readString();
        device = in.readString();
        malb = in.readString();
        ucr = in.readString();
        acr = in.readString();
        // Each flag travels as one byte, and any nonzero byte reads as true. The 1 written for
        // true gives back true, and the 0 written for false gives back false.
        malbLow = in.readByte() != 0;
        malbHi = in.readByte() != 0;
        ucrLow = in.readByte() != 0;
        ucrbHi = in.readByte() != 0;
        acrbLow = in.readByte() != 0;
        acrbHi = in.readByte() != 0;
    }

    public String getAcr() {
        return acr;
    }

    public String getDevice() {
        return device;
    }

    public String getMalb() {
        return malb;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUcr() {
        return ucr;
    }

    public String getUint() {
        return uint;
    }

    public boolean isAcrbHi() {
        return acrbHi;
    }

    public boolean isAcrbLow() {
        return acrbLow;
    }

    public boolean isMalbHi() {
        return malbHi;
    }

    public boolean isMalbLow() {
        return malbLow;
    }

    public boolean isUcrLow() {
        return ucrLow;
    }

    public boolean isUcrbHi() {
        return ucrbHi;
    }

    public void setAcr(String acr) {
        this.acr = acr;
    }

    public void setAcrbHi(boolean acrbHi) {
        this.acrbHi = acrbHi;
    }

    public void setAcrbLow(boolean acrbLow) {
        this.acrbLow = acrbLow;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setMalb(String malb) {
        this.malb = malb;
    }

    public void setMalbHi(boolean malbHi) {
        this.malbHi = malbHi;
    }

    public void setMalbLow(boolean malbLow) {
        this.malbLow = malbLow;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUcr(String ucr) {
        this.ucr = ucr;
    }

    public void setUcrLow(boolean ucrLow) {
        this.ucrLow = ucrLow;
    }

    public void setUcrbHi(boolean ucrbHi) {
        this.ucrbHi = ucrbHi;
    }

    public void setUint(String uint) {
        this.uint = uint;
    }

    /**
     * Builds SnDataACR through its Parcel constructor, so a parcel written by this class is read
     * back with all of its own fields.
     */
    public static final Creator<SnDataACR> CREATOR = new Creator<SnDataACR>() {
        @Override
        public SnDataACR createFromParcel(Parcel in) {
            return new SnDataACR(in);
        }

        @Override
        public SnDataACR[] newArray(int size) {
            return new SnDataACR[size];
        }
    };

    /**
     * Prints sn among the base fields but leaves out testTime, mac, temperature and sampleType.
     */
    @Override
    public String toString() {
        return "SnDataACR{" +
                "type='" + type + '\'' +
                ", uint='" + uint + '\'' +
                ", time='" + time + '\'' +
                ", sn='" + sn + '\'' +
                ", device='" + device + '\'' +
                ", malb='" + malb + '\'' +
                ", ucr='" + ucr + '\'' +
                ", acr='" + acr + '\'' +
                ", malbLow=" + malbLow +
                ", malbHi=" + malbHi +
                ", ucrLow=" + ucrLow +
                ", ucrbHi=" + ucrbHi +
                ", acrbLow=" + acrbLow +
                ", acrbHi=" + acrbHi +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base block goes first, which is what super(in) expects to consume before this
        // class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeString(uint);
        dest.writeString(time);
        // Writes sn again after the base block; the constructor's second read depends on this
        // write staying at this position.
        dest.writeString(sn);
        dest.writeString(device);
        dest.writeString(malb);
        dest.writeString(ucr);
        dest.writeString(acr);
        dest.writeByte((byte) (malbLow ? 1 : 0));
        dest.writeByte((byte) (malbHi ? 1 : 0));
        dest.writeByte((byte) (ucrLow ? 1 : 0));
        dest.writeByte((byte) (ucrbHi ? 1 : 0));
        dest.writeByte((byte) (acrbLow ? 1 : 0));
        dest.writeByte((byte) (acrbHi ? 1 : 0));
    }
}
